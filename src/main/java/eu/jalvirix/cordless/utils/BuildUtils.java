package eu.jalvirix.cordless.utils;

import android.media.AudioManager;
import android.os.Build;

/**
 * Gives access to the Build class constants.
 * @see Build
 */
public final class BuildUtils {

	private BuildUtils() {
		// Build Utils cannot be instantiated
	}

	/**
	 * Gives access to Build.VERSION.SDK_INT.
	 */
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static int getInCallStream() {
		// One brand and device pair gets the music stream for calls; every other device uses the
		// voice call stream.
		if (Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a")) {
			return AudioManager.STREAM_MUSIC;
		} else {
			return AudioManager.STREAM_VOICE_CALL;
		}
	}

	/**
	 * Reads Build.CPU_ABI through reflection, falling back to "armeabi".
	 */
	public static String getCpuAbi() {
		try {
			return Build.class.getField("CPU_ABI").get(null).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "armeabi";
	}

}
