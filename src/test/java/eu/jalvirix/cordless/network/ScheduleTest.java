/*
 * Drives the Wi-Fi page's schedule screen in the app and checks what the app writes to the
 * station's green_wifi/scheduler document. Each test starts from the same point: a paired app,
 * with the schedule screen opened from page 0 of the Wi-Fi section. The tests then use Screens to
 * tap, pick times and poll the station document until it matches. pickTime depends on the picker
 * being the latest dialog shown, so it must run right after the row's click.
 */
package eu.jalvirix.cordless.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahWifiMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The Wi-Fi schedules (station's green_wifi/scheduler) from the Wi-Fi page. */
@RunWith(SandboxRunner.class)
public class ScheduleTest {

	private SahMainActSwipe main;

	@Before
	public void openSchedules() {
		main = AppDriver.startPaired();
		// Section 3 is the one whose pages belong to SahWifiMainFragment, which is why the next
		// line looks its page up under that tag.
		AppDriver.openSection(main, 3);
		AppDriver.click(Screens.onPage(main, SahWifiMainFragment.TAG, 0, R.id.wifi_add_schedule_layout));
	}

	@After
	public void quit() {
		AppDriver.quit();
	}

	/** Opens the time picker of that row, sets the time and taps its set button. */
	private void pickTime(int row, int hour, int minute) {
		AppDriver.click(AppDriver.awaitView(main, row));
		// The click above is what shows this picker, so the latest dialog is taken to be it;
		// calling this with any other dialog open afterwards would cast the wrong one.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		AppDriver.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void enablingSchedulesReachesTheStation() throws Exception {
		// The switch needs a touch down and up, not a click; a second touch on the same switch
		// flips it back, so the two checks see true and then false.
		Screens.touch(AppDriver.awaitView(main, R.id.schedule_function_enable_switch));
		assertTrue(Screens.documentMatches("green_wifi/scheduler", ".*\"enabled\":true.*"));
		Screens.touch(main.findViewById(R.id.schedule_function_enable_switch));
		assertTrue(Screens.documentMatches("green_wifi/scheduler", ".*\"enabled\":false.*"));
	}

	@Test
	public void aNewTimeframeReachesTheStationAndOpensInTheEditor() throws Exception {
		AppDriver.click(AppDriver.awaitView(main, R.id.add_button));
		pickTime(R.id.start_layout, 22, 0);
		pickTime(R.id.end_layout, 23, 30);
		// The action bar's left button acts as done here and sends the new timeframe.
		Screens.actionButton(main);
		// The regex needs a non-empty schedules array holding 22:00, so an empty list or an
		// unsaved row fails.
		assertTrue(Screens.documentMatches("green_wifi/scheduler", ".*\"schedules\":\\[\\{.*22:00.*"));
		ListView list = (ListView) AppDriver.awaitView(main, R.id.scheduleList);
		// Rows appear only after the list is filled, so getChildAt(0) is not read until at least
		// one exists.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0));
		AppDriver.click(list.getChildAt(0).findViewById(R.id.schedule_element_layout));
		// The editor counts as open only once its fragment exists and carries POSITION_TAG, so a
		// tap that opens a blank editor fails.
		assertTrue(AppDriver.waitFor(() -> {
			Fragment editor = main.getSupportFragmentManager().findFragmentByTag("SahWifiSchedTimeframe");
			return editor != null && editor.getArguments() != null && editor.getArguments().containsKey("POSITION_TAG");
		}));
	}

	@Test
	public void aTimeframeEndingBeforeItStartsIsRefused() throws Exception {
		AppDriver.click(AppDriver.awaitView(main, R.id.add_button));
		pickTime(R.id.start_layout, 22, 0);
		// An end of 21:00 falls before the 22:00 start.
		pickTime(R.id.end_layout, 21, 0);
		Screens.actionButton(main);
		assertTrue(AppDriver.waitFor(() -> Screens.dialog(main, "TIMEALERTDLG") != null));
		// No wait is needed here, because the station must never receive the refused end time.
		assertFalse(Screens.station().document("green_wifi/scheduler").contains("T21:00"));
	}
}
