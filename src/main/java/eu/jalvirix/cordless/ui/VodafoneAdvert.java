/*
 * The static show adds the dialog under a fixed tag. onCreate records that the advert was shown
 * before any button is pressed. onDismiss sends a local broadcast so the start screen goes on to
 * its next step.
 */
package eu.jalvirix.cordless.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.vox.VoxPreferences;

/**
 * The operator's advert, shown once on the first run. Showing it writes VODAFONE_ADVERT_SHOWN;
 * closing it asks the start screen for the next step again (ACTION_CHECK_NEXT_START_SCREEN).
 */
public class VodafoneAdvert extends DialogFragment {

	public static final String ADVERT_SHOWN_KEY = "VODAFONE_ADVERT_SHOWN";
	private static final String TAG = "VODAFONE_ADVERT";

	public static void show(FragmentManager fragmentManager) {
		// A copy already added under TAG, such as one restored after rotation, blocks a second
		// one.
		if (fragmentManager.findFragmentByTag(TAG) == null) {
			new VodafoneAdvert().show(fragmentManager, TAG);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Written on creation, so the advert counts as shown even if it is left without pressing
		// OK.
		new VoxPreferences(getActivity()).saveBooleanNow(ADVERT_SHOWN_KEY, true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// onDismiss can run after the fragment is detached. Without an activity, no broadcast is
		// sent.
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_CHECK_NEXT_START_SCREEN"));
		}
	}
}
