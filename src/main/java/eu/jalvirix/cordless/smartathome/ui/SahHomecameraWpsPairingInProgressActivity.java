/*
 * Drives the screen that pairs a home camera by WPS push button, or, in other launch modes, only
 * shows a fixed error or no-camera message with its buttons. In the two WPS modes it sends a
 * StartPushButton command through VoxClient and runs a countdown of up to two minutes. Meanwhile a
 * background thread reads UDP multicast events on the application-wide socket and rebroadcasts
 * them locally. Event 206 leads to the stop broadcast, which stopReceiver turns into the success
 * layout. If the countdown ends first, the connected-camera list is usually compared with the
 * stored camera count to choose success or failure; the shown layout and remaining time survive
 * recreation through the saved state.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraFireAndForget;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraLoader;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SahHomecameraWpsPairingInProgressActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SahHomecameraWpsPairingInProgressActivity.class.getName();
    /**
     * Intent extra key holding the launch mode. The mode constants below count up from 1, so
     * WPS_PAIRING is 1, WPS_RETRY 2, NO_CAMERA_FOUND 3, REMOTE_ADD_ERROR 4 and FIRST_ACCESS_ERROR
     * 5. A missing extra reads as 0 and matches none of them.
     */
    public static String LAUNCH_MODE_EXTRA = "LAUNCHEDACTIVITY";
    public static int MODE_WPS_PAIRING = 1;
    public static int MODE_WPS_RETRY = MODE_WPS_PAIRING + 1;
    public static int MODE_NO_CAMERA_FOUND = MODE_WPS_RETRY + 1;
    public static int MODE_REMOTE_ADD_ERROR = MODE_NO_CAMERA_FOUND + 1;
    public static int MODE_FIRST_ACCESS_ERROR = MODE_REMOTE_ADD_ERROR + 1;
    /**
     * Current countdown; it is replaced on each startCountdown and cancelled on stop, cancel,
     * finish and state saving.
     */
    private CountDownTimer timer = null;
    private VoxClient voxClient;
    private LinearLayout bottomLayout;
    /**
     * These four rows are looked up only in the WPS modes, and the no-camera and dismiss rows only
     * in their own modes; the rest stay null, so startCountdown and the show methods, which touch
     * these rows, belong to the WPS modes.
     */
    private LinearLayout cancelPairingLayout, okPairingLayout, cancelLayout, tryAgainLayout;
    private LinearLayout noCameraCancelLayout, noCameraTryAgainLayout;
    private LinearLayout okDismissLayout;
    private ImageView checkOk, checkFail;
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Bundle keys for the remaining countdown and the shown WPS layout, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private final String remainingTimeKey = "REMAINING_TIME";
    private final String wpsLayoutKey = "WPS_LAYOUT";
    /**
     * Milliseconds left on the countdown, overwritten on every tick, so a recreated screen resumes
     * from, e.g., about 90000 after 30 seconds instead of restarting at 120000.
     */
    private long remainingTime = 120000; // milliseconds (2 minutes)
    /**
     * Which WPS layout is shown: 0 countdown, 1 failed, 2 succeeded. It is set by startCountdown,
     * showPairingFailed and showPairingSucceeded and used to rebuild the screen after recreation.
     */
    private int wpsLayout = 0;
    private int launchMode;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Camera count read from the database when the countdown ends; the fetched camera list must be
     * larger than this for the pairing to count as successful.
     */
    private long previousCameraCount;
    /**
     * Written on the UI thread and read by the listener thread's loop, hence volatile; false makes
     * the loop exit after its current receive ends.
     */
    private volatile Boolean listening = true;
    /**
     * Set when state is saved during a running countdown, so onResume of the same instance
     * restarts the cancelled timer from remainingTime.
     */
    private boolean timerPaused = false;

    /**
     * Registered only between onResume and onPause, so it handles the stop broadcast only while
     * the screen is in the foreground. It cancels the countdown so onFinish cannot later run the
     * camera check, then shows success. LocalBroadcastManager delivers on the main thread, which
     * lets it touch views although the listener thread sent the broadcast.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("eu.jalvirix.cordless.service.ACTION_STOP_WPS_PAIRING")) {
                SahLog.debug(TAG, "Stop wps pairing event received, closing activity..");
                if (timer != null) {
                    timer.cancel();
                }
                showPairingSucceeded();
            }
        }
    };

    /**
     * Runs the camera lookup on the shared thread pool rather than the default serial AsyncTask
     * executor, so it does not wait behind other queued tasks.
     */
    private void checkConnectedCameras() {
        ConnectedCamerasTask task = new ConnectedCamerasTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the VOX-connected cameras off the UI thread and hands the list to handleCameraList,
     * which onPostExecute runs on the UI thread.
     */
    private class ConnectedCamerasTask extends AsyncTask<Void, Void, List<IPCameraObject>> {
        protected List<IPCameraObject> loadCameras(Void... params) {
            return IPCameraConnectionClient.getVoxConnectedCameras();
        }
        
        @Override
        protected List<IPCameraObject> doInBackground(Void... params) {
            return loadCameras(params);
        }

        @Override
        protected void onPostExecute(List<IPCameraObject> response) {
            handleCameraList(response);
        }

        /**
         * Compares the fetched list with previousCameraCount: with 2 stored cameras, a list of 3
         * means success and a list of 2 or fewer means failure.
         */
        protected void handleCameraList(List<IPCameraObject> response) {
            // No camera beyond those known before the countdown means the pairing failed.
            if (response.size() <= previousCameraCount) {
                showPairingFailed();
            } else {
                if (response.size() > previousCameraCount) {
                    // Before success is shown, the cameras are registered with the notification
                    // server in the background, but only when a VoxClient exists and the
                    // application reports itself disconnected.
                    if (voxClient != null && CordlessApplication.getInstance().isDisconnected()) {
                        new IPCameraFireAndForget.AsyncRegisterNotificationServerToCameras(response)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    showPairingSucceeded();
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. LAUNCH_MODE_EXTRA picks which layouts and button
        // rows below are used.
        launchMode = extras.getInt(LAUNCH_MODE_EXTRA);

        setContentView(R.layout.sah_camera_pairing_progress_layout);

        // Phones are locked to portrait; tablets keep free rotation and rely on the saved state to
        // survive it.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();

        // binds only the button rows that belong to the launch mode
        bindViews();

        voxClient = VoxClient.getInstance();

        // Both WPS modes share the countdown flow and differ only in the buttons shown after a
        // failure.
        if (launchMode == MODE_WPS_PAIRING || launchMode == MODE_WPS_RETRY) {
            // this is the default value for initializing the countdown
            remainingTime = 120000;
            // vedo a colpo sicuro quella che setto di default
            wpsLayout = 0;
            // On recreation the saved time and layout are restored and no new StartPushButton is
            // sent; only a fresh start sends it.
            if (savedInstanceState != null) {
                remainingTime = savedInstanceState.getLong(remainingTimeKey, 120000);
                wpsLayout = savedInstanceState.getInt(wpsLayoutKey, 0);
            } else {

                if (voxClient != null) {
                    voxClient.sendWpsCommand(null, "StartPushButton:", false);
                }

            }
            // Rebuilds the layout saved before recreation; a fresh start always lands in case 0.
            switch (wpsLayout) {
                case 0:
                    // wps_pairing
                    if (CordlessApplication.getInstance().multicastSocket == null
                            || CordlessApplication.getInstance().multicastSocket.isClosed()) {
                        // The listener thread is started only when the shared socket is absent or
                        // closed, so a thread still reading an open socket is not duplicated.
                        try {
                            listening = true;
                            startListening();
                        } catch (Exception e) {
                            SahLog.debug(TAG, "exception e = " + e.getMessage());
                        }
                    }
                    // this takes care of saving a reference to the timer
                    startCountdown();
                    break;
                // A result already reached is shown again without a countdown, and the listener is
                // stopped because no more events are needed.
                case 1:
                    // pairing failed
                    listening = false;
                    stopListening();
                    showPairingFailed();
                    break;
                case 2:
                    // pairing succeded
                    listening = false;
                    stopListening();
                    showPairingSucceeded();
                    break;
                default:
                    // this should never happen, but the timer must be started
                    // when the layout is freshly recreated with no previous
                    // state
                    if (CordlessApplication.getInstance().multicastSocket == null
                            || CordlessApplication.getInstance().multicastSocket.isClosed()) {
                        try {
                            listening = true;
                            startListening();
                        } catch (Exception e) {
                            SahLog.debug(TAG, "exception e = " + e.getMessage());
                        }
                    }
                    startCountdown();
                    SahLog.debug(TAG, "No valid layout has been given, so initPairing");
                    break;
            }
        } else if (launchMode == MODE_NO_CAMERA_FOUND) {
            // No-camera mode shows only its own two buttons and message; no WPS command, listener
            // or countdown is started.
            noCameraCancelLayout.setVisibility(View.VISIBLE);
            noCameraTryAgainLayout.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.homecamera_no_previous_camera_found));
        } else {
            // Both error modes show the fail icon and the single dismiss button and differ only in
            // the message. Any other mode value leaves the layout as inflated.
            if (launchMode == MODE_REMOTE_ADD_ERROR) {
                checkFail.setVisibility(View.VISIBLE);
                checkOk.setVisibility(View.GONE);
                okDismissLayout.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.homecamera_remote_add_error));
            } else if (launchMode == MODE_FIRST_ACCESS_ERROR) {
                checkFail.setVisibility(View.VISIBLE);
                checkOk.setVisibility(View.GONE);
                okDismissLayout.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.homecamera_remote_fist_access_error));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each button finishes with its own result code, except try again, which restarts pairing
        // in place.
        switch (v.getId()) {
            case R.id.wpsCameraCancelPairingLayout:
                if (voxClient != null) {
                    voxClient.sendWpsCommand(null, "Stop:", false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                // RESULT_OK is -1, so RESULT_OK - 1 is -2, a result distinct from both RESULT_OK
                // and RESULT_CANCELED (0). The no-camera cancel and dismiss buttons return the
                // same -2.
                setResult(Activity.RESULT_OK - 1);
                finish();
                break;
            case R.id.wpsCameraOKPairingLayout:
                // Accepting a successful pairing clears the loader's static pending flag before
                // returning RESULT_OK.
                SahHomeCameraLoader.pairingPending = false;
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.wpsCameraCancelLayout:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.wpsCameraTryAgainLayout:
                // Try again repeats the fresh-start steps: a new StartPushButton command, the
                // listener if its socket is closed, and a full two-minute countdown.
                if (voxClient != null) {
                    voxClient.sendWpsCommand(null, "StartPushButton:", false);
                }
                if (CordlessApplication.getInstance().multicastSocket == null
                        || CordlessApplication.getInstance().multicastSocket.isClosed()) {
                    listening = true;
                    startListening();
                }
                remainingTime = 120000;
                startCountdown();
                break;
            case R.id.noCameraFoundCancelLayout:
                setResult(Activity.RESULT_OK - 1);
                finish();
                break;
            case R.id.noCameraFoundTryAgainLayout:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.okDismissActivityLayout:
                setResult(Activity.RESULT_OK - 1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Switches back to the countdown layout and starts a timer from remainingTime. Callers set
     * that value beforehand: 120000 on try again, or the saved value on recreation or resume.
     */
    private void startCountdown() {
        // wps pairing layout
        wpsLayout = 0;
        checkOk.setVisibility(View.GONE);
        checkFail.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // different button rows
        cancelPairingLayout.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.GONE);
        okPairingLayout.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);

        // set countdown
        SahLog.debug(TAG, "Creating timer with time = " + remainingTime);
        // Ticks once per second; each tick stores the time left so it can be saved and resumed.
        timer = new CountDownTimer(remainingTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, e.g. 119999 ms shows as 119.
                statusText.setText(String.format(getString(R.string.homecamera_pairing_in_progress_message),
                        millisUntilFinished / 1000));
                remainingTime = millisUntilFinished;
            }

            // When time runs out the device is told to stop and the outcome is decided. Vox model
            // 3 goes straight to failure, while other models compare the camera list against the
            // database count. That check is asynchronous, so the status text is cleared and the
            // progress layout stays until handleCameraList picks a layout.
            @Override
            public void onFinish() {
                // stop the vox-client if still running
                SahLog.debug(TAG, "Time is up!");
                if (voxClient != null) {
                    voxClient.sendWpsCommand(null, "Stop:", false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                if (CordlessApplication.getInstance().getVoxModel() == 3) {
                    showPairingFailed();
                } else {
                    statusText.setText("");
                    // The count is snapshotted here, so handleCameraList compares against the
                    // cameras known when the countdown ended. If no adapter is returned, the
                    // previous value (initially 0) stays.
                    SahDBAdapter sahDBAdapter = SahDBAdapter.getInstance(getApplicationContext());
                    if (sahDBAdapter != null) {
                        previousCameraCount = sahDBAdapter.countCameraHosts();
                    }
                    checkConnectedCameras();
                }
            }
        };
        timer.start();
    }

    /**
     * Shows the failure icon and text and records wpsLayout 1 for recreation; the button rows
     * shown depend on the launch mode.
     */
    private void showPairingFailed() {
        SahLog.debug(TAG, "WPS pairing failed");
        // pairing failed layout
        wpsLayout = 1;
        progressBar.setVisibility(View.GONE);
        statusText.setText(R.string.homecamera_pairing_failed_message);
        checkFail.setVisibility(View.VISIBLE);
        checkOk.setVisibility(View.GONE);
        // First pairing offers cancel and try again. A retry offers only the cancel-pairing row,
        // which sends Stop and returns -2.
        if (launchMode == MODE_WPS_PAIRING) {
            // different rows for the button list
            cancelPairingLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            okPairingLayout.setVisibility(View.GONE);
            tryAgainLayout.setVisibility(View.VISIBLE);
        } else if (launchMode == MODE_WPS_RETRY) {
            cancelPairingLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
            okPairingLayout.setVisibility(View.GONE);
            tryAgainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reached from the stop broadcast, from the camera check, or from a restored layout 2. It
     * records wpsLayout 2 and leaves only the OK row, whose click returns RESULT_OK.
     */
    private void showPairingSucceeded() {
        SahLog.debug(TAG, "WPS pairing succeded");
        // pairing succeded layout
        wpsLayout = 2;
        statusText.setText(R.string.homecamera_pairing_successful_message);
        // only the sendTo -> successLayout is needed
        cancelPairingLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        okPairingLayout.setVisibility(View.VISIBLE);
        tryAgainLayout.setVisibility(View.GONE);
        checkOk.setVisibility(View.VISIBLE);
        checkFail.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Looks up the common views, then only the button rows and click listeners of the current
     * launch mode, so launchMode must be read before this runs. No-camera mode also sets its fail
     * icon here.
     */
    private void bindViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.VISIBLE);
        checkOk = (ImageView) findViewById(R.id.check_ok);
        checkFail = (ImageView) findViewById(R.id.check_fail);
        progressBar = (ProgressBar) findViewById(R.id.wpsCameraProgressBar);
        statusText = (SaHTextView) findViewById(R.id.wpsCameraPairingProgressText);

        if (launchMode == MODE_WPS_PAIRING || launchMode == MODE_WPS_RETRY) {
            cancelPairingLayout = (LinearLayout) bottomLayout.findViewById(R.id.wpsCameraCancelPairingLayout);
            okPairingLayout = (LinearLayout) bottomLayout.findViewById(R.id.wpsCameraOKPairingLayout);
            cancelLayout = (LinearLayout) bottomLayout.findViewById(R.id.wpsCameraCancelLayout);
            tryAgainLayout = (LinearLayout) bottomLayout.findViewById(R.id.wpsCameraTryAgainLayout);
            cancelPairingLayout.setOnClickListener(this);
            okPairingLayout.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            tryAgainLayout.setOnClickListener(this);
        } else if (launchMode == MODE_NO_CAMERA_FOUND) {
            noCameraCancelLayout = (LinearLayout) bottomLayout.findViewById(R.id.noCameraFoundCancelLayout);
            noCameraTryAgainLayout = (LinearLayout) bottomLayout.findViewById(R.id.noCameraFoundTryAgainLayout);
            checkFail.setVisibility(View.VISIBLE);
            checkOk.setVisibility(View.GONE);
            noCameraTryAgainLayout.setOnClickListener(this);
            noCameraCancelLayout.setOnClickListener(this);
        } else if (launchMode == MODE_REMOTE_ADD_ERROR || launchMode == MODE_FIRST_ACCESS_ERROR) {
            okDismissLayout = (LinearLayout) bottomLayout.findViewById(R.id.okDismissActivityLayout);
            okDismissLayout.setOnClickListener(this);
        }
    }

    /**
     * Pairs with the registration in onResume; failures are only logged so the pause still
     * completes.
     */
    @Override
    public void onPause() {
        try {
            localBroadcastManager.unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            SahLog.warn(TAG, "Not possible to unregister - ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            localBroadcastManager.registerReceiver(stopReceiver,
                    new IntentFilter("eu.jalvirix.cordless.service.ACTION_STOP_WPS_PAIRING"));
        } catch (Exception e) {
            SahLog.warn(TAG, "Not possible to register receiver - ", e);
        }
        // Restarts a countdown that onSaveInstanceState cancelled while this same instance stayed
        // alive.
        if (timerPaused) {
            timerPaused = false;
            startCountdown();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the listener loop and closes the shared socket when the screen goes away, whatever
        // the launch mode.
        stopListening();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cancels the timer so it cannot tick after the state is saved; only a running countdown
        // (wpsLayout 0) is marked for restart in onResume. The time and layout are then stored for
        // a recreated instance.
        if (timer != null) {
            timerPaused = wpsLayout == 0;
            timer.cancel();
        }
        // save the remaining time am also context of the displayed layout
        outState.putLong(remainingTimeKey, remainingTime);
        outState.putInt(wpsLayoutKey, wpsLayout);
        super.onSaveInstanceState(outState);
    }

    /**
     * Last handled notify number. A message with the same number is ignored, so repeats of one
     * event are acted on once; since it starts at 0, a first message numbered 0 is also ignored.
     */
    private int lastEventCode = 0;
    /**
     * Groups 2 and 4 hold the numbers of the first two name:number lines, and group 6 holds
     * optional trailing text starting with a letter. For "NOTIFY:12\nEVENT:206", group 2 is 12 and
     * group 4 is 206.
     */
    private Pattern eventPattern = Pattern.compile("(\\w+):(\\d+)\n(\\w+):(\\d+)(\n\r\n)?([a-zA-Z].+)?");
    /**
     * Datagrams longer than 256 bytes are truncated to this buffer's size on receive.
     */
    private byte[] receiveBuffer = new byte[256];

    /**
     * Handles one datagram per call: it opens and joins the shared socket if needed, blocks for a
     * packet, and turns a new event number into local broadcasts. The listener thread calls it
     * repeatedly.
     */
    private void receiveMulticastEvent(InetAddress broadcastIP, Integer port) throws IOException {
        SahLog.debug(TAG, " listenAndWaitAndThrowIntent broadcastIP = " + broadcastIP.getHostAddress());

        // (re)open the shared socket only when there is none open
        if (CordlessApplication.getInstance().multicastSocket == null
                || CordlessApplication.getInstance().multicastSocket.isClosed()) {
            // The socket is kept in the application object, so it outlives this activity.
            CordlessApplication.getInstance().multicastSocket = new MulticastSocket(port);
            CordlessApplication.getInstance().multicastSocket.joinGroup(broadcastIP);
        }

        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        SahLog.debug(TAG, "Waiting for UDP broadcast");
        // Blocks until a packet arrives or until stopListening closes the socket, which makes this
        // throw.
        CordlessApplication.getInstance().multicastSocket.receive(packet);

        String message = new String(packet.getData(), 0, packet.getLength()).trim();
        SahLog.debug(TAG, "ricevuto(1): " + message);
        if (!TextUtils.isEmpty(message) && message.contains("EVENT")) {
            // The notify number is the text between "NOTIFY:" and "EVENT". For
            // "NOTIFY:12\nEVENT:206" that is "12\n", which becomes 12 after the newline is
            // replaced and the result trimmed.
            String codeStr = message.split("NOTIFY:")[1].split("EVENT")[0];
            int code = Integer.parseInt(codeStr.replace('\n', ' ').trim());

            if (code != lastEventCode) {
                SahLog.debug(TAG, "ricevuto: " + message);
                lastEventCode = code;

                Matcher matcher = eventPattern.matcher(message);
                if (matcher.find()) {
                    SahLog.debug(TAG, "Notify: " + matcher.group(2));
                    SahLog.debug(TAG, "Event: " + matcher.group(4));
                    SahLog.debug(TAG, "Host: " + matcher.group(6));
                }

                // The event number from group 4 picks the broadcasts. Unlisted numbers send
                // nothing but have already updated lastEventCode.
                switch (Integer.parseInt(matcher.group(4))) {

                    // WPS Pairing completato
                    case 206:
                        SahLog.debug(TAG, "++ new device connected through wps");
                        // NEW DEVICE CONNECTED
                        broadcastAction("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
                        broadcastAction("eu.jalvirix.cordless.service.ACTION_STOP_WPS_PAIRING");
                        break;

                    case 300:
                    case 310:
                        SahLog.debug(TAG, "++ new device connected event received");
                        // NEW DEVICE CONNECTED
                        broadcastAction("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
                        break;
                        
                    //DEVICE DISCONNECTED
                    case 301:
                    case 311:
                        SahLog.debug(TAG, "-- device disconnected event received");
                        // DEVICE DISCONNECTED
                        broadcastAction("eu.jalvirix.cordless.service.ACTION_DEVICE_DISCONNECTED");
                        break;
                        
                    default:

                        break;
                }

            }
        }
    }
    
    /**
     * Sends an action-only intent through the local manager, so only receivers in this process see
     * it.
     */
    private void broadcastAction(String action) {
        SahLog.debug(TAG, "broadcastIntent: " + action);
        localBroadcastManager.sendBroadcast(new Intent(action));
    }

    private void startListening() {
        SahLog.debug(TAG, "startListenForUDPBroadcast ");
        Thread uplinkUDPBroadcastThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    InetAddress broadcastIP = InetAddress.getByName("239.0.1.1");
                    
                    SahLog.debug(TAG, "startListenForUDPBroadcast multicast ip:" + broadcastIP.getHostAddress());
                    Integer port = 10300;

                    while (listening) {
                        // A failing receive, including one ended by closing the socket, is logged
                        // and the loop rechecks listening; if it is still true, the next call
                        // reopens the socket.
                        try {
                            receiveMulticastEvent(broadcastIP, port);
                        } catch (Exception e) {
                            SahLog.error(TAG, "socket closed, will restart if allowed to");
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Reached only if resolving the group address fails, since the inner catch
                    // absorbs receive errors.
                    SahLog.warn(TAG, "no longer listening for UDP broadcasts cause of error " + e.getMessage());
                    stopListening();
                }
            }
        });
        uplinkUDPBroadcastThread.start();
    }
    
    /**
     * Clears listening before closing, so the listener loop exits once its blocked receive throws.
     * Leaving the group may fail, but close still runs.
     */
    void stopListening() {
        SahLog.debug(TAG, "stop listening...");
        listening = false;
        if (CordlessApplication.getInstance().multicastSocket != null) {
            try {
                CordlessApplication.getInstance().multicastSocket.leaveGroup(InetAddress.getByName("239.0.1.1"));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            CordlessApplication.getInstance().multicastSocket.close();
        }
    }
}
