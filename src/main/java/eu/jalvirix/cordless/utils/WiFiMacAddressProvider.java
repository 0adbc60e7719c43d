/*
 * Supplies a device identifier in MAC address form, kept in a static cache and persisted in
 * private SharedPreferences. getMacAddress loads the stored value once under a lock; when nothing
 * is stored it falls back to the MAC reported by WifiManager below SDK 23, or to a value derived
 * from ANDROID_ID from 23 on. updateStoredMac, on SDK M and later, finds the VoxClient host whose
 * IP equals this device's Wi-Fi IP and persists that host's MAC. Once written, the stored flag
 * stops further lookups, and storing also updates the cache so later getMacAddress calls return
 * the new value.
 */
package eu.jalvirix.cordless.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;

import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxNetworkHost;

import java.util.List;

import org.apache.http.HttpException;

public class WiFiMacAddressProvider {
    private static final Object lock = new Object();

    private static String cachedMacAddress = null;
    private static String fallbackMacAddress = null;

    /**
     * Only the first call reads preferences; after that the cached value is returned until
     * storeMacAddress replaces it.
     */
    public static String getMacAddress(final Context context) {
        synchronized (lock) {
            if (cachedMacAddress == null) {
                cachedMacAddress = loadStoredMac(context);
            }

            return cachedMacAddress;
        }
    }

    public static void updateStoredMac(final Context context) {
        // isMacStored is checked first so the network lookup runs at most until one MAC has been
        // written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isMacStored(context)) {
                String wifiMac = findMacByIpAddress(context);

                if (wifiMac != null) {
                    storeMacAddress(context, wifiMac);
                }
            }
        }
    }

    /**
     * Converts the connection's integer IP to dotted text and compares it to each host's IP
     * string; returns null when no host matches or the host list request throws HttpException.
     */
    private static String findMacByIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String wifiIP = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

        try {
            List<VoxNetworkHost> voxDevices = VoxClient.getInstance().getVoxDevicesList();

            for (VoxNetworkHost voxDevice : voxDevices) {
                if (voxDevice.getIpAddress().equals(wifiIP)) {
                    return voxDevice.getMacAddress();
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return null;
    }

    //region Store MAC
    private static void storeMacAddress(final Context context, final String macAddress) {
        //We prevent storing the MAC if we already have it
        if (macAddress.equals(cachedMacAddress)) {
            return;
        }

        // A MAC equal to the cached one is not written again. The write and the cache update share
        // the lock with getMacAddress.
        synchronized (lock) {
            writeMacToPreferences(context, macAddress);
            cachedMacAddress = macAddress;
        }
    }

    private static boolean isMacStored(final Context context) {
        return context.getSharedPreferences("MAC_ADDRESS_PRIVATE_STORE", Context.MODE_PRIVATE)
                .getBoolean("MAC_WAS_STORED", false);
    }

    /**
     * The string and the flag go in one editor, so isMacStored is true only together with a stored
     * MAC; apply updates the in-memory preferences at once and writes to disk later.
     */
    private static void writeMacToPreferences(final Context context, final String macAddress) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MAC_ADDRESS_PRIVATE_STORE", Context.MODE_PRIVATE).edit();
        editor.putString("STORED_MAC", macAddress);
        editor.putBoolean("MAC_WAS_STORED", true);

        editor.apply(); //Android will handle where to run this
    }

    /**
     * The fallback is passed as the default argument, so it is computed even when a stored MAC
     * exists.
     */
    private static String loadStoredMac(final Context context) {
        return context.getSharedPreferences("MAC_ADDRESS_PRIVATE_STORE", Context.MODE_PRIVATE)
                .getString("STORED_MAC", getFallbackMacAddress(context));
    }
    //endregion

    public static String getFallbackMacAddress(final Context context) {
        // Computed once per process and then reused.
        if (fallbackMacAddress == null) {
            fallbackMacAddress = Build.VERSION.SDK_INT < 23 ? getMacFromWifi(context) : getMacFromAndroidId(context);
        }

        return fallbackMacAddress;
    }

    @TargetApi(23)
    private static String getMacFromAndroidId(final Context context) {
        SahLog.debug(WiFiMacAddressProvider.class.getSimpleName(), "getMacFromAndroidID");
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        //Use the androidID to create the MAC address
        char[] ANDROID_ID = androidID.toCharArray();
        StringBuilder result = new StringBuilder(12); //12 Being the size of the MAC address

        //We skip every 4 character from the androidID, gathering a 12 characters token
        for (int i = 0; i < ANDROID_ID.length; i++) {
            if (i % 4 != 0) {
                result.append(ANDROID_ID[i]);
            }
        }

        //That token here is Reversed
        char[] token = result.toString().toCharArray();
        result = new StringBuilder(17); //17 Being the size of the MAC + 5 (':' x5)

        // A colon follows each even index except 0, so an even-length token is split into pairs:
        // the example above becomes "fe:db:a9:76:53:21".
        for (int i = token.length - 1; i >= 0; i--) {
            result.append(token[i]);
            if (i % 2 == 0 && i != 0) {
                result.append(':');
            }
        }

        return result.toString().toLowerCase();
    }

    /**
     * Reads the MAC the current Wi-Fi connection reports, lowercased.
     */
    private static String getMacFromWifi(final Context context) {
        SahLog.debug(WiFiMacAddressProvider.class.getSimpleName(), "getMacAddressFromWiFi");
        WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

        return wifiManager.getConnectionInfo().getMacAddress().toLowerCase();
    }
}
