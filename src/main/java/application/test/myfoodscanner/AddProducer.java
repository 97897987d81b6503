/*
 * Admin form that adds a producer by name to the backend. addProducer wraps the typed name in a
 * Producer and starts CreateProducer. That task shows a progress dialog, posts the name and keeps
 * the reply's success value in createSuccess. When the task ends, the dialog is dismissed and
 * checkRegister runs. On success it reopens this activity with an empty form; on failure it clears
 * the field. adminHome goes back to the admin menu.
 */
package application.test.myfoodscanner;

import DTO.Producer;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class AddProducer extends AppCompatActivity {

    // Progress Dialog
    private ProgressDialog pDialog;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    // url to create new producer
    private static String url_create_producer = "http://www.app-backend.example/php/add_producer.php";

    // JSON Node names
    private static final String TAG_CREATE_SUCCESS = "success";

    /**
     * Written in the background task and read in checkRegister; only 1 counts as created, so the
     * initial 0 means failure.
     */
    private int createSuccess;
    EditText producerName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_producer);
        // Referring to the producer name field
        producerName = (EditText) findViewById(R.id.input_producer_name);
    }

    public void addProducer(View view)
    {
        // Method that adds a new producer to the database.
        try {
            Producer producer = new Producer();
            producer.setProducerName(producerName.getText().toString());
            // The Producer only carries the name through its setter and getter; the task receives
            // the plain string.
            new CreateProducer().execute(producer.getProducerName());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs from onPostExecute after the dialog is dismissed, so createSuccess is already set.
     */
    public void checkRegister()
    {
        // Checks to see if the producer was created. If it was, reopens this activity for another entry.
        if(createSuccess == 1){
            Toast.makeText(getApplicationContext(), "The producer record was added!", Toast.LENGTH_SHORT).show();
            // Starting a fresh AddProducer and finishing this one gives the admin a blank form
            // without stacking a second copy of the screen.
            Intent i = new Intent(this, AddProducer.class);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "The producer was not created. Please try again.", Toast.LENGTH_SHORT).show();
            producerName.setText("");
        }
    }

    class CreateProducer extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each run and kept in pDialog, so onPostExecute dismisses
            // the same one.
            pDialog = new ProgressDialog(AddProducer.this);
            pDialog.setMessage("Adding Producer..");
            pDialog.setIndeterminate(false);
            // Being cancelable only closes the dialog on Back; the request keeps running and
            // checkRegister still runs afterwards.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Creating producer
         * */
        protected String doInBackground(String... args) {

            String name = args[0];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only the name is sent, under the key "producerName".
            params.add(new BasicNameValuePair("producerName", name));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_create_producer,
                    "POST", params);

            // check for success tag
            Log.d("Create Response", json.toString());

            try {
                // If the reply lacks the TAG_CREATE_SUCCESS key, the JSONException below is only
                // printed and createSuccess is left as it was.
                createSuccess = json.getInt(TAG_CREATE_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // Dismissing first means the result toast is not shown behind the progress dialog.
            checkRegister();
        }

    }

    public void adminHome(View view){
        // Changes to the Admin home activity
        Intent i = new Intent(this, AdminHome.class);
        // This screen is not finished, so Back from AdminHome returns to the form.
        startActivity(i);
    }
}
