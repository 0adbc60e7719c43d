/*
 * Posts and removes the app's status-bar notifications for missed calls, voicemail and newly
 * connected devices. Each kind uses a fixed id, so posting again replaces the earlier one and
 * cancelling by id removes it. Each kind's tap opens SahMainActSwipe with its own action and an
 * "IsNew" flag. Every instance also registers a receiver on the application's
 * LocalBroadcastManager. Cancel actions sent there clear the matching notification by id. The
 * owner must call unregisterCancelReceiver when done with an instance, or the receiver stays
 * registered.
 */
package eu.jalvirix.cordless.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.utils.SahLog;

public class SahCordlessNotificationManager {

	/**
	 * The flag is static, so it is shared by every instance in the process.
	 */
	static private boolean cancelAllOnStart = false;

	private NotificationManager notificationManager;
	private Context context;
	private LocalBroadcastManager localBroadcastManager;

	public SahCordlessNotificationManager(Context context) {

		this.context = context;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Only the first instance built in the process clears ids 100 to 103. Later instances
		// leave existing notifications in place.
		if (!cancelAllOnStart) {
			cancelAll();
			cancelAllOnStart = true;
		}

		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();

		// Each instance registers its own receiver, so two live instances would both react to a
		// cancel broadcast.
		registerCancelReceiver();
	}

	private void registerCancelReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_CALLLOG");
		filter.addAction("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_COMMS");
		filter.addAction("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_NEW_CONN_DEV");
		filter.addAction("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_VOICEMAIL");
		filter.addAction("eu.jalvirix.cordless.notification.CANCEL.FON");
		// A registration failure is logged and swallowed. The instance can still post
		// notifications but won't react to cancel broadcasts.
		try {
			localBroadcastManager.registerReceiver(cancelReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
			SahLog.error("Notification Manager", e.getMessage());
		}
	}

	/**
	 * Undoes the registration made in the constructor. Failures, such as unregistering twice, are
	 * logged instead of thrown.
	 */
	public void unregisterCancelReceiver() {

		try {
			localBroadcastManager.unregisterReceiver(cancelReceiver);
		} catch (Exception e) {
			SahLog.errorWithThrowable(
					"Notification Manager", "Not possible to unregister ", e);
		}
	}

	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Action names are compared ignoring case. The ids match those used by the show
			// methods: 100 missed calls, 102 new devices, 103 voicemail.
			if (action.equalsIgnoreCase("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_CALLLOG")) {
				cancelNotification(100);
			} else if (action.equalsIgnoreCase("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_COMMS")) {
				cancelNotification(101);
			} else if (action.equalsIgnoreCase("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_NEW_CONN_DEV")) {
				cancelNotification(102);
			} else if (action.equalsIgnoreCase("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_VOICEMAIL")) {
				cancelNotification(103);
			} else if (action.equalsIgnoreCase("eu.jalvirix.cordless.notification.CANCEL.FON")) {
				cancelNotification(105);
			}
		}
	};

	public void showMissedCalls(int number, String text) {

		CharSequence title;
		// Only exactly 1 uses the singular string. Any other count, 0 included, formats the plural
		// resource with the number.
		if (number == 1) {
			title = context.getText(R.string.missed_call);
		} else {
			title = String.format(
					context.getText(R.string.missed_calls).toString(), number);
		}

		long when = System.currentTimeMillis();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_notification))
				.setAutoCancel(true)
				.setDefaults(5)
				.setWhen(when)
				.setTicker(title)
				.setContentTitle(title);

		// A null or empty text leaves the notification with only its title.
		if (!TextUtils.isEmpty(text)) {
			mBuilder.setContentText(text);
		}

		Intent intent = new Intent(CordlessApplication.getInstance().getApplicationContext(),
				SahMainActSwipe.class);
		intent.setAction("eu.jalvirix.cordless.notification.action.CALLLOG");
		// SINGLE_TOP lets an instance already on top receive the intent through onNewIntent
		// instead of a new instance being started.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(
				"IsNew",
				true);
		// PendingIntent identity ignores extras, so request code 0 is shared safely here. Each
		// kind's distinct action keeps its PendingIntent separate, and FLAG_UPDATE_CURRENT
		// refreshes the extras on repeat posts.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);

		// Reusing id 100 replaces any earlier missed-call notification, so the count shown is the
		// latest one passed in.
		notificationManager.notify(100,
				mBuilder.build());
	}

	public void showVoicemail() {

		CharSequence text = context.getText(R.string.voicemail);

		long when = System.currentTimeMillis();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_notification))
				.setAutoCancel(true)
				.setDefaults(5)
				.setWhen(when)
				.setTicker(text)
				.setContentTitle(text);

		Intent intent = new Intent(CordlessApplication.getInstance().getApplicationContext(),
				SahMainActSwipe.class);
		intent.setAction("eu.jalvirix.cordless.notification.action.VOICEMAIL");
		intent.putExtra(
				"IsNew",
				true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(
				CordlessApplication.getInstance().getApplicationContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);

		notificationManager
				.notify(103, mBuilder.build());
	}

	/**
	 * Follows the same singular and plural rule as showMissedCalls, and posts under id 102.
	 */
	public void showNewDevices(int number) {

		CharSequence text;
		if (number == 1) {
			text = context.getText(R.string.new_device);
		} else {
			text = String.format(
					context.getText(R.string.new_devices).toString(), number);
		}

		long when = System.currentTimeMillis();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_notification))
				.setAutoCancel(true)
				.setDefaults(5)
				.setWhen(when)
				.setTicker(text)
				.setContentTitle(text);

		Intent intent = new Intent(CordlessApplication.getInstance().getApplicationContext(),
				SahMainActSwipe.class);
		intent.setAction("eu.jalvirix.cordless.notification.action.NEW_CONN_DEV");
		intent.putExtra(
				"IsNew",
				true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(
				CordlessApplication.getInstance().getApplicationContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);

		notificationManager.notify(
				102, mBuilder.build());
	}

	/**
	 * Clears ids 100 to 103 only. Id 105, which the receiver can cancel, is not touched here.
	 */
	public void cancelAll() {

		notificationManager.cancel(100);
		notificationManager.cancel(101);
		notificationManager.cancel(102);
		notificationManager.cancel(103);
	}

	public void cancelNotification(int id) {
		notificationManager.cancel(id);
	}
}
