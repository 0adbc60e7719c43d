/*
 * Drives the Wi-Fi section's WPS page and its channel choice, checking the parameters that reach
 * the station. The teardown puts back WPS, channels, automatic choice and offered channel lists on
 * both bands, so each test may change them freely. Channel tests tap a band, then a row of the
 * list through pick(), where row 0 is automatic and row n is the n-th offered channel. Some tests
 * set up a neighbouring network first, through the shadowed WifiManager's scan results.
 */
package eu.jalvirix.cordless.network;

import static eu.jalvirix.cordless.network.Screens.WLAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.WpsPairingInProgressActivity;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** The Wi-Fi section's WPS page and channel choice against the station stand-in. */
@RunWith(SandboxRunner.class)
public class WpsAndChannelTest {

	private SahMainActSwipe main;

	@Before
	public void openWifi() {
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 3);
	}

	@After
	public void quit() throws Exception {
		AppDriver.quit();
		// Band 1 is 2.4 GHz and band 2 is 5 GHz; both share WPS switches and push-button commands.
		for (String w : new String[] { "1.", "2." }) {
			Screens.station().set(WLAN + w + "WPS.Enable", "true");
			Screens.station().set(WLAN + w + "WPS.X_JUNGO_COM_Command", "");
		}
		Screens.station().set(WLAN + "1.Channel", "6");
		Screens.station().set(WLAN + "1.PossibleChannels", "1,2,3,4,5,6,7,8,9,10,11,12,13");
		Screens.station().set(WLAN + "2.Channel", "36");
		Screens.station().set(WLAN + "2.AutoChannelEnable", "true");
		// This restores the full 5 GHz list, where 44 is the third offered channel;
		// aChosenChannelOfEachBandReachesTheStation relies on that.
		Screens.station().set(WLAN + "2.PossibleChannels", "36,40,44,48,52,56,60,64,100,104,108,112,116,120,124,128,132,136,140");
	}

	@Test
	public void turningWpsOffReachesTheStation() throws Exception {
		// The right arrow moves to page 2, which holds the WPS controls.
		AppDriver.click(main.findViewById(R.id.wifi_btn_right));
		Screens.touch(Screens.onPage(main, SahWifiMainFragment.TAG, 2, R.id.switchWps));
		assertTrue(Screens.stationHas(WLAN + "1.WPS.Enable", "false"));
		assertTrue(Screens.stationHas(WLAN + "2.WPS.Enable", "false"));
	}

	@Test
	public void aDevicePairedByWpsEndsThePairingScreen() throws Exception {
		AppDriver.click(main.findViewById(R.id.wifi_btn_right));
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 2, R.id.pairingButton));
		WpsPairingInProgressActivity pairing = AppDriver.nextActivity(main, WpsPairingInProgressActivity.class);
		// Starting the pairing sends StartPushButton: to band 1.
		assertTrue(Screens.stationHas(WLAN + "1.WPS.X_JUNGO_COM_Command", "StartPushButton:"));
		// A fixed pause: the condition is never true, so this runs until the 1000 limit before the
		// device connects.
		AppDriver.waitFor(() -> false, 1000);
		Screens.station().connectDevice("f0:18:98:00:02:01", "tablet", "802.11");
		assertTrue(AppDriver.waitFor(() -> pairing.findViewById(R.id.check_ok).isShown()));
	}

	@Test
	public void cancellingThePairingStopsTheStationsPushButton() throws Exception {
		AppDriver.click(main.findViewById(R.id.wifi_btn_right));
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 2, R.id.pairingButton));
		WpsPairingInProgressActivity pairing = AppDriver.nextActivity(main, WpsPairingInProgressActivity.class);
		assertTrue(Screens.stationHas(WLAN + "1.WPS.X_JUNGO_COM_Command", "StartPushButton:"));
		// The bottom layout cancels the pairing, which must send Stop: and close the screen.
		AppDriver.click(pairing.findViewById(R.id.wpsBottomLayout));
		assertTrue(Screens.stationHas(WLAN + "1.WPS.X_JUNGO_COM_Command", "Stop:"));
		assertTrue(pairing.isFinishing());
	}

	@Test
	public void aChosenChannelOfEachBandReachesTheStation() throws Exception {
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.wifi_channel_layout));
		AppDriver.click(AppDriver.awaitView(main, R.id.twoghz));
		// With channels 1 to 13 offered, row 11 is channel 11.
		pick(11);
		assertTrue(Screens.stationHas(WLAN + "1.Channel", "11"));
		main.onBackPressed();
		AppDriver.click(AppDriver.awaitView(main, R.id.fiveghz));
		pick(3);
		// Row 3 of the 5 GHz list 36, 40, 44 ... is 44, and choosing a fixed channel must also
		// turn off automatic choice.
		assertTrue(Screens.stationHas(WLAN + "2.Channel", "44"));
		assertEquals("false", Screens.station().get(WLAN + "2.AutoChannelEnable"));
	}

	@Test
	public void aNeighbourOnA24GhzChannelTheStationDoesNotOfferLeavesTheChoiceWorking() throws Exception {
		Screens.station().set(WLAN + "1.PossibleChannels", "1,6,11");
		// 2422 MHz is 2.4 GHz channel 3, which is not in the offered 1, 6, 11.
		neighbourAt(2422);
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.wifi_channel_layout));
		AppDriver.click(AppDriver.awaitView(main, R.id.twoghz));
		// Row 3 gives 11 only if the list holds just the offered channels, so the neighbour's
		// channel 3 must not add a row.
		pick(3);
		assertTrue(Screens.stationHas(WLAN + "1.Channel", "11"));
	}

	@Test
	public void theAutomaticChoiceAmongFewer24GhzChannelsSetsAFreeOfferedOne() throws Exception {
		Screens.station().set(WLAN + "1.PossibleChannels", "1,6,11");
		// 2412 MHz is channel 1, which is offered but taken by the neighbour.
		neighbourAt(2412);
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.wifi_channel_layout));
		AppDriver.click(AppDriver.awaitView(main, R.id.twoghz));
		AppDriver.waitFor(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
		// The DIALOG fragment must be gone before the tap, so that the automatic row is picked on
		// the list itself.
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DIALOG") == null);
		pick(0);
		// The automatic choice must avoid channel 1; the station is expected to get 11.
		assertTrue(Screens.stationHas(WLAN + "1.Channel", "11"));
	}

	@Test
	public void aNeighbourOnA5GhzChannelTheStationDoesNotOfferLeavesTheChoiceWorking() throws Exception {
		Screens.station().set(WLAN + "2.PossibleChannels", "36,40,48");
		// 5220 MHz is channel 44, which is not in the offered 36, 40, 48; row 2 is therefore 40.
		neighbourAt(5220);
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.wifi_channel_layout));
		AppDriver.click(AppDriver.awaitView(main, R.id.fiveghz));
		pick(2);
		assertTrue(Screens.stationHas(WLAN + "2.Channel", "40"));
	}

	@Test
	public void leavingAChannelPageBeforeTheStationAnswersLeavesNoReceiverOfItBehind() throws Exception {
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.wifi_channel_layout));
		for (int band : new int[] { R.id.twoghz, R.id.fiveghz }) {
			AppDriver.awaitView(main, band).performClick();
			// The page's fragment is added before leaving, so it has had the chance to register
			// its receiver.
			main.getSupportFragmentManager().executePendingTransactions();
			main.onBackPressed(); // the user leaves before the settings reply is handled
			AppDriver.settle();
		}
		// This reads the support library's private receiver map by reflection; the check breaks if
		// that field is renamed.
		Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		f.setAccessible(true);
		for (Object r : ((Map<?, ?>) f.get(CordlessApplication.getInstance().getLocalBroadcastManager())).keySet()) {
			// The failure message is the class name of the receiver left behind.
			assertFalse(r.getClass().getName(), r.getClass().getName().contains("SahWifiChannel"));
		}
	}

	/** A neighbour's network that the phone's next scan finds, on that frequency in MHz. */
	private static void neighbourAt(int frequency) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A single WPA2 network at -60 dBm on the given frequency.
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("neighbour", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60, frequency)));
	}

	/** Taps row n of the channel list (row 0 is automatic). */
	private void pick(int n) {
		// The channel list fills only once its adapter is set, and a click before that would find
		// no rows.
		AppDriver.waitFor(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
		ListView list = (ListView) main.findViewById(R.id.listView);
		// The row view comes from the adapter rather than from the list's children, so rows that
		// are not laid out can be tapped too.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
	}
}
