package eu.jalvirix.cordless.network;

import static eu.jalvirix.cordless.network.Screens.WLAN;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The branches of the guest Wi-Fi switch: an open guest Wi-Fi asks for a password first; with no guests off needs no asking. */
@RunWith(SandboxRunner.class)
public class GuestRulesTest {

	private SahMainActSwipe main;

	/** The guest Wi-Fi (on or off, key) on the station; the app on its guest page; the user taps the guest switch. */
	private void tapGuestSwitch(boolean on, String key) throws Exception {
		Screens.station().set(WLAN + "3.Enable", String.valueOf(on));
		Screens.station().set(WLAN + "3.KeyPassphrase", key);
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 3);
		AppDriver.click(main.findViewById(R.id.wifi_btn_center));
		TextView lock = (TextView) Screens.onPage(main, SahWifiMainFragment.TAG, 1, R.id.password_protection_text);
		AppDriver.waitFor(() -> !on || lock.isShown());
		Screens.touch(Screens.onPage(main, SahWifiMainFragment.TAG, 1, R.id.switch1));
	}

	@After
	public void quit() throws Exception {
		AppDriver.quit();
		for (String w : new String[] { "3.", "4." }) {
			Screens.station().set(WLAN + w + "Enable", "false");
			Screens.station().set(WLAN + w + "KeyPassphrase", "guest-secret-1");
		}
	}

	@Test
	public void anOpenGuestWifiAsksForAPasswordAndContinuesWithout() throws Exception {
		tapGuestSwitch(false, "");
		Screens.answer(main, "dialog", R.id.continueButton);
		assertTrue(Screens.stationHas(WLAN + "3.Enable", "true"));
	}

	@Test
	public void anOpenGuestWifiAsksForAPasswordAndOffersToSetOne() throws Exception {
		tapGuestSwitch(false, "");
		Screens.answer(main, "dialog", R.id.setupButton);
		AppDriver.awaitView(main, R.id.password_text);
		assertTrue("false".equals(Screens.station().get(WLAN + "3.Enable")));
	}

	@Test
	public void withoutGuestsTurningOffNeedsNoAsking() throws Exception {
		tapGuestSwitch(true, "guest-secret-1");
		assertTrue(Screens.stationHas(WLAN + "3.Enable", "false"));
		assertNull(Screens.dialog(main, "TURN_OFF_GUEST_WIFI_DLG"));
	}
}
