package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.normetix.c.b;

/**
 * Thin wrapper over android.util.Log. Each call goes to logInternal first and then returns Log's
 * result.
 */
public class SahLog {

    /**
     * Gets every message with a priority of V, D, I, W or E. Its body is empty, so all output
     * comes from Log.
     */
    private static void logInternal(String priority, String tag, String msg, Throwable throwable) {
    	
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
    
    
    /**
     * Does nothing; the context is not kept.
     */
    public static void attachContext(Context context) {
	}
	
    /**
     * Does nothing; the activity is not kept.
     */
    public static void attachActivity(Activity activity) {
    }
    
    public static int verbose(String tag, String msg) {
    	logInternal("V", tag, msg, null);
        return Log.v(tag, msg);
    }

    public static int debug(String tag, String msg) {
    	logInternal("D", tag, msg, null);
        return Log.d(tag, msg);
    }
    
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
    
    private static final String[] EMPTY_ARRAY = new String[] {};
    
	/**
	 * Returns a new instance on every call; nothing is cached.
	 */
	public static b getExternalLogImplementation() {
		
    	return new b() {
    	};
            
    }
}
