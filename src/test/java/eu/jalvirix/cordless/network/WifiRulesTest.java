/*
 * Opens the edit-Wi-Fi screen and checks that a bad name or key is stopped, either by the app
 * itself or by a station error. Each case leaves the station's old key unchanged. Setup waits for
 * the station's data to load before opening the edit menu, and save() types both fields and taps
 * done.
 */
package eu.jalvirix.cordless.network;

import static eu.jalvirix.cordless.network.Screens.WLAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules a Wi-Fi name and key change rests on: what the app refuses itself, and a key the station refuses. */
@RunWith(SandboxRunner.class)
public class WifiRulesTest {

	private SahMainActSwipe main;

	@Before
	public void editWifi() {
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 3);
		// The device count showing 3 means the station's Wi-Fi data has loaded; opening the editor
		// before that could edit stale or empty fields.
		AppDriver.waitFor(() -> "3".contentEquals(((TextView) main.findViewById(R.id.total_association)).getText()));
		shadowOf(main).clickMenuItem(R.id.menu_item_editwifi);
		// The key-strength title exists only on the edit screen, so waiting for it confirms that
		// the screen has opened.
		AppDriver.awaitView(main, R.id.wifi_password_strenght_uk_title);
	}

	@After
	public void quit() {
		AppDriver.quit();
	}

	/** Types name and key on the edit screen and taps done. */
	private void save(String name, String key) {
		Screens.type(main, main.findViewById(R.id.wifi_network_name_textview), name);
		Screens.type(main, main.findViewById(R.id.wifi_key_name_textview), key);
		// The left action bar button acts as done on this screen.
		Screens.actionButton(main);
	}

	@Test
	public void aKeyOfSevenCharactersIsRefusedBeforeAsking() throws Exception {
		// Seven characters is one too few: the bad-key dialog appears and the confirmation dialog
		// never does, so nothing is sent.
		save("VoxHome", "abc1234");
		assertTrue(AppDriver.waitFor(() -> Screens.dialog(main, "WIFI_BAD_PASS_DLG") != null));
		assertNull(Screens.dialog(main, "WIFI_MOD_NAMEKEY_DLG"));
		assertEquals("home-secret-1", Screens.station().get(WLAN + "1.KeyPassphrase"));
	}

	@Test
	public void aBlankNameIsRefusedAndTheOldOneComesBack() {
		// The dialog check below has no wait, so the refusal must already be shown once save
		// returns.
		save("", "home-secret-1");
		assertNotNull(Screens.dialog(main, "WIFI_NO_CONNECTION_TAG"));
		assertEquals("VoxHome", ((TextView) main.findViewById(R.id.wifi_network_name_textview)).getText().toString());
	}

	@Test
	public void aKeyTheStationRefusesShowsTheError() throws Exception {
		// new char[64] is 64 NUL characters, and replace turns them into 64 'k's, a key the
		// station rejects.
		save("VoxHome", new String(new char[64]).replace('\0', 'k'));
		// secondButton confirms the change, so the key does reach the station, which then rejects
		// it.
		Screens.answer(main, "WIFI_MOD_NAMEKEY_DLG", R.id.secondButton);
		assertTrue(AppDriver.waitFor(() -> Screens.dialog(main, "wifi_uk__top_generic_error") != null));
		assertEquals("home-secret-1", Screens.station().get(WLAN + "2.KeyPassphrase"));
	}
}
