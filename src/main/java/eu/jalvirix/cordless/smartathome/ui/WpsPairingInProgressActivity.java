/*
 * Screen for a push-button WPS pairing session on the gateway. On first creation it sends
 * StartPushButton, then shows a 120-second countdown and listens on a multicast UDP socket for
 * network event notifications. Each new notification is parsed into an event code and re-broadcast
 * as a local intent. This activity's own receiver catches the stop-pairing intent and switches the
 * screen to success. The layout state and remaining time are saved and restored, and time spent
 * paused is subtracted on resume, so the countdown continues across rotation or backgrounding. The
 * socket lives on the application object, and the volatile listening flag controls the listener
 * thread's loop.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WpsPairingInProgressActivity extends Activity implements View.OnClickListener {

    private final static String TAG = WpsPairingInProgressActivity.class.getSimpleName();
    private LocalBroadcastManager broadcastManager;

    private TextView bottomButton;
    private ProgressBar progressBar;
    private SaHTextView statusText;
    private LinearLayout bottomLayout, cancelLayout, retryLayout;
    private ImageView check_ok, check_fail;

    private VoxClient voxClient;
    private VoxPreferences voxPreferences;

    /**
     * Null means no countdown is running; startPairingTimer only builds a timer when this is null,
     * so every stop path also nulls it.
     */
    private CountDownTimer pairingTimer = null;

    private final String remainingTimeKey = "REMAINING_TIME";
    private final String backgroundTimeKey = "BACKGROUND_TIME";
    private final String wpsLayoutKey = "WPS_LAYOUT";

    /**
     * The pairing window, 120000 ms or two minutes; reset to this value on retry.
     */
    private long remainingTime = 120000L;
    /**
     * -1 means not yet paused; onResume subtracts elapsed time only when this is positive.
     */
    private long backgroundTimestamp = -1;
    /**
     * 0 is counting down, 1 is failure and 2 is success, set by startPairingTimer,
     * showPairingFailure and showPairingSuccess.
     */
    private int layoutState = 0;
    /**
     * Volatile so the listener thread sees the main thread clearing it. The loop tests it only
     * between receives, so stopListening also closes the socket to break a blocked receive.
     */
    private volatile Boolean listening = true;
    /**
     * Chooses between the failed and the expired message in showPairingFailure.
     */
    private boolean wpsAvailable = true;

    private boolean guestPairing = false;

    /**
     * Triggered by the intent that receiveUdpNotification broadcasts for event 206. The timer is
     * cancelled first so its onFinish cannot replace the success screen with a failure.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("eu.jalvirix.cordless.service.ACTION_STOP_WPS_PAIRING")) {
                SahLog.debug(TAG, "Stop wps pairing event received, closing activity..");
                if (pairingTimer != null) {
                    pairingTimer.cancel();
                    pairingTimer = null;
                }

                showPairingSuccess();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle extras = getIntent().getExtras();
        guestPairing = false;
        if (extras != null) {
            guestPairing = extras.getBoolean("IS_GUEST_PAIRING_TAG");
        }
        broadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
        remainingTime = 120000L;
        layoutState = 0;

        voxClient = VoxClient.getInstance();
        voxPreferences = VoxPreferences.getInstance(this);

        // A restored instance reads its state from the bundle and does not resend StartPushButton;
        // only a fresh start begins pairing on the gateway.
        if (savedInstanceState != null) {
            remainingTime = savedInstanceState.getLong(remainingTimeKey, 120000L);
            backgroundTimestamp = savedInstanceState.getLong(backgroundTimeKey, -1);
            layoutState = savedInstanceState.getInt(wpsLayoutKey, 0);
        } else {
            if (voxClient != null) {
                voxClient.sendWpsCommand(null, "StartPushButton:", guestPairing);
            }
        }

        // WPS counts as available only for model value 3, and only when the IGMP table text does
        // not contain the missing-file message; an exception or empty content leaves it true.
        if (voxPreferences.getVoxModel() == 3) {
            wpsAvailable = true;
            String fileContent = "";
            try {
                fileContent = Util.readIgmpTable();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(fileContent)
                    && fileContent.contains("No such file or directory")) {
                wpsAvailable = false;
            }
        } else {
            wpsAvailable = false;
        }

        setContentView(R.layout.wps_pairing_progress_layout);

        bindViews();
    }

    /**
     * Bind fields to views in layout
     */
    private void bindViews() {
        check_ok = (ImageView) findViewById(R.id.check_ok);
        check_fail = (ImageView) findViewById(R.id.check_fail);
        progressBar = (ProgressBar) findViewById(R.id.wpsProgressBar);
        statusText = (SaHTextView) findViewById(R.id.wpsPairingProgressText);
        bottomLayout = (LinearLayout) findViewById(R.id.wpsBottomLayout);
        cancelLayout = (LinearLayout) findViewById(R.id.wpsCancelLayout);
        retryLayout = (LinearLayout) findViewById(R.id.wpsRetryLayout);

        bottomButton = (TextView) findViewById(R.id.wpsBottomButton);

        bottomLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bottom button reads Cancel while counting and Ok after success. Either way, it
            // and the cancel layout send Stop, cancel the timer and close the screen.
            case R.id.wpsBottomLayout:
            case R.id.wpsCancelLayout:
                //stop push button
                if (voxClient != null) {
                    voxClient.sendWpsCommand(null, "Stop:", guestPairing);
                }
                if (pairingTimer != null) {
                    pairingTimer.cancel();
                    pairingTimer = null;
                }
                finish();
                break;
            case R.id.wpsRetryLayout:
                //start push button again
                if (voxClient != null) {
                    voxClient.sendWpsCommand(null, "StartPushButton:", guestPairing);
                }
                // The listener is restarted only if the shared socket is missing or closed, so a
                // still-open socket keeps its existing thread.
                if (CordlessApplication.getInstance().multicastSocket == null ||
                        CordlessApplication.getInstance().multicastSocket.isClosed()) {
                    listening = true;
                    startListenForUdp();
                }
                remainingTime = 120000L;
                // The timer was nulled when it finished or was stopped, so retry builds a fresh
                // one from the full 120 s.
                startPairingTimer();
                break;

            default:
                break;
        }
    }


    private void startPairingTimer() {
        // Resets the view to the counting state. The timer runs from the current remainingTime, so
        // a restored screen with 60000 ms left shows 59 after the first tick.
        layoutState = 0;

        check_ok.setVisibility(View.GONE);
        check_fail.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        bottomLayout.setVisibility(View.VISIBLE);
        bottomButton.setText(R.string.cancel);

        retryLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);

        SahLog.debug(TAG, "Creating timer with time = " + remainingTime);
        if (pairingTimer == null) {
            pairingTimer = new CountDownTimer(remainingTime, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Integer division turns milliseconds into whole seconds for the label.
                    // Storing millisUntilFinished keeps the value that onSaveInstanceState writes
                    // up to date.
                    statusText.setText(String.format(getString(R.string.wifi_section_push_button_label), millisUntilFinished / 1000));
                    remainingTime = millisUntilFinished;
                }

                // Reaching zero sends Stop and calls showPairingFailure with false, so the message
                // shown depends only on wpsAvailable. Nulling the timer lets a retry create a new
                // one.
                public void onFinish() {
                    SahLog.debug(TAG, "Time is up!");
                    if (voxClient != null) {
                        voxClient.sendWpsCommand(null, "Stop:", guestPairing);
                    }
                    if (pairingTimer != null) {
                        pairingTimer.cancel();
                        pairingTimer = null;
                    }
                    showPairingFailure(false);
                }
            };
            pairingTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (pairingTimer != null) {
            pairingTimer.cancel();
            pairingTimer = null;
        }
        // stopListening closes the socket held on the application object, which ends the listener
        // thread started by this screen.
        backgroundTimestamp = System.currentTimeMillis();
        stopListening();
        super.onDestroy();
    }

    private void showPairingFailure(boolean expiredTime) {
        SahLog.debug(TAG, "WPS pairing failed");
        layoutState = 1;
        // The failed message appears only when WPS is available and time has not expired;
        // otherwise the expired message is shown.
        if (wpsAvailable && !expiredTime) {
            statusText.setText(R.string.wifi_section_pairing_failed_label);
        } else {
            statusText.setText(R.string.wifi_section_pairing_expired_label);
        }
        bottomLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        check_ok.setVisibility(View.GONE);
        check_fail.setVisibility(View.VISIBLE);
    }

    private void showPairingSuccess() {
        SahLog.debug(TAG, "WPS pairing succeded");
        layoutState = 2;
        statusText.setText(R.string.wifi_section_pairing_success_label);
        bottomLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        bottomButton.setText("Ok");

        check_ok.setVisibility(View.VISIBLE);
        check_fail.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        try {
            // The receiver is registered in onResume, so it is unregistered here; a failure is
            // only logged.
            broadcastManager.unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            SahLog.errorWithThrowable(TAG, "Not possible to unregister - ", e);
        }
        // onResume subtracts the time since this stamp from the remaining time.
        backgroundTimestamp = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    public void onResume() {
        long timeDelta = 0;
        boolean timeExpired = false;

        // For example, with 90000 ms left and a 30000 ms pause, 60000 remain. A 100000 ms pause
        // gives -10000, which forces layoutState 1 with the expired message.
        if (backgroundTimestamp > 0) {
            timeDelta = System.currentTimeMillis() - backgroundTimestamp;
            remainingTime -= timeDelta;
        }

        if (remainingTime <= 0) {
            timeExpired = true;
            layoutState = 1;
        }

        switch (layoutState) {
            // States 0 and the default both reopen the listener when the socket is missing or
            // closed, then restart the countdown.
            case 0:
                if (CordlessApplication.getInstance().multicastSocket == null ||
                        CordlessApplication.getInstance().multicastSocket.isClosed()) {
                    try {
                        listening = true;
                        startListenForUdp();
                    } catch (Exception e) {
                        SahLog.debug(TAG, "exception e = " + e.getMessage());
                    }
                }
                startPairingTimer();
                break;

            case 1:
                // In the failure and success states the listener is stopped and only the final
                // screen is shown.
                listening = false;
                stopListening();
                showPairingFailure(timeExpired);
                break;

            case 2:
                listening = false;
                stopListening();
                showPairingSuccess();
                break;

            default:
                if (CordlessApplication.getInstance().multicastSocket == null ||
                        CordlessApplication.getInstance().multicastSocket.isClosed()) {
                    try {
                        listening = true;
                        startListenForUdp();
                    } catch (Exception e) {
                        SahLog.debug(TAG, "exception e = " + e.getMessage());
                    }
                }
                startPairingTimer();
                SahLog.debug(TAG, "No valid layout has been given, so initPairing");
                break;
        }

        try {
            // Registered after the state is restored, so a stop intent can only act on a view that
            // is already set up.
            broadcastManager.registerReceiver(stopReceiver, new IntentFilter(
                    "eu.jalvirix.cordless.service.ACTION_STOP_WPS_PAIRING"));
        } catch (Exception e) {
            SahLog.errorWithThrowable(TAG, "Not possible to register receiver - ", e);
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The timer is cancelled before saving; the restored instance builds a new one from the
        // saved remainingTime.
        if (pairingTimer != null) {
            pairingTimer.cancel();
            pairingTimer = null;
        }
        outState.putLong(remainingTimeKey, remainingTime);
        outState.putLong(backgroundTimeKey, backgroundTimestamp);
        outState.putInt(wpsLayoutKey, layoutState);
        super.onSaveInstanceState(outState);
    }


	/* needed to listen for UDP notifications related to wps event */

    private byte[] receiveBuffer = new byte[256];
    /**
     * Number of the last notification handled; a packet with the same number is ignored, which
     * also skips a first notification numbered 0.
     */
    private int lastNotifyNumber = 0;

    // pattern of a notification: notify number, event code and optional host
    private Pattern notifyPattern = Pattern.compile(
            "(\\w+):(\\d+)\n" +
                    "(\\w+):(\\d+)(\n\r\n)?" +
                    "([a-zA-Z].+)?");

    /**
     * Waits for one UDP notification on the multicast group and broadcasts the matching intent
     *
     * @throws java.io.IOException
     */
    private void receiveUdpNotification(InetAddress broadcastIP, Integer channel) throws IOException {
        SahLog.debug(TAG, " listenAndWaitAndThrowIntent broadcastIP = " + broadcastIP.getHostAddress());
        // The socket is created on port channel and joins the group lazily, on the first receive
        // or after it was closed; otherwise it is reused.
        if (CordlessApplication.getInstance().multicastSocket == null ||
                CordlessApplication.getInstance().multicastSocket.isClosed()) {
            CordlessApplication.getInstance().multicastSocket = new
                    MulticastSocket(channel);
            CordlessApplication.getInstance().multicastSocket.joinGroup(broadcastIP);
        }
        DatagramPacket hi = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        SahLog.debug(TAG, "Waiting for UDP broadcast");
        // Blocks until a packet arrives; closing the socket from stopListening makes this call
        // throw and end the wait.
        CordlessApplication.getInstance().multicastSocket.receive(hi);
        // only the bytes of this packet, the buffer is reused
        String string = new String(hi.getData(), 0, hi.getLength()).trim();

        SahLog.debug(TAG, "ricevuto(1): " + string);

        if (!TextUtils.isEmpty(string) && string.contains("EVENT")) {

            // Takes the text between NOTIFY: and EVENT, turns newlines into spaces and trims. In
            // the example above this gives 12. Non-numeric text throws, and the listener loop
            // catches it.
            int notifyNumber = Integer.parseInt(string.split("NOTIFY:")[1].split("EVENT")[0].replace('\n', ' ').trim());

            if (notifyNumber != lastNotifyNumber) {
                SahLog.debug(TAG, "ricevuto: " + string);
                lastNotifyNumber = notifyNumber;

                Matcher matcher = notifyPattern.matcher(string);
                if (matcher.find()) {
                    SahLog.debug(TAG, "Notify: " + matcher.group(2));
                    SahLog.debug(TAG, "Event: " + matcher.group(4));
                    SahLog.debug(TAG, "Host: " + matcher.group(6));
                }

                //changes in the network
                switch (Integer.parseInt(matcher.group(4))) {

                    case 206:
                        SahLog.debug(TAG, "++ new device connected through wps");
                        broadcastIntent("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
                        broadcastIntent("eu.jalvirix.cordless.service.ACTION_STOP_WPS_PAIRING");
                        break;

                    case 300:
                    case 310:
                        //new node
                        SahLog.debug(TAG, "++ new device connected event received");
                        broadcastIntent("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
                        break;
                    case 301:
                    case 311:
                        //node leaving
                        SahLog.debug(TAG, "-- device disconnected event received");
                        broadcastIntent("eu.jalvirix.cordless.service.ACTION_DEVICE_DISCONNECTED");
                        break;
                    default:
                        break;

                }
            }
        }
    }


    private void broadcastIntent(String intentString) {
        SahLog.debug(TAG, "broadcastIntent: " + intentString);
        // Sent through the local broadcast manager, so only receivers in this process get it.
        Intent intent = new Intent(intentString);
        //send through the local broadcast manager
        broadcastManager.sendBroadcast(intent);
    }


    private void startListenForUdp() {
        SahLog.debug(TAG, "startListenForUDPBroadcast ");

        // Each call starts a new thread. Inside the loop, a failed receive is logged and retried,
        // and receiveUdpNotification reopens a closed socket while listening stays true.
        Thread listenThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The same group address is left again in stopListening; notifications are
                    // expected on port 10300.
                    InetAddress multicastIP = InetAddress.getByName("239.0.1.1");
                    SahLog.debug(TAG, "startListenForUDPBroadcast multicast ip:" + multicastIP.getHostAddress());
                    Integer channel = 10300;
                    while (listening) {
                        try {
                            receiveUdpNotification(multicastIP, channel);
                        } catch (Exception e) {
                            SahLog.error(TAG, "socket closed, will restart if allowed to");
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Reached only if the loop setup itself throws, since per-receive errors are
                    // caught inside the loop.
                    SahLog.error(TAG, "no longer listening for UDP broadcasts" +
                            " cause of error " + e.getMessage());

                    stopListening();
                }
            }
        });
        listenThread.start();
    }

    /**
     * Clears the flag, leaves the multicast group and closes the socket. The field is not nulled,
     * so later code reopens the socket by checking isClosed.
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
