/*
 * Drives the camera settings screen through its views. Before each test the live page is opened
 * with CameraDriver.openCamera, and settings is entered by tapping its row. Each test performs one
 * settings action and then checks the keys or requests on the camera server. The work behind the
 * screen is asynchronous, so results are awaited with AppDriver.waitFor before they are asserted,
 * and AppDriver.quit tears the activity down after each test.
 */
package eu.jalvirix.cordless.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraServer;

/** The camera settings screen's jobs, reached from the live page's "Camera settings". */
@RunWith(SandboxRunner.class)
public class CameraSettingsTest {

	private final CameraServer camera = CameraDriver.camera();
	private SahMainActSwipe main;

	@Before
	public void openSettings() {
		main = CameraDriver.openCamera(camera);
		AppDriver.click(main.findViewById(R.id.camera_settings_layout));
		// Waiting for the reset row makes sure the settings page is on screen before any test
		// looks up its views.
		AppDriver.awaitView(main, R.id.reset_layout);
	}

	@After
	public void leave() {
		AppDriver.quit();
	}

	/**
	 * Sets the field's text directly, without key events or focus changes.
	 */
	private void type(int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	@Test
	public void renameSendsTheNameToTheCamera() {
		AppDriver.click(main.findViewById(R.id.camera_name_layout));
		type(R.id.camera_name_edit_text, "Porch_1");
		// The top-bar tap submits the edited name; the wait then covers the camera round trip and
		// the refreshed page.
		CameraDriver.tapTopBar(main);
		AppDriver.waitFor(() -> AppDriver.visibleTexts(main).contains("Porch_1"));
		assertEquals("Porch_1", camera.get("info.name"));
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Porch_1"));
	}

	@Test
	public void renameRefusesNamesTheCameraCannotTake() {
		AppDriver.click(main.findViewById(R.id.camera_name_layout));
		// The space must be refused with the not-allowed toast.
		type(R.id.camera_name_edit_text, "Porch 1");
		CameraDriver.tapTopBar(main);
		assertEquals(main.getString(R.string.homecamera_error_camera_name_chars_not_allowed), ShadowToast.getTextOfLatestToast());
		AppDriver.click(AppDriver.awaitView(main, R.id.camera_name_layout));
		// Eighteen characters is refused as too long, while the 7-character name in the test above
		// is accepted.
		type(R.id.camera_name_edit_text, "Porch_of_the_house");
		CameraDriver.tapTopBar(main);
		assertEquals(main.getString(R.string.homecamera_error_camera_name_too_long), ShadowToast.getTextOfLatestToast());
		// Neither refused name may reach the camera, so no camera_info.cgi request may appear.
		assertTrue(camera.requests().stream().noneMatch(r -> r.startsWith("GET /config/camera_info.cgi")));
	}

	@Test
	public void lowResolutionMakesTheLivePagePlayTheThirdStream() {
		AppDriver.click(main.findViewById(R.id.resolution_layout));
		AppDriver.click(main.findViewById(R.id.resolution_low_layout));
		// Two back presses leave the resolution list and settings and return to the live page.
		main.onBackPressed();
		main.onBackPressed();
		AppDriver.awaitView(main, R.id.gstreamer_player);
		AppDriver.settle();
		// The player's url is read from its private field by reflection; the low setting must
		// select live3.sdp on port 554.
		String url = ReflectionHelpers.getField(main.findViewById(R.id.gstreamer_player), "url");
		assertTrue(url, url.endsWith("@camera.example:554/live3.sdp"));
	}

	@Test
	public void intrusionPageTurnsPushNotificationsOff() {
		AppDriver.click(main.findViewById(R.id.intrusion_layout));
		Switch push = (Switch) AppDriver.awaitView(main, R.id.switch2);
		// The switch is checked once the page has loaded the camera's current setting.
		AppDriver.waitFor(push::isChecked);
		// Touching the switch turns it off, and the top bar then saves the page; the camera should
		// then hold "0".
		CameraDriver.touch(push, 5, 5);
		CameraDriver.tapTopBar(main);
		AppDriver.waitFor(() -> main.findViewById(R.id.reset_layout) != null);
		assertEquals("0", camera.get("vodafone.Pushnotification"));
	}

	@Test
	public void unregisterRemovesAnotherPhonesUser() {
		AppDriver.click(main.findViewById(R.id.unregister_layout));
		AppDriver.waitFor(() -> AppDriver.find(main, "phone") != null);
		CameraDriver.tapMenu(main, R.id.menu_item_edit);
		ListView rows = (ListView) main.findViewById(R.id.network_list);
		int phone = -1;
		// Picks the row whose host name reads phone; if several match, the last one wins.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.host_name_textView_cam)).getText().toString().equals("phone")) {
				phone = i;
			}
		}
		// Removal takes three steps: the row's remove icon, the row's confirm button, and the
		// REMOVE dialog.
		AppDriver.click(rows.getChildAt(phone).findViewById(R.id.remove_image_cam));
		AppDriver.click(rows.getChildAt(phone).findViewById(R.id.confirm_remove_button));
		AppDriver.click(AppDriver.dialogView(main, "REMOVE", R.id.firstButton));
		// The server's user key for the other phone must disappear, and the row must leave the
		// list.
		AppDriver.waitFor(() -> camera.get("user.020000000102") == null);
		assertNull(camera.get("user.020000000102"));
		assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.find(main, "phone") == null);
	}

	@Test
	public void webAccessReplacesTheWebUser() {
		AppDriver.click(main.findViewById(R.id.webaccess_layout));
		// Waits until the current web user, viewer, has loaded, so that the edit starts from the
		// camera's data.
		AppDriver.waitFor(() -> "viewer".contentEquals(((TextView) main.findViewById(R.id.userName)).getText()));
		CameraDriver.tapMenu(main, R.id.menu_item_edit);
		type(R.id.userName, "guest");
		type(R.id.password, "pw-123");
		type(R.id.mnemonicName, "hall");
		CameraDriver.tapTopBar(main);
		AppDriver.waitFor(() -> "guest".equals(camera.get("webuser.webusername")));
		assertEquals("guest", camera.get("webuser.webusername"));
		// The camera holds the password in a form other than the typed text, and the exact stored
		// value is checked.
		assertEquals("cHctMTIz", camera.get("webuser.webpassword"));
	}

	@Test
	public void rebootAndResetAreConfirmedFirst() {
		AppDriver.click(main.findViewById(R.id.reboot_layout));
		// Reboot happens only after the REBOOT dialog is confirmed; the server counts reboots
		// under the reboots key.
		AppDriver.click(AppDriver.dialogView(main, "REBOOT", R.id.firstButton));
		AppDriver.waitFor(() -> "1".equals(camera.get("reboots")));
		assertEquals("1", camera.get("reboots"));
		AppDriver.click(main.findViewById(R.id.reset_layout));
		// Reset is also confirmed first, and then appears as the system_reset.cgi request.
		AppDriver.click(AppDriver.dialogView(main, "RESET", R.id.firstButton));
		AppDriver.waitFor(() -> camera.requests().contains("GET /config/system_reset.cgi?reset=go"));
		assertTrue(camera.requests().contains("GET /config/system_reset.cgi?reset=go"));
	}
}
