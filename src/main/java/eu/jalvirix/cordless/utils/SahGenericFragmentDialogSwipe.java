/*
 * Support-library dialog that picks its layout and buttons from an integer type, passed with a
 * number and a name in the arguments. onCreateView inflates the layout for types 3, 6, 8, 9, 10 or
 * 52, then setupButtons wires it. Type 3's continue button calls the optional listener's
 * onContinue before dismissing, and types 6, 9 and 10 just dismiss. Types 8 and 52 show a call
 * question with cancel, dial and SMS buttons; type 52 has its SMS area hidden. The fragment
 * retains itself, and onAttach supplies the context that types 8 and 52 need.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

public class SahGenericFragmentDialogSwipe extends DialogFragment {
	/**
	 * Implemented by callers that must act when the user continues from a type 3 dialog; it is the
	 * only callback this dialog makes.
	 */
	public interface SahGenericFragmentDialogListener {
		void onContinue();
	}

	private SahGenericFragmentDialogListener listener;

	private static final String[] phonePrefixes = new String[] {
		"01",
		"+49 1",
		"+491",
		"00491",
		"0049 1",
	};
	
	
	/**
	 * Replaced by the activity in onAttach; setupButtons uses it to load the question string.
	 */
	private Context context = null;
	
	private String numberToSave = "";

	
	public void setContext(final Context context) {
		this.context = context;
	}
	
	public void setNumberToSave(final String number) {
		this.numberToSave = number;
	}

	/**
	 * @param listener
	 */
	public void setGenericFragmentDialogListener(final SahGenericFragmentDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		this.context = activity;
	}

	
	public static SahGenericFragmentDialogSwipe newInstance(
			final int dialogType,
			final String number,
			final String fullName) {
		
		final SahGenericFragmentDialogSwipe frag = new SahGenericFragmentDialogSwipe();

		frag.setArguments(SahGenericFragmentDialogSwipe.createArguments(dialogType, number, fullName));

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
		// Retaining the instance also keeps the listener set through
		// setGenericFragmentDialogListener across activity recreation.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {

		View rootView = null;
		// A null arguments bundle makes getInt throw; the catch below prints the error and leaves
		// dialogType at -1. An absent type key gives 0. Either way the default case applies and a
		// null view is returned.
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

				questionView = (TextView) rootView.findViewById(R.id.question);
				titleView = (TextView) rootView.findViewById(R.id.title);

				break;
			case 52:
				rootView = inflater.inflate(
						R.layout.sah_call_log_remote_conn_dialog, container, false);

				questionView = (TextView) rootView.findViewById(R.id.question);
				titleView = (TextView) rootView.findViewById(R.id.title);

				// Type 52 reuses the remote call layout but hides the SMS section, leaving cancel
				// and call visible.
				final View smsButton = rootView.findViewById(R.id.sms_layout);
				smsButton.setVisibility(View.GONE);
				
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		case 3:
			final Button continueButton = ((Button) rootView.findViewById(R.id.continue_btn));

			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The listener is optional; without it the button only dismisses.
					if (null != listener) {
						listener.onContinue();
					}
					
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
		// Both types share the question and button wiring. The SMS listener is still set for type
		// 52 even though its section is hidden.
		case 52:
			// questionView, titleView and context must already be set by onCreateView and
			// onAttach, since they are used directly here.
			questionView.setText(context.getResources().getString(R.string.remote_call_question_string) + number);
			titleView.setText(fullName);
			
			// cancel button
			final Button btnCancel = (Button) rootView.findViewById(R.id.cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});

			// call button
			final Button btnMakeCall = (Button) rootView.findViewById(R.id.make_call);
			btnMakeCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					dialNumber(number);
					dismiss();
				}
			});
			
			// sms button
			final Button btnSendSms = (Button) rootView.findViewById(R.id.send_sms);
			btnSendSms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					sendSms(number);
					dismiss();
				}
			});

			break;
		case 9:
			final Button reenterContinueButton = ((Button) rootView.findViewById(R.id.continue_btn));

			reenterContinueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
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
			final Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			// SENDTO with an smsto: URI opens a compose screen addressed to the number. Uri.encode
			// turns +49 170 into %2B49%20170, so the plus sign and the space survive as data.
			sendIntent.setData(Uri.parse("smsto:" + Uri.encode(number)));
			startActivity(sendIntent);
		} catch (Exception e) {
			SahLog.errorWithThrowable("SahGenericFragmentDialog", "Failed to invoke sms", e);
		}
	}

	
	private void dialNumber(final String number) {
		try {
			// ACTION_DIAL fills the dialer without placing the call. Failures, such as no app
			// handling the action, are logged.
			final Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
			startActivity(callIntent);
		} catch (Exception e) {
			SahLog.errorWithThrowable("SahGenericFragmentDialog", "Failed to invoke dialer", e);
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
		// Clearing the dismiss message for this retained instance stops a configuration change's
		// view teardown from dismissing the dialog.
		if ((getDialog() != null) && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}


}
