/*
 * Drives the Send feedback section, drawer row 11. choose starts a paired app, opens the section,
 * taps a face and then a button, and asserts that the expected fragment replaces the main content;
 * each test then presses that screen's confirm button. The sad path must start a VIEW intent on
 * the support page. The happy path must store the rated flag in VoxPreferences and start an intent
 * on an app store page.
 */
package eu.jalvirix.cordless.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSendFeedbackReportProblemFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSendPositiveFeedbackFragmentSwipe;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Send feedback (drawer row 11): the sad face's problem report and the happy face's rating. */
@RunWith(SandboxRunner.class)
public class SendFeedbackTest {

	private SahMainActSwipe main;

	@After
	public void leave() {
		AppDriver.quit();
	}

	/**
	 * The face and the button are clicked in that order, and screen is the fragment class that
	 * must end up in R.id.main_content.
	 */
	private void choose(int face, int button, Class<?> screen) {
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 11);
		AppDriver.click(main.findViewById(face));
		AppDriver.click(main.findViewById(button));
		assertTrue(AppDriver.waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_content))));
	}

	@Test
	public void sadFaceReportOpensTheSupportSite() {
		choose(R.id.sad_image, R.id.reportButtonLayout, SahSendFeedbackReportProblemFragmentSwipe.class);
		AppDriver.click(main.findViewById(R.id.continue_layout_button));
		Intent browser = AppDriver.lastStarted(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.provider.example/voxapp/index.htm", browser.getDataString());
	}

	@Test
	public void happyFaceRatingMarksTheAppRated() {
		choose(R.id.happy_image, R.id.feedbackButtonLayout, SahSendPositiveFeedbackFragmentSwipe.class);
		AppDriver.click(main.findViewById(R.id.positive_feedback_ok_button));
		// Read with a default of false, so this passes only if the click wrote true.
		assertTrue(VoxPreferences.getInstance(main).readBooleanDirect("eu.jalvirix.cordless.APP_RATED_SETTING", false));
		// Only the prefix of the store address is checked; the id value after it is not compared.
		assertTrue(AppDriver.lastStarted(main).getDataString().startsWith("https://play.google.com/store/apps/details?id="));
	}
}
