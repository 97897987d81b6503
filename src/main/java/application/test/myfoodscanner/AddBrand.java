/*
 * Lets an admin create a brand tied to a producer. onCreate binds the views and starts
 * LoadAllProducers, which fetches producers on a background thread into producerList and then, on
 * the UI thread, binds them to the spinner with this activity as listener, so a pick sets
 * selectedProducer. The addBrand button handler starts CreateNewBrand, which posts the name and
 * producer ID and stores the server's success flag in createSuccess. Its onPostExecute calls
 * checkRegister, which either restarts the screen or reports failure. Both tasks share the pDialog
 * field.
 */
package application.test.myfoodscanner;

import DTO.Producer;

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

public class AddBrand extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * One parser instance serves both tasks; makeHttpRequest returns the server reply as a
     * JSONObject.
     */
    JSONParser jParser = new JSONParser();

    private static String url_all_producers = "http://www.app-server.example/php/get_all_producers.php";
    private static String url_add_brand = "http://www.app-server.example/php/add_brand.php";

    /**
     * Holds the last fetched producer array; it is only read inside
     * LoadAllProducers.doInBackground.
     */
    JSONArray producers = null;
    /**
     * Written on the background thread by CreateNewBrand and read by checkRegister after
     * onPostExecute; 1 means created, any other value, including the initial 0, means failure.
     */
    int createSuccess;

    EditText brandName;

    /**
     * Null until the spinner reports a selection; while null, CreateNewBrand sends no request.
     */
    private Producer selectedProducer;
    List<Producer> producerList;

    /**
     * Each task's onPreExecute replaces this dialog and its onPostExecute dismisses whichever one
     * is current.
     */
    private ProgressDialog pDialog;

    private Spinner producer_name_spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_brand);
        producer_name_spinner = (Spinner) findViewById(R.id.spinner_producer_name);
        brandName = (EditText)findViewById(R.id.input_brand_name);
        producerList = new ArrayList<Producer>();
        // Loading starts at once; the spinner has no adapter until the task's onPostExecute runs.
        new LoadAllProducers().execute();
    }

    /**
     * Recolours the shown item's text white, then stores the chosen Producer by spinner id; the
     * cast holds because the adapter is built from producerList.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        switch (parent.getId()) {
            case R.id.spinner_producer_name:
                selectedProducer = (Producer) parent.getItemAtPosition(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fetches every producer and fills the producer spinner; it is started only from onCreate.
     */
    class LoadAllProducers extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddBrand.this);
            pDialog.setMessage("Loading producers. Please wait...");
            pDialog.setIndeterminate(false);
            // The loading dialog cannot be cancelled, so the screen stays blocked until the list
            // arrives.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_producers, "GET", params);

            // Check your log cat for JSON response
            Log.d("All Producers: ", json.toString());

            try {
                int success = json.getInt("success");

                // Only a success value of exactly 1 is treated as a list; any other value sends
                // the user to AddProducer.
                if (success == 1) {
                    producers = json.getJSONArray("producers");

                    for (int i = 0; i < producers.length(); i++) {
                        JSONObject c = producers.getJSONObject(i);

                        Producer producer= new Producer();
                        // ProducerID arrives as a JSON string and is parsed to a long, so "7"
                        // becomes 7L.
                        producer.setProducerID(Long.parseLong(c.getString("ProducerID")));
                        producer.setProducerName(c.getString("ProducerName"));

                        producerList.add(producer);
                    }
                }
                else{
                    // CLEAR_TOP removes activities above an existing AddProducer instead of
                    // stacking a new one on top.
                    Intent i = new Intent(getApplicationContext(),AddProducer.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }
            }
            catch (JSONException e) {
                // A JSON error is only printed; producers parsed before the error stay in
                // producerList and still reach the spinner.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            // Runs on the UI thread after doInBackground, so the spinner is only touched here.
            populateProducers();
        }

        /**
         * ArrayAdapter labels each row with the Producer's toString; the listener is attached only
         * after the adapter is set.
         */
        public void populateProducers() {
            // Creating adapter for spinner
            ArrayAdapter<Producer> adapter = new ArrayAdapter<Producer>(AddBrand.this,
                    android.R.layout.simple_spinner_item, producerList);

            // Drop down layout style - list view with radio button
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Attach data adapter to spinner
            producer_name_spinner.setAdapter(adapter);
            producer_name_spinner.setOnItemSelectedListener(AddBrand.this);
        }
    }

    /**
     * Opens AdminHome without finishing this screen, so Back returns here.
     */
    public void adminHome(View view) {
        Intent i = new Intent(this, AdminHome.class);
        startActivity(i);
    }

    public void addBrand(View view) {
        try{
            // The brand name is read on the UI thread and reaches the task as args[0].
            new CreateNewBrand().execute(brandName.getText().toString());

        } catch(Exception e){
            // Only catches errors thrown while starting the task; failures inside the background
            // work never reach this handler.
            Toast.makeText(getApplicationContext(), "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On 1 it shows a toast, starts a fresh AddBrand and finishes this one, which clears the form
     * and reloads producers; otherwise it clears only the name and keeps the producer choice.
     */
    public void checkRegister(){
        if (createSuccess==1){
            Toast.makeText(getApplicationContext(), "The brand record was added!", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, AddBrand.class);
            startActivity(i);
            finish();
        } else{
            Toast.makeText(getApplicationContext(), "The brand was not created. Please try again.", Toast.LENGTH_SHORT).show();
            brandName.setText("");
        }
    }

    class CreateNewBrand extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddBrand.this);
            pDialog.setMessage("Creating Brand..");
            pDialog.setIndeterminate(false);
            // Unlike the loading dialog, this one can be dismissed by the user.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // with no producer picked the brand is not created
            if (selectedProducer == null) {
                // Returning early leaves createSuccess unchanged, which is 0 on a fresh screen, so
                // checkRegister reports failure.
                return null;
            }

            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("brandName", args[0]));
            // The producer is sent as its decimal ID string, e.g. ID 12 becomes "12".
            params.add(new BasicNameValuePair("producerID", Long.toString(selectedProducer.getProducerID())));

            // getting JSON Object
            // note that create brand url accepts POST method
            JSONObject json = jParser.makeHttpRequest(url_add_brand, "POST", params);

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
            // checkRegister runs here so the result is shown on the UI thread after the dialog
            // closes.
            checkRegister();
        }
    }
}
