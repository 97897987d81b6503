/*
 * Lists the current user's food lists and opens the one the user taps. onCreate reads the stored
 * user id and starts LoadAllLists. In the background, LoadAllLists fetches the lists as JSON and
 * turns each entry into a UserList in foodList. When success is not 1, it sends the user to
 * AddList instead. Afterwards, populateLists binds foodList to the ListView, and a tap opens
 * ViewList with that list's id and name.
 */
package application.test.myfoodscanner;

import DTO.UserList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewLists extends AppCompatActivity {

    ListView listView;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    /**
     * Holds UserList entries; it is filled by doInBackground and only read afterwards by
     * populateLists.
     */
    List<UserList> foodList = new ArrayList<>();
    private UserList selectedList;

    // url to get all lists
    private static String url_get_lists = "http://www.scanner-backend.example/php/get_all_lists.php";

    private int createSuccess;

    // lists JSONArray
    JSONArray lists = null;

    String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lists);

        listView = (ListView) findViewById(R.id.lst_lists);



        SharedPreferences sharedPref = getSharedPreferences("Pref",
                Context.MODE_PRIVATE);
        // Falls back to an empty string when no user id has been stored.
        userID = sharedPref.getString("UserID", "");

        // Loading lists in Background Thread
        new LoadAllLists().execute();
    }


    public void userHome(View v){

        Intent i = new Intent(this, UserHome.class);
        startActivity(i);

    }

    /**
     * Background Async Task to Load all List by making HTTP Request
     * */
    class LoadAllLists extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting Lists from url
         * */
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // The user id is the only query parameter.
            params.add(new BasicNameValuePair("userID", userID));
            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(url_get_lists, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("All Producers: ", json.toString());

            // A JSONException ends the loop, but lists already added stay in foodList and are
            // still shown.
            try {
                // Checking for SUCCESS TAG
                if (json.getInt("success") == 1) {
                    // Lists found
                    // Getting Array of Lists
                    lists = json.getJSONArray("lists");

                    // looping through All Lists
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject c = lists.getJSONObject(i);

                        // Storing each json item in variable
                        UserList list = new UserList();
                        // ListID arrives as a string and is stored as a long.
                        list.setListID(Long.parseLong(c.getString("ListID")));
                        list.setListName(c.getString("ListName"));

                        // adding list to ArrayList
                        foodList.add(list);
                    }
                } else {
                    // Any success value other than 1 opens AddList, and onPostExecute still binds
                    // whatever foodList holds.
                    Intent i = new Intent(getApplicationContext(), AddList.class);
                    // Closing all previous activities
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread once doInBackground has returned.
         */
        @Override
        protected void onPostExecute(String file_url) {

            // updating UI
            populateLists();
        }

        public void populateLists() {

            // The adapter is backed directly by foodList, and ArrayAdapter shows each element's
            // toString in the textview_white layout.
            ArrayAdapter<UserList> adapter = new ArrayAdapter<>(ViewLists.this, R.layout.textview_white, foodList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    selectedList = (UserList) listView.getItemAtPosition(position);

                    // Starting new intent
                    Intent i = new Intent(ViewLists.this, ViewList.class);
                    // Converted back to a string because ViewList reads ListID with
                    // getStringExtra.
                    i.putExtra("ListID", Long.toString(selectedList.getListID()));
                    i.putExtra("ListName", selectedList.getListName());
                    startActivity(i);
                }
            });

        }
    }

}
