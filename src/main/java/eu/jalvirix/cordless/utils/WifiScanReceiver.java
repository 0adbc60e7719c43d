/*
 * Broadcast receiver that, on a Wi-Fi scan-results broadcast, counts other networks on one chosen
 * 2.4 GHz channel and one chosen 5 GHz channel and records the signal level of the network named
 * ownSsid. The result is posted to handler as a NetworkInfo. Nothing is counted unless at least
 * one of the two band maps is non-empty. The handler, WifiManager, SSID, channels and maps must be
 * set before broadcasts arrive, since onReceive reads them all.
 */
package eu.jalvirix.cordless.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class WifiScanReceiver extends BroadcastReceiver {
    private static final String TAG = WifiScanReceiver.class.getSimpleName();
    /**
     * Target channels, compared against the channel computed from each scan result's frequency.
     */
    private int channel5Ghz;
    private int channel24Ghz;

    private Map<String, Integer> networks5Ghz;
    private Map<String, Integer> networks24Ghz;

    private int count24Ghz;
    private int count5Ghz;
    private Handler handler;
    private WifiManager wifiManager;
    private String ownSsid;

    @Override
    public void onReceive(Context context, Intent intent) {
        SahLog.debug(TAG, "onReceive ");

        // Any exception, including one from an unset field, is logged and no message is sent.
        try {
            // SCAN_RESULTS_AVAILABLE_ACTION
            if (!intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    || !isTwoPointFourGhzAvailable() && !isFiveGhzAvailable()) {
                // && binds tighter than ||, so this returns when the action differs or when both
                // band maps are empty.
                return;
            }

            SahLog.debug(TAG, "onReceive SCAN_RESULTS_AVAILABLE_ACTION");
            List<ScanResult> results = wifiManager.getScanResults();
            NetworkInfo info = new NetworkInfo();
            count24Ghz = 0;
            count5Ghz = 0;

            for (ScanResult result : results) {
                String ssid = result.SSID;
                int frequency = result.frequency;
                int channel = channelFromFrequency(frequency);

                // Calculate own SSID received rssi.
                if (result.SSID.equals(ownSsid)) {
                    // The own network is left out of both counts; if several results share its
                    // SSID, the last one's level is kept.
                    info.ownRssi = result.level;
                    continue;
                }

                int strength = result.level;

                // Calculate number of other SSIDs (2.4Ghz)
                if (channel >= 1 && channel <= 13 && channel == channel24Ghz && isTwoPointFourGhzAvailable()) {
                    // Only channels 1 to 13 qualify, so a result at 2484 MHz, which maps to 15, is
                    // never counted.
                    Log.d(TAG, "SSID 2.5 GHZ: " + ssid + " - FREQ: " + frequency + " - CHANNEL: " + channel + " - dBm: " + strength);
                    // Counts live in fields and are reset per broadcast, so info gets the
                    // total for this scan. A band with no match in this scan stays -1.
                    ++count24Ghz;
                    info.count24Ghz = count24Ghz;
                }

                // Calculate number of other SSIDs (5Ghz)
                if (channel >= 36 && channel <= 140 && channel == channel5Ghz && isFiveGhzAvailable()) {
                    // Only channels 36 to 140 qualify on 5 GHz.
                    Log.d(TAG, "SSID 5 GHZ: " + ssid + " - FREQ: " + frequency + " - CHANNEL: " + channel + " - dBm: " + strength);
                    ++count5Ghz;
                    info.count5Ghz = count5Ghz;
                }

            }

            // The message has what 100 and carries info; extraCount and totalCount are left at 0.
            handler.obtainMessage(100, info).sendToTarget();
        } catch (Exception e) {
            SahLog.error(TAG, "onReceive exception e = " + e.getMessage());
        }

    }

    /**
     * Only emptiness is checked; the map contents are not read here.
     */
    private boolean isFiveGhzAvailable() {
        return networks5Ghz != null && networks5Ghz.size() > 0;
    }

    private boolean isTwoPointFourGhzAvailable() {
        return networks24Ghz != null && networks24Ghz.size() > 0;
    }


    /**
     * Integer division maps each 5 MHz step to a channel: 2437 gives (25 / 5) + 1 = 6, 5180 gives
     * (10 / 5) + 34 = 36, and frequencies outside both ranges give -1, which matches no target.
     */
    private int channelFromFrequency(int freq) {
        int channel;

        if (freq >= 2412 && freq <= 2484) {
            channel = (freq - 2412) / 5 + 1;
        } else if (freq >= 5170 && freq <= 5825) {
            channel = (freq - 5170) / 5 + 34;
        } else {
            channel = -1;
        }

        return channel;
    }

    /**
     * Defaults: -1 means no matching network was seen in that band, and ownRssi stays 0 if the own
     * SSID was absent.
     */
    public static class NetworkInfo {
        public int count24Ghz = -1;
        public int count5Ghz = -1;
        public int ownRssi = 0;
        public int extraCount = 0;
        public int totalCount = 0;
    }
}
