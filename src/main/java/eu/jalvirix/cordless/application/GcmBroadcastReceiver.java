/*
 * Forwards incoming push broadcasts to GcmNotificationsService in this package, starting it under
 * a wake lock, but only when VoxClient yields a certificate.
 */
package eu.jalvirix.cordless.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import eu.jalvirix.cordless.service.GcmNotificationsService;
import eu.jalvirix.cordless.vox.VoxClient;

import java.io.File;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null certificate drops the broadcast: no service is started and no result code is set.
		if (VoxClient.getInstance().readCertificate(context, (File) null) == null) {
			return;
		}
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmNotificationsService.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
