/*
 * Shows the foods held in one list, given by the ListID extra, and lets the user scan a barcode or
 * go home. onCreate reads the user id from preferences and the list id from the intent, then
 * starts LoadAllFoods. LoadAllFoods fetches the list's foods as JSON off the UI thread into
 * listFoodsList, then binds them to the ListView on the UI thread. Tapping a row opens
 * ViewListItem with the list and food item ids. A completed scan is forwarded to ScanItem.
 */
package application.test.myfoodscanner;

import DTO.FoodItem;
import DTO.FoodOverview;
import DTO.ListFoods;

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
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewList extends AppCompatActivity {

    /**
     * Looked up in onCreate, but only filled once LoadAllFoods has finished.
     */
    ListView foodListView;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    /**
     * Written only by doInBackground and read afterwards by populateLists; AsyncTask makes the
     * background writes visible in onPostExecute.
     */
    List<ListFoods> listFoodsList = new ArrayList<>();
    /**
     * Set on each row tap and used only to build the extras for ViewListItem.
     */
    private ListFoods selectedFoodList;

    // url to get the foods of a list
    private static String url_get_list = "http://www.scanner-backend.example/php/get_list_foods.php";

    private int createSuccess;

    // foods JSONArray
    JSONArray foodLists = null;

    /**
     * Must be set before LoadAllFoods starts, because doInBackground sends it as the query
     * parameter.
     */
    String listID;
    /**
     * Falls back to an empty string when no user id has been stored.
     */
    String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_list);

        // Must come after setContentView, or findViewById has no layout to search.
        foodListView = (ListView) findViewById(R.id.lst_foods);

        SharedPreferences sharedPref = getSharedPreferences("Pref",
                Context.MODE_PRIVATE);
        userID = sharedPref.getString("UserID", "");

        Intent i = getIntent();
        // getStringExtra gives null when the launching intent has no ListID.
        listID = i.getStringExtra("ListID");

        // Loading foods in Background Thread
        new LoadAllFoods().execute();
    }


    public void userHome(View v){

        Intent i = new Intent(this, UserHome.class);
        startActivity(i);

    }

    public void scanItem(View v){

        // Opens the barcode scanner; its answer comes back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            //handle scan result
            if (result.getContents() == null) {
                // Null contents means the user left the scanner without reading a code.
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Log.d("MainActivity", "Scanned");

                // The raw scanned text is passed on unchanged as the "Data" extra.
                Intent i = new Intent(this, ScanItem.class);
                i.putExtra("Data", result.getContents());
                startActivity(i);
            }
        } else {
            // not a scan result
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Background Async Task to load all foods of the list by making HTTP Request
     * */
    class LoadAllFoods extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting foods from url
         * */
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("listID", listID));
            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(url_get_list, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("All Producers: ", json.toString());

            // A missing key throws JSONException and a badly formed date throws ParseException.
            // Either one ends the loop, but items already added stay in the list and are still
            // shown.
            try {
                // Checking for SUCCESS TAG
                if (json.getInt("success") == 1) {
                    // Foods found
                    // Getting Array of Foods
                    foodLists = json.getJSONArray("listFoods");

                    // looping through All Foods
                    for (int i = 0; i < foodLists.length(); i++) {
                        // Each entry supplies ExpiryDate, FoodItemID and FoodOverviewName; only
                        // these fields are filled in.
                        JSONObject c = foodLists.getJSONObject(i);

                        // Storing each json item in variable
                        ListFoods lf = new ListFoods();
                        FoodItem f = new FoodItem();
                        FoodOverview fo = new FoodOverview();

                        String dateStr = c.getString("ExpiryDate");
                        // The server date must match yyyy-MM-dd, with year, month and day
                        // separated by dashes.
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date startDate = formatter.parse(dateStr);
                        f.setExpiryDate(startDate);
                        // The id arrives as a string and is kept as a long until a row is tapped.
                        f.setFoodItemID(Long.parseLong(c.getString("FoodItemID")));
                        fo.setFoodOverviewName(c.getString("FoodOverviewName"));
                        f.setFoodOverview(fo);
                        // Each row is a ListFoods wrapping a FoodItem, which wraps a FoodOverview
                        // that holds only the name.
                        lf.setFoodItem(f);
                        // adding item to list
                        listFoodsList.add(lf);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The result is ignored; onPostExecute only needs to know that the loading has
            // finished.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns, which is what allows the adapter to
         * be set here.
         */
        @Override
        protected void onPostExecute(String file_url) {


            // updating UI
            populateLists();
        }

        public void populateLists() {

            // The adapter is backed directly by listFoodsList, and ArrayAdapter shows each
            // element's toString in the textview_white layout.
            ArrayAdapter<ListFoods> adapter = new ArrayAdapter<>(ViewList.this, R.layout.textview_white, listFoodsList);
            foodListView.setAdapter(adapter);
            foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Reads the tapped element back from the adapter, using the same position the
                    // user tapped.
                    selectedFoodList = (ListFoods) foodListView.getItemAtPosition(position);

                    // Starting new intent
                    Intent i = new Intent(ViewList.this, ViewListItem.class);
                    i.putExtra("ListID", listID);
                    // Converted back to a string because ViewListItem reads it with
                    // getStringExtra.
                    i.putExtra("FoodItemID", Long.toString(selectedFoodList.getFoodItem().getFoodItemID()));
                    startActivity(i);
                }
            });

        }
    }

}
