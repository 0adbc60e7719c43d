/*
 * Builds a plain-text report of device, OS version, app version and stored serial number, and
 * opens an email chooser pre-filled with it. sendFeedbackEmail calls buildFeedbackBody, so both
 * add the optional screen name: the subject as a suffix, the body as a labelled section.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SendFeedbackUtils {
    /**
     * Build feedback e-mail message body
     *
     * @param context Application context
     * @return Feedback e-mail message body
     */

    public static String buildFeedbackBody(final Context context, final String screenName) {
        // Stays null until the concatenation below completes; if getPackageInfo throws, the catch
        // replaces it with the default text.
        String emailBody = null;
        try {
            final VoxPreferences prefs = new VoxPreferences(context);
            // The device is MODEL alone when it already starts with MANUFACTURER, so the maker is
            // not repeated: maker M with model "M 5" gives "M 5", and with model "5" gives "M 5".
            emailBody = context.getResources().getString(R.string.segnala_email_body_report) +
                    context.getResources().getString(R.string.segnala_email_body_title) +
                    context.getResources().getString(R.string.segnala_email_body_device) + " " +
                    (Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL) +
                    context.getResources().getString(R.string.segnala_email_body_os_version) + " " +
                    Build.VERSION.RELEASE +
                    context.getResources().getString(R.string.segnala_email_body_app_version) + " " +
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName +
                    context.getResources().getString(R.string.segnala_email_body_vox_serial_number) + " " +
                    prefs.getVoxSerialNumber();
            if (screenName != null) {
                emailBody += context.getResources().getString(R.string.segnala_email_body_section)
                        + " " + screenName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On this path the screen-name section is never appended.
            emailBody = context.getResources().getString(R.string.segnala_email_body_default_txt);
        }
        return emailBody;
    }

    /**
     * Send feedback e-mail message
     *
     * @param context Application context
     */
    public static void sendFeedbackEmail(final Context context,
            final String screenName) {
        final String emailAdress = "feedback@support.example";
        String emailSbj = context.getResources().getString(R.string.segnala_email_subject);
        if (screenName != null) {
            emailSbj += " - " + screenName;
        }
        final String emailBody = buildFeedbackBody(context,screenName);
        // ACTION_SENDTO with mailto data limits the matching apps to ones that handle email.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // Subject and body are Uri.encode'd so that spaces, ampersands and line breaks in them
        // cannot cut the mailto query short.
        emailIntent.setData(Uri.parse("mailto:" + emailAdress + "?subject=" + Uri.encode(emailSbj) + "&body="
                + Uri.encode(emailBody)));
        context.startActivity(Intent.createChooser(emailIntent, context
                .getResources().getString(R.string.segnala_txt)));
    }
}
