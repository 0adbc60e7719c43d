/*
 * Tests the checks the app makes before placing a call. For call log rows, a withheld caller gets
 * no call dialog, and a SIP caller is called back on the user part of its address. For the dial
 * pad, dial presses the keys and then the dial button. The pad tests cover a speed-dial digit with
 * no number stored, a GSM call already off hook, and the voicemail number being rewritten before
 * it reaches the phone's dialer.
 */
package eu.jalvirix.cordless.phone;

import static eu.jalvirix.cordless.phone.PhoneUi.dialog;
import static eu.jalvirix.cordless.phone.PhoneUi.row;
import static eu.jalvirix.cordless.phone.PhoneUi.showPage;
import static eu.jalvirix.cordless.phone.PhoneUi.stationLogsCall;
import static eu.jalvirix.cordless.phone.PhoneUi.tap;
import static eu.jalvirix.cordless.phone.PhoneUi.tapNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The rules a call from the app follows: which call log rows call back, and what placing a call checks first. */
@RunWith(SandboxRunner.class)
public class PhoneRulesTest {

	@After
	public void leaveApp() {
		AppDriver.quit();
	}

	private static void dial(SahMainActSwipe main, int... keys) {
		for (int key : keys) {
			AppDriver.click(main.findViewById(key));
		}
		AppDriver.click(main.findViewById(R.id.dialButton));
	}

	@Test
	public void anonymousCallersAreNotCalledBackAndSipCallersAreCalledOnTheirUserPart() throws Exception {
		// The two rows are a caller with no number and a SIP address with a display name.
		stationLogsCall(16, "anonymous", "incoming");
		stationLogsCall(17, "\"Desk\" <sip:01632960117@gateway.example>", "incoming");
		SahMainActSwipe main = AppDriver.startPaired();
		tapNotification(main, false);
		// The withheld caller's row shows "Unknown contact", and tapping it must not open the call
		// dialog.
		tap(row(main, "Unknown contact", R.id.call_log_status_layout));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("REDIRECT_CALL_MOBILE_DLG"));
		// The SIP row shows only the user part of the address, and that is the number the dialer
		// receives.
		tap(row(main, "01632960117", R.id.call_log_status_layout));
		AppDriver.click(dialog(main, "REDIRECT_CALL_MOBILE_DLG").findViewById(R.id.make_call));
		assertEquals("tel:01632960117", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void dialpadChecksSpeedDialsAndGsmCallsAndRewritesTheVoicemailNumber() throws Exception {
		SahMainActSwipe main = AppDriver.startPaired();
		tapNotification(main, false);
		showPage(main, R.id.btn_center);
		dial(main, R.id.button_key_9);
		// The single key 9 goes to the speed-dial check. With no number stored for it, the app
		// shows a toast and opens no call dialog.
		assertEquals(main.getString(R.string.speed_number_not_available), ShadowToast.getTextOfLatestToast());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("REDIRECT_CALL_MOBILE_DLG"));
		TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// An off-hook telephony state makes the app refuse the call and show a message dialog
		// instead.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		dial(main, R.id.button_key_0, R.id.button_key_0);
		assertEquals("GSM call in progress", ((TextView) dialog(main, "SAH_UTIL_MESSAGE_DIALOG").findViewById(R.id.message)).getText().toString());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("REDIRECT_CALL_MOBILE_DLG"));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Three deletes cover the three keys pressed so far (9, 0, 0), so 41010 is keyed into an
		// empty entry.
		for (int n = 0; n < 3; n++) {
			AppDriver.click(main.findViewById(R.id.deleteButtonLayout));
		}
		dial(main, R.id.button_key_4, R.id.button_key_1, R.id.button_key_0, R.id.button_key_1, R.id.button_key_0);
		AppDriver.click(dialog(main, "REDIRECT_CALL_MOBILE_DLG").findViewById(R.id.make_call));
		// The 41010 that was keyed in is not what reaches the dialer. The intent carries the
		// number the app rewrites it to, percent-encoded in the data string.
		assertEquals("tel:%2B390000000010", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
