/*
 * The factories store type, message id and cancelable flag in the argument bundle. onCreateView
 * reads them back, picks the layout by type, sets the message when the layout has a message view,
 * and wires any positive or negative button. onClick dismisses, then sends the answer to whichever
 * listener interface the host activity implements. dialogType and pinEditText are set in
 * onCreateView and read in onClick, so a click always comes after the view was built.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

/**
 * The android.app twin of SahCustomFragmentDialogSwipe, for the activities that are not
 * FragmentActivities (splash screen, start screens, push notification). The types and layouts are
 * those of SahCustomFragmentDialogSwipe, and so are the listener interfaces the host activity
 * implements.
 */
public class SahCustomFragmentDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * These keys are shared with SahCustomFragmentDialogSwipe, so both dialogs use the same bundle
	 * layout. MSG_ID is kept to this class.
	 */
	private static final String DIALOG_TYPE = SahCustomFragmentDialogSwipe.DIALOG_TYPE;
	private static final String MSG_ID = "MSG_ID";
	private static final String IS_CANCELABLE = SahCustomFragmentDialogSwipe.IS_CANCELABLE;

	/** Asks again for the PIN after a wrong one (SahPushNotificationActivity). */
	public static final int RETRY_PIN_DIALOG = 40;

	private int dialogType;
	/**
	 * This is set only for the two PIN types and stays null for all others. onClick relies on that
	 * to tell a PIN answer apart.
	 */
	private EditText pinEditText;

	/**
	 * The plain factories give no message (0) and a dialog that cannot be cancelled.
	 */
	public static SahCustomFragmentDialog newInstance(int type) {
		return create(type, 0, false);
	}

	public static SahCustomFragmentDialog newInstanceWithCancelable(int type, Boolean cancelable) {
		return create(type, 0, cancelable);
	}

	public static SahCustomFragmentDialog newInstanceWithMessageId(int type, int messageId) {
		return create(type, messageId, false);
	}

	public static SahCustomFragmentDialog newInstanceWithMessageIdAndCancelable(int type, int messageId, Boolean cancelable) {
		return create(type, messageId, cancelable);
	}

	private static SahCustomFragmentDialog create(int type, int messageId, Boolean cancelable) {
		SahCustomFragmentDialog dialog = new SahCustomFragmentDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(DIALOG_TYPE, type);
		bundle.putInt(MSG_ID, messageId);
		// A null Boolean counts as false, so the bundle always holds a plain boolean.
		bundle.putBoolean(IS_CANCELABLE, cancelable != null && cancelable.booleanValue());
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// This removes the window's title bar. requestFeature only works before content is set,
		// which DialogFragment does after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		dialogType = args.getInt(DIALOG_TYPE, 0);
		int messageId = args.getInt(MSG_ID, 0);
		setCancelable(args.getBoolean(IS_CANCELABLE, false));

		View view;
		switch (dialogType) {
		case SahCustomFragmentDialogSwipe.ERROR_WIFI_DISABLED:
			view = inflater.inflate(R.layout.sah_qr_wifi_disabled_dialog, container, false);
			break;
		case SahCustomFragmentDialogSwipe.NEW_VOX_DETECTED_DIALOG:
			view = inflater.inflate(R.layout.sah_new_vox_detected_dialog, container, false);
			break;
		case SahCustomFragmentDialogSwipe.ACTIVATION_FAILED_DIALOG:
			view = inflater.inflate(R.layout.sah_mixed_dialog, container, false);
			((TextView) view.findViewById(R.id.title)).setText(getString(R.string.app_name));
			break;
		case SahCustomFragmentDialogSwipe.FIRST_WIFI_CONNECTION_DIALOG:
			view = inflater.inflate(R.layout.sah_wifi_connection_dialog, container, false);
			break;
		case SahCustomFragmentDialogSwipe.SIP_ACCOUNT_REG_ERROR:
			view = inflater.inflate(R.layout.sah_sip_reg_error_dialog, container, false);
			break;
		case SahCustomFragmentDialogSwipe.FIRST_3G_CONNECTION_DIALOG:
			view = inflater.inflate(R.layout.sah_first_3g_connection_dialog, container, false);
			break;
		case SahCustomFragmentDialogSwipe.REACTIVATE_WIZARD_DIALOG:
			view = inflater.inflate(R.layout.sah_reactivate_wizard_dialog, container, false);
			break;
		case SahCustomFragmentDialogSwipe.WIFI_DISABLED_DIALOG:
			view = inflater.inflate(R.layout.sah_wifi_disabled_dialog, container, false);
			break;
		// Both PIN types share one layout. Example: newInstance(RETRY_PIN_DIALOG) has messageId 0,
		// so it is replaced by the validation error text. ENABLE_PIN_DIALOG with 0 keeps no
		// message.
		case SahCustomFragmentDialogSwipe.ENABLE_PIN_DIALOG:
		case RETRY_PIN_DIALOG:
			view = inflater.inflate(R.layout.sah_input_pin_dlg, container, false);
			pinEditText = (EditText) view.findViewById(R.id.pin);
			if (dialogType == RETRY_PIN_DIALOG && messageId == 0) {
				messageId = R.string.pin_validation_error_string;
			}
			break;
		default:
			view = inflater.inflate(R.layout.sah_custom_fragment_dialog, container, false);
			break;
		}
		// 0 means no message. A layout without a message view skips it silently.
		if (messageId != 0) {
			TextView message = (TextView) view.findViewById(R.id.message);
			if (message != null) {
				message.setText(messageId);
			}
		}
		// A layout may lack either button. A missing id is skipped, so one-button layouts work
		// too.
		for (int id : new int[] { R.id.positiveButton, R.id.negativeButton }) {
			View button = view.findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// For a retained instance, the dialog would otherwise send its dismiss message while its
		// view is destroyed on a configuration change, closing the fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/** The negative button denies, any other confirms; each goes to the host's listener. */
	@Override
	public void onClick(View view) {
		// Any clicked view other than the negative button counts as confirming.
		boolean positive = view.getId() != R.id.negativeButton;
		// The PIN is read before dismiss, while the edit field still holds the typed text.
		String pin = pinEditText != null ? pinEditText.getText().toString() : null;
		// The activity is captured before dismissing, after which the fragment may no longer be
		// attached.
		Activity activity = getActivity();
		dismiss();
		// The splash-screen listener handles its six types first. Each case returns, so no other
		// listener sees that click. Other types fall through to the checks below.
		if (activity instanceof SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogSplashScreenListener) {
			SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogSplashScreenListener splash =
					(SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogSplashScreenListener) activity;
			switch (dialogType) {
			case SahCustomFragmentDialogSwipe.NEW_VOX_DETECTED_DIALOG:
				if (positive) {
					splash.onNewVoxDetectedAccepted();
				} else {
					splash.onNewVoxDetectedDenied();
				}
				return;
			case SahCustomFragmentDialogSwipe.ACTIVATION_FAILED_DIALOG:
				// This is a one-answer dialog: the listener is called whichever button was
				// pressed.
				splash.onActivationFailedConfirmed();
				return;
			case SahCustomFragmentDialogSwipe.FIRST_WIFI_CONNECTION_DIALOG:
				if (positive) {
					splash.onFirstWifiConnectionAccepted();
				} else {
					splash.onFirstWifiConnectionDenied();
				}
				return;
			case SahCustomFragmentDialogSwipe.SIP_ACCOUNT_REG_ERROR:
				splash.onSipRegistrationErrorConfirmed();
				return;
			case SahCustomFragmentDialogSwipe.FIRST_3G_CONNECTION_DIALOG:
				if (positive) {
					splash.onFirst3gConnectionAccepted();
				} else {
					splash.onFirst3gConnectionDenied();
				}
				return;
			case SahCustomFragmentDialogSwipe.REACTIVATE_WIZARD_DIALOG:
				if (positive) {
					splash.onReactivateWizardAccepted();
				} else {
					splash.onReactivateWizardDenied();
				}
				return;
			default:
				break;
			}
		}
		// A negative press here calls nothing. Example: ENABLE_PIN_DIALOG confirmed with "1234" on
		// a push notification host calls onPinEntered("1234"). An empty field still sends "",
		// since pin is non-null for every PIN layout.
		if (positive && dialogType == SahCustomFragmentDialogSwipe.WIFI_DISABLED_DIALOG
				&& activity instanceof SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogWifiDisabledListener) {
			((SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogWifiDisabledListener) activity).onWifiDisabledConfirmed();
		} else if (positive && pin != null
				&& activity instanceof SahCustomFragmentDialogSwipe.OnPushNotificationActivityOkPinListener) {
			((SahCustomFragmentDialogSwipe.OnPushNotificationActivityOkPinListener) activity).onPinEntered(pin);
		}
	}
}
