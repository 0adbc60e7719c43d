/*
 * Routes connectivity, SIP-state, start-authentication and go-offline broadcasts to the app's
 * reactions, and runs the authentication flow that follows them. onReceive dispatches by action:
 * network changes go through ConnectivityDetector, which calls back into handleConnectivityChange;
 * that either tears everything down, applies the mobile-network policy or checks whether the Vox
 * is reachable on the local network. Replies from VoxClient and SahRequestsClient arrive as
 * Message codes on two Handlers, one in the receiver and one in the LightAuthentication singleton.
 * LightAuthentication runs each authentication on a worker thread and then steps through a chain
 * of handler messages. The last step of that chain starts the loaders, notification, UDP listener
 * and SIP services.
 */
package eu.jalvirix.cordless.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.async.SahCiscoWifiSchedule;
import eu.jalvirix.cordless.async.SahCiscoWifiScheduleList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.service.ConnectionStateManager;
import eu.jalvirix.cordless.service.NotificationService;
import eu.jalvirix.cordless.service.UdpListenerService;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.utils.ConnectivityDetector;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.WiFiMacAddressProvider;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast Receiver class that manages reply of the messages that are evaluated starting from
 * sent information of a network change.
 */
public class ConnectionStateReceiver extends BroadcastReceiver {
    public static final String TAG = ConnectionStateReceiver.class.getSimpleName();
    /**
     * Replaced on every onReceive; the handler callbacks run later and act on whichever
     * broadcast's context arrived last.
     */
    private Context context = null;
    /**
     * Set only by a start-authentication intent and reused by handleFirmwareCheck, so a later
     * firmware reply authenticates with the last request's choice; false until such an intent
     * arrives.
     */
    private boolean skipSerialNumber = false;
    /**
     * Null until the first onReceive; the handler callbacks and the stop thread broadcast through
     * it, so they depend on onReceive having run at least once.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cleared when a firmware-check reply arrives.
     */
    private Thread pendingThread = null;
    private JSONObject pendingJsonObject = null;

    /**
     * Instantiates a new Connection state receiver.
     */
    public ConnectionStateReceiver() {
    }

    /**
     * Receives ACTION_CONN_SIP_CHANGE message evaluating SIP server status (registered or not).
     * Receives REGISTRATION_CHANGED from sip after sip server change.
     * Receives ACTION_START_AUTHENTICATION message to start authentication.
     * Receives ACTION_GO_OFFLINE message to stop and disable everything.
     * Receives Wi-Fi state changes and CONNECTIVITY_ACTION message to act with connectivity changes.
     *
     * @param context Broadcast receiver context
     * @param intent  the incoming intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken here, not when the receiver is built: the host may build it before the application.
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
        SahLog.debug(TAG, "onReceive");
        this.context = context;
        String intentAction = intent.getAction();
        // The SIP, start-authentication and go-offline branches each return early, so only other
        // actions reach the network checks below. A REGISTRATION_CHANGED that arrives while the
        // splash screen runs matches none of the branches and is dropped.
        if (intentAction.equals("eu.jalvirix.cordless.pjsip.conntosipchange")
                || ("com.normetix.service.REGISTRATION_CHANGED".equals(intentAction) && !SahSplashScreenActivity.isActivityRunning())) {
            SahLog.debug(TAG, "onReceive ACTION_CONN_SIP_CHANGE || ACTION_SIP_REGISTRATION_CHANGED");
            handleSipChange(context, intent);
            return;
        }
        if (intentAction.equals("eu.jalvirix.cordless.startauthentication")) {
            SahLog.debug(TAG, "onReceive ACTION_START_AUTHENTICATION");
            handleStartAuthentication(context, intent);
            return;
        }
        if (intentAction.equals("eu.jalvirix.cordless.gooffline")) {
            SahLog.debug(TAG, "onReceive ACTION_GO_OFFLINE");
            // Runs the same teardown as a lost connection, but without changing the Vox
            // availability flags.
            stopAndDisableEverythingInThread(context);
            return;
        }

        // Both network actions report back through connectivityListener, which ends in
        // handleConnectivityChange; the Wi-Fi action goes through onNetworkChanged, the generic
        // one through updateConnectionStatus.
        if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            ConnectivityDetector.onNetworkChanged(context, intent, connectivityListener);
        } else if (intentAction.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            SahLog.debug(TAG, "onReceive CONNECTIVITY_ACTION");
            ConnectivityDetector.updateConnectionStatus(context, true, connectivityListener);
        }
    }

    /**
     * Picks one of three outcomes: not connected means full teardown, a mobile link applies the 3G
     * policy, and any other link is treated as Wi-Fi and probes for a local Vox.
     */
    private void handleConnectivityChange(ConnectivityDetector.ConnectionStatusInfo connectionStatusInfo) {
        SahLog.debug(TAG, "handleConnectivityChange");
        CordlessApplication app = CordlessApplication.getInstance();
        // The application object itself is passed as the Context, so the null check inside
        // handleDisconnected always passes here.
        if (!connectionStatusInfo.isConnected()) {
            SahLog.debug(TAG, "handleConnectivityChange - DetailedState is DISCONNECTED : ");
            // we are disconnected
            handleDisconnected(app);
        } else {
            // we are connected to a network
            SahLog.debug(TAG, "handleConnectivityChange - DetailedState is NOT DISCONNECTED ");
            // A mobile link takes precedence, so the Wi-Fi path runs only when the connection is
            // not mobile.
            if (connectionStatusInfo.isMobileConnected()) {
                SahLog.debug(TAG, "handleConnectivityChange - We are connected to a mobile network and we handle it");
                handleMobileConnected(app);
            } else if (handleWifiConnection(connectionStatusInfo)) {
                SahLog.debug(TAG, "handleConnectivityChange - We are connected to something else, a wifi probably");
            }
        }
    }

    /**
     * Announces the Wi-Fi connection, then starts the local-Vox probe whose answer arrives as
     * message 435 on the receiver's handler.
     */
    private boolean handleWifiConnection(ConnectivityDetector.ConnectionStatusInfo connectionStatusInfo) {
        SahLog.debug(ConnectionStateReceiver.TAG, "handleConnection");
        SahLog.debug(ConnectionStateReceiver.TAG, "handleConnection - connected");
        SahLog.debug(ConnectionStateReceiver.TAG, "NETWORK_STATE_CHANGED_ACTION connection available");
        // WIFI_CONNECTED goes out only when onReceive has stored a context.
        if (this.context != null) {
            SahLog.debug(ConnectionStateReceiver.TAG, "handleConnection - sendBroadcast: WIFI_CONNECTED");
            localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.WIFI_CONNECTED"));
        }
        VoxClient voxClient = VoxClient.getInstance();
        if (voxClient != null) {
            voxClient.checkLocalVoxAvailability(handler);
        } else {
            // With no VoxClient, an empty 435 is posted. handleLocalVoxAvailability reads its null
            // obj as "not available" but still dismisses the popup and may start authentication.
            handler.sendEmptyMessage(435);
        }
        SahLog.debug(ConnectionStateReceiver.TAG, "NETWORK_STATE_CHANGED_ACTION connection NOT available");
        return false;
    }

    /**
     * Marks the app disconnected with status code 4, clears the local-Vox flags so no Vox-change
     * popup shows, then stops SIP, notification and UDP services on a background thread.
     */
    private void handleDisconnected(Context context) {
        SahLog.debug(ConnectionStateReceiver.TAG, "handleDisconnected - NO CONNECTION");
        CordlessApplication app = CordlessApplication.getInstance();
        Util.setConnectionStatusFromCode(context, 4);
        localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.WIFI_DISCONNECTED"));
        app.setVoxIsLocallyAvailable(false);
        app.setVoxChangePopupToBeShown(false);
        if (null != context) {
            stopAndDisableEverythingInThread(context);
        }
    }

    /**
     * Applies the user's network-connection preference to a mobile link. For example, a value of 1
     * marks the app disconnected and refreshes the drawer. Any other value sets status 1 and
     * either prompts about the first 3G use or re-authenticates.
     */
    private void handleMobileConnected(Context context) {
        SahLog.debug(ConnectionStateReceiver.TAG, "** 3G connected");
        CordlessApplication app = CordlessApplication.getInstance();
        app.setVoxIsLocallyAvailable(false);
        app.setVoxChangePopupToBeShown(false);
        VoxPreferences prefs = new VoxPreferences(CordlessApplication.getInstance());
        if (1 == prefs.getNetwConnection()) {
            // Uses the stored receiver context, while the light-authentication call below uses the
            // application passed in.
            Util.setDisconnected(this.context);
            if (SahMainActSwipe.isInstanceActive()) {
                ((SahMainActSwipe) SahMainActSwipe.getInstance()).notifyNavDrawerChanged();
            }
        } else {
            Util.setConnectionStatusFromCode(this.context, 1);
            app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.DISMISS_POPUP_ACTION"));
            // The first-3G prompt needs all three conditions: main activity alive, preference
            // value 2, and the first-3G flag set. If any of them fails, the flow falls into the
            // re-authentication branch.
            if (SahMainActSwipe.isInstanceActive() &&
                    2 == prefs.getNetwConnection() &&
                    prefs.isFirst3GConnection()) {
                SahLog.debug(ConnectionStateReceiver.TAG, "App is running:  we are allowed to run in 3G mode.");
                SahLog.debug(ConnectionStateReceiver.TAG, "This is the 1st time we run in 3G mode, sending msg to notify the user");
                // Without a running SIP service, only the hotspot-ready flag is set and no
                // broadcast is sent.
                if (app.isSipServiceEnabled()) {
                    app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_FIRST_3G_ATTEMPT"));
                } else {
                    app.setFonHotspotReady(true);
                }
            } else {
                SahLog.debug(ConnectionStateReceiver.TAG, "LightAuthentication");
                // Also reached when the main activity is not alive, so a closed app still
                // re-authenticates on a mobile link.
                LightAuthentication.getInstance(context).authenticateNow();
            }
        }
    }

    /**
     * Held as a field so the same listener object is handed to ConnectivityDetector on each
     * broadcast.
     */
    private final ConnectivityDetector.OnConnectivityStatusListener connectivityListener = new ConnectivityDetector.OnConnectivityStatusListener() {
        @Override
        public void onConnectionStatusChanged(ConnectivityDetector.ConnectionStatusInfo connectionStatusInfo) {
            handleConnectivityChange(connectionStatusInfo);
        }

        // Wi-Fi-only updates are ignored; the combined status callback above drives all handling.
        @Override
        public void onWifiStatusChanged(ConnectivityDetector.ConnectionStatusInfo connectionStatusInfo) {
            // receives Wifi connection changes
        }
    };

    /**
     * Both extras default to false, so a bare intent runs a full authentication: it checks for a
     * local Vox and does not skip the serial number.
     */
    private void handleStartAuthentication(Context context, Intent intent) {
        SahLog.debug(ConnectionStateReceiver.TAG, "handleStartAuthenticationAction");
        skipSerialNumber = intent.getBooleanExtra("eu.jalvirix.cordless.SKIP_SERIAL_NUMBER", false);
        SahLog.debug(ConnectionStateReceiver.TAG, "handleStartAuthenticationAction -  start IT authentication");
        boolean skipCheckLocal = intent.getBooleanExtra("eu.jalvirix.cordless.SKIP_CHECK_LOCAL", false);
        // doAuth ignores the call if an authentication thread is already alive, so these flags
        // apply only when a new run starts.
        LightAuthentication.getInstance(context).doAuth(skipSerialNumber, skipCheckLocal);
    }

    /**
     * Both the connection-state manager and the application's SIP flag follow the connstate extra,
     * which reads as disconnected when absent. The blacklist flag is cleared in either case.
     */
    private void handleSipChange(Context context, Intent intent) {
        SahLog.debug(ConnectionStateReceiver.TAG, "handleSipChange - ACTION_CONN_SIP_CHANGE");
        boolean connected = intent.getBooleanExtra("eu.jalvirix.cordless.pjsip.connstate", false);
        if (connected) {
            ConnectionStateManager.setConnectedState(context);
        } else {
            ConnectionStateManager.setDisconnectedState(context);
        }
        CordlessApplication.getInstance().setIsConnectionToSipServerSucceeded(connected);
        CordlessApplication.getInstance().setUserBlackListed(false);
    }

    /**
     * Handles message 448. Only status 216, logged as RETRIEVE_OK, leads anywhere: it
     * re-authenticates with the stored skipSerialNumber and then asks the Vox for its bootstrap
     * status.
     */
    private void handleFirmwareCheck(Message msg) {
        // The firmware request is answered, so the pending reference is dropped whatever the
        // status.
        pendingThread = null;
        WebServiceResponse webServiceResponse = (WebServiceResponse) msg.obj;
        SahLog.debug(TAG, "handleDEFirmwareCheck MSG_GET_FIRMWARE_VOX_DE");
        if (webServiceResponse.getStatus() == 216) {
            SahLog.debug(TAG, "handleDEFirmwareCheck RETRIEVE_OK ask mic status");
            LightAuthentication.getInstance(context).authenticate(skipSerialNumber);
            VoxClient.getInstance().requestBootstrapStatus(handler);
        } else {
            SahLog.debug(TAG, "handleDEFirmwareCheck Not valid response received");
        }
        SahLog.debug(TAG, "handleDEFirmwareCheck DISMISS_POPUP_ACTION");
    }

    /**
     * Opens a screen only while the main activity is alive. A non-empty status other than
     * PendingCredentials opens the Vox password screen; an empty, null or pending status opens the
     * mic screen.
     */
    private void handleMicStatus(Message msg) {
        String micStatus = (String) msg.obj;
        if (!TextUtils.isEmpty(micStatus) && !micStatus.equals("PendingCredentials")) {
            if (SahMainActSwipe.isInstanceActive()) {
                SahLog.debug(TAG, "handleMICstatus mic active app in fg main act istantiated");
                localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.START_VOX_PWD_ACTIVITY"));
            } else {
                SahLog.debug(TAG, "handleMICstatus MSG_EASYBOX_MIC_STATUS_DONE mic  active app in fg main act NOT istantiated");
            }
        } else {
            if (SahMainActSwipe.isInstanceActive()) {
                SahLog.debug(TAG, "handleMICstatus mic not active app in fg main act istantiated");
                if (context != null) {
                    // Sent as a global broadcast through the stored context, unlike the
                    // password-screen intent, which goes through the local manager.
                    context.sendBroadcast(new Intent("eu.jalvirix.cordless.START_MIC_ACTIVITY"));
                }
            } else {
                SahLog.debug(TAG, "handleMICstatus MSG_EASYBOX_MIC_STATUS_DONE mic not active app in fg main act NOT istantiated");
            }
        }
    }

    /**
     * Handles the local-Vox probe result. A missing obj counts as false. Unlike the
     * LightAuthentication handler, this one does not store the result in the application.
     */
    private void handleLocalVoxAvailability(Message msg) {
        boolean localVoxAvailable = false;
        if (msg.obj != null) {
            localVoxAvailable = (boolean) msg.obj;
        }
        SahLog.debug(TAG, "handleLocalVoxAvailability Setting local vox availalbility to " + localVoxAvailable);
        CordlessApplication app = CordlessApplication.getInstance();
        if (localVoxAvailable) {
            SahLog.debug(TAG, "handleLocalVoxAvailability Vox model detected: " + app.getVoxModel());
        }
        SahLog.debug(TAG, "handleLocalVoxAvailability DISMISS_POPUP_ACTION");
        // Any pending Vox-change popup is cancelled and dismissed before the app state decides the
        // next step.
        app.setVoxChangePopupToBeShown(false);
        app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.DISMISS_POPUP_ACTION"));
        // Splash running: tell the booting UI the connection is up. Main activity alive:
        // re-authenticate. App closed: re-authenticate only when autostart is enabled.
        if (SahSplashScreenActivity.isActivityRunning()) {
            SahLog.debug(TAG, "handleLocalVoxAvailability App is booting in splash screen: sending msg wi-fi now connected.");
            Intent localConnIntent = new Intent("eu.jalvirix.cordless.action.CONNECTION_ACTION");
            // Restricted to the app's own package; message type 101 is the value the
            // connection-action receiver reads.
            localConnIntent.setPackage(app.getPackageName());
            localConnIntent.putExtra("eu.jalvirix.cordless.messtype.MESS_TYPE", 101);
            if (context != null) {
                context.sendBroadcast(localConnIntent);
            }
        } else if (SahMainActSwipe.isInstanceActive() && !SahSplashScreenActivity.isActivityRunning()) {
            SahLog.debug(TAG, "handleLocalVoxAvailability App is running: stopping everything, then trying to re-authenticate");
            LightAuthentication.getInstance(context).authenticateNow();
        } else if (!SahMainActSwipe.isInstanceActive() && !SahSplashScreenActivity.isActivityRunning()) {
            VoxPreferences autostartPref = new VoxPreferences(CordlessApplication.getInstance());
            if (autostartPref.getAutostartEnabled()) {
                SahLog.debug(TAG, "App is closed: let's authenticate.");
                LightAuthentication.getInstance(context).authenticateNow();
            }
        }
    }

    /**
     * Receives VoxClient.MSG_CHECK_LOCAL_VOX_AVAILABILITY to check for the connection through local vox.
     * Receives VoxClient.MSG_EASYBOX_MIC_STATUS_DONE to check for micStatus on vox.
     * Receives SahRequestsClient.MSG_GET_FIRMWARE_VOX_DE to check for current Vox firmware.
     */
    private Handler handler = new Handler() {
        // Created by the no-argument Handler constructor, so it uses the looper of the thread that
        // builds the receiver. Unknown codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 435:
                    SahLog.debug(TAG, "handleMessage VoxClient.MSG_CHECK_LOCAL_VOX_AVAILABILITY");
                    handleLocalVoxAvailability(msg);
                    break;
                case 504:
                    SahLog.debug(TAG, "handleMessage VoxClient.MSG_EASYBOX_MIC_STATUS_DONE");
                    handleMicStatus(msg);
                    break;
                case 448:
                    SahLog.debug(TAG, "handleMessage SahRequestsClient.MSG_GET_FIRMWARE_VOX_DE");
                    handleFirmwareCheck(msg);
                    break;
            }
        }
    };


    /**
     * Executes in a separate thread the stopAndDisableEverything instructions:
     * 1) Hangup a call if present.
     * 2) Stopping SIP service and disabling API
     * 3) Updating connection status icon
     * 4) Stopping notification service
     * 5) Stopping UDP listener service
     *
     * @param context the current context
     */
    private void stopAndDisableEverythingInThread(final Context context) {
        SahLog.debug(ConnectionStateReceiver.TAG, "stopAndDisableEverythingInThread");
        // The broadcasts run on a worker thread, while Util.setDisconnected below runs at once on
        // the calling thread. The status can therefore flip to disconnected before these stop
        // requests are sent.
        new Thread("StopSip") {
            @Override
            public void run() {
                // LocalBroadcastManager delivers on the main looper, so receivers still run on the
                // main thread even though these sends come from the worker thread.
                localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.DISMISS_POPUP_ACTION"));
                SahLog.debug(ConnectionStateReceiver.TAG, "[Thread] Hangup a call if present");
                localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.ACTION_HANGUP_CALL"));

                SahLog.debug(ConnectionStateReceiver.TAG, "[Thread] Stopping SIP service and disabling API...");
                // The SIP stop request is a global broadcast through the given context; the other
                // requests stay local to the process.
                context.sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));

                localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON"));

                Intent intentNotifService = new Intent("eu.jalvirix.cordless.service.NOTIF_SERVICE_CAN_BE_STOPPED");
                intentNotifService.putExtra("FULL_STOP", true);
                localBroadcastManager.sendBroadcast(intentNotifService);

                localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.SERVICE_CAN_BE_STOPPED"));
            }
        }.start();

        // Needs the given context to be non-null; handleDisconnected checks this before calling.
        Util.setDisconnected(context);
    }

    /**
     * By using LocalBroadcastManager performs these instructions:
     * 1) Hangup a call if present.
     * 2) Stopping SIP service and disabling API
     * 3) Updating connection status icon
     * 4) Stopping notification service
     * 5) Stopping UDP listener service
     *
     * @param context the current context
     */
    private static void stopAndDisableEverything(Context context) {
        // Same sequence as the threaded variant but synchronous and without the popup dismissal.
        // It is called from the authentication worker thread before each authentication.
        SahLog.debug(ConnectionStateReceiver.TAG, "Hangup a call if present");
        // Fetched from the application rather than a receiver field, because this static method
        // can run before any receiver has handled a broadcast.
        LocalBroadcastManager localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
        localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.ACTION_HANGUP_CALL"));

        SahLog.debug(ConnectionStateReceiver.TAG, "Stopping SIP service and disabling API...");
        context.sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));

        SahLog.debug(ConnectionStateReceiver.TAG, "Updating connection status icon...");
        localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON"));

        SahLog.debug(ConnectionStateReceiver.TAG, "Stopping app notification service...");
        Intent intentNotifService = new Intent("eu.jalvirix.cordless.service.NOTIF_SERVICE_CAN_BE_STOPPED");
        intentNotifService.putExtra("FULL_STOP", true);
        localBroadcastManager.sendBroadcast(intentNotifService);

        SahLog.debug(ConnectionStateReceiver.TAG, "Stopping UDP listener service...");
        localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.service.SERVICE_CAN_BE_STOPPED"));

        Util.setDisconnected(context);
    }

    /**
     * Singleton that runs the light authentication flow.
     */
    public static class LightAuthentication {
        /**
         * The instance, context and client are static and outlive stop(). appContext holds the
         * application context, not the caller's context, and voxClient is captured each time a new
         * instance is built.
         */
        private static LightAuthentication instance = null;
        /**
         * Assigned on every construction, so a later instance overwrites the context seen by
         * static helpers that earlier code may still be using.
         */
        private static Context appContext = null;

        /**
         * Non-null while an authentication run may be active; cleared on message 400 and by
         * stop(), which lets doAuth start a new run.
         */
        private Thread authThread = null;
        private static VoxClient voxClient = null;
        /**
         * Static so message 436 can unregister the schedule thread from the application even after
         * the singleton is rebuilt.
         */
        private static Thread wifiScheduleThread = null;

        /**
         * Returns the current instance of light authentication.
         *
         * @param context the current context
         * @return LightAuthentication instance
         */
        public static LightAuthentication getInstance(Context context) {
            // Not synchronized, and the context is used only when the instance is first built;
            // later callers' contexts are ignored.
            if (instance == null) {
                instance = new LightAuthentication(context);
            }
            return instance;
        }

        LightAuthentication(Context context) {
            appContext = context.getApplicationContext();
            // Captured once per construction; a VoxClient created later is picked up only after
            // stop() and a new getInstance.
            voxClient = VoxClient.getInstance();
        }

        /**
         * Clears the singleton instance and the authentication thread.
         */
        public void stop() {
            // Dropping the instance leaves its handler alive, so messages already posted to it are
            // still processed.
            instance = null;
            authThread = null;
        }

        /**
         * Handles the messages of the authentication flow.
         */
        private Handler handler = new Handler() {
            // Runs on the looper of the thread that built the instance. It locks the singleton so
            // message handling does not interleave with the synchronized authenticate and doAuth
            // calls.
            @Override
            public void handleMessage(Message msg) {
                synchronized (LightAuthentication.this) {
                    SahLog.debug("LightAuthentication", "handleMessage Oggetto di lock " + LightAuthentication.this);
                    boolean localVoxAvailable = false;
                    CordlessApplication app = CordlessApplication.getInstance();
                    VoxPreferences prefs = new VoxPreferences(CordlessApplication.getInstance());
                    switch (msg.what) {
                        // Final step of the post-authentication chain 400 -> 446 -> 451 -> 405:
                        // auth done, TOC read, family tag read, DNS alias read.
                        // AUTH_COMPLETED goes out before loaders and services start.
                        case 405:
                            SahLog.debug("LightAuthentication", "handleMessage VoxClient.MSG_DNS_ALIAS_LOAD_DONE");
                            app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.AUTH_COMPLETED"));
                            handleAliasLoadDone();
                            startServices();
                            break;
                        case 451:
                            SahLog.debug("LightAuthentication", "handleMessage SahRequestsClient.MSG_SET_MY_FAMILY_VOX_TAG");
                            handleGetMyFamilyTag(msg);
                            break;
                        case 446:
                            SahLog.debug("LightAuthentication", "handleMessage VoxClient.MSG_GET_DYNAMIC_OBJECT_DONE");
                            handleTocDone(msg);
                            break;
                        case 400:
                            SahLog.debug("LightAuthentication", "handleMessage VoxClient.MSG_AUTHENTICATION_DONE");
                            // authThread is cleared only after the result is handled, so a doAuth
                            // issued during that handling is still rejected.
                            handleAuthDone(msg, handler);
                            authThread = null;
                            break;
                        case 435:
                            SahLog.debug("LightAuthentication", "handleMessage VoxClient.MSG_CHECK_LOCAL_VOX_AVAILABILITY");
                            // A null obj keeps the default false, so an empty 435 marks the Vox as
                            // not locally available.
                            if (msg.obj != null) {
                                localVoxAvailable = (boolean) msg.obj;
                            }
                            SahLog.debug("LightAuthentication", "Setting local vox availalbility to " + localVoxAvailable);
                            app.setVoxIsLocallyAvailable(localVoxAvailable);
                            if (localVoxAvailable) {
                                SahLog.debug("LightAuthentication", "Vox model detected: " + app.getVoxModel());
                            }
                            break;
                        case 444:
                            SahLog.debug("LightAuthentication", "handleMessage VoxClient.MSG_GET_DEVICES_LIST_DONE");
                            // Device lists with no obj are skipped, so the camera flag and drawer
                            // are left as they were.
                            if (msg != null && msg.obj != null) {
                                List<VoxNetworkHost> hosts = (List<VoxNetworkHost>) msg.obj;
                                handleDeviceList(hosts);
                            }
                            break;
                        case 508:
                            SahLog.debug("LightAuthentication", "handleMessage VoxClient.MSG_GET_VOX_COLOR_DONE");
                            app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON"));
                            break;
                        case 436:
                            SahLog.debug("LightAuthentication", "handleMessage SahRequestsClient.MSG_CISCO_GET_SCHEDULER");
                            // Unregisters and forgets the schedule thread before reading the
                            // result, even when the status is not 201.
                            app.removeThread(wifiScheduleThread);
                            wifiScheduleThread = null;
                            WebServiceResponse webServiceResponse = (WebServiceResponse) msg.obj;
                            // Only status 201 updates the flag; any other status leaves the stored
                            // VoxHasSchedule value as it was.
                            if (webServiceResponse.getStatus() == 201) {
                                SahLog.debug("LightAuthentication", "MSG_CISCO_GET_SCHEDULER OK");
                                SahCiscoWifiScheduleList wifiSchedList = (SahCiscoWifiScheduleList) webServiceResponse.getObject();
                                List<SahCiscoWifiSchedule> liSched = wifiSchedList.getSchedList();
                                // A null or empty schedule list stores false; one or more entries
                                // store true.
                                if (liSched != null && liSched.size() > 0) {
                                    SahLog.debug("LightAuthentication", "Updating VoxHasSchedule to true for AppUsage ");
                                    prefs.setVoxHasSchedule(true);
                                } else {
                                    SahLog.debug("LightAuthentication", "Updating VoxHasSchedule to false for AppUsage ");
                                    prefs.setVoxHasSchedule(false);
                                }
                            }
                            break;
                        case 800:
                            SahLog.debug("LightAuthentication", "handleMessage ApplicationConstants.LOCAL_VOX_REACHEABLE");
                            app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.SHOW_POPUP_ACTION"));
                            break;
                        case 500:
                            SahLog.debug("LightAuthentication", "handleMessage VoxClient.MSG_FON_AVAILABILITY_DONE");
                            app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_UPDATE_DRAWER_UPDATE"));
                            break;
                    }
                }
            }
        };

        /**
         * With a SIP account pending, the loaders run, which also start the schedule thread and
         * clear the pending flag. Otherwise only the schedule thread is started.
         */
        private void handleAliasLoadDone() {
            SahLog.debug("LightAuthentication", "handleAliasLoadDone");
            if (CordlessApplication.getInstance().isSipAccountPending()) {
                handleStateLaunchLoaders();
            } else {
                startGetWifiSchedThread();
            }
        }

        /**
         * Actions performed for start up the services.
         * Starts the Notification service if the app notification setting is enabled.
         * Starts the UdpListener service if the connected devices notification is enabled
         * and the connection status is CONNECTED.
         */
        private void startServices() {
            SahLog.debug("LightAuthentication", "startServices");
            // Reads the shared preferences instance, while the message handler above builds a new
            // VoxPreferences each time.
            VoxPreferences prefs = VoxPreferences.getInstance(CordlessApplication.getInstance());
            if (prefs.getAppNotificationSetting()) {
                SahLog.debug("LightAuthentication", "starting Notification service!");
                if (appContext != null) {
                    if (CordlessApplication.getInstance().getVoxModel() != 2)
                        ;
                    appContext.startService(new Intent(appContext, NotificationService.class));
                }
            }
            // The UDP listener starts only when connection status is 0, which
            // handlePostAuthentication sets when the Vox serial number matches the stored one.
            if (prefs.getConnectedDevicesNotification()) {
                switch (CordlessApplication.getInstance().getConnectionStatus()) {
                    case 0:
                        if (appContext != null) {
                            appContext.startService(new Intent(appContext, UdpListenerService.class));
                        }
                        break;
                    default:
                        break;
                }
            }
            // SIP starts regardless of the notification settings.
            CordlessApplication.getInstance().startSipService();
        }

        /**
         * A reply without obj is a prompt: arg1 500 shows the accept popup and any other value is
         * ignored. A reply with obj carries a FailureObject whose errorCode 0 means success.
         */
        private void handleAuthDone(Message msg, Handler handler) {
            SahLog.debug("LightAuthentication", "handleAuthDone");
            if (msg.obj == null) {
                // caso senza oggetto
                switch (msg.arg1) {
                    case 500:
                        SahLog.debug("LightAuthentication", "Sending intent to show alert pop-up");
                        CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(
                                new Intent("eu.jalvirix.cordless.action.ACCEPT_POPUP"));
                        break;
                }
                SahLog.debug("LightAuthentication", "Setting thread to null (1)");
                return;
            } else {
                // caso con oggetto
                int errorCode = dismissPairingActivity(msg);
                if (errorCode == 0) {
                    // ok - success
                    handleAuthSuccess(msg, handler);
                } else {
                    handleAuthFailed(msg, errorCode);
                }
                // The application's SIP-running flag is cleared after each authentication reply
                // that carries a result.
                CordlessApplication.sipServiceRunning = false;
                return;
            }
        }

        /**
         * Authenticate now.
         */
        public synchronized void authenticateNow() {
            // Always authenticates without skipping the serial number; synchronized on the same
            // lock as doAuth.
            authenticate(false);
        }

        public void startAuthentication() {
            authenticateNow();
        }

        /**
         * Authenticate.
         *
         * @param needToSkipSerialNumber the need to skip serial number
         */
        public synchronized void authenticate(boolean needToSkipSerialNumber) {
            // Never skips the local-Vox check; only doAuth can do that.
            doAuth(needToSkipSerialNumber, false);
        }

        /**
         * Starts the authentication thread unless one is already running.
         *
         * @param needToSkipSerialNumber the need to skip the serial number
         * @param skipCheckLocal         boolean to skip the local checking
         */
        public synchronized void doAuth(boolean needToSkipSerialNumber, boolean skipCheckLocal) {
            SahLog.debug("LightAuthentication", "doAuth needToSkipSerialNumber = " +
                    needToSkipSerialNumber + " - skipCheckLocal = " + skipCheckLocal);
            // A second call while the worker is alive is only logged, so duplicate authentication
            // requests collapse into the running one.
            if (authThread != null && authThread.isAlive()) {
                SahLog.debug("LightAuthentication", "Prova a entrare: " + this);
            } else {
                SahLog.debug("LightAuthentication", "Sono entrato: " + this);
                // The worker first tears down SIP and services through stopAndDisableEverything,
                // then authenticates. Its replies arrive as messages on this instance's handler.
                authThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // stops and disables everything
                        ConnectionStateReceiver.stopAndDisableEverything(appContext);
                        SahLog.debug("LightAuthentication", "Authenticating...");
                        // Without a VoxClient the worker only tears down, no 400 ever arrives, and
                        // authThread stays set until the thread ends.
                        if (voxClient != null) {
                            if (!skipCheckLocal) {
                                // The probe and the authentication are both asynchronous, so their
                                // replies (435 and 400) can arrive in either order.
                                voxClient.checkLocalVoxAvailability(handler);
                            }
                            voxClient.authenticate(appContext, handler, false, needToSkipSerialNumber);
                        }
                    }
                });
                authThread.start();
            }
        }

        /**
         * Starts the loaders after authentication, starts the Wi-Fi scheduler thread
         * and stops the running jobs.
         */
        public void handleStateLaunchLoaders() {
            // Requests the device list (444) and the Wi-Fi schedule (436), refreshes color and Fon
            // availability, shows the camera menu if it is already flagged, then clears the
            // pending-SIP-account flag and stops background workers.
            SahLog.debug("LightAuthentication", "handleStateLaunchLoaders CALLED");
            if (voxClient != null) {
                voxClient.requestDevicesList(handler, false);
                startGetWifiSchedThread();
                // Passes no handler, so no 508 or 500 reply reaches this class from this request.
                voxClient.requestVoxColorAndFonAvailability(null);
                VoxPreferences prefs = VoxPreferences.getInstance(appContext);
                if (prefs.getHomeCameraShowMenuForCurrentVox()) {
                    CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_UPDATE_DRAWER_UPDATE"));
                }
            }
            // Cleared even without a VoxClient, so later alias-load steps skip the loaders.
            CordlessApplication.getInstance().setSipAccountPending(false);
            stopRunningJob();

        }

        /**
         * Method that actually gets the family tag assigned to the current user.
         */
        public void getFamilyTag() {
            // Starts the same family-tag request as handleTocDone, whose reply arrives as 451.
            SahRequestsClient.getInstance().newGetMyFamilyVoxTagThread(handler, appContext).start();
        }

        /**
         * Starts the thread that reads scheduler for the Wi-Fi connection.
         */
        private void startGetWifiSchedThread() {
            SahLog.debug("LightAuthentication", "startGetWifiSchedThread");
            // A new thread replaces the field on each call; only the latest one is unregistered
            // when message 436 arrives.
            wifiScheduleThread = SahRequestsClient.getInstance().newGetSchedulerThread(handler);
            CordlessApplication.getInstance().addThread(wifiScheduleThread);
            wifiScheduleThread.start();
        }

        private void stopRunningJob() {
            SahLog.debug("LightAuthentication", "stopRunningJob");
            if (voxClient != null) {
                // Stops four VoxClient workers by their numeric ids after the loaders have been
                // queued.
                voxClient.stopWorker(5);
                voxClient.stopWorker(8);
                voxClient.stopWorker(1);
                voxClient.stopWorker(9);
            }
        }

        /**
         * Sends the dismiss broadcasts and reads the error code from the reply's FailureObject;
         * msg.obj must be a FailureObject.
         */
        private static int dismissPairingActivity(Message msg) {
            LocalBroadcastManager localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
            localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.KILL_PAIRING_ACTIVITY"));

            int errorCode = ((VoxClient.FailureObject) msg.obj).errorCode;

            SahLog.debug("LightAuthentication", "dismissPairingActivity");
            localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.ALERT_DISMISS"));
            localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.DISMISS_POPUP_ACTION"));
            return errorCode;
        }

        /**
         * Marks the app connected and allows the API. With no secondary code, it continues into
         * the post-authentication chain. Code 511 switches to remote-connection handling, and any
         * other secondary code stops here.
         */
        private static void handleAuthSuccess(Message msg, Handler handler) {
            SahLog.debug("LightAuthentication", "handleAuthSuccess AUTH_SUCCESS received");
            CordlessApplication.getInstance().setAppIsConnected(true);
            CordlessApplication.getInstance().setCanUseJungoApi(true);
            if (((VoxClient.FailureObject) msg.obj).errorCode2 != null) {
                switch (((VoxClient.FailureObject) msg.obj).errorCode2) {
                    case 511:
                        handleRemoteConnection();
                        break;
                    default:
                        break;
                }
            } else {
                handlePostAuthentication(handler);
            }
        }

        /**
         * Records the Vox model, resets the setup wizard and sets the connection status. It clears
         * last-seen data and device keys when needed, marks SIP connected, and requests the
         * dynamic object, whose reply (446) continues the chain.
         */
        private static void handlePostAuthentication(Handler handler) {
            SahLog.debug("LightAuthentication", "handlePostAuthentication");
            CordlessApplication app = CordlessApplication.getInstance();
            VoxPreferences prefs = VoxPreferences.getInstance(app);
            prefs.setVoxModel(app.getVoxModel());
            SahLog.debug("LightAuthentication", "Authenticated! Get the TOC.");
            WiFiMacAddressProvider.getMacAddress(appContext);
            prefs.clearStartWizard();

            // Case-insensitive match against the stored serial number: for example, "ab12" and
            // "AB12" give status 0, while any other serial gives status 1.
            if (CordlessApplication.getInstance().getCurrentSerialNumber().equalsIgnoreCase(prefs.getVoxSerialNumber())) {
                Util.setConnectionStatusFromCode(appContext, 0);
            } else {
                Util.setConnectionStatusFromCode(appContext, 1);
            }
            // Last-seen records are wiped only while a SIP account is pending.
            if (CordlessApplication.getInstance().isSipAccountPending()) {
                SahDBAdapter sahDBAdapter = SahDBAdapter.getInstance(appContext);
                if (sahDBAdapter != null) {
                    sahDBAdapter.deleteAllLastSeen();
                }
            }
            // Same comparison as above, so a serial mismatch both sets status 1 and discards the
            // old Vox's keys.
            if (!prefs.getVoxSerialNumber().equalsIgnoreCase(CordlessApplication.getInstance().getCurrentSerialNumber())) {
                deleteDifferentVoxKeys(appContext);
            }
            if (appContext != null) {
                ConnectionStateManager.setConnectedState(appContext);
            }

            if (voxClient != null) {
                voxClient.requestDynamicObject(appContext, handler);
            } else {
                // Without a VoxClient, the chain continues with an empty 446 so the family-tag
                // step still runs.
                handler.sendEmptyMessage(446);
            }
        }

        private static void deleteDifferentVoxKeys(Context context) {
            // delete keys of old Vox
            SahLog.debug("LightAuthentication", "handleDifferentVox deleting priv and pub keys");

            // Each key is removed in its own edit and committed synchronously before push
            // registration is redone.
            SharedPreferences sharedPref = context.getSharedPreferences("eu.jalvirix.cordless.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            sharedPref.edit().remove("privKey").commit();
            sharedPref.edit().remove("pubKey").commit();

            PNSManager pnsManager = new PNSManager(context);
            // Marked unregistered first so the following registration check registers again.
            pnsManager.markUnregistered();
            pnsManager.checkRegistration();
        }

        /**
         * Handles an authentication that succeeded remotely: it uses the dynamic object cached on
         * file, sets status 1, marks SIP as not connected, and offers the Vox-change popup when
         * the Vox is locally reachable.
         */
        private static void handleRemoteConnection() {
            SahLog.debug("LightAuthentication", "handleRemoteConnection MSG_REASON_REMOTE_ACCESS received");
            CordlessApplication app = CordlessApplication.getInstance();
            if (voxClient != null) {
                VoxDynamicObject.setInstance(voxClient.loadDynamicObject(appContext));
            }
            SahLog.debug("LightAuthentication", "Using TOC read from file - VoxModel: " + VoxDynamicObject.getInstance().getModel());
            Util.setConnectionStatusFromCode(appContext, 1);
            app.setIsConnectionToSipServerSucceeded(false);
            app.setUserBlackListed(false);
            if (appContext != null) {
                app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_UPDATE_DRAWER_UPDATE"));
                if (app.isVoxChangePopupToBeShown() && app.isVoxLocallyAvailable()) {
                    app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.SHOW_POPUP_ACTION"));
                }
            }
        }

        /**
         * Marks the app disconnected, then picks the message. Code 1 uses the secondary reason, or
         * generic failure if that is null. Code 2 reports an invalid certificate, and any other
         * code sends no failure broadcast.
         */
        private static void handleAuthFailed(Message msg, int errorCode) {
            SahLog.debug("LightAuthentication", "handleAuthFailed Authentication failed!");
            Util.setDisconnected(appContext);
            CordlessApplication app = CordlessApplication.getInstance();
            if (errorCode == 1) {
                if (((VoxClient.FailureObject) msg.obj).errorCode2 != null) {
                    handleFailureReason(msg);
                } else {
                    SahLog.debug("LightAuthentication", "Failure reason code unknown");
                    app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_FAILED"));
                }
            } else {
                if (2 == errorCode) {
                    SahLog.debug("LightAuthentication", "Failure reason: invalid certificate");
                    app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_NOT_VALID_CERT"));
                }
            }
            // Evaluated after any failure broadcast, so the Vox-change popup can follow an error
            // message.
            if (app.isVoxChangePopupToBeShown() && app.isVoxLocallyAvailable()) {
                app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.SHOW_POPUP_ACTION"));
            }
        }

        private static void handleFailureReason(Message msg) {
            SahLog.debug("LightAuthentication", "handleFailureReason Failure reason code: " + ((VoxClient.FailureObject) msg.obj).errorCode2);

            LocalBroadcastManager localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();

            // Maps each secondary code to one screen action. For example, 502 asks to check
            // connectivity and 509 sends nothing. 516 asks for the Vox password and then also
            // sends the generic failure, and unlisted codes send only the generic failure.
            switch (((VoxClient.FailureObject) msg.obj).errorCode2) {
                case 502:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_CHECK_CONNECTIVITY"));
                    break;
                case 503:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_RETRY_LATER"));
                    break;
                case 504:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_CHECK_DISPLAY"));
                    break;
                case 506:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_CERTIFICATE_PENDING"));
                    break;
                case 507:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_PAIRING_TIMEDOUT"));
                    break;
                case 508:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_REFUSED_BY_USER"));
                    break;
                case 509:
                case 510:
                case 512:
                case 517:
                    break;
                case 516:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_ERROR_ASK_VOX_PASSWORD"));
                    // falls through to the generic failure
                default:
                    localBroadcastManager.sendBroadcast(new Intent("eu.jalvirix.cordless.action.AUTH_FAILED"));
            }
        }

        /**
         * Scans the hosts on a separate thread. It can only set the camera flag to true, never
         * back to false, and then refreshes the drawer.
         */
        private void handleDeviceList(final List<VoxNetworkHost> hosts) {
            SahLog.debug("LightAuthentication", "handleDeviceList");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VoxPreferences prefs = new VoxPreferences(appContext);

                    if (IPCameraConnectionClient.getFirstCameraFromHosts(hosts).size() > 0) {
                        prefs.setHomeCameraShowMenuForCurrentVox(true);
                    }
                    CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.service.NOTIF_UPDATE_DRAWER_UPDATE"));
                }
            }).start();

        }

        private void handleTocDone(Message msg) {
            SahLog.debug("LightAuthentication", "handleTocDone");
            if (msg.obj != null) {
                SahLog.debug("LightAuthentication", "TOC file read from Vox - VoxModel: " + ((VoxDynamicObject) msg.obj).getModel());
                // The second line is enabled from the dynamic object's active trunk. A null obj,
                // as from the fallback 446, leaves the setting unchanged.
                CordlessApplication.getInstance().setSecondLineEnabled(((VoxDynamicObject) msg.obj).hasActiveTrunk());
            }
            // Moves the chain on to the family-tag request, answered as 451.
            SahRequestsClient.getInstance().newGetMyFamilyVoxTagThread(handler, appContext).start();
        }

        private void handleGetMyFamilyTag(Message msg) {
            SahLog.debug("LightAuthentication", "handleGetMyFamilyTag");
            VoxPreferences preferences = VoxPreferences.getInstance(CordlessApplication.getInstance());
            WebServiceResponse wsr = (WebServiceResponse) msg.obj;
            boolean forceNoTag = false;
            // A null reply or a status other than 200 forces the placeholder path and leaves any
            // stored tag in place.
            if (wsr == null || wsr.getStatus() != 200) {
                forceNoTag = true;
            } else {
                JSONObject jsonObject = wsr.getJsonObj();
                String tag = "";
                try {
                    // A 200 reply without a "tag" field stores an empty tag, which then triggers
                    // the tag-selection broadcast below.
                    tag = jsonObject.getString("tag");
                } catch (JSONException e) {
                    SahLog.error("LightAuthentication", "In Handler MSG_GET_VOX_FAMILY_TAG " + e.getMessage());
                }
                preferences.setMyFamilyVoxTag(tag);
            }

            // Only an empty stored tag is replaced by "no_response". For example, a failed request
            // with no earlier tag stores "no_response" and reports the tag as just read.
            if (forceNoTag) {
                if (TextUtils.equals(preferences.getMyFamilyVoxTag(), "")) {
                    preferences.setMyFamilyVoxTag("no_response");
                }
            }

            // An empty tag asks the user to choose one; any other value, including the
            // placeholder, is reported as just read.
            if (TextUtils.equals(preferences.getMyFamilyVoxTag(), "")) {
                CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.action.MY_FAMILY_VOX_SELECTION_TAG_ACTION"));
            } else {
                CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.action.MY_FAMILY_TAG_VOX_JUST_READ"));
            }

            if (voxClient != null) {
                voxClient.requestRemoteAccessSettings(handler);
            } else {
                // Without a VoxClient, the chain still ends with 405 so services start.
                handler.sendEmptyMessage(405);
            }
        }
    }
}
