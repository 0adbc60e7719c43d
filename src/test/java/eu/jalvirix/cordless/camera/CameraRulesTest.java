/*
 * Exercises the camera rules below the screens, calling DLinkCameraUtils, ConnectionClientDLink,
 * DLinkRecorder and DLinkSensitivityView directly. Each test runs against the camera server from
 * CameraDriver, which setUp seeds, and the cam object, which setUp points at that server. Results
 * are checked through the returned values, the keys the server holds, and the list of requests it
 * received, in arrival order. VoxClient is initialised only after the device id has been written.
 */
package eu.jalvirix.cordless.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.network.camera.dlink.ConnectionClientDLink;
import eu.jalvirix.cordless.network.camera.dlink.DLinkCameraUtils;
import eu.jalvirix.cordless.network.camera.dlink.steamingrecorder.DLinkRecorder;
import eu.jalvirix.cordless.network.camera.dlink.steamingrecorder.OnWidgetUpdateListener;
import eu.jalvirix.cordless.ui.DLinkSensitivityView;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraSchedule;
import eu.jalvirix.cordless.vox.CameraEventsHost;
import eu.jalvirix.cordless.vox.VoxClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.CameraServer;

/** The rules the camera jobs rest on: the camera client against the camera stand-in, the recorder, the motion grid. */
@RunWith(SandboxRunner.class)
public class CameraRulesTest {

	/**
	 * Server shared by every test here; set seeds or removes a key before a call, and get reads
	 * back what the app wrote.
	 */
	private final CameraServer camera = CameraDriver.camera();
	private final IPCameraObject cam = new IPCameraObject();
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// a phone has a device id (the camera user is made from it); Robolectric leaves it empty
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0d2e71b846");
		VoxClient.getInstance().initialize(context);
		// The key's suffix is the user id given to cam below with its colons dropped, so the
		// camera starts out knowing this user; aUserTheCameraForgot... removes this key to undo
		// that.
		camera.set("user.0a0b0c0d0e0f", "0a0b0c0d0e0f");
		cam.setCameraType(IPCameraObject.CameraType.DLINK);
		cam.setIpAddress("camera.example");
		cam.setMacAddress("b0:c5:54:00:01:03");
		cam.setUserId("0a:0b:0c:0d:0e:0f");
	}

	/**
	 * Collects each rule's day in list order, so a whole schedule can be compared with one
	 * Arrays.asList.
	 */
	private static List<Integer> days(SahCameraSchedule schedule) {
		List<Integer> days = new ArrayList<Integer>();
		schedule.getRuleList().forEach(rule -> days.add(rule.getDay()));
		return days;
	}

	@Test
	public void scheduleItemsCountOnlyWhenEnabledWithinOneDay() {
		SahCameraSchedule schedule = new SahCameraSchedule();
		// Items are read as an enable flag, then start day, hour and minute, then end day, hour
		// and minute; the asserted start and end of 08:00 and 12:30 come from this first item.
		DLinkCameraUtils.applyScheduleRule(schedule, "1,1,08,00,1,12,30");
		// Disabled by its leading 0, so it adds no rule.
		DLinkCameraUtils.applyScheduleRule(schedule, "0,2,09,00,2,10,00");
		// Enabled, but it runs from day 3 into day 4, so it adds no rule either.
		DLinkCameraUtils.applyScheduleRule(schedule, "1,3,22,00,4,06,00");
		// Only the first item remains, and its camera day 1 is reported as rule day 2.
		assertEquals(Arrays.asList(2), days(schedule));
		assertEquals("08:00", schedule.getStart());
		assertEquals("12:30", schedule.getEnd());
		// The type must survive the round trip through its string form unchanged.
		assertEquals(SahCameraSchedule.Type.SOUND_MOTION, DLinkCameraUtils.toScheduleType(DLinkCameraUtils.scheduleTypeToString(SahCameraSchedule.Type.SOUND_MOTION)));
	}

	@Test
	public void schedulesOfEveryDayOrTheWeekendBecomeOneRule() {
		for (int day = 0; day < 7; day++) {
			// Camera days 0 to 6 are stored under schedule_item1 to schedule_item7. Event 1 is
			// enabled on every day, while event 2 is enabled only on days 0 and 6.
			camera.set("event.1.schedule_item" + (day + 1), "1," + day + ",07,00," + day + ",09,00");
			camera.set("event.2.schedule_item" + (day + 1), (day == 0 || day == 6 ? "1," : "0,") + day + ",10,00," + day + ",11,00");
		}
		// Event 2 is switched off and given both triggers; the last asserts check that it comes
		// back disabled and as SOUND_MOTION.
		camera.set("event.2.enable", "0");
		camera.set("event.2.trigger", "motion|sound");
		List<SahCameraSchedule> schedules = ConnectionClientDLink.getSchedules(cam, 2);
		// Seven enabled days collapse into one rule with the day value 9, and days 0 and 6 alone
		// collapse into one rule with the value 10.
		assertEquals(Arrays.asList(9), days(schedules.get(0)));
		assertEquals(Arrays.asList(10), days(schedules.get(1)));
		assertFalse(schedules.get(1).isScheduleEnabled());
		assertEquals(SahCameraSchedule.Type.SOUND_MOTION, schedules.get(1).getDetection());
	}

	@Test
	public void recordingsAreTypedByPrefixAndTimedByName() {
		// Added to the two recordings the server already holds, which is why three events are
		// listed.
		camera.set("recording.3", "/int_record_dl/md_hall_12022026_230000.mp4|video|10|3145728");
		List<CameraEventsHost> events = ConnectionClientDLink.getRecordedEvents(cam);
		assertEquals(3, events.size());
		assertEquals("motion", events.get(0).getEventType());
		assertEquals("/Event/20261201/10/", events.get(0).getPath());
		assertEquals(1, events.get(0).getSize());
		assertEquals(60, events.get(0).getDuration());
		assertEquals("audio", events.get(1).getEventType());
		assertEquals("manual", events.get(2).getEventType());
		assertEquals(10, events.get(2).getDuration());
		// The third event comes from recording.3: the duration field 10 passes through, and the
		// size field of 3145728 bytes is reported as 3, which is 3145728 divided by 1048576.
		assertEquals(3, events.get(2).getSize());
		// Changes one digit of the first event's file name, so no stored recording matches; the
		// delete must answer ERROR, while the real event answers OK.
		CameraEventsHost missing = new CameraEventsHost(events.get(0).getFilename().replace("101500", "101501"), "20261201101501", 60, "motion", 1, false);
		missing.setPath(events.get(0).getPath());
		assertEquals("ERROR", ConnectionClientDLink.deleteRecording(cam, missing));
		assertEquals("OK", ConnectionClientDLink.deleteRecording(cam, events.get(0)));
	}

	@Test
	public void aUserTheCameraForgotIsMadeAgainAndTheRequestRepeated() {
		// Removing the key makes the camera answer as though the app's user did not exist.
		camera.set("user.0a0b0c0d0e0f", null);
		assertEquals("viewer", ConnectionClientDLink.getWebUser(cam).a);
		// The expected order is a user lookup, then user_mod.cgi to make the user again, and the
		// same lookup repeated as the last request.
		List<String> requests = camera.requests();
		assertEquals("GET /config/Vodafone_user.cgi", requests.get(0));
		assertTrue(requests.get(1), requests.get(1).startsWith("GET /config/user_mod.cgi"));
		assertEquals("GET /config/Vodafone_user.cgi", requests.get(requests.size() - 1));
	}

	@Test
	public void firmwareIsUploadedAndNoAnswerCountsAsDone() throws Exception {
		// Writes a 2048-byte file of zeros to external storage; upgradeFirmware is given only the
		// file name.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "dcs_fw.bin"))) {
			out.write(new byte[2048]);
		}
		assertEquals("OK", ConnectionClientDLink.upgradeFirmware(cam, "dcs_fw.bin"));
		// The server records the name of the uploaded file under firmware.upload.
		assertEquals("dcs_fw.bin", camera.get("firmware.upload"));
		// With the host unreachable there is no answer, and the call must still report OK.
		cam.setIpAddress("nowhere.example");
		assertEquals("OK", ConnectionClientDLink.upgradeFirmware(cam, "dcs_fw.bin"));
	}

	@Test
	public void settingUpCamerasFailsWhenOneOfThemCannotBeReached() {
		IPCameraObject away = new IPCameraObject();
		away.setCameraType(IPCameraObject.CameraType.DLINK);
		away.setIpAddress("nowhere.example");
		away.setMacAddress("b0:c5:54:00:01:04");
		away.setUserId("0a:0b:0c:0d:0e:0f");
		// One unreachable camera in the list makes the whole call false; the reachable camera on
		// its own gives true.
		assertFalse(ConnectionClientDLink.configureCameras(Arrays.asList(away, cam)));
		assertTrue(ConnectionClientDLink.configureCameras(Arrays.asList(cam)));
	}

	@Test
	public void talkThatCannotReachTheCameraStopsAndCanStartAgain() {
		// Points at a host that cannot be reached, so startRecording fails soon after it is
		// called.
		DLinkRecorder recorder = new DLinkRecorder("nowhere.example", 443, "token", true);
		AtomicInteger stopped = new AtomicInteger();
		// Only onStopped matters here; it counts how often the recorder reports that it stopped.
		recorder.setOnWidgetUpdateListener(new OnWidgetUpdateListener() {
			@Override
			public void onLevel(double volume, long durationMillis) {
			}

			@Override
			public void onStopped() {
				stopped.incrementAndGet();
			}
		});
		recorder.startRecording();
		AppDriver.waitFor(() -> stopped.get() == 1);
		// After the failed start the recorder must report that it is not recording, or the second
		// start below would have nothing to restart.
		assertFalse(recorder.isRecording());
		recorder.startRecording();
		// A second failed start must call onStopped again, bringing the count to exactly 2.
		AppDriver.waitFor(() -> stopped.get() == 2);
		assertEquals(2, stopped.get());
	}

	@Test
	public void motionGridKeepsOneCellACharacterRowByRow() {
		DLinkSensitivityView grid = new DLinkSensitivityView(context, null);
		// Laid out at 320 by 160, so the 2 rows and 4 columns below give 80 by 80 pixel cells.
		grid.layout(0, 0, 320, 160);
		// The 4-character mask is read row by row and padded with '0' to the grid's 8 cells.
		grid.initGrid(2, 4, "0110");
		assertEquals("01100000", grid.getSensitivityArray());
		grid.setIsHighlightingMode(false);
		long now = SystemClock.uptimeMillis();
		// With highlighting off, touching (100, 10) hits column 1 of row 0, index 1, and clears
		// it.
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Dragging to (100, 100) reaches column 1 of row 1, index 5, which was already 0, so only
		// index 2 stays set.
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
		assertEquals("00100000", grid.getSensitivityArray());
		grid.setIsHighlightingMode(true);
		// With highlighting on, (300, 150) hits column 3 of row 1, index 1 * 4 + 3 = 7, which is
		// set.
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 150, 0));
		assertEquals("00100001", grid.getSensitivityArray());
		grid.clearArea();
		assertEquals("00000000", grid.getSensitivityArray());
	}
}
