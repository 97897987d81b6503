/*
 * Lets an admin create a food type from a single name field. The addFoodType button handler wraps
 * the typed name in a FoodType and hands that name to CreateFoodType, which posts it and stores
 * the server's success flag in createSuccess. When the task finishes, checkRegister either
 * restarts the screen or reports failure and clears the field.
 */
package application.test.myfoodscanner;

import DTO.FoodType;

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

public class AddFoodType extends AppCompatActivity {

    EditText foodTypeName;
    JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    /**
     * Written on the background thread by CreateFoodType and read by checkRegister; 1 means
     * created, any other value, including the initial 0, means failure.
     */
    private int createSuccess;
    /**
     * The key read from the server reply to get the success flag.
     */
    private static final String TAG_CREATE_SUCCESS = "success";
    private static String url_create_food_type = "http://www.app-server.example/php/add_food_type.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food_type);
        foodTypeName = (EditText)findViewById(R.id.input_food_type_name);
    }

    public void addFoodType(View view) {
        try{

            // The FoodType object only carries the name to the task; only the name string is sent.
            FoodType foodType = new FoodType();
            foodType.setFoodTypeName(foodTypeName.getText().toString());
            new CreateFoodType().execute(foodType.getFoodTypeName());

        } catch(Exception e){
            // Only catches errors thrown while starting the task; failures inside the background
            // work never reach this handler.
            Toast.makeText(getApplicationContext(), "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On 1 it shows a toast, starts a fresh AddFoodType and finishes this one, leaving an empty
     * form; otherwise it clears the name and shows a retry message.
     */
    public void checkRegister(){
        if (createSuccess==1){
            Toast.makeText(getApplicationContext(), "The food type record was added!", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, AddFoodType.class);
            startActivity(i);
            finish();
        } else{
            Toast.makeText(getApplicationContext(), "The food type was not created. Please try again.", Toast.LENGTH_SHORT).show();
            foodTypeName.setText("");
        }
    }

    /**
     * Opens AdminHome without finishing this screen, so Back returns here.
     */
    public void adminHome(View view) {
        Intent i = new Intent(this, AdminHome.class);
        startActivity(i);
    }

    class CreateFoodType extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddFoodType.this);
            pDialog.setMessage("Adding Food Type..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // The name is sent exactly as typed; an empty field still produces a request.
            params.add(new BasicNameValuePair("foodTypeName", args[0]));

            // getting JSON Object
            // note that create food type url accepts POST method
            JSONObject json = jsonParser.makeHttpRequest(url_create_food_type,
                    "POST", params);

            // check log cat for response
            Log.d("Create Response", json.toString());

            // If the reply has no integer success field, the error is printed and createSuccess
            // keeps its previous value.
            try {
                // Checking for SUCCESS TAG
                createSuccess = json.getInt(TAG_CREATE_SUCCESS);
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
