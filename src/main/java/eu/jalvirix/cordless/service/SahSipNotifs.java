/*
 * Implements the SIP notification callbacks. It keeps a registration notification in the
 * foreground of a service and clears the app's notifications by fixed id. onServiceCreate must run
 * first: it looks up stopForeground, or else setForeground, by reflection on the context's
 * concrete class, and only then sets foregroundSupported. notifyRegisteredAccounts starts the
 * foreground with id 1, and cancelRegisters removes it through stopForegroundCompat, which calls
 * whichever method was found. A static flag means only the first instance built in the process
 * cancels leftover notifications on construction.
 */
package eu.jalvirix.cordless.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.normetix.models.CallNotice;
import com.normetix.models.MessageNotice;
import com.normetix.models.VoiceMailNotice;
import com.normetix.service.SipNotifiManager;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.LogSipUtils;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Manager of SIP notifications
 */
public class SahSipNotifs implements SipNotifiManager.SipNotifInterface {
	
	private static final String THIS_FILE = "SahSipNotifs";
	private final Context context;
	private final NotificationManager notificationManager;
	/**
	 * Null when only setForeground was found, which sends stopForegroundCompat down its fallback
	 * branch.
	 */
	private Method stopForegroundMethod;
	private Method setForegroundMethod;

	private static final Class<?>[] setForegroundSignature = new Class[] {boolean.class};
	private static final Class<?>[] stopForegroundSignature = new Class[] {boolean.class};
	/**
	 * These arrays are reused by every reflective call, and stopForegroundCompat overwrites index
	 * 0 before each invoke.
	 */
	private Object[] setForegroundArgs = new Object[1];
	private Object[] stopForegroundArgs = new Object[1]; 
	/**
	 * Stays false until onServiceCreate finds one of the two methods; while it is false the
	 * foreground methods only log and return.
	 */
	private boolean foregroundSupported = false;
    private NotificationCompat.Builder voiceMailBuilder;

    @Override
    public void onServiceCreate() {
        Class<? extends Context> realClass = context.getClass();
        try {
            // getMethod searches public methods, inherited ones included, so a context whose class
            // extends Service finds Service.stopForeground(boolean).
            stopForegroundMethod = realClass.getMethod("stopForeground", stopForegroundSignature);
            foregroundSupported = true;
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            try {
                setForegroundMethod = realClass.getMethod("setForeground", setForegroundSignature);
            } catch (NoSuchMethodException ex) {
                // Reached only when neither method exists, so service creation fails instead of
                // running without foreground support.
                throw new IllegalStateException("no method startForeground or setForeground");
            }
            foregroundSupported = true;
        }
    }
 
	public SahSipNotifs(Context context){
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// onServiceCreate has not run yet, so foregroundSupported is false and cancelAll cancels
		// only the notifications posted by id, not the foreground one.
		if(!initialized){
			cancelAll();
			cancelCalls();
			initialized = true;
		}

	}
	
	@Override
	public void onServiceDestroy() {
		cancelAll();
		cancelCalls();
	}

	private static boolean initialized = false;
	
	@Override
	synchronized public void notifyRegisteredAccounts(final Service sSerivce, ArrayList<Object> latestRegisteredAccounts, final boolean allOffline) {
		if(!foregroundSupported){
		    LogSipUtils.logInfo(THIS_FILE, "Trying to create a service notification from outside the service");
		    return;
		}
		final String tickerText = context.getString(R.string.service_ticker_registered_text);
		final long when = System.currentTimeMillis();

        NotificationCompat.Builder firstNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification))
                .setAutoCancel(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(when)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(tickerText)
                .setContentText(tickerText);

        VoxPreferences prefs = new VoxPreferences(context);

        // With the silent setting on, no defaults are set at all, so the notification posts
        // without sound or lights.
        if(!prefs.getSipSilentNotificationSetting()) {
            firstNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        Intent firstIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
		// update it rather than create another.
		PendingIntent mainIntentPI = PendingIntent.getActivity(context, 0, firstIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		firstNotification.setContentIntent(mainIntentPI);
		Notification first = firstNotification.build();

        // Id 1 must match the id that cancelRegisters passes to stopForegroundCompat.
        sSerivce.startForeground(1, first);
    }

	@Override
	public final void cancelRegisters() {
		if(!foregroundSupported){
		    LogSipUtils.logInfo(THIS_FILE, "You are trying cancel service notification from outside service");
		    return;
		}
        stopForegroundCompat(1);
	}

	@Override
	public void cancelCalls() {
	}

	@Override
	public final void cancelAll() {
		
		// Checking here keeps cancelRegisters from logging when this runs before onServiceCreate,
		// as it does from the constructor.
		if(foregroundSupported){
			cancelRegisters();
		}
		
		notificationManager.cancel(4);
		notificationManager.cancel(3);
		notificationManager.cancel(5);	
	}

	

	@Override
	public void showNotificationForCall(CallNotice notice) {
		
	}

	@Override
	public void showNotificationForMissedCall(ContentValues values) {

	}
	
	@Override
	public void showNotificationForMessage(MessageNotice notice) {
		
		
	}

	@Override
	public void showNotificationForVoiceMail(VoiceMailNotice notice, int count) {
        // The builder is made on the first call and kept on the instance, so later calls reuse it.
        if(voiceMailBuilder == null) {
            voiceMailBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_notify_voicemail)
                    .setTicker(context.getString(R.string.voice_mail))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        }
		
	}
	
	
	private void stopForegroundCompat(int notifId) {
		if(stopForegroundMethod != null) {
			// stopForeground(true) also removes the foreground notification, so notifId is not
			// used on this branch.
			stopForegroundArgs[0] = Boolean.TRUE;
			try {
				stopForegroundMethod.invoke(context, stopForegroundArgs);
			} catch (Exception e) {
				LogSipUtils.logDebug(THIS_FILE, "Impossible to invoke method", e);
			} 
		}else {
			// The setForeground fallback takes no notification argument, so the notification is
			// removed by id through NotificationManager.
			notificationManager.cancel(notifId);
			setForegroundArgs[0] = Boolean.FALSE;
			try {
				setForegroundMethod.invoke(context, setForegroundArgs);
			} catch (Exception e) {
				// Invocation failures are logged at debug level and swallowed, so callers get no
				// signal when the foreground state did not change.
				LogSipUtils.logDebug(THIS_FILE, "Impossible to invoke method", e);
			}
		}		
	}
	
}
