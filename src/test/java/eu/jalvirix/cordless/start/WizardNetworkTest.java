package eu.jalvirix.cordless.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.tutorial.EnterPasswordFragment;
import eu.jalvirix.cordless.smartathome.ui.tutorial.NetworkListsRow;
import eu.jalvirix.cordless.smartathome.ui.tutorial.Vox25_WizardActivity;
import eu.jalvirix.cordless.smartathome.ui.tutorial.WlanNotReachableFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The wizard's network list on a secured network the phone does not know (a fresh install: its own
 * JVM, see the pom, so that the welcome screen leads to the wizard).
 */
@RunWith(SandboxRunner.class)
public class WizardNetworkTest {

	@After
	public void leave() {
		AppDriver.quit();
	}

	/** The first run up to the wizard's network list, with a neighbour's network beside the station's. */
	private static Vox25_WizardActivity wizardNetworkList() {
		Activity welcome = AppDriver.launch();
		WifiManager wifi = (WifiManager) welcome.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scan = new ArrayList<ScanResult>(wifi.getScanResults());
		scan.add(ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", 2437, -60));
		shadowOf(wifi).setScanResults(scan);
		AppDriver.click(AppDriver.awaitView(welcome, R.id.start));
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AppDriver.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		AppDriver.click(AppDriver.awaitView(welcome, R.id.bottomtutorial));
		AppDriver.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Vox25_WizardActivity wizard = AppDriver.nextActivity(welcome, Vox25_WizardActivity.class);
		AppDriver.click(wizard.findViewById(R.id.line2_layout));
		AppDriver.click(wizard.findViewById(R.id.bottomtutorial));
		return wizard;
	}

	/** Taps the list's row of that network: the app starts joining it. */
	private static void tapNetwork(Vox25_WizardActivity wizard, String ssid) {
		ListView networks = (ListView) AppDriver.awaitView(wizard, R.id.scanlist);
		int row = 0;
		while (!((NetworkListsRow) networks.getAdapter().getItem(row)).getSsid().equals(ssid)) {
			row++;
		}
		networks.performItemClick(networks.getChildAt(row), row, row);
	}

	/** The wizard shows the password screen, with its field. */
	private static void assertPasswordScreen(Vox25_WizardActivity wizard) {
		assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EnterPasswordFragment);
		AppDriver.awaitView(wizard, R.id.pass);
	}

	/** Taps the list's row of that network: the phone has no key for it, so the password screen opens. */
	private static void chooseNetwork(Vox25_WizardActivity wizard, String ssid) {
		tapNetwork(wizard, ssid);
		AppDriver.waitFor(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EnterPasswordFragment);
		AppDriver.awaitView(wizard, R.id.pass);
	}

	@Test
	public void backFromPasswordKeepsEachNetworkOnceAndNotReachableReturnsToPassword() {
		Vox25_WizardActivity wizard = wizardNetworkList();
		ListView networks = (ListView) AppDriver.awaitView(wizard, R.id.scanlist);
		assertEquals(2, networks.getAdapter().getCount());

		chooseNetwork(wizard, "Neighbour");
		wizard.onBackPressed();
		AppDriver.settle();
		ListView again = (ListView) AppDriver.awaitView(wizard, R.id.scanlist);
		assertEquals(2, again.getAdapter().getCount());

		// a key that does not join: after 30 s the not-reachable screen; its enter-password button
		chooseNetwork(wizard, "Neighbour");
		((EditText) wizard.findViewById(R.id.pass)).setText("not-the-key");
		AppDriver.click(wizard.getActionBar().getCustomView().findViewById(R.id.actionbar_navigation));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		AppDriver.settle();
		assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WlanNotReachableFragment);
		AppDriver.click(wizard.findViewById(R.id.secondButton));
		assertPasswordScreen(wizard);
	}

	/** A tablet is turned while the app tries a network the phone has no key for: the new screen goes on to the password screen. */
	@Test
	public void turnedWhileJoiningShowsPassword() {
		Vox25_WizardActivity wizard = wizardNetworkList();
		tapNetwork(wizard, "Neighbour");
		Vox25_WizardActivity turned = AppDriver.controller(wizard).recreate().get();
		AppDriver.settle();
		assertPasswordScreen(turned);
	}

	/** The user leaves the app (home) while it tries a network the phone has no key for: back in it, the password screen. */
	@Test
	public void leftWhileJoiningShowsPasswordOnReturn() {
		Vox25_WizardActivity wizard = wizardNetworkList();
		tapNetwork(wizard, "Neighbour");
		AppDriver.cover(wizard);
		AppDriver.controller(wizard).saveInstanceState(new Bundle());
		AppDriver.settle();
		AppDriver.uncover(wizard);
		assertPasswordScreen(wizard);
	}
}
