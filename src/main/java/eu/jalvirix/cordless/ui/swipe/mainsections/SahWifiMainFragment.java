/*
 * Builds the Wi-Fi section as a swipe container of two or three pages: Wi-Fi, an optional guest
 * Wi-Fi page, then WPS. onCreate decides once whether the guest page exists. The page count, tab
 * ids, button layout and page list all read that same flag, so they stay in step. The public
 * helpers reach pages by adapter position: 0 is Wi-Fi, and 1 is the guest page only when guest
 * Wi-Fi is enabled; with two pages, position 1 holds WPS.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWiFiGuestFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahWifiWpsFragmentSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;
import java.util.List;

public class SahWifiMainFragment extends SwipeMainFragment {

	private Activity activity;
	private boolean guestWifiEnabled;

	public static final String TAG = SahWifiMainFragment.class.getSimpleName();

	private VoxPreferences voxPreferences;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		voxPreferences = new VoxPreferences(activity);

		// Model 3 always gets the guest page; any other model asks the application whether guest
		// Wi-Fi is supported.
		switch (VoxDynamicObject.getInstance().getModel()) {
		case 3:
			guestWifiEnabled = true;
			break;
		default:
			guestWifiEnabled = CordlessApplication.getInstance().isGuestWifiSupported();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// With guest Wi-Fi, the centre tab gets the guest label only when the tag is neither
		// family nor business (compared ignoring case); those two tags are left unchanged.
		if (guestWifiEnabled) {
			if (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")
					|| voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
			} else {
				setTabLabel(R.id.wifi_btn_center, R.string.wifi_guest_icon_label);
			}

		}
	}

	@Override
	public int getNumberOfPages() {
		// Must match getTabIds and createPages: 3 gives Wi-Fi, guest, WPS, and 2 gives
		// Wi-Fi, WPS.
		return guestWifiEnabled ? 3 : 2;
	}

	@Override
	protected int[] getTabIds() {
		return guestWifiEnabled ? new int[] { R.id.wifi_btn_left, R.id.wifi_btn_center, R.id.wifi_btn_right }
				: new int[] { R.id.wifi_btn_left, R.id.wifi_btn_right };
	}

	@Override
	protected int getCentralButtonsLayoutRes() {
		// The same tag picks the three-button layout: family, business or default. Without guest
		// Wi-Fi, the two-button layout is used.
		return guestWifiEnabled ? voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")
				? R.layout.sah_wifi_3_btn_layout_family_swipe
				: (voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")
						? R.layout.sah_wifi_3_btn_layout_business_swipe : R.layout.sah_wifi_3_btn_layout_default_swipe)
				: R.layout.sah_wifi_2_btn_layout_swipe;
	}

	@Override
	protected List<SwipePageFragment> createPages() {
		List<SwipePageFragment> pagesList = null;
		// Pages are built only while the child manager reports no fragment list; otherwise null is
		// returned. The order is Wi-Fi, guest, WPS with guest Wi-Fi, and Wi-Fi, WPS without it.
		if (getChildFragmentManager().getFragments() == null) {
			pagesList = new ArrayList<SwipePageFragment>(getNumberOfPages());
			SahWiFiFragmentSwipe wifiFragment = new SahWiFiFragmentSwipe();
			pagesList.add(wifiFragment);
			if (guestWifiEnabled) {
				SahWiFiGuestFragmentSwipe gwf = new SahWiFiGuestFragmentSwipe();
				pagesList.add(gwf);
			}
			SahWifiWpsFragmentSwipe wpsFragment = new SahWifiWpsFragmentSwipe();
			pagesList.add(wpsFragment);
		}
		return pagesList;
	}

	public void cancelGuestPasswordSetup() {
		SahLog.debug(TAG, "enableUnprotectedGuestWifi");
		((SahWiFiGuestFragmentSwipe) getPageAdapter().getItem(1)).turnOnGuestWifi();
	}

	public String getCurrentGuestWifiPassword() {
		SahLog.debug(TAG, "getCurrentGuestWifiPassword");
		return ((SahWiFiGuestFragmentSwipe) getPageAdapter().getItem(1)).getGuestWifiPassword();
	}

	public boolean isGuestWifiProtected() {
		SahLog.debug(TAG, "isGuestWifiProtected");
		return ((SahWiFiGuestFragmentSwipe) getPageAdapter().getItem(1)).isPasswordProtected();
	}

	public void turnOffWifi() {
		SahLog.debug(TAG, "wifiConfirmTurnOffWifi");
		((SahWiFiFragmentSwipe) getPageAdapter().getItem(0)).turnOffWifi();
	}

	public void turnOffGuestWifi() {
		SahLog.debug(TAG, "wifiGuestConfirmTurnOffWifi");
		((SahWiFiGuestFragmentSwipe) getPageAdapter().getItem(1)).turnOffGuestWifi();
	}

	public void refreshGuestWifi() {
		// Unlike the other guest helpers, this one checks for a missing adapter and does nothing
		// in that case.
		if (getPageAdapter() != null) {
			SahLog.debug(TAG, "wifiGuestConfirmWifiChanges");
			((SahWiFiGuestFragmentSwipe) getPageAdapter().getItem(1)).onEditRequested();
		}
	}

	@Override
	public void onPagesClosing() {
		// Flags every child that is a SwipePageFragment as closing; a null list means there are no
		// children to flag.
		List<Fragment> fl = getChildFragmentManager().getFragments();
		if (fl != null) {
			for (Fragment f : fl) {
				if (f instanceof SwipePageFragment) {
					((SwipePageFragment) f).setIsClosing(true);
				}
			}
		}
	}

	@Override
	protected int getSubSectionIndex() {
		return R.drawable.title_wifi;
	}

}
