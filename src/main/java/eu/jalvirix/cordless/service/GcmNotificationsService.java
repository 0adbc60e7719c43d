package eu.jalvirix.cordless.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.GcmBroadcastReceiver;
import eu.jalvirix.cordless.async.SahPartialCounters;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.smartathome.ui.SahFullscreenActivityDialogSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahPushNotificationActivity;
import eu.jalvirix.cordless.smartathome.ui.SahPushNotificationDialogActivity;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This {@code IntentService} does the actual handling of the GCM message and
 * shows the matching notifications.
 */
public class GcmNotificationsService extends IntentService {

	/** Context used to build the notifications (the service itself). */
	private Context context = null;

	/** The application level base notification identifier. */
	private int notificationId = 9999;

	/** Handle to the system notification manager. */
	private NotificationManager notificationManager = null;
	
	/** Notification for unlock requests. */
    private Notification unlockNotification;

	/** Vox application's core shared preferences. */
	private VoxPreferences preferences;

	/** Internal thread used for performing a get partial counters request. */
	private static Thread pendingRequestThread = null;

	/**
	 * Handles the partial counters response and updates the counters.
	 */
	private Handler messageHandler = new Handler() {
		/** WebServiceResponse object containing all the relevant request information,
		 * both incoming and outgoing. */
		WebServiceResponse response = null;

		// Only message 446 is handled here; any other message code falls through the switch and is
		// ignored.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				// Partial counters response.
				case 446: {
					// Clear current requests info.
					CordlessApplication.getInstance().removeThread(pendingRequestThread);
					// The thread field is static, so clearing it here clears it for every instance
					// of this service.
					pendingRequestThread = null;

					response = (WebServiceResponse) msg.obj;
					// Only status 201 counts as a successful counters response. Any other status
					// is logged and leaves the counters and notifications untouched.
					if (response.getStatus() == 201) {
						try {
							// A null payload makes the first getter below throw. The catch then
							// logs it, and no counter or notification is changed.
							SahPartialCounters partialCounters = (SahPartialCounters) response.getObject();
							SahLog.debug("GcmNotificationsService", "MSG_GET_PARTIAL_COUNTERS OK - > updating drawers: "
									+ "missed call num = " + partialCounters.getMcn()
									+ " new conn dev num = " + partialCounters.getConnDev()
									+ " voicemail num = " + partialCounters.getVm()
									+ " camera notif= " + partialCounters.getCameraNotif());
							// The three counter updates run between these two flag calls, so the
							// flag is true only while they run.
							CordlessApplication.getInstance().setMissedCallsUpdatable(true);
							CordlessApplication.getInstance().updateMissedCallsLine1(
									context, partialCounters.getMcn());
							CordlessApplication.getInstance().updateNoNewDevices(
									context, partialCounters.getConnDev());
							CordlessApplication.getInstance().updateNoVMCalls(
									context, partialCounters.getVm());
							CordlessApplication.getInstance().setMissedCallsUpdatable(false);

							// cancel notifications if needed
							LocalBroadcastManager localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
							// Each counter that reached zero gets its own cancel broadcast. A
							// non-zero counter leaves its drawer notification as it is.
							if (partialCounters.getMcn() == 0) {
								Intent notifIntent = new Intent("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_CALLLOG");
								localBroadcastManager.sendBroadcast(notifIntent);
							}
							if (partialCounters.getConnDev() == 0) {
								Intent notifIntent = new Intent("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_NEW_CONN_DEV");
								localBroadcastManager.sendBroadcast(notifIntent);
							}
							if (partialCounters.getVm() == 0) {
								Intent notifIntent = new Intent("eu.jalvirix.cordless.notification.action.CANCEL_NOTIF_VOICEMAIL");
								localBroadcastManager.sendBroadcast(notifIntent);
							}
						} catch (NullPointerException e) {
							SahLog.e("GcmNotificationsService", "MSG_GET_PARTIAL_COUNTERS Null Pointer");
						}
					} else {
						SahLog.debug("GcmNotificationsService", "MSG_GET_PARTIAL_COUNTERS KO");
					}
					break;
				}
			}
		}
	};

	/**
	 * The name given to IntentService names its worker thread. onHandleIntent runs on that thread,
	 * one intent at a time.
	 */
	public GcmNotificationsService() {
		super("GcmNotificationsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// These fields are reassigned on every intent, so they always refer to the instance that
		// is handling the current message.
		context = this;
		preferences = new VoxPreferences(this);
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty extras bundle skips all handling, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if ("send_error".equals(messageType)) {
				SahLog.debug("GcmNotificationsService","Send error: " + extras.toString());
			} else if ("deleted_messages".equals(messageType)) {
				SahLog.debug("GcmNotificationsService","Deleted messages on server: " + extras.toString());
			} else if ("gcm".equals(messageType)) {
				// If it's a regular GCM message, do some work.
				try {
					SahLog.debug("GcmNotificationsService","onHandleIntent Received: " + extras.toString());
					// A message without a type throws at the first compareToIgnoreCase. The catch
					// at the end swallows it, so the message is dropped.
					String type = extras.getString("type");
					// Verify if the notification is unlock webfilter or unlock timeLock.
					if (type.compareToIgnoreCase(SahPushNotificationDialogActivity.UNLOCK_WEBFILTER) == 0
							|| type.compareToIgnoreCase(SahPushNotificationDialogActivity.UNLOCK_TIMELOCK) == 0) {
						SahLog.debug("GcmNotificationsService","onHandleIntent UNLOCK_TIMELOCK || UNLOCK_WEBFILTER ");
						// Unlock requests are ignored completely, token included, unless this
						// preference is on.
						if (preferences.getSafeNetworkNotification()) {
							CordlessApplication.getInstance().setTokenIdForUnlock(extras.getString("token"));
							// If the app is in background it creates a notification, otherwise it starts a new
                            // activity.
							if (!CordlessApplication.getInstance().isSipServiceEnabled()) {
								showUnlockNotification(extras.getString("device"), type);
								SahLog.debug("GcmNotificationsService","onHandleIntent APP in BG");
							} else {
								SahLog.debug("GcmNotificationsService","onHandleIntent APP in FG");
								// Redirect to new activity.
								Intent callLogIntent = new Intent(context, SahPushNotificationDialogActivity.class);
								// NEW_TASK is required when an activity is started from a
								// non-activity context such as this service.
								callLogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								callLogIntent.putExtra("device", extras.getString("device"));
								callLogIntent.putExtra("type", type);
								context.startActivity(callLogIntent);
							}
						}
					} else if (type.compareToIgnoreCase("voicemail") == 0) {
						SahLog.debug("GcmNotificationsService","onHandleIntent VOICEMAIL");
						String msgId = extras.getString("msg_id");
						// A voicemail push without msg_id changes neither the notification nor the
						// counter.
						if (msgId != null) {
							if (preferences.getMissedCallNotification()) {
								SahLog.debug("GcmNotificationsService", "Voicemail Notif set to true");
								showVoicemailNotification();
							}
							// Update the voicemail counter.
							CordlessApplication.getInstance().updateNoVMCalls(this, 1);
						}
					} else if (type.compareToIgnoreCase("missed_call") == 0) {
						SahLog.debug("GcmNotificationsService","onHandleIntent MISSED_CALL");
						// Creates a notification only if the total_count tag is
						// different from null.
						String totalCount = extras.getString("total_count");
						// The notification needs total_count, but the mcn update below runs
						// whether or not a notification was shown.
						if (totalCount != null && preferences.getMissedCallNotification()) {
							SahLog.debug("GcmNotificationsService","Missed C Notif set to true");
							String caller = extras.getString("number", "");
							if (caller.equals("Unknown")) {
								caller = getString(R.string.phone_section_unknown_label_upper);
							} else {
								caller = extras.getString("number", "");
							}
							showMissedCallNotification(Integer.valueOf(totalCount), caller);
						}
						String num = extras.getString("mcn");
						if (num != null) {
							CordlessApplication.getInstance().updateMissedCallsLine1(this, Integer.valueOf(num));
							SahLog.debug("GcmNotificationsService","onHandleIntent MISSED_CALL current num of missed call = "
									+ CordlessApplication.getInstance().getNoMissedCallsLine1());
						}
					} else if (type.equalsIgnoreCase("wifi_expired")) {
						SahLog.debug("GcmNotificationsService","onHandleIntent GUEST_WIFI_EXPIRE");
						// Notifies the user that the guest wifi session expires.
						if (preferences.getWifiNotification()) {
							SahLog.debug("GcmNotificationsService","GUEST_WIFI_EXPIRE Notif set to true");
							// This format uses the device's default time zone and minute
							// precision, so any seconds are lost.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
							String expireTime = extras.getString("time");
							String expireDate = extras.getString("date");
							String expire = expireDate + " " + expireTime;
							// Format the expire date.
							Date expireParsed = null;
							try {
								// A missing date or time yields a string such as "null 10:00",
								// which fails to parse. expireParsed then stays null and nothing
								// is shown.
								expireParsed = sdf.parse(expire);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							Date currentTime = new Date();
							// Format the current date.
							SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
							// The current time is formatted as a GMT wall clock and then parsed
							// back with sdf, in the default zone, like the expiry. Both values get
							// the same zone shift, so in effect the expiry is compared as GMT.
							// Example: device at GMT+2, local 12:00 is GMT 10:00, so an expiry of
							// 11:00 on the same day still counts as future.
							sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
							String currentTmz = sdf2.format(currentTime);
							// If the expire is after to the current.
							if (expireParsed != null && expireParsed.after(sdf.parse(currentTmz))) {
								if (!CordlessApplication.getInstance().isSipServiceEnabled()) {
									SahLog.debug("GcmNotificationsService","APP in BG");
									// If the app were in background we create a notification.
									showGuestWifiNotification(expireTime, expireDate, expireParsed.getTime());
								} else {
									SahLog.debug("GcmNotificationsService","APP in FG");
									Intent dialog = new Intent(context, SahPushNotificationDialogActivity.class);
									dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									dialog.putExtra("type", type);
									dialog.putExtra("expire_time", expireTime);
									dialog.putExtra("expire_date", expireDate);
									dialog.putExtra("expire_time_millis", expireParsed.getTime());
									// The application is in foreground, launch a new activity.
									context.startActivity(dialog);
								}
							}
						} 
					} else if (type.equalsIgnoreCase("new_device")) {
						SahLog.debug("GcmNotificationsService","onHandleIntent NEW_CONNECTED_DEVICE");
						// Show a notification of a new connected device.
						String totalCount = extras.getString("total_count");
						if (totalCount != null && preferences.getConnectedDevicesNotification()) {
							SahLog.debug("GcmNotificationsService","NEW_CONNECTED_DEVICE Notif set to true");
							// total_count is read again here. A non-numeric value throws and skips
							// the conn_dev update below.
							showNewDevicesNotification(Integer.valueOf(extras.getString("total_count")), "");
						}
						String conn_dev = extras.getString("conn_dev");
						if (conn_dev != null) {
							CordlessApplication.getInstance().updateNoNewDevices(this, Integer.valueOf(conn_dev));
							SahLog.debug("GcmNotificationsService","onHandleIntent NEW_CONNECTED_DEVICE current num new dev = "
									+ CordlessApplication.getInstance().getNoNewDevices());
						}
					} else if (type.equalsIgnoreCase(SahPushNotificationDialogActivity.MOTION_DETECTION_TYPE)) {
						SahLog.debug("GcmNotificationsService","onHandleIntent CAMERA_MOTION_DETECTION");
						// Show notification in the drawer.
						if (preferences.getCameraPushNotificationSetting()
								&& preferences.getHomeCameraShowMenuForCurrentVox()) {
							SahLog.debug("GcmNotificationsService","CAMERA_MOTION_DETECTION Notif set to true");
							// Create a new notification for motion detection for video.
							showCameraNotification(type, extras.getString("camera_id"),
									Integer.valueOf(extras.getString("badge")));
						}
					} else if (type.equalsIgnoreCase(SahPushNotificationDialogActivity.AUDIO_DETECTION_TYPE)) {
						SahLog.debug("GcmNotificationsService","onHandleIntent CAMERA_AUDIO_DETECTION");
						// Show notification in the drawer.
						if (preferences.getCameraPushNotificationSetting()
								&& preferences.getHomeCameraShowMenuForCurrentVox()) {
							SahLog.debug("GcmNotificationsService","CAMERA_AUDIO_DETECTION Notif set to true");
							// Create a new notification for audio detection.
							showCameraNotification(type, extras.getString("camera_id"),
									Integer.valueOf(extras.getString("badge")));
						}
					} else if (type.equalsIgnoreCase(SahPushNotificationDialogActivity.CAMPAIGN_TYPE)) {
						SahLog.debug("GcmNotificationsService", "onHandleIntent CARRIER_CAMPAIGN");
						// Case when the app is in foreground.
						if (CordlessApplication.getInstance().isSipServiceEnabled()) {
							SahLog.debug("GcmNotificationsService", "inForeground campaign message");
							// Create the intent for the fullscreen dialog.
							Intent dialog = new Intent(this, SahFullscreenActivityDialogSwipe.class);
							dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Add the layout type and the message of the dialog.
							Bundle args = new Bundle();
							// Layout type 0 is passed straight to
							// SahFullscreenActivityDialogSwipe, which reads it by this key.
							args.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT", 0);
							args.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT",
									extras.getString("message"));
							dialog.putExtras(args);

							// Show the campaign message.
							startActivity(dialog);
						} else {
							// Case when App is background.
							SahLog.debug("GcmNotificationsService", "inBackground campaign message");
							// Create a new notification for campaign.
							showCampaignNotification(extras.getString("message"));
						}
					} else if (type.compareToIgnoreCase("badge_updated") == 0) {
						// Badge updates need no action here.
					} else if (type.equalsIgnoreCase(SahPushNotificationDialogActivity.NEW_DEMO_VERSION)) {
						SahLog.debug("GcmNotificationsService","onHandleIntent NEW_DEMO_VERSION");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Release the wake lock held for this intent.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Create and show a new drawer notification - notify user for updating of
	 * the new devices.
	 * 
	 * @param newDevicesNum
	 *            New devices number to show.
	 */
	private void showNewDevicesNotification(int newDevicesNum, String devName) {
		// Skip notification creation if number of new devices is 0.
		if (newDevicesNum == 0) {
			return;
		}
		
		// Generate notification content.
		CharSequence ticker;
		// Exactly 1 uses the singular text. Any other count is formatted into the plural text, for
		// example 3 gives the new_devices text with 3.
		if (newDevicesNum == 1) {
			ticker = context.getText(R.string.new_device);
		} else {
			ticker = String.format(context.getText(R.string.new_devices)
					.toString(), newDevicesNum);
		}
		long timeStamp = System.currentTimeMillis();

		//Generate Notification.
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_notification))
				.setAutoCancel(true)
				.setDefaults(5)
				.setWhen(timeStamp)
				.setTicker(ticker)
				.setContentTitle(ticker);

		// Generate notification intent: return to the application new devices
		// latest section.
		PackageManager pm = context.getPackageManager();
		Intent notificationIntent = new Intent(context, SahMainActSwipe.class);
		notificationIntent.setAction("eu.jalvirix.cordless.notification.action.NEW_CONN_DEV");
		notificationIntent.putExtra("IsNew", true);
		// PendingIntents are matched by action and component, not extras. With request code 0,
		// each action keeps one PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(contentIntent);

		// Notify!
		notificationManager.notify(100 + 2, notification.build());
	}
	
	/** Shows a unlock notification to the parent up in background.
	 * @param deviceName The device asking for the unlock.
	 * @param notificationType The unlock type. */
	public void showUnlockNotification(String deviceName, String notificationType) {
		// A null device name gives the text "null " followed by the request label.
		String tickerDescr = deviceName + " ";
		if (notificationType.equalsIgnoreCase(SahPushNotificationDialogActivity.UNLOCK_WEBFILTER)) {
			tickerDescr += context.getString(R.string.UNLOCK_WEBFILTER);
		} else {
			tickerDescr += context.getString(R.string.UNLOCK_TIMELOCK);
		}
		long timeStamp = System.currentTimeMillis();
		// The Notification is cached on this instance. An IntentService stops once its queue is
		// empty, so the cache lasts only while the service is alive.
		if (unlockNotification == null) {
			unlockNotification = new Notification(R.drawable.ic_notification, tickerDescr, timeStamp);
			// Auto-cancel removes the entry when it is tapped. Lights and sound are set only when
			// the object is first built.
			unlockNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			unlockNotification.defaults |= Notification.DEFAULT_LIGHTS;
			unlockNotification.defaults |= Notification.DEFAULT_SOUND;
		} else {
			unlockNotification.tickerText = tickerDescr;
		}

		// Generate its intent content.
		Intent notificationIntent = new Intent(context,
				SahPushNotificationActivity.class);
		notificationIntent.putExtra("device", deviceName);
		notificationIntent.putExtra("type", notificationType);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Apply the notification information.
		unlockNotification.setLatestEventInfo(context, tickerDescr, "",
				contentIntent);
		// Notify with the new created notification.
		notificationManager.notify(notificationId, unlockNotification);
	}
	
	/**
	 * Create and show a new drawer notification - notify user for new missed
	 * calls.
	 * 
	 * @param newMissedCallsNum
	 *            New missed calls number to show.
	 * @param callName
	 *            New missed calls number's name to show.
	 */
	public void showMissedCallNotification(int newMissedCallsNum,
			String callName) {
		// Skip notification creation if number of missed calls is 0.
		if (newMissedCallsNum == 0) {
			return;
		}

		CordlessApplication application = CordlessApplication.getInstance();

		// Generate notification content.
		CharSequence contentText;
		if (newMissedCallsNum == 1) {
			contentText = context.getText(R.string.missed_call);
		} else {
			contentText = String.format(context.getText(R.string.missed_calls)
					.toString(), newMissedCallsNum);
		}
		long timeStamp = System.currentTimeMillis();

		//Generate Notification.
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_notification))
				.setAutoCancel(true)
				.setDefaults(5)
				.setWhen(timeStamp)
				.setTicker(contentText)
				.setContentTitle(contentText);

		// Set missed call description if missed call belongs to a known
		// caller.
		if (!TextUtils.isEmpty(callName)) {
			// Unknown callers still get a description, because onHandleIntent replaced "Unknown"
			// with a localized label. Only an empty name skips it.
			String description = context.getString(
					R.string.missed_call_description, callName);

			notification.setContentText(description);
		}

		// Generate notification intent: return to application call log section.
		Intent notificationIntent = new Intent(application, SahMainActSwipe.class);
		notificationIntent.setAction("eu.jalvirix.cordless.notification.action.CALLLOG");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		notificationIntent.putExtra("IsNew", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(contentIntent);

		// Notify!
		notificationManager.notify(100 + 0, notification.build());
	
		// Increment the number missed calls.
		application.updateMissedCallsLine1(this,
				(newMissedCallsNum + application.getNoMissedCallsLine1()));

		// Now we refresh the call log if the application is in foreground.
		if (application.isSipServiceEnabled()) {
			Intent notifyIntent = new Intent(
					"eu.jalvirix.cordless.NOTIF_UPDATE_CALLLOG_ACTION");
			LocalBroadcastManager localBroadcastManager = application
					.getLocalBroadcastManager();
			localBroadcastManager.sendBroadcast(notifyIntent);
		}
	}
	
	/** Shows a voicemail notification to the parent up in background. */
	public void showVoicemailNotification() {
		// Generate notification content.
		CharSequence contentText = context.getText(R.string.voicemail);

		CordlessApplication application = CordlessApplication.getInstance();

		long timeStamp = System.currentTimeMillis();

		//Generate Notification.
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_notification))
				.setAutoCancel(true)
				.setDefaults(5)
				.setWhen(timeStamp)
				.setTicker(contentText)
				.setContentTitle(contentText);

		// Generate notification intent: return to the application voice mail
		// latest section.
		Intent contentIntent = new Intent(application, SahMainActSwipe.class);
		contentIntent.setAction("eu.jalvirix.cordless.notification.action.VOICEMAIL");
		contentIntent.putExtra("IsNew", true);
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(application
				.getApplicationContext(), 0, contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setContentIntent(pendingIntent);

		// Notify with the new received voicemail.
		notificationManager.notify(100 + 3, notification.build());
		// Update the voicemail counter.
		application.updateNoVMCalls(this, 1);
		// Now we refresh the voicemail list if the application is in foreground.
		if (application.isSipServiceEnabled()) {
			Intent notifyIntent = new Intent(
					"eu.jalvirix.cordless.NOTIF_UPDATE_VOICEMAIL_ACTION");
			LocalBroadcastManager localBroadcastManager = application
					.getLocalBroadcastManager();
			localBroadcastManager.sendBroadcast(notifyIntent);
		}

	}
	
	/** Shows a guest wifi expired to the parent up in background.
	 * @param time The time to the expire.
	 * @param date The date to the expire.
	 * @param timeMillis The expire time in milliseconds. */
	@SuppressWarnings("deprecation")
	private void showGuestWifiNotification(String time, String date, long timeMillis) {
		// Generate notification to set.
		long timeStamp = System.currentTimeMillis();
		// This local instance shadows the preferences field set in onHandleIntent.
		VoxPreferences preferences = new VoxPreferences(context);
		
		String title;
		String description;
		// A null tag throws here, and the catch in onHandleIntent drops the message. The three
		// branches differ only in the title, since the description is the same.
		if (preferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
			title = this.context.getString(R.string.wifi_section_guest_wifi_label_family);
			description = this.context.getString(R.string.wifi_expired, time, date);
		} else {
			if (preferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
				title = this.context.getString(R.string.wifi_section_guest_wifi_label_business);
				description = this.context.getString(R.string.wifi_expired, time, date);
			} else {
				title = this.context.getString(R.string.wifi_section_guest_wifi_label);
				description = this.context.getString(R.string.wifi_expired, time, date);
			}
		}

		//Generate Notification.
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_notification))
				.setAutoCancel(true)
				.setDefaults(5)
				.setWhen(timeStamp)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(description);

		PackageManager pm = context.getPackageManager();
		Intent notificationIntent = new Intent(context, SahMainActSwipe.class);
		notificationIntent.setAction("eu.jalvirix.cordless.notification.action.GUEST_WIFI_EXTEND");
		// These are the expiry milliseconds as parsed in the device's default zone, not the
		// GMT-shifted comparison value.
		notificationIntent.putExtra("expire_time_millis", timeMillis);
		notificationIntent.putExtra("IsNew", true);
		PendingIntent contentIntent = PendingIntent.getActivity(
				CordlessApplication.getInstance().getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(contentIntent);

		// Notify with the new created notification.
		notificationManager.notify(100 + 4, notification.build());
	}
	
	/** Shows a camera push notification for camera detection motion or
     * camera detection motion audio to the parent up in background. */
    private void showCameraNotification(String type, String idCam, int badge) {
        // Create the ticker.
        CharSequence ticker;
        // Any type other than motion detection is shown as audio detection.
        if (type.equalsIgnoreCase(SahPushNotificationDialogActivity.MOTION_DETECTION_TYPE)) {
            ticker = context.getText(R.string.camera_motion_detection);
        } else {
            ticker = context.getText(R.string.camera_audio_detection);
        }
        long timeStamp = System.currentTimeMillis();

        //Generate Notification.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_notification))
                .setAutoCancel(true)
                .setDefaults(5)
                .setWhen(timeStamp)
                .setTicker(ticker)
                .setContentTitle(ticker);

        // The body repeats the same detection text as the title.
        if (type.equalsIgnoreCase(SahPushNotificationDialogActivity.MOTION_DETECTION_TYPE)) {
        	notification.setContentText(context.getString(R.string.camera_motion_detection));
        } else {
        	notification.setContentText(context.getString(R.string.camera_audio_detection));
        }

        // It makes an intent to start a new activity or resume on a back activity.
        Intent cameraIntent = new Intent(CordlessApplication.getInstance().getApplicationContext(), SahMainActSwipe.class);
        cameraIntent.setAction("eu.jalvirix.cordless.notification.action.ACTION_NOTIF_CAMERA_DET");
        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // It put as an extra the id of the camera.
        cameraIntent.putExtra("camera_id", idCam);
        cameraIntent.putExtra("IsNew", true);

        // Finishing the notification workflow.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, cameraIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(contentIntent);

        // Notify with the new received camera motion detection.
        notificationManager.notify(100 + 6, notification.build());
    }

    /** Shows a campaign message notification to the parent up in background. */
    private void showCampaignNotification(String message) {
        // Create the ticker.
        CharSequence ticker = context.getText(R.string.vodafone_campaign_title);
        long timeStamp = System.currentTimeMillis();

        //Generate Notification.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_notification))
                .setAutoCancel(true)
                .setDefaults(5)
                .setWhen(timeStamp)
                .setTicker(ticker)
                .setContentTitle(ticker);
        notification.setContentText(message);

        // Open the main activity with the campaign message.
        Intent campaignIntent = new Intent(CordlessApplication.getInstance().getApplicationContext(), SahMainActSwipe.class);
        campaignIntent.setAction("eu.jalvirix.cordless.notification.action.ACTION_NOTIF_CAMPAIGN");
        campaignIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        campaignIntent.putExtra("message", message);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, campaignIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(contentIntent);

        // Notify with the new received campaign message.
        notificationManager.notify(100 + 7, notification.build());
    }
}
