/*
 * Shows and edits call forwarding for one line. Initial values come from the fragment arguments;
 * when nothing is loaded yet, refreshViews asks VoxClient for the current settings, and
 * saveSettings sends changes back through it. Replies arrive on responseHandler, which updates
 * both the working fields and the "original" snapshot and then reports to the host through
 * OnCallFwdFragmentListener. The number itself is entered in SahCallFwdInsertNumberFragmentSwipe
 * and comes back through onNumberConfirmed. Several fields are static, so their values are shared
 * by every instance and outlive any one of them; hostActivity must be set by onAttach before any
 * progress dialog is shown.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.FormatHelper;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxSettings;

public class SahCallFwdFragmentSwipe extends BaseFragment implements
		View.OnClickListener,
		SahCallFwdInsertNumberFragmentSwipe.OnSahCallFwdNumberConfirmed {

	private final int stateOff = 0;
	/**
	 * saveSettings compares this with forwardingState, so type 1 (disabled) takes the "Disable"
	 * request path.
	 */
	private final int stateOn = 1;
	/**
	 * Keys 42–45 are written in onSaveInstanceState and read back in restoreState.
	 */
	private String stateKey = "FWD_STATE";
	private String typeKey = "FWD_TYPE";
	private String unavailableKey = "FWD_STILLUNAVAILABLE";
	private String numberKey = "FWD_NUMBER";

	/**
	 * Non-null while a progress dialog is showing. showProgressDialog creates one only when this
	 * is null, and dismissProgressDialog clears it, so repeated shows open at most one dialog.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog;
	/**
	 * Set in onAttach and read by the static dialog helpers and by the preference write in the 416
	 * reply.
	 */
	private static FragmentActivity hostActivity;

	private Switch forwardingSwitch;
	private RelativeLayout alwaysLayout;
	private RelativeLayout onBusyLayout;
	private RelativeLayout afterThirtySecsLayout;
	private SaHTextView alwaysTextView;
	private SaHTextView onBusyTextView;
	private SaHTextView afterThirtySecsTextView;
	private ImageView moreButton;
	private SaHTextView numberEditText;
	private LinearLayout optionsContainer;

	private VoxClient voxClient = null;

	/**
	 * Static, so every instance sees the same value; it is set true as soon as the user picks an
	 * option, touches the switch or confirms a number.
	 */
	private static boolean forwardingEnabled = false;
	/**
	 * Passed as the timeout of the error dialog shown when a change reply carries -1.
	 */
	private static int dialogTimeout = 500;

	private OnCallFwdFragmentListener listener;
	/**
	 * Working number; originalNumber and the other "original" fields keep the loaded values so
	 * unchanged or failed saves can report them back.
	 */
	private static String forwardingNumber = "";
	private boolean originalForwardingEnabled = false;

	/**
	 * Set when a load reply says forwarding is off with type 0; refreshViews then shows a notice
	 * instead of requesting the settings again.
	 */
	private boolean forwardingUnavailable = false;
	private String originalNumber = "";
	// Forwarding type: 0 = not yet loaded, 1 = disabled, 2 = unconditional,
	// 3 = on busy, 4 = on no answer
	private int forwardingState = 0;
	private int originalState = 0;

	/**
	 * Receives every VoxClient reply and the fallback messages sent when no client exists.
	 */
	private Handler responseHandler;

	/**
	 * Implemented by the host activity; onAttach fails if it is missing.
	 */
	public interface OnCallFwdFragmentListener {

		/**
		 * Asks the host to show number entry, passing the current number and the callback that
		 * receives the confirmed one.
		 */
		public void requestNumberInput(String forwardingNumber,
				SahCallFwdInsertNumberFragmentSwipe.OnSahCallFwdNumberConfirmed listener);

		public void onForwardingStateLoaded(boolean forwardingEnabled,
				int forwardingState, String forwardingNumber);

		/**
		 * errorCode is 0 when nothing was sent, otherwise the value carried in the 417 reply.
		 */
		public void onForwardingSaved(boolean forwardingEnabled,
				int forwardingState, String forwardingNumber, int errorCode);

	}

	/**
	 * Argument keys 92–98 are written in newInstance and read in readArguments.
	 */
	private static String lineKey = "line";

	private static String forwardingStateKey = "fwd_state";

	private static String forwardingTypeKey = "fwd_type";

	private static String forwardingNumberKey = "fwd_number";

	/**
	 * Passed with every VoxClient request; defaults to 1 when no arguments exist.
	 */
	private int lineIndex;

	private static String callWaitingEnabledKey = "CallWaitingEnabled";

	private boolean callWaitingEnabled;

	/**
	 * Static so that confirmOnBusy, which runs after the on-busy dialog, can send the number that
	 * saveSettings prepared.
	 */
	private static String pendingNumber = "";

	private SharedPreferences preferences;

	/**
	 * Option rows only switch between the enabled types 2, 3 and 4. For example, with type 3 a tap
	 * on the "always" row sets type 2, while with type 0 or 1 taps change nothing. refreshViews
	 * runs after every click, including the "more" button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			if (listener != null) {
				listener.requestNumberInput(getNumber(), this);
			}
			break;

		case R.id.always_layout:
			if ((forwardingState == 3 || forwardingState == 4)) {
				forwardingState = 2;
				forwardingEnabled = true;
				highlightSelectedOption();
			}
			break;

		case R.id.on_busy_layout:
			if ((forwardingState == 4 || forwardingState == 2)) {
				forwardingState = 3;
				forwardingEnabled = true;
				highlightSelectedOption();
			}
			break;

		case R.id.after_thirty_secs_layout:
			if ((forwardingState == 3 || forwardingState == 2)) {
				forwardingState = 4;
				forwardingEnabled = true;
				highlightSelectedOption();
			}
			break;
		}
		refreshViews();
	}

	/**
	 * The boolean forwardingState goes under forwardingStateKey, and the int forwardingType
	 * becomes the forwardingState field in readArguments.
	 */
	public static SahCallFwdFragmentSwipe newInstance(int lineIndex,
			boolean forwardingState, int forwardingType, String callForwardNum,
			boolean callWaitingState) {
		SahCallFwdFragmentSwipe fragment = new SahCallFwdFragmentSwipe();
		Bundle args = new Bundle();
		args.putInt(lineKey, lineIndex);
		args.putBoolean(forwardingStateKey, forwardingState);
		args.putInt(forwardingTypeKey, forwardingType);
		args.putString(forwardingNumberKey, callForwardNum);
		args.putBoolean(callWaitingEnabledKey, callWaitingState);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The Handler is created here, so it is bound to the looper of the thread that constructs the
	 * fragment.
	 */
	public SahCallFwdFragmentSwipe() {
		responseHandler = getResponseHandler();
	}

	/**
	 * The host must implement OnCallFwdFragmentListener; otherwise a ClassCastException naming the
	 * activity is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		hostActivity = (FragmentActivity) activity;
		try {
			listener = (OnCallFwdFragmentListener) hostActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}

	/**
	 * Each value is copied into both the working field and its original snapshot so
	 * hasPendingChanges can compare them later. With no arguments, the NullPointerException is
	 * caught and only lineIndex (1) and the number ("") get defaults.
	 */
	private void readArguments() {
		Bundle args = getArguments();
		try {
			forwardingEnabled = args.getBoolean(forwardingStateKey);
			originalForwardingEnabled = forwardingEnabled;
			forwardingState = args.getInt(forwardingTypeKey);
			originalState = forwardingState;
			forwardingNumber = args.getString(forwardingNumberKey);
			originalNumber = forwardingNumber;
			lineIndex = args.getInt(lineKey, 1);
			callWaitingEnabled = args.getBoolean(callWaitingEnabledKey);
		} catch (NullPointerException e) {
			lineIndex = 1;
			forwardingNumber = "";
		}
	}

	/**
	 * bindViews must run before setupListeners, which skips any view that is still null;
	 * restoreState then overrides argument values from a saved state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View layoutView = inflater.inflate(R.layout.sah_call_fwd_layout,
				container, false);

		bindViews(layoutView);
		setupListeners();
		restoreState(savedInstanceState);

		voxClient = VoxClient.getInstance();

		return layoutView;
	}

	/**
	 * refreshViews runs on every resume, so an unloaded screen (off, type 0) triggers a settings
	 * request here.
	 */
	@Override
	public void onResume() {
		refreshViews();
		super.onResume();
	}

	/**
	 * Without a client, an empty 417 is posted; its null obj makes the handler just dismiss the
	 * progress dialog without reporting.
	 */
	private void enableForwarding(String command, String number) {
		showProgressDialog();
		if (voxClient != null) {
			voxClient.setCallForwarding(responseHandler, command, number,
					lineIndex);
		} else {
			responseHandler.sendEmptyMessage(417);
		}
	}

	/**
	 * There are three outcomes. With changes pending, it either sends a disable request, warns
	 * about a missing number, or sends the enable request for the chosen type. When forwarding is
	 * on with no change, it warns about a missing number or reports the originals. In every other
	 * case it reports the originals with code 0.
	 */
	public void saveSettings() {
		if (forwardingEnabled && hasPendingChanges()) {
			// Type 1 means forwarding was switched off, so a disable request is sent with no
			// number.
			if (stateOn == forwardingState) {
				enableForwarding("Disable", null);
				forwardingEnabled = true;
			} else {
				// Kept in a static field because confirmOnBusy sends it later, after the
				// on-busy dialog.
				pendingNumber = numberEditText.getText().toString();
				// The placeholder text counts as no number, just like an empty field.
				if (pendingNumber.equals(getString(R.string.forward_insert_number))
						|| pendingNumber.equals("")) {
					Util.showMixedDialog(hostActivity, hostActivity,
							R.string.forward_notice_title,
							R.string.forward_notice, false);
					// Falling back to type 1 while forwardingEnabled stays true makes refreshViews
					// take its last branch and hide the options.
					forwardingState = 1;
				} else {
					pendingNumber = FormatHelper
							.toDialableNumber(pendingNumber);
					// On busy with call waiting enabled sends nothing here. It shows a dialog, and
					// the request goes out through confirmOnBusy.
					if (3 == forwardingState
							&& true == callWaitingEnabled) {
						DialogFragment dialogFragment = SahCustomFragmentDialogSwipe
								.newInstanceOfType(13);
						dialogFragment.show(hostActivity.getSupportFragmentManager(),
								"CALLFWD_ON_BUSY_DLG");

					} else {
						if (forwardingState == 2) {
							enableForwarding("Unconditional.Enable",
									pendingNumber);
							forwardingState = 2;
						} else if (forwardingState == 4) {
							enableForwarding("OnNoAnswer.Enable", pendingNumber);
							forwardingState = 4;
						} else if (forwardingState == 3) {
							enableForwarding("OnBusy.Enable", pendingNumber);
							forwardingState = 3;
						}
					}
				}
			}

		} else if (forwardingEnabled) {
			// Only the enabled types 2 to 4 need a number; any other type just reports the
			// originals.
			if (1 < forwardingState && 5 > forwardingState) {
				String number = numberEditText.getText().toString();
				if (!forwardingUnavailable
						&& (number
								.equals(getString(R.string.forward_insert_number)) || number
								.equals(""))) {
					Util.showMixedDialog(hostActivity, hostActivity,
							R.string.forward_notice_title,
							R.string.forward_notice, false);
					forwardingEnabled = true;
					forwardingState = 1;
				} else {
					listener.onForwardingSaved(originalForwardingEnabled,
							originalState, originalNumber, 0);
				}
			} else {
				listener.onForwardingSaved(originalForwardingEnabled,
						originalState, originalNumber, 0);
			}
		} else {
			listener.onForwardingSaved(originalForwardingEnabled, originalState,
					originalNumber, 0);
		}
	}

	/**
	 * Does nothing unless the fragment is added, since it touches views and hostActivity. An
	 * unloaded state (off, type 0) triggers a load request, or the "not available" dialog once
	 * forwardingUnavailable is set. Types 2 to 4 with forwarding on show the options and number,
	 * and anything else hides them.
	 */
	private void refreshViews() {
		if (isAdded()) {
			if ((!forwardingEnabled && 0 == forwardingState)) {
				forwardingSwitch.setChecked(false);
				if (!forwardingUnavailable) {
					showProgressDialog();
					if (voxClient != null) {
						voxClient.requestForwardingSettings(responseHandler,
								lineIndex);
					} else {
						// Without a client, an empty 416 only dismisses the progress dialog, and
						// the state stays unloaded.
						responseHandler
								.sendEmptyMessage(416);
					}
				} else {
					SahLog.debug("CustomDialogCall",
							"call forwarding not available");
					DialogFragment dialogFragment = SahCustomFragmentDialogSwipe
							.newInstanceOfType(14);
					if (null != dialogFragment) {
						dialogFragment.show(
								hostActivity.getSupportFragmentManager(),
								"CALLFWD_NOT_AVAILABLE_DLG");
					}
					forwardingSwitch.setChecked(false);
					optionsContainer.setVisibility(View.GONE);
				}
			} else if (forwardingEnabled
					&& 1 < forwardingState
					&& 5 > forwardingState) {
				forwardingSwitch.setChecked(true);
				optionsContainer.setVisibility(View.VISIBLE);
				numberEditText.setText(forwardingNumber);
			} else {
				forwardingSwitch.setChecked(false);
				optionsContainer.setVisibility(View.GONE);
			}
			highlightSelectedOption();

		}
	}

	/**
	 * Compares the working values with the loaded ones. For example, original type 2 with "123"
	 * against current type 2 with "123" gives false, and current type 3 gives true. A null
	 * originalNumber with the same type counts as unchanged. When the original type is 5 or more,
	 * only a current type of 1 counts as unchanged.
	 */
	private boolean hasPendingChanges() {

		if (5 > originalState) {

			if (originalState == forwardingState) {
				if (forwardingState == 1) {
					return false;
				} else {
					if (originalNumber == null
							|| originalNumber.equals(forwardingNumber)) {
						return false;
					}
				}
			}

		} else if (forwardingState == 1) {
			return false;
		}

		return true;
	}

	/**
	 * The chosen option's text gets the first colour and the other two get the second; types 0 and
	 * 1 leave the colours as they were.
	 */
	private void highlightSelectedOption() {
		switch (forwardingState) {
		case 2:
			alwaysTextView.setTextColor(Color.parseColor("#00b0ca"));
			onBusyTextView.setTextColor(Color.parseColor("#4a4d4e"));
			afterThirtySecsTextView.setTextColor(Color.parseColor("#4a4d4e"));
			break;
		case 3:
			onBusyTextView.setTextColor(Color.parseColor("#00b0ca"));
			alwaysTextView.setTextColor(Color.parseColor("#4a4d4e"));
			afterThirtySecsTextView.setTextColor(Color.parseColor("#4a4d4e"));
			break;
		case 4:
			afterThirtySecsTextView.setTextColor(Color.parseColor("#00b0ca"));
			alwaysTextView.setTextColor(Color.parseColor("#4a4d4e"));
			onBusyTextView.setTextColor(Color.parseColor("#4a4d4e"));
			break;
		default:
			break;
		}
	}

	private void setupListeners() {
		if (null != forwardingSwitch) {
			// Returning true consumes every touch, so the Switch never toggles itself; its checked
			// state changes only through refreshViews and disableForwarding.
			forwardingSwitch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v,
						MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_UP:

						forwardingEnabled = true;

						// A checked switch is turned off locally, while an unchecked one asks the
						// host for a number before anything is enabled.
						if (forwardingSwitch.isChecked()) {
							disableForwarding();
						} else {
							listener.requestNumberInput(getNumber(),
									SahCallFwdFragmentSwipe.this);
						}

						break;

					default:
						break;
					}

					return true;
				}
			});
		}

		if (null != alwaysLayout) {
			alwaysLayout.setOnClickListener(this);
		}

		if (null != onBusyLayout) {
			onBusyLayout.setOnClickListener(this);
		}

		if (null != afterThirtySecsLayout) {
			afterThirtySecsLayout.setOnClickListener(this);
		}

		if (null != moreButton) {
			moreButton.setOnClickListener(this);
		}
	}

	private void bindViews(View v) {
		forwardingSwitch = (Switch) v.findViewById(R.id.switch1);
		optionsContainer = (LinearLayout) v
				.findViewById(R.id.options_container_layout);
		alwaysLayout = (RelativeLayout) v.findViewById(R.id.always_layout);
		onBusyLayout = (RelativeLayout) v.findViewById(R.id.on_busy_layout);
		afterThirtySecsLayout = (RelativeLayout) v
				.findViewById(R.id.after_thirty_secs_layout);
		alwaysTextView = (SaHTextView) v.findViewById(R.id.always_textView);
		onBusyTextView = (SaHTextView) v.findViewById(R.id.on_busy_textView);
		afterThirtySecsTextView = (SaHTextView) v
				.findViewById(R.id.after_thirty_secs_textView);
		numberEditText = (SaHTextView) v.findViewById(R.id.call_fwd_editText);
		// A null key listener makes this field read-only; the number is typed in the insert-number
		// fragment.
		numberEditText.setKeyListener(null);
		moreButton = (ImageView) v.findViewById(R.id.more);
	}

	// 416: forwarding settings loaded, 417: result of a settings change
	private Handler getResponseHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 416:
					dismissProgressDialog();
					if (msg.obj != null) {
						VoxSettings voxSettings = (VoxSettings) msg.obj;
						if (voxSettings != null) {
							// Loaded values replace both the working fields and the originals, so
							// right after a load hasPendingChanges compares equal values.
							forwardingEnabled = voxSettings.isForwardingEnabled();
							forwardingState = voxSettings
									.getForwardingServiceState();
							forwardingNumber = voxSettings
									.getForwardingNumber();
							listener.onForwardingStateLoaded(forwardingEnabled,
									forwardingState, forwardingNumber);
							originalForwardingEnabled = forwardingEnabled;
							originalState = forwardingState;
							originalNumber = forwardingNumber;
							// A non-empty, enabled number is stored in default preferences under
							// the key that the insert-number fragment reads to prefill an empty
							// field.
							if (!forwardingNumber.equals("")
									&& forwardingEnabled) {
								preferences = PreferenceManager
										.getDefaultSharedPreferences(hostActivity);
								SharedPreferences.Editor preferencesEditor = preferences.edit();
								preferencesEditor
										.putString(
												"eu.jalvirix.cordless.callforwardingnumber",
												forwardingNumber);
								preferencesEditor.commit();
							}
							// Off with type 0 after a load means no forwarding service; the flag
							// stops the refreshViews below from requesting the settings again.
							if (!forwardingEnabled
									&& forwardingState == 0) {
								forwardingUnavailable = true;
							}
							refreshViews();
						}
					}
					break;
				case 417:

					dismissProgressDialog();
					if (msg.obj != null) {
						int replyError = (Integer) msg.obj;
						// On -1, an error dialog is shown and the loaded values are reported as
						// still in force. Any other code reports the current values together with
						// that code.
						if (replyError == -1) {
							DialogFragment dialogFragment = SahCustomFragmentDialogSwipe
									.newInstance(
											SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
											dialogTimeout, "SahCallFwdFragment",
											null, R.string.error,
											R.string.call_sett_alert_onerror, R.string.ok, 0, 0);
							dialogFragment.show(hostActivity.getSupportFragmentManager(),
									"call_sett_alert_onerror");
							listener.onForwardingSaved(
									originalForwardingEnabled, originalState,
									originalNumber, replyError);
						} else {
							listener.onForwardingSaved(forwardingEnabled,
									forwardingState, forwardingNumber,
									replyError);
						}
					}

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Changes only the UI and the type (1). forwardingEnabled is left as is, and nothing is sent
	 * until saveSettings.
	 */
	public void disableForwarding() {
		forwardingSwitch.setChecked(false);
		optionsContainer.setVisibility(View.GONE);
		forwardingState = 1;
	}

	/**
	 * A type outside 2 to 4 becomes 2 (unconditional); for example, 1 becomes 2 while 4 stays 4.
	 */
	public void setNumber(String number) {

		if (null != optionsContainer) {
			optionsContainer.setVisibility(View.VISIBLE);
		}

		forwardingNumber = number;
		forwardingEnabled = true;
		if (forwardingState < 2
				|| forwardingState > 4) {
			forwardingState = 2;
		}
	}

	/**
	 * A null or empty number switches forwarding off instead of storing it.
	 */
	@Override
	public void onNumberConfirmed(String number) {
		if (!TextUtils.isEmpty(number)) {
			setNumber(number);
		} else {
			disableForwarding();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		if (paramMenuItem.getItemId() == R.id.menu_item_save_callfwd_settings) {
			saveSettings();
			return true;
		}
		
		return false;
	}

	/**
	 * Requires bindViews to have run, since it reads the on-screen field.
	 */
	public String getNumber() {
		return numberEditText.getText().toString();
	}

	/**
	 * Sends the pendingNumber prepared by saveSettings, so it only carries a number after
	 * saveSettings has reached the on-busy dialog.
	 */
	public void confirmOnBusy() {
		showProgressDialog();
		if (voxClient != null) {
			voxClient.enableOnBusyForwarding(responseHandler,
					pendingNumber, lineIndex);
		} else {
			responseHandler.sendEmptyMessage(417);
		}
	}

	/**
	 * The on-busy request was declined: nothing is sent and the loaded values are reported.
	 */
	public void cancelOnBusy() {
		listener.onForwardingSaved(originalForwardingEnabled, originalState,
				originalNumber, 0);
	}

	/**
	 * Clearing the flag lets the next refreshViews on an unloaded state request the settings
	 * again.
	 */
	public void clearUnavailableState() {
		dismissProgressDialog();
		forwardingUnavailable = false;
	}

	/**
	 * Saved values are used only when forwardingNumber is still "", so a number already held in
	 * the static field is kept. The unavailable flag is restored in every case.
	 */
	private void restoreState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			if ("".equals(forwardingNumber)) {
				forwardingEnabled = savedInstanceState.getBoolean(stateKey);
				forwardingNumber = savedInstanceState.getString(numberKey);
				forwardingState = savedInstanceState.getInt(typeKey);
			}
			forwardingUnavailable = savedInstanceState
					.getBoolean(unavailableKey);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(stateKey, forwardingEnabled);
		outState.putInt(typeKey, forwardingState);
		outState.putBoolean(unavailableKey, forwardingUnavailable);
		outState.putString(numberKey, forwardingNumber);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Finds the dialog by its "DIALOG" tag, so it also closes one shown by an earlier instance;
	 * before any attach, it does nothing.
	 */
	public static void dismissProgressDialog() {
		SahLog.debug("SahCallFwdFragment", "--------------- dismissDialog");

		if (null != hostActivity) {

			Fragment progressDialogFragment = hostActivity
					.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (progressDialogFragment != null) {
				((DialogFragment) progressDialogFragment).dismiss();
			}

			progressDialog = null;
		}
	}

	/**
	 * Needs hostActivity to be set by onAttach, because it shows the dialog through that
	 * activity's fragment manager.
	 */
	private static void showProgressDialog() {
		SahLog.debug("SahCallFwdFragment", "--------------- showProgressDialog");
		if (null == progressDialog) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(hostActivity.getSupportFragmentManager(), "DIALOG");
		}
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_call_forwarding_short_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return R.menu.save_callfwd_settings;
	}

}
