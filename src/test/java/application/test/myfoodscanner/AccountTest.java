package application.test.myfoodscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void logInOpensEachRolesHomeAndRefusesWrongDetails() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.input_login_username, "admin");
        type(login, R.id.input_login_password, "secret");
        click(login, "Login");
        opened(AdminHome.class);
        assertEquals("Admin", login.getSharedPreferences("Pref", 0).getString("Role", null));

        type(login, R.id.input_login_password, "wrong");
        click(login, "Login");
        assertEquals("Your details are incorrect!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
