/*
 * Singleton helper over the Android contacts provider that reads a display name, a phone type
 * label, and a given and family name from content URIs. Each method closes its cursor before
 * returning. Its package-level projections fix the column orders that Contact and Phone read by
 * index. A nested Phone bean holds a number and a type as plain strings.
 */
package eu.jalvirix.cordless.utils.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class SahContacts  {

	/**
	 * Order matters: Contact reads the id, lookup key and display name from columns 0, 1 and 2.
	 */
	static final String[] basicProjection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
			ContactsContract.Contacts.DISPLAY_NAME };

	static final String[] nameProjection = { ContactsContract.CommonDataKinds.StructuredName._ID,
			ContactsContract.Contacts.DISPLAY_NAME };

	static final String[] dataProjection = { ContactsContract.Data._ID, ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2, ContactsContract.Data.DATA3 };

	private static final String[] fullProjection = { ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
			ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
			ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.Contacts.DISPLAY_NAME };

	private Context context = null;
	private static SahContacts instance = null;

	protected SahContacts() {
	}

	public static SahContacts getInstance() {

		if (null == instance) {
			// Created lazily on the first call; later calls return the same instance.
			instance = new SahContacts();
		}
		return instance;

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getDisplayName(Activity currentActivity, Uri dataUri) {

		Cursor cursor = currentActivity.getContentResolver().query(dataUri,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, }, null, null, null);
		// Returns "" when the query gives no cursor or no rows.
		String returnString = "";

		if (cursor != null) {
			if (cursor.moveToNext()) {
				returnString = cursor.getString(0);
			}
			cursor.close();
		}

		return returnString;
	}

	public String getPhoneTypeLabel(Activity currentActivity, Resources r, Uri dataUri) {

		Cursor cursor = currentActivity.getContentResolver().query(dataUri, new String[] { "type", }, null, null, null);
		String returnString = "";
		if (cursor != null) {
			// Only the first row's integer type is turned into the standard label, with an empty
			// custom label.
			if (cursor.moveToFirst()) {
				returnString = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(r, cursor.getInt(0), "");

			}
			cursor.close();
		}
		return returnString;
	}

	public String[] getStructuredName(Activity currentActivity, Uri data_uri, long cid) {

		ContentResolver cr = currentActivity.getContentResolver();
		String returnString[] = { "", "" };

		Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

		// Selects the structured-name data rows belonging to contact cid, sorted by given name.
		String WHERE = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";

		String FILTER = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;

		String[] mimeNames = { FILTER, String.valueOf(cid) };
		Cursor cursor = cr.query(CONTENT_URI, null, WHERE, mimeNames, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

		if (cursor != null) {
			// Each row overwrites the pair, so the last row in given-name order wins; missing
			// names come back null.
			while (cursor.moveToNext()) {

				returnString[0] = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				returnString[1] = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
			}
			cursor.close();
		}
		return returnString;
	}

	public interface OnPhoneNumberSelected {

	}

	/**
	 * Non-static inner class, so creating one needs an enclosing SahContacts instance.
	 */
	public class Phone {

		private String number, type;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}
}
