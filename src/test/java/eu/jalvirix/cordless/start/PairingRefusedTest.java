/*
 * Takes a fresh install through its first run to the station pairing. The station refuses the
 * pairing, and the test checks what the result screen then shows.
 */
package eu.jalvirix.cordless.start;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.smartathome.ui.tutorial.PairingResultActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start job when the station refuses the pairing (a fresh install: its own JVM, see the pom). */
@RunWith(SandboxRunner.class)
public class PairingRefusedTest {

	@After
	public void leave() {
		AppDriver.quit();
	}

	@Test
	public void pairingRefusedOnStationShowsFailureWithRetry() {
		SahSplashScreenActivity splash = AppDriver.firstRunToSplash();
		PairingResultActivity result = AppDriver.pairOnStation(splash, "Refuse");
		Resources r = result.getResources();
		// The failure and retry lines count as one visible text joined by a newline, so that exact
		// string is expected. containsAll ignores order and any further texts.
		assertTrue(AppDriver.visibleTexts(result).containsAll(Arrays.asList(
				r.getString(R.string.tutorial_pairing_failed) + "\n" + r.getString(R.string.tutorial_pairing_please_try_again),
				r.getString(R.string.settings_section_cancel_label), r.getString(R.string.tutorial_no_wifi_try_again))));
	}
}
