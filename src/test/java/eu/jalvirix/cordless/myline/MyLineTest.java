/*
 * Drives the My Line section, drawer row 6, in the sandboxed app. Each test calls openRow, which
 * starts a paired app, opens the section and clicks one row; it then uses shown to wait for the
 * fragment that lands in the main content container. openRow must run before shown, because shown
 * reads the main field that openRow sets. The FAQ test checks the list and its detail against
 * string-array resources, the chat test checks the browser intent, and the about test compares the
 * firmware on screen with the station's software version.
 */
package eu.jalvirix.cordless.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahAboutAppFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahMyLineHelpFAQFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahMyLineHelpFAQ_DetailFragmentSwipe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StationServer;

/** My Line (drawer row 6): the station FAQ, the adviser chat and the about screen. */
@RunWith(SandboxRunner.class)
public class MyLineTest {

	/**
	 * Set afresh by openRow in each test and null until then.
	 */
	private SahMainActSwipe main;

	@After
	public void leave() {
		AppDriver.quit();
	}

	private void openRow(int row) {
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 6);
		AppDriver.click(main.findViewById(row));
	}

	/**
	 * Fails the test if the fragment in R.id.main_content never becomes an instance of the given
	 * type. Otherwise it returns that fragment's root view, so callers can look up child views in
	 * it.
	 */
	private <T extends Fragment> View shown(Class<T> type) {
		assertTrue(AppDriver.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_content))));
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
	}

	@Test
	public void faqListOpensTheChosenAnswer() {
		openRow(R.id.vox_faq_layout);
		ListView questions = (ListView) shown(SahMyLineHelpFAQFragmentSwipe.class).findViewById(R.id.listViewFAQ);
		// Both the expected list size and the detail title come from this array, so the test
		// follows changes to the resource without edits.
		String[] titles = main.getResources().getStringArray(R.array.tittle_faq_app);
		assertEquals(titles.length, questions.getCount());
		// Clicks position 1, the second question, so the matching title is titles[1].
		questions.performItemClick(questions.getChildAt(1), 1, 1);
		shown(SahMyLineHelpFAQ_DetailFragmentSwipe.class);
		assertTrue(AppDriver.find(main, titles[1]) != null);
		// details_faqs_app is a typed array of array resource IDs. Entry 1 gives the ID of the
		// answer rows for the second question, and getStringArray loads them; the first of those
		// rows must be on screen.
		String[] rows = main.getResources().getStringArray(main.getResources().obtainTypedArray(R.array.details_faqs_app).getResourceId(1, 0));
		assertTrue(AppDriver.find(main, rows[0]) != null);
	}

	@Test
	public void chatOpensTheAdvisersWebsite() {
		openRow(R.id.chat_layout);
		AppDriver.waitFor(() -> main.findViewById(R.id.chat_button_layout) != null);
		AppDriver.click(main.findViewById(R.id.chat_button_layout));
		// The activity the app asked to start most recently: the chat button must open a VIEW
		// intent on the advisers' page rather than an in-app screen.
		Intent browser = AppDriver.lastStarted(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.provider.example/voxapp/index.htm", browser.getDataString());
	}

	@Test
	public void aboutShowsTheStationsFirmware() throws Exception {
		openRow(R.id.about_layout);
		View about = shown(SahAboutAppFragment.class);
		// The expected text is read from the station's DeviceInfo SoftwareVersion parameter, so
		// the test holds for whatever value the station carries.
		String firmware = StationServer.start().get("InternetGatewayDevice.DeviceInfo.SoftwareVersion");
		// The text may be filled after the fragment shows, so the comparison is retried through
		// waitFor instead of being checked once.
		assertTrue(AppDriver.waitFor(() -> firmware.equals(((TextView) about.findViewById(R.id.about_vox_firmware_text)).getText().toString())));
	}
}
