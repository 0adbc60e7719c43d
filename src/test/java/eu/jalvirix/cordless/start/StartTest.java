package eu.jalvirix.cordless.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start job: the first run with its pairing, then a later run. */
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
	public void firstRunPairsWithStationAndLaterRunGoesStraightToMainScreen() {
		SahMainActSwipe main = AppDriver.startPaired();
		assertOnWifiSection(main);
		String[] items = main.getResources().getStringArray(R.array.nav_drawer_items);
		List<String> rows = AppDriver.drawerTexts(main);
		// WIFI, MY NETWORK, MY LINE, SETTINGS, SEND FEEDBACK (ids 3, 5, 6, 10, 11) after the status header
		assertEquals(Arrays.asList(items[2], items[4], items[5], items[9], items[10]), rows.subList(rows.size() - 5, rows.size()));

		// relaunch() fails unless the launcher leads through the splash straight to the main screen
		assertOnWifiSection(AppDriver.relaunch());
	}
}
