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
import eu.jalvirix.cordless.ui.swipe.mainsections.SahSettingsMainFragment;
import eu.jalvirix.cordless.vox.VoxPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Settings (drawer row 10): notifications, logout/unpair and the usage-statistics switch. */
@RunWith(SandboxRunner.class)
public class SettingsTest {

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
		for (Intent i = shadowOf(main).getNextStartedService(); i != null; i = shadowOf(main).getNextStartedService()) {
			last = service.getName().equals(i.getComponent().getClassName()) ? i : last;
		}
		return last;
	}

	private boolean shows(Class<?> type) {
		return type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
	}

	@Test
	public void newDeviceNotificationsSwitchOnAndBackReturnsDespiteNoPushServer() {
		openSettings();
		AppDriver.click(main.findViewById(R.id.notification_layout));
		assertTrue(AppDriver.waitFor(() -> shows(SahNotificationSettingsFragmentSwipe.class)));
		Switch devices = (Switch) main.findViewById(R.id.connected_device_switch);
		assertFalse(devices.isChecked());
		started(UdpListenerService.class);
		AppDriver.touch(devices);
		assertTrue(VoxPreferences.getInstance(main).getConnectedDevicesNotification());
		assertTrue(started(UdpListenerService.class) != null);
		// leaving sends the settings to the push server, whose address the hidden configuration
		// keeps: the request fails and the screen is left all the same
		main.onBackPressed();
		assertTrue(AppDriver.waitFor(() -> shows(SahSettingsMainFragment.class)));
	}

	@Test
	public void unpairMarksTheAppUnpairedAndLogoutIsThenRefused() {
		openSettings();
		AppDriver.click(main.findViewById(R.id.logout_layout));
		AppDriver.click(AppDriver.dialogView(main, "LOGOUT_DIALOG", R.id.firstButton));
		assertTrue(CordlessApplication.getInstance().isUnpairStatus());
		AppDriver.click(main.findViewById(R.id.logout_layout));
		assertTrue(AppDriver.dialogView(main, "not_connected", R.id.firstButton) != null);
	}

	@Test
	public void usageSwitchOffStopsUsageReports() {
		openSettings();
		Switch usage = (Switch) main.findViewById(R.id.app_usage_enable_switch);
		assertTrue(usage.isChecked());
		AppDriver.touch(usage);
		assertFalse(VoxPreferences.getInstance(main).getAppUsageEnabled());
		assertEquals("eu.jalvirix.cordless.sah.PNS_ACTION_SAVED_DATA_USAGE_DISABLE", started(PnsCommunicationService.class).getAction());
	}
}
