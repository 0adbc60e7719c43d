/*
 * Drives the LED lighting and factory reset screens under Settings and checks the values that
 * reach the station. The teardown puts both LEDs back on and the glow back to 3. That glow of 3 is
 * also the value the factory reset test expects to find afterwards.
 */
package eu.jalvirix.cordless.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The station screens under Settings (LED lighting, factory reset) against the station stand-in. */
@RunWith(SandboxRunner.class)
public class StationSettingsTest {

	/**
	 * Prefix of the station's LED parameters; each test appends BottomEnable, TopEnable or
	 * GlowLevel.
	 */
	private static final String LED = "InternetGatewayDevice.X_JUNGO_COM_LED.";

	private SahMainActSwipe main;

	@Before
	public void openSettings() {
		main = AppDriver.startPaired();
		// Section 10 is the Settings section that holds the LED lighting and factory reset rows.
		AppDriver.openSection(main, 10);
	}

	@After
	public void quit() throws Exception {
		AppDriver.quit();
		// The app quits first, so nothing it still sends can overwrite these restored values.
		Screens.station().set(LED + "BottomEnable", "true");
		Screens.station().set(LED + "TopEnable", "true");
		Screens.station().set(LED + "GlowLevel", "3");
	}

	@Test
	public void theLedsAndTheirGlowReachTheStation() throws Exception {
		AppDriver.click(main.findViewById(R.id.led_lighting_layout));
		Screens.touch(AppDriver.awaitView(main, R.id.switchBottomLed));
		assertTrue(Screens.stationHas(LED + "BottomEnable", "false"));
		Screens.touch(main.findViewById(R.id.switchTopLed));
		assertTrue(Screens.stationHas(LED + "TopEnable", "false"));
		// The touch lands at point (1,1), near the bar's left end, and the test expects glow level
		// 1 to be sent.
		Screens.touch(main.findViewById(R.id.led_glow_seek_bar));
		assertTrue(Screens.stationHas(LED + "GlowLevel", "1"));
	}

	@Test
	public void theGlowButtonsShowOnlyWhileTheBottomLedIsOn() throws Exception {
		AppDriver.click(main.findViewById(R.id.led_lighting_layout));
		View buttons = AppDriver.awaitView(main, R.id.buttons);
		Screens.touch(main.findViewById(R.id.switchBottomLed));
		assertTrue(Screens.stationHas(LED + "BottomEnable", "false"));
		// The bottom LED's station value is awaited first, then the buttons must stop being shown.
		assertTrue(AppDriver.waitFor(() -> !buttons.isShown()));
	}

	@Test
	public void aConfirmedFactoryResetBringsTheStationBackToItsFirstState() throws Exception {
		// Setting 5 first means that a glow of 3 afterwards can only come from the reset.
		Screens.station().set(LED + "GlowLevel", "5");
		AppDriver.click(AppDriver.awaitView(main, R.id.to_be_moved_factory_reset_option));
		AppDriver.click(AppDriver.awaitView(main, R.id.reset_button));
		// firstButton confirms the reset in this dialog.
		Screens.answer(main, "FACTORY_RESET", R.id.firstButton);
		assertTrue(Screens.stationHas(LED + "GlowLevel", "3"));
		// After the reset the station no longer holds the pairing client's certificate.
		assertEquals(null, Screens.station().get("InternetGatewayDevice.X_JUNGO_COM_Pairing.Client.1.Certificate"));
	}
}
