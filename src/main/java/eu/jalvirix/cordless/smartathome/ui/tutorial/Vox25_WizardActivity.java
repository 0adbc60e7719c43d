/*
 * Runs a setup wizard with three choices: the first two show an image tutorial in a pager, and the
 * third opens a help page in the browser. The Done button returns to the choice list and stacks a
 * network-picking fragment. connectToWifi reads the saved SSID and password from shared
 * preferences and adds a WifiConfiguration. It then waits on a broadcast receiver for the
 * connection and arms a 30-second timeout that shows WlanNotReachableFragment. The receiver, the
 * timeout runnable and onDestroy share receiverRegistered, networkId, networkAlreadyExisted and
 * progressDialog. The first of them to run unregisters the receiver, which disarms the others. If
 * the timeout's fragment transaction throws, pendingAction carries the not-reachable screen over
 * to the next onResume.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the three option rows and the action bar back button, and receives the
 * button result of the wifi error dialog raised by connectToWifi.
 */
public class Vox25_WizardActivity extends FragmentActivity implements View.OnClickListener,
		SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {

	/**
	 * Created only in connectToWifi, just before the receiver and timeout are armed; the receiver,
	 * the timeout and onResume case 1 dismiss it.
	 */
	private MyProgressDialogTransparent progressDialog = null;
	private FragmentActivity activity = null;

	private SaHTextView bottomButton = null;

	/**
	 * 1 means the not-reachable screen is still owed and must be shown on the next onResume; -1
	 * means nothing is pending. Only the timeout's catch block sets it to 1.
	 */
	private int pendingAction = -1;
	private View optionsContainer;
	private View centralLayout;
	private SaHTextView titleText;
	private View actionBarNavigation;
	/**
	 * -1 while the option list is shown, 0 after the first row, 1 after the second. onBackPressed
	 * branches on it, and the adapter's first page reads it for its texts.
	 */
	private int selectedOption = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.uk_no_vod_wifi_layout);
		pendingAction = -1;

		// titleText is assigned only inside setupActionBar, so this call has to come before the
		// title is set.
		setupActionBar();
		titleText.setText(R.string.wizard_title);

		optionsContainer = findViewById(R.id.options_container_layout);
		optionsContainer.findViewById(R.id.line1_layout).setOnClickListener(this);
		optionsContainer.findViewById(R.id.line2_layout).setOnClickListener(this);
		optionsContainer.findViewById(R.id.line3_layout).setOnClickListener(this);

		centralLayout = findViewById(R.id.central_layout);

		// The pager gets no adapter here; one is built on each option click.
		viewPager = (ViewPager) centralLayout.findViewById(R.id.view_pager);
		pageIndicator = (CirclePageIndicator) centralLayout.findViewById(R.id.indicator);
		pageIndicator.setStrokeColor(getResources().getColor(R.color.red));
		pageIndicator.setFillColor(getResources().getColor(R.color.red));

		bottomButton = (SaHTextView) activity.findViewById(R.id.bottomtutorial);
		bottomButton.setEnabled(true);

		findViewById(R.id.show_line_3_uk).setVisibility(View.VISIBLE);

		// Done jumps straight to network selection and hides itself; the pager's page listener and
		// the second option show it again.
		bottomButton.setText(R.string.phone_section_done_label);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualinsert(null);
				bottomButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The Done button is hidden on every back press, whichever branch runs next.
		setBottomButtonVisible(false);
		// The default back handling only runs from the option list. After it, the action bar and
		// title are rebuilt when the getBackStackEntryCount() check on the fragment manager returns 0.
		if (selectedOption == -1) {
			super.onBackPressed();
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				setupActionBar();
				titleText.setText(R.string.wizard_title);
			}
		} else {
			// From the pager, back returns to the option list instead of popping a fragment or
			// leaving.
			selectedOption = -1;
			showOptions();
		}
	}
	
	protected void onResume() {
		super.onResume();
		setBottomButtonVisible(false);
		// Replays the not-reachable screen when the timeout runnable's own transaction threw an
		// exception.
		switch (pendingAction) {
		case 1:
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, new WlanNotReachableFragment());
			transaction.addToBackStack("notreachable");
			transaction.commit();

			// The not-reachable screen is shown without the action bar.
			ActionBar bar = getActionBar();

			if (bar != null) {
				bar.hide();
			}

			if (progressDialog.isShowing())
				progressDialog.dismiss();
			break;
		case -1:
		default:
			break;
		}

		// Reset so the pending action runs on one resume only.
		pendingAction = -1;
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending 30-second timeout, so it cannot touch fragments or the receiver after
		// the activity is gone.
		timeoutHandler.removeCallbacksAndMessages(null);
		if (receiverRegistered) {
			try {
				unregisterReceiver(wifiReceiver);
			} catch (Exception e) {
				SahLog.errorWithThrowable("Uk_WizardActivity", "Receiver not registered", e);
			}
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving by home calls the base back handling directly and skips this class's override:
		// it pops the top fragment or finishes the activity.
		super.onBackPressed();
	}

	/**
	 * Installs the custom action bar view and binds titleText and actionBarNavigation to it. The
	 * back icon stays invisible until a pager is shown. When getActionBar() returns null, neither
	 * field is bound.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setCustomView(R.layout.sah_action_bar_view);

			View customactionbar = actionBar.getCustomView();
			actionBarNavigation = customactionbar.findViewById(R.id.actionbar_navigation);
			actionBarNavigation.setOnClickListener(this);
			actionBarNavigation.setVisibility(View.INVISIBLE);
			((ImageButton) actionBarNavigation.findViewById(R.id.actionbar_navigation_icon))
					.setImageResource(R.drawable.topbar_back);
			titleText = (SaHTextView) customactionbar.findViewById(R.id.actionbar_textView);
			customactionbar.findViewById(R.id.verticalSeperatorHours).setVisibility(View.GONE);
			customactionbar.findViewById(R.id.ic_drawer).setVisibility(View.GONE);
			actionBar.setCustomView(customactionbar);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps both containers' layout space while one is hidden.
	 */
	private void showOptions() {
		titleText.setText(R.string.wizard_title);
		actionBarNavigation.setVisibility(View.INVISIBLE);
		centralLayout.setVisibility(View.INVISIBLE);
		optionsContainer.setVisibility(View.VISIBLE);
	}

	private void showPager() {
		actionBarNavigation.setVisibility(View.VISIBLE);
		optionsContainer.setVisibility(View.INVISIBLE);
		centralLayout.setVisibility(View.VISIBLE);
	}
	
	private void setBottomButtonVisible(boolean visible){
		if(visible)
			bottomButton.setVisibility(View.VISIBLE);
		else
			bottomButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the three rows and the action bar navigation view have this listener, so any id
		// other than those checked here is the second row.
		int id = v.getId();
		if (id == R.id.actionbar_navigation) {
			onBackPressed();
		}  else if (id == R.id.line3_layout) {
			String url = "https://www.provider.example/account/help";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// Opening the help page is not the user leaving: no leave hint, whose back handling
			// would end the wizard before the user returns from the browser.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		} else {
			if (id == R.id.line1_layout) {
				selectedOption = 0;
			} else {
				selectedOption = 1;
				// The second option's pager has a single page, so Done is shown at once. For the
				// first option, the page listener shows it on position 5.
				setBottomButtonVisible(true);
				bottomButton.setText(R.string.phone_section_done_label);
			}
			if(selectedOption == 0){
				// Both branches build the adapter the same way; the adapter reads the option to
				// pick its pages.
				viewPager.setAdapter(new TutorialPagerAdapter(selectedOption));
				pageIndicator.setViewPager(viewPager);
				pageIndicator.setOnPageChangeListener(pageChangeListener);
				showPager();
			}else{
				viewPager.setAdapter(new TutorialPagerAdapter(selectedOption));
				pageIndicator.setViewPager(viewPager);
				pageIndicator.setOnPageChangeListener(pageChangeListener);
				showPager();
			}
		}
	}

	/**
	 * Shared preferences file from which connectToWifi reads the keys essid and pass.
	 */
	public final String settingsName = "MyApp_Settings";
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	/**
	 * Done is visible only while position 5, the sixth page, is selected; positions 0 to 4 hide
	 * it, and other positions leave it as it is.
	 */
	private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				setBottomButtonVisible(false);
				break;
			case 1:
				setBottomButtonVisible(false);
				break;
			case 2:
				setBottomButtonVisible(false);
				break;
			case 3:
				setBottomButtonVisible(false);
				break;
			case 4:
				setBottomButtonVisible(false);
				break;
			case 5:
				setBottomButtonVisible(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True between registration in connectToWifi and the first unregistration by the receiver, the
	 * timeout or onDestroy. Each of them checks it before unregistering.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver wifiReceiver;
	private final Handler timeoutHandler = new Handler();
	/**
	 * Id returned by addNetwork, -1 on failure. It is removed again on failure states or timeout
	 * unless networkAlreadyExisted.
	 */
	private int networkId;
	/**
	 * Only removeExistingNetwork sets it, and only to true. While true, the receiver and timeout
	 * leave the added network configured.
	 */
	public boolean networkAlreadyExisted = false;

	/**
	 * SSIDs and keys are compared exactly. A stored entry whose key also matches is returned
	 * and reused, and the search stops there. Stored entries with the same SSID but another key
	 * are removed. networkAlreadyExisted becomes true on any SSID match, even for an entry that
	 * was then removed.
	 */
	public WifiConfiguration removeExistingNetwork(WifiConfiguration conf) {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> existingConfigs = wifi.getConfiguredNetworks();
		if (existingConfigs != null) {
			// Example: stored SSID "\"Home\"" with key "\"abc\"" and conf with key "\"xyz\"": the
			// stored entry is removed, the loop goes on, conf is returned, and
			// networkAlreadyExisted is true.
			for (WifiConfiguration existingConfig : existingConfigs) {
				if (existingConfig.SSID != null
						&& existingConfig.SSID.equals(conf.SSID)) {
					networkAlreadyExisted = true;
					if (existingConfig.preSharedKey != null
							&& existingConfig.preSharedKey.equals(conf.preSharedKey)) {
						return existingConfig;
					} else {
						wifi.removeNetwork(existingConfig.networkId);
					}
				}
			}
		}
		// No stored entry with the same SSID and key, so the fresh config goes to addNetwork.
		return conf;
	}

	public void connectToWifi() {
		SharedPreferences sharedPrefs = this.getSharedPreferences(settingsName,
				Context.MODE_PRIVATE);

		final String essid = sharedPrefs.getString("essid", null);
		String pass = sharedPrefs.getString("pass", null);
		sharedPrefs.getString("enc", null);

		WifiConfiguration wifiConfig = new WifiConfiguration();
		// The SSID and key are wrapped in double quotes, the WifiConfiguration form for a
		// plain-text SSID and passphrase. For example, Home becomes "\"Home\"".
		wifiConfig.SSID = "\"" + essid + "\"";
		wifiConfig.preSharedKey = "\"" + pass + "\"";

		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		// When an identical stored entry exists, that entry is the one passed to addNetwork.
		wifiConfig = removeExistingNetwork(wifiConfig);
		networkId = wifiManager.addNetwork(wifiConfig);

		// addNetwork returns -1 on failure. The dialog uses request code 123, and
		// onCustomDialogButtonClicked finishes the activity for that code.
		if (networkId == -1) {
			SahCustomFragmentDialogSwipe sa = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 123,
					null, null, R.string.app_name, R.string.wizard_error_connecting_wifi,
					R.string.label_ok, 0, 0);
			try {
				sa.show(activity.getSupportFragmentManager(), "DIALOG_ERROR_WIFI_TAG");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ConnectivityManager myConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo myNetworkInfo = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			SahLog.debug("Uk_WizardActivity", "state1: " + myNetworkInfo.getState().toString());
			// In the UNKNOWN state the radio is switched off and on, and the method returns before
			// any dialog, receiver or timeout is set up.
			if (myNetworkInfo.getState().toString().equals("UNKNOWN")) {
				wifiManager.setWifiEnabled(false);
				wifiManager.setWifiEnabled(true);
				return;
			}
			progressDialog = new MyProgressDialogTransparent(this, R.drawable.spiningwheel_big);

			progressDialog.show();

			// On CONNECTED to the saved SSID, the receiver dismisses the dialog, unregisters itself
			// and restarts at the splash screen with a cleared task. On DISCONNECTING from the added
			// network, SUSPENDED or UNKNOWN, it removes the added network unless one with that SSID
			// existed before, and it keeps listening.
			final BroadcastReceiver WiFiBroadCastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					SahLog.debug("WiFiBroadCastReceiver", "action: " + intent.getAction());
					final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

					ConnectivityManager myConnManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo myNetworkInfo = myConnManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					// Every broadcast of the four filtered actions re-reads the current wifi
					// state, so the same state can be handled more than once.
					switch (myNetworkInfo.getState()) {
					case CONNECTED:
						SahLog.debug("WiFiBroadCastReceiver", "CONNECTED");
						String connectedSsid = wifiManager.getConnectionInfo().getSSID();
						// The reported SSID may come quoted or bare, so both "\"Home\"" and "Home"
						// count as a match; any other network is ignored.
						if (connectedSsid == null || !(connectedSsid.equals("\"" + essid + "\"")
								|| connectedSsid.equals("" + essid))) {
							break;
						}

						if (progressDialog.isShowing())
							progressDialog.dismiss();
						if (receiverRegistered) {
							try {
								unregisterReceiver(this);
							} catch (Exception e) {
								SahLog.errorWithThrowable("Uk_WizardActivity", "Receiver not registered", e);
							}
							receiverRegistered = false;
							SahLog.debug("WiFiBroadCastReceiver", "unregistered");
						}
						SahLog.debug("Uk_WizardActivity", "Connesso, killando startnotut");

						// The new and clear-task flags make the splash screen the root of a fresh
						// task.
						Intent mainIntent = new Intent(context, SahSplashScreenActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(mainIntent);
						finish();
						break;
					case CONNECTING:
						SahLog.debug("WiFiBroadCastReceiver", "CONNECTING");
						break;
					case DISCONNECTED:
						SahLog.debug("WiFiBroadCastReceiver", "DISCONNECTED");
						break;
					case DISCONNECTING:
						SahLog.debug("WiFiBroadCastReceiver", "DISCONNECTING");
						// The network is removed only while the current connection is the one just
						// added.
						if (!networkAlreadyExisted
								&& wifiManager.getConnectionInfo().getNetworkId() == networkId) {
							wifiManager.removeNetwork(networkId);
						}
						break;
					case SUSPENDED:
						SahLog.debug("WiFiBroadCastReceiver", "SUSPENDED");
						if (!networkAlreadyExisted) {
							wifiManager.removeNetwork(networkId);
						}
						break;
					case UNKNOWN:
						SahLog.debug("WiFiBroadCastReceiver", "UNKNOWN");

						if (!networkAlreadyExisted) {
							wifiManager.removeNetwork(networkId);
						}
						break;
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

			// A second call while still registered builds a receiver that is not registered; the
			// first receiver keeps listening.
			if (!receiverRegistered) {
				registerReceiver(WiFiBroadCastReceiver, filter);
				wifiReceiver = WiFiBroadCastReceiver;
				receiverRegistered = true;
			}

			// Connect to the first configured network with the saved SSID
			List<WifiConfiguration> wifiConfigurationsScan = wifiManager.getConfiguredNetworks();
			// After disconnect, enableNetwork with true disables the other configured networks, so
			// reconnect joins the chosen one.
			if (wifiConfigurationsScan != null) {
				for (WifiConfiguration wifiC : wifiConfigurationsScan) {
					if (wifiC.SSID != null
							&& (wifiC.SSID.equals("\"" + essid + "\"")
									|| wifiC.SSID.equals("" + essid))) {
						wifiManager.disconnect();
						wifiManager.enableNetwork(wifiC.networkId, true);
						wifiManager.reconnect();
						break;
					}
				}
			}

			// The field handler is used so that onDestroy can cancel this runnable.
			Handler mHandler = timeoutHandler;

			// Gives up after 30 seconds and shows the "not reachable" screen
			final Runnable r = new Runnable() {
				WifiManager wmanager = (WifiManager) getSystemService(WIFI_SERVICE);

				public void run() {
					try {
						// A successful CONNECTED has already unregistered the receiver, so after a
						// connection this block is skipped and only the dialog is dismissed.
						if (receiverRegistered) {

							unregisterReceiver(WiFiBroadCastReceiver);
							receiverRegistered = false;
							SahLog.debug("WiFiBroadCastReceiver", "unregistered");

							if (!networkAlreadyExisted) {
								if (networkId != -1)
									wmanager.removeNetwork(networkId);
							}
							// Replaces the container content with the not-reachable screen, under
							// the back stack name "notreachable".
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.container, new WlanNotReachableFragment());
							ft.addToBackStack("notreachable");
							ft.commit();

							SahLog.debug("WiFiBroadCastReceiver", "unregistered");
							if (!networkAlreadyExisted) {
								if (networkId != -1)
									wmanager.removeNetwork(networkId);
							}
						}

						// The dialog is dismissed both after a timeout and after an earlier
						// connect.
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					} catch (Exception e) {
						SahLog.error("Uk_WizardActivity", SahLog.getStackTraceString(e));
						// Leaves the screen to onResume when this transaction fails.
						pendingAction = 1;
					}

				}
			};

			// 30000 ms is 30 seconds from registration.
			mHandler.postDelayed(r, 30000);
		}
	}

	/**
	 * Resets to the option list, then adds rather than replaces, so ChooseNetworkFragment stacks
	 * over the current container content under "choosenetwork".
	 */
	public void manualinsert(View v) {
		selectedOption = -1;
		showOptions();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container, new ChooseNetworkFragment(), ChooseNetworkFragment.TAG);
		ft.addToBackStack("choosenetwork");
		ft.commit();
	}

	@Override
	public void onCustomDialogButtonClicked(int requestCode, int result, Bundle values) {
		// Other request codes are ignored.
		if (requestCode == 123) {
			finish();
		}
	}
	
	/**
	 * Builds the tutorial pages from one of two typed arrays of image resources. Option 0 shows
	 * every image in the array, and any other option shows only its last one.
	 */
	private final class TutorialPagerAdapter extends PagerAdapter {

		LayoutInflater inflater;
		private List<ImageView> pageViews;
		private int[] imageResIds;

		public TutorialPagerAdapter(int selectedOption) {
			TypedArray imgs;
			// A vox color of 0 selects the white image set; any other value selects the black one.
			int voxColor = new VoxPreferences(activity).getVoxColor();
			if(voxColor == 0){
			imgs = getResources().obtainTypedArray(R.array.wizard_uk_img_white);
			}else{
				imgs = getResources().obtainTypedArray(R.array.wizard_uk_img_black);	
			}
			int length = imgs.length();

			if (selectedOption == 0) {
				pageViews = new ArrayList<ImageView>(2);

				// Option 0 copies every entry; an entry without a resource id becomes 0.
				imageResIds = new int[length];
				for (int i = 0; i < length; i++) {
					imageResIds[i] = imgs.getResourceId(i, 0);
				}
			} else {
				imageResIds = new int[1];
				// Only the last entry is used. For example, with 6 entries that is index 5, and
				// the pager has a count of 1.
				imageResIds[0] = imgs.getResourceId(length - 1, 0);
			}
			// The ids are already copied into imageResIds, so the TypedArray can be released here.
			imgs.recycle();
		}

		@Override
		public int getCount() {
			return imageResIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.uk_no_vod_wifi_viewpager_item, container,
					false);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
			SahLog.debug("Uk_WizardActivity", "position = " + position);

			// position always lies between 0 and getCount() minus 1, so it indexes imageResIds
			// directly.
			imageView.setImageResource(imageResIds[position]);
			// For the single-page option only position 0 is built, so its texts come from
			// setFirstPageTexts.
			setPageTexts((SaHTextView) itemView.findViewById(R.id.additional_text),
					(SaHTextView) itemView.findViewById(R.id.mainfunctionalities), position);
			((ViewPager) container).addView(itemView);
			return itemView;
		}

		/**
		 * Set the texts based on the position of the page in the pager
		 */
		private void setPageTexts(SaHTextView subtitle, SaHTextView description, int position) {
			SahLog.debug("Uk_WizardActivity", "position = " + position);
			// Pages from 2 onward also set the action bar title. Because ViewPager also builds the
			// neighbours of the current page, the title follows the last page built.
			switch (position) {
			case 0:
				setFirstPageTexts(subtitle, description);
				break;
			case 1:
				subtitle.setText("");
				description.setText(R.string.wizard_page2_desc);
				break;
			case 2:
				subtitle.setText("");
				titleText.setText(R.string.wizard_cxn_router);
				description.setText(R.string.wizard_page3_desc);
				break;
			case 3:
				subtitle.setText("");
				titleText.setText(R.string.wizard_cxn_router);
				description.setText(R.string.wizard_page4_desc);
				break;
			case 4:
				subtitle.setText(R.string.setup_power_switch);
				titleText.setText(R.string.wizard_cxn_router);
				description.setText(R.string.wizard_page5_desc);
				break;
			case 5:
				titleText.setText(R.string.wizard_cxn_router);
				subtitle.setText(R.string.setup_wifi_name_pwd);
				description.setText(R.string.wizard_page6_desc);
				break;
			default:
				break;
			}
		}

		/**
		 * Set the texts for the first page, different depending on the option
		 * chosen
		 */
		private void setFirstPageTexts(SaHTextView subtitle, SaHTextView description) {
			// This is the activity's field, not the constructor's parameter of the same name.
			if (selectedOption == 0) {
				subtitle.setText("");
				titleText.setText(R.string.wizard_cxn_router);
				description.setText(R.string.wizard_page1_desc);
			} else {
				subtitle.setText(R.string.tutorial_wifi_name__password);
				titleText.setText(R.string.wizard_cxn_wifi);
				description.setText(R.string.wizard_page5_desc);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		/**
		 * -2 is PagerAdapter.POSITION_NONE.
		 */
		@Override
		public int getItemPosition(Object object) {
			// Always recreate pages when the data set changes
			return -2;
		}
	}
}
