/*
 * Shows a dialog with no title bar and cancel, vox and phone buttons, for adding a number to a
 * merged contact, and reports the choice to the host activity. newInstance stores the caller's
 * bundle as the fragment arguments, and onAttach casts the activity to the nested listener
 * interface. onClick dismisses the dialog, then calls onVoxSelected or onPhoneSelected with those
 * arguments. The instance is retained across activity recreation, so the listener is bound again
 * on each attach.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import eu.jalvirix.cordless.R;

public class SahListAddNumberToMergedContactFragmentDialogSwipe extends DialogFragment implements View.OnClickListener {

	/**
	 * Set in onAttach from the host activity, and replaced each time the retained instance
	 * attaches again.
	 */
	private OnListAddNumberToMergedContactDialogListener listener;
	
	// a static copy shared by every instance; onClick hands the listener the fragment's own arguments
	private static Bundle savedArguments = null;

	public static SahListAddNumberToMergedContactFragmentDialogSwipe newInstance(Bundle extras) {
		
		// This static copy is shared by every instance and each newInstance call overwrites it, so
		// onClick hands the listener the fragment's own arguments instead.
		savedArguments = new Bundle(extras);
		
		SahListAddNumberToMergedContactFragmentDialogSwipe frag = new SahListAddNumberToMergedContactFragmentDialogSwipe();
	
		frag.setArguments(extras);
	
		return frag;
	
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be requested before the dialog's content view is set, which
		// DialogFragment does only after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			listener = (OnListAddNumberToMergedContactDialogListener) activity;
		} catch (ClassCastException e) {
			// Fails at attach time with the activity named, instead of on the first click.
			throw new ClassCastException(activity.toString()+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Retaining keeps this instance and its arguments alive across activity recreation;
		// onDestroyView below works together with this.
		this.setRetainInstance(true);
		
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = null;
		try {
			inflatedView = inflater.inflate(R.layout.sah_add_number_merged_contact_fragment_dialog, container, false);
		} catch (Exception e) {
		}
		bindClickListeners(inflatedView);
		return inflatedView;
	}



	private void bindClickListeners(View protoView) {
		
		Button cancel = (Button) protoView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		Button vox = (Button) protoView.findViewById(R.id.vox);
		vox.setOnClickListener(this);
		
		Button phone = (Button) protoView.findViewById(R.id.phone);
		phone.setOnClickListener(this);
		
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			// For a retained instance, clearing the dismiss message keeps the dialog's dismiss
			// callback from firing while the view is torn down during recreation.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	
	@Override
	public void onClick(View view) {
		
		// Dismissing first closes the dialog for every button, including cancel, whose id matches
		// neither branch below.
		dismiss();
		
		int id = view.getId();
		if (id == R.id.phone) {
			listener.onPhoneSelected(getArguments());
		} else if (id == R.id.vox) {
			listener.onVoxSelected(getArguments());
		}

	}

	
	public interface OnListAddNumberToMergedContactDialogListener {
		public void onVoxSelected(Bundle savedEnvironmentBundle);
		public void onPhoneSelected(Bundle savedEnvironmentBundle);
	}
	
}
