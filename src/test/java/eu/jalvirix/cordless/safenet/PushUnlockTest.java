package eu.jalvirix.cordless.safenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahPushNotificationActivity;
import eu.jalvirix.cordless.smartathome.ui.SahPushNotificationDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.VrsServer;

/**
 * A blocked device's unlock request: the parent's push opens the unlock screens, the parent picks
 * the hours (or refuses) and confirms with the safe-network PIN, which the VRS stand-in checks. The
 * app takes an unlock push only when the stored safe-network notification setting
 * (VoxPreferences.getSafeNetworkNotification()) is on: it is off until set, and this build hides
 * its switch in Settings, Notifications. So the test hands over the push's token and opens its
 * screen as GcmNotificationsService does in the foreground.
 */
@RunWith(SandboxRunner.class)
public class PushUnlockTest {

	private static final String LAPTOP = "02:00:00:00:01:01";
	private VrsServer vrs;
	private SahMainActSwipe main;
	private SahPushNotificationActivity unlock;

	@After
	public void leave() {
		AppDriver.quit();
	}

	/** The app runs; the laptop asks the server to lift its web filter or timelock: the token of the request. */
	private String request(String type) throws Exception {
		vrs = VrsServer.start();
		main = AppDriver.startPaired();
		return vrs.requestUnlock(LAPTOP, type);
	}

	/** The request's push arrives; the parent taps the dialog's button. */
	private void push(String token) {
		CordlessApplication.getInstance().setTokenIdForUnlock(token);
		SahPushNotificationDialogActivity dialog = AppDriver.open(SahPushNotificationDialogActivity.class,
				new Intent().putExtra("device", "laptop").putExtra("type", SahPushNotificationDialogActivity.UNLOCK_WEBFILTER));
		assertTrue(AppDriver.find(dialog, main.getString(R.string.device_push) + " laptop " + main.getString(R.string.unlock_webfilter_request)) != null);
		AppDriver.click(dialog.findViewById(R.id.positiveButton));
		unlock = AppDriver.nextActivity(dialog, SahPushNotificationActivity.class);
	}

	/** Types the PIN into the PIN dialog shown under tag and confirms. */
	private void pin(String tag, String pin) {
		assertTrue(AppDriver.waitFor(() -> unlock.getFragmentManager().findFragmentByTag(tag) instanceof DialogFragment));
		Dialog d = ((DialogFragment) unlock.getFragmentManager().findFragmentByTag(tag)).getDialog();
		((EditText) d.findViewById(R.id.pin)).setText(pin);
		AppDriver.click(d.findViewById(R.id.positiveButton));
	}

	private boolean toast(int text) {
		return unlock.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Whether the server lifted the laptop's web filter or timelock for a while. */
	private boolean overridden(String type) {
		for (JsonElement d : JsonParser.parseString(vrs.get("/v1/devices")).getAsJsonObject().getAsJsonArray("recentDevices")) {
			if (d.getAsJsonObject().get("macaddr").getAsString().equals(LAPTOP)) {
				JsonElement f = d.getAsJsonObject().get(type);
				return (f.isJsonArray() ? f.getAsJsonArray().get(0) : f).getAsJsonObject().get("temporaryOverridePresent").getAsBoolean();
			}
		}
		throw new AssertionError("no laptop on the server");
	}

	@Test
	public void unlockForTwoHoursIsAuthorizedOnTheServer() throws Exception {
		push(request("webfilter"));
		AppDriver.click(unlock.findViewById(R.id.howmanyhours2));
		pin("INPUT_PIN_DIALOG_TAG", "2468");
		assertTrue(AppDriver.waitFor(() -> toast(R.string.request_handled)));
		assertTrue(overridden("webfilter"));
		assertTrue(AppDriver.waitFor(unlock::isFinishing));
	}

	@Test
	public void tabletTurnedWhileTheRequestRunsStillCompletesTheUnlock() throws Exception {
		push(request("webfilter"));
		AppDriver.click(unlock.findViewById(R.id.howmanyhours2));
		synchronized (vrs) { // the stand-in holds its answers while the screen turns
			pin("INPUT_PIN_DIALOG_TAG", "2468");
			Configuration land = new Configuration(unlock.getResources().getConfiguration());
			land.orientation = Configuration.ORIENTATION_LANDSCAPE;
			land.screenWidthDp = land.screenHeightDp;
			land.screenHeightDp = unlock.getResources().getConfiguration().screenWidthDp;
			unlock = AppDriver.controller(unlock).configurationChange(land).get();
		}
		assertTrue(AppDriver.waitFor(unlock::isFinishing));
		assertTrue(toast(R.string.request_handled) && overridden("webfilter"));
	}

	@Test
	public void wrongPinAndRefusedSignatureAskForThePinAgain() throws Exception {
		push(request("timelock"));
		AppDriver.click(unlock.findViewById(R.id.howmanyhours1));
		pin("INPUT_PIN_DIALOG_TAG", "1111");
		assertTrue(AppDriver.waitFor(() -> toast(R.string.generic_push_notification_error)));
		// the server forgets the app's keys: its signed requests are refused
		vrs.revokeKeys();
		int toasts = ShadowToast.shownToastCount();
		pin("RETRY_PIN_DIALOG_TAG", "2468");
		assertTrue(AppDriver.waitFor(() -> ShadowToast.shownToastCount() > toasts && toast(R.string.generic_push_notification_error)));
		assertTrue(unlock.getFragmentManager().findFragmentByTag("RETRY_PIN_DIALOG_TAG") != null);
		assertTrue(!unlock.isFinishing() && !overridden("timelock"));
	}

	@Test
	public void refusalIsSentOnceAndARepeatedAnswerIsReportedHandled() throws Exception {
		String token = request("webfilter");
		push(token);
		AppDriver.click(unlock.findViewById(R.id.dontallow));
		pin("INPUT_PIN_DIALOG_TAG", "2468");
		assertTrue(AppDriver.waitFor(() -> toast(R.string.request_handled)));
		// the same push once more
		push(token);
		AppDriver.click(unlock.findViewById(R.id.howmanyhours3));
		pin("INPUT_PIN_DIALOG_TAG", "2468");
		assertTrue(AppDriver.waitFor(() -> toast(R.string.token_expired_or_request_handled)));
		assertEquals(false, unlock.isFinishing());
	}
}
