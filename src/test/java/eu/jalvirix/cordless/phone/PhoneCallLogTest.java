/*
 * Tests the Phone section's call log and dial pad by putting calls and voicemail messages into the
 * station's data, starting the paired app, and reaching the call log the way a user does: by
 * tapping the app's notification. Each test then acts on the screen. It taps a row, uses the Edit
 * or Clear menus, or keys in a number, and checks one of three results: the intent handed to the
 * phone's dialer, the station's values, or the app's stored messages. Every test starts a fresh
 * app, and the shared @After step quits it, so no screen state carries from one test to the next.
 */
package eu.jalvirix.cordless.phone;

import static eu.jalvirix.cordless.phone.PhoneUi.CALLS;
import static eu.jalvirix.cordless.phone.PhoneUi.dialog;
import static eu.jalvirix.cordless.phone.PhoneUi.menu;
import static eu.jalvirix.cordless.phone.PhoneUi.row;
import static eu.jalvirix.cordless.phone.PhoneUi.showPage;
import static eu.jalvirix.cordless.phone.PhoneUi.station;
import static eu.jalvirix.cordless.phone.PhoneUi.stationLogsCall;
import static eu.jalvirix.cordless.phone.PhoneUi.tap;
import static eu.jalvirix.cordless.phone.PhoneUi.tapNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.service.GcmNotificationsService;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.vox.VoxClient;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The Phone section's call log and dial pad, opened from the app's notification. */
@RunWith(SandboxRunner.class)
public class PhoneCallLogTest {

	@After
	public void leaveApp() {
		AppDriver.quit();
	}

	@Test
	public void callLogShowsTheCallsTheStationLogged() throws Exception {
		// stationLogsCall stores a BillableDuration of 12 with the call, which the log row must
		// show as 00:12.
		stationLogsCall(11, "01632960111", "incoming");
		SahMainActSwipe main = AppDriver.startPaired();
		tapNotification(main, false);
		// Waits until the number's row exists, and fails if no call_log_status_layout encloses it.
		row(main, "01632960111", R.id.call_log_status_layout);
		assertTrue(AppDriver.visibleTexts(main).containsAll(Arrays.asList("01632960111", "00:12")));
	}

	@Test
	public void aVoicemailPushShowsInTheCallLogsBanner() throws Exception {
		SahMainActSwipe main = AppDriver.startPaired();
		// Google's messaging delivers the station's push to the app's receiver, which hands it on
		main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(main.getPackageName())
				.setPackage(main.getPackageName()).putExtra("type", "voicemail").putExtra("msg_id", "7"));
		AppDriver.settle();
		// Robolectric records started services without running them, so the test looks through
		// them for the one the receiver started for this push.
		Intent handOn = shadowOf(main.getApplication()).getNextStartedService();
		while (!GcmNotificationsService.class.getName().equals(handOn.getComponent().getClassName())) {
			handOn = shadowOf(main.getApplication()).getNextStartedService();
		}
		// The IntentService is built and run by hand here. Its handling of the push is what counts
		// the voicemail for the banner.
		Robolectric.buildIntentService(GcmNotificationsService.class, handOn).create().handleIntent();
		tapNotification(main, true);
		// The visible texts are the failure message, so a missing banner shows what the screen
		// held instead.
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("1 voicemails"));
	}

	@Test
	public void tappingACallCallsBackThroughThePhonesDialer() throws Exception {
		stationLogsCall(12, "01632960112", "outgoing");
		SahMainActSwipe main = AppDriver.startPaired();
		tapNotification(main, false);
		// The row is touched like a finger would, not clicked, and the call dialog then opens.
		tap(row(main, "01632960112", R.id.call_log_status_layout));
		AppDriver.click(dialog(main, "REDIRECT_CALL_MOBILE_DLG").findViewById(R.id.make_call));
		Intent dial = shadowOf(main).getNextStartedActivity();
		// The call goes out through the phone's own dialer as ACTION_DIAL with a tel: URI of the
		// logged number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01632960112", dial.getDataString());
	}

	@Test
	public void deletingAnEntryDeletesItOnTheStation() throws Exception {
		stationLogsCall(13, "01632960113", "incoming");
		SahMainActSwipe main = AppDriver.startPaired();
		tapNotification(main, false);
		// In edit mode each row shows its delete button next to the status layout, so the button
		// is found through the row's parent.
		menu(main, "Edit");
		View delete = ((View) row(main, "01632960113", R.id.call_log_status_layout).getParent()).findViewById(R.id.call_log_edit_btn);
		// The same button is clicked twice. The wait below then polls until no view shows the
		// number.
		AppDriver.click(delete);
		AppDriver.click(delete);
		AppDriver.waitFor(() -> AppDriver.find(main, "01632960113") == null);
		// The entry's Number field is gone from instance 13, so the delete reached the station and
		// not just the list.
		assertNull(station().get(CALLS + "13.Number"));
		assertNull(AppDriver.find(main, "01632960113"));
	}

	/** The app's stored copies of the station's message with that instance. */
	private static int messages(SahDBAdapter db, int n) {
		// Counts the rows that queryCommunication returns for that instance, and closes the cursor
		// because this runs again on every poll of a wait.
		Cursor c = db.queryCommunication(n);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void deletingAVoicemailDeletesItsMessageInTheApp() throws Exception {
		// The message is given instance 16, the same instance as the voicemail call logged below.
		String message = "InternetGatewayDevice.X_JUNGO_COM_Communications.Message.16.";
		stationLogsCall(16, "41010", "voicemail");
		station().set(message + "Number", "41010");
		station().set(message + "Type", "unread");
		station().set(message + "DateTime", "2026-12-02T08:00:00Z");
		SahMainActSwipe main = AppDriver.startPaired();
		// the app's notification service loads the station's messages (message 1 is the station's own)
		VoxClient.getInstance().startMessageSync(null);
		SahDBAdapter db = SahDBAdapter.getInstance(main);
		// Message 1 has to be stored too, because it is the control that must survive the delete
		// (checked at the end).
		AppDriver.waitFor(() -> messages(db, 16) == 1 && messages(db, 1) == 1);
		tapNotification(main, false);
		menu(main, "Edit");
		// The voicemail row shows the label "Voice mail" rather than the number 41010, so it is
		// found by that label.
		AppDriver.waitFor(() -> AppDriver.find(main, "Voice mail") != null);
		View delete = ((View) AppDriver.find(main, "Voice mail").getParent()).findViewById(R.id.call_log_edit_btn);
		AppDriver.click(delete);
		AppDriver.click(delete);
		AppDriver.waitFor(() -> messages(db, 16) == 0);
		assertNull(station().get(message + "Number"));
		assertEquals(0, messages(db, 16));
		// Message 1 is still there, so deleting the voicemail removed only its own message.
		assertEquals(1, messages(db, 1));
	}

	@Test
	public void clearingTheLogEmptiesItOnTheStation() throws Exception {
		stationLogsCall(14, "01632960114", "incoming");
		SahMainActSwipe main = AppDriver.startPaired();
		tapNotification(main, false);
		menu(main, "Edit");
		menu(main, "Clear call log");
		// Clearing the log asks for confirmation first, and the positive button accepts it.
		AppDriver.click(dialog(main, "CLEAR_LIST_FRAG_DLG").findViewById(R.id.positiveButton));
		AppDriver.waitFor(() -> main.findViewById(R.id.no_history_textView).isShown());
		assertTrue(main.findViewById(R.id.no_history_textView).isShown());
		assertNull(station().get(CALLS + "14.Number"));
		// This test never sets instance 1. Its Number must be absent as well once the log is
		// cleared.
		assertNull(station().get(CALLS + "1.Number"));
	}

	@Test
	public void dialledNumberIsCalledThroughThePhonesDialer() throws Exception {
		SahMainActSwipe main = AppDriver.startPaired();
		tapNotification(main, false);
		// The centre tab is the dial pad page.
		showPage(main, R.id.btn_center);
		// The keys are pressed in this order to type 01632, which is the number the dial intent
		// must carry.
		for (int key : new int[] { R.id.button_key_0, R.id.button_key_1, R.id.button_key_6, R.id.button_key_3, R.id.button_key_2 }) {
			AppDriver.click(main.findViewById(key));
		}
		AppDriver.click(main.findViewById(R.id.dialButton));
		AppDriver.click(dialog(main, "REDIRECT_CALL_MOBILE_DLG").findViewById(R.id.make_call));
		assertEquals("tel:01632", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
