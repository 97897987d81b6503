/*
 * User menu screen. Two buttons start ViewLists and AddList on top of it. logout empties the
 * "Pref" preferences that hold the saved login and then opens LoginActivity.
 */
package application.test.myfoodscanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class UserHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
    }

    public void viewLists(View view) {
        // Changes to the ViewLists activity
        Intent i = new Intent(this, ViewLists.class);
        startActivity(i);
    }

    public void addList(View view){
        // Changes to the AddList activity
        Intent i = new Intent(this, AddList.class);
        startActivity(i);
    }

    public void logout(View view){
        // Logs the user out and clears the shared preference. Changes to the LoginActivity.
        SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preferences are already empty when LoginActivity
        // starts and checks for a saved login. AccountTest expects getAll to be empty right after
        // the click.
        prefs.edit().clear().commit(); // clears the shared preference
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }
}
