/*
 * Robolectric tests of the account flow through the real screens and the BackendStub started by
 * AppTest. They cover logging in with the seeded admin account, refusing a wrong password, the
 * saved-login redirect, registering and then logging in, and logging out from both home screens.
 * The tests read the "Pref" shared preferences directly to check what the app stored.
 */
package application.test.myfoodscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Uses the same file name and mode as the app, so reads here see what LoginActivity and the
     * home screens wrote.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    @Test
    public void logInOpensTheAdminsHomeRefusesWrongDetailsAndRemembersTheRole() {
        LoginActivity login = open(LoginActivity.class, null);
        // admin/secret match the account AppTest creates BackendStub with, and that account is
        // expected to get UserID 1.
        type(login, R.id.input_login_username, "admin");
        type(login, R.id.input_login_password, "secret");
        click(login, "Login");
        opened(AdminHome.class);
        assertEquals("Admin", prefs().getString("Role", null));
        assertEquals("1", prefs().getString("UserID", null));

        // The username field still holds "admin" from the first attempt, so only the password
        // changes.
        type(login, R.id.input_login_password, "wrong");
        click(login, "Login");
        assertEquals("Your details are incorrect!", ShadowToast.getTextOfLatestToast());
        // The earlier AdminHome start was already taken off the queue by opened, so an empty queue
        // here means the refused login started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the saved login takes the app straight to that role's home
        open(LoginActivity.class, null);
        opened(AdminHome.class);
        // Changing only Role shows that the saved role, not the user id, picks which home opens.
        prefs().edit().putString("Role", "User").commit();
        open(LoginActivity.class, null);
        opened(UserHome.class);
    }

    @Test
    public void registerCreatesAUserWhoCanLogIn() {
        Register register = open(Register.class, null);
        type(register, R.id.input_register_username, "sam");
        // The space and & check that form encoding carries the value intact. The stored password
        // must match exactly.
        type(register, R.id.input_register_password, "pass word&1");
        type(register, R.id.input_register_email, "sam@mail.example");
        type(register, R.id.input_register_first_name, "Sam");
        type(register, R.id.input_register_surname, "Smith");
        type(register, R.id.input_register_address, "1 Main Street");
        type(register, R.id.input_register_phone, "0123");
        click(register, "Register");
        assertEquals("Your account was created! Please log in.", ShadowToast.getTextOfLatestToast());
        // Index 1 because the admin account occupies row 0. A newly registered account is expected
        // to get RoleID "2".
        Map<String, String> user = backend.rows("users").get(1);
        assertEquals("pass word&1", user.get("Password"));
        assertEquals("Smith", user.get("Surname"));
        assertEquals("2", user.get("RoleID"));

        // Reuses the Intent that Register started, so LoginActivity opens exactly as the app
        // launched it.
        LoginActivity login = open(LoginActivity.class, opened(LoginActivity.class));
        type(login, R.id.input_login_username, "sam");
        type(login, R.id.input_login_password, "pass word&1");
        click(login, "Login");
        opened(UserHome.class);
        assertEquals("User", prefs().getString("Role", null));

        // an account that the backend refuses leaves the form open
        Register again = open(Register.class, null);
        type(again, R.id.input_register_username, "sam");
        type(again, R.id.input_register_password, "other");
        click(again, "Register");
        assertEquals("The account was not created. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // A count of 2 is the admin plus sam, so the refused attempt wrote no row.
        assertEquals(2, backend.rows("users").size());
    }

    @Test
    public void logOutClearsTheSavedLoginOnBothHomes() {
        for (Class<? extends Activity> home : List.of(AdminHome.class, UserHome.class)) {
            // The values are seeded again on each pass because the previous pass cleared them.
            // Role Admin works for UserHome too, because its logout clears everything regardless
            // of the values.
            prefs().edit().putString("Role", "Admin").putString("UserID", "1").commit();
            click(open(home, null), "Logout");
            assertTrue(prefs().getAll().isEmpty());
            opened(LoginActivity.class);
        }
    }
}
