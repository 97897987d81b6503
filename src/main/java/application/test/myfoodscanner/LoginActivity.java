/*
 * Logs users in against the backend and sends them to the admin or user home screen by role. On
 * start, a "Role" already saved in preferences skips the form and opens the matching home screen.
 * login passes the typed username and password to the Login task. The task posts them and, on
 * success, builds loggedInUser from the "returnUser" array of the reply. checkLogin then runs on
 * the UI thread. A null loggedInUser means a failed login. Otherwise it saves "Username", "UserID"
 * and "Role", which AddList and ScanItem read later, and opens the home screen for that role.
 */
package application.test.myfoodscanner;

import DTO.Role;
import DTO.User;

import android.app.ProgressDialog;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    // Login URL
    private static String url_login = "http://www.app-backend.example/php/login.php";


    // JSON Node names
    private static final String TAG_SUCCESS = "success";

    // progress dialog
    private ProgressDialog pDialog;

    // User role to be used to check user role on login
    User loggedInUser;

    // References to the edittext
    EditText username;
    EditText password;

    // JSON parser class
    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Getting references to the field
        username = (EditText) findViewById(R.id.input_login_username);
        password = (EditText) findViewById(R.id.input_login_password);

        // This checks to see if a user is already logged in, and navigates to the appropriate screen.
        SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // A null default means nobody is stored; any saved role other than exactly "Admin" (a
        // case-sensitive match) goes to UserHome.
        String restoredText = prefs.getString("Role", null);
        if (restoredText != null) {
            if(restoredText.equals("Admin"))
            {
                Intent i = new Intent(this, AdminHome.class);
                startActivity(i);
            }
            else
            {
                Intent i = new Intent(this, UserHome.class);
                startActivity(i);
            }
        }
    }

    public void register(View view){
        // Changes to the register activity
        Intent i = new Intent(this, Register.class);
        startActivity(i);
    }

    public void login(View view)
    {
        // Method to create an user object, and assign the username, password and user role.
        // Then receive the json array for the user using the new login method.
        User user = new User();
        user.setUsername(username.getText().toString());
        user.setPassword(password.getText().toString());
        Role role = new Role();
        // The User and Role built here are not passed to the task; the role that decides
        // navigation comes from the backend reply.
        role.setRoleID(2);
        role.setRoleName("User");
        user.setRole(role);
        // The username goes in as args[0] and the password as args[1], and doInBackground reads
        // them in that order.
        new Login().execute(user.getUsername(), user.getPassword());
    }
    /**
     * Background Async Task to log the user in
     * */
    class Login extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sending the login details
         * */
        protected String doInBackground(String... args) {

            String username = args[0];
            String password = args[1];
            // each attempt starts with no logged in user, so wrong details never reuse an earlier login
            loggedInUser = null;
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_login,
                    "POST", params);

            // the response holds the user's details, so it is not logged
            Log.d("Create Response", "Login response received");

            try {
                // A reply without "success" throws JSONException, which is caught below, so
                // loggedInUser stays null and checkLogin reports incorrect details.
                int success = json.getInt(TAG_SUCCESS);

                // Any value other than 1 leaves loggedInUser null.
                if (success == 1) {
                    // This processes the json from the login php script
                    loggedInUser = new User();
                    JSONArray tempUsers = json.getJSONArray("returnUser");
                    // Every row writes into the same loggedInUser, so if the array holds several
                    // users the last one wins.
                    for (int i = 0; i < tempUsers.length(); i++) {
                        JSONObject c = tempUsers.getJSONObject(i);
                        Role role = new Role();
                        //Storing each json item in variable
                        loggedInUser.setUserID(Long.parseLong(c.getString("UserID")));
                        loggedInUser.setUsername(c.getString("Username"));
                        loggedInUser.setPassword(c.getString("Password"));
                        loggedInUser.setEmailAddress(c.getString("EmailAddress"));
                        loggedInUser.setFirstName(c.getString("FirstName"));
                        loggedInUser.setSurname(c.getString("Surname"));
                        loggedInUser.setAddress(c.getString("Address"));
                        loggedInUser.setPhone(c.getString("Phone"));
                        role.setRoleID(Long.parseLong(c.getString("RoleID")));
                        role.setRoleName(c.getString("RoleName"));

                        // A fresh Role is built for each row, so the role from one row is never
                        // shared with another.
                        loggedInUser.setRole(role);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task check the login result
         * **/
        protected void onPostExecute(String file_url) {
            checkLogin();
        }

        /**
         * Called from onPostExecute on the UI thread, after doInBackground has finished writing
         * loggedInUser.
         */
        protected void checkLogin()
        {
            // This checks the loggedInUser object. If it is null, then the details are incorrect and it displays the error message.
            // If the user doesnt exist, it doesn't enter the if statement below.
            if(loggedInUser == null)
            {
                Toast.makeText(getApplicationContext(), "Your details are incorrect!", Toast.LENGTH_SHORT).show();
            }
            else{
                // Checking the user role so it navigates to the appropriate screen.
                // At the end it sets the sharedpreference to retain the user details for when the user reloads the app
                SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Username", loggedInUser.getUsername());
                // Stored as a string because AddList and ScanItem read "UserID" with getString and
                // send it as a request parameter.
                editor.putString("UserID", Long.toString(loggedInUser.getUserID()));

                // The role name comes from the reply, and only an exact "Admin" opens AdminHome.
                if(loggedInUser.getRole().getRoleName().equals("Admin"))
                {
                    Intent i = new Intent(LoginActivity.this, AdminHome.class);
                    startActivity(i);

                    // "Role" is the key onCreate checks to treat someone as logged in, so it is
                    // written alongside the other keys before one commit.
                    editor.putString("Role", loggedInUser.getRole().getRoleName());
                    editor.commit();
                }
                else
                {
                    Intent i = new Intent(LoginActivity.this, UserHome.class);
                    startActivity(i);

                    editor.putString("Role", loggedInUser.getRole().getRoleName());
                    // commit saves all three keys at once and synchronously.
                    editor.commit();
                }
            }
        }
    }
}
