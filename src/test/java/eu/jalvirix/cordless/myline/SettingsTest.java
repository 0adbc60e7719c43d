/*
 * Drives the Settings section, drawer row 10, against the station server and Robolectric's
 * shadows. Tests reach screens through openSettings and openVoiceRow, then check state in
 * VoxPreferences or on the station, and inspect service starts through started, which drains
 * Robolectric's started-service queue. The two voice-service tests use switchOffSaveAndLeave to
 * save a switch change and, before the station's reply is handled, deliver a call-log notification
 * intent. They then check that the station took the change and that the activity is neither
 * finishing nor showing a dialog.
 */
package eu.jalvirix.cordless.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.service.PnsCommunicationService;
import eu.jalvirix.cordless.service.UdpListenerService;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahNotificationSettingsFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSmsNotificationFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahVoiceServicesFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahVoicemailSettingsFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahSettingsMainFragment;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StationServer;

/** Settings (drawer row 10): notifications, logout/unpair and the usage-statistics switch. */
@RunWith(SandboxRunner.class)
public class SettingsTest {

	/**
	 * Prefix of the first line's parameters on the station; tests append the field path to it.
	 */
	private static final String LINE1 = "InternetGatewayDevice.Services.VoiceService.1.VoiceProfile.1.Line.1.";
	private SahMainActSwipe main;

	@After
	public void leave() {
		AppDriver.quit();
	}

	private void openSettings() {
		main = AppDriver.startPaired();
		AppDriver.openSection(main, 10);
	}

	/** The last start the app asked of that service since the last call, or null. */
	private Intent started(Class<?> service) {
		Intent last = null;
		// getNextStartedService removes each intent it returns, so the loop empties the queue.
		// Intents for other services are dropped, and a later call only sees starts made after
		// this one. Example: a queue of A1, B, A2 asked for A gives A2.
		for (Intent i = shadowOf(main).getNextStartedService(); i != null; i = shadowOf(main).getNextStartedService()) {
			last = service.getName().equals(i.getComponent().getClassName()) ? i : last;
		}
		return last;
	}

	private boolean shows(Class<?> type) {
		return type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
	}

	/** Settings, Voice services, then that row; its screen's switch once the screen shows. */
	private Switch openVoiceRow(int row, Class<?> screen) {
		openSettings();
		AppDriver.click(main.findViewById(R.id.voice_services_layout));
		assertTrue(AppDriver.waitFor(() -> shows(SahVoiceServicesFragmentSwipe.class)));
		AppDriver.click(main.findViewById(row));
		assertTrue(AppDriver.waitFor(() -> shows(screen)));
		// switch1 is looked up inside the shown fragment's view rather than the whole activity.
		return (Switch) main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.switch1);
	}

	/** The user turns the switch off and saves; before the station answers, a tap on the missed-call notification opens the phone section. */
	private void switchOffSaveAndLeave(Switch on, int save) {
		// Waits until the screen shows the switch on, because the touch that follows must turn it
		// off.
		assertTrue(AppDriver.waitFor(on::isChecked));
		AppDriver.touch(on);
		shadowOf(main).clickMenuItem(save);
		// Delivers the notification-tap intent through the activity controller while the save
		// request is still outstanding. Running the pending transactions at once lets the phone
		// section replace the settings screen before the station replies.
		AppDriver.controller(main).newIntent(new Intent("eu.jalvirix.cordless.notification.action.CALLLOG").putExtra("IsNew", true));
		main.getSupportFragmentManager().executePendingTransactions();
		// The condition never holds, so this only pauses, bounded by 2000, while the station's
		// late reply arrives after the screen has changed.
		AppDriver.waitFor(() -> false, 2000);
	}

	@Test
	public void missedCallSmsSaveAnsweredAfterLeavingPressesNoBack() throws Exception {
		StationServer station = StationServer.start();
		// An enabled missed-call notification with a number makes the SMS screen's switch load as
		// on.
		station.set(LINE1 + "X_JUNGO_COM_MissedCallNotification.Enable", "true");
		station.set(LINE1 + "X_JUNGO_COM_MissedCallNotification.Number", "01632960123");
		switchOffSaveAndLeave(openVoiceRow(R.id.sms_notif_layout, SahSmsNotificationFragmentSwipe.class), R.id.menu_item_save_sms_notif_settings);
		assertEquals("false", station.get(LINE1 + "X_JUNGO_COM_MissedCallNotification.Enable"));
		// After the late reply the activity must still run and hold no "DIALOG" fragment.
		assertTrue(!main.isFinishing() && main.getSupportFragmentManager().findFragmentByTag("DIALOG") == null);
	}

	@Test
	public void voicemailSaveAnsweredAfterLeavingPressesNoBack() throws Exception {
		StationServer station = StationServer.start();
		switchOffSaveAndLeave(openVoiceRow(R.id.voicemail_layout, SahVoicemailSettingsFragmentSwipe.class), R.id.menu_item_save_voicemail_settings);
		// This test seeds nothing, so the voicemail switch's on state comes from the station's
		// existing value for this parameter.
		assertEquals("false", station.get(LINE1 + "CallingFeatures.X_JUNGO_COM_CallForward.OnNoAnswer.Enable"));
		assertTrue(!main.isFinishing() && main.getSupportFragmentManager().findFragmentByTag("DIALOG") == null);
	}

	@Test
	public void newDeviceNotificationsSwitchOnAndBackReturnsDespiteNoPushServer() {
		openSettings();
		AppDriver.click(main.findViewById(R.id.notification_layout));
		assertTrue(AppDriver.waitFor(() -> shows(SahNotificationSettingsFragmentSwipe.class)));
		Switch devices = (Switch) main.findViewById(R.id.connected_device_switch);
		assertFalse(devices.isChecked());
		// Drains the queue so that the check after the touch sees only starts caused by the touch.
		started(UdpListenerService.class);
		AppDriver.touch(devices);
		assertTrue(VoxPreferences.getInstance(main).getConnectedDevicesNotification());
		assertTrue(started(UdpListenerService.class) != null);
		// leaving sends the settings to the push server, whose address the hidden configuration
		// keeps: the request fails and the screen is left all the same
		main.onBackPressed();
		// The push request fails, yet the back press must still lead to the settings main
		// fragment.
		assertTrue(AppDriver.waitFor(() -> shows(SahSettingsMainFragment.class)));
	}

	@Test
	public void unpairMarksTheAppUnpairedAndLogoutIsThenRefused() {
		openSettings();
		AppDriver.click(main.findViewById(R.id.logout_layout));
		// Confirms LOGOUT_DIALOG with its first button, after which the application's unpair flag
		// must be set.
		AppDriver.click(AppDriver.dialogView(main, "LOGOUT_DIALOG", R.id.firstButton));
		assertTrue(CordlessApplication.getInstance().isUnpairStatus());
		AppDriver.click(main.findViewById(R.id.logout_layout));
		// Once the app is unpaired, the same row must open a "not_connected" dialog instead.
		assertTrue(AppDriver.dialogView(main, "not_connected", R.id.firstButton) != null);
	}

	@Test
	public void usageSwitchOffStopsUsageReports() {
		openSettings();
		Switch usage = (Switch) main.findViewById(R.id.app_usage_enable_switch);
		assertTrue(usage.isChecked());
		AppDriver.touch(usage);
		assertFalse(VoxPreferences.getInstance(main).getAppUsageEnabled());
		// Nothing drained the queue earlier, so started returns the last PnsCommunicationService
		// start since launch, and it must carry the usage-disable action.
		assertEquals("eu.jalvirix.cordless.sah.PNS_ACTION_SAVED_DATA_USAGE_DISABLE", started(PnsCommunicationService.class).getAction());
	}
}
