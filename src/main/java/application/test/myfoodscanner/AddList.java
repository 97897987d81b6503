/*
 * Lets the logged in user name a new list and saves it to the backend in a background task, then
 * reports the result. addList reads the typed name and starts CreateList. Its doInBackground posts
 * the name with the stored user id and keeps the reply's success value in createSuccess.
 * onPostExecute then calls checkCreate on the UI thread. On success, checkCreate returns to
 * UserHome and closes this screen; on failure, it clears the name box for another try.
 */
package application.test.myfoodscanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddList extends AppCompatActivity {
    // url to create new list
    private static String url_add_list = "http://www.app-backend.example/php/add_list.php";

    /**
     * Backend result code, where 1 means the list was created. It starts at 0, so a reply that
     * never set it counts as a failure in checkCreate.
     */
    private int createSuccess;

    EditText txtListName;

    /**
     * Empty string when no "UserID" is stored; it is still sent as the userID parameter.
     */
    String userID;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_list);

        //setup references
        txtListName = (EditText) findViewById(R.id.txtListName);

        // Gets the logged in user id from the shared preference
        SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // LoginActivity writes "UserID" after a successful login, and AdminHome.logout clears it.
        userID = prefs.getString("UserID", "");
    }

    public void userHome(View view){
        // Changes to the UserHome activity
        Intent i = new Intent(this, UserHome.class);
        startActivity(i);
    }

    public void addList(View view) {
        //Create a new list and add it to the database
            try {
                // The name is read here on the UI thread and passed as the task's only argument,
                // so doInBackground never touches the view.
                new CreateList().execute(txtListName.getText().toString());

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
            }

    }

    /**
     * Only called from CreateList.onPostExecute, after doInBackground has finished writing
     * createSuccess.
     */
    public void checkCreate()
    {
        // Checks to see if the list was created. If it was, changes to the UserHome activity.
        if(createSuccess == 1){
            Toast.makeText(getApplicationContext(), "The list was added!", Toast.LENGTH_SHORT).show();

            Intent i = new Intent(this, UserHome.class);
            startActivity(i);
            // Finishing keeps Back from UserHome from returning to the filled form.
            finish();

        } else {
            Toast.makeText(getApplicationContext(), "The list was not created. Please try again.", Toast.LENGTH_SHORT).show();
            txtListName.setText("");
        }
    }

    class CreateList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Creating list
         * */
        protected String doInBackground(String... args) {
            String listName = args[0];
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("listName", listName));
            params.add(new BasicNameValuePair("userID", userID));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_add_list,
                    "POST", params);

            // check for success tag
            Log.d("Create Response", json.toString());

            try {
                // A reply without "success" throws JSONException, which is only printed, so
                // createSuccess keeps its earlier value and the failure branch runs.
                createSuccess = json.getInt("success");


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task check the result
         * **/
        protected void onPostExecute(String file_url) {
            // onPostExecute runs on the UI thread, which is why checkCreate may show toasts and
            // start activities here.
            checkCreate();
        }

    }

}
