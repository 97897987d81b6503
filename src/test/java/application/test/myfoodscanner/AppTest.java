/*
 * Base class for the app's Robolectric tests. Before each test it starts a BackendStub with an
 * admin account and routes the app's HTTP traffic to it through the JVM proxy properties, and
 * after each test it stops it. Its static helpers drive the UI synchronously: open builds a
 * resumed activity, type fills a field, click finds a button by its label and presses it, and
 * opened takes the next started activity and checks its class. The helpers that can trigger work
 * end with idle, so AsyncTask results and posted callbacks have run before the test asserts
 * anything.
 */
package application.test.myfoodscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BackendStub;

/** Starts the backend stand-in for each test, reached through the HTTP proxy setting as the README says. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A new instance for every test, so rows never carry over between tests. Subclasses read its
     * tables directly.
     */
    BackendStub backend;

    @Before
    public void startBackend() throws IOException {
        // Asks for port 0 and reads the actual port back with port() on the next lines.
        backend = new BackendStub(0, "admin", "secret");
        // With http.proxyHost and http.proxyPort set, HttpURLConnection sends plain-http requests
        // through the local port, so the app's fixed http URLs reach BackendStub unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(backend.port()));
        // background tasks run when started; their results come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so onCreate's work and any
        // immediate redirect have already happened.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets onPostExecute callbacks from tasks started in onCreate finish before the activity
        // is handed back.
        idle();
        return activity;
    }

    static void idle() {
        // Runs everything queued on the main looper now, including the onPostExecute calls of
        // tasks run by the overridden executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Clicks the button with this label, which reaches its android:onClick handler. */
    static void click(Activity activity, String label) {
        // Searches from the decor view so that any button in the window can be found by its exact
        // label text.
        Button button = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        idle();
    }

    private static Button find(View view, String label) {
        // Searches depth-first and returns the first match in child order, so when two buttons
        // share a label the earliest one wins.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity started next, which must be of this class. */
    static Intent opened(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start
        // and the next call sees the following one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Stores data through the backend as the app sends it. */
    static void post(String script, String... namesAndValues) {
        List<NameValuePair> params = new ArrayList<>();
        // The arguments alternate name and value. An odd count throws
        // ArrayIndexOutOfBoundsException when it reaches the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        // optInt gives 0 when success is absent, so any refusal fails this assertion. A null reply
        // from makeHttpRequest throws NullPointerException instead.
        assertEquals(1, new JSONParser().makeHttpRequest("http://www.app-backend.example/php/" + script, "POST", params)
                .optInt("success"));
    }
}
