package eu.jalvirix.cordless.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahHomecameraWpsPairingInProgressActivity;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraLoader;

import java.time.Duration;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import standin.CameraServer;
import standin.StationServer;

/**
 * No camera on the home network yet: the wizard, WPS pairing through the station, and the tips.
 * The app's process, and so its database, outlives a test: the failed pairing runs before the one
 * that stores the camera.
 */
@RunWith(SandboxRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraPairingTest {

	private static final String CAMERA_ACTIVE = "InternetGatewayDevice.LANDevice.1.Hosts.Host.3.Active";
	private static final String WPS_COMMAND = "InternetGatewayDevice.LANDevice.1.WLANConfiguration.1.WPS.X_JUNGO_COM_Command";

	private final CameraServer camera = CameraDriver.camera();
	private StationServer station;
	private SahMainActSwipe main;

	@After
	public void leave() throws Exception {
		AppDriver.quit();
		station.set(CAMERA_ACTIVE, "true");
		// the wizard flag is the app process's; a new process starts without it
		SahHomeCameraLoader.showWizard = false;
	}

	/** The camera is unplugged from the start on; the notification's route then offers the wizard, whose connect starts WPS pairing. */
	private SahHomecameraWpsPairingInProgressActivity startPairing() throws Exception {
		station = CameraDriver.station();
		station.set(CAMERA_ACTIVE, "false");
		main = AppDriver.startPaired();
		main.getmDrawerLayout().closeDrawer(GravityCompat.START, false);
		CameraDriver.tapDetectionNotification(main);
		AppDriver.click(AppDriver.awaitView(main, R.id.wpsCameraWizardConnectCameraLayout));
		SahHomecameraWpsPairingInProgressActivity pairing = AppDriver.nextActivity(main, SahHomecameraWpsPairingInProgressActivity.class);
		AppDriver.cover(main);
		AppDriver.waitFor(() -> "StartPushButton:".equals(station.get(WPS_COMMAND)));
		assertEquals("StartPushButton:", station.get(WPS_COMMAND));
		return pairing;
	}

	/** The two minutes of the pairing countdown pass. */
	private static void countdownEnds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		AppDriver.waitFor(() -> false, 2000);
	}

	private void finish(Activity pairing) {
		shadowOf(main).receiveResult(pairing.getIntent(), shadowOf(pairing).getResultCode(), shadowOf(pairing).getResultIntent());
		AppDriver.uncover(main);
	}

	@Test
	public void wpsPairingFindsTheCameraThatJoinedTheNetwork() throws Exception {
		SahHomecameraWpsPairingInProgressActivity pairing = startPairing();
		// a VOX 2.5 tells of the camera that joined by WPS with its event (which ends WPS) before the countdown ends
		station.connectDevice("b0:c5:54:00:01:03", "camera", "Ethernet");
		AppDriver.waitFor(() -> pairing.findViewById(R.id.wpsCameraOKPairingLayout).isShown());
		assertTrue(AppDriver.visibleTexts(pairing).toString(), AppDriver.visibleTexts(pairing).contains(pairing.getString(R.string.homecamera_pairing_successful_message)));
		assertEquals("", station.get(WPS_COMMAND));
		AppDriver.click(pairing.findViewById(R.id.wpsCameraOKPairingLayout));
		assertEquals(Activity.RESULT_OK, shadowOf(pairing).getResultCode());
	}

	@Test
	public void failedPairingLeadsToTheTipsAndTheInstallationGuide() throws Exception {
		SahHomecameraWpsPairingInProgressActivity pairing = startPairing();
		countdownEnds();
		AppDriver.waitFor(() -> pairing.findViewById(R.id.wpsCameraCancelLayout).isShown());
		assertTrue(AppDriver.visibleTexts(pairing).toString(), AppDriver.visibleTexts(pairing).contains(pairing.getString(R.string.homecamera_pairing_failed_message)));
		AppDriver.click(pairing.findViewById(R.id.wpsCameraCancelLayout));
		finish(pairing);
		AppDriver.click(AppDriver.awaitView(main, R.id.how_install_layout));
		AppDriver.click(AppDriver.awaitView(main, R.id.wpsCameraWizardDoneLayout));
		AppDriver.awaitView(main, R.id.wpsCameraWizardConnectCameraLayout);
	}
}
