/*
 * Shows a dialog with no title bar that offers two actions for a call-log number: create a new
 * contact from it, or add it to an existing contact. The number is passed to the host activity.
 * newInstance copies the number into both a static field and the fragment's arguments. onClick
 * reads the arguments first and uses the static copy only when there are no arguments. onAttach
 * casts the host activity to the nested listener interface, and the instance is retained across
 * recreation; cancel closes without a callback.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import eu.jalvirix.cordless.R;

public class SahListFromCallLogToContactFragmentDialogSwipe extends DialogFragment implements View.OnClickListener {

	private OnListFromCallLogToContactFragmentDialogListener listener;
	
	// kept static so the number survives the fragment being recreated
	private static String dialedNumber = null;
	
	/**
	 * Bundle key shared by newInstance, which writes the number, and onClick, which reads it back.
	 */
	private static final String ARG_DIALED_NUMBER = "dialedNumber";
	
	private Context context = null;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	
	public static SahListFromCallLogToContactFragmentDialogSwipe newInstance(CharSequence phoneNumber) {
		
		SahListFromCallLogToContactFragmentDialogSwipe frag = new SahListFromCallLogToContactFragmentDialogSwipe();
	
		// The number is kept in the arguments, so each instance keeps its own across recreation.
		// A null phoneNumber throws here.
		SahListFromCallLogToContactFragmentDialogSwipe.dialedNumber = new String(phoneNumber.toString());
		Bundle args = new Bundle();
		args.putString(ARG_DIALED_NUMBER, SahListFromCallLogToContactFragmentDialogSwipe.dialedNumber);
		frag.setArguments(args);
	
		return frag;
	
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			listener = (OnListFromCallLogToContactFragmentDialogListener) activity;
		} catch (ClassCastException e) {
			// A host that lacks the interface fails here with the activity named, not at the first
			// click.
			throw new ClassCastException(activity.toString()+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Retained so the same instance, with its arguments, survives activity recreation.
		this.setRetainInstance(true);
		
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = null;
		try {
			inflatedView = inflater.inflate(R.layout.sah_from_calllog_to_contact_dialog, container, false);
		} catch (Exception e) {
		}
		bindClickListeners(inflatedView);
		return inflatedView;
	}



	private void bindClickListeners(View protoView) {
		
		Button cancel = (Button) protoView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		Button addNumberToExistingContact = (Button) protoView.findViewById(R.id.add_numberto_existing_contact);
		addNumberToExistingContact.setOnClickListener(this);
		
		Button newContactFromNumber = (Button) protoView.findViewById(R.id.new_contact_from_number);
		newContactFromNumber.setOnClickListener(this);
		
	}


	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			// With a retained instance, clearing the dismiss message keeps the dialog's dismiss
			// callback from firing as the view is destroyed.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	
	@Override
	public void onClick(View view) {
		
		// The dialog closes before any callback runs, so cancel ends here with nothing reported.
		dismiss();
		
		Bundle args = getArguments();
		// Example: newInstance("0123") puts "0123" in this fragment's arguments. A later
		// newInstance with another number changes only the static copy, so this fragment still
		// reports "0123".
		String number = args != null ? args.getString(ARG_DIALED_NUMBER) : SahListFromCallLogToContactFragmentDialogSwipe.dialedNumber;
		int id = view.getId();
		// Both actions receive the same number; only the button id picks the callback.
		if (id == R.id.new_contact_from_number) {
			listener.onCreateNewContact(number);
		} else if (id == R.id.add_numberto_existing_contact) {
			listener.onAddToExistingContact(number);
		}

	}

	
	public interface OnListFromCallLogToContactFragmentDialogListener {
		public void onCreateNewContact(String number);
		public void onAddToExistingContact(String number);
	}
	
}
