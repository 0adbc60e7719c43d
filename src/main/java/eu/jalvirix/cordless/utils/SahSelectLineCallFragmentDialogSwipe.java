package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahSelectLineCallFragmentDialogSwipe extends DialogFragment implements
View.OnClickListener {

	private OnSahSelectLineCallFragmentDialogListener listener;

	/**
	 * Non-null while a progress dialog shown by showProgressDialog is up; dismissDialog clears it
	 * so a later click can show a new one.
	 */
	private SahFragmentProgressDialogSwipe progressDialog;

	/**
	 * Kept from onAttach; onCreateView builds VoxPreferences from it, and resultHandler uses it
	 * for the error toast and its text.
	 */
	private Activity hostActivity;
	
	/**
	 * One-based line number reported to the listener; the request itself uses the zero-based
	 * index.
	 */
	private int selectedLine;
	
	private VoxPreferences prefs;

	public static SahSelectLineCallFragmentDialogSwipe newInstance(String phoneNumber) {

		Bundle b = new Bundle();
		// Read back under the same key in resultHandler when the chosen line is reported.
		b.putString("NUMBER_FIELD", phoneNumber);
		
		SahSelectLineCallFragmentDialogSwipe frag = new SahSelectLineCallFragmentDialogSwipe();

		frag.setArguments(b);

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
		
		hostActivity = activity;
		
		try {
			
			listener = (OnSahSelectLineCallFragmentDialogListener) activity;
		
		} catch (ClassCastException e) {
		
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		
		}
		
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Retained so that a reply reaching resultHandler after recreation still finds this
		// instance and its arguments.
		this.setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = null;
		try {
			inflatedView = inflater.inflate(R.layout.sah_from_calllog_to_contact_dialog, container, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Built here so setLabels, called next, can read the stored number for each line.
		prefs = new VoxPreferences( hostActivity );
		
		setLabels(inflatedView);
		bindClickListeners(inflatedView);
		return inflatedView;
	}

	// reuses the call log dialog layout: its two buttons become line 1 and line 2
	private void setLabels(View protoView) {
		
		((SaHTextView) protoView.findViewById(R.id.title)).setText(R.string.phone_section_which_line_popup_title);
		
		
		// Example: a stored line-1 number gives the line-name string, a space and that number. An
		// empty or null value falls back to the plain line-1 label.
		String line1Phone = prefs.getLinePhoneNumber( 1 );
		
		if ( ! TextUtils.isEmpty( line1Phone ) ) {
		
			((Button) protoView.findViewById(R.id.new_contact_from_number)).setText( getString( R.string.phone_section_which_line_popup_line_name ) + " " + line1Phone );
		
		} else {
			
			((Button) protoView.findViewById(R.id.new_contact_from_number)).setText( R.string.phone_section_which_line_popup_line1 );
			
		}
		
		String line2Phone = prefs.getLinePhoneNumber( 2 );
		
		if ( ! TextUtils.isEmpty( line2Phone ) ) {
		
			((Button) protoView.findViewById(R.id.add_numberto_existing_contact)).setText( getString( R.string.phone_section_which_line_popup_line_name ) + " " + line2Phone );
		
		} else {
			
			((Button) protoView.findViewById(R.id.add_numberto_existing_contact)).setText( R.string.phone_section_which_line_popup_line2 );
			
		}
		
	}

	private void bindClickListeners(View protoView) {
		
		Button cancel = (Button) protoView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		Button newContactFromNumber = (Button) protoView.findViewById(R.id.new_contact_from_number);
		newContactFromNumber.setOnClickListener(this);
		
		Button addNumberToExistingContact = (Button) protoView.findViewById(R.id.add_numberto_existing_contact);
		addNumberToExistingContact.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		
		if (id == R.id.new_contact_from_number) {

			try {
				
				showProgressDialog( true );
				
				selectedLine = 1;

				VoxClient.getInstance().setDefaultLineByIndex(resultHandler, 0);
			
			} catch (Exception e) {
				
				e.printStackTrace();
				
				// An empty message has a null obj, so a thrown request is handled as a failure:
				// the error toast shows and the listener is skipped.
				resultHandler.sendEmptyMessage(457);
				
			}
			
		} else if (id == R.id.add_numberto_existing_contact) {
			
			try {
				
				showProgressDialog( true );
				
				selectedLine = 2;
				
				VoxClient.getInstance().setDefaultLineByIndex( resultHandler, 1 );
			
			} catch (Exception e) {
			
				e.printStackTrace();
				
				resultHandler.sendEmptyMessage(457);
				
			}
		
		}
		
		else {
			
			// Only cancel reaches here, closing the dialog with no request and no callback.
			dismiss();
			
		}

	}

	// message 457 carries the Boolean outcome of the line selection request
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if ( msg.what == 457 ) {
				
				// The progress dialog closes first, in both outcomes.
				dismissDialog();
				
				Boolean result = (Boolean) msg.obj;
				
				// A missing or false Boolean counts as failure.
				if ( result == null || ! result ) {
					
					Toast.makeText( hostActivity, hostActivity.getString( R.string.call_sett_alert_onerror ), Toast.LENGTH_SHORT).show();
					
				} else {
					
					listener.onLineSelected( SahSelectLineCallFragmentDialogSwipe.this.getArguments().getString( "NUMBER_FIELD" ), selectedLine );
					
				}
				
				
				
				// The line dialog closes after both success and failure, also when the reply comes
				// after the state was saved.
				dismissAllowingStateLoss();
				
			}

		}
		
	};

	public void dismissDialog() {
		
		SahLog.debug( "SahSelLineCallFragDial", "--------------- dismissDialog" );
		
		// With no activity there is no fragment manager to search, and progressDialog keeps its
		// value.
		if (getActivity() != null) {
			
			// Looks up the tag used in showProgressDialog, so whatever fragment is shown under
			// DIALOG gets closed.
			Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag( "DIALOG" );
			
			if (f != null)
				((DialogFragment) f).dismissAllowingStateLoss();
			progressDialog = null;
		}
	}

	private void showProgressDialog( boolean cancelable ) {
		
		SahLog.debug( "SahSelLineCallFragDial", "--------------- showProgressDialog" );

		// Keeps repeated clicks from stacking progress dialogs until dismissDialog clears the
		// field.
		if ( progressDialog == null ) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable( cancelable );
			progressDialog
					.show(getActivity().getSupportFragmentManager(), "DIALOG");
		}
		
	}
	
	public interface OnSahSelectLineCallFragmentDialogListener {

		/**
		 * line is 1 or 2, matching the button pressed, and number is the one given to newInstance.
		 */
		public void onLineSelected(String number, int line);

	}

}
