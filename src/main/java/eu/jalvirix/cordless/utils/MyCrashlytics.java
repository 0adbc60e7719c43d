/*
 * init, logMessage and setCustomKey have empty bodies. Only printLog writes, to the Android log,
 * and reports an IllegalStateException through SahLog.error.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;

public class MyCrashlytics {
 public static void init(Context context){

 }

    public static void logMessage(String s) {

    }

    public static void setCustomKey(String key, String value) {
    }

    public static void printLog(int priority, String tag, String msg) {
        try {
            android.util.Log.println(priority, tag, msg);
        } catch (IllegalStateException ex) {
            SahLog.error("MyCrashlytics", "Crashlytics not inited " + ex.getMessage());
        }
    }

}
