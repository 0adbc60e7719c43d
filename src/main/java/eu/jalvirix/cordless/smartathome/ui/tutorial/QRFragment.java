/*
 * Shows a camera scanner that reads only QR codes, under a custom action bar with back and help
 * buttons. When a scan looks like a Wi-Fi QR code, it pulls out the encryption type, network name
 * and password. It stores them as "enc", "essid" and "pass" in the "MyApp_Settings" preferences,
 * then calls connectWifi on the host StartNoTFragmentActivity, which reads those same keys. Any
 * other text restarts the scanner and shows an error toast. The host activity must be a
 * StartNoTFragmentActivity, because onCreateView casts it.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.barcode.scanner.fragment.lib.BarcodeScannerFragment;
import com.barcode.scanner.fragment.lib.ScanResult;
import com.barcode.scanner.fragment.lib.ScannerCallback;
import com.google.zxing.BarcodeFormat;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRFragment extends Fragment implements ScannerCallback {

    private static final String TAG = QRFragment.class.getSimpleName();
    /**
     * Child fragment that runs the camera; onCreateView reuses one the child fragment manager
     * already holds instead of adding a second.
     */
    BarcodeScannerFragment scannerFragment;
    View view;
    private Activity activity;

    /**
     * onCreateView assigns this again once the fragment is attached, and onScanResult uses that
     * value.
     */
    private StartNoTFragmentActivity host = (StartNoTFragmentActivity) getActivity();

    @Override
    public void onAttach(Activity activity) {
        // Kept so the click listeners and the scan callback can reach the activity after creation.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The scan runs in portrait; onScanResult sets the orientation again after a good code.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host = (StartNoTFragmentActivity) getActivity();
        final ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(activity);
        // Inflated with no parent because it becomes the action bar's custom view further down.
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.actionbar_navigation);
        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow in the custom bar behaves like the device back key.
                activity.onBackPressed();
            }
        });
        LinearLayout help = (LinearLayout) v.findViewById(R.id.actionbar_help);
        help.setVisibility(View.VISIBLE);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction fm = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.container, new HelpFragment());
                // Kept on the back stack so back returns from help to the scanner.
                fm.addToBackStack(null);
                fm.commit();
            }
        });
        SaHTextView title = (SaHTextView) v.findViewById(R.id.title);
        title.setText(R.string.wifi_qrcode_label);
        actionBar.setCustomView(v);
        ((FragmentActivity) activity).supportInvalidateOptionsMenu();
        view = inflater.inflate(R.layout.fragment_qr, container, false);

        // After recreation the scanner is already in the child fragment manager and is found here.
        scannerFragment = (BarcodeScannerFragment) getChildFragmentManager().findFragmentById(R.id.qrcodenestedfragment);
        if (scannerFragment == null) {
            scannerFragment = new BarcodeScannerFragment();
            // The format set is fixed before the fragment is added, so other barcode types are not
            // decoded.
            scannerFragment.setDecodeFormats(EnumSet.of(BarcodeFormat.QR_CODE));
            getChildFragmentManager().beginTransaction().add(R.id.qrcodenestedfragment, scannerFragment).commit();
        }
        // Set on both a new and a found scanner, so results always arrive in onScanResult.
        scannerFragment.setScannerCallback(QRFragment.this);

        return view;
    }

    @Override
    public void onScanResult(ScanResult result) {
        try {
            String res = result.getResult().getText();
            // the password in the scanned code is not written to the log
            SahLog.debug(TAG, "scan result = " + res.replaceAll("P:(.*?);", "P:****;"));

            // Only substrings are checked, in any order: "WIFI:T:WPA;S:Home;P:abc;;" passes, while
            // "WIFI:S:Home;;" fails because it has no T: or P:.
            if (res.contains("T:") && res.contains("S:") && res.contains("P:") && res.startsWith("WIFI:")) {
                String encryption = null;
                String SSID = null;
                String password = null;
                // Each value runs up to the first unescaped ';' after its tag (S and P also drop
                // their backslash escapes), taken from the first match
                // anywhere in the text. Example: "WIFI:T:WPA;S:Home;P:abc;;" gives T "WPA", S
                // "Home" and P "abc". A tag with no closing ';' leaves its value null.
                Pattern p1 = Pattern.compile("T:(.*?);");
                Matcher m = p1.matcher(res);
                if (m.find()) {
                    // Unlike the SSID and password, the encryption value keeps any backslashes.
                    encryption = m.group(1);
                }

                Pattern p2 = Pattern.compile("S:((?:\\\\.|[^\\\\;])*);");
                m = p2.matcher(res);
                if (m.find()) {
                    // Example: "S:My\;Net;" matches "My\;Net", and the replace turns it into
                    // "My;Net".
                    SSID = m.group(1).replaceAll("\\\\(.)", "$1");
                }

                Pattern p3 = Pattern.compile("P:((?:\\\\.|[^\\\\;])*);");
                m = p3.matcher(res);
                if (m.find()) {
                    password = m.group(1).replaceAll("\\\\(.)", "$1");
                }

                SahLog.debug("S: ", SSID);
                SahLog.debug("P: ", password == null ? null : "****");
                SahLog.debug("T: ", encryption);

                // Same file and keys that connectWifi reads; commit stores the values before that
                // call.
                SharedPreferences prefs = activity.getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("essid", SSID);
                editor.putString("pass", password);
                editor.putString("enc", encryption);
                editor.commit();

                // Phones go back to portrait, while tablets may rotate freely again.
                if (!getResources().getBoolean(R.bool.isTablet)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

                // Hands the stored network to the host activity, which adds it and waits for the
                // connection.
                host.connectWifi();

            } else {
                // Restarting lets the user try another code without leaving the screen.
                scannerFragment.restart();
                Toast.makeText(activity, R.string.qr_code_wrong_code, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Any failure, such as a missing result, shows the same toast, but unlike the else
            // branch it does not restart the scanner.
            ex.printStackTrace();
            Toast.makeText(activity, R.string.qr_code_wrong_code, Toast.LENGTH_SHORT).show();
        }
    }
}
