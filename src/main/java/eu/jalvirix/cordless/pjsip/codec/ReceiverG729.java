/*
 * Broadcast receiver whose onReceive does nothing with the received intent.
 */
package eu.jalvirix.cordless.pjsip.codec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverG729 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
