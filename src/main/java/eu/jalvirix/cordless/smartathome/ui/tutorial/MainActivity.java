/*
 * Hosts the start flow: on creation it either forwards to the splash screen activity or shows
 * SplashscreenFragment. While started, it listens for the local broadcast sent by FragmentStart
 * and routes to the advert, the cards tutorial, the wizard activity or the splash screen, based on
 * stored preferences and the application's reachability flag. It also enables wifi when the
 * wifi-disabled dialog is confirmed.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.service.LockUtils;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.ui.VodafoneAdvert;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialog;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class MainActivity extends FragmentActivity
		implements SahCustomFragmentDialogSwipe.OnSahCustomFragmentDialogWifiDisabledListener {
	private VoxPreferences preferences;
	private LockUtils lockUtils;

	/**
	 * Taken from the "helpWizard" intent extra; when true it forces both the fragment path in
	 * onCreate and the wizard branch in routeToNextScreen.
	 */
	private boolean helpWizard = false;

	private LocalBroadcastManager broadcastManager;

	public boolean isWifiEnabled() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Called by FragmentStart each time its view is created, so the dialog shows whenever wifi is
	 * off at that moment.
	 */
	public void warnIfWifiDisabled() {
		if (!isWifiEnabled()) {
			SahCustomFragmentDialog dialog = SahCustomFragmentDialog.newInstance(30);
			dialog.show(this.getFragmentManager(), "WIFI_DISABLED_DLG");
		}
	}

	public void enableWifi() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	}

	public boolean isHelpWizard() {
		return helpWizard;
	}

	public void setHelpWizard(boolean helpWizard) {
		this.helpWizard = helpWizard;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones are locked to portrait; tablets keep free rotation.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		preferences = new VoxPreferences(this);
		lockUtils = LockUtils.getInstance(this);

		// A window feature must be requested before setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.hide();
		}
		setContentView(R.layout.activity_main);
		SahLog.attachActivity(this);

		setHelpWizard(getIntent().getBooleanExtra("helpWizard", false));

		// The flow continues only for a help wizard, or for a fresh start with the wizard flag
		// set. Example: a restart with saved state and helpWizard false leaves savedInstanceState
		// non-null, so the condition fails and the splash screen opens instead.
		if (!(isHelpWizard() || savedInstanceState == null && preferences.getStartWizard())) {
			Intent intent = new Intent(this, SahSplashScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Added without a back-stack entry, so back does not return to an empty container.
			transaction.add(R.id.container, new SplashscreenFragment(), "SplashscreenFragment");
			transaction.commit();

			SahLog.debug("MainActivity", "count: " + this.getFragmentManager().getBackStackEntryCount());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so routing happens only while the
		// activity is visible.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(nextScreenReceiver, new IntentFilter("ACTION_CHECK_NEXT_START_SCREEN"));
	}

	@Override
	protected void onStop() {
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(nextScreenReceiver);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * ################################################################ WIFI INTERFACE IMPLEMENTATION
	 * ################################################################
	 */

	@Override
	public void onWifiDisabledConfirmed() {
		enableWifi();
	}

	/*
	 * ################################################################################################## PRIVATE UTIL
	 * ROUTINES
	 * ##################################################################################################
	 */

	private void showCardsTutorial() {
		// The flag is cleared first so the next routing pass skips the cards tutorial.
		preferences.clearStartCardsTutorial();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, new CardsTutorial());
		transaction.addToBackStack(null);
		// Allows state loss because the broadcast can arrive after the activity's state was saved
		// but before onStop.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Checks run in a fixed order: advert, then cards tutorial, then wizard, then splash. Each
	 * earlier step must be cleared before a later one can be reached.
	 */
	private void routeToNextScreen() {
		// This method does not set the flag, so every broadcast shows the advert until other code
		// sets it.
		if (!preferences.readBooleanDirect("VODAFONE_ADVERT_SHOWN", false)) {
			VodafoneAdvert.show(this.getFragmentManager());
		} else if (preferences.getStartCardsTutorial()) {
			// Show the cards tutorial
			showCardsTutorial();
		} else if (preferences.getStartWizard() || isHelpWizard()) {
			// Wizard needed
			if (CordlessApplication.getInstance().isVoxLocallyAvailable()) {
				SahLog.debug("MainActivity", "no tutorial - no wizard");
				Intent intent = new Intent(this, SahSplashScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				// Start the wizard
				Intent intent = new Intent(this, Vox25_WizardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Unlike the splash branches, this branch does not call finish.
				startActivity(intent);
			}
		} else {
			SahLog.debug("MainActivity", "no tutorial - no wizard");
			Intent intent = new Intent(this, SahSplashScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	/*
	 * ################################################################ BROADCAST RECEIVERS
	 * ################################################################
	 */

	private BroadcastReceiver nextScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			routeToNextScreen();
		}
	};
}
