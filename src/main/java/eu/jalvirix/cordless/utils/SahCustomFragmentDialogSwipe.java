/*
 * Shows one of many app dialogs inside a DialogFragment, with the kind chosen by an integer type
 * code that the static factories store in the argument Bundle. onAttach keeps the host activity
 * and casts it to each listener interface it implements. onCreateView reads the arguments,
 * inflates the layout for the type, fills its texts and registers this object as the click
 * listener of its buttons. onClick dismisses the dialog and then, from the stored type and the
 * clicked view id, calls the matching listener method or acts itself, for example by placing a
 * phone call. Types 900 to 903 instead report to a generic listener found through a fragment tag,
 * and pass back a caller-supplied Bundle.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.vox.VoxPreferences;

/**
 * Every host interface is optional at attach time, but each type code dispatches to one fixed
 * interface in onClick without a null check, so the host must implement the interface its chosen
 * types use.
 */
public class SahCustomFragmentDialogSwipe extends DialogFragment implements View.OnClickListener {

	/**
	 * Argument key for the int type code that both switches in onCreateView and onClick branch on.
	 */
	public static final String DIALOG_TYPE = "DIALOG_TYPE"; // type int
	/**
	 * The value under this key is an int resource id from newInstance and createArguments, or a
	 * String from the WithTexts factories; readers check the stored type before using it.
	 */
	private static final String MSG_ID = "MSG_ID"; // message resource id or text
	/**
	 * Same dual int or String storage as MSG_ID; a title given as text is shown only by
	 * applyArguments, that is, only for types 900 to 903.
	 */
	private static final String TIT_ID = "TIT_ID"; // title resource id or text
	/**
	 * Type codes must stay distinct from each other and from the bare literals 13 and 14 used in
	 * the switches, since a duplicate case label does not compile.
	 */
	public static final int CLEAR_CALL_LOG_DIALOG = 0x0004;
	public static final int ADDRESSBOOK_DEACTIVATION_DIALOG = 0x0005;
	public static final int UNKNOWN_NUMBER_DIALOG = 0x000b;

	public static final int REDIRECT_CALL_MOBILE_DIALOG = 15;
	public static final int REDIRECT_CALL_MOBILE_DIALOG_NO_SIP = 16;
	public static final int ANTI_MALWARE_DIALOG = 17;
	public static final int PENDING_MESSAGE_OPERATION_DIALOG = 18;
	public static final int NEW_VOX_DETECTED_DIALOG = 19;
	public static final int ACTIVATION_FAILED_DIALOG = 20;
	public static final int FIRST_WIFI_CONNECTION_DIALOG = 21;
	public static final int SIP_ACCOUNT_REG_ERROR = 22;
	public static final int FIRST_3G_CONNECTION_DIALOG = 23;
	public static final int REACTIVATE_WIZARD_DIALOG = 24;
	public static final int VOICEMAIL_CONFLICT_CALL_WAITING_DLG = 25;
	public static final int GENERAL_MESSAGE_ONLY_DIALOG = 28;
	public static final int CALL_WAITING_FWD_CONFLICT_DIALOG = 26;
	public static final int NO_PHONE_FOUND = 27;
	public static final int WIFI_DISABLED_DIALOG = 30;
	public static final int GENERAL_MESSAGE_ONLY_DIALOG_BACK = 31;
	public static final int MCN_NOT_AVAILABLE_DIALOG = 32;
	public static final int TURN_OFF_WIFI_DIALOG = 33;
	public static final int WIFI_PASSWD_CHANGE = 34;
	public static final int WIFI_SSID_CHANGE = 35;
	public static final int MY_NETWORK_WIFI_AP_DISABLE = 36;
	public static final int WIFI_ENABLE_PASS_ERROR = 37;
	public static final int ENABLE_PIN_DIALOG = 38;
	public static final int WIFI_ENABLE_NULL_SSID_ERROR = 48;
	public static final int BOOST_EXTEND_DIALOG_UK = 42;


	/**
	 * Has no layout case in onCreateView, so it falls through to the default positive and negative
	 * layout; onClick still maps its buttons to boost callbacks.
	 */
	public static final int HANDSET_DISABLE_BOOST = 41;
	public static final int GENERAL_MESSAGE_ONLY_DIALOG_ALLOW_CANCEL = 43;
	public static final int BOOST_EXTEND_DIALOG = 44;
	public static final int HOMECAMERA_ON_OFF_DIALOG = 45;
	public static final int REDIRECT_CALL_MOBILE_DIALOG_NO_CLIPBOARD = 47;

	/**
	 * Only the negative button is wired, and the negative branch of onClick has no case for this
	 * type, so a click just dismisses.
	 */
	public static final int PRIVATE_CALLER_ID_DIALOG_ID = 12;
	/**
	 * Like the private caller id dialog, only a negative button is wired and clicking it only
	 * dismisses.
	 */
	public static final int ERROR_WIFI_DISABLED = 2;

	/**
	 * Optional label overrides for the positive and negative buttons; a value of 0, which is also
	 * the default when absent, keeps the layout's own text.
	 */
	private static final String OK_BTN_RES_ID = "OK_BTN_RES_ID";
	private static final String CANCEL_BTN_RES_ID = "CANCEL_BTN_RES_ID";

	/**
	 * Read with a default of false, so a Bundle built without this key yields a dialog that cannot
	 * be cancelled by back press or outside touch.
	 */
	public static final String IS_CANCELABLE = "IS_CANCELABLE";
	/**
	 * Free text whose role depends on the type: a number to dial, an argument for the message
	 * format, a "name%number" pair, a camera id, or the boost message text.
	 */
	private static final String EXTRA_STRING_ARGUMENT = "EXTRA_STRING_ARGUMENT";
	/**
	 * Read with a default of true; only newInstanceShowAllButtons writes it, and passing false
	 * there hides the continue row.
	 */
	private static final String DIALOG_SHOW_ALL_BUTTONS = "DIALOG_SHOW_ALL_BUTTONS";

	/**
	 * Keys for the generic-listener arguments; only the newInstanceWithCancelable and
	 * newInstanceWithTextsAndCancelable paths write them, and applyArguments and onClick read
	 * them.
	 */
	private static final String CUSTOM_DIALOG_LISTENER_ARGUMENTS_ID = "dID";
	private static final String CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN1_ID = "btn1_id";
	private static final String CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN2_ID = "btn2_id";
	private static final String CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN3_ID = "btn3_id";
	private static final String CUSTOM_DIALOG_LISTENER_FRAGMENT_TAG = "fragment_tag";
	/**
	 * Nested Bundle that onClick hands back unchanged to the generic listener with each button
	 * press.
	 */
	private static final String CUSTOM_DIALOG_LISTENER_ADD_ARGUMENTS= "args";

	/**
	 * Arm state for the home camera dialog, taken from the message argument in onCreateView and
	 * reported back with the camera id on click.
	 */
	private boolean armed;

	/**
	 * Cancelable variant of newInstanceWithCancelable; the int title and message ids are shown
	 * through applyArguments.
	 */
	public static SahCustomFragmentDialogSwipe newInstance(int type,
														   int dialogId, String fragTag, Bundle args,
														   int titID, int msgID, int btn1_id, int btn2_id,
														   int btn3_id) {
		return newInstanceWithCancelable(type, dialogId, fragTag, true, args, titID, msgID,
				btn1_id, btn2_id, btn3_id);
	}

	/**
	 * Builds the generic-listener argument set. It never writes the extra string or the ok and
	 * cancel keys, so onCreateView reads them as "" and 0.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceWithCancelable(int type,
																		 int dialogId, String fragTag, boolean isCancelable,
																		 Bundle args, int titID, int msgID, int btn1_id,
																		 int btn2_id, int btn3_id) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();

		Bundle bundle = new Bundle();
		bundle.putInt(DIALOG_TYPE, type);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_ID, dialogId);
		bundle.putInt(TIT_ID, titID);
		bundle.putInt(MSG_ID, msgID);
		bundle.putBoolean(IS_CANCELABLE, isCancelable);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN1_ID, btn1_id);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN2_ID, btn2_id);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN3_ID, btn3_id);
		bundle.putString(CUSTOM_DIALOG_LISTENER_FRAGMENT_TAG, fragTag);
		// args may be null; getBundle then returns null and the listener receives null.
		bundle.putBundle(CUSTOM_DIALOG_LISTENER_ADD_ARGUMENTS, args);

		frag.setArguments(bundle);

		return frag;
	}

	/**
	 * Cancelable variant of newInstanceWithTextsAndCancelable, taking title and message as ready
	 * strings instead of resource ids.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceWithTexts(int type,
																	int dialogId, String fragTag, Bundle args,
																	String titText, String msgText, int btn1_id, int btn2_id,
																	int btn3_id) {
		return newInstanceWithTextsAndCancelable(type, dialogId, fragTag, true, args, titText, msgText,
				btn1_id, btn2_id, btn3_id);
	}

	public static SahCustomFragmentDialogSwipe newInstanceWithTextsAndCancelable(int type,
																				 int dialogId, String fragTag, boolean isCancelable,
																				 Bundle args, String titText, String msgText, int btn1_id,
																				 int btn2_id, int btn3_id) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();

		Bundle bundle = new Bundle();
		bundle.putInt(DIALOG_TYPE, type);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_ID, dialogId);
		// Because Strings go under TIT_ID and MSG_ID, onCreateView leaves its own int title and
		// message at 0, and applyArguments shows the texts directly; a null text is shown as
		// empty.
		bundle.putString(TIT_ID, titText);
		bundle.putString(MSG_ID, msgText);
		bundle.putBoolean(IS_CANCELABLE, isCancelable);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN1_ID, btn1_id);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN2_ID, btn2_id);
		bundle.putInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN3_ID, btn3_id);
		bundle.putString(CUSTOM_DIALOG_LISTENER_FRAGMENT_TAG, fragTag);
		bundle.putBundle(CUSTOM_DIALOG_LISTENER_ADD_ARGUMENTS, args);

		frag.setArguments(bundle);

		return frag;
	}

	/**
	 * Plain dialog of the given type with no message, title or extra string, and not cancelable.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceOfType(int type) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();
		Bundle bundle = createArguments(type, "", 0, false, 0, 0, 0);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * The tag parameter is stored as the extra string, not as a fragment tag, so it becomes for
	 * example the number or name text that the type uses.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceWithMessage(int type, int msgID, String tag) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();
		Bundle bundle = createArguments(type, tag, msgID, false, 0, 0, 0);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Not cancelable; the string becomes extraString, for example the number dialled by the
	 * redirect dialogs or the camera id for the camera dialog.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceWithString(int type, String stringArgument) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();
		Bundle bundle = createArguments(type, stringArgument, 0, false, 0, 0,
				0);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Not cancelable and with no extra string; the message id is shown by the types that read it.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceWithMessageId(int type, int msgID) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();
		Bundle bundle = createArguments(type, "", msgID, false, 0, 0, 0);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * cancelable is a boxed Boolean passed on into putBoolean, so it must not be null or unboxing
	 * throws NullPointerException.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceWithFlags(int type, int msgID, Boolean cancelable, int titleID) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();
		Bundle bundle = createArguments(type, "", msgID, cancelable, titleID, 0, 0);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Same as newInstanceWithMessage but cancelable; tag again goes into the extra string slot.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceCancelable(int type, String tag, int msgID) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();
		Bundle bundle = createArguments(type, tag, msgID, true, 0, 0, 0);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Always builds the guest wifi choice dialog, cancelable, with default texts; showAll false
	 * hides the continue row.
	 */
	public static SahCustomFragmentDialogSwipe newInstanceShowAllButtons(boolean showAll) {
		SahCustomFragmentDialogSwipe frag = new SahCustomFragmentDialogSwipe();
		Bundle bundle = createArguments(GENERAL_MESSAGE_ONLY_DIALOG_ALLOW_CANCEL, "", 0, true, 0, 0, 0);
		bundle.putBoolean(DIALOG_SHOW_ALL_BUTTONS, showAll);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// The layouts carry their own title views, and the window feature must be requested before
		// the dialog content is set, which happens later in the fragment lifecycle.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return d;

	}

	/**
	 * Keeps the activity for later use in onCreateView and onClick, and fills each listener field
	 * whose interface the activity implements.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;

		try {

			// The checks are independent, so one activity may fill several listener fields; any
			// interface it lacks leaves that field null.
			if(activity instanceof OnSahCustomFragmentDialogWifiDisabledListener)
				wifiDisabledListener = (OnSahCustomFragmentDialogWifiDisabledListener) activity;

			if(activity instanceof OnPushNotificationActivityOkPinListener)
				okPinListener = (OnPushNotificationActivityOkPinListener) activity;

			if(activity instanceof OnSahCustomFragmentDialogHandleUnknownCallListener)
				unknownCallListener = (OnSahCustomFragmentDialogHandleUnknownCallListener) activity;

			if(activity instanceof OnSahCustomFragmentDialogSplashScreenListener)
				splashScreenListener = (OnSahCustomFragmentDialogSplashScreenListener) activity;

			if(activity instanceof OnSahCustomFragmentDialogCameraChangeArmListener)
				cameraChangeArmListener = (OnSahCustomFragmentDialogCameraChangeArmListener) activity;

			if(activity instanceof OnSahCustomFragmentDialogListener)
				dialogListener = (OnSahCustomFragmentDialogListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}

		// The listener fields are filled before the superclass attach runs.
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Chooses and fills the layout for the stored type. Any exception inside is logged and
	 * swallowed, so the method can return null or a partly wired view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = null;
		// Stays -1 if the arguments cannot be read, and then no case in onClick matches, so clicks
		// only dismiss.
		dialogType = -1;

		try {
			Bundle args = getArguments();

			// No type code is 0, so a Bundle without a type falls through to the default layout.
			dialogType = args.getInt(DIALOG_TYPE, 0);
			// activate the string argument for future filling of dialog text
			extraString = args.getString(EXTRA_STRING_ARGUMENT, "");
			// Cancelability is applied here, so factories only need to store the flag.
			setCancelable(args.getBoolean(IS_CANCELABLE, false));

			// message
			int multipurposeMSG_ID = 0;
			// Only read as an int when the stored value is not a String; Bundle.getInt on a String
			// value returns the default and logs a type warning.
			Object messageIDObject = args.get(MSG_ID);
			int mspurposeTit_ID = 0;
			if (!(messageIDObject instanceof String)) {
				multipurposeMSG_ID = args.getInt(MSG_ID, 0);
			}

			// title
			Object titleIDObject = args.get(TIT_ID);

			if (!(titleIDObject instanceof String)) {
				mspurposeTit_ID = args.getInt(TIT_ID, 0);
			}

			// Both stay 0 unless the Bundle holds these keys, which only createArguments writes.
			int okRes = args.getInt(OK_BTN_RES_ID, 0);
			int cancelRes = args.getInt(CANCEL_BTN_RES_ID, 0);


			SahLog.debug("CustomDialog",
					"Type: " + dialogType + " Number: " + extraString
							+ " Message: " + multipurposeMSG_ID);
			SahLog.debug("CustomDialog", "Activity: " + activity);
			switch (dialogType) {
				case CLEAR_CALL_LOG_DIALOG:
					view = inflater.inflate(
							R.layout.sah_custom_fragment_dialog, container,
							false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case ADDRESSBOOK_DEACTIVATION_DIALOG:
					view = inflater.inflate(
							R.layout.sah_settings_address_book_alert,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case UNKNOWN_NUMBER_DIALOG:
					view = inflater.inflate(R.layout.sah_address_book_update_dialog,
							container, false);
					// The message text shipped in the layout serves as a format pattern, and
					// extraString is its single argument.
					TextView msg = (TextView) view.findViewById(R.id.message);
					String str = new String(msg.getText().toString());
					msg.setText(String.format(str, (extraString)));
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case PRIVATE_CALLER_ID_DIALOG_ID:
					view = inflater.inflate(R.layout.sah_hidden_caller_id_dialog,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					break;
				// Bare type code with no named constant; its negative and positive clicks map to
				// the call forward on busy callbacks.
				case 13:
					view = inflater.inflate(R.layout.sah_callfwd_on_busy_dialog,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				// Bare type code with only the positive button wired, and no click case for it, so
				// a click only dismisses.
				case 14:
					view = inflater.inflate(R.layout.sah_callfwd_not_available_dialog,
							container, false);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case ERROR_WIFI_DISABLED:
					view = inflater.inflate(R.layout.sah_qr_wifi_disabled_dialog, container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					break;
				case REDIRECT_CALL_MOBILE_DIALOG:
					view = inflater.inflate(R.layout.sah_redirect_call_mobile_dialog,
							container, false);
					((TextView) view.findViewById(R.id.message))
							.setText(R.string.msg_redirect_call);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case REDIRECT_CALL_MOBILE_DIALOG_NO_SIP:
					view = inflater.inflate(R.layout.sah_redirect_call_mobile_dialog,
							container, false);
					((TextView) view.findViewById(R.id.message))
							.setText(R.string.msg_redirect_call_no_sip);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case REDIRECT_CALL_MOBILE_DIALOG_NO_CLIPBOARD:
					view = inflater.inflate(R.layout.sah_redirect_call_mobile_dialog,
							container, false);
					// The message is built only if a message id was given. For extraString
					// "Home%12345" the name is "Home" and the number is "12345", giving "<message>
					// Home (12345)?".
					if (multipurposeMSG_ID != 0){
						String message = getString(multipurposeMSG_ID);
						String name="";
						String number="";
						try{
							if (!TextUtils.isEmpty(extraString)) {
								String[] myNameAndNumber = extraString
										.split("%");
								name = myNameAndNumber[0];
								number = myNameAndNumber[1];
							}
						}catch (NullPointerException | IndexOutOfBoundsException e){
							name="";
						}

						((TextView) view.findViewById(R.id.message))
								.setText(message + " " + name + " ("+number+")"+ "?");
					}
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case ANTI_MALWARE_DIALOG:
					view = inflater.inflate(R.layout.sah_anti_malware_dialog,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case PENDING_MESSAGE_OPERATION_DIALOG:
					view = inflater.inflate(
							R.layout.sah_pending_message_operation_dialog,
							container, false);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case NEW_VOX_DETECTED_DIALOG:
					view = inflater.inflate(R.layout.sah_new_vox_detected_dialog,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				// setText with an int needs a real string resource; a message id of 0 throws, and
				// the outer catch returns the view without its button wired.
				case ACTIVATION_FAILED_DIALOG:
					view = inflater.inflate(R.layout.sah_mixed_dialog, container, false);
					((TextView) view.findViewById(R.id.message)).setText(multipurposeMSG_ID);
					((TextView) view.findViewById(R.id.title)).setText(getString(R.string.app_name));
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case FIRST_WIFI_CONNECTION_DIALOG:
					view = inflater.inflate(R.layout.sah_wifi_connection_dialog, container, false);
					((TextView) view.findViewById(R.id.message)).setText(multipurposeMSG_ID);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case SIP_ACCOUNT_REG_ERROR:
					view = inflater.inflate(R.layout.sah_sip_reg_error_dialog, container, false);
					((TextView) view.findViewById(R.id.message)).setText(multipurposeMSG_ID);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case FIRST_3G_CONNECTION_DIALOG:
					view = inflater.inflate(R.layout.sah_first_3g_connection_dialog,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case REACTIVATE_WIZARD_DIALOG:
					view = inflater.inflate(R.layout.sah_reactivate_wizard_dialog,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case VOICEMAIL_CONFLICT_CALL_WAITING_DLG:
					view = inflater.inflate(R.layout.sah_voicemail_conflict_callwaiting_dialog,
							container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case CALL_WAITING_FWD_CONFLICT_DIALOG:
					view = inflater.inflate(R.layout.sah_callwaiting_fwd_conflict_dialog,
							container, false);
					((TextView) view.findViewById(R.id.message)).setText(multipurposeMSG_ID);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case NO_PHONE_FOUND:
					view = inflater.inflate(R.layout.sah_no_phone_found_dialog, container, false);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case GENERAL_MESSAGE_ONLY_DIALOG:
					view = inflater.inflate(R.layout.sah_mixed_dialog, container, false);
					((TextView) view.findViewById(R.id.title)).setText(getString(R.string.app_name));
					((TextView) view.findViewById(R.id.message)).setText(multipurposeMSG_ID);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case WIFI_DISABLED_DIALOG:
					view = inflater.inflate(R.layout.sah_wifi_disabled_dialog, container, false);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case GENERAL_MESSAGE_ONLY_DIALOG_BACK:
					// Both title and message come from ints here, so this type needs valid ids for
					// both.
					view = inflater.inflate(R.layout.sah_mixed_dialog, container, false);
					((TextView) view.findViewById(R.id.message)).setText(multipurposeMSG_ID);
					((TextView) view.findViewById(R.id.title)).setText(mspurposeTit_ID);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				// Guest wifi choice dialog with cancel, setup and continue buttons; the texts
				// depend on the stored vox tag, then explicit ids override them.
				case GENERAL_MESSAGE_ONLY_DIALOG_ALLOW_CANCEL:
					view = inflater.inflate(R.layout.sah_guest_wifi_enable_dialog, container, false);
					((LinearLayout) view.findViewById(R.id.buttonsCancelLayout)).setVisibility(View.VISIBLE);
					// "family" and "business" are matched ignoring case; any other tag gives the
					// generic guest wifi texts.
					VoxPreferences myVoxPreferences = new VoxPreferences(activity);
					if (myVoxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
						((TextView) view.findViewById(R.id.message)).setText(getString(R.string.guest_wifi_section_enabledialog_label_family));
						((TextView) view.findViewById(R.id.title)).setText(R.string.guest_wifi_section_enabledialog_titlelabel_family);
					} else if (myVoxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
						((TextView) view.findViewById(R.id.message)).setText(getString(R.string.guest_wifi_section_enabledialog_label_business));
						((TextView) view.findViewById(R.id.title)).setText(R.string.guest_wifi_section_enabledialog_titlelabel_business);
					} else {
						((TextView) view.findViewById(R.id.title)).setText(R.string.guest_wifi_section_enabledialog_titlelabel);
						((TextView) view.findViewById(R.id.message)).setText(getString(R.string.guest_wifi_section_enabledialog_label));
					}
					// Applied after the tag-based texts, so a nonzero title or message id always
					// wins over them.
					if (mspurposeTit_ID != 0)
						((TextView) view.findViewById(R.id.title)).setText(mspurposeTit_ID);

					if (multipurposeMSG_ID != 0)
						((TextView) view.findViewById(R.id.message)).setText(multipurposeMSG_ID);

					Button setupButton = (Button) view.findViewById(R.id.setupButton);
					setupButton.setText(getString(R.string.guest_wifi_section_enabledialog_Setup));
					Button continueButton = (Button) view.findViewById(R.id.continueButton);
					continueButton.setText(getString(R.string.guest_wifi_section_enabledialog_Continue));

					// The setup button takes the ok label override and the continue button the
					// cancel one, not the cancel button.
					if (okRes != 0)
						setupButton.setText(okRes);
					// The default is true, so only a Bundle that explicitly stores false hides the
					// continue row; the cancel label override then goes unused.
					if (args.getBoolean(DIALOG_SHOW_ALL_BUTTONS, true)) {
						if (cancelRes != 0)
							continueButton.setText(cancelRes);
					} else {
						view.findViewById(R.id.buttonsContinueLayout).setVisibility(View.GONE);
					}
					// All three buttons are wired even when the continue row is hidden, and
					// onClick tells them apart by id.
					view.findViewById(R.id.cancelButton).setOnClickListener(this);
					setupButton.setOnClickListener(this);
					continueButton.setOnClickListener(this);
					break;
				case MCN_NOT_AVAILABLE_DIALOG:
					view = inflater.inflate(R.layout.sah_mcn_not_available_dialog, container, false);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case TURN_OFF_WIFI_DIALOG:
					view = inflater.inflate(R.layout.sah_custom_dialog_2_btn_h, container, false);
					// A missing message view is tolerated here so that the two buttons are still
					// wired below.
					try {
						((TextView) view.findViewById(R.id.message)).setText(R.string.wifi_section_turn_off);
					} catch (NullPointerException npe) {
					}
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					view.findViewById(R.id.secondButton).setOnClickListener(this);
					break;
				case WIFI_PASSWD_CHANGE:
					// The wifi host count is the argument of the message format pattern.
					view = inflater.inflate(R.layout.sah_custom_dialog_2_btn_h, container, false);
					((TextView) view.findViewById(R.id.message)).setText(String.format(getString(R.string.wifi_section_mod_namekey), CordlessApplication.getInstance().getNumberWifiHosts()));
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					view.findViewById(R.id.secondButton).setOnClickListener(this);
					break;
				case WIFI_SSID_CHANGE:
					view = inflater.inflate(R.layout.sah_custom_dialog_2_btn_h, container, false);
					// Same tag rule as the guest wifi dialog, choosing which message pattern
					// receives the guest host count.
					VoxPreferences myVoxPref = new VoxPreferences(activity);
					if (myVoxPref.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
						((TextView) view.findViewById(R.id.message)).setText(String.format(getString(R.string.guest_wifi_section_mod_namekey_family), CordlessApplication.getInstance().getNumberGuestWifiHosts()));
					} else if (myVoxPref.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
						((TextView) view.findViewById(R.id.message)).setText(String.format(getString(R.string.guest_wifi_section_mod_namekey_business), CordlessApplication.getInstance().getNumberGuestWifiHosts()));
					} else {
						((TextView) view.findViewById(R.id.message)).setText(String.format(getString(R.string.guest_wifi_setup), CordlessApplication.getInstance().getNumberGuestWifiHosts()));
					}
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					view.findViewById(R.id.secondButton).setOnClickListener(this);
					break;
				case MY_NETWORK_WIFI_AP_DISABLE:
					view = inflater.inflate(R.layout.sah_custom_dialog_2_btn_h, container, false);
					((TextView) view.findViewById(R.id.message)).setText(R.string.wifi_section_turn_off);
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					view.findViewById(R.id.secondButton).setOnClickListener(this);
					break;
				case WIFI_ENABLE_PASS_ERROR:
				// Both error types share one single-button layout; the ternary picks the message
				// by the exact type.
				case WIFI_ENABLE_NULL_SSID_ERROR:
					view = inflater.inflate(R.layout.sah_custom_dialog_1_btn, container, false);
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					((TextView) view.findViewById(R.id.message)).setText(dialogType == WIFI_ENABLE_PASS_ERROR ? R.string.wifi_section_password_bad : R.string.wifi_section_ssid_empty);
					break;
				case ENABLE_PIN_DIALOG:
					view = inflater.inflate(R.layout.sah_input_pin_dlg, container, false);
					// Kept in a field because onClick reads the entered PIN from it after the view
					// is built.
					pinEditText = (SaHEditText) view.findViewById(R.id.pin);
					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
				case BOOST_EXTEND_DIALOG:
					view = inflater.inflate(R.layout.sah_boost_extend_dialog, container, false);
					view.findViewById(R.id.extendButton).setOnClickListener(this);
					view.findViewById(R.id.stopButton).setOnClickListener(this);
					view.findViewById(R.id.cancelButton).setOnClickListener(this);
					break;
				case BOOST_EXTEND_DIALOG_UK:
					view = inflater.inflate(R.layout.sah_boost_extend_dialog_uk, container, false);

					((TextView) view.findViewById(R.id.message)).setText(extraString);
					// Here the message argument selects the mode, not a resource. Only 1 keeps the
					// stop row and labels its button; 0, 2 and any other value hide it, and all
					// modes label the three extend buttons.
					if (multipurposeMSG_ID == 0) {
						((TextView) view.findViewById(R.id.extend_2hours_Button)).setText(getString(R.string.my_network_boost_2hours));
						((TextView) view.findViewById(R.id.extend_4hours_Button)).setText(getString(R.string.my_network_boost_4hours));
						((TextView) view.findViewById(R.id.extend_12hours_Button)).setText(getString(R.string.my_network_boost_12hours));
						(view.findViewById(R.id.stopLayout)).setVisibility(View.GONE);
					} else if (multipurposeMSG_ID == 1) {
						((TextView) view.findViewById(R.id.extend_2hours_Button)).setText(getString(R.string.my_network_boost_2hours));
						((TextView) view.findViewById(R.id.extend_4hours_Button)).setText(getString(R.string.my_network_boost_4hours));
						((TextView) view.findViewById(R.id.extend_12hours_Button)).setText(getString(R.string.my_network_boost_12hours));
						((TextView) view.findViewById(R.id.stopButton)).setText(getString(R.string.my_network_boost_stop));
					} else if (multipurposeMSG_ID == 2) {
						((TextView) view.findViewById(R.id.extend_2hours_Button)).setText(getString(R.string.my_network_boost_2hours));
						((TextView) view.findViewById(R.id.extend_4hours_Button)).setText(getString(R.string.my_network_boost_4hours));
						((TextView) view.findViewById(R.id.extend_12hours_Button)).setText(getString(R.string.my_network_boost_12hours));
						view.findViewById(R.id.stopLayout).setVisibility(View.GONE);
					} else {
						((TextView) view.findViewById(R.id.extend_2hours_Button)).setText(getString(R.string.my_network_boost_2hours));
						((TextView) view.findViewById(R.id.extend_4hours_Button)).setText(getString(R.string.my_network_boost_4hours));
						((TextView) view.findViewById(R.id.extend_12hours_Button)).setText(getString(R.string.my_network_boost_12hours));
						view.findViewById(R.id.stopLayout).setVisibility(View.GONE);
					}

					view.findViewById(R.id.extend_2hours_Button).setOnClickListener(this);
					view.findViewById(R.id.extend_4hours_Button).setOnClickListener(this);
					view.findViewById(R.id.extend_12hours_Button).setOnClickListener(this);
					view.findViewById(R.id.stopButton).setOnClickListener(this);
					view.findViewById(R.id.cancelButton).setOnClickListener(this);
					break;
				case HOMECAMERA_ON_OFF_DIALOG:
					// A message argument of 1 means armed; any other value, including the 0
					// default, means disarmed, and this picks both title and message.
					armed = (multipurposeMSG_ID == 1) ? true : false;
					view = inflater.inflate(R.layout.sah_custom_dialog_3_btn, container, false);
					Button btn1 = (Button) view.findViewById(R.id.firstButton);
					Button btn2 = (Button) view.findViewById(R.id.secondButton);
					((TextView) view.findViewById(R.id.message)).setText(armed ? R.string.homecamera_section_camera_change_arm_description : R.string.homecamera_section_camera_change_disarm_description);
					((TextView) view.findViewById(R.id.title)).setText(armed ? R.string.homecamera_section_camera_change_arm_title : R.string.homecamera_section_camera_change_disarm_title);
					// The third button is wired, but onClick has no branch for it in this type, so
					// it only dismisses.
					Button btn3 = (Button) view.findViewById(R.id.thirdButton);
					btn1.setOnClickListener(this);
					btn2.setOnClickListener(this);
					btn3.setOnClickListener(this);
					break;
				// The generic types wire their buttons first, then applyArguments finds the
				// listener and fills title, message and button labels.
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN:
					view = inflater.inflate(R.layout.sah_custom_dialog_1_btn, container, false);
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					applyArguments(view, args);
					break;
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN:
					view = inflater.inflate(R.layout.sah_custom_dialog_2_btn_h, container, false);
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					view.findViewById(R.id.secondButton).setOnClickListener(this);
					applyArguments(view, args);
					break;
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN:
					view = inflater.inflate(R.layout.sah_custom_dialog_3_btn, container, false);
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					view.findViewById(R.id.secondButton).setOnClickListener(this);
					// The three-button layout is reused with its third row hidden, so only two
					// buttons can be pressed.
					view.findViewById(R.id.buttonsThirdLayout).setVisibility(View.GONE);
					applyArguments(view, args);
					break;
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN_3:
					view = inflater.inflate(R.layout.sah_custom_dialog_3_btn, container, false);
					view.findViewById(R.id.firstButton).setOnClickListener(this);
					view.findViewById(R.id.secondButton).setOnClickListener(this);
					view.findViewById(R.id.thirdButton).setOnClickListener(this);
					applyArguments(view, args);
					break;
				// Fallback for every unmatched type, including code 0 and HANDSET_DISABLE_BOOST:
				// optional title, message and label overrides on the positive and negative layout.
				default:
					view = inflater.inflate(R.layout.sah_custom_fragment_dialog,
							container, false);
					if (mspurposeTit_ID != 0) // apply title if have
						((TextView) view.findViewById(R.id.title))
								.setText(mspurposeTit_ID);

					if (multipurposeMSG_ID != 0)
						((TextView) view.findViewById(R.id.message))
								.setText(multipurposeMSG_ID);

					if (okRes != 0)
						((Button) view.findViewById(R.id.positiveButton))
								.setText(okRes);

					if (cancelRes != 0)
						((Button) view.findViewById(R.id.negativeButton))
								.setText(cancelRes);

					view.findViewById(R.id.negativeButton).setOnClickListener(this);
					view.findViewById(R.id.positiveButton).setOnClickListener(this);
					break;
			}
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so a failed setup leaves a dialog that is
			// blank or missing listeners instead of a crash.
			e.printStackTrace();
			SahLog.error("SahCustomFragmentDialog", e.getMessage(), e);
		}
		return view;
	}

	/**
	 * Resolves the generic listener and sets the texts for types 900 to 903. Listener lookup
	 * order: fragment with the stored tag, then a page with that tag in the main
	 * SwipeMainFragment, then the activity.
	 */
	private void applyArguments(View view, Bundle args)
	{
		// Set only here, so dialogId is 0 for every non-generic type; onClick reads it only for
		// the generic types.
		dialogId = args.getInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_ID, 0);

		// With no stored tag the lookup uses "", the default string.
		Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(args.getString(CUSTOM_DIALOG_LISTENER_FRAGMENT_TAG, ""));
		// If the tag finds a fragment that does not implement the listener, the SwipeMainFragment
		// page search is skipped and only the activity fallback remains.
		if (f instanceof OnCustomDialogGeneralListener) {
			generalListener = (OnCustomDialogGeneralListener) f;
		} else if (f == null) { // check SwipeMainFragment pages
			// Pages inside SwipeMainFragment are not found by tag in the fragment manager, so the
			// page is looked up through the swipe fragment itself.
			f = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content);
			if (f instanceof SwipeMainFragment) {
				f = ((SwipeMainFragment) f).getPageByTag(args.getString(CUSTOM_DIALOG_LISTENER_FRAGMENT_TAG, ""));
				if (f instanceof OnCustomDialogGeneralListener)
					generalListener = (OnCustomDialogGeneralListener) f;
			}
		}

		// The activity is used only when no fragment listener was found.
		if(generalListener == null) {
			if(getActivity() instanceof OnCustomDialogGeneralListener)
				generalListener = (OnCustomDialogGeneralListener) getActivity();
		}

		// An int title is used as a resource id and a String as literal text; a missing or null
		// value blanks the title, and any other stored type would throw on the cast.
		Object object = args.get(TIT_ID);
		if (object == null) {
			((TextView) view.findViewById(R.id.title))
					.setText("");
		} else {
			if (object instanceof String) {
				((TextView) view.findViewById(R.id.title))
						.setText(((String) object));
			} else {
				((TextView) view.findViewById(R.id.title))
						.setText(((Integer) object).intValue());
			}
		}

		// Same rule as the title, applied to the message.
		object = args.get(MSG_ID);
		if (object == null) {
			((TextView) view.findViewById(R.id.message))
					.setText("");
		} else {
			if (object instanceof String) {
				((TextView) view.findViewById(R.id.message))
						.setText((String) object);
			} else {
				((TextView) view.findViewById(R.id.message))
						.setText(((Integer) object).intValue());
			}
		}

		// Only positive ids are used as label resources; 0, the default, or a negative value
		// blanks the button text.
		int tmp = args.getInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN1_ID, 0);
		Button btn1 = (Button) view.findViewById(R.id.firstButton);
		if (tmp > 0) {
			btn1.setText(tmp);
		}
		else {
			btn1.setText("");
		}

		tmp = args.getInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN2_ID, 0);
		Button btn2 = (Button) view.findViewById(R.id.secondButton);
		// The single-button layout has no second or third button, so these lookups can return
		// null.
		if(btn2 != null) {
			if (tmp > 0)
				btn2.setText(tmp);
			else
				btn2.setText("");
		}

		tmp = args.getInt(CUSTOM_DIALOG_LISTENER_ARGUMENTS_BTN3_ID, 0);
		Button btn3 = (Button) view.findViewById(R.id.thirdButton);
		if(btn3 != null) {
			if (tmp > 0)
				btn3.setText(tmp);
			else
				btn3.setText("");
		}
	}

	/**
	 * Shared argument builder for the non-generic factories. It never writes the generic-listener
	 * keys, so dialogId, fragment tag and extra Bundle are unset for these dialogs.
	 */
	private static Bundle createArguments(int type, String string,
										  int multipurposeMSG_ID, Boolean isCancelable, int titleID, int okRes,
										  int cancelRes) {
		Bundle bundle = new Bundle();
		bundle.putInt(DIALOG_TYPE, type);
		bundle.putString(EXTRA_STRING_ARGUMENT, string);
		bundle.putInt(MSG_ID, multipurposeMSG_ID);
		bundle.putBoolean(IS_CANCELABLE, isCancelable);
		bundle.putInt(TIT_ID, titleID);
		bundle.putInt(OK_BTN_RES_ID, okRes);
		bundle.putInt(CANCEL_BTN_RES_ID, cancelRes);
		return bundle;
	}

	@Override
	public void onDestroyView() {
		// A retained dialog fragment would otherwise have its dialog's dismissal during view
		// teardown reported back as a dismiss, removing the fragment on a configuration change.
		if(getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();

	}

	/**
	 * Every click closes the dialog first, then dispatches by type and clicked id. The negative
	 * button runs only the first switch; every other button runs both of the other switches.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		// close the dialog before dispatching the click
		dismiss();

		// The negative branch handles only denials; types with no case here just dismiss.
		if (id == R.id.negativeButton) {
			switch (dialogType) {
				case UNKNOWN_NUMBER_DIALOG:
					unknownCallListener.onUnknownNumberDenied();
					break;
				case 13:
					dialogListener.onCallForwardOnBusyDenied();
					break;
				case ANTI_MALWARE_DIALOG:
					dialogListener.onAntiMalwareDenied();
					break;
				case NEW_VOX_DETECTED_DIALOG:
					splashScreenListener.onNewVoxDetectedDenied();
					break;
				case FIRST_WIFI_CONNECTION_DIALOG:
					splashScreenListener.onFirstWifiConnectionDenied();
					break;
				case FIRST_3G_CONNECTION_DIALOG:
					splashScreenListener.onFirst3gConnectionDenied();
					break;
				case REACTIVATE_WIZARD_DIALOG:
					splashScreenListener.onReactivateWizardDenied();
					break;
				case VOICEMAIL_CONFLICT_CALL_WAITING_DLG:
					dialogListener.onVoicemailConflictCallWaitingDenied();
					break;
				case HANDSET_DISABLE_BOOST:
					dialogListener.onHandsetBoostEnabled(false);
					break;
				default:
					break;
			}
		} else {
			// Positive and other buttons of types with a single confirm action are handled in this
			// switch.
			switch (dialogType) {
				case CLEAR_CALL_LOG_DIALOG:
					dialogListener.onClearCallLogConfirmed();
					break;
				case ADDRESSBOOK_DEACTIVATION_DIALOG:
					dialogListener.onAddressBookDeactivationConfirmed();
					break;
				case UNKNOWN_NUMBER_DIALOG:
					unknownCallListener.onUnknownNumberAccepted(extraString);
					break;
				case 13:
					dialogListener.onCallForwardOnBusyAccepted();
					break;
				case REDIRECT_CALL_MOBILE_DIALOG:
				case REDIRECT_CALL_MOBILE_DIALOG_NO_SIP:
					// The call permission is checked at runtime; without it only a short toast is
					// shown and no call is made.
					PackageManager pm = activity.getPackageManager();
					int hasPerm = pm.checkPermission(
							android.Manifest.permission.CALL_PHONE,
							activity.getPackageName());
					if (hasPerm != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(activity, "No permission to call", Toast.LENGTH_SHORT).show();
					} else {
						// An empty extraString places no call, and the dialog has already closed.
						if (!TextUtils.isEmpty(extraString)) {
							Intent in = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + extraString));
							startActivity(in);
						}
					}
					break;
				case ANTI_MALWARE_DIALOG:
					dialogListener.onAntiMalwareAccepted();
					break;
				case PENDING_MESSAGE_OPERATION_DIALOG:
					dialogListener.onPendingMessageOperationConfirmed();
					break;
				case NEW_VOX_DETECTED_DIALOG:
					splashScreenListener.onNewVoxDetectedAccepted();
					break;
				case ACTIVATION_FAILED_DIALOG:
					splashScreenListener.onActivationFailedConfirmed();
					break;
				case FIRST_WIFI_CONNECTION_DIALOG:
					splashScreenListener.onFirstWifiConnectionAccepted();
					break;
				case SIP_ACCOUNT_REG_ERROR:
					splashScreenListener.onSipRegistrationErrorConfirmed();
					break;
				case FIRST_3G_CONNECTION_DIALOG:
					splashScreenListener.onFirst3gConnectionAccepted();
					break;
				case REACTIVATE_WIZARD_DIALOG:
					splashScreenListener.onReactivateWizardAccepted();
					break;
				case VOICEMAIL_CONFLICT_CALL_WAITING_DLG:
					dialogListener.onVoicemailConflictCallWaitingAccepted();
					break;
				case CALL_WAITING_FWD_CONFLICT_DIALOG:
					dialogListener.onCallWaitingForwardConflictAccepted();
					break;
				case WIFI_DISABLED_DIALOG:
					wifiDisabledListener.onWifiDisabledConfirmed();
					break;
				case GENERAL_MESSAGE_ONLY_DIALOG_BACK:
					activity.onBackPressed();
					break;
				// Maps the clicked view to the fixed button ids 800 to 802 and passes dialogId and
				// the extra Bundle; with no listener found, the press is only logged.
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN:
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN:
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN:
				case CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN_3: {
					if(generalListener != null) {
						// Null when the factory got no extra Bundle or when the dialog was built
						// by createArguments.
						Bundle args = getArguments().getBundle(CUSTOM_DIALOG_LISTENER_ADD_ARGUMENTS);
						if(id == R.id.firstButton)
							generalListener.onCustomDialogButtonClicked(dialogId, CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID, args);
						else if(id == R.id.secondButton)
							generalListener.onCustomDialogButtonClicked(dialogId, CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID, args);
						else if(id == R.id.thirdButton)
							generalListener.onCustomDialogButtonClicked(dialogId, CUSTOM_DIALOG_LISTENER_DIALOG_BTN3_ID, args);
					}
					else
						SahLog.warn("SahCustomFragmentDialog", "No OnCustomDialogListener set");
				} break;
				default:
					break;
			}

			String tmpExtra;
			switch (dialogType) {
				// The listener call comes after reading a third "%"-separated part, so it runs
				// only when extraString has the form name%number%third.
				case REDIRECT_CALL_MOBILE_DIALOG_NO_CLIPBOARD:
					if (!TextUtils.isEmpty(extraString)) {
						if (!TextUtils.isEmpty(extraString)) {
							try {
								String[] myNameAndNumber = extraString
										.split("%");
								tmpExtra = myNameAndNumber[2];
								dialogListener.onRedirectCallConfirmed();
							} catch (NullPointerException npe) {
							}
						}
					}
					break;
				// These two-button dialogs confirm on the second button only; the first just
				// dismisses.
				case TURN_OFF_WIFI_DIALOG:
				case WIFI_PASSWD_CHANGE:
				case WIFI_SSID_CHANGE: {
					if ((id == R.id.secondButton)) {
						if (dialogType == TURN_OFF_WIFI_DIALOG) {
							dialogListener.onTurnOffWifiConfirmed();
						} else if (dialogType == WIFI_PASSWD_CHANGE) {
							dialogListener.onWifiPasswordChangeConfirmed();
						} else {
							dialogListener.onWifiSsidChangeConfirmed();
						}
					}
				}
				break;
				// Uses the default layout, so the positive button lands in the final else and
				// reports enabled, while the negative button was reported as disabled above.
				case HANDSET_DISABLE_BOOST: {
					if ((id == R.id.extendButton)) {
						dialogListener.onBoostAction(0);
					} else if ((id == R.id.stopButton)) {
						dialogListener.onBoostAction(5);
					} else {
						dialogListener.onHandsetBoostEnabled(true);
					}
				}
				break;
				case MY_NETWORK_WIFI_AP_DISABLE: {
					if ((id == R.id.secondButton)) {
						dialogListener.onWifiAccessPointDisableConfirmed();
					}
				}
				break;
				// The cancel button has no branch here and only dismisses; extend reports 0 and
				// stop reports 5.
				case BOOST_EXTEND_DIALOG: {
					if ((id == R.id.extendButton)) {
						dialogListener.onBoostAction(0);
					}
					if ((id == R.id.stopButton)) {
						dialogListener.onBoostAction(5);
					}
				}
				break;
				// Action codes follow the buttons: 2 hours 1, 4 hours 2, 12 hours 3, stop 5,
				// cancel 6.
				case BOOST_EXTEND_DIALOG_UK: {
					if ((id == R.id.extend_2hours_Button)) {
						dialogListener.onBoostAction(1);
					} else if ((id == R.id.extend_4hours_Button)) {
						dialogListener.onBoostAction(2);
					}else if ((id == R.id.extend_12hours_Button)) {
						dialogListener.onBoostAction(3);
					} else if ((id == R.id.stopButton)) {
						dialogListener.onBoostAction(5);
					} else if ((id == R.id.cancelButton)) {
						dialogListener.onBoostAction(6);
					}
				}
				break;

				// The first button reports the stored camera id and the second the literal "-1",
				// both with the arm state fixed at view creation.
				case HOMECAMERA_ON_OFF_DIALOG: {
					if ((id == R.id.firstButton)) {
						cameraChangeArmListener.onCameraChangeArm(extraString, armed);
					} else if ((id == R.id.secondButton)) {
						cameraChangeArmListener.onCameraChangeArm("-1", armed);
					}
				}
				break;
				// The cancel button only dismisses; setup calls onGuestWifiSetup and the only
				// other wired button, continue, calls onGuestWifiContinue.
				case GENERAL_MESSAGE_ONLY_DIALOG_ALLOW_CANCEL: {
					if (id != R.id.cancelButton) {
						if ((id == R.id.setupButton)) {
							dialogListener.onGuestWifiSetup();
						} else {
							dialogListener.onGuestWifiContinue();
						}
					}
				} break;
				// The negative button was handled in the first branch with no action, so only the
				// positive button reads and reports the PIN.
				case ENABLE_PIN_DIALOG: {
					String pass = pinEditText.getText().toString();
					okPinListener.onPinEntered(pass);
				}
				break;
			}
		}
	}

	/**
	 * Set in onCreateView and read by onClick; -1 until the arguments have been read.
	 */
	private int dialogType;
	/**
	 * Host activity saved in onAttach, used for preferences, permission checks, toasts and back
	 * navigation.
	 */
	private Activity activity;
	/**
	 * Listener fields stay null unless the activity implements the interface at attach time;
	 * generalListener is instead resolved in applyArguments.
	 */
	private OnSahCustomFragmentDialogListener dialogListener;
	private OnSahCustomFragmentDialogWifiDisabledListener wifiDisabledListener;
	private OnSahCustomFragmentDialogHandleUnknownCallListener unknownCallListener;
	private OnSahCustomFragmentDialogSplashScreenListener splashScreenListener;
	/**
	 * Public, so it can also be assigned from outside after attach.
	 */
	public OnSahCustomFragmentDialogCameraChangeArmListener cameraChangeArmListener;
	private OnPushNotificationActivityOkPinListener okPinListener;
	private OnCustomDialogGeneralListener generalListener;
	/**
	 * Read from the arguments in onCreateView; "" when absent.
	 */
	private String extraString;

	private SaHEditText pinEditText;

	/**
	 * Main host callback set; every method is reached only from onClick for the matching type and
	 * button.
	 */
	public interface OnSahCustomFragmentDialogListener {
		public void onAntiMalwareAccepted();

		public void onAntiMalwareDenied();

		public void onPendingMessageOperationConfirmed();

		public void onVoicemailConflictCallWaitingAccepted();

		public void onVoicemailConflictCallWaitingDenied();

		public void onCallWaitingForwardConflictAccepted();

		public void onWifiPasswordChangeConfirmed();

		public void onWifiSsidChangeConfirmed();

		public void onTurnOffWifiConfirmed();

		public void onWifiAccessPointDisableConfirmed();

		public void onGuestWifiSetup();

		public void onGuestWifiContinue();

		public void onRedirectCallConfirmed();

		public void onClearCallLogConfirmed();

		public void onBoostAction(int action);

		public void onHandsetBoostEnabled(boolean enabled);

		public void onAddressBookDeactivationConfirmed();

		public void onCallForwardOnBusyDenied();

		public void onCallForwardOnBusyAccepted();
	}

	/**
	 * Called when the wifi disabled dialog is confirmed.
	 */
	public interface OnSahCustomFragmentDialogWifiDisabledListener {
		public void onWifiDisabledConfirmed();
	}

	/**
	 * Callbacks for the start-up dialogs, one accept or deny method for each of those types.
	 */
	public interface OnSahCustomFragmentDialogSplashScreenListener {
		public void onNewVoxDetectedAccepted();

		public void onNewVoxDetectedDenied();

		public void onFirstWifiConnectionAccepted();

		public void onFirstWifiConnectionDenied();

		public void onSipRegistrationErrorConfirmed();

		public void onFirst3gConnectionAccepted();

		public void onFirst3gConnectionDenied();

		public void onReactivateWizardAccepted();

		public void onReactivateWizardDenied();

		public void onActivationFailedConfirmed();

	}

	/**
	 * The accepted callback receives extraString as the number.
	 */
	public interface OnSahCustomFragmentDialogHandleUnknownCallListener {

		public void onUnknownNumberAccepted(String number);

		public void onUnknownNumberDenied();

	}

	/**
	 * Receives the PIN text exactly as typed, which may be empty.
	 */
	public interface OnPushNotificationActivityOkPinListener {
		public void onPinEntered(String pin);
	}

	/**
	 * isArmed is the state fixed when the view was built, not toggled by the click.
	 */
	public interface OnSahCustomFragmentDialogCameraChangeArmListener {
		public void onCameraChangeArm(String cameraId, boolean isArmed);
	}

	/**
	 * Type codes for the generic-listener dialogs, whose texts and listener come from
	 * applyArguments.
	 */
	public static final int CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN = 900;
	public static final int CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN = 901;
	public static final int CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN = 902;
	public static final int CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN_3 = 903;
	/**
	 * Button ids reported to OnCustomDialogGeneralListener for the first, second and third button.
	 */
	public static final int CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID = 800;
	public static final int CUSTOM_DIALOG_LISTENER_DIALOG_BTN2_ID = 801;
	public static final int CUSTOM_DIALOG_LISTENER_DIALOG_BTN3_ID = 802;

	/**
	 * Caller-chosen id copied from the arguments by applyArguments, so one listener can tell
	 * several generic dialogs apart.
	 */
	private int dialogId;

	/**
	 * Implemented by a fragment or activity that wants the generic dialog results; args is the
	 * extra Bundle given to the factory, possibly null.
	 */
	public interface OnCustomDialogGeneralListener {
		public void onCustomDialogButtonClicked(int dialogId, int buttonId, Bundle args);
	}
}
