/*
 * Shows an on/off switch for a service setting stored in VoxPreferences under the SIM serial
 * number, with a link text below it. onCreateView reads and rewrites the SIM serial and shows an
 * error dialog when it is missing. It then binds the views and listeners, which need
 * voxPreferences and simSerialNumber to be set first. The switch does not toggle itself: a touch
 * listener consumes every event and, on release, flips the state by hand, saves it for that serial
 * and sends a broadcast. When no serial is known, the release shows the error dialog again
 * instead.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahSuperVoceFragment extends BaseFragment {

	private FragmentActivity activity;
	private Switch mainSwitch;
	private TextView linkView;
	private VoxPreferences voxPreferences;
	private TelephonyManager telephonyManager;
	private String simSerialNumber;

	@Override
	public void onAttach(Activity activity) {
		// Kept as a FragmentActivity for the system service lookup, the broadcast and the support
		// fragment manager used by the error dialogs.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SahLog.debug("SahSuperVoceFragment", "onCreateView");
		View v = inflater.inflate(R.layout.sah_supervoce_layout, container,
				false);

		voxPreferences = new VoxPreferences(activity);
		// Every creation of this view clears the first-time flag in preferences.
		voxPreferences.setSuperVoceFirstTime(false);

		telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Starts empty so a missing telephony service also leads to the error path. A null
		// returned by getSimSerialNumber is treated as missing by TextUtils.isEmpty as well.
		simSerialNumber = "";
		if(telephonyManager != null) 
			simSerialNumber = telephonyManager.getSimSerialNumber();
		if(!TextUtils.isEmpty(simSerialNumber)) {
			SahLog.debug("SahSuperVoceFragment", "onCreateView mSimSerialNumber is not null");
			// Every "+" becomes "00", so "+12" turns into "0012". The rewritten value is the key
			// used both to read and to save the setting.
			simSerialNumber = simSerialNumber.replace("+", "00");
		} else {
			SahLog.debug("SahSuperVoceFragment", "onCreateView mSimSerialNumber is null");
			// The dialog does not stop the screen from loading. The switch is still set from
			// whatever preferences return for the empty serial, and every release on it shows this
			// dialog again.
			SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 637, "SahSuperVoceFragment", null, R.string.error, R.string.supervoce_sim_error, R.string.ok, 0, 0)
			.show(activity.getSupportFragmentManager(), "DIALOG_SIM_ERROR_TAG");
		}
		
		bindViews(v);
		setupListeners();
		return v;
	}

	private void bindViews(View v) {
		mainSwitch = (Switch) v.findViewById(R.id.supervoce_main_switch);
		linkView = (TextView) v.findViewById(R.id.supervoce_main_link);
	}

	private void setupListeners() {
		// The initial switch state comes from the stored setting for this serial number.
		boolean isSupervoceActivated = voxPreferences.isSuperVoceServiceEnabled(simSerialNumber);
		mainSwitch.setChecked(isSupervoceActivated);
		SahLog.debug("SahSuperVoceFragment", "setListeners mSupervoceMainSwitch = " + isSupervoceActivated);

		mainSwitch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP has an effect. Down, move and cancel are consumed without
				// changing anything.
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            break;

		        case MotionEvent.ACTION_MOVE:
		        	break;

		        case MotionEvent.ACTION_UP:	        	
					SahLog.error("SahSuperVoceFragment", "mSupervoceMainSwitch onTouch ACTION_UP");
					if(!TextUtils.isEmpty(simSerialNumber)) {
						boolean isActivated = mainSwitch.isChecked();
						// Inverts the current visual state: a checked switch becomes unchecked and
						// is saved as false for this serial. A broadcast then announces the
						// change.
						isActivated = !isActivated;
						mainSwitch.setChecked(isActivated);
						SahLog.debug("SahSuperVoceFragment", "mSupervoceMainSwitch onTouch mSupervoceMainSwitch = " + isActivated);
						voxPreferences.setSuperVoceServiceEnabled(isActivated, simSerialNumber);
						activity.sendBroadcast(new Intent("eu.jalvirix.cordless.SUPERVOCE_SETTING_CHANGED"));
					} else {
						SahLog.debug("SahSuperVoceFragment", "onCreateView mSimSerialNumber is null");
						SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 637, "SahSuperVoceFragment", null, R.string.error, R.string.supervoce_sim_error, R.string.ok, 0, 0)
						.show(activity.getSupportFragmentManager(), "DIALOG_SIM_ERROR_TAG");
					}
		            break;

		        case MotionEvent.ACTION_CANCEL:
		        	break;
				}
				// Returning true for every action consumes the whole gesture. The Switch's own
				// toggle never runs, and only the ACTION_UP branch changes its state.
				return true;
			}
		});

		// LinkMovementMethod makes link spans in linkView's text respond to taps.
		linkView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public String getTitle() {
		return getString(R.string.main_menu_supervoce_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected int getSubSectionIndex() {
		// Returns the title drawable resource for this section.
		return R.drawable.title_supervoce;
	}

}
