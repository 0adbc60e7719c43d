/*
 * Runs the app's startup as a message-driven state machine on the main thread: changeActivityState
 * posts MESS_STATE_CHANGED to messageHandler, and handleStateChanged sends each state to a handler
 * that either posts the next state or starts a VOX or web request whose reply comes back as
 * another message on the same handler. Sub-screens (pairing result, password entry, confirmations,
 * fullscreen errors) are started for result, and onActivityResult turns their result codes back
 * into states. Static fields such as currentState, the dialog flags, activeInstance and
 * startTimeMillis are shared by every instance; initSplash and cleanUpAndFinish reset them.
 * STATE_DONE opens the main screen no sooner than SPLASH_SCREEN_WAIT_TIME_MS after STATE_INIT and
 * then finishes.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.application.SplashScreenBroadcastReceiver;
import eu.jalvirix.cordless.async.SahCiscoWifiSchedule;
import eu.jalvirix.cordless.async.SahCiscoWifiScheduleList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.service.ConnectionStateManager;
import eu.jalvirix.cordless.service.NotificationService;
import eu.jalvirix.cordless.service.UdpListenerService;
import eu.jalvirix.cordless.smartathome.ui.tutorial.MyProgressDialogTransparent;
import eu.jalvirix.cordless.smartathome.ui.tutorial.PairingResultActivity;
import eu.jalvirix.cordless.smartathome.ui.tutorial.StartNoTFragmentActivity;
import eu.jalvirix.cordless.ui.swipe.utils.SharedPrefsImplementation;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialog;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Splash Screen with logo.
 *
 * Manage communication between VOX, SIP Server and all loaders
 *
 * Note that once this Activity has been started with startActivity, it will
 * finish as soon as MainAct is displayed.
 *
 */
public class SahSplashScreenActivity extends Activity implements
		SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogSplashScreenListener{

	/**
	 * Tag for the log lines written by this activity.
	 */
	private static final String LOG_TAG = "SplashScreen";

	/* Communication between VOX and splashscreen: right now the channel is a Handler */
	/**
	 * Messages for state machine.
	 */
	private final static int MESS_STATE_CHANGED = 0;
	/**
	 * These values are read from Message.what, so they only need to differ from each other; the
	 * reason codes below are compared against arg1 or FailureObject.errorCode2 and may share
	 * values with them, such as 500 and 502.
	 */
	private final static int MESS_STATE_CHANGED_WITH_ERROR = 1;
	private final static int MESS_NO_WIFI_AVAILABLE = 2;
	private final static int MESS_AUTHENT_FAILED = 3;
	private static final int SHOW_FIRST_3GCONNECTION_DIALOG = 7;
	private static final int OPERATOR_WIFI_NOT_CONFIGURED = 312;
	private static final int MSG_AUTHENTICATION_DONE = 400;
	private static final int MSG_DNS_ALIAS_LOAD_DONE = 405;
	private static final int MSG_CHECK_LOCAL_VOX_AVAILABILITY = 435;
	private static final int MSG_GET_SCHEDULER_COMPLETED = 436;
	private static final int MSG_GET_DEVICES_LIST_DONE = 444;
	private static final int MSG_GET_DYNAMIC_OBJECT_DONE = 446;
	private static final int MSG_GET_FIRMWARE_VOX_DE = 448;
	private static final int MSG_LINK_ACCOUNT_LOAD_DONE = 458;
	private static final int MSG_GET_REMOTE_ACCESS_STATUS = 461;
	private static final int MSG_GET_REMOTE_ACCESS_STATUS_CAN_REUSE = 462;
	private static final int MSG_FON_AVAILABILITY_DONE = 500;
	private static final int MSG_CHANGE_PASSWORD_DONE = 502;
	private static final int MSG_EASYBOX_MIC_STATUS_DONE = 504;
	private static final int MSG_EASYBOX_CHECK_SIP_ACCOUNT_DONE = 505;
	private static final int MSG_GET_VOX_COLOR_DONE = 508;
	private static final int MSG_IS_DEFAULT_PASSWORD = 509;

	/**
	 * Authentication results and reasons.
	 */
	private static final int AUTHENTICATION_OK = 0;
	/**
	 * Matched against FailureObject.errorCode: AUTHENTICATION_OK leads to
	 * handleAuthenticationSuccess, AUTHENTICATION_KO to handleAuthenticationFailure, and any other
	 * code shows the not-valid-certificate dialog.
	 */
	private static final int AUTHENTICATION_KO = 1;
	/**
	 * Read from msg.arg1 only when MSG_AUTHENTICATION_DONE carries no object, which marks progress
	 * rather than a final result.
	 */
	private static final int ACCEPT_CERTIFICATE_ON_VOX = 500;
	/**
	 * Most of these reasons are stored with setPairingKoReason before PAIRING_PAUSE, so the
	 * pairing result screen can present them.
	 */
	private final static int MSG_REASON_CHECK_CONNECTIVITY = 502;
	private final static int MSG_REASON_RETRY_LATER = 503;
	private final static int MSG_REASON_CHECK_DISPLAY = 504;
	private static final int MSG_REASON_CERTIFICATE_PENDING = 506;
	private final static int MSG_REASON_PAIRING_TIMEDOUT = 507;
	private static final int MSG_REASON_REFUSED_BY_USER = 508;
	private final static int MSG_REASON_REMOTE_ACCESS_NOT_AVAILABLE = 509;
	private final static int MSG_REASON_UNKNOWN_HOST = 510;
	private static final int MSG_REASON_REMOTE_ACCESS = 511;
	private static final int MSG_REASON_REMOTE_ACCESS_DISABLED = 512;
	private static final int MSG_REASON_LOGIN_MANAGEMENT_WRONG_PWD = 513;
	private static final int MSG_REASON_LOGIN_MANAGEMENT_ASK_PWD = 516;


	/**
	 * States for state machine.
	 */
	private final static int STATE_INIT = -1;
	/**
	 * Each state is handled by one case in handleStateChanged.
	 */
	private final static int STATE_CONTROL_WI_FI = 0;
	private final static int STATE_AUTHENTICATION = 1;
	private final static int STATE_SIP_REGISTRATION = 2;
	private final static int STATE_LAUNCH_LOADERS = 3;
	private final static int STATE_CLEAR_LOCAL_DATA = 4;
	private final static int STATE_NOTIFICATION_SERVICE = 5;
	private final static int STATE_GET_FON_AVAILABILITY = 6;
	private final static int PAIRING_PAUSE = 7;
	private final static int STATE_EASY_BOX_CHECK_FIRMWARE = 8;
	private final static int STATE_VOX_PWD = 9;
	private final static int STATE_EASY_BOX_CONNECTION_CONFIRMATION = 10;
	private final static int STATE_EASY_BOX_PASSWORD_CHANGED_CONFIRMATION = 11;
	private final static int STATE_EASY_BOX_CHANGED_PWD_CONFIRMATION = 12;
	private final static int STATE_EASY_BOX_CHANGED_INSERT_NEW_PWD = 13;
	private final static int STATE_EASY_BOX_LOAD_VOICE_PROFILE = 14;
	private final static int STATE_EASY_BOX_CHECK_SIP_ACCOUNT = 15;
	/**
	 * STATE_DONE must stay the highest value, because MESS_STATE_CHANGED drops any state outside
	 * STATE_INIT to STATE_DONE.
	 */
	private final static int STATE_DONE = 16;


	/**
	 * State of activity.
	 */
	private static int currentState = -1;
	/**
	 * These flags are static, so they outlive a single instance; initSplash resets them on each
	 * start and displayDialog resets them when it replaces currentDialog. closeDialog dismisses
	 * only when the matching flag is set.
	 */
	private static boolean wifiDialogShown = false;
	private static boolean authDialogShown = false;
	private static boolean sipDialogShown = false;
	private static boolean first3gDialogShown = false;
	/**
	 * Set in onResume and cleared in onPause.
	 */
	private static boolean resumed = false;
	private static boolean wizardDialogShown = false;
	/**
	 * Set true by handleAuthenticationSuccess and false on any failed result; handlePairingPause
	 * reads it and passes it to the pairing result screen. displayDialog also clears it when it
	 * replaces a dialog.
	 */
	private static boolean pairingSucceeded = false;

	/**
	 * Set when the first-pairing overlay is shown and cleared when a final authentication result
	 * arrives, so repeated ACCEPT_CERTIFICATE_ON_VOX messages set up the overlay only once.
	 */
	public static boolean pairingInProgress = false;
	/**
	 * Dialog types, also used as pending dialog ids.
	 */
	private final static int NEW_VOX_DETECTED_DLG = 19;
	private final static int MIXED_DLG = 20;
	private final static int WIFI_CONNECTION_DLG = 21;
	private final static int SIP_REG_ERROR_DLG = 22;
	private final static int FIRST_3GCONNECTION_DLG = 23;
	private static final int REACTIVATE_WIZARD_DLG = 24;
	/**
	 * Messages for dialogs.
	 */
	private static final int WIFI_CONNECTION_DLG_ID = 301;
	private static final int EASY_BOX_PWD_WRONG = 302;
	private static final int AUTH_CHECK_CONN_DLG_ID = 303;
	private static final int AUTH_RETRY_LATER_DLG_ID = 304;
	private static final int AUTH_CHECK_DISPLAY_DLG_ID = 305;
	private static final int AUTH_CERT_PENDING_DLG_ID = 306;
	private static final int AUTH_NOT_VALID_CERT_DLG_ID = 307;
	private static final int SIP_REG_ERROR_DLG_ID = 308;
	private static final int AUTH_REMOTE_ACCESS_NOT_AVAILABLE_DLG_ID = 309;
	private static final int AUTH_CERT_DNSALIAS_NOT_FOUND_DLG_ID = 310;
	private static final int FIRST_3GCONNECTION_DLG_ID = 311;
	private static final int REACTIVATE_WIZARD_DIALOG = 313;

	/**
	 * Request codes of started activities.
	 */
	public static final int REQUEST_CODE_PAIRING_ACTIVITY = 0;
	private static final int ONBOARDING_CREATEUSER_ACT = 1000;
	private static final int FPUSER_CHECKED = 1001;
	private static final int EASYBOX_RESET_PASSWORD_TO_REACTIVATE = 1002;
	private static final int EASYBOX_CONNECTION_OR_PWD_CONFIRMATION = 1003;
	private static final int ONBOARDING_TELEPHONY_ACT = 1004;
	private static final int EASYBOX_INSERT_NEW_PWD = 1005;
	private static final int EASYBOX_VOX_PWD = 1006;
	private static final int MIC_MODE_NOT_FINISHED = 1007;
	private static final int EASYBOX_FW_CHECK_ERROR = 1008;
	private static final int HOME_CAMERA_CONFIRM_ACT = 1342;

	/**
	 * Result codes of started activities.
	 */
	private static final int ONBOARDING_OK = 100;
	private static final int ONBOARDING_KO = 101;
	private static final int USERFP_KO = 456;
	private static final int USERFP_OK = 457;
	private static final int VOX_PWD_CANCEL = 999;
	private static final int VOX_PWD_CONFIRM = 1000;
	private static final int CREATE_USER_RESULT_CONTINUING = 1200;
	private static final int CREATE_USER_RESULT_DELETE_USER = 1201;
	public static final int EASY_BOX_CONFIRMATION_RESULT_CONFIRM = 1001;
	private static final int EASY_BOX_CONFIRMATION_RESULT_EASY_BOX_PWD_CHANGED_CONNECTION_OK = 1002;
	private static final int EASYBOX_CONFIRMATION_CHECK_IF_DEFAULT_PWD_CONFIRMATON = 999;
	private static final int EASYBOX_PWDOK_CONFIRMATION = 1000;

	/**
	 * Fullscreen dialog layouts.
	 */
	private static final int FULLSCREEN_DIALOG_LAYOUT_VOX_WRONG_PWD_BUTTON = 6;
	private static final int FULLSCREEN_DIALOG_LAYOUT_EASYBOX_FIRMWARE_CHECK_ERROR_BUTTON = 7;

	/**
	 * Utility fields
	 */
	private LinearLayout rhombusLayout;
	private View pairingLayout;
	private SaHTextView helpText;
	private Intent udpListenerIntent;
	private ImageView pairingImage;
	private Intent notificationIntent;
	private ComponentName splashReceiverName;
	/**
	 * A Thread can be started only once; handleStateClearLocalData relies on this and treats the
	 * resulting exception as an already-running clear. initSplash resets it to null.
	 */
	private Thread clearDataThread = null;
	private Context context = null;
	/**
	 * Started by handleStateDone when the minimum splash time has not yet passed.
	 */
	private CountDownTimer splashTimer = null;
	private CountDownTimer waitTimer = null;
	private Dialog currentDialog = null;
	/**
	 * Filled from MESS_STATE_CHANGED_WITH_ERROR: the reason becomes the message resource of the
	 * SIP error dialog, and the next state is posted when the user confirms it, unless it is -1.
	 */
	private static int sipErrorReason ;
	private static int sipErrorNextState ;
	/**
	 * Set in handleStateInit; handleStateDone measures the elapsed time against it.
	 */
	private static long startTimeMillis = 0;
	/**
	 * The running instance, set in onCreate and cleared in cleanUpAndFinish; isActivityRunning
	 * reports it, and onDestroy cleans up only when it still points to the instance being
	 * destroyed, so a newer instance is left alone.
	 */
	private static Activity activeInstance = null;
	/**
	 * Static, so onDestroy can interrupt a schedule request started by this or an earlier
	 * instance.
	 */
	private static Thread wifiScheduleThread = null;
	private VoxClient voxClient = null;
	private SahDBAdapter dbAdapter = null;
	private Boolean dataLoadedFlag = false ;
	/**
	 * Guards handleRemoteAccessStatus; handleStateInit sets it to true, so after init
	 * MSG_GET_REMOTE_ACCESS_STATUS does not start another authentication.
	 */
	private Boolean remoteAccessChecked = false;
	/**
	 * Reset to false in handleStateInit; the first MSG_FON_AVAILABILITY_DONE moves on to
	 * STATE_AUTHENTICATION and any later one is ignored.
	 */
	private Boolean fonAvailabilityChecked = false;
	/**
	 * -1 means no dialog is waiting; onResume shows the stored one and then resets the field.
	 */
	private int pendingDialogId = -1;
	private SharedPrefsImplementation prefsImpl;

	/**
	 * Minimum time, in milliseconds, the splash stays visible, counted from STATE_INIT.
	 */
	private static final int SPLASH_SCREEN_WAIT_TIME_MS = 5000;

	private static final String MIXED_DIALOG_TAG = "MIXED_DLG";
	private static final String NEW_VOX_TAG = "NEW_VOX_DETECTED_DLG";
	/**
	 * Registered with the application while running and removed again when MSG_GET_FIRMWARE_VOX_DE
	 * arrives.
	 */
	private Thread firmwareThread = null;
	private static final String SPLASH_TAG = "SPLASH";
	private JSONObject pendingJson = null;
	/**
	 * Created in onCreate and set to null in cleanUpAndFinish; shown at STATE_INIT and hidden once
	 * the pairing overlay or pairing result screen takes over.
	 */
	public MyProgressDialogTransparent progressDialog = null;

	/**
	 * Dialog callback: closes the wrong-password dialog, then clears local data, which posts
	 * STATE_DONE in turn.
	 */
	@Override
	public void onActivationFailedConfirmed() {
		closeDialog(EASY_BOX_PWD_WRONG);
		changeActivityState(STATE_CLEAR_LOCAL_DATA);

	}

	/** Method that handles messages (states) from VOX. */
	private Handler messageHandler = new Handler() {

		// Every reply from VoxClient, the request threads and SplashScreenBroadcastReceiver
		// arrives here on the main thread, so state handlers never run concurrently with each
		// other.
		@Override
		public void handleMessage(Message msg) {
			CordlessApplication application = CordlessApplication.getInstance();
			switch (msg.what) {
			case MSG_CHECK_LOCAL_VOX_AVAILABILITY: {
				SahLog.d(LOG_TAG,
						"MSG_CHECK_LOCAL_VOX_AVAILABILITY");
				// A message without an object counts as not locally available;
				// handleStateControlWifi sends such a message when voxClient is null.
				boolean isVoxLocallyAvailable = false;
				if (msg.obj != null) {
					isVoxLocallyAvailable = (Boolean) msg.obj;
				}
				SahLog.d(LOG_TAG,
						"Setting local vox availalbility to "
								+ isVoxLocallyAvailable);
				application.setVoxIsLocallyAvailable(isVoxLocallyAvailable);
				closeDialog(WIFI_CONNECTION_DLG_ID);
				// Either outcome continues with STATE_GET_FON_AVAILABILITY; only the stored
				// availability differs.
				if(isVoxLocallyAvailable){
					changeActivityState(STATE_GET_FON_AVAILABILITY);
				}
				else
					changeActivityState(STATE_GET_FON_AVAILABILITY);

				break;
			}

			case MESS_STATE_CHANGED: {
				SahLog.d(LOG_TAG,
						"MESS_STATE_CHANGED");

				// arg1 carries the state posted by changeActivityState or by an outside sender.
				int tempState = msg.arg1;
				// Out-of-range values return early, so currentState keeps its value and
				// super.handleMessage is skipped for this message.
				if (tempState < STATE_INIT || tempState > STATE_DONE) {
					return;
				}
				// Stored before dispatch, so the state handlers and other code see the state being
				// processed.
				currentState = tempState;
				handleStateChanged(currentState);
				break;
			}

			case MESS_STATE_CHANGED_WITH_ERROR: {
				SahLog.d(LOG_TAG,
						"MESS_STATE_CHANGED_WITH_ERROR");

				// arg1 is used as a string resource for the dialog message, and arg2 is posted on
				// confirmation unless it is -1.
				sipErrorReason = msg.arg1;
				sipErrorNextState = msg.arg2;
				displayDialog(SIP_REG_ERROR_DLG_ID);
				break;
			}

			case MESS_NO_WIFI_AVAILABLE: {

				SahLog.d(LOG_TAG,
						"MESS_NO_WIFI_AVAILABLE");

				// Marks the app offline before asking the user; the flow then waits for the user's
				// answer in a dialog callback.
				application.setAppIsConnected(false);
				application.setIsConnectionToSipServerSucceeded(false);
				application.setUserBlackListed(false);
				displayDialog(WIFI_CONNECTION_DLG_ID);
				break;
			}
			case MSG_GET_VOX_COLOR_DONE:
				SahLog.d(LOG_TAG,
						"MSG_GET_VOX_COLOR_DONE has returned");
				// Local broadcast asking listeners to refresh the connection status icon.
				application.getLocalBroadcastManager()
						.sendBroadcast(
								new Intent(
										"eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON"));
				break;
			case MESS_AUTHENT_FAILED: {
				SahLog.d(LOG_TAG,
						"MESS_AUTHENT_FAILED");
				// Clearing local data ends in STATE_DONE, so a failed authentication still reaches
				// the main screen.
				changeActivityState(STATE_CLEAR_LOCAL_DATA);
				break;
			}
			case SHOW_FIRST_3GCONNECTION_DIALOG: {
				SahLog.d(LOG_TAG,
						"SHOW_FIRST_3GCONNECTION_DIALOG");
				// Closes the Wi-Fi dialog first, since the 3G question follows the user's refusal
				// of Wi-Fi.
				closeDialog(WIFI_CONNECTION_DLG_ID);
				displayDialog(FIRST_3GCONNECTION_DLG_ID);
				break;
			}
			case OPERATOR_WIFI_NOT_CONFIGURED:
				SahLog.d(LOG_TAG,
						"ACME_WIFI_NOT_CONFIGURED");
				// The user's answer arrives in onReactivateWizardAccepted or
				// onReactivateWizardDenied.
				displayDialog(REACTIVATE_WIZARD_DIALOG);
				break;
			case MSG_GET_DEVICES_LIST_DONE:
				SahLog.d(LOG_TAG,
						"MSG_GET_DEVICES_LIST_DONE");
				if (msg != null && msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<VoxNetworkHost> hostList = (List<VoxNetworkHost>) msg.obj;
					// The camera lookup runs on a background thread, so the handler does not
					// block.
					updateHomeCameraMenu(hostList);
				}

				break;
			case MSG_GET_REMOTE_ACCESS_STATUS:
				SahLog.d(LOG_TAG,
						"MSG_GET_REMOTE_ACCESS_STATUS");
				handleRemoteAccessStatus(msg);

				break;
			case MSG_GET_REMOTE_ACCESS_STATUS_CAN_REUSE:
				// Re-posts as MSG_GET_REMOTE_ACCESS_STATUS, so both messages end in
				// handleRemoteAccessStatus.
				requestRemoteAccessStatus(msg);

				break;
			case MSG_AUTHENTICATION_DONE: {
				SahLog.d(LOG_TAG,
						"MSG_AUTHENTICATION_DONE");
				handleAuthenticationDone(msg);

				break;
			}
			case MSG_DNS_ALIAS_LOAD_DONE: {
				SahLog.d(LOG_TAG,
						"MSG_DNS_ALIAS_LOAD_DONE");
				handleDnsAliasDone();

				break;
			}
			case MSG_LINK_ACCOUNT_LOAD_DONE: {
				handleLinkAccountLoadDone(msg);
				break;
			}
			case MSG_GET_DYNAMIC_OBJECT_DONE: {
				SahLog.d(LOG_TAG,
						"MSG_GET_DYNAMIC_OBJECT_DONE");
				if(msg.obj!=null)
				{
					SahLog.d(LOG_TAG,
							"get TOC done - VoxModel: "
									+ ((VoxDynamicObject) msg.obj).getModel());

					// The second line is enabled only when the dynamic object reports an active
					// trunk.
					application.setSecondLineEnabled(((VoxDynamicObject) msg.obj).hasActiveTrunk());
				}
				// Continues to the loaders even without an object, which is what retrieveToc
				// relies on when voxClient is null.
				changeActivityState(STATE_LAUNCH_LOADERS);
				break;
			}
			case MSG_FON_AVAILABILITY_DONE: {
				SahLog.d(LOG_TAG,
						"MSG_FON_AVAILABILITY_DONE");
				// Only the first reply after handleStateInit moves the flow on.
				if(!fonAvailabilityChecked)
				{
					fonAvailabilityChecked = true;
					changeActivityState(STATE_AUTHENTICATION);
				}
				break;
			}
			case MSG_EASYBOX_CHECK_SIP_ACCOUNT_DONE: {
				SahLog.d(LOG_TAG,
						"MSG_EASYBOX_CHECK_SIP_ACCOUNT_DONE");
				// obj is the Boolean from containsSipDevice, posted by handleStateCheckSipAccount.
				// When the VOX lacks the SIP device but one is stored for the preferred VOX, the
				// SIP user is marked deleted; no next state is posted.
				boolean containsSipAccountOnDE = (boolean) msg.obj;
				if (!containsSipAccountOnDE
						&& CordlessApplication.getSipDeviceFromPreferredVox() != null) {
					VoxPreferences.getInstance(context)
							.setSipUserDeleted(true);
				}
			}
				break;
			case MSG_GET_FIRMWARE_VOX_DE: {
				SahLog.d(LOG_TAG,
						"MSG_GET_FIRMWARE_VOX_DE");
				// The thread is removed from the application's list before the response is read,
				// so it is released on every status.
				CordlessApplication.getInstance()
						.removeThread(firmwareThread);
				firmwareThread = null;
				WebServiceResponse webServiceResponse = (WebServiceResponse) msg.obj;
				// Status 216 continues with the bootstrap status request. Statuses 215, 202 and 214 stop SIP
				// and open a fullscreen error, whose result finishes this activity. Any other
				// status posts nothing.
				if (webServiceResponse.getStatus() == 216) {
					SahLog.d(LOG_TAG,
							"MSG_GET_FIRMWARE_VOX_DE ok ask MIC status");
					voxClient.requestBootstrapStatus(
							messageHandler);

				} else if (webServiceResponse.getStatus() == 215) {
					SahLog.e(LOG_TAG,
							"Need to update app");
					// show unsupported firmware error
					activeInstance
							.sendBroadcast(new Intent(
									"com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));
					// The message names the firmware the app supports, formatted into the resource
					// string.
					String message = String.format(getString(R.string.easybox_fw_check_unsupported_firmware),
							SahUtils.getEasyBoxSupportedFirmwareString());
					Intent intent = new Intent(activeInstance,
							SahFullscreenActivityDialogSwipe.class);
					Bundle b = new Bundle();
					b.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT",
							FULLSCREEN_DIALOG_LAYOUT_EASYBOX_FIRMWARE_CHECK_ERROR_BUTTON);
					b.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT",message);
					intent.putExtras(b);
					// Whatever result this screen returns, onActivityResult finishes the activity
					// under EASYBOX_FW_CHECK_ERROR.
					startActivityForResult(intent, EASYBOX_FW_CHECK_ERROR);
				} else if (webServiceResponse.getStatus() == 202
						|| webServiceResponse.getStatus() == 214) {
					SahLog.d(LOG_TAG,
							"Not valid response received");
					activeInstance
							.sendBroadcast(new Intent(
									"com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));

					// show no easybox dialog
					Intent intent = new Intent(activeInstance,
							SahFullscreenActivityDialogSwipe.class);
					Bundle b = new Bundle();
					b.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT",
							FULLSCREEN_DIALOG_LAYOUT_EASYBOX_FIRMWARE_CHECK_ERROR_BUTTON);
					b.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT",
							getString(R.string.easybox_fw_check_unsupported_easybox));
					intent.putExtras(b);
					startActivityForResult(intent, EASYBOX_FW_CHECK_ERROR);
				}
				break;
			}
			case MSG_EASYBOX_MIC_STATUS_DONE: {
				SahLog.d(LOG_TAG,
						"MSG_EASYBOX_MIC_STATUS_DONE");
				// Reads the bootstrap status value from the returned map; any value other than
				// "BsFinished" opens the activation screen, whose RESULT_OK leads back to
				// requestVoxStatus.
				HashMap<String, String> micStatus = (HashMap<String, String>) msg.obj;
				String currentMicStatus = micStatus
						.get("InternetGatewayDevice.ManagementServer.X_JUNGO_COM_BootstrapStatus");

				if (!currentMicStatus
						.equals("BsFinished")) {
					SahLog.d(LOG_TAG,
							"start SahVoxActivationActivity");
					final Intent intent = new Intent(
							context, SahVoxActivationActivity.class);
					startActivityForResult(intent, MIC_MODE_NOT_FINISHED);
				} else {
					requestVoxStatus();
				}
				break;

			}
			case MSG_IS_DEFAULT_PASSWORD:
				SahLog.d(LOG_TAG,
						"MSG_IS_DEFAULT_PASSWORD");
				SahLog.d(LOG_TAG,
						"is default password?" + msg.obj);
				// obj is the Boolean answer to requestVoxStatus. A default password sends the user
				// to the new-password screen, whose result in onActivityResult goes on to the
				// password-changed confirmation.
				boolean isDefaultPassword = (boolean) msg.obj;
				if (isDefaultPassword) {
					SahLog.d(LOG_TAG,
							"start SahEasyBoxConectionInsertNewPWDActivity");
					Intent intent = new Intent(
							context,
							SahEasyBoxConectionInsertNewPWDActivity.class);
					startActivityForResult(intent, EASYBOX_INSERT_NEW_PWD);

				} else {
					changeActivityState(STATE_AUTHENTICATION);
				}
				break;
			case MSG_CHANGE_PASSWORD_DONE:
				SahLog.d(LOG_TAG,
						"MSG_CHANGE_PASSWORD_DONE");
				// A missing object counts as a failed change, which shows a toast and ends the
				// splash.
				boolean passwordUpdated = false;
				if (msg.obj != null) {
					passwordUpdated = (Boolean) msg.obj;
				}
				if (passwordUpdated) {
						changeActivityState(STATE_EASY_BOX_PASSWORD_CHANGED_CONFIRMATION);
				} else {
					Toast.makeText(context,
							R.string.easybox_password_change_fail,
							Toast.LENGTH_SHORT).show();
					changeActivityState(STATE_DONE);
				}
				break;
			case MSG_GET_SCHEDULER_COMPLETED:
				SahLog.d(LOG_TAG,
						"MSG_CISCO_GET_SCHEDULER");
				CordlessApplication.getInstance().removeThread(
						wifiScheduleThread);
				wifiScheduleThread = null;
				WebServiceResponse response = (WebServiceResponse) msg.obj;
				// Only status 201 updates the stored schedule flag; other statuses keep the
				// previous value.
				if (response.getStatus() == 201) {
					SahLog.d(LOG_TAG,
							"MSG_CISCO_GET_SCHEDULER OK");
					SahCiscoWifiScheduleList obj = (SahCiscoWifiScheduleList) response
							.getObject();
					List<SahCiscoWifiSchedule> schedlist = obj.getSchedList();
					// A null or empty list stores false; one or more schedules store true.
					if (schedlist != null && schedlist.size() > 0) {
						SahLog.d(LOG_TAG,
								"Updating VoxHasSchedule to true for AppUsage ");
						VoxPreferences.getInstance(context)
								.setVoxHasSchedule(true);
					} else {
						SahLog.d(LOG_TAG,
								"Updating VoxHasSchedule to false for AppUsage ");
						VoxPreferences.getInstance(context).setVoxHasSchedule(
								false);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Shows the generic message dialog with messId. If showing throws, dialogId is kept in
	 * pendingDialogId so onResume can show it again.
	 */
	public void showMessageDialog(int dialogId, int messId, boolean cancelable) {
		try {
			SahLog.d(LOG_TAG,
					"createMessageDialogAndClearLocalData mixed: ID="
							+ messId);
			SahCustomFragmentDialog dialog = SahCustomFragmentDialog
					.newInstanceWithMessageIdAndCancelable(MIXED_DLG, messId, Boolean.valueOf(cancelable));
			// context is this activity, set in onCreate, so the cast holds.
			dialog.show(((Activity) context).getFragmentManager(), MIXED_DIALOG_TAG);
		} catch (Exception e) {
			SahLog.e(LOG_TAG, e.getMessage());
			e.printStackTrace();
			pendingDialogId = dialogId;
		}
	}

	/**
	 * Rescales the background after a rotation, but not while the pairing overlay is visible,
	 * since the overlay covers it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (pairingLayout != null && !pairingLayout.isShown()) {
			adaptImage();

		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * True from onCreate until cleanUpAndFinish clears activeInstance.
	 */
	public static boolean isActivityRunning() {
		return activeInstance != null;
	}

	/**
	 * Routes first by request code and then by result code; a result code that no branch matches
	 * posts nothing, so the splash waits.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		SahLog.d(LOG_TAG, "onActivityResult : request code = "+ requestCode + " resultCode = " + resultCode);

		// The pairing result screen returns the outcome in the "ispairingok" extra, read by both
		// handlers.
		if (requestCode == REQUEST_CODE_PAIRING_ACTIVITY) {

			switch (resultCode)
			{
			case RESULT_OK:

				handlePairingResultOk(data);
				break;

			case RESULT_CANCELED:
				handleResultCancel(data);
				break;

			default:
				break;
			}
		}
		else if(requestCode == ONBOARDING_CREATEUSER_ACT)
		{
			// After onboarding succeeds the login screen is opened; a failed onboarding closes the
			// splash.
			if(resultCode == ONBOARDING_OK)
			{
				Intent intent = new Intent(activeInstance, SahFonLoginActivity.class);
				startActivityForResult(intent, FPUSER_CHECKED);
			}
			else if(resultCode == ONBOARDING_KO)
				finish();
		}else if(requestCode == FPUSER_CHECKED )
		{
			// A failed login retries authentication and shows the spinner again.
			if(resultCode == USERFP_OK)
			{
				finish();
			}else if(resultCode == USERFP_KO)
			{
				changeActivityState(STATE_AUTHENTICATION);

				if (!progressDialog.isShowing())
					progressDialog.show();
			}
		}
		else if (requestCode == EASYBOX_RESET_PASSWORD_TO_REACTIVATE)
			handleEasyBoxPwdResult(resultCode, data);
		else if (requestCode == EASYBOX_CONNECTION_OR_PWD_CONFIRMATION)
			handleConfirmationResult(resultCode, data);
		else if (requestCode == EASYBOX_INSERT_NEW_PWD) {
			// Any result from the new-password screen moves on to the password-changed
			// confirmation.
			changeActivityState(STATE_EASY_BOX_PASSWORD_CHANGED_CONFIRMATION);

		} else if (requestCode == ONBOARDING_TELEPHONY_ACT)
			handleCreateUsernameResult(resultCode, data);
		else if (requestCode == EASYBOX_VOX_PWD)
			handleVoxWrongPwdResult();
		else if (requestCode == MIC_MODE_NOT_FINISHED && resultCode == RESULT_OK) {
				// Runs only on RESULT_OK; other results leave the flow waiting.
				requestVoxStatus();

		} else if (requestCode == EASYBOX_FW_CHECK_ERROR) {
			// Any result from the firmware error screen closes the splash.
			finishActivity();
		}
		else if (requestCode == HOME_CAMERA_CONFIRM_ACT){
			// The camera confirmation screen always ends the splash, whatever its result.
			changeActivityState(STATE_DONE);
		}
	}




	/**
	 * When the main screen is already active this only brings it forward and finishes; otherwise
	 * it builds the layout, enables the splash receiver and starts the state machine.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SahLog.d(LOG_TAG,
				"onCreate CALLED! with bundle:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait before anything else, including the case that finishes at
		// once.
		if(!getResources().getBoolean(R.bool.isTablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		pendingDialogId = -1;
		if (prefsImpl == null) {
			prefsImpl = new SharedPrefsImplementation(this);
		}
		// Both must be set before progressDialog is built, since it uses activeInstance and later
		// code uses context.
		activeInstance = this;
		context = this;
		progressDialog = new MyProgressDialogTransparent(activeInstance,R.drawable.spiningwheel_big);

		// cleanUpAndFinish here clears activeInstance again and finishes this instance before any
		// state is posted.
		if (SahMainActSwipe.isInstanceActive()) {
			startActivity(new Intent(this, SahMainActSwipe.class));
			cleanUpAndFinish();
		} else {
			if (getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// set starting rotation
			CordlessApplication.setStartingRotation(getWindowManager()
					.getDefaultDisplay().getRotation());
			// Keeps the screen on for the whole startup.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.splashscreen);
			findViews();
			adaptImage();
			// Both labels are hidden; the station label still gets its text so it is ready if
			// shown.
			View vodafoneText = findViewById(R.id.vodafoneText);
			vodafoneText.setVisibility(View.GONE);
			findViewById(R.id.stationText).setVisibility(View.GONE);
			SaHTextView stationText = (SaHTextView) findViewById(R.id.stationText);
			stationText.setText(R.string.station_splashscreen_label);
			splashReceiverName = new ComponentName(this,
					SplashScreenBroadcastReceiver.class);
			// The receiver is enabled only while the splash runs; cleanUpAndFinish disables it
			// again.
			Util.setComponentEnabled(getPackageManager(), splashReceiverName,
					true);
			// The state machine starts on every create, including a recreated instance, which
			// restarts it.
			initSplash();
			View betaText = findViewById(R.id.betaText);
			betaText.setVisibility(View.GONE);
			SahLog.i(SPLASH_TAG,
					"starting rotation = "
							+ CordlessApplication.getStartingRotation());
		}
	}
	/**
	 * Shows the Dialog held in currentDialog again when the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		SahLog.d(LOG_TAG, "onStart() CALLED!!");
		super.onStart();
		if (currentDialog != null) {
			currentDialog.show();
		}
	}

	/**
	 * Interrupts a running schedule request and cleans up only when this is still the active
	 * instance.
	 */
	@Override
	protected void onDestroy() {
		SahLog.d(LOG_TAG,
				"onDestroy() method CALLED");
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		if (wifiScheduleThread != null) {
			wifiScheduleThread.interrupt();
			wifiScheduleThread = null;
		}
		if (activeInstance == this) {
			cleanUpAndFinish();
		}
		super.onDestroy();
	}

	/**
	 * Nothing extra is saved; a recreated instance starts the state machine again from onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// invoked when the activity may be temporarily destroyed
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// Read nowhere else in this activity; it only tracks whether the activity is in the
		// foreground.
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumed = true;
		// Shows the dialog that failed earlier; pendingDialogId is reset to -1 after this attempt.
		switch (pendingDialogId) {
		case SIP_REG_ERROR_DLG:
			displayDialog(SIP_REG_ERROR_DLG_ID);
			break;
		case NEW_VOX_DETECTED_DLG:
			SahCustomFragmentDialog dialog = SahCustomFragmentDialog
					.newInstance(NEW_VOX_DETECTED_DLG);
			dialog.show(((Activity) context).getFragmentManager(),
					NEW_VOX_TAG);
			break;
		case FIRST_3GCONNECTION_DLG:
			displayDialog(FIRST_3GCONNECTION_DLG_ID);
			break;
		case WIFI_CONNECTION_DLG:
			displayDialog(WIFI_CONNECTION_DLG_ID);
			break;
		case AUTH_CHECK_CONN_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CHECK_CONN_DLG_ID");
			showMessageDialog(AUTH_CHECK_CONN_DLG_ID,
					R.string.authentication_failed_check_connectivity, true);
			break;
		case AUTH_RETRY_LATER_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_RETRY_LATER_DLG_ID");
			showMessageDialog(AUTH_RETRY_LATER_DLG_ID,
					R.string.authentication_failed_retry_later, true);
			break;
		case AUTH_CHECK_DISPLAY_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CHECK_DISPLAY_DLG_ID");
			showMessageDialog(AUTH_CHECK_DISPLAY_DLG_ID,
					R.string.authentication_failed_check_display, true);
			break;
		case AUTH_CERT_PENDING_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CERT_PENDING_DLG_ID");
			showMessageDialog(AUTH_CERT_PENDING_DLG_ID,
					R.string.authentication_failed_check_display, true);
			break;
		case AUTH_NOT_VALID_CERT_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_NOT_VALID_CERT_DLG_ID");
			showMessageDialog(AUTH_NOT_VALID_CERT_DLG_ID,
					R.string.authentication_cert_not_valid_or_already_present,
					false);
			break;
		case AUTH_REMOTE_ACCESS_NOT_AVAILABLE_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_REMOTE_ACCESS_NOT_AVAILABLE");
			showMessageDialog(AUTH_REMOTE_ACCESS_NOT_AVAILABLE_DLG_ID,
					R.string.authentication_cert_not_valid_or_already_present,
					false);
			break;
		case AUTH_CERT_DNSALIAS_NOT_FOUND_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CERT_DNSALIAS_NOT_FOUND_DLG_ID");
			showMessageDialog(AUTH_CERT_DNSALIAS_NOT_FOUND_DLG_ID,
					R.string.authentication_failed_dnsalias_not_found, true);
			break;
		case REACTIVATE_WIZARD_DLG:
			displayDialog(REACTIVATE_WIZARD_DIALOG);
			break;
		default:
			break;
		}
		pendingDialogId = -1;
		super.onResume();
	}

	private void initSplash() {
		SahLog.d(LOG_TAG, "initSplashScreen");
		// The VoxClient singleton is initialized with the application context, so it does not hold
		// this activity.
		voxClient = VoxClient.getInstance();
		voxClient.initialize(this.getApplicationContext());
		CordlessApplication.getInstance().sipStarted = true;
		dbAdapter = SahDBAdapter.getInstance(this.getApplicationContext());
		SplashScreenBroadcastReceiver.setActive(true);
		// The receiver posts its messages to this handler, so broadcast-driven events join the
		// same state machine.
		SplashScreenBroadcastReceiver.setHandler(messageHandler);

		// Resets dialog and pairing flags that may remain from an earlier instance, since they are
		// static.
		currentDialog = null;
		wifiDialogShown = false;
		authDialogShown = false;
		sipDialogShown = false;
		first3gDialogShown = false;
		wizardDialogShown = false;
		pairingSucceeded = false;
		clearDataThread = null;
		View splashText = findViewById(R.id.splashText);

		if (splashText != null) {
			splashText.setAlpha(0f);
			// The text starts 500 px to the right and transparent, then slides back by 500 px and
			// fades in over 800 ms after a 400 ms delay.
			splashText.setX(500);
			splashText.animate().setDuration(800).alpha(1.0f)
					.translationXBy(-500).setStartDelay(400).start();
		}
		// Posting STATE_INIT queues the first state; it runs after onCreate returns.
		changeActivityState(STATE_INIT);
	}

	/**
	 * Picks a landscape-tablet, portrait-tablet or phone background from resource flags and scales
	 * it to the splash layout.
	 */
	private void adaptImage() {
		SahLog.d(LOG_TAG, "readaptImage");
		if (getResources().getBoolean(R.bool.isTabletLandscape)) {
			((ImageView) findViewById(R.id.background))
					.setImageResource(R.drawable.splesh_rhombus_background_horiz);
			Util.scaleBackgroundImage(this,
					findViewById(R.id.splashscreen_layout),
					R.drawable.splesh_rhombus_background_horiz);
		}
		else if (getResources().getBoolean(R.bool.isTablet)) {
			((ImageView) findViewById(R.id.background))
					.setImageResource(R.drawable.splesh_rhombus_background_vert);
			Util.scaleBackgroundImage(this,
					findViewById(R.id.splashscreen_layout),
					R.drawable.splesh_rhombus_background_vert);
		}
		else {
			((ImageView) findViewById(R.id.background))
					.setImageResource(R.drawable.splesh_rhombus_drawable);
			Util.scaleBackgroundImage(this,
					findViewById(R.id.splashscreen_layout),
					R.drawable.splesh_rhombus_drawable);
		}
	}

	/**
	 * Replaces the spinner with the pairing overlay and marks first pairing, which later makes
	 * handlePairingPause show the pairing result screen. Skipped once the activity is finishing.
	 */
	private void handleFirstPairing() {
		SahLog.d(LOG_TAG,
				"handleFirstPairing CALLED");
		if (!isFinishing()) {
			pairingInProgress = true;
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			VoxPreferences.getInstance(this).markFirstPairing();
			if(rhombusLayout != null)
				rhombusLayout
				.setBackgroundResource(R.color.white);

			if (pairingLayout != null) {
				pairingLayout.setVisibility(View.VISIBLE);
				// Model 2 and model 3 get their own picture and instruction text; other models
				// keep the overlay without them.
				int voxModel = CordlessApplication.getInstance().getVoxModel();
				switch (voxModel) {
				case 2: // vox 15
					pairingImage.setImageResource(R.drawable.vox1_5_pairing);
					helpText.setText(R.string.tutorial_press_button_vox2);
					break;
				case 3: // vox 25
					try {


						// Stored color 0 picks the white picture, any other value the black one; a
						// failure to load the image is logged and the help text is still set.
						if(VoxPreferences.getInstance(this).getVoxColor()==0){
							pairingImage
							.setImageResource(R.drawable.vox2_5_pairing_white);
						}
						else{
							pairingImage
							.setImageResource(R.drawable.vox2_5_pairing_black);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SahLog.e(LOG_TAG,
								"Probably not enough memory to change image\n"
										+ e.getMessage());
					}
					helpText.setText(R.string.tutorial_press_button_vox3);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The fullscreen wrong-password screen returns here whatever its result, and the flow asks for
	 * the password again.
	 */
	private void handleVoxWrongPwdResult() {
		SahLog.d(LOG_TAG, "handleVoxWrongPWDresult");
		changeActivityState(STATE_VOX_PWD);
	}

	/**
	 * Posts the state that matches the result and then STATE_DONE, so both run in that order on
	 * the handler; an unknown result posts only STATE_DONE. The spinner returns and the pairing
	 * overlay is hidden.
	 */
	private void handleCreateUsernameResult(int resultCode, Intent data) {
		SahLog.d(LOG_TAG, "handleEasyBoxCreateUsernameResult");
		switch (resultCode) {
		case CREATE_USER_RESULT_CONTINUING:{

			changeActivityState(STATE_NOTIFICATION_SERVICE);
			break;
		}
		case CREATE_USER_RESULT_DELETE_USER:{

			changeActivityState(STATE_SIP_REGISTRATION);
			break;
		}
		}
		changeActivityState(STATE_DONE);
		if(progressDialog!=null && !progressDialog.isShowing())
			progressDialog.show();
		if(rhombusLayout != null)
			rhombusLayout
			.setBackgroundResource(R.color.transparent);
		if(pairingLayout != null)
			pairingLayout.setVisibility(View.GONE);

	}

	/**
	 * Maps the confirmation screen's result to the next state; EASYBOX_PWDOK_CONFIRMATION and
	 * unknown results post nothing.
	 */
	private void handleConfirmationResult(int resultCode, Intent data) {
		SahLog.d(LOG_TAG, "handleEasyBoxConnectionOrPWDConfirmationresult");
		switch (resultCode) {
		case EASYBOX_CONFIRMATION_CHECK_IF_DEFAULT_PWD_CONFIRMATON:
			SahLog.d(LOG_TAG,
					"handleEasyBoxConnectionOrPWDConfirmationresult CONN_CONFIRMATION_CHECK_IF_DEFAULT_PWD");
			changeActivityState(STATE_EASY_BOX_CHANGED_INSERT_NEW_PWD);
			break;
		case EASYBOX_PWDOK_CONFIRMATION:
			SahLog.d(LOG_TAG,
					"handleEasyBoxConnectionOrPWDConfirmationresult PWD_CONFIRMATION");
			break;
		case EASY_BOX_CONFIRMATION_RESULT_CONFIRM:
			SahLog.d(LOG_TAG,
					"handleEasyBoxConnectionOrPWDConfirmationresult PWD_CONFIRMATION");
			changeActivityState(STATE_AUTHENTICATION);
			break;
		case EASY_BOX_CONFIRMATION_RESULT_EASY_BOX_PWD_CHANGED_CONNECTION_OK:
			SahLog.d(LOG_TAG,
					"handleEasyBoxConnectionOrPWDConfirmationresult CONN_CONFIRMATION_PWD_OK");
			// The confirmation screen is finished through its static instance before the splash
			// ends.
			SahEasyBoxConectionOrPWDConfirmationActivity.instance.finish();
			changeActivityState(STATE_DONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Plain finish; onDestroy then runs cleanUpAndFinish because activeInstance still points to
	 * this instance.
	 */
	private void finishActivity() {

		finish();

	}

	/**
	 * Handles the password screen: cancel disconnects, stores model "2.5" and clears local data;
	 * confirm stores the entered password and retries authentication. Without data, or with
	 * another result, nothing is posted.
	 */
	private void handleEasyBoxPwdResult(int resultCode, Intent data) {
		SahLog.d(LOG_TAG, "handleEasyBoxPWDresult");
		switch(resultCode)
		{
		case VOX_PWD_CANCEL:{
			SahLog.d(LOG_TAG,
					"request code EASYBOXPWDACT result code: SahInsertVoxPwdActivity.CANCEL");
			// user has pressed delete user
			Util.setDisconnected(context);
			CordlessApplication.getInstance().setVoxModel("2.5");
			VoxPreferences.getInstance(this).setVoxModel(CordlessApplication.getInstance().getVoxModel());
			changeActivityState(STATE_CLEAR_LOCAL_DATA);
			break;
		}
		case VOX_PWD_CONFIRM:{
			SahLog.d(LOG_TAG,
					"request code EASYBOXPWDACT result code: SahInsertVoxPwdActivity.CONFIRM");
			if (data != null) {
				// The password comes back in the "VOXPWD" extra.
				String easyBoxPwduserInput = data.getStringExtra("VOXPWD");

				SahLog.d(LOG_TAG, "easyBoxPwduserInput received");
				CordlessApplication.getInstance().setVoxPwd(easyBoxPwduserInput);
				changeActivityState(STATE_AUTHENTICATION);
			} else {
				SahLog.e(LOG_TAG, "easyBoxPwduserInput null");
			}
			break;
		}
		}
	}

	/**
	 * A cancelled pairing screen still ends the splash when its extra reports success; a missing
	 * intent counts as failure, which clears local data.
	 */
	private void handleResultCancel(Intent data) {
		SahLog.d(LOG_TAG, "handleResultCancel");
		boolean pairingOk = false;
		if (data != null) {
			Bundle extras = data.getExtras();
			pairingOk = extras.getBoolean("ispairingok", false);
		}
		SahLog.d(LOG_TAG, "ispairingok? " + pairingOk);
		if (pairingOk) {
			changeActivityState(STATE_DONE);
		} else {
			// The posted state overwrites currentState when handled, so this reset only matters
			// until then.
			currentState = -1;
			changeActivityState(STATE_CLEAR_LOCAL_DATA);

		}

	}

	/**
	 * Expects data with extras. On success it stores the VOX model and the current Wi-Fi SSID, if
	 * known, then ends the splash; on failure it restarts from STATE_INIT and hides the pairing
	 * overlay.
	 */
	private void handlePairingResultOk(Intent data) {
		SahLog.d(LOG_TAG, "handlePairingResultOk");
		Bundle extras = data.getExtras();
		boolean pairingOk = extras.getBoolean("ispairingok", false);
		SahLog.d(LOG_TAG, "ispairingok? " + pairingOk);
		if (pairingOk) {
			VoxPreferences.getInstance(this).setVoxModel(CordlessApplication
					.getInstance().getVoxModel());
			String ssid = Util.getWifiSsid(context);
			if (ssid != null) {
				VoxPreferences.getInstance(this).setVoxSsid(ssid);
			}
			changeActivityState(STATE_DONE);
		} else {

			currentState = -1;
			changeActivityState(STATE_INIT);
			if(rhombusLayout != null)
				rhombusLayout
				.setBackgroundResource(R.color.transparent);
			if(pairingLayout != null)
				pairingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The reply arrives as MSG_IS_DEFAULT_PASSWORD.
	 */
	private void requestVoxStatus() {
		voxClient.requestDefaultPasswordStatus(messageHandler);

	}

	/**
	 * Looks for a camera among the hosts on a background thread; at least one camera turns the
	 * home camera menu on, none leaves the setting as it was. The drawer update broadcast is sent
	 * in both cases.
	 */
	private void updateHomeCameraMenu(final List<VoxNetworkHost> hostList) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final VoxPreferences voxPrefs = new VoxPreferences(SahSplashScreenActivity.this.context);

				List<?> cameraList = IPCameraConnectionClient.getFirstCameraFromHosts(hostList);

				if(cameraList.size()>0)
                {
					voxPrefs.setHomeCameraShowMenuForCurrentVox(true);
                }

				CordlessApplication.getInstance().getLocalBroadcastManager()
						.sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_UPDATE_DRAWER_UPDATE"));
			}

		}).start();

	}

	/**
	 * Only the first call after remoteAccessChecked is cleared starts authentication; it then sets
	 * the flag.
	 */
	private void handleRemoteAccessStatus(Message msg) {
		SahLog.d(LOG_TAG,
				"MSG_GET_REMOTE_ACCESS_STATUS");
		if(!remoteAccessChecked) {
			changeActivityState(STATE_AUTHENTICATION);
			remoteAccessChecked = true;
		}
	}

	private void requestRemoteAccessStatus(Message msg) {
		messageHandler.sendEmptyMessage(MSG_GET_REMOTE_ACCESS_STATUS);
	}


	/** Switch case for handling splash screen states from VOX. */
	private void handleStateChanged(int state) {
		SahLog.d(LOG_TAG,
				"handleStateChanged");
		// Runs on the handler thread for each MESS_STATE_CHANGED; each case calls one handler,
		// which posts the next state or starts a request.
		switch (state) {
		case STATE_INIT: {
			SahLog.d(LOG_TAG,
					"STATE_INIT");
			// The spinner covers the screen from the first state until pairing or the end of the
			// splash.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			handleStateInit();
			break;
		}
		case STATE_CONTROL_WI_FI: {
			SahLog.d(LOG_TAG,
					"STATE_CONTROL_WI_FI");

			handleStateControlWifi();
			break;
		}
		case STATE_AUTHENTICATION: {
			SahLog.d(LOG_TAG,
					"STATE_AUTHENTICATION");
			try {
				new Util();

				SahLog.d(LOG_TAG,
						"handleStateAuthentication");
				// An exception here is logged and no state follows, so the flow stops at this
				// step.
				handleStateAuthentication();
			} catch (Exception e) {
				SahLog.e(
						LOG_TAG,
						"handleMessage exception e = "
								+ e.getMessage());
			}
			break;
		}
		case STATE_SIP_REGISTRATION: {
			SahLog.d(LOG_TAG,
					"STATE_SIP_REGISTRATION");
			handleStateSipRegistration();

			break;
		}
		case STATE_LAUNCH_LOADERS: {
			SahLog.d(LOG_TAG,
					"STATE_LAUNCH_LOADERS");
			handleStateLaunchLoaders();
			break;
		}
		case STATE_CLEAR_LOCAL_DATA: {
			SahLog.d(LOG_TAG,
					"STATE_CLEAR_LOCAL_DATA");
			handleStateClearLocalData();

			break;
		}
		case STATE_NOTIFICATION_SERVICE: {
			SahLog.d(LOG_TAG,
					"STATE_NOTIFICATION_SERVICE");
			handleStateNotificationService();

			break;
		}
		case STATE_DONE: {
			SahLog.d(LOG_TAG,
					"STATE_DONE");
			handleStateDone();
			break;
		}
		case STATE_GET_FON_AVAILABILITY: {
			SahLog.d(LOG_TAG,
					"STATE_GET_FON_AVAILABILITY");
			handleStateFonAvailability();
			break;
		}
		case PAIRING_PAUSE: {
			SahLog.d(LOG_TAG,
					"PAIRING_PAUSE");
			try {
				// The spinner is dismissed only for a first pairing, so the result screen is not
				// covered; dismissing a detached dialog is caught and logged.
				if(progressDialog != null && progressDialog.isShowing() && VoxPreferences.getInstance(context).isFirstPairing()){
					progressDialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				SahLog.i("SplashScreen", "Not possible to dismiss", e);
			}
			handlePairingPause();
			break;
		}

		case STATE_EASY_BOX_CHECK_FIRMWARE: {
			SahLog.d(LOG_TAG,
					"STATE_EASY_BOX_CHECK_FIRMWARE");
			startFirmwareCheck();
			break;
		}
		case STATE_VOX_PWD: {
			SahLog.d(LOG_TAG,
					"STATE_VOX_PWD");
			handleStateSetVoxPwd();
			break;
		}
		case STATE_EASY_BOX_CONNECTION_CONFIRMATION: {
			SahLog.d(LOG_TAG,
					"STATE_EASY_BOX_CONNECTION_CONFIRMATION");
			handleStateConfirmation(EASYBOX_CONFIRMATION_CHECK_IF_DEFAULT_PWD_CONFIRMATON);
			break;
		}
		case STATE_EASY_BOX_PASSWORD_CHANGED_CONFIRMATION: {
			SahLog.d(LOG_TAG,
					"STATE_EASY_BOX_PASSWORD_CHANGED_CONFIRMATION");
			handleStateConfirmation(EASY_BOX_CONFIRMATION_RESULT_CONFIRM);
			break;
		}
		case STATE_EASY_BOX_CHANGED_PWD_CONFIRMATION: {
			SahLog.d(LOG_TAG,
					"STATE_EASY_BOX_CHANGED_PWD_CONFIRMATION");
			handleStateConfirmation(EASYBOX_PWDOK_CONFIRMATION);
			break;
		}
		case STATE_EASY_BOX_CHANGED_INSERT_NEW_PWD: {
			SahLog.d(LOG_TAG,
					"STATE_EASY_BOX_CHANGED_INSERT_NEW_PWD");
			handleStateInsertNewPwd();
			break;
		}
		case STATE_EASY_BOX_LOAD_VOICE_PROFILE: {
			SahLog.d(LOG_TAG,
					"STATE_EASY_BOX_LOAD_VOICE_PROFILE");
			handleStateVoiceProfileLoading();
			break;
		}
		case STATE_EASY_BOX_CHECK_SIP_ACCOUNT: {
			SahLog.d(LOG_TAG,
					"STATE_EASY_BOX_CHECK_SIP_ACCOUNT");
			handleStateCheckSipAccount();
			break;
		}

		}
	}

	private void handleLinkAccountLoadDone(Message msg) {
		SahLog.d(LOG_TAG,
				"MSG_LINK_ACCOUNT_LOAD_DONE");
		// Continues through MSG_GET_REMOTE_ACCESS_STATUS, the same path the remote access reply
		// takes.
		messageHandler.sendEmptyMessage(MSG_GET_REMOTE_ACCESS_STATUS);
	}

	private void handleDnsAliasDone() {
		SahLog.d(LOG_TAG, "handleDNSaliasDone");
		if (VoxDynamicObject.getInstance().getOpco() != 3) {
		}
		// DNS alias loading is followed by the notification service step.
		changeActivityState(STATE_NOTIFICATION_SERVICE);
	}

	private void handleAuthenticationSuccess(Message msg) {

		SahLog.d(LOG_TAG,
				"handleStateAuthenticationSuccess");
		// PAIRING_PAUSE is only queued here; the connection flags below are set before it is
		// handled.
		pairingSucceeded = true;
		changeActivityState(PAIRING_PAUSE);
		CordlessApplication.getInstance().setAppIsConnected(true);
		CordlessApplication.getInstance().setCanUseJungoApi(true);
		// With errorCode2 set, only MSG_REASON_REMOTE_ACCESS leads on, through handleRemoteAccess;
		// with no errorCode2 the dynamic object is fetched.
		if (((VoxClient.FailureObject) msg.obj).errorCode2 != null) {
			switch (((VoxClient.FailureObject) msg.obj).errorCode2) {// (errorcode2!=null)
															// we only have to
															// handle this
															// different remote
															// access codes
			case MSG_REASON_REMOTE_ACCESS:
				handleRemoteAccess();
				break;
			default:
				break;
			}
		} else {
			retrieveToc();
		}
	}

	/**
	 * Prepares a fresh session before requesting the dynamic object, whose reply
	 * MSG_GET_DYNAMIC_OBJECT_DONE leads to STATE_LAUNCH_LOADERS.
	 */
	private void retrieveToc() {
		SahLog.d(LOG_TAG, "retreiveTOC");
		VoxPreferences.getInstance(this).clearStartWizard();
		if (context != null) {
			ConnectionStateManager.setConnectedState(context);
		}
		// Last-seen records are deleted only when the application reports that a cleanup is
		// needed.
		if (CordlessApplication.getInstance().isLastSeenCleanupNeeded()) {
			SahDBAdapter dbAdapter = SahDBAdapter
					.getInstance(context);
			if (dbAdapter != null) {
				dbAdapter.deleteAllLastSeen();
			}
		}
		// A stored VOX serial that differs from the current one, ignoring case, means another VOX:
		// the stored key pair is removed and push registration is marked as not done.
		if (!VoxPreferences
				.getInstance(this)
				.getVoxSerialNumber()
				.equalsIgnoreCase(
						CordlessApplication.getInstance()
								.getCurrentSerialNumber())) {
			SahLog.d(LOG_TAG,
					"deleting priv and pub keys");
			SharedPreferences sharedPref = context.getSharedPreferences(
					"eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			// Each key is removed in its own synchronous commit.
			sharedPref.edit().remove("privKey").commit();
			sharedPref.edit().remove("pubKey").commit();
			PNSManager pnsManager = new PNSManager(context);
			pnsManager.markUnregistered();
		}
		if (voxClient != null) {
			voxClient.requestDynamicObject(context,
					messageHandler);
		} else {
			// Without a client the reply is posted at once with no object, so the flow still
			// reaches the loaders.
			messageHandler
					.sendEmptyMessage(MSG_GET_DYNAMIC_OBJECT_DONE);
		}
	}

	/**
	 * Uses the dynamic object loaded from local storage, marks the SIP connection as not
	 * established, sets connection status code 1 and goes straight to the loaders.
	 */
	private void handleRemoteAccess() {
		SahLog.d(LOG_TAG,
				"handleRemoteAccess AUTH: REMOTE_ACCESS");
		if (voxClient != null) {
			// in this case VoxDynamicObject instance has not been populated, do
			// it
			// now
			VoxDynamicObject response = voxClient
					.loadDynamicObject(context);
			VoxDynamicObject.setInstance(response);
		}
		SahLog.d(LOG_TAG,
				"Using TOC read from file - VoxModel: "
						+ VoxDynamicObject.getInstance().getModel());

		Util.setConnectionStatusFromCode(context,
				1);
		CordlessApplication.getInstance().setIsConnectionToSipServerSucceeded(
				false);
		CordlessApplication.getInstance().setUserBlackListed(false);

		changeActivityState(STATE_LAUNCH_LOADERS);
	}

	/**
	 * Most reasons are stored for the pairing result screen and lead to PAIRING_PAUSE; remote
	 * access not available ends the splash; remote access disabled may ask about a new VOX; the
	 * two login reasons ask for a password. A missing errorCode2 shows a toast and pauses.
	 */
	private void handleAuthenticationFailure(Message msg) {
		SahLog.d(LOG_TAG,
				"handleStateAuthenticationFailure");

		if (((VoxClient.FailureObject) msg.obj).errorCode2 != null) {
			switch (((VoxClient.FailureObject) msg.obj).errorCode2) {
			case MSG_REASON_CHECK_CONNECTIVITY:
				SahLog.i(LOG_TAG,
						"MSG_REASON_CHECK_CONNECTIVITY");
				VoxPreferences.getInstance(this).setPairingKoReason(MSG_REASON_CHECK_CONNECTIVITY);
				changeActivityState(PAIRING_PAUSE);
				break;
			case MSG_REASON_RETRY_LATER:
				SahLog.i(LOG_TAG,
						"MSG_REASON_RETRY_LATER");
				VoxPreferences.getInstance(this).setPairingKoReason(MSG_REASON_RETRY_LATER);
				changeActivityState(PAIRING_PAUSE);
				break;
			case MSG_REASON_CHECK_DISPLAY:
				SahLog.i(LOG_TAG,
						"MSG_REASON_CHECK_DISPLAY");
				VoxPreferences.getInstance(this).setPairingKoReason(MSG_REASON_CHECK_DISPLAY);
				changeActivityState(PAIRING_PAUSE);
				break;
			case MSG_REASON_CERTIFICATE_PENDING:
				SahLog.i(LOG_TAG,
						"MSG_REASON_CERTIFICATE_PENDING");
				VoxPreferences.getInstance(this).setPairingKoReason(MSG_REASON_CERTIFICATE_PENDING);
				changeActivityState(PAIRING_PAUSE);
				break;
			case MSG_REASON_PAIRING_TIMEDOUT:
				SahLog.i(LOG_TAG,
						"MSG_REASON_PAIRING_TIMEDOUT");
				VoxPreferences.getInstance(this).setPairingKoReason(MSG_REASON_PAIRING_TIMEDOUT);
				changeActivityState(PAIRING_PAUSE);
				break;
			case MSG_REASON_REFUSED_BY_USER:
				SahLog.i(LOG_TAG,
						"MSG_REASON_REFUSED_BY_USER");
				VoxPreferences.getInstance(this).setPairingKoReason(MSG_REASON_REFUSED_BY_USER);
				changeActivityState(PAIRING_PAUSE);
				break;
			case MSG_REASON_REMOTE_ACCESS_NOT_AVAILABLE:
				SahLog.i(LOG_TAG,
						"MSG_REASON_REMOTE_ACCESS_NOT_AVAILABLE");
				changeActivityState(STATE_DONE);
				break;
			case MSG_REASON_UNKNOWN_HOST:
				SahLog.i(LOG_TAG,
						"MSG_REASON_UNKNOWN_HOST");
				VoxPreferences.getInstance(this).setPairingKoReason(MSG_REASON_UNKNOWN_HOST);
				changeActivityState(PAIRING_PAUSE);
				break;
			case MSG_REASON_REMOTE_ACCESS_DISABLED:
				SahLog.i(LOG_TAG,
						"MSG_REASON_REMOTE_ACCESS_DISABLED");
				if (CordlessApplication.getInstance().isVoxChangePopupToBeShown()
						&& CordlessApplication.getInstance().isVoxLocallyAvailable()) {

					SahLog.d(LOG_TAG,
							"new vox detected");
					// If the dialog cannot be shown now, it is kept as pending and shown from
					// onResume; the user's answer comes through onNewVoxDetectedAccepted or
					// onNewVoxDetectedDenied.
					try {
						SahCustomFragmentDialog dialog = SahCustomFragmentDialog
								.newInstance(NEW_VOX_DETECTED_DLG);
						dialog.show(((Activity) context).getFragmentManager(),
								NEW_VOX_TAG);
					} catch (Exception e) {
						e.printStackTrace();
						SahLog.e(LOG_TAG,
								e.getMessage());
						pendingDialogId = NEW_VOX_DETECTED_DLG;
					}
				} else {
					changeActivityState(STATE_DONE);
				}

				break;
			case MSG_REASON_LOGIN_MANAGEMENT_WRONG_PWD:
				SahLog.i(LOG_TAG,
						"MSG_REASON_LOGIN_MANAGEMENT_WRONG_PWD");
				// The stored password is dropped before the user is asked for a new one.
				CordlessApplication.getInstance().setVoxPwd(null);
				showWrongLoginPasswordDialog();
				break;
			case MSG_REASON_LOGIN_MANAGEMENT_ASK_PWD:
				SahLog.i(LOG_TAG,
						"MSG_REASON_LOGIN_MANAGEMENT_ASK_PWD");
				changeActivityState(STATE_VOX_PWD);
				break;
			default:
				SahLog.i(LOG_TAG,
						"DEFAULT OPTION: PAIRING_PAUSE. Obtained Message:"
								+ msg.obj.toString());
				changeActivityState(PAIRING_PAUSE);
				break;
			}
		} else {
			if (context != null)
				Toast.makeText(context, R.string.authentication_failed,
						Toast.LENGTH_LONG).show();
			changeActivityState(PAIRING_PAUSE);
		}
	}

	private void handleAuthenticationDone(Message msg) {
		SahLog.d(LOG_TAG,
				"handleStateAuthenticationDone");
		// No object means a progress report read from arg1; an object is the final FailureObject
		// result.
		if (msg.obj == null) {
			switch (msg.arg1) {
			case ACCEPT_CERTIFICATE_ON_VOX:
				SahLog.d(LOG_TAG,
						"AUTH: ACCEPT_CERTIFICATE_ON_VOX");
				// Only the first certificate request opens the pairing overlay.
				if(!pairingInProgress){
					handleFirstPairing();
				}
				break;
			default:
				break;
			}
		} else {
			LocalBroadcastManager lbManager = CordlessApplication.getInstance()
					.getLocalBroadcastManager();
			// A final result ends pairing and tells the pairing screen, through a local broadcast,
			// to close.
			pairingInProgress = false;
			lbManager.sendBroadcast(new Intent(
					"eu.jalvirix.cordless.KILL_PAIRING_ACTIVITY"));
			int errorCode = ((VoxClient.FailureObject) msg.obj).errorCode; // FailureObject
																	// is
																	// obtained
			if (errorCode == AUTHENTICATION_OK) {
				SahLog.d(LOG_TAG,
						"AUTH: SUCCESS");
				handleAuthenticationSuccess(msg);
			} else {
				pairingSucceeded = false;
				SahLog.d(LOG_TAG,
						"AUTH: FAIL");
				Util.setDisconnected(context);
				if (AUTHENTICATION_KO == errorCode) {
					handleAuthenticationFailure(msg);
				} else {
					displayDialog(AUTH_NOT_VALID_CERT_DLG_ID);
				}
			}
			// Every final result, success or failure, refreshes the status icon.
			lbManager.sendBroadcast(new Intent(
					"eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON"));

		}
	}

	/**
	 * Opens the fullscreen wrong-password screen; its result, under EASYBOX_VOX_PWD, leads to
	 * STATE_VOX_PWD.
	 */
	private void showWrongLoginPasswordDialog() {

		SahLog.d(LOG_TAG, "showWrongLoginPasswordDialog");
		Intent intent = new Intent(activeInstance,
				SahFullscreenActivityDialogSwipe.class);
		Bundle b = new Bundle();
		b.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT",
				FULLSCREEN_DIALOG_LAYOUT_VOX_WRONG_PWD_BUTTON);
		b.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT",
				getString(R.string.login_management_wrong_pwd));
		intent.putExtras(b);
		startActivityForResult(intent, EASYBOX_VOX_PWD);
	}

	private void startSplashCountdown(long millisInFuture) {
		SahLog.d(LOG_TAG,
				"startSplashCountdownTimer");
		// The tick interval equals the whole duration, so the timer only serves to call onFinish
		// once after millisInFuture.
		splashTimer = new CountDownTimer(millisInFuture, millisInFuture) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Skips the switch if cleanUpAndFinish already ran, for instance through
				// onDestroy.
				if (activeInstance != null) {
					startActivityOnStateDone();
					cleanUpAndFinish();
				}
			}
		};
		splashTimer.start();
	}

	/**
	 * Back is ignored so the user cannot leave during startup.
	 */
	@Override
	public void onBackPressed() {

	}

	/** Change state for VOX loading. */
	public synchronized void changeActivityState(int newState) {
		SahLog.d(LOG_TAG,
				"changeActivityState");
		// Queues the state instead of running it, so the caller returns first and states run in
		// posting order on the handler; background threads such as clearDataThread can call it and
		// the state still runs on the handler's thread.
		if (messageHandler != null) {
			Message msg = messageHandler.obtainMessage(MESS_STATE_CHANGED);
			msg.arg1 = newState;
			messageHandler.sendMessage(msg);
		}
	}

	/** Initially find all views need in splash screen. */
	private void findViews() {

		// Looks up the views used by the pairing overlay and the background change.
		rhombusLayout = (LinearLayout) findViewById(R.id.splash_rhombus);
		pairingLayout = findViewById(R.id.pairing_layout);
		pairingImage = (ImageView) findViewById(R.id.Pairingimage);
		helpText = (SaHTextView) findViewById(R.id.helptext);
	}

	/**
	 * This method stores the start time, resets some basic Vox parameters and
	 * updates state to STATE_CONTROL_WI_FI.
	 */
	private void handleStateInit() {
		SahLog.d(LOG_TAG, "handleStateInit CALLED");

		/* Vox parameters */
		remoteAccessChecked = true;
		// Resets the per-run guards; remoteAccessChecked is set true here, which stops
		// handleRemoteAccessStatus from starting authentication.
		fonAvailabilityChecked= false;
		startTimeMillis = System.currentTimeMillis();

		// STATE_CONTROL_WI_FI is queued first, but the dynamic object below is loaded before that
		// state runs, since the handler thread is busy until this method returns.
		changeActivityState(STATE_CONTROL_WI_FI);

		if (voxClient != null) {
			// Eventually initializes voxDynamicObject.
			VoxDynamicObject response = voxClient
					.loadDynamicObject(context);
			VoxDynamicObject.setInstance(response);

		}
	}

	/** Manage Wifi connection status with changeActivityState. */
	private void handleStateControlWifi() {
		SahLog.d(LOG_TAG,
				"handleStateControlWiFi CALLED");

		// With Wi-Fi on, the app either asks to reactivate the wizard or checks local VOX
		// availability; with Wi-Fi off it shows the Wi-Fi dialog and marks the connection as down.
		boolean wifiAvailable = Util.isWifiEnabled(context);

		if (wifiAvailable) {
			// The wizard dialog appears only when the wizard has not been started and the station
			// Wi-Fi is not configured.
			if(!VoxPreferences.getInstance(this).getStartWizard() && !Util.isStationWifiConfigured(context)){
				messageHandler.sendEmptyMessage(OPERATOR_WIFI_NOT_CONFIGURED);
			}
			else if (voxClient != null) {
				voxClient
						.checkLocalVoxAvailability(messageHandler);
			} else {
				// Sent without obj, it records the device as not locally available.
				messageHandler
						.sendEmptyMessage(MSG_CHECK_LOCAL_VOX_AVAILABILITY);
			}
		} else {
			messageHandler.sendEmptyMessage(MESS_NO_WIFI_AVAILABLE);
			ConnectionStateManager.setDisconnectedState(context);
		}
	}

	private void handleStateVoiceProfileLoading() {
		SahLog.d(LOG_TAG,
				"handleStateEasyBoxVoiceProfileLoading");
		// Moves on to the loaders and starts call log sync without a reply handler, so its end is
		// not awaited.
		changeActivityState(STATE_LAUNCH_LOADERS);
		voxClient
				.startCallLogSync((Handler)null);
	}

	private void handleStateCheckSipAccount() {
		SahLog.d(LOG_TAG,
				"handleStateEasyBoxCheckSipAccount");
		// The SIP device check runs off the main thread; its Boolean result comes back as
		// MSG_EASYBOX_CHECK_SIP_ACCOUNT_DONE.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_EASYBOX_CHECK_SIP_ACCOUNT_DONE;
				message.obj = voxClient
						.containsSipDevice(CordlessApplication
								.getSipDeviceFromPreferredVox());
				messageHandler.sendMessage(message);
			}
		});
		thread.start();
	}

	public void changeStateAfterVoiceProfileLoading() {
		SahLog.d(LOG_TAG,
				"changeStateAfterEasyBoxVoiceProfileLoading");
		// Public counterpart of handleStateVoiceProfileLoading with the same two steps, for
		// callers outside the state machine.
		changeActivityState(STATE_LAUNCH_LOADERS);
		voxClient
				.startCallLogSync((Handler)null);
	}

	private void startFirmwareCheck() {
		// The thread's reply arrives as MSG_GET_FIRMWARE_VOX_DE, where the thread is removed from
		// the application's list again.
		firmwareThread = SahRequestsClient.getInstance()
				.newFirmwareThread(messageHandler);
		CordlessApplication.getInstance().addThread(firmwareThread);
		firmwareThread.start();
	}

	private void handleStateSetVoxPwd() {

		SahLog.d(LOG_TAG,
				"handleStateSetVoxPwd");
		// Avoids opening a second password screen while one is already shown; its result comes
		// back under EASYBOX_RESET_PASSWORD_TO_REACTIVATE.
		if (!SahInsertVoxPwdActivity.isPwdScreenVisible()) {
			SahLog.d(
					LOG_TAG,
					"handleStateSetVoxPwd start SahInsertVoxPwdActivity, no pwd found in shared pref");
			Intent intent = new Intent(activeInstance,
					SahInsertVoxPwdActivity.class);
			startActivityForResult(intent, EASYBOX_RESET_PASSWORD_TO_REACTIVATE);

		} else {
			SahLog.d(
					LOG_TAG,
					"handleStateSetVoxPwd SahInsertVoxPwdActivity already visible");
		}

	}

	private void handleStateConfirmation(int typeConfiramtion) {
		// The confirmation type travels in the "TYPE" extra; the result comes back to
		// handleConfirmationResult. A confirmation screen already resumed is left alone.
		if (!SahEasyBoxConectionOrPWDConfirmationActivity.isScreenResumed()) {
			SahLog.d(
					LOG_TAG,
					"handleStateEasyBoxPWDorConnectionConfirmation start SahEasyBoxConectionOrPWDConfirmationActivity");
			Intent intent = new Intent(activeInstance,
					SahEasyBoxConectionOrPWDConfirmationActivity.class);
			intent.putExtra("TYPE",
					typeConfiramtion);
			startActivityForResult(intent, EASYBOX_CONNECTION_OR_PWD_CONFIRMATION);
		} else {
			SahLog.d(
					LOG_TAG,
					"handleStateEasyBoxPWDorConnectionConfirmation SahEasyBoxConectionOrPWDConfirmationActivity already visible");

		}

	}

	private void handleStateInsertNewPwd() {
		// Opens only while the new-password screen is not resumed.
		if (!SahEasyBoxConectionInsertNewPWDActivity.isScreenResumed()) {
			SahLog.d(
					LOG_TAG,
					"handleStateEasyBoxInsertNewPWD start SahEasyBoxConectionInsertNewPWDActivity");
			Intent intent = new Intent(activeInstance,
					SahEasyBoxConectionInsertNewPWDActivity.class);
			startActivityForResult(intent, EASYBOX_INSERT_NEW_PWD);
		} else {
			SahLog.d(
					LOG_TAG,
					"handleStateEasyBoxInsertNewPWD SahEasyBoxConectionInsertNewPWDActivity already visible");
		}

	}


	private void handleStateFonAvailability(){
		// Completes this step at once by posting its reply to the handler.
		messageHandler.sendEmptyMessage(MSG_FON_AVAILABILITY_DONE);
	}

	/**
	 * Authentication process: starts the authentication against the VOX.
	 */
	public void handleStateAuthentication() {
		SahLog.d(LOG_TAG,"handleStateAuthentication CALLED");

		// Fetches the client if needed; the authentication result arrives on messageHandler.
		// Without a client, local data is cleared instead.
		if (voxClient == null){
			voxClient = VoxClient.getInstance();
		}
		if(voxClient!=null) {
			SahLog.d(LOG_TAG,"Local vox availalbility " + CordlessApplication.getInstance().isVoxLocallyAvailable());
			voxClient.authenticate(context, messageHandler, false, false);
		}
		else
			changeActivityState(STATE_CLEAR_LOCAL_DATA);
	}

	private void handleStateSipRegistration(){
		SahLog.d(LOG_TAG,"handleStateSipRegistration CALLED");
		// Starts the SIP service and posts no next state itself.
		CordlessApplication.getInstance().startSipService();
	}

	/** Manage loaders. */
	private void handleStateLaunchLoaders() {
		SahLog.d(LOG_TAG,"handleStateLaunchLoaders CALLED");

		// Starts three requests side by side on the handler: remote access settings, the device
		// list and the Wi-Fi schedule; none of them is awaited here.
		if (voxClient != null) {
			voxClient.requestRemoteAccessSettings(messageHandler);
			voxClient.requestDevicesList(messageHandler,false);
			startWifiScheduleThread();
		}
	}

	private void startWifiScheduleThread() {
		SahLog.d(LOG_TAG,"startGetWifiSchedThread");
		// Registered with the application while running; MSG_GET_SCHEDULER_COMPLETED removes it
		// and clears the field.
		wifiScheduleThread = SahRequestsClient.getInstance()
				.newGetSchedulerThread(messageHandler);
		CordlessApplication.getInstance().addThread(wifiScheduleThread);
		wifiScheduleThread.start();
	}

	/** Empty database eventually. */
	private void handleStateClearLocalData() {
		SahLog.d(LOG_TAG,"handleStateClearLocalData CALLED");
		// The thread clears four tables, posts STATE_DONE and then starts the contact merge. A
		// second start of the same thread throws IllegalThreadStateException, which is caught and
		// posts STATE_DONE directly.
		try {
			if (clearDataThread == null) {
				clearDataThread = new Thread(new Runnable() {
					@Override
					public void run() {
						/* clear local data on cascade */
						if (dbAdapter != null) {
							dbAdapter.clearVoxContacts();
							dbAdapter.clearCallLogs();
							dbAdapter.clearWhitelistNumbers();
							dbAdapter.clearCommunications();
						}

						changeActivityState(STATE_DONE);
						if (voxClient != null) {
							voxClient
							.startMergeContacts(activeInstance);
						}
					}
				});
			}
			clearDataThread.start();
		} catch (IllegalThreadStateException e) {
			SahLog.d(LOG_TAG,"Clear thread already launched");
			changeActivityState(STATE_DONE);
			e.printStackTrace();
		}
	}

	private void handleStateNotificationService() {
		SahLog.d(LOG_TAG,"handleStateNotificationService CALLED");
		// The UDP listener is started only when connected-device notifications are on and the
		// connection status is 0.
		if (VoxPreferences.getInstance(this).getConnectedDevicesNotification()) {
			int connectionStatus = CordlessApplication.getInstance().getConnectionStatus();
			switch (connectionStatus) {
			case 0:
				startUdpListenerService();
				break;
			default:
				break;
			}
		}
		startNotificationService();
	}

	private void startNotificationService() {
		SahLog.d(LOG_TAG,"startNotificationService");
		// The notification service is started only when the app notification setting is on.
		if (VoxPreferences.getInstance(this).getAppNotificationSetting()) {
			final int voxEasyBox = 2;
			if (CordlessApplication.getInstance().getVoxModel() != voxEasyBox) {
			}
			SahLog.d(LOG_TAG,
					"starting Notification service!");
			if (notificationIntent == null) {
				notificationIntent = new Intent(context,
						NotificationService.class);
			}
			if (context != null) {
				context.startService(notificationIntent);
			}
		}
		// When the app is connected and not disconnected, local data is cleared, which ends in
		// STATE_DONE; otherwise nothing is posted here.
		if (CordlessApplication.getInstance().isDisconnected()
				|| !CordlessApplication.getInstance().isConnected()) {
		} else {
			currentState = -1;
			changeActivityState(STATE_CLEAR_LOCAL_DATA);
		}
	}

	private void startUdpListenerService() {
		// Checks the same setting again and reuses one intent for the service.
		if (VoxPreferences.getInstance(this).getConnectedDevicesNotification())
		{
			SahLog.d(LOG_TAG,"starting UDP Listener service!");
			if (udpListenerIntent == null) {
				udpListenerIntent = new Intent(context,
						UdpListenerService.class);
			}
			if (context != null) {
				context.startService(udpListenerIntent);
			}
		}
	}

	private void handlePairingPause() {
		// A repeat pairing that succeeded ends the splash; a first pairing or a failure clears the
		// first-pairing mark and opens the result screen with the outcome, whose answer returns
		// under REQUEST_CODE_PAIRING_ACTIVITY.
		if((!VoxPreferences.getInstance(this).isFirstPairing()) && pairingSucceeded)
			changeActivityState(STATE_DONE);
		else{
			VoxPreferences.getInstance(this).clearFirstPairing();
			SahLog.d(LOG_TAG,"handlePairingPause CALLED");
			Intent intent = new Intent(context, PairingResultActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("ispairingok", pairingSucceeded);
			if (activeInstance != null) {
				activeInstance.startActivityForResult(intent, REQUEST_CODE_PAIRING_ACTIVITY);
			}
		}
	}


	/**
	 * Activity end: start Main Activity and free resources.
	 */
	private void handleStateDone() {

		SahLog.d(LOG_TAG,"handleStateDone CALLED");
		long splashscreenVisibilityTimeMillis = SPLASH_SCREEN_WAIT_TIME_MS;

		// Example: STATE_INIT at 0 ms and STATE_DONE at 1800 ms leaves 5000 - 1800 = 3200 ms on a
		// timer; STATE_DONE at 6200 ms gives -1200, so the main screen opens at once.
		long millisSinceStartup = System.currentTimeMillis() - startTimeMillis;
		long millisRemaining = splashscreenVisibilityTimeMillis
				- millisSinceStartup;

		if (millisRemaining > 0L) {
			SahLog.e(LOG_TAG, "NEED TO WAIT FOR ANOTHER "
					+ millisRemaining + " msec");
			startSplashCountdown(millisRemaining);
		} else {
			startActivityOnStateDone();
			cleanUpAndFinish();
		}
	}

	private void startActivityOnStateDone() {
		SahLog.d(LOG_TAG,
				"startActivityOnStateDone");
		Intent intent = new Intent(context, SahMainActSwipe.class);
		// Started through activeInstance, so nothing opens once cleanUpAndFinish has cleared it.
		if (activeInstance != null) {
			activeInstance.startActivity(intent);
		}
	}

	/** Clean up resources and finish. */
	private void cleanUpAndFinish() {
		SahLog.d(LOG_TAG,"cleanUpAndFinish");
		// Disables the splash receiver and detaches its handler so no further message reaches this
		// activity.
		if (splashReceiverName != null) {
			Util.setComponentEnabled(getPackageManager(), splashReceiverName,
					false);
		}
		SplashScreenBroadcastReceiver.setHandler(null);
		SplashScreenBroadcastReceiver.setSipRegWatchDog(null);
		notificationIntent = null;
		udpListenerIntent = null;
		// Dismiss errors are swallowed so cleanup always reaches finish and the static resets.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {

		} finally {
			progressDialog = null;
		}
		// Finishes the active instance, resets the statics and leaves currentState at -1 for the
		// next start.
		if (activeInstance != null) {
			activeInstance.finish();
		}
		activeInstance = null;
		currentState = -1;
	}

	/** Display all error dialogs eventually. */
	private void displayDialog(int id) {
		SahLog.d(LOG_TAG,"displayDialog");
		int messId = 0;
		// A held Dialog is dismissed first and every shown flag is reset, including
		// pairingSucceeded; each case then shows a fragment dialog and stores its type as pending
		// if showing throws. Unknown ids show nothing.
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
			wifiDialogShown = false;
			authDialogShown = false;
			sipDialogShown = false;
			first3gDialogShown = false;
			wizardDialogShown = false;
			pairingSucceeded = false;
		}
		switch (id) {
		case WIFI_CONNECTION_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog WIFI_CONNECTION_DLG_ID");
			messId = R.string.wifi_error_remote_access_off;
			// The legacy flag selects the other wording of the Wi-Fi message.
			if (VoxPreferences.getInstance(this).isLegacyFlag()) {
				messId = R.string.wifi_error_remote_access_on;
			}
			SahLog.d(LOG_TAG, "wifi connection");
			try {
				SahCustomFragmentDialog dialog = SahCustomFragmentDialog
						.newInstanceWithMessageId(WIFI_CONNECTION_DLG, messId);
				dialog.show(((Activity) context).getFragmentManager(),
						"WIFI_CONNECTION_DLG");
			} catch (Exception e) {
				e.printStackTrace();
				SahLog.e(LOG_TAG, e.getMessage());
				pendingDialogId = WIFI_CONNECTION_DLG;
			}
			break;
		case FIRST_3GCONNECTION_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog FIRST_3GCONNECTION_DLG_ID");
			try {
				SahCustomFragmentDialog dialog = SahCustomFragmentDialog
						.newInstance(FIRST_3GCONNECTION_DLG);
				dialog.show(((Activity) context).getFragmentManager(),
						"FIRST_3GCONNECTION_DLG");
			} catch (Exception e) {
				e.printStackTrace();
				SahLog.e(LOG_TAG, e.getMessage());
				pendingDialogId = FIRST_3GCONNECTION_DLG;
			}
			break;
		case SIP_REG_ERROR_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog SIP_REG_ERROR_DLG_ID");
			try {
				SahCustomFragmentDialog dialog = SahCustomFragmentDialog
						.newInstanceWithMessageId(SIP_REG_ERROR_DLG,
								sipErrorReason);
				dialog.show(((Activity) context).getFragmentManager(),
						"SIP_REG_ERROR_DLG");
			} catch (Exception e) {
				e.printStackTrace();
				SahLog.e(LOG_TAG, e.getMessage());
				pendingDialogId = SIP_REG_ERROR_DLG;
			}
			break;
		case AUTH_CHECK_CONN_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CHECK_CONN_DLG_ID");
			showMessageDialog(AUTH_CHECK_CONN_DLG_ID,
					R.string.authentication_failed_check_connectivity, true);
			break;
		case AUTH_RETRY_LATER_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_RETRY_LATER_DLG_ID");
			showMessageDialog(AUTH_RETRY_LATER_DLG_ID,
					R.string.authentication_failed_retry_later, true);
			break;
		case AUTH_CHECK_DISPLAY_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CHECK_DISPLAY_DLG_ID");
			showMessageDialog(AUTH_CHECK_DISPLAY_DLG_ID,
					R.string.authentication_failed_check_display, true);
			break;
		case AUTH_CERT_PENDING_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CERT_PENDING_DLG_ID");
			showMessageDialog(AUTH_CERT_PENDING_DLG_ID,
					R.string.authentication_failed_check_display, true);
			break;
		case AUTH_REMOTE_ACCESS_NOT_AVAILABLE_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_REMOTE_ACCESS_NOT_AVAILABLE");
			showMessageDialog(AUTH_REMOTE_ACCESS_NOT_AVAILABLE_DLG_ID,
					R.string.authentication_cert_not_valid_or_already_present,
					false);
			break;
		case AUTH_CERT_DNSALIAS_NOT_FOUND_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_CERT_DNSALIAS_NOT_FOUND_DLG_ID");
			showMessageDialog(AUTH_CERT_DNSALIAS_NOT_FOUND_DLG_ID,
					R.string.authentication_failed_dnsalias_not_found, true);
			break;
		case AUTH_NOT_VALID_CERT_DLG_ID:
			SahLog.d(LOG_TAG,
					"displayDialog AUTH_NOT_VALID_CERT_DLG_ID");
			showMessageDialog(AUTH_NOT_VALID_CERT_DLG_ID,
					R.string.authentication_cert_not_valid_or_already_present,
					false);
			break;
		case REACTIVATE_WIZARD_DIALOG:
			SahLog.d(LOG_TAG,
					"displayDialog REACTIVATE_WIZARD_DLG");
			try {
				SahCustomFragmentDialog dialog = SahCustomFragmentDialog
						.newInstance(REACTIVATE_WIZARD_DLG);
				dialog.show(((Activity) context).getFragmentManager(),
						"REACTIVATE_WIZARD_DLG");
			} catch (Exception e) {
				e.printStackTrace();
				SahLog.e(LOG_TAG, e.getMessage());
				pendingDialogId = REACTIVATE_WIZARD_DLG;
			}

			break;
		default:
			break;
		}
		return;
	}

	private void closeDialog(int id) {
		// Acts only on a Dialog held in currentDialog and only when its matching flag is set; the
		// wrong-password and the AUTH_* ids share authDialogShown.
		if (currentDialog != null) {
			switch (id) {
			case WIFI_CONNECTION_DLG_ID:
				SahLog.d(LOG_TAG,
						"displayDialog WIFI_CONNECTION_DLG_ID");
				if (wifiDialogShown) {
					currentDialog.dismiss();
					currentDialog = null;
					wifiDialogShown = false;
				}
				break;
			case FIRST_3GCONNECTION_DLG_ID:
				SahLog.d(LOG_TAG,
						"displayDialog FIRST_3GCONNECTION_DLG_ID");
				if (first3gDialogShown) {
					currentDialog.dismiss();
					currentDialog = null;
					first3gDialogShown = false;
				}
				break;
			case REACTIVATE_WIZARD_DIALOG:
				SahLog.d(LOG_TAG,
						"displayDialog REACTIVATE_WIZARD");
				if (wizardDialogShown) {
					currentDialog.dismiss();
					currentDialog = null;
					wizardDialogShown = false;
				}
				break;
			case SIP_REG_ERROR_DLG_ID:
				SahLog.d(LOG_TAG,
						"displayDialog SIP_REG_ERROR_DLG_ID");
				if (sipDialogShown) {
					currentDialog.dismiss();
					currentDialog = null;
					sipDialogShown = false;
				}
				break;
			case EASY_BOX_PWD_WRONG:
			case AUTH_CHECK_CONN_DLG_ID:
			case AUTH_RETRY_LATER_DLG_ID:
			case AUTH_CHECK_DISPLAY_DLG_ID:
			case AUTH_CERT_PENDING_DLG_ID:
			case AUTH_NOT_VALID_CERT_DLG_ID:
				if (authDialogShown) {
					currentDialog.dismiss();
					currentDialog = null;
					authDialogShown = false;
				}
				break;

			default:
				break;
			}
		}

	}

	/** Dialog callback. */
	@Override
	public void onNewVoxDetectedAccepted() {
		SahLog.d(LOG_TAG, "newVoxDetected_yes");
		// Accepting adopts the current serial as the stored one and clears the family tag, so
		// retrieveToc sees matching serials once authentication succeeds.
		CordlessApplication.getInstance().setVoxChangePopupToBeShown(false);
		VoxPreferences.getInstance(context).setMyFamilyVoxTag("");
		VoxPreferences.getInstance(this).setVoxSerialNumber(CordlessApplication.getInstance().getCurrentSerialNumber());
		changeActivityState(STATE_AUTHENTICATION);

	}

	/** Dialog callback. */
	@Override
	public void onNewVoxDetectedDenied() {
		SahLog.d(LOG_TAG, "newVoxDetected_no");
		// Declining keeps the stored serial and ends the splash.
		CordlessApplication.getInstance().setVoxChangePopupToBeShown(false);
		changeActivityState(STATE_DONE);

	}

	/** Dialog callback. */
	@Override
	public void onFirstWifiConnectionAccepted() {
		// Turns Wi-Fi on and posts no state itself.
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);

	}

	/** Dialog callback. */
	@Override
	public void onFirstWifiConnectionDenied() {
		SahLog.d(LOG_TAG,
				"wifiConnection_no");

		closeDialog(WIFI_CONNECTION_DLG_ID);
		if (VoxPreferences.getInstance(this) != null) {
			// Network preference 2 with mobile data available leads to the 3G question on a first
			// use, or straight to authentication; otherwise the app merges contacts if none are
			// merged, marks itself offline and ends the splash.
			if (2 == VoxPreferences.getInstance(this).getNetwConnection() && Util.isMobileConnectionAvailable(context)) {
				if (VoxPreferences.getInstance(this).isFirst3GConnection()) {
					messageHandler
							.sendEmptyMessage(SHOW_FIRST_3GCONNECTION_DIALOG);
				} else {
					changeActivityState(STATE_AUTHENTICATION);
				}
			} else {
				if (dbAdapter != null && dbAdapter.tableHasNoRows("voxmergedab") && voxClient != null) {
					// if no merged contact is present, call the merge procedure
					voxClient
							.startMergeContacts(context);
				}
				/* connection not possible */
				CordlessApplication.getInstance().setAppIsConnected(false);
				CordlessApplication.getInstance()
						.setIsConnectionToSipServerSucceeded(false);
				CordlessApplication.getInstance().setUserBlackListed(false);
				changeActivityState(STATE_DONE);
			}
		}

	}

	/** Dialog callback. */
	@Override
	public void onSipRegistrationErrorConfirmed() {
		SahLog.d(LOG_TAG, "sipRegError_callback");

		// -1 means the error leads to no further state.
		if (sipErrorNextState != -1) {
			changeActivityState(sipErrorNextState);
		}
	}

	/** Dialog callback. */
	@Override
	public void onFirst3gConnectionAccepted() {
		SahLog.d(LOG_TAG,
				"first3gConnection_yes");
		// Stores the choice, so the next run skips the question and goes straight to
		// authentication.
		VoxPreferences.getInstance(this).setFirst3GConnection(false);
		VoxPreferences.getInstance(this).setNetwConnection(2);
		changeActivityState(STATE_AUTHENTICATION);

	}

	/** Dialog callback. */
	@Override
	public void onFirst3gConnectionDenied() {
		SahLog.d(LOG_TAG,
				"first3gConnection_no");
		// Stores the refusal and network preference 1, marks the app offline and ends the splash.
		VoxPreferences.getInstance(this).setFirst3GConnection(false);
		VoxPreferences.getInstance(this).setNetwConnection(1);
		CordlessApplication.getInstance().setAppIsConnected(false);
		CordlessApplication.getInstance()
				.setIsConnectionToSipServerSucceeded(false);
		CordlessApplication.getInstance().setUserBlackListed(false);
		changeActivityState(STATE_DONE);
	}

	/** Dialog callback. */
	@Override
	public void onReactivateWizardAccepted() {
		SahLog.d(LOG_TAG,
				"reactivateWizard_yes");
		// Setting the wizard flag also stops handleStateControlWifi from asking again; the wizard
		// opens in a new cleared task before the splash cleans up.
		VoxPreferences.getInstance(this).setStartWizard();
		Intent intent = new Intent(this, StartNoTFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activeInstance.startActivity(intent);
		cleanUpAndFinish();
	}

	/** Dialog callback. */
	@Override
	public void onReactivateWizardDenied() {
		SahLog.d(LOG_TAG,
				"reactivateWizard_no");
		// Same outcome as refusing Wi-Fi: 3G question or authentication when mobile data may be
		// used, otherwise offline mode and the end of the splash.
		closeDialog(REACTIVATE_WIZARD_DIALOG);
		if(2 == VoxPreferences.getInstance(this).getNetwConnection() && Util.isMobileConnectionAvailable(context)){
			if(VoxPreferences.getInstance(this).isFirst3GConnection()){
				if(messageHandler!=null)
					messageHandler.sendEmptyMessage(SHOW_FIRST_3GCONNECTION_DIALOG);
			}
			else{
				changeActivityState(STATE_AUTHENTICATION);
			}
		}
		else {
			if(dbAdapter !=null && dbAdapter.tableHasNoRows("voxmergedab") && voxClient!=null){
				// if no merged contact is present, call the merge procedure
				voxClient
						.startMergeContacts(context);
			}
			/* connection not possible */
			CordlessApplication.getInstance().setAppIsConnected(false);
			CordlessApplication.getInstance().setIsConnectionToSipServerSucceeded(false);
			CordlessApplication.getInstance().setUserBlackListed(false);
			changeActivityState(STATE_DONE);
		}
	}
}
