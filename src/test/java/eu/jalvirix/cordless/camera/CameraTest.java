/*
 * Exercises the live camera page and the pages it opens through the UI, against the camera server
 * from CameraDriver. Each test opens the page with CameraDriver.openCamera, acts on views with
 * AppDriver and CameraDriver, and checks what the server stored or which requests it received.
 * appUser recovers the user that the app made on the camera, and openEvents shares the steps that
 * open the recordings list. AppDriver.quit ends every test.
 */
package eu.jalvirix.cordless.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraServer;

/** The live camera page's jobs, from the app's start and the notification's route. */
@RunWith(SandboxRunner.class)
public class CameraTest {

	private final CameraServer camera = CameraDriver.camera();

	@After
	public void leave() {
		AppDriver.quit();
	}

	/** The user the app made on the camera (user_mod.cgi), from the requests the camera received. */
	private String appUser() {
		// Scans requests in arrival order and returns the name from the first user_mod.cgi
		// request.
		for (String r : camera.requests()) {
			if (r.startsWith("GET /config/user_mod.cgi")) {
				// Keeps only the hex digits after name=; if none follow, replaceAll leaves the
				// whole request string unchanged.
				return r.replaceAll(".*name=([0-9a-f]+).*", "$1");
			}
		}
		throw new AssertionError("no user made: " + camera.requests());
	}

	@Test
	public void findsTheStationsCameraRegistersOnItAndPlaysItsStream() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		String user = appUser();
		// The server stores the new user under user.<name> with the name itself as its value.
		assertEquals(user, camera.get("user." + user));
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).containsAll(Arrays.asList("Hall", "Home camera disarmed")));
		String url = ReflectionHelpers.getField(main.findViewById(R.id.gstreamer_player), "url");
		// The live stream url uses that name as both user and password, with the live1.sdp path on
		// port 554.
		assertEquals("rtsp://" + user + ":" + user + "@camera.example:554/live1.sdp", url);
	}

	@Test
	public void armSwitchArmsTheCamera() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		// Touching the switch arms the camera: the server's alarm key becomes "1" and the status
		// text changes.
		CameraDriver.touch(main.findViewById(R.id.switch1), 5, 5);
		AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("Home camera armed"));
		assertEquals("1", camera.get("vodafone.alarm"));
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Home camera armed"));
	}

	@Test
	public void recordAndStopButtonsDriveManualRecording() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		// Record and stop swap places on screen, and each one sets the server's manual recording
		// flag to on or off.
		AppDriver.click(main.findViewById(R.id.camera_live_rec_image));
		AppDriver.waitFor(() -> main.findViewById(R.id.camera_live_stop_image).isShown());
		assertEquals("on", camera.get("manualrec.enable"));
		AppDriver.click(main.findViewById(R.id.camera_live_stop_image));
		AppDriver.waitFor(() -> main.findViewById(R.id.camera_live_rec_image).isShown());
		assertEquals("off", camera.get("manualrec.enable"));
	}

	@Test
	public void leavingTheLivePageStopsTheRecordingAndComingBackStartsItAgain() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		AppDriver.click(main.findViewById(R.id.camera_live_rec_image));
		AppDriver.waitFor(() -> main.findViewById(R.id.camera_live_stop_image).isShown());
		// Covering the activity must turn the camera's recording off, and uncovering it must turn
		// recording on again with the stop button still shown.
		AppDriver.cover(main);
		assertTrue(AppDriver.waitFor(() -> "off".equals(camera.get("manualrec.enable"))));
		AppDriver.uncover(main);
		assertTrue(AppDriver.waitFor(() -> "on".equals(camera.get("manualrec.enable"))));
		assertTrue(main.findViewById(R.id.camera_live_stop_image).isShown());
	}

	@Test
	public void microphoneTalksThroughTheCamera() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		View mic = main.findViewById(R.id.mic_widget);
		AppDriver.click(mic);
		// The first click starts talking, and audio frames must reach the camera before the second
		// click stops it.
		AppDriver.waitFor(() -> camera.talkAudioFrames() > 0);
		AppDriver.click(mic);
		AppDriver.waitFor(() -> camera.talkSignals().size() == 4);
		// Exactly four talk signals are expected, in this order, over the start and stop.
		assertEquals(Arrays.asList(1, 2, 4, 6), camera.talkSignals());
	}

	@Test
	public void zonesEditTheMotionGridOverTheSnapshot() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		AppDriver.click(main.findViewById(R.id.camera_live_zones));
		AppDriver.waitFor(() -> main.findViewById(R.id.canvas_view) != null);
		// Clear empties the grid, so the single touch below is the only cell set.
		AppDriver.click(AppDriver.find(main, "Clear"));
		View grid = main.findViewById(R.id.canvas_view);
		// The grid has 32 columns and 16 rows; touching 1.5 cell widths across and half a cell
		// down lands in column 1 of row 0, which is index 1 of 512.
		CameraDriver.touch(grid, grid.getWidth() * 1.5f / 32, grid.getHeight() * 0.5f / 16);
		CameraDriver.tapTopBar(main);
		AppDriver.waitFor(() -> main.findViewById(R.id.canvas_view) == null);
		char[] mask = new char[512];
		Arrays.fill(mask, '0');
		mask[1] = '1';
		// The mask holds one character per cell, row by row, so only index 1 is '1'.
		assertEquals(new String(mask), camera.get("motion.mbmask"));
		// Saving the zones also writes the audio sensitivity, which the test expects to be 60.
		assertEquals("60", camera.get("audio.sensitivity"));
	}

	@Test
	public void unformattedCardIsFormattedWhenTheUserAgrees() {
		// An invalid card status makes opening the page ask to format the card.
		camera.set("sdcard.status", "invalid");
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		AppDriver.click(AppDriver.dialogView(main, "SD_FORMAT", R.id.firstButton));
		View done = AppDriver.dialogView(main, "sd_result", R.id.message);
		assertEquals(main.getString(R.string.camera_dlink_sd_format_ok), ((TextView) done).getText().toString());
		assertEquals("ready", camera.get("sdcard.status"));
		// Formatting readies the card and removes the recording the server held under recording.1.
		assertNull(camera.get("recording.1"));
	}

	/**
	 * Opens the event history, waits for rows, then settles, so that the first recording's
	 * automatic download has finished before callers assert.
	 */
	private static ListView openEvents(SahMainActSwipe main) {
		AppDriver.click(main.findViewById(R.id.event_history_layout));
		ListView list = (ListView) AppDriver.awaitView(main, R.id.event_history_list);
		AppDriver.waitFor(() -> list.getChildCount() > 0);
		AppDriver.settle();
		return list;
	}

	@Test
	public void eventHistoryListsTheCardsRecordingsAndPlaysTheFirstThenATappedOne() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		ListView list = openEvents(main);
		// The server's two recordings are listed, and the first is downloaded into preview.mp4
		// without a tap: 1048576 bytes, 1 MiB.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).containsAll(Arrays.asList("Camera history event motion", "01.12.2026 (60 sec)")));
		assertTrue(camera.requests().contains("GET /config/sdcard_download.cgi?path=/Event/20261201/10&file=vi_hall_12012026_101500.mp4&type=video"));
		File preview = new File(Environment.getExternalStorageDirectory(), "preview.mp4");
		assertEquals(1048576, preview.length());
		// Scrolls to the second row; after scrolling, its child index is its position minus the
		// first visible position.
		list.setSelection(1);
		AppDriver.settle();
		AppDriver.click(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.event_item_layout));
		// Tapping it replaces the preview with the second recording, 2097152 bytes, and the
		// request must name the au_ file under hour folder 11.
		AppDriver.waitFor(() -> preview.length() == 2097152);
		assertTrue(camera.requests().contains("GET /config/sdcard_download.cgi?path=/Event/20261201/11&file=au_hall_12012026_110000.mp4&type=video"));
		assertEquals(2097152, preview.length());
	}

	@Test
	public void downloadKeepsTheRecordingOnThePhone() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		ListView list = openEvents(main);
		// The download keeps the file under the recording's own name, at its full 1 MiB, in
		// external storage.
		AppDriver.click(list.getChildAt(0).findViewById(R.id.download_layout));
		AppDriver.dialogView(main, "download_ok", R.id.message);
		assertEquals(1048576, new File(Environment.getExternalStorageDirectory(), "vi_hall_12012026_101500.mp4").length());
	}

	@Test
	public void deleteRemovesTheRecordingFromTheCard() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		ListView list = openEvents(main);
		// the confirmation is edit mode's second step, after remove
		assertFalse(list.getChildAt(0).findViewById(R.id.confirm_remove_layout).isShown());
		// Edit mode brings up the remove control; confirming it must delete recording.1 on the
		// server and drop the list to one row.
		CameraDriver.tapMenu(main, R.id.menu_item_edit);
		AppDriver.click(list.getChildAt(0).findViewById(R.id.remove_layout));
		AppDriver.click(list.getChildAt(0).findViewById(R.id.confirm_remove_layout));
		AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
		assertNull(camera.get("recording.1"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void surveillanceListsTheSchedulesAndAddsOne() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		AppDriver.click(main.findViewById(R.id.surveillance_layout));
		// The server's weekday schedule from 08:00 to 12:00 is listed before a new one is added.
		AppDriver.waitFor(() -> AppDriver.find(main, "08:00 - 12:00") != null);
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Weekdays"));
		AppDriver.click(main.findViewById(R.id.add_schedule_layout));
		AppDriver.click(AppDriver.awaitView(main, R.id.cam_add_days_layout));
		// Choosing weekends, then tapping the top bar twice (once for the days page and once for
		// the schedule), saves a second schedule.
		AppDriver.click(AppDriver.awaitView(main, R.id.weekends));
		CameraDriver.tapTopBar(main);
		AppDriver.awaitView(main, R.id.cam_add_days_layout);
		CameraDriver.tapTopBar(main);
		// Done once the add row is back and the time text appears twice, once for each schedule.
		AppDriver.waitFor(() -> main.findViewById(R.id.add_schedule_layout) != null && AppDriver.visibleTexts(main).indexOf("08:00 - 12:00") != AppDriver.visibleTexts(main).lastIndexOf("08:00 - 12:00"));
		assertEquals("sound", camera.get("event.2.trigger"));
		// The new schedule goes into event 2 with a sound trigger: days 0 and 6 are enabled from
		// 08:00 to 12:00, and the other days are written as disabled with 00:00 times.
		assertEquals("1,0,08,00,0,12,00", camera.get("event.2.schedule_item1"));
		assertEquals("1,6,08,00,6,12,00", camera.get("event.2.schedule_item7"));
		assertEquals("0,1,00,00,1,00,00", camera.get("event.2.schedule_item2"));
	}

	@Test
	public void daysOfAWeekdaySchedulePlusSundayAreAllChecked() {
		// Adds an enabled item on camera day 0 to event 1's weekday schedule, so its day list
		// becomes Sunday to Friday.
		camera.set("event.1.schedule_item1", "1,0,08,00,0,12,00");
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		AppDriver.click(main.findViewById(R.id.surveillance_layout));
		ListView schedules = (ListView) AppDriver.awaitView(main, R.id.scheduleList);
		AppDriver.waitFor(() -> schedules.getChildCount() > 0);
		schedules.performItemClick(schedules.getChildAt(0), 0, 0);
		AppDriver.click(AppDriver.awaitView(main, R.id.cam_add_days_layout));
		AppDriver.awaitView(main, R.id.mon_layout);
		// Opening that schedule's days page must check Sunday to Friday and leave only Saturday
		// unchecked.
		for (int day : new int[] { R.id.sun_layout, R.id.mon_layout, R.id.tue_layout, R.id.wed_layout, R.id.thu_layout, R.id.fri_layout }) {
			assertTrue(main.getResources().getResourceEntryName(day), ((Checkable) main.findViewById(day)).isChecked());
		}
		assertFalse(((Checkable) main.findViewById(R.id.sat_layout)).isChecked());
	}

	@Test
	public void aThirdScheduleIsRefusedAndTheRefusalsOkChangesNothing() {
		// Copying every event 1 field into event 2 fills both schedule slots.
		for (String field : new String[] { "enable", "trigger", "schedule_item1", "schedule_item2", "schedule_item3", "schedule_item4", "schedule_item5", "schedule_item6", "schedule_item7" }) {
			camera.set("event.2." + field, camera.get("event.1." + field));
		}
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		AppDriver.click(main.findViewById(R.id.surveillance_layout));
		AppDriver.waitFor(() -> AppDriver.visibleTexts(main).lastIndexOf("Weekdays") > AppDriver.visibleTexts(main).indexOf("Weekdays"));
		AppDriver.click(main.findViewById(R.id.add_schedule_layout));
		// Adding a third schedule shows the TOO_MUCH_SCHEDULED_EVENT dialog. Its OK leaves the
		// page as it was and sends no reset or act= request.
		AppDriver.click(AppDriver.dialogView(main, "TOO_MUCH_SCHEDULED_EVENT", R.id.firstButton));
		assertTrue(main.findViewById(R.id.add_schedule_layout).isShown());
		assertTrue(camera.requests().stream().noneMatch(r -> r.contains("reset") || r.contains("act=")));
	}

	@Test
	public void assistanceCallsTheNumberShownAndOpensTheTerms() {
		SahMainActSwipe main = CameraDriver.openCamera(camera);
		AppDriver.click(main.findViewById(R.id.camera_assistance_layout));
		TextView number = (TextView) AppDriver.awaitView(main, R.id.first_number);
		AppDriver.click(number);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Tapping the number starts a call intent whose tel: uri is the shown number with its
		// spaces removed.
		assertEquals("tel:" + number.getText().toString().replace(" ", ""), call.getDataString());
		// The menu's add icon opens the terms text.
		CameraDriver.tapMenu(main, R.id.add_icon);
		assertEquals(main.getString(R.string.homecamera_section_assistance_terms_and_conditions),
				((TextView) AppDriver.awaitView(main, R.id.html_text_view)).getText().toString());
	}
}
