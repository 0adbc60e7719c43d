/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it gets.
 */
package eu.jalvirix.cordless.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SahDynamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent i) {
    }
}
