package eu.jalvirix.cordless.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.service.SahCordlessNotificationManager;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import org.robolectric.Robolectric;

import phone.ContactsStandIn;

import standin.StationServer;

/** The user's ways into the Phone section and around its screens, and the station's and phone's data, for the phone tests. */
final class PhoneUi {

	static final String CALLS = "InternetGatewayDevice.Services.VoiceService.1.VoiceProfile.1.Line.1.X_JUNGO_COM_CallLog.Call.";
	static final String CONTACTS = "InternetGatewayDevice.X_JUNGO_COM_AddressBook.Contact.";

	private PhoneUi() {
	}

	static StationServer station() throws Exception {
		return StationServer.start();
	}

	/** A call on line 1 ends and the station logs it under instance n (source "dect": a handset of the station). */
	static void stationLogsCall(int n, String number, String type) throws Exception {
		String[] fields = { "FirstName", "LastName", "Number", "DateTime", "PhoneType", "Type", "Displayed", "BillableDuration", "Source" };
		String[] values = { "", "", number, "2026-12-02T08:00:00Z", "fixed", type, "true", "12", "dect" };
		for (int i = 0; i < fields.length; i++) {
			station().set(CALLS + n + "." + fields[i], values[i]);
		}
	}

	/** A contact saved on the station (from one of its handsets) under instance n. */
	static void stationSavesContact(int n, String first, String last, String number) throws Exception {
		station().set(CONTACTS + n + ".FirstName", first);
		station().set(CONTACTS + n + ".LastName", last);
		station().set(CONTACTS + n + ".Phone.1.Number", number);
		station().set(CONTACTS + n + ".Phone.1.Type", "fixed");
		station().set(CONTACTS + n + ".Phone.1.Default", "true");
		station().set(CONTACTS + n + ".Phone.1.SpeedDial", "");
	}

	/** The station's numbers (Phone.1 to 5) of the contact with that first name, whatever its instance. */
	static String stationNumbers(String first) throws Exception {
		StringBuilder numbers = new StringBuilder();
		for (int n = 1; n < 100; n++) {
			for (int p = 1; first.equals(station().get(CONTACTS + n + ".FirstName")) && p <= 5; p++) {
				String number = station().get(CONTACTS + n + ".Phone." + p + ".Number");
				numbers.append(number == null ? "" : number + " ");
			}
		}
		return numbers.toString().trim();
	}

	/** The phone's own contacts: a stand-in provider, as Robolectric has none. */
	static ContactsStandIn phoneContacts() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	/** A contact in the phone's address book, without a photo (its profile then decodes none). */
	static void phoneHasContact(ContactsStandIn contacts, String first, String last, String number) {
		long raw = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		String[][] rows = { { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", first, "data3", last },
				{ CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", number, "data2", "2" } };
		for (String[] row : rows) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", raw);
			v.put("mimetype", row[0]);
			for (int i = 1; i < row.length; i += 2) {
				v.put(row[i], row[i + 1]);
			}
			contacts.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	/**
	 * The user taps the app's missed-call (or voicemail) notification, built by the app's own
	 * notification code: its intent reaches the running main screen as a single-top activity
	 * gets it. The user then closes the drawer the app opened at its start.
	 */
	static void tapNotification(SahMainActSwipe main, boolean voicemail) {
		SahCordlessNotificationManager notifications = new SahCordlessNotificationManager(main);
		if (voicemail) {
			notifications.showVoicemail();
		} else {
			notifications.showMissedCalls(1, null);
		}
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
		AppDriver.controller(main).newIntent(intent);
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
		AppDriver.waitFor(() -> main.findViewById(R.id.call_log_list) != null
				&& ((ListView) main.findViewById(R.id.call_log_list)).getAdapter() != null);
	}

	/** Phone section, Contacts tab, Refresh: the list loads the station's address book and merges the phone's contacts. */
	static ListView openContacts(SahMainActSwipe main) {
		tapNotification(main, false);
		showPage(main, R.id.btn_right);
		menu(main, "Refresh");
		ListView list = (ListView) main.findViewById(R.id.contact_list);
		AppDriver.waitFor(() -> list.getAdapter() != null && list.isShown());
		return list;
	}

	/** Taps the pager's tab (R.id.btn_left, btn_center, btn_right) and lets the pager's scroll to that page run to its end. */
	static void showPage(SahMainActSwipe main, int tabId) {
		AppDriver.click(main.findViewById(tabId));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int n = 0; n < 100 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); n++) {
			AppDriver.waitFor(() -> false, 50);
			pager.computeScroll();
		}
		AppDriver.settle();
	}

	/** The user taps the action bar's left button (drawer, back or done, as the screen sets it). */
	static void topBarButton(SahMainActSwipe main) {
		AppDriver.click(main.getActionBar().getCustomView().findViewById(R.id.actionbar_navigation));
	}

	/** Opens the action bar's menu (the app fills it on prepare) and picks the item with that title. */
	static void menu(Activity a, String title) {
		Menu m = shadowOf(a).getOptionsMenu();
		a.onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			if (title.contentEquals(m.getItem(i).getTitle())) {
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(i));
				AppDriver.settle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The window of the dialog shown under that fragment tag. */
	static View dialog(SahMainActSwipe main, String tag) {
		AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
		DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		if (d == null || d.getDialog() == null) {
			throw new AssertionError("no dialog " + tag);
		}
		return d.getDialog().getWindow().getDecorView();
	}

	/** A finger's touch down and up on the view's centre. */
	static void tap(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.settle();
	}

	/** The shown view with that id around the text that the screen shows. */
	static View row(Activity a, String text, int id) {
		AppDriver.waitFor(() -> AppDriver.find(a, text) != null);
		View v = AppDriver.find(a, text);
		while (v != null && v.getId() != id) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new AssertionError("no " + a.getResources().getResourceEntryName(id) + " showing " + text + " in " + AppDriver.visibleTexts(a));
		}
		return v;
	}

	/** The user scrolls the list to the row that shows text (trimmed) and taps it. */
	static void tapRow(ListView list, String text) {
		View row = scrollTo(list, text);
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppDriver.settle();
	}

	/** Scrolls the list, as the user does, until a row shows text (trimmed); fails when none does. */
	static View scrollTo(ListView list, String text) {
		AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount() && rowOf(list, text) == null; p++) {
			list.setSelection(p);
			AppDriver.waitFor(() -> !list.isLayoutRequested(), 200);
		}
		if (rowOf(list, text) == null) {
			throw new AssertionError("no row " + text);
		}
		return rowOf(list, text);
	}

	private static View rowOf(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
