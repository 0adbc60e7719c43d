package eu.jalvirix.cordless.phone;

import static eu.jalvirix.cordless.phone.PhoneUi.CONTACTS;
import static eu.jalvirix.cordless.phone.PhoneUi.phoneContacts;
import static eu.jalvirix.cordless.phone.PhoneUi.phoneHasContact;
import static eu.jalvirix.cordless.phone.PhoneUi.station;
import static eu.jalvirix.cordless.phone.PhoneUi.stationNumbers;
import static eu.jalvirix.cordless.phone.PhoneUi.stationSavesContact;
import static eu.jalvirix.cordless.phone.PhoneUi.tapRow;
import static eu.jalvirix.cordless.phone.PhoneUi.topBarButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import phone.ContactsStandIn;

/** Settings, Address book (shown for a VOX 1.5 station): copying contacts between the station and the phone, deleting the station's. */
@RunWith(SandboxRunner.class)
public class AddressBookTest {

	/**
	 * Station parameter holding the model that decides whether the address book is offered.
	 */
	private static final String MODEL = "InternetGatewayDevice.X_JUNGO_COM_TOC.Model";

	private ContactsStandIn phone;

	@Before
	public void olderStation() throws Exception {
		station().set(MODEL, "VOX_1.5");
		phone = phoneContacts();
	}

	@After
	public void leaveApp() throws Exception {
		AppDriver.quit();
		// The app is quit before the model changes back, so the running app never sees VOX_2.5.
		station().set(MODEL, "VOX_2.5");
	}

	/** Settings, Address book, the operation's row, the contact's row, then done. */
	private static void operate(int operationRow, String contact) {
		// Starting here rather than in setup lets each test seed its contacts before the app first
		// loads them.
		SahMainActSwipe main = AppDriver.startPaired();
		AppDriver.openSection(main, 10);
		AppDriver.click(main.findViewById(R.id.address_book_layout));
		AppDriver.click(AppDriver.awaitView(main, operationRow));
		tapRow((ListView) main.findViewById(R.id.contact_list), contact);
		topBarButton(main);
		// The text Address book delete is taken as the sign that the operation has finished; the
		// fixed pause after it never ends early, so it always waits the full 1000.
		AppDriver.waitFor(() -> AppDriver.find(main, "Address book delete") != null);
		AppDriver.waitFor(() -> false, 1000);
	}

	@Test
	public void deletedContactIsGoneFromTheStation() throws Exception {
		// 31 is the station's contact slot; each test uses its own slot so that contacts from
		// different tests don't clash.
		stationSavesContact(31, "Kim", "Delete", "01632960231");
		operate(R.id.ab_delete_layout, "Kim");
		// An empty result means no station contact named Kim has a number left.
		assertEquals("", stationNumbers("Kim"));
	}

	@Test
	public void exportedPhoneContactIsOnTheStation() throws Exception {
		phoneHasContact(phone, "Ivy", "Export", "07700900231");
		operate(R.id.ab_export_layout, "Ivy");
		assertEquals("07700900231", stationNumbers("Ivy"));
	}

	@Test
	public void importedStationContactIsInThePhone() throws Exception {
		stationSavesContact(32, "Jon", "Import", "01632960232");
		operate(R.id.ab_import_layout, "Jon");
		// The display name is first and last name joined by a space, and the filter keeps only
		// phone-number rows.
		Cursor c = phone.query(ContactsContract.Data.CONTENT_URI, null, "display_name = ? AND mimetype = ?",
				new String[] { "Jon Import", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		assertTrue(c.moveToFirst());
		// For phone-number rows, data1 is the number column.
		assertEquals("01632960232", c.getString(c.getColumnIndex("data1")));
	}

	@Test
	public void importedPhonelessStationContactGetsNoNumber() throws Exception {
		stationSavesContact(33, "Max", "Phoned", "01632960233");
		// Slot 34 gets names but no number; the numbered neighbour in 33 means a number from it,
		// wrongly attached to Lee, would fail the check.
		station().set(CONTACTS + "34.FirstName", "Lee");
		station().set(CONTACTS + "34.LastName", "Nophone");
		operate(R.id.ab_import_layout, "Lee");
		Cursor c = phone.query(ContactsContract.Data.CONTENT_URI, null, "display_name = ? AND mimetype = ?",
				new String[] { "Lee Nophone", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		// No phone-number row may exist for the imported contact.
		assertEquals(0, c.getCount());
	}
}
