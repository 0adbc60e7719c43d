/*
 * Shows one of several small dialogs chosen by an integer type, as a retained framework
 * DialogFragment. newInstance packs the type, a number and a name into the arguments. onCreateView
 * reads them back, inflates the layout for the type and passes it to setupButtons, which wires
 * that layout's buttons. Types 3, 6, 9 and 10 only offer a continue button that dismisses. Type 8
 * shows a question ending in the number, with the name as title, plus cancel, dial and SMS
 * buttons. Any other type gets no view and no buttons.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

public class SahGenericFragmentDialog extends DialogFragment {
	public interface SahGenericFragmentDialogListener {
	}

	private SahGenericFragmentDialogListener listener;

	/**
	 * Set from onAttach; type 8 needs it to load the question string.
	 */
	private Context context = null;
	
	private String numberToSave = "";

	
	public void setContext(final Context context) {
		this.context = context;
	}
	
	public void setNumberToSave(final String number) {
		this.numberToSave = number;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		this.context = activity;
	}

	/**
	 * @param listener
	 */
	public void setGenericFragmentDialogListener(final SahGenericFragmentDialogListener listener) {
		this.listener = listener;
	}

	public static SahGenericFragmentDialog newInstance(final int dialogType,
			final String number,
			final String fullName) {
		
		final SahGenericFragmentDialog frag = new SahGenericFragmentDialog();

		frag.setArguments(SahGenericFragmentDialog
				.createArguments(dialogType, number, fullName));

		return frag;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	private TextView questionView;
	private TextView titleView;
	private static int defaultDialogType = -1;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the dialog across recreation and makes the check in
		// onDestroyView apply.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {

		View rootView = null;
		// If the arguments are missing, getInt throws; the catch below swallows it and dialogType
		// stays -1. A missing type key instead yields 0. Both reach the default case, so a null
		// view is returned and setupButtons does nothing.
		int dialogType = -1;
		String number = "";
		String fullName = "";
		
		try {
			final Bundle bundle = getArguments();
			dialogType = bundle.getInt("DIALOG_TYPE", 0);
			number = bundle.getString("NUMBER", "");
			fullName = bundle.getString("NAME", "");

			switch (dialogType) {
			case 9:
				rootView = inflater.inflate(
						R.layout.sah_reenter_values_dialog, container, false);

				break;
			case 3:
				rootView = inflater.inflate(
						R.layout.sah_reset_fragment_dialog, container, false);

				break;
			case 6:
				rootView = inflater.inflate(
						R.layout.sah_new_app_dialog, container, false);

				break;
			case 10:
				rootView = inflater.inflate(
						R.layout.sah_reenter_email_values_dialog, container, false);

				break;
			case 8:
				rootView = inflater.inflate(
						R.layout.sah_call_log_remote_conn_dialog, container, false);

				// Kept in fields because setupButtons fills these views after inflation.
				questionView = (TextView) rootView.findViewById(R.id.question);
				titleView = (TextView) rootView.findViewById(R.id.title);

				break;
			default:
				break;
			}
		} catch (Exception e) {
			// nothing to do!!!
		}

		setupButtons(rootView, dialogType, number, fullName);
		
		return rootView;
	}
	
	private void setupButtons(
			final View rootView,
			final int dialogType,
			final String number,
			final String fullName) {

		switch (dialogType) {
		// Case 3 has no break, so it runs on into case 9. That case looks up the same continue_btn
		// and sets another listener that also only dismisses, replacing this one.
		case 3:
			final Button continueButton = ((Button) rootView.findViewById(R.id.continue_btn));

			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});

			// ... fall through

		case 9:
			final Button reenterContinueButton = ((Button) rootView.findViewById(R.id.continue_btn));

			reenterContinueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});

			break;
		case 6:
			final Button appContinueButton = ((Button) rootView.findViewById(R.id.continue_btn));

			appContinueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});

			break;
		case 8:
			// The number is appended directly to the resource string, so any spacing between them
			// must come from the string itself.
			questionView.setText(context.getResources().getString(R.string.remote_call_question_string) + number);

			titleView.setText(fullName);

			// set the listener for cancel button
			final Button btnCancel = (Button) rootView.findViewById(R.id.cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});

			// set the listener for make call button
			final Button btnMakeCall = (Button) rootView.findViewById(R.id.make_call);
			btnMakeCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					// The dial action only opens the dialer with the number filled in; the user
					// still places the call.
					dialNumber(number);
					dismiss();
				}
			});
			
			final Button btnSendSms = (Button) rootView.findViewById(R.id.send_sms);
			btnSendSms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					sendSms(number);
					dismiss();
				}
			});

			break;
		case 10:
			final Button emailContinueButton = ((Button) rootView.findViewById(R.id.continue_btn));

			emailContinueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});
			
			break;
		default:
			break;
		}
		
	}

	
	protected void sendSms(final String number) {
		try {
			// Opens the messaging app through the SMS/MMS MIME type and passes the recipient in
			// the address extra. A missing app or any other failure is logged, not thrown.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.putExtra("address",  number);
			startActivity(sendIntent);
		} catch (Exception e) {
			SahLog.errorWithThrowable("SahGenericFragDial", "Failed to invoke sms", e);
		}
	}

	private void dialNumber(final String number) {
		try {
			// The raw number follows tel:. If no app handles the dial action, the exception is
			// logged and the dialog still dismisses.
			final Intent callIntent = new Intent("android.intent.action.DIAL");
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		} catch (Exception e) {
			SahLog.errorWithThrowable("SahGenericFragDial", "Failed to invoke dialer", e);
		}
	}

	private static Bundle createArguments(
			final int dialogType,
			final String number,
			final String fullName) {
		
		final Bundle bundle = new Bundle();

		
		if (bundle != null) {
			bundle.putInt("DIALOG_TYPE", dialogType);
			bundle.putString("NUMBER", number);
			bundle.putString("NAME", fullName);
		}
		
		return bundle;
	}

	@Override
	public void onDestroyView() {
		// Because onCreate always retains this instance, the dismiss message is cleared. A
		// configuration change then does not dismiss the dialog when its view is torn down.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}


}
