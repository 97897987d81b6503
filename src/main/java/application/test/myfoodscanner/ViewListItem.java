/*
 * Shows the details of one food item from a list and lets the user remove it from that list.
 * onCreate reads the ListID and FoodItemID extras, binds the EditText fields and starts
 * GetFoodDetails. GetFoodDetails requests the item by foodItemID and fills the shared fi object
 * off the UI thread. Its showFoodInfo then copies fi into the fields, or shows a not-found toast.
 * removeFromList posts both ids through RemoveFromList, and when the request returns, checkCreate
 * takes the user to UserHome.
 */
package application.test.myfoodscanner;

import DTO.FoodItem;
import DTO.FoodOverview;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewListItem extends AppCompatActivity {

    EditText txtFoodName;
    EditText txtFoodExpiry;
    EditText txtServingSize;
    EditText txtCalories;
    EditText txtProtein;
    EditText txtCarbs;
    EditText txtFat;
    /**
     * Shared between the two stages of GetFoodDetails: doInBackground sets its expiry date and
     * overview, and showFoodInfo reads them.
     */
    FoodItem fi = new FoodItem();
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    List<String> foodData = new ArrayList<>();
    String listID;
    /**
     * Sent to both the details endpoint and the removal endpoint.
     */
    String foodItemID;


    String scannedData;
    String userID;

    // single food url
    private static String url_get_food_details = "http://www.scanner-backend.example/php/get_all_food_details.php";
    /**
     * Called with POST, together with the list id.
     */
    private static String url_remove_from_list = "http://www.scanner-backend.example/php/remove_item_from_list.php";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_list_item);

        Intent i = getIntent();
        scannedData = i.getStringExtra("Data");

        SharedPreferences sharedPref = getSharedPreferences("Pref",
                Context.MODE_PRIVATE);
        userID = sharedPref.getString("UserID", "");

        // These views must be bound after setContentView and before GetFoodDetails finishes,
        // because showFoodInfo writes into them.
        txtFoodName = (EditText) findViewById(R.id.txtFoodName);
        txtFoodExpiry  = (EditText) findViewById(R.id.txtExpiryDate);
        txtServingSize  = (EditText) findViewById(R.id.txtServingSize);
        txtProtein  = (EditText) findViewById(R.id.txtProtein);
        txtFat  = (EditText) findViewById(R.id.txtFat);
        txtCarbs  = (EditText) findViewById(R.id.txtCarbs);
        txtCalories  = (EditText) findViewById(R.id.txtCalories);
        listID = i.getStringExtra("ListID");
        // Both ids must be read before either task starts, since the tasks read these fields.
        foodItemID = i.getStringExtra("FoodItemID");

        // Loading food details in Background Thread
        new GetFoodDetails().execute();

    }

    public void userHome(View v){

        Intent i = new Intent(this, UserHome.class);
        startActivity(i);

    }

    /**
     * The request runs off the UI thread, and the screen only changes once it has returned.
     */
    public void removeFromList(View v){

        // Asynchronously remove the item from the list
        new RemoveFromList().execute();

    }

    /**
     * Called from RemoveFromList.onPostExecute and starts UserHome, whatever the server answered.
     */
    public void checkCreate(){
        Intent i = new Intent(this, UserHome.class);
        startActivity(i);
    }

    /**
     * Background task for removing an item from a list
     */
    class RemoveFromList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Removes the item from the list
         */
        @Override
        protected String doInBackground(String... args)
        {

            // Together, the two ids pick which item is removed and from which list.
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("foodItemID", foodItemID));
            params.add(new BasicNameValuePair("listID", listID));

            // The response is only logged; nothing here reads a success flag from it.
            JSONObject json = jParser.makeHttpRequest(url_remove_from_list, "POST", params);

            Log.d("Create Response", json.toString());


            return null;
        }

        /**
         * Runs on the UI thread after the POST has returned.
         */
        @Override
        protected void onPostExecute(String file_url) {
            checkCreate();
        }
    }

    /**
     * Background Async Task to Get complete product details
     * */
    class GetFoodDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Getting product details in background thread
         * */
        @Override
        protected String doInBackground(String... params) {

                // Only the food item id is sent.
                List<NameValuePair> Param = new ArrayList<>();
                Param.add(new BasicNameValuePair("foodItemID", foodItemID));


                JSONObject json = jParser.makeHttpRequest(url_get_food_details, "GET", Param);

                // Check your log cat for JSON reponse
                Log.d("All Producers: ", json.toString());

                // The catch-all covers JSONException, ParseException and NumberFormatException
                // alike. After any of them, fi keeps what was set before the failure and
                // showFoodInfo still runs.
                try {
                    // Checking for SUCCESS TAG
                    if (json.getInt("success") == 1) {
                        // food found
                        // Getting Array of Food Overviews
                        JSONArray foodOverviews = json.getJSONArray("foodOverviews");

                        // looping through All Food Overviews
                        for (int i = 0; i < foodOverviews.length(); i++) {
                            // Each entry carries the overview's nutrition fields plus the item's
                            // expiry date.
                            JSONObject c = foodOverviews.getJSONObject(i);

                            // Storing each json item in variable
                            FoodOverview fo = new FoodOverview();
                            fo.setFoodOverviewName(c.getString("FoodOverviewName"));
                            // The numbers arrive as strings. For example, "12" parses to 12, while
                            // "1.5" throws and ends the loop.
                            fo.setCaloriesPerServing(Integer.parseInt(c.getString("CaloriesPerServing")));
                            fo.setCarbs(Integer.parseInt(c.getString("Carbs")));
                            fo.setFat(Integer.parseInt(c.getString("Fat")));
                            fo.setFoodOverviewID(Long.parseLong(c.getString("FoodOverviewID")));
                            fo.setProtein(Integer.parseInt(c.getString("Protein")));
                            fo.setServingSize(c.getString("ServingSize"));

                            String dateStr = c.getString("ExpiryDate");
                            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            // Expects yyyy-MM-dd, the same format ViewList parses.
                            Date startDate = formatter.parse(dateStr);

                            // Every entry overwrites fi, so when the array holds several entries,
                            // the last one that parses is shown.
                            fi.setExpiryDate(startDate);
                            fi.setFoodOverview(fo);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            // display product data in EditText
            showFoodInfo();
        }

        /**
         * Runs on the UI thread from onPostExecute.
         */
        public void showFoodInfo() {
            // A null overview is reported with a toast and the fields are left blank.
            if (fi.getFoodOverview() == null) {
                Toast.makeText(getApplicationContext(), "The food item was not found.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Calories are shown as a bare number, and the other values get a "g" suffix; for
            // example, 12 carbs is shown as "12g".
            txtCalories.setText(Integer.toString(fi.getFoodOverview().getCaloriesPerServing()));
            txtCarbs.setText(Integer.toString(fi.getFoodOverview().getCarbs()) + "g");
            txtFat.setText(Integer.toString(fi.getFoodOverview().getFat()) + "g");
            txtProtein.setText(Integer.toString(fi.getFoodOverview().getProtein()) + "g");
            // Reorders the date to day-month-year for display, the reverse of the yyyy-MM-dd
            // format it was parsed from.
            DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy");
            String output = outputFormatter.format(fi.getExpiryDate());
            txtFoodExpiry.setText(output);
            txtFoodName.setText(fi.getFoodOverview().getFoodOverviewName());
            txtServingSize.setText(fi.getFoodOverview().getServingSize());

        }
    }


}
