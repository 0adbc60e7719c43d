/*
 * Tests the My Network section, drawer row 5, against the station server and a MAC vendor server
 * that @Before starts before the app. Page 0 holds the map with its device counts, and page 1
 * holds the device list reached through devices. Rows are found by device name through
 * Screens.row. The tests cover counts, vendor and band per row, blocking and unblocking, device
 * info and renaming, type icons, and a two-hour boost, checking the screen or the station's
 * parameters and documents after each action. @After clears the blocked-address list.
 */
package eu.jalvirix.cordless.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahMyNetworkMainFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.MacVendorServer;

/** The My Network section (map, device list, block, boost) against the station stand-in. */
@RunWith(SandboxRunner.class)
public class MyNetworkTest {

	/**
	 * Station parameter holding the blocked MAC addresses; an empty value means none are blocked.
	 */
	private static final String BLOCKED = "InternetGatewayDevice.LANDevice.1.X_JUNGO_COM_BlockedMACAddresses";
	private static final String WAN_MODE = "InternetGatewayDevice.X_JUNGO_COM_TOC.WanMode";

	private SahMainActSwipe main;

	@Before
	public void openMyNetwork() throws Exception {
		// Started before the app so that vendor lookups from the list have a server to reach.
		MacVendorServer.start();
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 5);
	}

	@After
	public void quit() throws Exception {
		AppDriver.quit();
		Screens.station().set(BLOCKED, "");
	}

	private ListView devices() {
		// Clicks the right header button to move to page 1, where the list lives.
		AppDriver.click(main.findViewById(R.id.my_network_btn_right));
		return (ListView) Screens.onPage(main, SahMyNetworkMainFragment.TAG, 1, R.id.network_list);
	}

	@Test
	public void theMapCountsTheStationsDevices() {
		TextView wifi = (TextView) Screens.onPage(main, SahMyNetworkMainFragment.TAG, 0, R.id.wifi_left_conn_devices);
		// The Wi-Fi count is waited for; once it is "2", the Ethernet count on the same page is
		// read a single time.
		assertTrue(AppDriver.waitFor(() -> wifi.getText().toString().equals("2")));
		assertEquals("1", ((TextView) Screens.onPage(main, SahMyNetworkMainFragment.TAG, 0, R.id.eth_conn_devices)).getText().toString());
	}

	@Test
	public void theListShowsEachDeviceWithItsMakerAndBand() {
		ListView list = devices();
		View camera = Screens.row(list, "camera");
		TextView vendor = (TextView) camera.findViewById(R.id.vendor_textView);
		// The vendor name may be filled after the row appears, hence the wait.
		assertTrue(AppDriver.waitFor(() -> "D-Link International".contentEquals(vendor.getText())));
		assertEquals("2.4Ghz", ((TextView) Screens.row(list, "laptop").findViewById(R.id.ghz_textView)).getText().toString());
	}

	/** The station's WAN mode is the app's: on ADSL the drawer's status row offers the line diagnosis. */
	@Test
	public void anAdslStationsStatusRowOffersTheLineDiagnosis() throws Exception {
		Screens.station().set(WAN_MODE, "ADSL");
		try {
			// Relaunching makes the app read the station's WAN mode anew. The finally block sets
			// VDSL back so that later tests see the usual mode even if the wait fails.
			main = AppDriver.relaunch();
			assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.i_img) != null && main.findViewById(R.id.i_img).getVisibility() == View.VISIBLE));
		} finally {
			Screens.station().set(WAN_MODE, "VDSL");
		}
	}

	@Test
	public void aRemovedDeviceIsBlockedOnTheStationThenUnblocked() throws Exception {
		ListView list = devices();
		// Edit mode exposes each row's remove and confirm controls.
		shadowOf(main).clickMenuItem(R.id.menu_item_my_network_edit);
		AppDriver.click(Screens.row(list, "laptop").findViewById(R.id.remove_layout));
		AppDriver.click(Screens.row(list, "laptop").findViewById(R.id.confirm_remove_button));
		// The laptop's MAC address must now be on the station's blocked list.
		assertTrue(Screens.stationHas(BLOCKED, "02:00:00:00:01:01"));
		// The condition never holds, so this only pauses, bounded by 2000. The same row's remove
		// control is then tapped again, and the blocked list must end up empty.
		AppDriver.waitFor(() -> false, 2000);
		AppDriver.click(Screens.row(list, "laptop").findViewById(R.id.remove_layout));
		assertTrue(Screens.stationHas(BLOCKED, ""));
	}

	@Test
	public void aDevicesInfoShowsItsAddressAndBeamformingAndTakesANewName() {
		ListView list = devices();
		View phone = Screens.row(list, "phone");
		list.performItemClick(phone, list.getPositionForView(phone), 0);
		assertEquals("192.168.1.11", ((TextView) AppDriver.awaitView(main, R.id.iptext)).getText().toString());
		// The failure message lists the visible texts; none of the four labels may be shown for
		// this device.
		assertTrue(AppDriver.visibleTexts(main).toString(), Collections.disjoint(AppDriver.visibleTexts(main), Arrays.asList("Device info internal number", "Device info external number", "Device info app name", "Last seen")));
		AppDriver.click(main.findViewById(R.id.beamforming_wifi));
		assertEquals(main.getString(R.string.actionbar_title_beamforming), AppDriver.actionBarTitle(main));
		main.onBackPressed();
		// Back must return to the info screen before the edit menu item is used.
		AppDriver.waitFor(() -> main.findViewById(R.id.iptext) != null);
		shadowOf(main).clickMenuItem(R.id.menu_item_edit_device);
		Screens.type(main, AppDriver.awaitView(main, R.id.device_name), "my phone");
		shadowOf(main).clickMenuItem(R.id.menu_item_done);
		assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.iptext) != null && AppDriver.find(main, "my phone") != null));
	}

	/** A type chosen for one device is that device's alone: the list shows it, the others keep theirs. */
	@Test
	public void aTypeChosenForADeviceShowsInTheListAndLeavesTheOthers() {
		ListView list = devices();
		View phone = Screens.row(list, "phone");
		list.performItemClick(phone, list.getPositionForView(phone), 0);
		AppDriver.awaitView(main, R.id.iptext);
		shadowOf(main).clickMenuItem(R.id.menu_item_edit_device);
		AppDriver.click(AppDriver.awaitView(main, R.id.tv));
		shadowOf(main).clickMenuItem(R.id.menu_item_done);
		// Relaunching rebuilds the list from what the app stored, so the icon reflects the saved
		// type rather than a view left in memory.
		main = AppDriver.relaunch();
		AppDriver.openSection(main, 5);
		list = devices();
		assertEquals(R.drawable.network_list_iconbox_tv, icon(list, "phone"));
		assertEquals(R.drawable.network_list_iconbox_default, icon(list, "laptop"));
	}

	private static int icon(ListView list, String name) {
		// Robolectric's drawable shadow reports the resource ID the drawable was created from, so
		// icons are compared by resource rather than by image.
		return shadowOf(((ImageView) Screens.row(list, name).findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aBoostOfTwoHoursReachesTheStation() throws Exception {
		AppDriver.click(Screens.row(devices(), "laptop").findViewById(R.id.boost_layout));
		Screens.answer(main, "BOOST_DEVICE_DIALOG", R.id.extend_2hours_Button);
		// In the "lanhosts" document the laptop's entry must hold an enabled boost with an
		// expire_time beginning with 20. The [^]]* part stops the match at the next closing
		// bracket.
		assertTrue(Screens.documentMatches("lanhosts", ".*\"id\":\"02:00:00:00:01:01\"[^]]*\"boost\":\\{\"enable\":true,\"expire_time\":\"20.*"));
	}
}
