/*
 * Shows an indeterminate progress dialog with the saving-new-contact message, which the user
 * cannot close by cancel, an outside touch or the back key. newInstance marks the fragment
 * retained. onAttach remembers the activity that onCreateDialog uses to build the ProgressDialog.
 * onDestroyView keeps the dialog from being dismissed while the view of the retained fragment is
 * torn down.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import eu.jalvirix.cordless.R;

public class SahProgressDialogFragmentSwipe extends DialogFragment {

	/**
	 * Set on every attach, so after recreation the next dialog is built with the new activity.
	 */
	private Activity parentActivity;

	public static SahProgressDialogFragmentSwipe newInstance() {
		
		SahProgressDialogFragmentSwipe f = new SahProgressDialogFragmentSwipe();
		
		f.setRetainInstance(true);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {

		parentActivity = activity;

		super.onAttach(activity);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(parentActivity);
		dialog.setMessage(getString(R.string.saving_new_contact));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// swallow the back key so the dialog cannot be dismissed
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
				// All other keys get default handling.
				return false;
			}
		});	
		return dialog;
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			// Clearing the dismiss message keeps this retained dialog from being dismissed as its
			// view is destroyed during recreation.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
