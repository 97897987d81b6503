/*
 * Shows a scanned food item and adds it, with its expiry date, to one of the user's lists. The
 * "Data" extra holds an expiry date and a food overview id joined by ';'. ProcessScannedItem
 * parses the date into the shared FoodItem fi and starts GetFoodDetails, which fills fi's
 * FoodOverview and the text fields. At the same time, LoadAllLists fills the spinner with the
 * user's lists. addToList starts CreateNewListEntry, which posts the list id, overview id and
 * date. On success, checkCreate schedules two alarm broadcasts and returns to UserHome. The tasks
 * share fi, foodList, selectedList and createSuccess, so an entry is only sent once the details
 * are loaded and a list is selected.
 */
package application.test.myfoodscanner;

import DTO.FoodItem;
import DTO.FoodOverview;
import DTO.UserList;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanItem extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    // url to add list item
    private static String url_add_food_item = "http://www.app-backend.example/php/add_item_to_list.php";

    // url to get all lists
    private static String url_all_lists = "http://www.app-backend.example/php/get_all_lists.php";

    /**
     * Takes a foodOverviewID parameter and answers with a "foodOverviews" array.
     */
    private static String url_get_food_details = "http://www.app-backend.example/php/get_food_details.php";

    // result of adding the food item
    private int createSuccess;

    // selected item in spinner
    private UserList selectedList;

    // spinner object
    Spinner listSpinner;

    // data that was passed in from the previous scanner activity
    String scannedData;

    /**
     * Empty when no "UserID" is saved; it is sent as is when loading the lists.
     */
    String userID;

    // references to the view
    EditText txtFoodName;
    EditText txtServingSize;
    EditText txtProtein;
    EditText txtCarbs;
    EditText txtFat;
    EditText txtCalories;
    EditText txtFoodExpiry;

    // object to store the foodItem details
    FoodItem fi = new FoodItem();

    // the user's lists shown in the spinner
    List<UserList> foodList = new ArrayList<>();

    // array to store all of the lists
    JSONArray lists = null;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    /**
     * Replaced by the split scan data, where index 0 is the expiry date and index 1 is the food
     * overview id.
     */
    List<String> foodData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_item);

        // gets data that was passed into this activity from the previous activity (scanner activity)
        scannedData = getIntent().getStringExtra("Data");

        // Getting id of spinner
        listSpinner = (Spinner) findViewById(R.id.spinner_list);

        // gets the logged in user id from the shared preference
        SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        userID = prefs.getString("UserID", "");


        txtFoodName = (EditText) findViewById(R.id.txtFoodName);
        txtFoodExpiry = (EditText)findViewById(R.id.txtExpiryDate);
        txtServingSize = (EditText)findViewById(R.id.txtServingSize);
        txtProtein = (EditText) findViewById(R.id.txtProtein);
        txtFat = (EditText) findViewById(R.id.txtFat);
        txtCarbs = (EditText) findViewById(R.id.txtCarbs);
        txtCalories = (EditText) findViewById(R.id.txtCalories);

        // calling the method to process the passed in barcode data (expiry date and food overview ID)
        ProcessScannedItem();

        // Loading lists in background thread
        new LoadAllLists().execute();
    }

    /**
     * The scan text is expected in the form dd-MM-yyyy followed by ';' and the overview id. The
     * date is stored in fi before the details request starts, so showFoodInfo can always format
     * it.
     */
    private void ProcessScannedItem() {
        // Method to process the scanned item
        try {
            // splits the scanned data on the ; character
            foodData = Arrays.asList(scannedData.split(";"));

            // Text with no ';' gives a one-element list, so get(1) throws after the date is stored
            // and no details are requested.
            String dateStr = foodData.get(0);

            // formats the string to create a date object from a string
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            // SimpleDateFormat is lenient by default, so a day such as 32 rolls into the next
            // month instead of failing. The result is midnight in the device's time zone, which
            // the alarms build on.
            Date startDate = formatter.parse(dateStr);
            // Stores the expiry date
            fi.setExpiryDate(startDate);

            // Runs the method to get the rest of the food items details:
            new GetFoodDetails().execute(foodData.get(1));

        }

        catch(Exception e){
            // Shown for any failure here: missing data, an unparsable date or a missing id.
            Toast.makeText(getApplicationContext(), "The scanned item could not be read.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Spinner also reports its first position once the adapter is attached, so selectedList is set
     * to the first list without the user touching it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Method to get selected value of the spinner
        // Make sure that the text in the spinner box is white.
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        // Switch statement to perform logic based on what spinner was selected
        switch (parent.getId()) {
            // Only the list spinner registers this activity as its listener.
            case R.id.spinner_list:
                // The adapter holds UserList objects directly, so the item can be cast back;
                // ArrayAdapter displays each one through its toString.
                selectedList = (UserList) parent.getItemAtPosition(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    public void userHome(View view){
        // Changes to the UserHome activity
        Intent i = new Intent(this, UserHome.class);
        startActivity(i);
    }

    /**
     * If no list is selected or no food details were found, the task sends nothing, createSuccess
     * stays 0 and checkCreate shows the failure toast.
     */
    public void addToList(View view){
        // Adds the fooditem to a list in the database
        new CreateNewListEntry().execute();
    }

    /**
     * The alarms are scheduled before navigating, while fi still holds the overview name and
     * expiry date.
     */
    public void checkCreate()
    {
        if(createSuccess == 1){
            Toast.makeText(getApplicationContext(), "The food item was added!", Toast.LENGTH_SHORT).show();

            // sets the alarms for the expiry date and for two days before it.
            AddExpiryDayAlarm();
            AddTwoDayAlarm();

            // navigates back to the user home page
            Intent i = new Intent(this, UserHome.class);
            startActivity(i);
        } else {
            Toast.makeText(getApplicationContext(), "The food item was not added. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 9*60*60*1000 = 32,400,000 ms is added to the expiry date's midnight, so the alarm falls at
     * 09:00 local time on that day.
     */
    private void AddExpiryDayAlarm() {
        // Sets an alarm for 9am on the expiry date
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Receiver receiver = new Receiver();
        IntentFilter filter = new IntentFilter("ALARM_ACTION");
        registerReceiver(receiver, filter);

        Intent intent1 = new Intent("ALARM_ACTION");
        intent1.putExtra("param", fi.getFoodOverview().getFoodOverviewName() + " is going to expire today!");
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent1, 0);

        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device to deliver the
        // "ALARM_ACTION" broadcast.
        alarms.set(AlarmManager.RTC_WAKEUP, fi.getExpiryDate().getTime() + (9*60*60*1000), operation);
    }

    private void AddTwoDayAlarm() {
        // Sets an alarm for 9am two days before the expiry date
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Receiver receiver = new Receiver();
        IntentFilter filter = new IntentFilter("ALARM_ACTION");
        registerReceiver(receiver, filter);

        Intent intent1 = new Intent("ALARM_ACTION");
        intent1.putExtra("param", fi.getFoodOverview().getFoodOverviewName() + " is going to expire in 2 days!");
        // own request code so this alarm does not replace the expiry day alarm
        PendingIntent operation = PendingIntent.getBroadcast(this, 1, intent1, 0);

        // Two days are 2*24*60*60*1000 = 172,800,000 ms, small enough for int arithmetic before it
        // is subtracted from the long time. Adding 32,400,000 then gives 09:00. If that moment has
        // already passed, AlarmManager delivers the alarm right away.
        alarms.set(AlarmManager.RTC_WAKEUP, (fi.getExpiryDate().getTime() - (2*24*60*60*1000)) + (9*60*60*1000), operation);
    }

    class CreateNewListEntry extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Adding the food item to the selected list
         * */
        protected String doInBackground(String... args) {
            // with no list picked, or no food read from the scan, the item is not added
            if (selectedList == null || fi.getFoodOverview() == null) {
                return null;
            }
            // formats the date for the URL
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The request sends the date year first, while the scan and the screen use day first.
            DateFormat outputFormatter = new SimpleDateFormat("yyyy-MM-dd");
            String output = outputFormatter.format(fi.getExpiryDate());

            // Building Parameters
            params.add(new BasicNameValuePair("listID", Long.toString(selectedList.getListID())));
            // The id comes from the server's food details, not from the raw scanned text.
            params.add(new BasicNameValuePair("foodOverviewID", Long.toString(fi.getFoodOverview().getFoodOverviewID())));
            params.add(new BasicNameValuePair("expiryDate", output));


            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(url_add_food_item,
                    "POST", params);

            // check for success tag
            Log.d("Create Response", json.toString());

            try {
                // If "success" is missing, the JSONException is only printed and createSuccess
                // keeps its earlier value.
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
            checkCreate();
        }

    }

    /**
     * Runs once from onCreate and appends to foodList, which the spinner adapter then shows.
     */
    class LoadAllLists extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * getting all of the user's lists from url
         * */
        protected String doInBackground(String... args) {
            // building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userID", userID));
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_lists, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("All Producers: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                // Any other value opens AddList with FLAG_ACTIVITY_CLEAR_TOP; populateLists still
                // runs afterwards and attaches an empty adapter.
                if (success == 1) {
                    // lists found
                    lists = json.getJSONArray("lists");

                    // looping through all lists
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject c = lists.getJSONObject(i);

                        // Storing each json item in variable
                        UserList list = new UserList();

                        // List ids arrive as strings and are parsed into longs for UserList.
                        list.setListID(Long.parseLong(c.getString("ListID")));
                        list.setListName(c.getString("ListName"));

                        // adding one list to the arraylist
                        foodList.add(list);
                    }

                } else {
                    // no lists found
                    // Launch Add List Activity
                    Intent i = new Intent(getApplicationContext(),
                            AddList.class);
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
         * After completing background task fill the spinner
         * **/
        protected void onPostExecute(String file_url) {
            // updating UI
            populateLists();
        }

        /**
         * The listener is attached after the adapter, so selection callbacks only start once the
         * lists are in place.
         */
        public void populateLists() {
            // Creating adapter for spinner
            ArrayAdapter<UserList> adapter = new ArrayAdapter<UserList>(ScanItem.this, android.R.layout.simple_spinner_item, foodList);

            // Drop down layout style - list view with radio button
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            listSpinner.setAdapter(adapter);
            listSpinner.setOnItemSelectedListener(ScanItem.this);

        }

    }

    /**
     * Receives the id part of the scan as args[0] and stores the matching overview in fi.
     */
    class GetFoodDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * getting the food details from url
         * */
        protected String doInBackground(String... args) {
            // building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("foodOverviewID", args[0]));
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_get_food_details, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("All Producers: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                // If the value is not 1, or the request failed to parse, fi's overview stays null,
                // showFoodInfo reports the item as not found, and addToList sends nothing.
                if (success == 1) {
                    // food details found
                    JSONArray foodOverviews = json.getJSONArray("foodOverviews");

                    // looping through the food overviews
                    for (int i = 0; i < foodOverviews.length(); i++) {
                        // Each row replaces fi's overview, so with several rows the last one is
                        // kept.
                        JSONObject c = foodOverviews.getJSONObject(i);

                        // Storing each json item in variable
                        FoodOverview fo = new FoodOverview();

                        fo.setFoodOverviewName(c.getString("FoodOverviewName"));
                        // Numbers arrive as strings. A non-numeric value throws
                        // NumberFormatException, which this catch does not handle.
                        fo.setCaloriesPerServing(Integer.parseInt(c.getString("CaloriesPerServing")));
                        fo.setCarbs(Integer.parseInt(c.getString("Carbs")));
                        fo.setFat(Integer.parseInt(c.getString("Fat")));
                        fo.setFoodOverviewID(Long.parseLong(c.getString("FoodOverviewID")));
                        fo.setProtein(Integer.parseInt(c.getString("Protein")));
                        fo.setServingSize(c.getString("ServingSize"));


                        // fi was given its expiry date before this task started;
                        // CreateNewListEntry and the alarms read both values later.
                        fi.setFoodOverview(fo);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task show the food details
         * **/
        protected void onPostExecute(String file_url) {
            // updating UI
            showFoodInfo();
        }

        public void showFoodInfo() {
            // This guard protects every getFoodOverview call below when the lookup found nothing.
            if (fi.getFoodOverview() == null) {
                Toast.makeText(getApplicationContext(), "The food item was not found.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Calories are shown as a bare number, while carbs, fat and protein get a "g" suffix.
            txtCalories.setText(Integer.toString(fi.getFoodOverview().getCaloriesPerServing()));
            txtCarbs.setText(Integer.toString(fi.getFoodOverview().getCarbs()) + "g");
            txtFat.setText(Integer.toString(fi.getFoodOverview().getFat()) + "g");
            txtProtein.setText(Integer.toString(fi.getFoodOverview().getProtein()) +"g");
            DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy");
            // The expiry date is shown in the same day-first form it was scanned in.
            String output = outputFormatter.format(fi.getExpiryDate());
            txtFoodExpiry.setText(output);
            txtFoodName.setText(fi.getFoodOverview().getFoodOverviewName());
            txtServingSize.setText(fi.getFoodOverview().getServingSize());
        }

    }

}
