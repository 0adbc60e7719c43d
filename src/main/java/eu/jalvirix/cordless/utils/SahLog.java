/*
 * Static logging front end over android.util.Log. Each writing method passes a one-letter
 * priority, the tag, the message and any throwable to logInternal, then calls the Log method of
 * the same priority and returns its result. The second group of methods are shorter or alternative
 * names that delegate to the first group. getExternalLogImplementation builds an anonymous
 * PrefsMarker.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.normetix.c.PrefsMarker;

public class SahLog {

    private static void logInternal(String priority, String tag, String msg, Throwable throwable) {
    	
    }

    /**
     * Thin wrapper over Log.getStackTraceString; getStackTrace and exceptionToString both route
     * through it.
     */
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
    
    
    public static void attachContext(Context context) {
	}
	
    public static void attachActivity(Activity activity) {
    }
    
    public static int verbose(String tag, String msg) {
    	logInternal("V", tag, msg, null);
        // Returns Log's result, the number of bytes written, unchanged to the caller.
        return Log.v(tag, msg);
    }

    public static int debug(String tag, String msg) {
    	logInternal("D", tag, msg, null);
        return Log.d(tag, msg);
    }
    
    /**
     * Same as debug, but the throwable's stack trace is added to the entry.
     */
    public static int debugWithThrowable(String tag, String msg, Throwable tr) {
    	logInternal("D", tag, msg, tr);
        return Log.d(tag, msg, tr);
    }

    public static int info(String tag, String msg) {
    	logInternal("I", tag, msg, null);
        return Log.i(tag, msg);
    }
    
    public static int warn(String tag, String msg) {
    	logInternal("W", tag, msg, null);
        return Log.w(tag, msg);
    }
    
    public static int warnWithThrowable(String tag, String msg, Throwable tr) {
    	logInternal("W", tag, msg, tr);
        return Log.w(tag, msg, tr);
    }

    public static int error(String tag, String msg) {
    	logInternal("E", tag, msg, null);
        return Log.e(tag, msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
    	logInternal("E", tag, msg, tr);
        return Log.e(tag, msg, tr);
    }

    // Short and other names under which callers reach the methods above.

    public static int v(String tag, String msg) {
        return verbose(tag, msg);
    }

    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int i(String tag, String msg) {
        return info(tag, msg);
    }

    /**
     * Unlike the other aliases, this three-argument i calls logInternal and Log.i itself instead
     * of delegating.
     */
    public static int i(String tag, String msg, Throwable tr) {
    	logInternal("I", tag, msg, tr);
        return Log.i(tag, msg, tr);
    }

    /**
     * Alias for the three-argument i, so it logs at info priority with the throwable.
     */
    public static int infoWithException(String tag, String msg, Throwable tr) {
        return i(tag, msg, tr);
    }

    /**
     * Overload of warn(tag, msg) that adds a throwable, by way of warnWithThrowable.
     */
    public static int warn(String tag, String msg, Throwable tr) {
        return warnWithThrowable(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return error(tag, msg);
    }

    /**
     * Alias for error, so it logs at error priority with no throwable.
     */
    public static int logError(String tag, String msg) {
        return error(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return errorWithThrowable(tag, msg, tr);
    }

    /**
     * Logs at error priority, not at a separate exception level.
     */
    public static int logException(String tag, String msg, Throwable tr) {
        return errorWithThrowable(tag, msg, tr);
    }

    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static String exceptionToString(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    /**
     * Does nothing; no log is kept open for the activity.
     */
    public static void closeLog(Activity activity) {
    }
    
    private static final String[] EMPTY_ARRAY = new String[] {};
    
	public static PrefsMarker getExternalLogImplementation() {
		
    	// A new anonymous instance is built on every call, so no two callers share one.
    	return new PrefsMarker() {
    	};
            
    }
}
