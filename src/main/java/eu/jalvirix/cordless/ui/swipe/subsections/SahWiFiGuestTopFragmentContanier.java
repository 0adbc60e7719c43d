/*
 * Hosts the guest Wi-Fi panel in a ViewPager whose adapter holds the SahWiFiGuestTopFragmentSwipe
 * child created in onCreate. It forwards showing or hiding details, starting or cancelling
 * editing, masking, the keyboard and the password lookup to that child, and each call is guarded
 * against a null child. Before several of these calls the same adapter instance is set on the
 * pager again. A guestWifiEnabled flag comes from the application in onResume and from a broadcast
 * received between onStart and onStop. onAttach must run before onStart, because the receiver is
 * registered through the activity stored there.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import java.util.ArrayList;
import java.util.List;

public class SahWiFiGuestTopFragmentContanier extends Fragment {

	private static final String TAG = "SahWiFiGuestTopFragmentContanier";

	private CirclePageIndicator mIndicator;
	private Activity activity;
	/**
	 * Read from the application on each onResume and replaced by the receiver below; only
	 * refreshPagerForState consults it.
	 */
	private boolean guestWifiEnabled = false;

	private GuestTopPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	private SahWiFiGuestTopFragmentSwipe topFragment = null;
	private SahWiFiGuestTopQRCodeFragmentSwipe qrCodeFragment = null;

	private SahWiFiGuestTopFragmentSwipe.OnWiFiGuestTopGuestWifiModifiedListener listener;
	
	private VoxClient client = null;

	private CordlessApplication app = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child is created once per container instance. The listener reaches it only if
		// setOnWiFiGuestTopGuestWifiModifiedListener was called before onCreate, because that
		// setter only stores the field.
		if (topFragment == null) {
			topFragment = new SahWiFiGuestTopFragmentSwipe();
			if (listener != null) {
				topFragment.setOnWiFiGuestTopGuestWifiModifiedListener(listener);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sah_wi_fi_guest_top_fragment_container, container, false);

		mViewPager = (ViewPager) view.findViewById(R.id.viewPagerGuestWiFi);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorGuestWiFi);
		client = VoxClient.getInstance();
		app = CordlessApplication.getInstance();

		// Uses the child fragment manager so the page fragment belongs to this fragment; the
		// adapter captures topFragment, which onCreate has already set.
		mPagerAdapter = new GuestTopPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// app is set in onCreateView, which runs before onResume.
		guestWifiEnabled = app.isGuestWifiEnabled();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Uses the activity stored in onAttach. Registration here and unregistration in onStop() must
		// stay paired, since unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		activity.registerReceiver(updateReceiver, new IntentFilter("eu.jalvirix.cordless.UPDATE_WIFI_GUEST_STATE"));

	}

	@Override
	public void onStop() {
		super.onStop();
		activity.unregisterReceiver(updateReceiver);
	}

	/**
	 * The adapter is reattached before the child is filled, and showDetails is skipped while the
	 * child has no view yet.
	 */
	public void updateDetails(String network_name, String key, boolean isProtected, String mode) {
		if (topFragment != null) {
			resetPagerAdapter(network_name, key, isProtected, mode);
			if(topFragment.getView()!= null)
				topFragment.showDetails(network_name, key, isProtected);
		}

	}

	private void resetPagerAdapter(String network_name, String key, boolean isProtected, String mode) {
		 try {
			 mViewPager.setAdapter(mPagerAdapter);
		 } catch (Exception e) {
		 SahLog.debug(TAG, Log.getStackTraceString(e));
		 }
	}

	public void cancelEditing() {
		if (topFragment != null) {
			restorePagerAdapter();
			topFragment.cancelEdit();
		}
	}

	/**
	 * Returns null when no child exists, otherwise whatever the child's password field currently
	 * holds.
	 */
	public String getCurrentWifiPassword() {
		return topFragment != null ? topFragment.getCurrentWifiPassword() : null;
	}
	
	public void hideKeyboard() {
		if (topFragment != null) {
			topFragment.hideKeyboard();
		}
	}
	
	public void maskPassword() {
		if (topFragment != null) {
			topFragment.maskPassword();
		}
	}

	public void hideDetails() {
		if (topFragment != null) {
			refreshPagerForState();
			topFragment.hideDetails();
		}
	}

	/**
	 * Single-page adapter: the constructor puts topFragment into a fresh list, so getCount returns
	 * 1.
	 */
	private class GuestTopPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public GuestTopPagerAdapter(FragmentManager fm) {
			super(fm);
			if (fragments == null)
				fragments = new ArrayList<Fragment>();

			fragments.add(topFragment);
		}

		@Override
		public Fragment getItem(int position) {
			// Clamps the position into range; with one page, 3 becomes 0 and -2 becomes 0.
			if(position < 0)
				position = 0;
			else if(position >= fragments.size()){
				position = fragments.size()-1;
			}
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A broadcast without the updateState extra counts as enabled (true).
				guestWifiEnabled = intent.getBooleanExtra("updateState", true);
			}
		}
	};

	public void startEditing() {
		if (topFragment != null) {
			topFragment.startEdit();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Both helpers set the same mPagerAdapter on the pager, so either branch reattaches it. Any
	 * exception is logged at debug level and swallowed.
	 */
	private void refreshPagerForState() {
		if(guestWifiEnabled){
			refreshPagerAdapter();
		}else{
			restorePagerAdapter();
		}
	}
	
	private void restorePagerAdapter() {
		try {
			mViewPager.setAdapter(mPagerAdapter);
		} catch (Exception e) {
			SahLog.debug(TAG, Log.getStackTraceString(e));
		}
	}

	private void refreshPagerAdapter() {
		try {
			mViewPager.setAdapter(mPagerAdapter);
		} catch (Exception e) {
			SahLog.debug(TAG, Log.getStackTraceString(e));
		}
	}
	
	public void setOnWiFiGuestTopGuestWifiModifiedListener(SahWiFiGuestTopFragmentSwipe.OnWiFiGuestTopGuestWifiModifiedListener listener) {
		this.listener = listener;
	}
}
