/*
 * Registration screen. register, the form button's click handler, copies the seven form fields
 * into a User and hands them as strings to the CreateUser background task. That task POSTs them to
 * the register script and stores the reply's success value in createSuccess. onPostExecute then
 * runs checkRegister on the main thread. On 1, checkRegister opens LoginActivity and finishes this
 * screen. On any other value it shows a retry toast and leaves the form as typed.
 */
package application.test.myfoodscanner;

import DTO.User;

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

public class Register extends AppCompatActivity {

    // url to create new user
    private static String url_register = "http://www.app-backend.example/php/register.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";

    /**
     * Written in doInBackground and read later in checkRegister. If the reply has no readable
     * success value, the field keeps its previous value (0 at first), so a missing value counts as
     * failure.
     */
    private int createSuccess;

    // References to the edittext
    EditText username, password, emailAddress, firstName, surname, address, phone;

    // JSON parser class
    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Getting references to the fields
        username = (EditText) findViewById(R.id.input_register_username);
        password = (EditText) findViewById(R.id.input_register_password);
        emailAddress = (EditText) findViewById(R.id.input_register_email);
        firstName = (EditText) findViewById(R.id.input_register_first_name);
        surname = (EditText) findViewById(R.id.input_register_surname);
        address = (EditText) findViewById(R.id.input_register_address);
        phone = (EditText) findViewById(R.id.input_register_phone);
    }

    public void register(View view)
    {
        // Method to create an user object from the form, and send its details to the database.
        User user = new User();
        user.setUsername(username.getText().toString());
        user.setPassword(password.getText().toString());
        user.setEmailAddress(emailAddress.getText().toString());
        user.setFirstName(firstName.getText().toString());
        user.setSurname(surname.getText().toString());
        user.setAddress(address.getText().toString());
        user.setPhone(phone.getText().toString());
        // The order matters: doInBackground reads args by position, 0 for username through 6 for
        // phone, so these seven must stay in this order.
        new CreateUser().execute(user.getUsername(), user.getPassword(), user.getEmailAddress(),
                user.getFirstName(), user.getSurname(), user.getAddress(), user.getPhone());
    }

    public void checkRegister()
    {
        // Checks to see if the account was created. If it was, changes to the LoginActivity.
        if(createSuccess == 1){
            Toast.makeText(getApplicationContext(), "Your account was created! Please log in.", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            // finish takes the registration screen off the back stack, so pressing Back from the
            // login screen does not return to the filled form.
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "The account was not created. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Declared as an inner class so it can use the activity's jsonParser and write createSuccess.
     * Its String result is always null and goes unused.
     */
    class CreateUser extends AsyncTask<String, String, String> {

        /**
         * Creating the account
         * */
        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // These keys are the POST field names the register script reads. AccountTest shows
            // them stored as columns such as Password and Surname.
            params.add(new BasicNameValuePair("username", args[0]));
            params.add(new BasicNameValuePair("password", args[1]));
            params.add(new BasicNameValuePair("emailAddress", args[2]));
            params.add(new BasicNameValuePair("firstName", args[3]));
            params.add(new BasicNameValuePair("surname", args[4]));
            params.add(new BasicNameValuePair("address", args[5]));
            params.add(new BasicNameValuePair("phone", args[6]));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_register,
                    "POST", params);

            // check for success tag
            Log.d("Create Response", json.toString());

            try {
                // org.json getInt also accepts a numeric string such as "1". A missing or
                // non-numeric success value throws JSONException and leaves createSuccess
                // unchanged.
                createSuccess = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task check the result
         * **/
        protected void onPostExecute(String file_url) {
            // Runs on the main thread after doInBackground returns, which is why the toast and the
            // change of screen happen here and not inside the task.
            checkRegister();
        }
    }
}
