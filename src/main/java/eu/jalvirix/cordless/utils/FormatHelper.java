/*
 * Formats phone numbers for dialing and keeps a shared date pattern of day/month/two-digit year
 * and 24-hour time.
 */
package eu.jalvirix.cordless.utils;

import android.telephony.PhoneNumberUtils;

import java.text.SimpleDateFormat;

public class FormatHelper {
    private static SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("dd/MM/yy  HH:mm");
    }

    /**
     * Keeps only characters PhoneNumberUtils accepts as dialable, so "+1 (555) 123-4567" becomes
     * "+15551234567". Null gives an empty string.
     */
    public static String toDialableNumber(String number) {
        String result;
        if (number == null) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (char c : number.toCharArray()) {
                if (PhoneNumberUtils.isDialable(c)) {
                    sb.append(c);
                }
            }
            result = sb.toString();
        }
        return result;
    }
}
