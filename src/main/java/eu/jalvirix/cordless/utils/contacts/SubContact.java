/*
 * Holds one raw contact of an aggregate contact: the constructor reads the raw contact id and
 * display name from the caller's current cursor row, then loads its structured name at once. Phone
 * numbers are loaded only when loadPhones is called, so getPhonesList gives null until then.
 */
package eu.jalvirix.cordless.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class SubContact {
	/**
	 * Each id stays -1 when its row was never read; nameDataId stays -1 when the raw contact has
	 * no name row.
	 */
	private long subContactId = -1, contactId = -1, nameDataId = -1;
	private ArrayList<Phone> phonesList = null;

	private String displayName = null, firstName = null, lastName = null;

	public SubContact(ContentResolver cr, long contactId, Cursor cursor) {
		try {
			this.contactId = contactId;
			// The row is read by position, so the caller's cursor must use a projection with the
			// raw contact id first and the display name second.
			this.subContactId = cursor.getLong(0);
			displayName = cursor.getString(1);
			loadNameData(cr);
		} catch (NullPointerException e) {
			e.printStackTrace();
 		} 
	}

	public boolean matchesDisplayName(String displayName) {
		try {
			// Exact, case-sensitive comparison; a null stored name gives false.
			return this.displayName.equals(displayName) ? true : false;
		} catch (NullPointerException e) {
			return false;
		}
	}

	public void loadPhones(Context context) {
		Cursor cursor = null;

		// Calling again refills the same list object instead of adding duplicates.
		if(phonesList == null)
			phonesList = new ArrayList<Phone>();
		else
			phonesList.clear();

		try {
			cursor = SahContactsPhone.getInstance().queryPhoneData(
							context.getContentResolver(), subContactId);
			if (null != cursor) {
				while (true == cursor.moveToNext()) {
					// Each Phone is given the aggregate contact id, not this raw contact's id.
					phonesList.add(new Phone(context, contactId, cursor));
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	public long getSubContactId() {
		return subContactId;
	}

	public long getContactId(){
		return contactId;
	}
	
	public long getNameDataId() {
		return nameDataId;
	}

	public ArrayList<Phone> getPhonesList() {
		return phonesList;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
	
	private void loadNameData(ContentResolver cr) {
		Cursor cursor = null;
		try {
			cursor = SahContactsPhone.getInstance().queryNameData(cr,
					subContactId);
			// Only the first name row is read if several exist.
			if (null != cursor && cursor.moveToNext()) {
				nameDataId = cursor.getLong(0);
				firstName = cursor.getString(2);
				lastName = cursor.getString(3);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}
}
