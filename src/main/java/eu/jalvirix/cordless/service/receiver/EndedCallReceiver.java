/*
 * Handles a broadcast: only when its action equals the reminder action string, it marks the
 * unknown-call activity as running in the application singleton and then starts that activity. The
 * activity is started in a new task because the receiver's Context is not an Activity.
 */
package eu.jalvirix.cordless.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.HandleUnknownCallActivity;

public class EndedCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent i) {
        if (true == i.getAction().equals(
                "eu.jalvirix.cordless.SHOW_ABREMINDER_ACTION")) {
            CordlessApplication.getInstance().setHandleUnknownCallActivityRunning(true);
            Intent showPopup = new Intent(c, HandleUnknownCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(showPopup);
        }
    }
}
