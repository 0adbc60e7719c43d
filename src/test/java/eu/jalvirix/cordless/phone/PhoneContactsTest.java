/*
 * Tests the Phone section's contacts list, which merges the station's address book with the
 * phone's own contacts provider. A provider is registered before each test; tests fill it with
 * phoneHasContact and query it afterwards to see what the app wrote. Contacts on the station are
 * set up with stationSavesContact and read back with stationNumbers, which joins a contact's
 * Phone.1 to 5 numbers with spaces. Most tests follow the same order: open Contacts, pick a row,
 * enter edit mode, change something, pick Save, wait, then check one store. The call-log tests at
 * the end go from the call log page into the contact picker through addCallersNumberTo.
 */
package eu.jalvirix.cordless.phone;

import static eu.jalvirix.cordless.phone.PhoneUi.CONTACTS;
import static eu.jalvirix.cordless.phone.PhoneUi.dialog;
import static eu.jalvirix.cordless.phone.PhoneUi.menu;
import static eu.jalvirix.cordless.phone.PhoneUi.openContacts;
import static eu.jalvirix.cordless.phone.PhoneUi.phoneContacts;
import static eu.jalvirix.cordless.phone.PhoneUi.phoneHasContact;
import static eu.jalvirix.cordless.phone.PhoneUi.row;
import static eu.jalvirix.cordless.phone.PhoneUi.scrollTo;
import static eu.jalvirix.cordless.phone.PhoneUi.showPage;
import static eu.jalvirix.cordless.phone.PhoneUi.station;
import static eu.jalvirix.cordless.phone.PhoneUi.stationLogsCall;
import static eu.jalvirix.cordless.phone.PhoneUi.stationNumbers;
import static eu.jalvirix.cordless.phone.PhoneUi.stationSavesContact;
import static eu.jalvirix.cordless.phone.PhoneUi.tapRow;
import static eu.jalvirix.cordless.phone.PhoneUi.topBarButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahContactListFragmentSwipe;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import phone.ContactsStandIn;

/** The Phone section's contacts: the merged list, a contact's profile, new contact, search, editing numbers. */
@RunWith(SandboxRunner.class)
public class PhoneContactsTest {

	/**
	 * The provider is registered under ContactsContract.AUTHORITY before each test, so the app's
	 * contact queries reach it, and so do the assertions' queries.
	 */
	private ContactsStandIn phone;

	@Before
	public void phoneContactsProvider() {
		phone = phoneContacts();
	}

	@After
	public void leaveApp() {
		AppDriver.quit();
	}

	/** Opens the number editor on the shown number, types the new one and confirms it. */
	private static void editNumber(SahMainActSwipe main, String shown, String typed) {
		// A number, or a company as in editedCompanyReplacesTheOldOne, opens the same editor when
		// its item_layout is clicked in edit mode.
		AppDriver.click(row(main, shown, R.id.item_layout));
		AppDriver.waitFor(() -> main.findViewById(R.id.phone_number_edit_text) != null);
		((EditText) main.findViewById(R.id.phone_number_edit_text)).setText(typed);
		// On the editor, the action bar's left button confirms the typed value.
		topBarButton(main);
	}

	@Test
	public void listMergesTheStationsAndThePhonesContacts() throws Exception {
		stationSavesContact(21, "Cora", "Station", "01632960221");
		phoneHasContact(phone, "Dan", "Phone", "07700900221");
		ListView list = openContacts(AppDriver.startPaired());
		// scrollTo throws when no row shows the name, so these two calls are the assertions: the
		// station's contact and the phone's contact appear in one list.
		scrollTo(list, "Cora");
		scrollTo(list, "Dan");
	}

	@Test
	public void profileShowsTheNumbersAndCallsOne() throws Exception {
		stationSavesContact(22, "Eve", "Station", "01632960222");
		SahMainActSwipe main = AppDriver.startPaired();
		tapRow(openContacts(main), "Eve");
		// The parent of the number's item_layout holds the name label and the remove confirmation
		// that edit mode uses.
		View number = (View) row(main, "01632960222", R.id.item_layout).getParent();
		// view mode: no edit-mode section name or remove confirmation on the number
		assertEquals("", ((TextView) number.findViewById(R.id.name)).getText().toString());
		assertFalse(number.findViewById(R.id.confirm_remove_layout).isShown());
		// In view mode, a click on a number starts a call rather than opening the editor.
		AppDriver.click(number.findViewById(R.id.item_layout));
		AppDriver.click(dialog(main, "REDIRECT_CALL_MOBILE_DLG").findViewById(R.id.make_call));
		assertEquals("tel:01632960222", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void newContactIsSavedInThePhonesContacts() throws Exception {
		SahMainActSwipe main = AppDriver.startPaired();
		openContacts(main);
		AppDriver.click(main.findViewById(R.id.new_contact_layout));
		AppDriver.waitFor(() -> main.findViewById(R.id.firstname) != null);
		((EditText) main.findViewById(R.id.firstname)).setText("Bea");
		((EditText) main.findViewById(R.id.lastname)).setText("Sample");
		// Adding a number opens the number editor, and the top bar button confirms it before Save
		// stores the whole contact.
		AppDriver.click(main.findViewById(R.id.new_contact_phone_layout));
		AppDriver.waitFor(() -> main.findViewById(R.id.phone_number_edit_text) != null);
		((EditText) main.findViewById(R.id.phone_number_edit_text)).setText("07700900555");
		topBarButton(main);
		menu(main, "Save");
		scrollTo((ListView) main.findViewById(R.id.contact_list), "Bea");
		// First and last name end up joined by a space in display_name, and for the phone MIME
		// type data1 is the number.
		Cursor c = phone.query(ContactsContract.Data.CONTENT_URI, null, "display_name = ? AND mimetype = ?",
				new String[] { "Bea Sample", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		assertTrue(c.moveToFirst());
		assertEquals("07700900555", c.getString(c.getColumnIndex("data1")));
	}

	@Test
	public void searchFindsAContactByName() throws Exception {
		stationSavesContact(23, "Finn", "Search", "01632960223");
		SahMainActSwipe main = AppDriver.startPaired();
		openContacts(main);
		menu(main, "Search");
		AppDriver.waitFor(() -> main.findViewById(R.id.search_edit) != null);
		((EditText) main.findViewById(R.id.search_edit)).setText("inn Sea");
		tapRow((ListView) main.findViewById(R.id.contact_list), "Finn");
		AppDriver.waitFor(() -> AppDriver.find(main, "01632960223") != null);
		assertTrue(AppDriver.visibleTexts(main).containsAll(Arrays.asList("Finn", "Search", "01632960223")));
	}

	@Test
	public void editedNumberIsSavedOnTheStation() throws Exception {
		stationSavesContact(24, "Gus", "Edit", "01632960224");
		SahMainActSwipe main = AppDriver.startPaired();
		tapRow(openContacts(main), "Gus");
		menu(main, "Edit");
		// The delete button stays hidden for a station contact, unlike the phone contact in
		// phoneContactIsDeletedFromItsProfile.
		assertFalse(main.findViewById(R.id.delete_contact).isShown());
		editNumber(main, "01632960224", "01632960999");
		menu(main, "Save");
		AppDriver.waitFor(() -> AppDriver.find(main, "Edit") != null);
		// One number in place of two shows that the edit replaced Phone.1 instead of adding
		// another number.
		assertEquals("01632960999", stationNumbers("Gus"));
	}

	@Test
	public void nameEditedBeforeANumberIsSavedWithIt() throws Exception {
		phoneHasContact(phone, "Lea", "Rename", "07700900227");
		SahMainActSwipe main = AppDriver.startPaired();
		tapRow(openContacts(main), "Lea");
		menu(main, "Edit");
		((EditText) main.findViewById(R.id.contact_profile_edit_first_name)).setText("Lia");
		editNumber(main, "07700900227", "07700900228");
		menu(main, "Save");
		AppDriver.waitFor(() -> AppDriver.find(main, "Edit") != null);
		Cursor c = phone.query(ContactsContract.Data.CONTENT_URI, null, "display_name = ? AND mimetype = ?",
				new String[] { "Lia Rename", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		assertTrue(c.moveToFirst());
		assertEquals("07700900228", c.getString(c.getColumnIndex("data1")));
	}

	@Test
	public void editedCompanyReplacesTheOldOne() throws Exception {
		phoneHasContact(phone, "Ola", "Firm", "07700900229");
		ContentValues org = new ContentValues();
		org.put("raw_contact_id", 1); // Ola's, the fresh provider's first raw contact
		org.put("mimetype", Organization.CONTENT_ITEM_TYPE);
		org.put("data1", "Acme");
		phone.insert(ContactsContract.Data.CONTENT_URI, org);
		SahMainActSwipe main = AppDriver.startPaired();
		tapRow(openContacts(main), "Ola");
		menu(main, "Edit");
		// The company's text opens the same value editor as a number.
		editNumber(main, "Acme", "Globex");
		menu(main, "Save");
		AppDriver.waitFor(() -> AppDriver.find(main, "Edit") != null);
		Cursor c = phone.query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ?", new String[] { Organization.CONTENT_ITEM_TYPE }, null);
		// A count of 1 shows that Acme's row was replaced rather than joined by a second
		// organization row.
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("Globex", c.getString(c.getColumnIndex("data1")));
	}

	@Test
	public void removedNumberIsGoneFromTheStation() throws Exception {
		stationSavesContact(26, "Jo", "Two", "01632960226");
		// A second number goes under Phone.2 of the same instance, so the profile lists two
		// numbers.
		station().set(CONTACTS + "26.Phone.2.Number", "01632960227");
		SahMainActSwipe main = AppDriver.startPaired();
		tapRow(openContacts(main), "Jo");
		menu(main, "Edit");
		// In edit mode the row's edit image brings up that number's remove confirmation, which
		// must be shown before it is clicked.
		AppDriver.click(((View) row(main, "01632960227", R.id.item_layout).getParent()).findViewById(R.id.edit_image));
		View confirm = ((View) row(main, "01632960227", R.id.item_layout).getParent()).findViewById(R.id.confirm_remove_layout);
		assertTrue(confirm.isShown());
		AppDriver.click(confirm);
		menu(main, "Save");
		AppDriver.waitFor(() -> AppDriver.find(main, "Edit") != null);
		// Only Phone.1's number is left, so Save removed Phone.2 on the station.
		assertEquals("01632960226", stationNumbers("Jo"));
	}

	@Test
	public void phoneContactIsDeletedFromItsProfile() throws Exception {
		phoneHasContact(phone, "Ida", "Gone", "07700900226");
		SahMainActSwipe main = AppDriver.startPaired();
		tapRow(openContacts(main), "Ida");
		menu(main, "Edit");
		AppDriver.click(main.findViewById(R.id.delete_contact));
		// The delete needs a confirmation, and firstButton is the button this test confirms with.
		AppDriver.click(dialog(main, "delete_phone_contact").findViewById(R.id.firstButton));
		Cursor c = phone.query(ContactsContract.Contacts.CONTENT_URI, null, "display_name = ?", new String[] { "Ida Gone" }, null);
		// No row in Contacts has that display name, so the contact was deleted from the phone's
		// provider.
		assertFalse(c.moveToFirst());
	}

	/** The call log row's edit button, "add to an existing contact", then that contact in the list. */
	private static void addCallersNumberTo(SahMainActSwipe main, String number, String contact) {
		// In the call log, the row's edit button opens a choice dialog, and one of its options
		// adds the number to a contact that already exists.
		AppDriver.click(((View) row(main, number, R.id.call_log_status_layout).getParent()).findViewById(R.id.call_log_edit_btn));
		AppDriver.click(dialog(main, "TAG").findViewById(R.id.add_numberto_existing_contact));
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SahContactListFragmentSwipe.TAG) != null);
		// The list comes from the picker fragment's own view. A plain findViewById on the activity
		// could return the Contacts tab's list, which openContacts already showed.
		tapRow((ListView) main.getSupportFragmentManager().findFragmentByTag(SahContactListFragmentSwipe.TAG).getView().findViewById(R.id.contact_list), contact);
	}

	@Test
	public void callersNumberIsAddedToAMergedContactOnTheStation() throws Exception {
		stationSavesContact(25, "Hal", "Merge", "01632960225");
		// The station and the phone both hold Hal Merge, with different numbers, and the list
		// shows the two as one merged contact.
		phoneHasContact(phone, "Hal", "Merge", "07700900225");
		stationLogsCall(15, "01632960915", "incoming");
		SahMainActSwipe main = AppDriver.startPaired();
		openContacts(main);
		showPage(main, R.id.btn_left);
		addCallersNumberTo(main, "01632960915", "Hal");
		// After the contact is picked, a second dialog asks where to save, and the test picks the
		// vox option.
		AppDriver.click(dialog(main, "TAG").findViewById(R.id.vox));
		menu(main, "Save");
		// The condition is never true, so this only lets the app run until the 2000 limit. The
		// save shows nothing to wait for.
		AppDriver.waitFor(() -> false, 2000);
		// The station keeps Hal's own number as Phone.1 and gains the caller's number after it.
		// The phone's number does not appear among the station's numbers.
		assertEquals("01632960225 01632960915", stationNumbers("Hal"));
	}

	@Test
	public void nameEditedWithACallersNumberRenamesThePhoneContact() throws Exception {
		phoneHasContact(phone, "Ned", "Pass", "07700900228");
		stationLogsCall(16, "01632960916", "incoming");
		SahMainActSwipe main = AppDriver.startPaired();
		openContacts(main);
		showPage(main, R.id.btn_left);
		addCallersNumberTo(main, "01632960916", "Ned");
		// Picking a phone contact opens its profile editor. The first-name field must be shown
		// before it is typed in.
		AppDriver.waitFor(() -> main.findViewById(R.id.contact_profile_edit_first_name) != null && main.findViewById(R.id.contact_profile_edit_first_name).isShown());
		((EditText) main.findViewById(R.id.contact_profile_edit_first_name)).setText("Ted");
		menu(main, "Save");
		AppDriver.waitFor(() -> false, 2000);
		Cursor c = phone.query(ContactsContract.Data.CONTENT_URI, null, "data3 = ? AND mimetype = ?",
				new String[] { "Pass", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
		// data3 is the family name and data2 the given name. One row whose given name is now Ted
		// shows that the rename replaced the name instead of adding another.
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("Ted", c.getString(c.getColumnIndex("data2")));
	}
}
