// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always
// present, so the availability check reports SUCCESS and no error is user-recoverable.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** A plain dialog naming the error code; requestCode is kept for the caller's signature. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage(new ConnectionResult(errorCode).toString())
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
