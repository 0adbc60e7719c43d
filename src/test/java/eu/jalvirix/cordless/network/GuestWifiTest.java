/*
 * Exercises the Wi-Fi section's guest page against the station server, reading and writing WLAN
 * entries 3 and 4. openGuest seeds entry 3's Enable and TotalAssociations, starts a paired app on
 * section 3 and switches to page 1. It then waits until the count shown there equals the seeded
 * one, so the page holds station data before any touch. The @After method sets both entries back
 * to off, a fixed passphrase and an advertised name, and the association count back to 0, so each
 * test starts from the same station values.
 */
package eu.jalvirix.cordless.network;

import static eu.jalvirix.cordless.network.Screens.WLAN;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The Wi-Fi section's guest page against the station stand-in. */
@RunWith(SandboxRunner.class)
public class GuestWifiTest {

	private SahMainActSwipe main;

	/** The guest Wi-Fi on the station (on or off, with that many devices), then the app on its guest page. */
	private View openGuest(boolean on, int devices, int id) throws Exception {
		Screens.station().set(WLAN + "3.Enable", String.valueOf(on));
		Screens.station().set(WLAN + "3.TotalAssociations", String.valueOf(devices));
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 3);
		AppDriver.click(main.findViewById(R.id.wifi_btn_center));
		TextView count = (TextView) Screens.onPage(main, SahWifiMainFragment.TAG, 1, R.id.total_association);
		// The device count serves as the sign that the page is loaded; a seeded count of 0 must
		// also show as "0".
		AppDriver.waitFor(() -> count.getText().toString().equals(String.valueOf(devices)));
		return Screens.onPage(main, SahWifiMainFragment.TAG, 1, id);
	}

	@After
	public void quit() throws Exception {
		AppDriver.quit();
		for (String w : new String[] { "3.", "4." }) {
			Screens.station().set(WLAN + w + "Enable", "false");
			Screens.station().set(WLAN + w + "KeyPassphrase", "guest-secret-1");
			Screens.station().set(WLAN + w + "SSIDAdvertisementEnabled", "true");
		}
		Screens.station().set(WLAN + "3.TotalAssociations", "0");
	}

	@Test
	public void turningOnAProtectedGuestWifiOpensBothBands() throws Exception {
		// The guest switch is turned on from the app, and both entries 3 and 4 must follow.
		Screens.touch(openGuest(false, 0, R.id.switch1));
		assertTrue(Screens.stationHas(WLAN + "3.Enable", "true"));
		assertTrue(Screens.stationHas(WLAN + "4.Enable", "true"));
	}

	@Test
	public void turningOnAfterTheStationForgotTheSessionOpensBothBands() throws Exception {
		View wifi = openGuest(false, 0, R.id.switch1);
		// Ending the station's sessions after the page has loaded means the app's next request
		// meets a forgotten session; the switch must still reach both entries.
		Screens.station().endSessions();
		Screens.touch(wifi);
		assertTrue(Screens.stationHas(WLAN + "3.Enable", "true"));
		assertTrue(Screens.stationHas(WLAN + "4.Enable", "true"));
	}

	@Test
	public void turningOffWithGuestsAsksFirst() throws Exception {
		// Two connected devices make turning off go through the confirmation dialog.
		View wifi = openGuest(true, 2, R.id.switch1);
		assertTrue(((Switch) Screens.onPage(main, SahWifiMainFragment.TAG, 1, R.id.broadcast_ssid_switch)).isChecked());
		Screens.touch(wifi);
		// secondButton is the confirming choice here: after it, entry 3 must be off.
		Screens.answer(main, "TURN_OFF_GUEST_WIFI_DLG", R.id.secondButton);
		assertTrue(Screens.stationHas(WLAN + "3.Enable", "false"));
	}

	@Test
	public void aHiddenGuestNameIsShownAgainThenHiddenAfterAsking() throws Exception {
		Screens.station().set(WLAN + "3.SSIDAdvertisementEnabled", "false");
		View broadcast = openGuest(true, 0, R.id.broadcast_ssid_switch);
		// Seeded as false above, so the broadcast switch starts unchecked.
		assertFalse(((Switch) broadcast).isChecked());
		Screens.touch(broadcast);
		assertTrue(Screens.stationHas(WLAN + "3.SSIDAdvertisementEnabled", "true"));
		Screens.touch(broadcast);
		// Hiding the name again goes through the DISABLE_BROADCAST_SSID dialog, and the check
		// after it is made on entry 4.
		Screens.answer(main, "DISABLE_BROADCAST_SSID", R.id.firstButton);
		assertTrue(Screens.stationHas(WLAN + "4.SSIDAdvertisementEnabled", "false"));
	}

	@Test
	public void aNewGuestPasswordReachesTheStation() throws Exception {
		AppDriver.click(openGuest(true, 0, R.id.wifi_passwordprotected_layout));
		EditText password = (EditText) AppDriver.awaitView(main, R.id.password_text);
		password.setText("guest-secret-2");
		Screens.actionButton(main);
		// The new passphrase is checked on entry 4.
		assertTrue(Screens.stationHas(WLAN + "4.KeyPassphrase", "guest-secret-2"));
	}

	@Test
	public void aTwoHourLimitReachesTheStation() throws Exception {
		AppDriver.click(openGuest(true, 0, R.id.wifi_duration_layout));
		AppDriver.click(AppDriver.awaitView(main, R.id.hour1_limit_layout));
		shadowOf(main).clickMenuItem(R.id.menu_item_save);
		assertTrue(AppDriver.waitFor(() -> {
			try {
				// The station's "wlans" document must contain, inside the object whose id is 1_4,
				// an expire_time beginning with 20. The [^}]* part keeps the match from leaving
				// that object.
				return Screens.station().document("wlans").matches(".*\"id\":\"1_4\"[^}]*\"expire_time\":\"20.*");
			} catch (Exception e) {
				// Wraps checked exceptions from the station call so that the lambda can throw them
				// and the test fails.
				throw new AssertionError(e);
			}
		}));
	}
}
