/*
 * Picks the first screen at launch: the splash screen when Wi-Fi reports an SSID and the app says
 * it is configured, or when a non-empty certificate file exists in internal storage; otherwise the
 * wizard. Checking the certificate also records in VoxPreferences that it is stored and available.
 * The chosen activity replaces the current task.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.smartathome.ui.tutorial.Vox25_WizardActivity;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Utility class for tutorial
 *
 */
public class TutorialUtils {
    public static void startAppropriateScreen(Activity activity) {
        WifiInfo wifiInfo = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
        final VoxPreferences voxPrefs = new VoxPreferences(activity);
        voxPrefs.loadSettings();
        // Evaluated before the condition below, so the preference flags are set even when the
        // Wi-Fi branch alone would decide.
        boolean hasStoredCertificate = hasStoredCertificate(activity);

        // && binds tighter than ||, so this reads (SSID present and configured) or certificate
        // stored.
        if (wifiInfo.getSSID() != null && CordlessApplication.getInstance().isVoxConfigured()
                || hasStoredCertificate) {
            // go directly to the splash screen
            startSplashScreen(activity);
        } else { // go directly to the WizardActivity
            startActivityAndFinish(activity, Vox25_WizardActivity.class);
        }
    }

    private static void startActivityAndFinish(Activity activity, Class activityClass) {
        Intent intent = new Intent(activity, activityClass);
        // NEW_TASK with CLEAR_TASK clears the existing task so the target becomes its root, and
        // finish ends the caller, so Back cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void startSplashScreen(Activity activity) {
        startActivityAndFinish(activity, SahSplashScreenActivity.class);
    }

    /**
     * Check if a certificate is stored
     *
     * @param ctx the context used to access the certificate file
     * @return returns true if a non-empty certificate file is stored, false
     *         otherwise
     */
    public static boolean hasStoredCertificate(final Context ctx) {
        boolean result = false;
        final VoxPreferences voxPrefs = new VoxPreferences(ctx);

        /* Access to certificate file in internal storage */
        final File base64_encrypted_appcertificate = ctx
                .getFileStreamPath("appcertificate.txt");

        if (base64_encrypted_appcertificate.exists()) {
            // An empty file yields an empty string and a failed read yields null; both count as no
            // certificate.
            if (!TextUtils.isEmpty(readFileText(base64_encrypted_appcertificate))) {
                voxPrefs.setCertificateStored();
                voxPrefs.setCertificateAvailable();
                result = true;
            }

        }
        return result;
    }
    /**
     *
     * Read text file.
     *
     * @param file the file to read
     * @return String with the file content, null if closing the file fails.
     */
    private static String readFileText(final File file) {
        String result = null;
        if (file != null) {
            final StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                while (line != null) {
                    // Lines are joined without their line breaks, so the result is the content
                    // minus newlines.
                    sb.append(line);
                    line = br.readLine();
                }
                result = sb.toString();
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning from finally discards the content already read, so a close
                        // failure makes the caller see no certificate.
                        return null;
                    }
                }
            }
        }
        return result;
    }
}
