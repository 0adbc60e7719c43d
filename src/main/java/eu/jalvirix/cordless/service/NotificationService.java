package eu.jalvirix.cordless.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import eu.jalvirix.cordless.api.INotificationService;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxCallLog;
import eu.jalvirix.cordless.vox.VoxCallLogTag;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.List;

public class NotificationService extends Service {

	private VoxClient voxClient = null;
	private Context context = null;
	private CountDownTimer countDownTimer = null;
	private SahCordlessNotificationManager cordlessNotifications = null;
	private List<VoxCallLog> missedCallLogs = null;

	private VoxPreferences preferences;

	// counter for received notifications
	private int smsUnreadCount = -1;
	private int missedCallsCount = -1;

	private SahDBAdapter dbAdapter;

	private LocalBroadcastManager localBroadcastManager;

	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("eu.jalvirix.cordless.service.NOTIF_SERVICE_CAN_BE_STOPPED")) {

				if (intent.getBooleanExtra("FULL_STOP", false)) {
					shutdown();
				} else {
					switch (CordlessApplication.getInstance().getConnectionStatus()) {
					case 2:
					case 3:
						if (!preferences.getConnectedDevicesNotification()
								&& !preferences.getMissedCallNotification()) {
							SahLog.debug("NotificationService", " *********** NOTIF_SERVICE_CAN_BE_STOPPED!");
							shutdown();
						}
						break;
					default:
						SahLog.debug("NotificationService", " *********** NOTIF_SERVICE_CAN_BE_STOPPED!");
						shutdown();
						break;
					}
				}
			} else if (action.equals("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED")) {
				if (preferences != null && preferences.getConnectedDevicesNotification()) {
					SahLog.debug("NotificationService", "device event received, updating map..");
					requestHostList();
				}
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 433: {
				smsUnreadCount = (msg.obj != null ? (Integer) msg.obj : -1);
				SahLog.debug("NotificationService", "SMS unread count: " + smsUnreadCount);

				if (smsUnreadCount > 0) {
					voxClient.startMessageSync(handler);
				} else {
					if (cordlessNotifications != null) {
						cordlessNotifications.cancelNotification(101);
					}
				}
			}
				break;

			case 432: {
				missedCallsCount = (msg.obj != null ? (Integer) msg.obj : -1);
				SahLog.debug("NotificationService", "Missed calls count: " + missedCallsCount);
				CordlessApplication.getInstance().updateNoMissedCalls(context, missedCallsCount);

				if (missedCallsCount > 0) {
					voxClient.startCallLogSync(handler);
				} else {
					if (cordlessNotifications != null) {
						cordlessNotifications.cancelNotification(100);
					}
				}
			}	break;

			case 434: {
				SahLog.debug("NotificationService", "Missed calls cleared!");
			}	break;

			case 404:
				showMissedCallNotification();
				break;

			case 409:
				showVoicemailNotification();
				break;

			case 444: {

				if (msg.obj != null) {
					CordlessApplication.getInstance().setVoxNetworkList((List<VoxNetworkHost>) msg.obj);

					int newDevices = 0, wifiHosts = 0, wifiGuestHosts = 0, ethernetHosts = 0;
					Cursor deviceCursor = null;
					SahDBAdapter adapter = SahDBAdapter.getInstance(context);
					if (adapter != null) {
						for (VoxNetworkHost host : (List<VoxNetworkHost>) msg.obj) {
							deviceCursor = adapter.queryLastSeenByMac(host.getMacAddress());
							if ((deviceCursor == null || !deviceCursor.moveToFirst() || deviceCursor.getCount() <= 0)
									&& !Util.getWifiMacAddress(context).equalsIgnoreCase(host.getMacAddress())) {
								newDevices++;
							}
							if (host.getHostType() == VoxNetworkHost.HostType.SETTOPBOX) {
								// set-top boxes are not counted
							}
							if (host.getInterfaceType().equalsIgnoreCase("802.11")) {
								if (host.isGuest()) {
									wifiGuestHosts++;
								} else {
									wifiHosts++;
								}
							} else if (host.getInterfaceType().equalsIgnoreCase("ethernet")) {
								ethernetHosts++;
							}
						}
					}

					if (deviceCursor != null) {
						deviceCursor.close();
					}
					CordlessApplication.getInstance().setNumberWifiHosts(wifiHosts);
					CordlessApplication.getInstance().setNumberWifiGuestHosts(wifiGuestHosts);
					CordlessApplication.getInstance().setNumberEthernetHosts(ethernetHosts);
					CordlessApplication.getInstance().setNumberSettopboxHosts(0);

					SahLog.debug("NotificationService", "nuovi device: " + newDevices);
					if (newDevices > 0 && cordlessNotifications != null) {
						cordlessNotifications.showNewDevices(newDevices);
					}
					CordlessApplication.getInstance().updateNoNewDevices(context, newDevices);
				}
			}
				break;
			}
		}
	};

	private final INotificationService.Stub binder = new INotificationService.Stub() {

		@Override
		public void uploadCallLogTags(List<VoxCallLogTag> tagsList) {

			if (voxClient != null) {
				voxClient.sendMissedCallsDisplayed(handler, tagsList);
			} else {
				handler.sendEmptyMessage(434);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		SahLog.debug("NotificationService", "onBind CALLED");
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		SahLog.debug("NotificationService", "onStartCommand CALLED");

		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {

		SahLog.debug("NotificationService", "onTaskRemoved CALLED");
		shutdown();

		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		SahLog.debug("NotificationService", "onCreate CALLED");

		context = CordlessApplication.getInstance().getApplicationContext();
		voxClient = VoxClient.getInstance();
		preferences = new VoxPreferences(context);
		localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
		IntentFilter filter = new IntentFilter("eu.jalvirix.cordless.service.NOTIF_SERVICE_CAN_BE_STOPPED");
		filter.addAction("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
		localBroadcastManager.registerReceiver(notificationReceiver, filter);

		cordlessNotifications = new SahCordlessNotificationManager(NotificationService.this);

		dbAdapter = SahDBAdapter.getInstance(NotificationService.this);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		try {
			localBroadcastManager.unregisterReceiver(notificationReceiver);
		} catch (Exception e) {
			SahLog.errorWithThrowable(
					"NotificationService", "Not possible to unregister ", e);
		}
		SahLog.debug("NotificationService", "Destroying myself!");
		shutdown();
	}

	private void shutdown() {

		if (voxClient.isWorkerAlive(10)) {
			voxClient.stopWorker(10);
		}

		if (voxClient.isWorkerAlive(11)) {
			voxClient.stopWorker(11);
		}

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		if (cordlessNotifications != null) {
			cordlessNotifications.cancelAll();
			cordlessNotifications.unregisterCancelReceiver();
			cordlessNotifications = null;
		}

		stopSelf();
	}

	private void requestHostList() {

		if (voxClient != null) {
			voxClient.requestDevicesList(handler);
		} else {
			handler.sendEmptyMessage(444);
		}
	}

	private void showMissedCallNotification() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String text = null;
				missedCallLogs = dbAdapter.getMissedUndisplayedVoxCallLogsList();

				if (missedCallLogs != null && missedCallLogs.size() > 0) {

					if (missedCallsCount == 1) {
						VoxCallLog callLog = missedCallLogs.get(0);
						text =  TextUtils.isEmpty(callLog.getDisplayName())
								? callLog.getNumber()
								: callLog.getDisplayName();
						text += " - " + callLog.getFormattedDate("  ");
					}

					if (cordlessNotifications != null) {
						cordlessNotifications.showMissedCalls(
								missedCallsCount, text);
					}
				}
			}
		}).start();
	}

	private void showVoicemailNotification() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				int voicemailCount = dbAdapter.getNumberVoicemailMessage();

				if (voicemailCount > 0 && cordlessNotifications != null) {
					cordlessNotifications.showVoicemail();
				}

				CordlessApplication.getInstance().updateNoVMCalls(context, voicemailCount);
			}
		}).start();
	}


}
