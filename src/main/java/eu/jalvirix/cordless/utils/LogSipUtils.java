/*
 * Each two-argument method forwards to its three-argument overload with a null Throwable, so
 * callers can log with just a tag and a message; the overloads have empty bodies, so the calls
 * produce no output.
 */
package eu.jalvirix.cordless.utils;

/**
 *
 * Wrapper for log functions; logging is switched off, so every method does nothing.
 * 
 */
public class LogSipUtils {
	
	public static void logVerbose(String tag, String msg) {
		logVerbose(tag, msg, null);
	}
	
	public static void logDebug(String tag, String msg) {
		logDebug(tag, msg, null);
	}
	
	public static void logInfo(String tag, String msg) {
		logInfo(tag, msg, null);
	}
	
	public static void logWarning(String tag, String msg) {
		logWarning(tag, msg, null);
	}
	
	public static void logVerbose(String tag, String msg, Throwable thrown) {
	}
	
	public static void logDebug(String tag, String msg, Throwable thrown) {
	}
	
	public static void logInfo(String tag, String msg, Throwable thrown) {
	}
	
	public static void logWarning(String tag, String msg, Throwable thrown) {
	}
}
