package eu.jalvirix.cordless.safenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.tutorial.MyFamilyVoxTagSelectionActivity;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The My Family tag choice, which the main screen opens when the push server reports the station
 * without a tag. That server's address comes from the hidden configuration, empty here: the app
 * itself never gets that report, and the choice it sends fails.
 */
@RunWith(SandboxRunner.class)
public class MyFamilyTagTest {

	@After
	public void leave() {
		AppDriver.quit();
	}

	@Test
	public void tagChoiceFailsWithoutPushServerAndTheScreenCloses() {
		SahMainActSwipe main = AppDriver.startPaired();
		String before = VoxPreferences.getInstance(main).getMyFamilyVoxTag();
		CordlessApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.action.MY_FAMILY_VOX_SELECTION_TAG_ACTION"));
		AppDriver.settle();
		MyFamilyVoxTagSelectionActivity choice = AppDriver.nextActivity(main, MyFamilyVoxTagSelectionActivity.class);
		AppDriver.click(choice.findViewById(R.id.cus_type_2_layout));
		AppDriver.click(AppDriver.dialogView(choice, "set_family_tag_error", R.id.firstButton));
		assertTrue(choice.isFinishing());
		assertEquals(before, VoxPreferences.getInstance(main).getMyFamilyVoxTag());
	}
}
