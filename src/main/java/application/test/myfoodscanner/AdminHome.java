/*
 * Admin menu. Each button handler opens one admin screen with an explicit intent, and none of them
 * call finish, so those screens stack above this menu. logout wipes the saved login from the
 * "Pref" preferences before opening the login screen.
 */
package application.test.myfoodscanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class AdminHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);
    }

    public void addProducer(View view) {
        // Changes to the AddProducer activity
        Intent i = new Intent(this, AddProducer.class);
        startActivity(i);
    }

    public void addBrand(View view){
        // Changes to the AddBrand activity
        Intent i = new Intent(this, AddBrand.class);
        startActivity(i);
    }

    public void addFoodType(View view){
        // Changes to the Add FoodType activity
        Intent i = new Intent(this, AddFoodType.class);
        startActivity(i);
    }

    public void addFoodOverview(View view){
        // Changes to the Add FoodOverview activity
        Intent i = new Intent(this, AddFoodOverview.class);
        startActivity(i);
    }

    public void logout(View view){
        // Logs the user out and clears the shared preference. Changes to the LoginActivity.
        SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // commit writes synchronously, so "Role", "UserID" and "Username" are gone before
        // LoginActivity.onCreate checks "Role" and would otherwise route straight back here.
        prefs.edit().clear().commit(); // clears the shared preference
        Intent i = new Intent(this, LoginActivity.class);
        // With no "Role" stored, LoginActivity stays on its login form.
        startActivity(i);
    }
}
