/*
 * Shows the Wi-Fi network name and key on one or two swipeable pages in a ViewPager with a circle
 * page indicator. updateSettings() sizes a new pager adapter with computePageCount() and binds the
 * given settings into its child detail fragments, and onResume() reattaches the adapter and binds
 * the last settings again. Edit mode puts every page into editing and, while it is on, carries the
 * typed key from page to page on each swipe. The handler takes the result of setting the name and
 * key and either shows an error dialog or replaces the device's current network with a WPA
 * configuration built from page 0. A local Wi-Fi-connected broadcast, registered only between
 * onResume() and onPause(), dismisses the dialog tagged "DIALOG" and disables the fields on every
 * page.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.vox.VoxSettings;

import java.util.ArrayList;
import java.util.List;

public class SahWiFiTopFragmentSwipe extends Fragment implements
		ViewPager.OnPageChangeListener {

	/**
	 * Callback for the host activity. onAttach() casts the activity to it and only logs when the
	 * activity does not implement it, which leaves editListener null.
	 */
	public interface OnEdit {
		void onEditCompleted(boolean success, String wifiKey,
				String currentWifiSSID);
	}

	private WifiManager wifiManager;
	private String wifiNoConnectionTag = "WIFI_NO_CONNECTION_TAG";
	private VoxClient voxClient = null;
	private VoxPreferences voxPreferences = null;
	private FragmentActivity hostActivity;
	private LocalBroadcastManager localBroadcastManager;

	private SahFragmentProgressDialogSwipe progressDialog;
	private DialogFragment dialogFragment = null;

	/**
	 * Passed as the request code of the error dialog shown for a failed name/key change.
	 */
	private static int errorRequestCode = 406;

	private WifiStatusPagerAdapter pagerAdapter = null;
	private CirclePageIndicator pageIndicator;
	private ViewPager viewPager;
	/**
	 * Set to true in onResume(), onActivityCreated() and updateSettings(). When it is true,
	 * setPagerAdapter() posts the pager update at once.
	 */
	private boolean visible = false;
	private View rootView = null;
	/**
	 * Last pager update built by setPagerAdapter(). onActivityCreated() posts it again.
	 */
	private Runnable pagerUpdateRunnable;
	private BaseThread voxThread = null;
	private BaseThread wifiThread = null;
	private BaseThread settingsThread = null;

	/**
	 * Most recent settings. onResume() binds them into the pages again after the view comes back.
	 */
	private VoxSettings lastVoxSettings;
	/**
	 * Saved into the bundle under "EDIT_MODE". It decides whether swipes carry the typed key to
	 * the next page.
	 */
	private boolean editMode;
	private OnEdit editListener;

	@Override
	public void onAttach(Activity activity) {
		// This cast sits outside the try, so a host that is not a FragmentActivity throws here.
		// Only the OnEdit cast below is tolerated.
		hostActivity = (FragmentActivity) activity;
		try {
			editListener = (OnEdit) activity;
		} catch (ClassCastException classCastException) {
			SahLog.errorWithThrowable("SahWiFiTopFragment",
					"ClassCastException activity does not implement OnEdit interface",
					classCastException);
		}
		super.onAttach(activity);
	}

	private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Only this action is acted on. refreshPages() relies on pagerAdapter, which
			// onResume() creates before the receiver is registered.
			if (intent.getAction().equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
				SahLog.debug("SahWiFiTopFragment",
						"mConnectionChangeReceiver WIFI_CONNECTED!");
				dismissDialog();
				pagerAdapter.refreshPages();
			}
		}
	};

	// Keeps the edit mode across recreation.
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("EDIT_MODE", editMode);
	}

	// Stops listening for Wi-Fi connection broadcasts.
	@Override
	public void onPause() {
		try {
			localBroadcastManager.unregisterReceiver(connectionChangeReceiver);
			// If unregistering throws, this step is skipped, because both calls share one try.
			clearPageState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	// Attaches the pager and listens for Wi-Fi connection broadcasts.
	@Override
	public void onResume() {
		SahLog.debug("SahWiFiTopFragment", "onResume called");
		visible = true;
		// Falls back to a single page when no settings have built an adapter yet. updateSettings()
		// later replaces it with one sized to the settings.
		if (pagerAdapter == null) {
			pagerAdapter = new WifiStatusPagerAdapter(getChildFragmentManager(),
					1);
		}
		// visible was just set, so only the presence of the view decides here.
		if (viewPager != null && visible) {
			setPagerAdapter(pagerAdapter);
		}
		if (lastVoxSettings != null) {
			pagerAdapter.bindSettings(lastVoxSettings);
		}

		try {
			localBroadcastManager.registerReceiver(connectionChangeReceiver,
					new IntentFilter("eu.jalvirix.cordless.WIFI_CONNECTED"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SahLog.debug("SahWiFiTopFragment", "onActivityCreated");
		// Replays the pager update that setPagerAdapter() stored earlier, so the adapter and
		// indicator get attached once the activity exists.
		if (pagerUpdateRunnable != null) {
			handler.post(pagerUpdateRunnable);
		}
		visible = true;

	}

	// Stops the pending worker threads.
	@Override
	public void onDestroy() {
		clearPageState();
		if (settingsThread != null) {
			settingsThread.stopRunnable();
			settingsThread = null;
		}
		if (voxThread != null) {
			voxThread.stopRunnable();
			voxThread = null;
		}
		if (wifiThread != null) {
			wifiThread.stopRunnable();
			wifiThread = null;
		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = CordlessApplication.getInstance()
				.getLocalBroadcastManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SahLog.info("SahWiFiTopFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.sah_wifi_top_fragment, container,
				false);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// With at most two pages, a limit of 2 keeps both detail fragments created while swiping.
		viewPager.setOffscreenPageLimit(2);
		pageIndicator = (CirclePageIndicator) rootView
				.findViewById(R.id.indicator);
		pageIndicator.setStrokeColor(Color.parseColor("#4a4d4e"));
		pageIndicator.setFillColor(getResources().getColor(R.color.black));
		// Page events reach onPageScrolled() and onPageSelected() through the indicator.
		pageIndicator.setOnPageChangeListener(this);

		voxClient = VoxClient.getInstance();
		// computePageCount() and bindSettings() read voxPreferences, so they need this method to
		// have run first.
		voxPreferences = new VoxPreferences(hostActivity);
		wifiManager = (WifiManager) hostActivity
				.getSystemService(Context.WIFI_SERVICE);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			// This key must match the one written into the bundle in onSaveInstanceState().
			if (savedInstanceState.getBoolean("EDIT_MODE", false)) {
				enterEditMode();
			}
		}
	}

	private void setPagerAdapter(FragmentPagerAdapter pager) {
		// A detached fragment keeps its current adapter and pager untouched.
		if (isDetached() == false) {
			pagerAdapter = (WifiStatusPagerAdapter) pager;
			// The update is kept in a field so onActivityCreated() can post it again later. It runs through the
			// handler, not inline.
			pagerUpdateRunnable = new Runnable() {
				public void run() {
					try {
						viewPager.setAdapter(pagerAdapter);
						if (pageIndicator != null) {
							pageIndicator.setViewPager(viewPager);
							if (pagerAdapter.getCount() == 1) {
								// A single page needs no indicator, so it is hidden but still
								// takes its layout space.
								pageIndicator.setVisibility(View.INVISIBLE);
							} else {
								pageIndicator.setVisibility(View.VISIBLE);
							}
						}
					} catch (IllegalStateException ex) {
						ex.printStackTrace();
					}
				}
			};

			// When not yet visible, the update is only stored. onActivityCreated() posts it later.
			if (visible) {
				handler.post(pagerUpdateRunnable);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			SahLog.debug("SahWiFiTopFragment", " message received!");

			// Only code 422 is handled. Any other code is just logged.
			switch (message.what) {
			// Result of setting the Wi-Fi name and key
			case 422:
				// The message object picks the outcome: Boolean true only logs, Boolean false
				// shows an error dialog, and null rewrites the device's network from page 0.
				if (message.obj != null) {
					Boolean isSet = (Boolean) message.obj;
					if (isSet) {
						SahLog.debug("SahWiFiTopFragment",
								"MSG_SETTINGS_SET_WIFI_NAMEKEY_DONE!");
					} else {
						SahCustomFragmentDialogSwipe errorDialog = SahCustomFragmentDialogSwipe.newInstance(
								SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN,
								errorRequestCode, "SahWiFiTopFragment", null,
								R.string.error, R.string.call_sett_alert_onerror,
								R.string.ok, 0, 0);
						try {
							errorDialog.show(
									hostActivity.getSupportFragmentManager(),
									"wifi_top_generic_error");
							// Returns every page to normal mode with doNotChange set to true,
							// after the error dialog is shown.
							pagerAdapter.finishEditing(true);
						} catch (Exception error) {
							error.printStackTrace();
							SahLog.error("SahWiFiTopFragment",
									error.getMessage());
						}
					}
				} else {
					// Forgets the network the device is connected to now, so that only the new
					// configuration remains.
					wifiManager.removeNetwork(wifiManager.getConnectionInfo()
							.getNetworkId());
					wifiManager.saveConfiguration();
					String newSSID = pagerAdapter.getPage(0).getWifiSSID();
					String newKey = pagerAdapter.getPage(0).getWifiKey();

					WifiConfiguration config = new WifiConfiguration();
					// WifiConfiguration expects plain-text SSIDs and passphrases wrapped in double
					// quotes. For example, an SSID of Home becomes "Home" with the quotes
					// included.
					config.SSID = "\"" + newSSID + "\"";
					config.preSharedKey = "\"" + newKey + "\"";

					SahLog.debug("SahWiFiTopFragment",
							"MSG_SETTINGS_SET_WIFI_NAMEKEY_DONE ssid = "
									+ config.SSID);
					// Builds a WPA2 (RSN) pre-shared-key profile that allows both TKIP and CCMP
					// ciphers.
					config.status = WifiConfiguration.Status.ENABLED;
					config.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.TKIP);
					config.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.CCMP);
					config.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					config.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.TKIP);
					config.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.CCMP);
					config.allowedProtocols
							.set(WifiConfiguration.Protocol.RSN);
					wifiManager.setWifiEnabled(true);
					wifiManager.saveConfiguration();
					int newNetId = wifiManager.addNetwork(config);
					// The id comes from addNetwork(). Passing true disables the other saved
					// networks, so the device tries to join this one.
					wifiManager.enableNetwork(newNetId, true);
				}
				// Runs for every 422 outcome, whichever branch was taken.
				dismissDialog();
				break;
			default:
				SahLog.error("SahWiFiTopFragment", "handler error: default case ");
				break;
			}
		}
	};

	/**
	 * Reads the key of the page the pager currently shows. pagerAdapter must already exist.
	 */
	public String getCurrentWifiPassword() {
		String wifiKey = pagerAdapter.getCurrentWifiKey();
		SahLog.debug("SahWiFiTopFragment", "getCurrentWifiPassword called");
		return wifiKey;
	}

	public String getCurrentWifiSSID() {
		return pagerAdapter.getCurrentWifiSSID();
	}

	/**
	 * Also stores the read key in the adapter's cache, which writeWifiKeyToPage() uses.
	 */
	public String getWrittenWifiKey() {
		String wifiKey = pagerAdapter.readWifiKeyFromPage();
		SahLog.debug("SahWiFiTopFragment", "getWrittenWifiKey called");
		return wifiKey;
	}

	/**
	 * Holds a fixed list of detail fragments, and getItem() hands back those same instances.
	 * bindSettings() and showSinglePage() add or remove the second page.
	 */
	private class WifiStatusPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> pages = null;

		WifiStatusDetailFragmentSwipe getPage(int index) {
			// An index past the end yields null instead of throwing.
			if (index >= pages.size()) {
				return null;
			}
			return (WifiStatusDetailFragmentSwipe) pages.get(index);
		}

		/**
		 * pageCount is 1 or 2 when it comes from computePageCount(). Each page starts as a fresh
		 * detail fragment.
		 */
		WifiStatusPagerAdapter(FragmentManager fm, int pageCount) {
			super(fm);
			pages = new ArrayList<Fragment>(pageCount);
			for (int i = 0; i < pageCount; i++) {
				pages.add(WifiStatusDetailFragmentSwipe.newInstance());
			}
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Called when the connection broadcast arrives. It disables the input fields on each page.
		 */
		void refreshPages() { 
			int pageCount = pages.size();
			for (int index = 0; index < pageCount; index++) {
				((WifiStatusDetailFragmentSwipe) pages.get(index)).disableFields();
			}
		}

		// Key typed on the current page, carried over when the page changes
		private String cachedWifiKey;

		String getCurrentWifiKey() {
			int pageIndex = viewPager.getCurrentItem();
			return ((WifiStatusDetailFragmentSwipe) pages.get(pageIndex)).getWifiKey();
		}

		String getCurrentWifiSSID() {
			int pageIndex = viewPager.getCurrentItem();
			return ((WifiStatusDetailFragmentSwipe) pages.get(pageIndex)).getWifiSSIDText();
		}

		/**
		 * Three cases. A model below 3 gets one page with the single SSID. A common SSID gets one
		 * page with the common SSID. Otherwise page 0 shows the 2.4 GHz SSID and page 1 the 5 GHz
		 * one, and page 1 is created if missing. For example, model 4 with separate SSIDs and one
		 * page adds a second page built from the 5 GHz name and key.
		 */
		public void bindSettings(VoxSettings voxSettings) {
			if (voxPreferences.getVoxModel() < 3) {
				if (pages.size() == 2) {
					pages.remove(1);
					finishPages();
				}
				pageIndicator.setVisibility(View.INVISIBLE);
				((WifiStatusDetailFragmentSwipe) pages.get(0)).showDetailsView();
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiSSIDLabel(R.string.wifi_section_network_name_label);
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiSSID(voxSettings.getWifiSsid());
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiKey(voxSettings.getWifiKey());
			} else if (voxSettings.isUseCommonSsid()) {
				if (pages.size() == 2) {
					// Moves to page 0 before page 1 is removed, so the current item does not point
					// past the list.
					viewPager.setCurrentItem(0);
					pages.remove(1);
					finishPages();
				}
				pageIndicator.setVisibility(View.INVISIBLE);
				((WifiStatusDetailFragmentSwipe) pages.get(0)).showDetailsView();
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiSSIDLabel(R.string.wifi_section_network_name_label);
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiSSID(voxSettings.getWifiSSIDCommon());
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiKey(voxSettings.getWifiKey());
			} else {
				pageIndicator.setVisibility(View.VISIBLE);
				((WifiStatusDetailFragmentSwipe) pages.get(0)).showDetailsView();
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiSSIDLabel(R.string.wifi_section_network_name_2_4ghz_label);
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiSSID(voxSettings.getWifiSSIDSeparate2_4GHz());
				((WifiStatusDetailFragmentSwipe) pages.get(0)).setWifiKey(voxSettings.getWifiKey());

				// A newly created page 1 always takes the separate 5 GHz SSID. Only an existing
				// page 1 consults the new-auth flag below.
				if (pages.size() == 1) {
					pages.add(WifiStatusDetailFragmentSwipe.newInstanceWithWifi(
							R.string.wifi_section_network_name_5ghz_label,
							voxSettings.getWifiSSIDSeparate_5GHz(),
							voxSettings.getWifiVox2_5_5GHzKey()));
					finishPages();
				} else {
					((WifiStatusDetailFragmentSwipe) pages.get(1)).showDetailsView();
					((WifiStatusDetailFragmentSwipe) pages.get(1)).setWifiSSIDLabel(R.string.wifi_section_network_name_5ghz_label);
					if (CordlessApplication.getInstance().isNewAuthProcedure()) {
						((WifiStatusDetailFragmentSwipe) pages.get(1)).setWifiSSID(voxSettings.getWifiVox2_5_5GHzSsid());
					} else {
						((WifiStatusDetailFragmentSwipe) pages.get(1)).setWifiSSID(voxSettings.getWifiSSIDSeparate_5GHz());
					}
					((WifiStatusDetailFragmentSwipe) pages.get(1)).setWifiKey(voxSettings.getWifiVox2_5_5GHzKey());
				}
			}
		}

		/**
		 * Drops any second page and puts page 0 into its off state.
		 */
		void showSinglePage() {
			if (pages.size() == 2) {
				pages.remove(1);
				finishPages();
			}
			pageIndicator.setVisibility(View.INVISIBLE);
			((WifiStatusDetailFragmentSwipe) pages.get(0)).showOffState();
		}

		public void startEditing() {
			int pageCount = pages.size();

			for (int index = 0; index < pageCount; index++) {
				((WifiStatusDetailFragmentSwipe) pages.get(index)).startEditing();
			}
		}

		void cancelEditing() {
			int pageCount = pages.size();

			for (int index = 0; index < pageCount; index++) {
				SahLog.debug("SahWiFiTopFragment", "Setting Cancel Mode to page = "
						+ index);
				((WifiStatusDetailFragmentSwipe) pages.get(index)).stopEditing();
			}
		}

		void finishEditing(boolean doNotChange) {
			// Keyboards are hidden before each page goes back to normal mode.
			resetPageMode();
			int pageCount = pages.size();
			for (int index = 0; index < pageCount; index++) {
				SahLog.debug("SahWiFiTopFragment", "Setting Done Mode to page = "
						+ index);
				((WifiStatusDetailFragmentSwipe) pages.get(index)).setupNormalMode(doNotChange);
			}
		}

		public void resetPageMode() {

			int pageCount = pages.size();
			for (int index = 0; index < pageCount; index++) {
				((WifiStatusDetailFragmentSwipe) pages.get(index)).hideKeyboard();
			}
		}

		/**
		 * While editing, onPageScrolled() keeps calling this, so the cache follows the text on the
		 * current item.
		 */
		String readWifiKeyFromPage() {
			int pageIndex = viewPager.getCurrentItem();
			cachedWifiKey = ((WifiStatusDetailFragmentSwipe) pages.get(pageIndex)).getWifiKeyText();
			SahLog.debug("SahWiFiTopFragment", "Taking wifi key from page "
					+ pageIndex);
			return cachedWifiKey;
		}

		/**
		 * onPageSelected() calls this once the pager's current item is the new page. It copies the
		 * key cached from the previous page into that page, so both pages show the same typed key.
		 */
		void writeWifiKeyToPage() {
			int pageIndex = viewPager.getCurrentItem();
			((WifiStatusDetailFragmentSwipe) pages.get(pageIndex)).setWifiKeyText(cachedWifiKey);
			SahLog.debug("SahWiFiTopFragment", "Writing wifi key from page "
					+ pageIndex);
		}
	}

	/**
	 * For example, model 2 gives 1, model 3 with no settings or with a common SSID gives 1, and
	 * model 3 with separate SSIDs gives 2.
	 */
	public int computePageCount(VoxSettings voxSettings) {

		if (voxPreferences.getVoxModel() < 3) {
			return 1;
		}

		if (voxSettings == null || voxSettings.isUseCommonSsid()) {
			return 1;
		}

		return 2;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (editMode) {
			pagerAdapter.readWifiKeyFromPage();
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (editMode) {
			pagerAdapter.writeWifiKeyToPage();
		}
	}

	/**
	 * Required by the listener interface. Scroll state does not matter here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Hides the key text on each page. bindSettings() and showSinglePage() call it after the page
	 * count changes, and getPage() cannot return null for indices below getCount().
	 */
	public void finishPages() {
		if (pagerAdapter != null) {
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				pagerAdapter.getPage(i).hideKeyText();
			}
		}
	}

	public VoxSettings getLastVoxSettings() {
		return lastVoxSettings;
	}

	public void setLastVoxSettings(VoxSettings lastVoxSettings) {
		this.lastVoxSettings = lastVoxSettings;
	}

	/**
	 * Each call builds a new adapter, which replaces the one onResume() may have made. The thread
	 * references are cleared without calling stopRunnable().
	 */
	public void updateSettings(VoxSettings voxSettings) {
		voxThread = null;
		wifiThread = null;
		settingsThread = null;
		lastVoxSettings = voxSettings;
		int pageCount = computePageCount(lastVoxSettings);
		visible = true;
		pagerAdapter = new WifiStatusPagerAdapter(getChildFragmentManager(),
				pageCount);
		if (viewPager != null && visible) {
			setPagerAdapter(pagerAdapter);
		}
		// Without a view there is nothing to bind yet. onResume() binds lastVoxSettings later.
		if (viewPager != null) {
			pagerAdapter.bindSettings(lastVoxSettings);
		}
	}

	/**
	 * Always one page in its off state. showSinglePage() runs even when no view exists yet.
	 */
	public void showSingleWifiPage() {
		pagerAdapter = new WifiStatusPagerAdapter(getChildFragmentManager(), 1);
		visible = true;
		if (viewPager != null) {
			setPagerAdapter(pagerAdapter);
		}
		pagerAdapter.showSinglePage();
	}

	/**
	 * The flag is set even when no adapter exists yet. The pages then miss startEditing(), but the
	 * flag is still saved and later swipes still carry the key.
	 */
	public void enterEditMode() {
		if (pagerAdapter != null) {
			pagerAdapter.startEditing();
		}
		SahLog.info("SahWiFiTopFragment", "edit mode");
		editMode = true;
	}

	public void exitEditMode() {
		editMode = false;
		// Needs an adapter. Unlike enterEditMode(), there is no null check here.
		pagerAdapter.cancelEditing();
	}

	public void clearPageState() {
		if (pagerAdapter != null) {
			pagerAdapter.resetPageMode();
		}
	}

	public void dismissDialog() {
		SahLog.debug("SahWiFiTopFragment", "--------------- dismissDialog");
		// The lookup uses the activity's fragment manager, not the child manager. progressDialog
		// is reset only when a host activity is attached.
		if (hostActivity != null) {
			try {
				Fragment prev = hostActivity
						.getSupportFragmentManager()
						.findFragmentByTag("DIALOG");
				if (prev != null) {
					((DialogFragment) prev).dismiss();
				}
			} catch (NullPointerException ex) {
				SahLog.errorWithThrowable("SahWiFiTopFragment",
						"NullPointerException when trying to dismiss dialog",
						ex);
			}
			progressDialog = null;
		}
	}
}
