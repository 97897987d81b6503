/*
 * Turns a received broadcast into a long toast showing its "param" string extra. Nothing else in
 * the intent is read.
 */
package application.test.myfoodscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Shows the user the expiry message that the alarm carries
        Toast.makeText(context, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
    }
}
