/*
 * Edits voicemail call forwarding for one line and reports the result to the host through
 * OnSahVoicemailCommitDone. The state codes are used as follows: 5 highlights the on-busy option,
 * 6 the after-thirty-seconds option, and 1 is set when the user turns the switch off. Values come
 * from newInstance arguments or saved state. If they show nothing enabled, updateUi asks VoxClient
 * for the current settings, and the handler takes that reply as 416. saveSettings compares the
 * current values with the loaded originals and sends a command answered as 417, or shows a
 * conflict dialog that ends in confirmConflict or cancelConflict. progressDialog and hostActivity
 * are static, so every instance shares them.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxSettings;

public class SahVoicemailSettingsFragmentSwipe extends BaseFragment implements View.OnClickListener
{

	/**
	 * The host activity must implement this; onAttach throws otherwise.
	 */
	public interface OnSahVoicemailCommitDone
	{
		/*
		 * On settings committed
		 * 
		 * Parameters:
		 * 
		 * isEnabled - boolean, true if the setting is enabled
		 * 
		 * forwardingState - int
		 * 
		 * result - int, -1 if it fails
		 */
		public void onSettingsCommitted(boolean isEnabled, int forwardingState, int result);
	}

	private OnSahVoicemailCommitDone commitListener;

	/**
	 * Argument keys written by newInstance; lineNumberKey and callWaitingEnabledKey are also
	 * reused for saved state.
	 */
	private static String callForwardingStateKey = "sCALL_FORWARDING_STATE";
	private static String callForwardingTypeKey = "sCALL_FORWARDING_TYPE";
	private static String callForwardingNumberKey = "sCALL_FORWARDING_NUMBER";
	private static String lineNumberKey = "sLINE_NUMBER";
	private static String callWaitingEnabledKey = "sCALL_WAITING_ENABLED";
	private static int dialogTimeout = 400;
	/**
	 * Static so the static show and dismiss helpers can use it; all instances share one dialog.
	 */
	private static SahFragmentProgressDialogSwipe progressDialog;

	// gui elements
	private Switch enableSwitch;
	private LinearLayout optionsContainer;
	private SaHTextView onBusyTextView;
	private SaHTextView afterThirtySecsTextView;
	private RelativeLayout onBusyLayout;
	private RelativeLayout afterThirtySecsLayout;
	private SaHTextView voicemailTitleView;

	private VoxClient voxClient = null;
	private int lineNumber;
	private boolean callWaitingEnabled;

	/**
	 * Keys used only by onSaveInstanceState and restoreState.
	 */
	private String forwardingStateKey = "FWD_STATE";
	private String forwardingTypeKey = "FWD_TYPE";
	private String stillUnavailableKey = "FWD_STILLUNAVAILABLE";
	private String originalForwardingStateKey = "FWD_ORIG_STATE";
	private String originalForwardingEnabledKey = "FWD_ORIG_ENABLED";

	/**
	 * With forwardingEnabled false, a value of 0 makes updateUi fetch the settings from the
	 * device; values above 4 show the options as enabled.
	 */
	private int forwardingState = 0;
	/**
	 * Set together with originalForwardingEnabled from the arguments or from a 416 reply, then
	 * used for change detection and for reports that leave the settings unchanged.
	 */
	private int originalForwardingState = 0;
	private boolean forwardingEnabled = false;
	private boolean originalForwardingEnabled = false;
	/**
	 * Set when a load returns nothing enabled and state 0, so the next updateUi shows a
	 * retry-later dialog instead of fetching again.
	 */
	private boolean stillUnavailable = false;
	private String forwardingNumber = "";

	/**
	 * Static, like progressDialog, so the static show and dismiss helpers can reach it. It holds
	 * whichever instance attached last, until that instance detaches.
	 */
	private static FragmentActivity hostActivity;

	@Override
	public String getTitle()
	{
		return getString(R.string.settings_section_voicemail_label);
	}

	@Override
	public int getMenuResId()
	{
		return R.menu.save_voicemail_settings;
	}

	@Override
	public int getActionBarMenuBtnType()
	{
		return 1;
	}

	@Override
	public boolean isActionButtonEnabled()
	{
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Saves on the menu item but still returns false.
		if (item.getItemId() == R.id.menu_item_save_voicemail_settings)
		{
			saveSettings();
		}
		return false;
	}

	/**
	 * The values go into the fragment's arguments so that they survive recreation; forwardingType
	 * becomes forwardingState.
	 */
	public static SahVoicemailSettingsFragmentSwipe newInstance(boolean forwardingEnabled, int forwardingType, String forwardingNumber, int lineNumber, boolean callWaitingEnabled)
	{

		SahVoicemailSettingsFragmentSwipe sahVoicemailSettingsFragment = new SahVoicemailSettingsFragmentSwipe();

		Bundle bundle = new Bundle();
		bundle.putBoolean(callForwardingStateKey, forwardingEnabled);
		bundle.putInt(callForwardingTypeKey, forwardingType);
		bundle.putString(callForwardingNumberKey, forwardingNumber);
		bundle.putInt(lineNumberKey, lineNumber);
		bundle.putBoolean(callWaitingEnabledKey, callWaitingEnabled);

		sahVoicemailSettingsFragment.setArguments(bundle);

		return sahVoicemailSettingsFragment;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.on_busy_layout:
				// Taps only switch between 5 and 6, e.g. state 6 plus a tap on the busy row gives
				// 5; in any other state the tap changes nothing.
				if (6 == forwardingState)
				{
					forwardingState = 5;
					forwardingEnabled = true;
					highlightSelectedOption();
				}
				break;
			case R.id.after_thirty_secs_layout:
				if (5 == forwardingState)
				{
					forwardingState = 6;
					forwardingEnabled = true;
					highlightSelectedOption();
				}
				break;

			default:
				break;
		}
		updateUi();
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Static, so the instance attached most recently wins.
		hostActivity = (FragmentActivity) activity;
		try
		{
			commitListener = (OnSahVoicemailCommitDone) hostActivity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}

		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		// Cleared only while it still points at this fragment's activity, so the host of a newer
		// instance stays set.
		if (hostActivity == getActivity())
		{
			hostActivity = null;
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed for the save menu item returned by getMenuResId.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.sah_voicemail_settings_layout, container, false);

		bindViews(rootView);
		setupListeners();
		restoreState(savedInstanceState);

		// Must be set before updateUi, which may call getCallForwarding; with a null client, an
		// empty 416 only dismisses the dialog.
		voxClient = VoxClient.getInstance();
		// Arguments are read only on first creation. After recreation, restoreState has already
		// put back the forwarding values, the original values, stillUnavailable, the line number
		// and the call waiting flag.
		if (savedInstanceState == null)
		{
			readArguments();
		}

		updateUi();

		return rootView;
	}

	public void saveSettings()
	{
		// send command switch on off
		if (isForwardingChanged() && forwardingEnabled)
		{
			if (!enableSwitch.isChecked())
			{
				sendForwardingCommand("Disable");
			}
			else if (true == callWaitingEnabled && (5 == forwardingState))
			{
				SahLog.debug("CustomDialogCall", "Voicemail conflict callwaiting");
				// The answer arrives through confirmConflict or cancelConflict.
				SahCustomFragmentDialogSwipe.newInstanceOfType(SahCustomFragmentDialogSwipe.VOICEMAIL_CONFLICT_CALL_WAITING_DLG).show(hostActivity.getSupportFragmentManager(), "VOICEMAIL_CONFLICT_CALLWAITING_DLG");
			}
			else
			{
				sendForwardingCommand((5 == forwardingState ? "OnBusy.Enable" : "OnNoAnswer.Enable"));
			}
		}
		else if (forwardingEnabled)
		{
			commitListener.onSettingsCommitted(originalForwardingEnabled, originalForwardingState, 0);
		}
		else
		{
			commitListener.onSettingsCommitted(originalForwardingEnabled, originalForwardingState, 0);
		}
	}

	/**
	 * On-busy voicemail with call waiting on was confirmed: the command is sent.
	 */
	public void confirmConflict()
	{
		// A conflict only arises for state 5, so the on-busy command is fixed here.
		sendForwardingCommand("OnBusy.Enable");
	}

	/**
	 * The conflict was declined: nothing is sent and the loaded values are reported.
	 */
	public void cancelConflict()
	{
		commitListener.onSettingsCommitted(originalForwardingEnabled, originalForwardingState, 0);
	}

	private void sendForwardingCommand(String type)
	{
		// The 417 reply dismisses this dialog; without a client, an empty 417 dismisses it and
		// shows the error dialog.
		showProgressDialog();
		if (voxClient != null)
			voxClient.setCallForwarding(handler, type, "VM", lineNumber);
		else
			handler.sendEmptyMessage(417);
	}

	private boolean isForwardingChanged()
	{
		// Originals from 2 to 4 count as changed unless the current state is 1; otherwise the test
		// is plain inequality. For example, original 3 and current 1 give false, original 3 and
		// current 5 give true.
		if ((4 >= originalForwardingState) && (2 <= originalForwardingState))
			return (1 != forwardingState);
		else
			return originalForwardingState != forwardingState;
	}

	private void readArguments()
	{
		// getArguments is null when the fragment was not built by newInstance; the caught
		// exception then sets defaults, and callWaitingEnabled and the originals keep their field
		// values.
		Bundle bundle = getArguments();

		try
		{
			forwardingEnabled = bundle.getBoolean(callForwardingStateKey, false);
			forwardingState = bundle.getInt(callForwardingTypeKey, 0);
			forwardingNumber = bundle.getString(callForwardingNumberKey);
			callWaitingEnabled = bundle.getBoolean(callWaitingEnabledKey, false);
			lineNumber = bundle.getInt(lineNumberKey, 1);

			originalForwardingEnabled = forwardingEnabled;
			originalForwardingState = forwardingState;
		}
		catch (NullPointerException e)
		{
			forwardingState = 0;
			forwardingEnabled = false;
			forwardingNumber = "";
			lineNumber = 1;
		}
	}

	private void updateUi()
	{
		// There are three outcomes: states above 4 show the options, other enabled or non-zero
		// states show the switch off, and a state with nothing known is either fetched or, after a
		// fruitless fetch, answered with the retry-later dialog.
		if ((forwardingEnabled || forwardingState != 0))
		{
			if (4 < forwardingState)
			{
				enableSwitch.setEnabled(true);
				enableSwitch.setChecked(true);
				optionsContainer.setVisibility(View.VISIBLE);
				highlightSelectedOption();
			}
			else
			{
				enableSwitch.setEnabled(true);
				enableSwitch.setChecked(false);
				optionsContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			enableSwitch.setChecked(false);
			if (!stillUnavailable)
			{
				showProgressDialog();
				if (voxClient != null)
					voxClient.getCallForwarding(handler, lineNumber);
				else
					handler.sendEmptyMessage(416);
			}
			else
			{
				SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dialogTimeout, "SahVoicemailSettingsFragment", null,
						R.string.error, R.string.call_sett_alert_retry_later, R.string.ok, 0, 0).show(hostActivity.getSupportFragmentManager(), "call_sett_alert_retry_later");

				enableSwitch.setEnabled(false);
				// Greys the title together with the disabled switch.
				voicemailTitleView.setTextColor(hostActivity.getResources().getColor(R.color.disabled_color));
				enableSwitch.setChecked(false);
				optionsContainer.setVisibility(View.GONE);
			}
		}
	}

	private void highlightSelectedOption()
	{
		// Only 5 and 6 recolour the options; any other state leaves the colours as they are.
		switch (forwardingState)
		{
			case 5:
				onBusyTextView.setTextColor(Color.parseColor("#00b0ca"));
				afterThirtySecsTextView.setTextColor(Color.parseColor("#4a4d4e"));
				break;
			case 6:
				afterThirtySecsTextView.setTextColor(Color.parseColor("#00b0ca"));
				onBusyTextView.setTextColor(Color.parseColor("#4a4d4e"));
				break;
			default:
				break;
		}
	}

	private void setupListeners()
	{
		if (enableSwitch != null)
		{
			// Consumes all touches and flips the switch by hand on ACTION_UP. It sets
			// forwardingEnabled so that saveSettings considers sending. Turning it off gives 1;
			// turning it on restores an original above 4, else 5, e.g. original 6 gives off 1,
			// then on 6.
			enableSwitch.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_UP:
							forwardingEnabled = true;
							boolean status = enableSwitch.isChecked();
							enableSwitch.setChecked(!status);
							// status is the state from before the tap.
							optionsContainer.setVisibility(status ? View.GONE : View.VISIBLE);
							if (true == status)
							{
								forwardingState = 1;
							}
							else
							{
								if (4 < originalForwardingState)
								{
									forwardingState = originalForwardingState;
								}
								else
								{
									forwardingState = 5;
								}

								highlightSelectedOption();
							}
							break;
						default:
							break;
					}
					return true;
				}
			});
		}
		if (onBusyLayout != null)
		{
			onBusyLayout.setOnClickListener(this);
		}
		if (afterThirtySecsLayout != null)
		{
			afterThirtySecsLayout.setOnClickListener(this);
		}
	}

	private void bindViews(View view)
	{

		enableSwitch = (Switch) view.findViewById(R.id.switch1);
		optionsContainer = (LinearLayout) view.findViewById(R.id.options_container_layout);
		onBusyLayout = (RelativeLayout) view.findViewById(R.id.on_busy_layout);
		afterThirtySecsLayout = (RelativeLayout) view.findViewById(R.id.after_thirty_secs_layout);
		onBusyTextView = (SaHTextView) view.findViewById(R.id.on_busy_textView);
		afterThirtySecsTextView = (SaHTextView) view.findViewById(R.id.after_thirty_secs_textView);
		voicemailTitleView = (SaHTextView) view.findViewById(R.id.voicemail_textView);
	}

	/**
	 * Fetches the settings again through the same handler, showing the progress dialog first.
	 */
	public void loadSettings()
	{
		showProgressDialog();
		if (voxClient != null)
			voxClient.getCallForwarding(handler, lineNumber);
		else
			handler.sendEmptyMessage(417);

	}

	/**
	 * Lets the next updateUi with nothing enabled fetch again instead of showing the retry-later
	 * dialog.
	 */
	public void resetRetryFlag()
	{
		stillUnavailable = false;
	}

	/**
	 * The handler binds to the looper of the thread that creates the fragment, and both the load
	 * and the save replies arrive here.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Once the fragment is no longer added (the user left the screen), the reply is
			// dropped; only the progress dialog is dismissed, through its own reference, as
			// onDetach has cleared hostActivity.
			if (!isAdded())
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				return;
			}
			switch (msg.what)
			{
				// This is the load reply: it copies the device's values into both the current and
				// the original fields, and a null object only dismisses the dialog.
				case 416:
				{
					dismissProgressDialog();
					if (msg.obj != null)
					{
						VoxSettings voxSettings = (VoxSettings) msg.obj;
						forwardingEnabled = voxSettings.isCallForwardingState();
						forwardingState = voxSettings.getForwardingServiceState();
						forwardingNumber = voxSettings.getForwardingNumber();

						originalForwardingEnabled = forwardingEnabled;
						originalForwardingState = forwardingState;

						// Without this flag, updateUi would fetch again for an empty reply and
						// loop.
						if (!forwardingEnabled && 0 == forwardingState)
						{
							stillUnavailable = true;
						}
						updateUi();
					}
					break;
				}

				// This is the save reply: -1 reports the originals and shows the error dialog, any
				// other code reports the new values, and no object only shows the error dialog.
				case 417:
				{
					dismissProgressDialog();
					if (msg.obj != null)
					{
						int urcode = (Integer) msg.obj;
						if (-1 == urcode)
						{
							SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dialogTimeout, "SahVoicemailSettingsFragment", null,
									R.string.error, R.string.call_sett_alert_onerror, R.string.ok, 0, 0).show(hostActivity.getSupportFragmentManager(), "call_sett_alert_onerror");

							commitListener.onSettingsCommitted(originalForwardingEnabled, originalForwardingState, urcode);
						}
						else
						{
							commitListener.onSettingsCommitted(forwardingEnabled, forwardingState, urcode);
						}
					}
					else
					{
						SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, dialogTimeout, "SahVoicemailSettingsFragment", null,
								R.string.error, R.string.call_sett_alert_onerror, R.string.ok, 0, 0).show(hostActivity.getSupportFragmentManager(), "call_sett_alert_onerror");
					}
					break;
				}

				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	private void restoreState(Bundle savedInstance)
	{
		if (savedInstance != null)
		{
			forwardingEnabled = savedInstance.getBoolean(forwardingStateKey);
			forwardingState = savedInstance.getInt(forwardingTypeKey);
			stillUnavailable = savedInstance.getBoolean(stillUnavailableKey);
			originalForwardingEnabled = savedInstance.getBoolean(originalForwardingEnabledKey);
			originalForwardingState = savedInstance.getInt(originalForwardingStateKey);
			// A default of 1 matches readArguments.
			lineNumber = savedInstance.getInt(lineNumberKey, 1);
			callWaitingEnabled = savedInstance.getBoolean(callWaitingEnabledKey);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Keeps the current, original and retry values so that onCreateView can skip the arguments
		// after recreation.
		outState.putBoolean(forwardingStateKey, forwardingEnabled);
		outState.putInt(forwardingTypeKey, forwardingState);
		outState.putBoolean(stillUnavailableKey, stillUnavailable);
		outState.putBoolean(originalForwardingEnabledKey, originalForwardingEnabled);
		outState.putInt(originalForwardingStateKey, originalForwardingState);
		outState.putInt(lineNumberKey, lineNumber);
		outState.putBoolean(callWaitingEnabledKey, callWaitingEnabled);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Finds the dialog by tag, so it is dismissed even if another instance showed it.
	 */
	public static void dismissProgressDialog()
	{
		SahLog.debug("SahVoicemailSettingsFragment", "--------------- dismissDialog");
		if (hostActivity != null)
		{
			Fragment fragment = hostActivity.getSupportFragmentManager().findFragmentByTag("DIALOG");

			if (fragment != null)
			{
				((DialogFragment) fragment).dismiss();
			}

			// The field is cleared only while a host is attached.
			progressDialog = null;
		}
	}

	private static void showProgressDialog()
	{
		SahLog.debug("SahVoicemailSettingsFragment", "--------------- showProgressDialog");
		// Skips when a dialog exists, so overlapping requests show only one.
		if (progressDialog == null)
		{
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			// The "DIALOG" tag must match the lookup in dismissProgressDialog.
			progressDialog.show(hostActivity.getSupportFragmentManager(), "DIALOG");
		}
	}

}
