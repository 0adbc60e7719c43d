/*
 * Shows a remote web page in a WebView, or sends the user to a backup diagnostic screen, a
 * no-access screen, a speed test screen or an external viewer. onCreate picks the path from the
 * Type extra and the connection state. For type 1 it asks VoxClient for voice and data states, and
 * voxHandler either opens the backup screen or calls loadUrl, which appends the phone number, an
 * AES-encrypted id and the locale to the page address. A second handler pairs a readiness message
 * with a Wi-Fi scan result before loading the test continuation URL, and the web client decides
 * which addresses stay in the view.
 */
package eu.jalvirix.cordless.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.AxactWrapper;
import eu.jalvirix.cordless.utils.MyLinkActivityWifiHelper;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.WifiScanReceiver;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.vox.VoxSettings;

import java.net.URLEncoder;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyLinkActivity extends Activity implements View.OnClickListener {

    private static boolean enableDebug = true;

    /**
     * Result reported to the caller unless a refresh broadcast replaces it with refreshResult.
     */
    private static int defaultResult = 1;

    public static int refreshResult = 2;

    private WebView webView;
    private Context context;

    private RelativeLayout progressLayout;
    private LinearLayout cancelLayout;

    private LocalBroadcastManager broadcastManager;


    private VoxPreferences voxPreferences;
    private VoxClient voxClient = null;
    /**
     * Service states from the last VoxSettings reply; they are saved across recreation so that a
     * restored activity skips the status request.
     */
    private int voiceServiceState = 0;
    private int dataServiceState = 0;

    private Activity activity;

    private MyLinkActivityWifiHelper wifiHelper = null;

    /**
     * Passed to setResult in finish, onStop and onDestroy; it starts at 1 and becomes 2 only
     * through refreshReceiver.
     */
    private int resultCode = defaultResult;

    /**
     * axirosReady and wifiScanDone form a rendezvous: whichever of the two messages arrives second
     * posts 1113, and handling 1113 clears both.
     */
    private boolean axirosReady = false;
    private boolean wifiScanDone = false;

    private WifiScanReceiver.NetworkInfo scanResult = null;

    private AxactWrapper axactWrapper = null;
    private String token = null;


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, the main thread; both handlers and the flags they share are touched
     * from that one thread.
     */
    private Handler voxHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Example: if the scan message has already set wifiScanDone, this message
                // completes the pair and posts 1113; otherwise it only records readiness.
                case -1:
                    SahLog.error("MyLinkActivity", "mAxirosInfoHandler receiving message AXIROS_TEST_DONE from Axact");
                    axirosReady = true;
                    if (wifiScanDone)
                        axirosHandler.sendEmptyMessage(1113);
                    break;

                // Opens the backup screen for exactly four state patterns: voice 2 with data 1,
                // voice 1 with data 1, voice 2 with data 3 to 6, and voice 2 with data 2. So voice
                // 2 with data 4 goes to the backup screen, while voice 1 with data 2 loads the
                // page; a reply without a settings object also loads the page.
                case 413:

                    if (msg.obj != null) {
                        VoxSettings vox = (VoxSettings) msg.obj;
                        voiceServiceState = vox.getVoiceServiceState();
                        dataServiceState = vox.getDataServiceState();

                        // states that are handled by the backup diagnostic screen
                        if ((voiceServiceState == 2 && dataServiceState == 1) ||
                                (voiceServiceState == 1 && dataServiceState == 1) ||
                                (voiceServiceState == 2 && dataServiceState >= 3 && dataServiceState <= 6) ||
                                (voiceServiceState == 2 && dataServiceState == 2)) {

                            Intent myIntent = new Intent(activity, DiagnosticActivity_Backup.class);
                            myIntent.putExtra("eu.jalvirix.cordless.StateActivity.VOICE_SERVICE_STATE", voiceServiceState);
                            myIntent.putExtra("eu.jalvirix.cordless.StateActivity.DATA_SERVICE_STATE", dataServiceState);

                            startActivity(myIntent);
                            // Finishing after startActivity removes this screen, so the backup
                            // screen replaces it rather than stacking on top.
                            finish();

                        } else {
                            loadUrl();
                        }
                    } else {
                        loadUrl();
                    }

                    break;

                // Codes 0 and 1 carry an optional error string that is only logged; nothing is
                // loaded, so the progress view stays up.
                case 0:
                case 1:
                    if (msg.obj != null) {
                        String errMsg = (String) msg.obj;
                        SahLog.error("MyLinkActivity", "Axiros service  msg = " + errMsg);
                    }
                    break;

                default:
                    SahLog.info("WEB_VIEW_TEST", "Default case or not handled by backup, call directly mylink, messagge:" + msg.what + " - mVoiceServiceState: " + voiceServiceState + " - mDataServiceState: " + dataServiceState);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cleared by the first onPageStarted that does not return early; while it is true, an off-host
     * address also opens the no-access screen and closes this activity.
     */
    public boolean firstLoad = true;


    /**
     * Mode from the Type extra: 1 runs the status check, 2 and 3 select other page paths, and
     * anything else loads the base path; it stays 0 when the intent has no extras.
     */
    private int type;
    private String url;

    /**
     * Only the presence of this key matters; its value is never read.
     */
    public static String SHOW_SPEED_TEST_EXTRA = "show speed test instead";
    public static String EXTRA_OPENED_FROM_APP = "eu.jalvirix.cordless.MyLinkActivity.OPENED_FROM_APP";
    private boolean showSpeedTest = false;

    private Handler axirosHandler = new Handler() {
        @Override
         public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both flags are cleared before loading, so a later pair of messages starts a
                // fresh rendezvous.
                case 1113:
                    SahLog.debug("MyLinkActivity", "mAxirosInfoHandler receiving message from LooperAxirosThread");

                    axirosReady = false;
                    wifiScanDone = false;

                    loadTestResult();
                    break;
                // Stores the scan counts for buildTestUrl, then posts 1113 if readiness arrived
                // earlier.
                case 98790:
                    SahLog.debug("MyLinkActivity", "mAxirosInfoHandler receiving message AXIROS_WIFI_SCAN_DONE");
                    scanResult = (WifiScanReceiver.NetworkInfo) msg.obj;

                    SahLog.debug("MyLinkActivity", "LooperAxirosThread : AXIROS_WIFI_SCAN_DONE");
                    wifiScanDone = true;

                    if (axirosReady && wifiScanDone) {
                        SahLog.debug("MyLinkActivity", "LooperAxirosThread : sendEmptyMessage to activity handler ");
                        axirosHandler.sendEmptyMessage(1113);
                    }
                    break;
                default:
                    SahLog.error("MyLinkActivity", "mAxirosInfoHandler receiving message from LooperAxirosThread code: "+msg.what+" not handled");
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylink_layout);
        this.context = this;
        this.activity = this;

        // May be null when the launching intent has no extras; both reads below check for that.
        Bundle bundle = getIntent().getExtras();

        this.broadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();

        showSpeedTest = bundle != null && bundle.containsKey(SHOW_SPEED_TEST_EXTRA);

        if (bundle != null)
            this.type = bundle.getInt("eu.jalvirix.cordless.MyLinkActivity.Type");

        voxPreferences = new VoxPreferences(context);


        bindViews();

        voxClient = VoxClient.getInstance();

        webView.setWebViewClient(new MyLinkWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus(View.FOCUS_DOWN);

        // Gives the web view focus on press or release when it lacks focus; returning false leaves
        // the touch to the web view's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;

                }

                return false;

            }
        });

        // The spinner stays in front until onPageFinished or onReceivedError.
        progressLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        url = "https://line.isp.example/m/mylink";

        // Type 1 with isJungoEnabled and a connection asks for the service states first; a
        // recreated activity reuses the saved states instead of asking again.
        if (type == 1 && CordlessApplication.getInstance().isJungoEnabled() && CordlessApplication.getInstance().isConnected()) {
            SahLog.info("WEB_VIEW_TEST", "Try to retrive data-voice status");
            if (savedInstanceState == null)
                requestVoiceStatus();
            else
                restoreState(savedInstanceState);
        } else {

            // Type 1 without a connection skips the check and opens the backup screen with both
            // states set to 1.
            if (type == 1 && CordlessApplication.getInstance().isConnected() == false) {
                SahLog.info("WEB_VIEW_TEST", "App not connected call diagnostic backup");
                //LANCIO BACKUP
                Intent myIntent = new Intent(activity, DiagnosticActivity_Backup.class);
                myIntent.putExtra("eu.jalvirix.cordless.StateActivity.VOICE_SERVICE_STATE", 1);
                myIntent.putExtra("eu.jalvirix.cordless.StateActivity.DATA_SERVICE_STATE", 1);

                startActivity(myIntent);
                finish();
            } else {

                // Remaining cases: types 2 and 3 pick their own path, and type 1 with
                // isJungoEnabled false, or any other type, loads the base path.
                SahLog.info("WEB_VIEW_TEST", "History/Report called or Jungo false, calling mylink ");
                if (type == 3)
                    url = "https://line.isp.example/m/mylink/reporthistory";
                else if (type == 2)
                    url = "https://line.isp.example/m/mylink/sendreport";

                loadUrl();
            }

        }


    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        SahLog.debug("MyLinkActivity", "onResume");

        // Enabled only while this screen is resumed; onPause turns it off again.
        CordlessApplication.getInstance().setSipServiceEnabled(true);

        // Registered here and removed in onPause, so a refresh broadcast closes the screen only
        // while it is resumed.
        broadcastManager.registerReceiver(refreshReceiver, new IntentFilter(
                "eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION"));


        // Requests the popup only when both application flags allow it.
        if (CordlessApplication.getInstance().isVoxChangePopupToBeShown() && CordlessApplication.getInstance().isVoxLocallyAvailable()) {

            CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.SHOW_POPUP_ACTION"));
        }

	
        super.onResume();
    }

    protected void onPause() {
        SahLog.error("MyLinkActivity", "onPause");

        CordlessApplication.getInstance().setSipServiceEnabled(false);

        // Unregistering is wrapped so that a failure is logged and super.onPause is still reached.
        try {

            broadcastManager.unregisterReceiver(refreshReceiver);

        } catch (Exception e) {
            SahLog.error("MyLinkActivity", "onPause exception = " + e.getMessage());
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        SahLog.error("MyLinkActivity", " onStop result = " + resultCode);
        setResult(resultCode);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        SahLog.error("MyLinkActivity", " onDestroy result = " + resultCode);
        setResult(resultCode);
        super.onDestroy();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            SahLog.error("MyLinkActivity", "mBroadReceiver onReceive");

            String action = intent.getAction();
            if (action.equals("eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION")) {

                // Marks the exit as a refresh, so setResult reports refreshResult (2) instead of
                // the default 1.
                resultCode = refreshResult;

                finish();

            }
        }
    };


    @Override
    public void onClick(View v) {

        SahLog.error("MyLinkActivity", "onClick ");

        if (v.getId() == R.id.cancel_layout) {

            // Worker 7 is stopped only when isWorkerAlive reports it running; finish follows
            // either way.
            if (voxClient != null && voxClient.isWorkerAlive(7)) {
                voxClient.stopWorker(7);
            }

            finish();
        }


    }

    public void finish() {
        SahLog.error("MyLinkActivity", "finish ");
        // The result must be set before super.finish for the caller to receive resultCode.
        setResult(resultCode);
        super.finish();
    }

    @Override

    protected void onSaveInstanceState(Bundle outState) {
        SahLog.error("MyLinkActivity", "onSaveInstanceState");
        // Read back by restoreState when onCreate gets a saved bundle on the type 1 path.
        outState.putInt("eu.jalvirix.cordless.StateActivity.VOICE_SERVICE_STATE", voiceServiceState);
        outState.putInt("eu.jalvirix.cordless.StateActivity.DATA_SERVICE_STATE", dataServiceState);
        super.onSaveInstanceState(outState);
    }


    private void bindViews() {
        webView = (WebView) findViewById(R.id.mylinkWebView);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);

        // The cancel row may be absent from the layout, so the listener is attached only when it
        // was found.
        if (cancelLayout != null) {
            cancelLayout.setOnClickListener(this);
        }
    }

    private class MyLinkWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            SahLog.info("MyLinkWebViewClient", "page loading: " + url);

            // Any address containing app-home closes the screen; the method still continues and
            // clears firstLoad.
            if (url.contains("app-home")) {
                MyLinkActivity.this.finish();
            } else if (!url.contains("https://line.isp.example/")) {
                if (url.contains("http://test.portal.example/m/mylink/testTR143Start")) {

                }
                if (!url.contains("http://test.portal.example/m/mylink/testTR143")) {
                    if (url.contains("http://router.example")) {
                        SahLog.error("MyLinkWebViewClient", "stopLoading MyLinkActivity_NoAccess");
                        view.stopLoading();
                        MyLinkActivity.this.context.startActivity(new Intent(MyLinkActivity.this.context, MyLinkActivity_NoAccess.class));
                        MyLinkActivity.this.finish();
                    } else if (!url.contains("http://test.portal.example/m/mylink/testTR143Continue")) {
                        if (!url.contains("http://test.portal.example/m/mylink/app-home")) {
                            // any other host is opened outside of the web view
                            SahLog.error("MyLinkWebViewClient", "Stop page loading url = " + url);
                            view.stopLoading();

                            // On the very first page the no-access screen is started as well, and
                            // this activity is closed after the external viewer is launched.
                            if(firstLoad){
                                SahLog.info("MyLinkWebViewClient", "First loading" );
                                MyLinkActivity.this.context.startActivity(new Intent(MyLinkActivity.this.context, MyLinkActivity_NoAccess.class));
                            }

                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            MyLinkActivity.this.context.startActivity(myIntent);
                            if(firstLoad)
                                MyLinkActivity.this.finish();
                            // Returning here skips super.onPageStarted and leaves firstLoad
                            // unchanged.
                            return;
                        }
                        SahLog.error("MyLinkWebViewClient", "premuto back");
                        MyLinkActivity.this.finish();
                    }
                }
            }

            SahLog.error("MyLinkWebViewClient", "onpageStarted url = " + url);
            MyLinkActivity.this.firstLoad = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SahLog.info("MyLinkWebViewClient", "page finished");
            // Swaps the spinner for the page whenever a load finishes, including later
            // navigations.
            progressLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        //gestisco caso in cui l'host dà errore (quindi sono in generale segnalato come sconnesso)
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            SahLog.info("WEB_VIEW_TEST", "error code:" + errorCode);

            // Any load error hides the spinner and replaces this screen with the no-access screen.
            progressLayout.setVisibility(View.GONE);

            MyLinkActivity.this.context.startActivity(new Intent(MyLinkActivity.this.context, MyLinkActivity_NoAccess.class));
            MyLinkActivity.this.finish();
        }

    }

    /**
     * Encrypts msisdn with AES, using as the key the link account padded to 16 characters, and
     * returns Base64 text. Any exception, such as a null account or a key whose byte length is not
     * a valid AES size, makes it return an empty string.
     */
    private String getEncryptedKey(String msisdn) {
        SahLog.error("MyLinkActivity", "getEncryptedKey");

        byte shortBuffer[];
        shortBuffer = null;
        try {
            Cipher c = Cipher.getInstance("AES");
            String paddedKey = padKey(voxPreferences.getLinkAccount(), '0');
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(paddedKey.getBytes(), "AES"));
            shortBuffer = c.doFinal(msisdn.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            SahLog.debug("MyLinkActivity", "AES encryption error");
            return "";
        }

        // Base64.DEFAULT ends its output with a line break; dropping the last character removes it
        // before the value goes into a URL.
        String tmp = Base64.encodeToString(shortBuffer, Base64.DEFAULT);
        tmp = tmp.substring(0, tmp.length() - 1);

        return tmp;
    }

    /**
     * Right-pads with paddingChar up to 16 characters, so '12345' becomes '12345' followed by
     * eleven '0' characters; longer keys are returned unchanged.
     */
    private String padKey(String key, char paddingChar) {
        while (key.length() < 16) {
            key += paddingChar;
        }
        return key;
    }

    private void loadTestResult() {
        SahLog.error("MyLinkActivity", "sendMesgToMyLink ");

        String msg = buildTestUrl();

        webView.loadUrl(msg);

    }

    /**
     * Builds the test continuation URL from the stored scan result and token; it returns null when
     * any step throws, for example when no scan result has been stored.
     */
    private String buildTestUrl() {
        String msg = null;

        try {
            String bandSaturation = null;

            // Saturation uses the 2.4 GHz count unless that is -1, then the 5 GHz count; if both
            // are -1 it stays null and is written as the text null.
            if (scanResult.count24Ghz != -1)
                bandSaturation = String.valueOf(scanResult.count24Ghz);
            else if (scanResult.count5Ghz != -1)
                bandSaturation = String.valueOf(scanResult.count5Ghz);


            msg = "http://dev.portal.example/m/mylink/testTR143Continue" +
                    "?token=" + token +
                    "&vox_wifi_strength=" + String.valueOf(scanResult.totalCount) +
                    "&saturation=" + bandSaturation +
                    "&devices=" + String.valueOf(scanResult.extraCount) +
                    "&wifi_strength=" + String.valueOf(scanResult.ownRssi) +
                    "&model=" + String.valueOf(CordlessApplication.getInstance().getVoxModel());

            SahLog.error("MyLinkActivity", "formatMsgForMyLink = " + msg);

            return msg;
        } catch (Exception e) {
            SahLog.error("MyLinkActivity", "exception formatMsgForMyLink = " + e.getMessage());
            return null;
        }
    }

    private void loadUrl() {
        SahLog.error("MyLinkActivity", " loadUrl start");

        // The speed test screen replaces this one, and no page is loaded.
        if (showSpeedTest) {
            finish();
            Intent showDiagnostic = new Intent(this, SpeedTestContainerActivity.class);
            startActivity(showDiagnostic);
        } else {
            // Example: a directory number '+39 06' becomes '%2B39+06' in the phone parameter,
            // while the id is encrypted from the raw, unencoded number.
            String directoryNumber = voxPreferences.getDirectoryNumber();
            String param_id = "";
            String language = "";


            // Values of one character or fewer are used as they are; longer ones are URL-encoded,
            // and an encoding failure keeps the raw value.
            if (directoryNumber.length() > 1) {
                try {
                    directoryNumber = URLEncoder.encode(directoryNumber, "UTF-8");
                    SahLog.debug("MyLinkActivity", directoryNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty string from a failed encryption leaves the id parameter empty.
            param_id = getEncryptedKey(voxPreferences.getDirectoryNumber());

            if (param_id.length() > 1) {
                try {
                    param_id = URLEncoder.encode(param_id, "UTF-8");
                    SahLog.debug("MyLinkActivity", param_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Takes the country part of the default locale, lowercased, so a country code IT gives
            // 'it'.
            language = Locale.getDefault().getCountry().toLowerCase();
            if (language.length() > 1) {
                try {
                    language = URLEncoder.encode(language, "UTF-8");
                    SahLog.debug("MyLinkActivity", language);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String voxModel = "";
            // Only models 2 and 3 map to a version label; any other model leaves voxModel empty,
            // and the vox_model parameter is then omitted.
            switch (CordlessApplication.getInstance().getVoxModel()) {
                case 2:
                    voxModel = "1.5";
                    break;
                case 3:
                    voxModel = "2.5";
                    break;
            }

            if (enableDebug) {

            }

            String urlLoading = url + "?phone=" + directoryNumber + "&id=" + param_id + "&language=" + language;
            if (!TextUtils.isEmpty(voxModel)) urlLoading += "&vox_model=" + voxModel;
            SahLog.debug("MyLinkActivity", "Loading " + urlLoading);
            webView.loadUrl(urlLoading);
        }
    }

    /**
     * Without a VoxClient, posts 413 with no payload, which makes voxHandler load the page
     * directly.
     */
    private void requestVoiceStatus() {

        if (voxClient != null) {
            voxClient.startRegistrationCheck(voxHandler);
        } else {
            voxHandler.sendEmptyMessage(413);
        }

    }

    /**
     * Restores the states written by onSaveInstanceState and loads the page without checking them
     * again.
     */
    private void restoreState(Bundle savedInstanceState) {
        voiceServiceState = savedInstanceState.getInt("eu.jalvirix.cordless.StateActivity.VOICE_SERVICE_STATE");
        dataServiceState = savedInstanceState.getInt("eu.jalvirix.cordless.StateActivity.DATA_SERVICE_STATE");
        loadUrl();
    }

}
