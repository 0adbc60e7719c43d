package eu.jalvirix.cordless.start;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahEasyBoxUnregisterSipAccountsActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StationServer;

/**
 * The SIP accounts screen that the start's SIP registration opens when the station holds too many
 * accounts (its own JVM, see the pom: StartTest's station forgets the JVM's first pairing only).
 */
@RunWith(SandboxRunner.class)
public class SipAccountsTest {

	@After
	public void leave() {
		AppDriver.quit();
	}

	/**
	 * The user taps the row's remove icon and confirms, then leaves the progress dialog with Back
	 * (before the station's answer is handled: the main looper is not run).
	 */
	private static void removeRow(SahEasyBoxUnregisterSipAccountsActivity screen, ListView rows, int position) {
		rows.getChildAt(position).findViewById(R.id.remove_image).performClick();
		screen.getSupportFragmentManager().executePendingTransactions();
		DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("UNREGISTER_SIP_ACCOUNT");
		confirm.getDialog().findViewById(R.id.secondButton).performClick();
		screen.getSupportFragmentManager().executePendingTransactions();
		DialogFragment progress = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("UNREGISTER_SIP_ACCOUNT_DIALOG_TAG");
		progress.getDialog().onBackPressed();
		screen.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void sipAccountsRemovedOneAfterAnotherLeaveTheAccountsNotRemoved() throws Exception {
		AppDriver.startPaired();
		StationServer station = StationServer.start();
		String devices = "InternetGatewayDevice.Services.VoiceService.1.X_JUNGO_COM_SIPProxy.Device.";
		String[] names = { "Kitchen phone", "Office phone", "Hall phone" };
		for (int i = 0; i < names.length; i++) {
			station.set(devices + (i + 2) + ".Username", "0211223344" + (60 + i));
			station.set(devices + (i + 2) + ".DisplayName", names[i]);
			station.set(devices + (i + 2) + ".Status", "Registered");
		}
		SahEasyBoxUnregisterSipAccountsActivity screen = AppDriver.open(SahEasyBoxUnregisterSipAccountsActivity.class, new Intent());
		ListView rows = (ListView) screen.findViewById(R.id.sipAccountList);
		assertTrue(AppDriver.waitFor(() -> rows.getChildCount() == 4));

		// Kitchen phone, then (its removal still running) Office phone
		removeRow(screen, rows, 1);
		removeRow(screen, rows, 2);
		AppDriver.settle();
		assertNull(station.get(devices + "3.Username"));
		assertTrue(AppDriver.waitFor(() -> rows.getChildCount() == 2));
		List<String> shown = AppDriver.visibleTexts(screen);
		assertTrue(shown.toString(), shown.contains("Hall phone") && !shown.contains("Office phone"));
	}
}
