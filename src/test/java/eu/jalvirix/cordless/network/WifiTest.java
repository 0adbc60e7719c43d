/*
 * Opens the Wi-Fi section's main page and checks what it shows from the station and what its
 * switches and editor send back. Setup waits until the network name VoxHome is shown, so every
 * test starts with station data loaded. Tests that change the station restore it in a finally
 * block, because an assertion failure would otherwise leave the Wi-Fi switched off or renamed for
 * the tests that follow.
 */
package eu.jalvirix.cordless.network;

import static eu.jalvirix.cordless.network.Screens.WLAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The Wi-Fi section's main page against the station stand-in. */
@RunWith(SandboxRunner.class)
public class WifiTest {

	private SahMainActSwipe main;

	@Before
	public void openWifi() {
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 3);
		// Every test then begins with the station's name already shown; the fields read below
		// would otherwise still be empty.
		AppDriver.waitFor(() -> AppDriver.find(main, "VoxHome") != null);
	}

	/**
	 * Reads a TextView's current text by id; it throws if that id is missing from the screen.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@After
	public void quit() {
		AppDriver.quit();
	}

	@Test
	public void showsTheStationsNetworkAndDevices() {
		assertEquals("VoxHome", text(R.id.wifi_network_name_textview));
		assertEquals("home-secret-1", text(R.id.wifi_key_name_textview));
		// The station reports three associated devices.
		assertEquals("3", text(R.id.total_association));
		assertEquals(main.getString(R.string.wifi_section_devices_label), text(R.id.device_label));
		AppDriver.click(main.findViewById(R.id.wifi_count));
		// Screens.row waits for the laptop row and scrolls it into view, so the view checks below
		// read a laid-out row.
		View laptop = Screens.row((ListView) AppDriver.awaitView(main, R.id.network_list), "laptop");
		// My Network's new badge, SIP number and boost are not this list's
		for (int id : new int[] { R.id.new_red, R.id.sip_internal_number_text, R.id.boost_layout }) {
			assertFalse(laptop.findViewById(id).isShown());
		}
	}

	@Test
	public void turningOffAsksThenTheStationStopsBothBands() throws Exception {
		// A touch, not a click, is what flips this switch, and the change is asked about before it
		// is sent.
		Screens.touch(Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.switch1));
		Screens.answer(main, "TURN_OFF_WIFI_DLG", R.id.secondButton);
		// Turning Wi-Fi off must disable both bands, 1 and 2.
		try {
			assertTrue(Screens.stationHas(WLAN + "1.Enable", "false"));
			assertTrue(Screens.stationHas(WLAN + "2.Enable", "false"));
		} finally {
			Screens.station().set(WLAN + "1.Enable", "true");
			Screens.station().set(WLAN + "2.Enable", "true");
		}
	}

	@Test
	public void theBroadcastNameIsHiddenAfterAskingThenShownAgain() throws Exception {
		Switch broadcast = (Switch) Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.broadcast_ssid_switch);
		assertTrue(broadcast.isChecked());
		Screens.touch(broadcast);
		// In this dialog firstButton confirms hiding the name.
		Screens.answer(main, "DISABLE_BROADCAST_SSID", R.id.firstButton);
		try {
			// Hiding is checked on band 2, and showing again on band 1, so the one switch is shown
			// to drive both.
			assertTrue(Screens.stationHas(WLAN + "2.SSIDAdvertisementEnabled", "false"));
			Screens.touch(broadcast);
			assertTrue(Screens.stationHas(WLAN + "1.SSIDAdvertisementEnabled", "true"));
		} finally {
			Screens.station().set(WLAN + "1.SSIDAdvertisementEnabled", "true");
			Screens.station().set(WLAN + "2.SSIDAdvertisementEnabled", "true");
		}
	}

	@Test
	public void editedNameAndKeyReachTheStation() throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_item_editwifi);
		// No assertion follows, so if the editor never opens, the find calls below return null and
		// the test fails there.
		AppDriver.waitFor(() -> main.findViewById(R.id.wifi_password_strenght_uk_title) != null);
		((EditText) AppDriver.find(main, "VoxHome")).setText("AtHome");
		((EditText) AppDriver.find(main, "home-secret-1")).setText("new-secret-22");
		Screens.actionButton(main);
		// secondButton is the confirming answer in the name and key dialog.
		Screens.answer(main, "WIFI_MOD_NAMEKEY_DLG", R.id.secondButton);
		try {
			assertTrue(Screens.stationHas(WLAN + "1.SSID", "AtHome"));
			assertTrue(Screens.stationHas(WLAN + "2.KeyPassphrase", "new-secret-22"));
		} finally {
			// Both bands go back to VoxHome and home-secret-1, the values the other tests expect.
			for (String w : new String[] { "1.", "2." }) {
				Screens.station().set(WLAN + w + "SSID", "VoxHome");
				Screens.station().set(WLAN + w + "KeyPassphrase", "home-secret-1");
			}
		}
	}
}
