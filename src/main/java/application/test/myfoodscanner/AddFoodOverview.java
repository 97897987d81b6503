/*
 * Lets an admin create a food overview from six text fields plus a chosen brand and food type.
 * onCreate starts LoadAllBrands; its onPostExecute fills the brand spinner and then starts
 * LoadAllTypes, so the two loads run one after the other and never hold pDialog together. Both
 * spinners report to onItemSelected, which sets selectedBrand or selectedType. The addFoodOverview
 * button handler passes the field texts to CreateNewOverview, which posts them with the two IDs,
 * stores the success flag in createSuccess and calls checkRegister when finished.
 */
package application.test.myfoodscanner;

import DTO.Brand;
import DTO.FoodType;

import android.app.ProgressDialog;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFoodOverview extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Shared by all three tasks; makeHttpRequest returns the server reply as a JSONObject.
     */
    JSONParser jParser = new JSONParser();

    private static String url_all_brands = "http://www.app-server.example/php/get_all_brands.php";
    private static String url_all_types = "http://www.app-server.example/php/get_all_types.php";
    private static String url_add_food_overview = "http://www.app-server.example/php/add_food_overview.php";
    /**
     * brands and types hold the last fetched arrays and are read only inside their own loading
     * tasks.
     */
    JSONArray brands = null;
    JSONArray types = null;
    /**
     * Replaced by each task's onPreExecute and dismissed in its onPostExecute; chaining the loads
     * keeps two loading dialogs from being open at once.
     */
    private ProgressDialog pDialog;
    List<Brand> brandList;
    List<FoodType> foodTypeList;
    private Spinner brand_spinner;
    private Spinner type_spinner;
    /**
     * selectedBrand and selectedType stay null until their spinner reports a pick;
     * CreateNewOverview sends nothing unless both are set.
     */
    private Brand selectedBrand;
    private FoodType selectedType;
    /**
     * Written on the background thread by CreateNewOverview and read by checkRegister; 1 means
     * created, any other value, including the initial 0, means failure.
     */
    int createSuccess;
    /**
     * The order in which addFoodOverview reads these six fields fixes the args indexes used in
     * CreateNewOverview.
     */
    EditText overviewName, servingSize, calPerServing, protein, fat, carbs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food_overview);
        brand_spinner = (Spinner) findViewById(R.id.spinner_brand);
        type_spinner = (Spinner) findViewById(R.id.spinner_food_type);
        overviewName = (EditText) findViewById(R.id.txtFoodOverName);
        servingSize = (EditText) findViewById(R.id.txtServingSize);
        calPerServing = (EditText) findViewById(R.id.txtCalories);
        protein = (EditText) findViewById(R.id.txtProtein);
        fat = (EditText) findViewById(R.id.txtFat);
        carbs = (EditText) findViewById(R.id.txtCarbs);

        brandList = new ArrayList<>();
        foodTypeList = new ArrayList<>();
        // Only the brand load is started here; the type load follows from its onPostExecute.
        new LoadAllBrands().execute();


    }

    /**
     * Both spinners share this listener: it recolours the shown item white, then picks the field
     * to set by spinner id; each cast matches the list its adapter was built from.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        switch (parent.getId()) {
            case R.id.spinner_brand:
                selectedBrand = (Brand) parent.getItemAtPosition(position);
                break;
            case R.id.spinner_food_type:
                selectedType = (FoodType) parent.getItemAtPosition(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Fetches every food type and fills the type spinner; it is started only from
     * LoadAllBrands.onPostExecute.
     */
    class LoadAllTypes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddFoodOverview.this);
            pDialog.setMessage("Loading types. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_types, "GET", params);

            // Check your log cat for JSON response
            Log.d("All Users: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                // Only a success value of exactly 1 is treated as a list; any other value sends
                // the user to AddFoodType.
                if (success == 1) {
                    // Food types found
                    // Getting Array of food types
                    types = json.getJSONArray("foodTypes");

                    // looping through all food types
                    for (int i = 0; i < types.length(); i++) {
                        JSONObject c = types.getJSONObject(i);

                        // Storing each json item in variable
                        FoodType type = new FoodType();
                        // FoodTypeID arrives as a JSON string and is parsed to a long, so "3"
                        // becomes 3L.
                        type.setFoodTypeID(Long.parseLong(c.getString("FoodTypeID")));
                        type.setFoodTypeName(c.getString("FoodTypeName"));

                        foodTypeList.add(type);
                    }
                } else {
                    // no food types found
                    // Launch Add Food Type Activity
                    Intent i = new Intent(getApplicationContext(),AddFoodType.class);
                    // Closing all previous activities
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
            catch (JSONException e) {
                // A JSON error is only printed; types parsed before it stay in foodTypeList and
                // are still shown.
                e.printStackTrace();
            }

            return null;
        }
        /**
         * Runs on the UI thread, so the spinner is filled here and not in doInBackground.
         */
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            populateTypes();
        }

        /**
         * ArrayAdapter labels each row with the FoodType's toString; the listener is attached
         * after the adapter is set.
         */
        public void populateTypes() {
            // Creating adapter for spinner
            ArrayAdapter<FoodType> adapter = new ArrayAdapter<FoodType>(AddFoodOverview.this,
                    android.R.layout.simple_spinner_item, foodTypeList);

            // Drop down layout style - list view with radio button
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            type_spinner.setAdapter(adapter);
            type_spinner.setOnItemSelectedListener(AddFoodOverview.this);
        }
    }



    /**
     * Fetches every brand and fills the brand spinner; it is the first load, started from
     * onCreate.
     */
    class LoadAllBrands extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddFoodOverview.this);
            pDialog.setMessage("Loading brands. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_brands, "GET", params);

            // Check your log cat for JSON response
            Log.d("All Users: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                // Only a success value of exactly 1 is treated as a list; any other value sends
                // the user to AddBrand.
                if (success == 1) {
                    // Brands found
                    // Getting Array of brands
                    brands = json.getJSONArray("brands");

                    // looping through all brands
                    for (int i = 0; i < brands.length(); i++) {
                        JSONObject c = brands.getJSONObject(i);

                        // Storing each json item in variable
                        Brand brand = new Brand();
                        // BrandID arrives as a JSON string and is parsed to a long, so "5" becomes
                        // 5L.
                        brand.setBrandID(Long.parseLong(c.getString("BrandID")));
                        brand.setBrandName(c.getString("BrandName"));

                        brandList.add(brand);
                    }
                } else {
                    // no brands found
                    // Launch Add Brand Activity
                    Intent i = new Intent(getApplicationContext(),AddBrand.class);
                    // Closing all previous activities
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
            catch (JSONException e) {
                // A JSON error is only printed; brands parsed before it are still shown, and the
                // type load still follows.
                e.printStackTrace();
            }

            return null;
        }
        /**
         * onPostExecute always starts LoadAllTypes, even when the brand load failed or redirected,
         * so the type spinner is filled whatever the brand result.
         */
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            populateBrands();

            // Load food types after dismissing
            new LoadAllTypes().execute();
        }

        /**
         * Builds the brand adapter from brandList on the UI thread and registers this activity for
         * brand selections.
         */
        public void populateBrands() {
            // Creating adapter for spinner
            ArrayAdapter<Brand> adapter = new ArrayAdapter<Brand>(AddFoodOverview.this,
                    android.R.layout.simple_spinner_item, brandList);

            // Drop down layout style - list view with radio button
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            brand_spinner.setAdapter(adapter);
            brand_spinner.setOnItemSelectedListener(AddFoodOverview.this);
        }
    }


    /**
     * Opens AdminHome without finishing this screen, so Back returns here.
     */
    public void adminHome(View view) {
        Intent i = new Intent(this, AdminHome.class);
        startActivity(i);
    }

    /**
     * Field texts go to the task as raw strings in the order name, serving size, calories,
     * protein, fat, carbs, so they arrive as args[0] to args[5]; any error while starting the task
     * is silently ignored.
     */
    public void addFoodOverview(View view) {
        try{
            new CreateNewOverview().execute(overviewName.getText().toString(), servingSize.getText().toString(),
                    calPerServing.getText().toString(), protein.getText().toString(), fat.getText().toString(), carbs.getText().toString());
        } catch(Exception e){

        }
    }

    /**
     * On 1 it shows a toast, starts a fresh AddFoodOverview and finishes this one, which clears
     * the form and reloads both lists; on failure every field keeps its text so the user can
     * retry.
     */
    public void checkRegister(){
        if (createSuccess==1){
            Toast.makeText(getApplicationContext(), "The overview was added!", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, AddFoodOverview.class);
            startActivity(i);
            finish();
        } else{
            Toast.makeText(getApplicationContext(), "The overview was not created. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts one new overview and records the server's success flag; started only from
     * addFoodOverview.
     */
    class CreateNewOverview extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddFoodOverview.this);
            pDialog.setMessage("Adding Overview..");
            pDialog.setIndeterminate(false);
            // Unlike the loading dialogs, this one can be dismissed by the user.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // with no brand or type picked the overview is not created
            if (selectedBrand == null || selectedType == null) {
                // Returning early leaves createSuccess unchanged, which is 0 on a fresh screen, so
                // checkRegister reports failure.
                return null;
            }

            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // Values are sent exactly as typed; nothing here checks that the numeric fields hold
            // numbers.
            params.add(new BasicNameValuePair("foodOverviewName", args[0]));
            params.add(new BasicNameValuePair("servingSize", args[1]));
            params.add(new BasicNameValuePair("caloriesPerServing", args[2]));
            // Parameters are added in a different order from args, so the index matters: carbs is
            // args[5], fat args[4] and protein args[3], matching the order addFoodOverview passes
            // them.
            params.add(new BasicNameValuePair("carbs", args[5]));
            params.add(new BasicNameValuePair("fat", args[4]));
            params.add(new BasicNameValuePair("protein", args[3]));
            // Brand and type go as decimal ID strings, e.g. brand 5 and type 3 become "5" and "3".
            params.add(new BasicNameValuePair("brandID", Long.toString(selectedBrand.getBrandID())));
            params.add(new BasicNameValuePair("foodTypeID", Long.toString(selectedType.getFoodTypeID())));

            // getting JSON Object
            // note that add food overview url accepts POST method
            JSONObject json = jParser.makeHttpRequest(url_add_food_overview, "POST", params);

            // check log cat for response
            Log.d("Create Response", json.toString());
            try {
                // If the reply has no integer success field, createSuccess keeps its previous
                // value.
                createSuccess = json.getInt("success");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the request is done
            pDialog.dismiss();
            // checkRegister runs here so the toast and restart happen on the UI thread after the
            // dialog closes.
            checkRegister();
        }
    }
}
