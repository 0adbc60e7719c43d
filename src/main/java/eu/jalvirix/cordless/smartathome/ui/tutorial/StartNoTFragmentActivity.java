/*
 * Hosts the setup flow. It starts with ChooseProductFragment in R.id.container and can switch to
 * choosing a network by hand. connectWifi builds a network from the SSID and password stored in
 * "MyApp_Settings" and passes it through resolveConfiguration, which may reuse a saved entry or
 * remove stale ones. It then adds the network, registers a receiver for Wi-Fi state changes, and
 * posts a 30-second timeout. The receiver's CONNECTED branch and the timeout both check and clear
 * receiverRegistered, so only the first of them unregisters. Success restarts the task at
 * SahSplashScreenActivity, and a timeout shows WlanNotReachableFragment. onDestroy unregisters the
 * receiver and cancels the timeout.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialog;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.List;

public class StartNoTFragmentActivity extends FragmentActivity
        implements SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

    /**
     * Id returned by addNetwork, where -1 means the add failed; the receiver and the timeout use
     * it to remove the added network.
     */
    private int networkId;
    /**
     * Set by resolveConfiguration when a saved network had the same SSID; while true, the failure
     * paths leave networks in place.
     */
    public boolean keepNetwork = false;
    /**
     * Same preferences file that QRFragment writes the scanned values into.
     */
    public final String prefsName = "MyApp_Settings";
    /**
     * Guards against registering or unregistering the receiver twice. The CONNECTED branch, the
     * timeout and onDestroy check and clear it.
     */
    private boolean receiverRegistered = false;
    private FragmentActivity activity = null;
    /**
     * Set only when the receiver is actually registered, so onDestroy can unregister it.
     */
    private BroadcastReceiver wifiReceiver = null;
    /**
     * A single handler is reused across calls, so onDestroy can remove any pending timeout.
     */
    private Handler timeoutHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        activity = this;
        // The window feature has to be requested before setContentView; the bar is hidden until a
        // fragment shows it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the current screen, so the first one is
        // added only once.
        if (savedInstanceState == null) {

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.container, new ChooseProductFragment(), ChooseProductFragment.TAG);
            fm.commit();
        }
    }

    public void manualinsert(View v) {
        // With Wi-Fi on, the network list screen opens on the back stack; otherwise dialog type 2
        // is shown.
        boolean wifiEnabled = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();

        if (wifiEnabled) {

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.container, new ChooseNetworkFragment());
            fm.addToBackStack("choosenetwork");
            fm.commit();

        } else {

            SahCustomFragmentDialog dialog = SahCustomFragmentDialog.newInstance(2);

            dialog.show(getFragmentManager(), "QR_WIFI_DISABLED_DLG");

        }
    }

    public void connectWifi() {

        // Keys written by QRFragment; a missing key comes back as null.
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        final String ssid = prefs.getString("essid", null);
        String password = prefs.getString("pass", null);
        prefs.getString("enc", null);

        WifiConfiguration wc = new WifiConfiguration();
        // WifiConfiguration wants ASCII names and keys in double quotes: SSID Home becomes
        // "\"Home\"" and password abc becomes "\"abc\"".
        wc.SSID = "\"" + ssid + "\"";
        // With no password the network is set up as open (KeyMgmt.NONE); otherwise only a
        // pre-shared key is set.
        if (password == null) {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            wc.preSharedKey = "\"" + password + "\"";
        }

        WifiManager wman = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // resolveConfiguration may swap in a saved entry with the same SSID and key, and may set
        // keepNetwork.
        networkId = wman.addNetwork(resolveConfiguration(wc));
        // Dialog id 123 is handled in onCustomDialogButtonClicked, which finishes the activity.
        if (networkId == -1) {
            SahCustomFragmentDialogSwipe dialogCustom = SahCustomFragmentDialogSwipe.newInstance(
                    SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
                    123,
                    null,
                    null,
                    R.string.app_name,                            // id titolo
                    R.string.wizard_error_connecting_wifi,                            // id testo
                    R.string.label_ok,                            // id primo bottone
                    0,                            // id secondo bottone
                    0);

            try {
                // show can throw if the state was already saved, so the failure is only printed.
                dialogCustom.show(activity.getSupportFragmentManager(), "DIALOG_ERROR_WIFI_TAG");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfoMobile = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            SahLog.debug("StartNoTFragmentAct", "state1: " + netInfoMobile.getState().toString());
            // The enum name is compared as a string. In the UNKNOWN state Wi-Fi is only turned off
            // and on, with no receiver, dialog or timeout.
            if (netInfoMobile.getState().toString().equals("UNKNOWN")) {
                wman.setWifiEnabled(false);
                wman.setWifiEnabled(true);
            } else {

                // Dismissed either by the receiver on CONNECTED or by the timeout.
                final MyProgressDialogTransparent progressDialog = new MyProgressDialogTransparent(this, R.drawable.spiningwheel_big);

                progressDialog.show();

                final BroadcastReceiver receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        SahLog.debug("WiFiBroadCastReceiver", "action: " + action);
                        // Fetched again from the activity, hiding the outer WifiManager of the
                        // same name.
                        WifiManager wman = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // The state is read from ConnectivityManager, not from the intent's
                        // extras, so any of the registered broadcasts triggers a fresh check.
                        NetworkInfo netInfoMobile = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                        // CONNECTED to the requested SSID ends the flow. The dialog is dismissed, the receiver removed
                        // once, the task cleared to the splash activity and this activity
                        // finished.
                        switch (netInfoMobile.getState()) {
                            case CONNECTED:
                                SahLog.debug("WiFiBroadCastReceiver", "CONNECTED");
                                String connectedSsid = wman.getConnectionInfo() != null ? wman.getConnectionInfo().getSSID() : null;
                                // getSSID may return the name with or without quotes, so both
                                // forms are accepted; a CONNECTED state for another SSID breaks
                                // out and waits for a later broadcast.
                                if (connectedSsid == null || !(connectedSsid.equals("\"" + ssid + "\"") || connectedSsid.equals(ssid))) {
                                    break;
                                }
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (receiverRegistered) {
                                    unregisterReceiver(this);
                                    receiverRegistered = false;
                                    SahLog.debug("WiFiBroadCastReceiver", "unregistered");
                                }
                                SahLog.debug("StartNoTFragmentAct", "Connesso, killando startnotut");

                                Intent intSplash = new Intent(context, SahSplashScreenActivity.class);
                                // NEW_TASK with CLEAR_TASK leaves the splash activity as the only
                                // one in the task, and finish ends this one too.
                                intSplash.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intSplash);
                                finish();

                                break;
                            case DISCONNECTED:

                                SahLog.debug("WiFiBroadCastReceiver", "DISCONNECTED");

                                break;
                            case DISCONNECTING:
                                SahLog.debug("WiFiBroadCastReceiver", "DISCONNECTING");
                                // Removes the network only if this device is still on the id that
                                // was added and no same-SSID network was already saved.
                                if (!keepNetwork && wman.getConnectionInfo().getNetworkId() == networkId)
                                    wman.removeNetwork(networkId);
                                break;
                            case CONNECTING:
                                SahLog.debug("WiFiBroadCastReceiver", "CONNECTING");
                                break;
                            case SUSPENDED:
                                SahLog.debug("WiFiBroadCastReceiver", "SUSPENDED");
                                // Unlike DISCONNECTING, this and the UNKNOWN case remove the
                                // network without checking which network is current.
                                if (!keepNetwork)
                                    wman.removeNetwork(networkId);
                                break;
                            case UNKNOWN:
                                SahLog.debug("WiFiBroadCastReceiver", "UNKNOWN");
                                if (!keepNetwork)
                                    wman.removeNetwork(networkId);
                                break;
                            default:
                                break;
                        }
                    }
                };
                IntentFilter i_filter = new IntentFilter();
                i_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                i_filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                i_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                i_filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                // A second call while a receiver is registered does not register another one.
                if (!receiverRegistered) {
                    registerReceiver(receiver, i_filter);
                    receiverRegistered = true;
                    wifiReceiver = receiver;
                }

                // The first saved entry whose SSID matches, with or without quotes, is forced:
                // disconnect, enable it while disabling the others, then reconnect.
                List<WifiConfiguration> l = wman.getConfiguredNetworks();
                if (l != null) {
                    for (WifiConfiguration c : l) {
                        if ((c.SSID != null) && (c.SSID.equals("\"" + ssid + "\"") || c.SSID.equals("" + ssid))) {
                            wman.disconnect();
                            wman.enableNetwork(c.networkId, true);
                            wman.reconnect();
                            break;
                        }
                    }
                }
                //aspetta due secondi
                try {
                    // Blocks the calling thread for two seconds, so the 30-second timeout counts
                    // from after this pause.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                final MyProgressDialogTransparent finalProgressDialog = progressDialog;
                if (timeoutHandler == null)
                    timeoutHandler = new Handler();
                Handler h = timeoutHandler;
                //timeout di connessione: se il receiver e' ancora registrato, la rete non e' raggiungibile
                h.postDelayed(new Runnable() {
                    // Looked up when the runnable is created, not when it runs.
                    WifiManager wman = (WifiManager) getSystemService(Context.WIFI_SERVICE);

                    public void run() {
                        // Still registered after 30 seconds means no CONNECTED broadcast for this
                        // SSID arrived.
                        if (receiverRegistered) {
                            try {
                                if (receiverRegistered) {
                                    unregisterReceiver(receiver);
                                    SahLog.debug("WiFiBroadCastReceiver", "unregistered");
                                }
                            } catch (Exception e) {
                                SahLog.warnWithThrowable("StartNoTFragmentAct", "receiver already unregistered", e);
                            }
                            // Cleared even if unregistering threw, so onDestroy will not try
                            // again.
                            receiverRegistered = false;

                            SahLog.debug("WiFiBroadCastReceiver", "unregistered");

                            // The added network is removed only when no saved network had the same
                            // SSID and addNetwork succeeded.
                            if (!keepNetwork) {
                                if (networkId != -1) {
                                    wman.removeNetwork(networkId);
                                }
                            }

                            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                            fm.replace(R.id.container, new WlanNotReachableFragment());

                            // Kept on the back stack so back returns from the error screen.
                            fm.addToBackStack("notreachable");
                            try {
                                fm.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ActionBar actionBar = getActionBar();

                            if (actionBar != null)
                                actionBar.hide();
                        }
                        try {
                            // The dialog is dismissed whether or not the timeout fired first.
                            if (finalProgressDialog.isShowing()) {
                                finalProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            SahLog.error("StartNoTFragmentAct", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, 30000);

            }
        }
    }

    /**
     * Looks for a saved network whose SSID equals conf.SSID. If the key is also the
     * same, that entry is returned in place of conf. If the key differs or is
     * missing, the saved entry is removed and the search goes on. Any SSID match sets keepNetwork,
     * even one that was removed.
     */
    public WifiConfiguration resolveConfiguration(WifiConfiguration conf) {
        WifiManager wman = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wman.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration c : configuredNetworks) {
                if (c != null && c.SSID != null && conf != null && conf.SSID != null && c.SSID.equals(conf.SSID)) {
                    keepNetwork = true;

                    // Example: saved "\"Home\"" with key "\"old\"" and conf key "\"new\"": the
                    // saved entry is removed, the loop goes on, conf is returned unchanged, and
                    // keepNetwork is true.
                    if (c.preSharedKey != null && conf.preSharedKey != null && c.preSharedKey.equals(conf.preSharedKey)) {
                        conf = c;
                        break;
                    } else
                        wman.removeNetwork(c.networkId);
                }
            }
        }
        return conf;
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            // wifiReceiver is the receiver the flag refers to, since it is set only when the
            // receiver is registered.
            unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
        if (timeoutHandler != null) {
            // Drops a pending timeout so it cannot run after the activity is destroyed.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onCustomDialogButtonClicked(int dialogId, int index, Bundle formValue) {

        // Only the Wi-Fi error dialog from connectWifi uses id 123; other dialogs are ignored
        // here.
        if (dialogId == 123) {
            this.finish();
        }
    }
}
