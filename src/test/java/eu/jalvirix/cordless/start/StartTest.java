package eu.jalvirix.cordless.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.AcceptCertificate;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StationServer;

/** The start job: the first run with its pairing, then a later run, then pairing again when the station forgot the app. */
@RunWith(SandboxRunner.class)
public class StartTest {

	@After
	public void leave() {
		AppDriver.quit();
	}

	/** The main screen is on the Wi-Fi section, which shows the station's network. */
	private static void assertOnWifiSection(SahMainActSwipe main) {
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SahWifiMainFragment);
		assertTrue(AppDriver.visibleTexts(main).contains("VoxHome"));
	}

	@Test
	public void firstRunPairsWithStationAndLaterRunGoesStraightToMainScreen() throws Exception {
		SahMainActSwipe main = AppDriver.startPaired();
		assertOnWifiSection(main);
		String[] items = main.getResources().getStringArray(R.array.nav_drawer_items);
		List<String> rows = AppDriver.drawerTexts(main);
		// WIFI, MY NETWORK, MY LINE, SETTINGS, SEND FEEDBACK (ids 3, 5, 6, 10, 11) after the status header
		assertEquals(Arrays.asList(items[2], items[4], items[5], items[9], items[10]), rows.subList(rows.size() - 5, rows.size()));

		// relaunch() fails unless the launcher leads through the splash straight to the main screen
		SahMainActSwipe again = AppDriver.relaunch();
		assertOnWifiSection(again);

		// the station forgets the pairing, the Wi-Fi drops and comes back: the app pairs again, its
		// pairing screen the station model's, the drawer "Online" only once the user accepts
		StationServer station = StationServer.start();
		station.set("InternetGatewayDevice.X_JUNGO_COM_Pairing.Client.1.Certificate", "");
		ConnectivityManager cm = again.getSystemService(ConnectivityManager.class);
		for (NetworkInfo active : new NetworkInfo[] { null, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) }) {
			shadowOf(cm).setActiveNetworkInfo(active);
			again.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppDriver.settle();
		}
		AppDriver.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		AcceptCertificate accept = AppDriver.nextActivity(again, AcceptCertificate.class);
		assertTrue(AppDriver.visibleTexts(accept).contains(accept.getString(R.string.tutorial_press_button_vox3)));
		String online = again.getString(R.string.main_menu_online_label);
		assertFalse(AppDriver.drawerTexts(again).contains(online));
		station.set(StationServer.USER_ACTION, "Accept");
		assertTrue(AppDriver.waitFor(() -> accept.isFinishing() && AppDriver.drawerTexts(again).contains(online)));
	}
}
