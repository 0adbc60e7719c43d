package eu.jalvirix.cordless.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahEasyBoxConectionOrPWDConfirmationActivity;
import eu.jalvirix.cordless.smartathome.ui.SahFullscreenActivityDialogSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahInsertVoxPwdActivity;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialog;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StationServer;

/** A later start against a station whose login management holds a password, then against another station. */
@RunWith(SandboxRunner.class)
public class StationLoginTest {

	private static final String SERIAL = "InternetGatewayDevice.DeviceInfo.SerialNumber";

	@After
	public void leave() {
		AppDriver.quit();
	}

	/** A later start of the app up to its splash screen. */
	private static SahSplashScreenActivity launchSplash() {
		// Ends the running app first, so that launch begins a new start instead of returning to
		// the old screens.
		AppDriver.quit();
		return AppDriver.nextActivity(AppDriver.launch(), SahSplashScreenActivity.class);
	}

	/** The user types the password and confirms; the splash gets the result and opens its next screen. */
	private static <T extends Activity> T enter(SahSplashScreenActivity splash, SahInsertVoxPwdActivity asked, String password, Class<T> next) {
		((EditText) asked.findViewById(R.id.pwd)).setText(password);
		// The confirm button; its result only reaches the splash through back.
		AppDriver.click(asked.findViewById(R.id.secondButton));
		return back(splash, asked, next);
	}

	/** The finished screen goes away as the system ends it, its result back to the splash. */
	private static <T extends Activity> T back(SahSplashScreenActivity splash, Activity finished, Class<T> next) {
		// The screen is ended here as the system would end it. Only then does returnToSplash
		// deliver its result and wait for the splash's next screen of class next.
		AppDriver.controller(finished).pause().stop().destroy();
		return AppDriver.returnToSplash(splash, finished, next);
	}

	@Test
	public void stationAsksItsLoginPasswordAndAnotherStationAsksTheUser() throws Exception {
		AppDriver.startPaired();
		StationServer station = StationServer.start();
		// Set after startPaired, so only the following launch meets the password.
		station.set(StationServer.LOGIN_PASSWORD, "station-pwd-7");

		SahSplashScreenActivity splash = launchSplash();
		// The splash starts the password screen asynchronously, so the test waits until some
		// activity has been started before taking it.
		AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		SahInsertVoxPwdActivity asked = AppDriver.nextActivity(splash, SahInsertVoxPwdActivity.class);
		SahFullscreenActivityDialogSwipe wrong = enter(splash, asked, "not-the-password", SahFullscreenActivityDialogSwipe.class);
		assertTrue(AppDriver.visibleTexts(wrong).contains(wrong.getString(R.string.login_management_wrong_pwd)));
		AppDriver.click(wrong.findViewById(R.id.secondButton));
		// Confirming the error screen reopens password entry; the right password then leads to the
		// main screen.
		enter(splash, back(splash, wrong, SahInsertVoxPwdActivity.class), "station-pwd-7", SahMainActSwipe.class);

		// another station (serial) with the same password: the new-station dialog, then Yes
		station.set(SERIAL, "VOX25B0067890");
		SahSplashScreenActivity again = launchSplash();
		// The new-station dialog is added asynchronously, so the test waits for its tag.
		assertTrue(AppDriver.waitFor(() -> again.getFragmentManager().findFragmentByTag("NEW_VOX_DETECTED_DLG") != null));
		SahCustomFragmentDialog dialog = (SahCustomFragmentDialog) again.getFragmentManager().findFragmentByTag("NEW_VOX_DETECTED_DLG");
		AppDriver.click(dialog.getDialog().findViewById(R.id.positiveButton));
		AppDriver.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		AppDriver.nextActivity(again, SahMainActSwipe.class);
		// Once Yes is tapped, the stored serial is the new station's.
		assertEquals("VOX25B0067890", VoxPreferences.getInstance(again).getVoxSerialNumber());
	}

	/** The splash opens it with TYPE 999 (station connected) or 1001 (station password changed). */
	@Test
	public void confirmationShowsTheButtonOfItsType() {
		// With TYPE 999 only the second button is shown.
		Intent connected = new Intent().putExtra("TYPE", 999);
		SahEasyBoxConectionOrPWDConfirmationActivity confirm = AppDriver.open(SahEasyBoxConectionOrPWDConfirmationActivity.class, connected);
		assertTrue(confirm.findViewById(R.id.secondButton).isShown());
		assertFalse(confirm.findViewById(R.id.firstButton).isShown());

		Intent changed = new Intent().putExtra("TYPE", 1001);
		SahEasyBoxConectionOrPWDConfirmationActivity done = AppDriver.open(SahEasyBoxConectionOrPWDConfirmationActivity.class, changed);
		SaHTextView start = (SaHTextView) done.findViewById(R.id.firstButton);
		assertFalse(done.findViewById(R.id.secondButton).isShown());
		assertEquals(done.getString(R.string.easybox_start), start.getText().toString());
		AppDriver.click(start);
		assertTrue(done.isFinishing());
		// Start finishes the screen and sets its result code to the TYPE it was opened with, here
		// 1001.
		assertEquals(1001, shadowOf(done).getResultCode());
	}
}
