/*
 * Smartphone contact built from one contacts cursor row holding the id, lookup key and display
 * name. Construction loads every raw sub contact for that id. It then copies the ids and the first
 * and last names from the first sub contact that matches the display name. Phones are loaded later
 * by bindContext, and the company name by setCompanyName from an organization cursor. The name
 * getters fall back to the display name when no first or last name is set.
 */
package eu.jalvirix.cordless.utils.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Contact {

	// smartphone contact
	private long contactId = -1;

	/**
	 * Stays -1, like dataNameId, when no sub contact matches the display name.
	 */
	private long mainRawContactId = -1; // via name
	private long dataNameId = -1;
	private String lookUpKey = null;
	private String displayName = null;
	private String firstName = null;
	private String lastName = null;
	private String companyName = null;

	private ArrayList<SubContact> subContacts = null; // all sub contacts of this contact

	public Contact(Context context, Cursor cursor) {

		// The cursor must already sit on a row with the id, lookup key and display name in columns
		// 0 to 2; a null pointer here leaves the contact only partly filled.
		try {
			contactId = cursor.getLong(0);
			lookUpKey = cursor.getString(1);
			displayName = cursor.getString(2);

			loadSubContacts(context);
			matchSubContact();

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setCompanyName(Cursor cursor) {

		// Reads every row and keeps the last, so with two organizations the second company wins.
		while (cursor.moveToNext()) {
			companyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
		}

	}

	public Contact bindContext(Context context) {

		for (SubContact sc : subContacts) {
			sc.loadPhones(context);
		}
		return this;
	}

	public ArrayList<SubContact> getSubContactsList() {

		return subContacts;
	}

	public Bitmap getPhoto(Context context, Integer maxDim) {

		Bitmap photo = null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, this.contactId);
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactUri);
		photo = BitmapFactory.decodeStream(photoDataStream);
		if (photoDataStream != null) {
			try {
				// The bitmap is already decoded, so a failed close does not affect the result.
				photoDataStream.close();
			} catch (IOException e) {
				// nothing to do about this
			}
		}
		return photo;
	}

	/*
	 * 
	 * Getters
	 */

	public String[] getContactNameForVox() {

		String[] names = new String[2];

		// After a match both names are at least "", so these null branches apply only when no sub
		// contact matched.
		if (firstName == null && lastName == null) {

			names[0] = displayName;
			names[1] = "";
		} else if (firstName != null && lastName == null) {

			names[0] = firstName;
			names[1] = "";
		} else if (firstName == null && lastName != null) {

			names[0] = "";
			names[1] = lastName;
		} else {

			names[0] = firstName;
			names[1] = lastName;
		}

		return names;
	}

	public long getContactId() {
		return contactId;
	}

	public long getMainRawContactId() {
		return mainRawContactId;
	}

	public long getDataNameId() {
		return dataNameId;
	}

	public String getLookUpKey() {
		return lookUpKey;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCompanyName() {
		return companyName == null ? "" : companyName;
	}

	/*
	 * 
	 * Helpers
	 */

	public String getFirstLastName() {
		// Example: first "Ann" and last "" gives "Ann"; both empty gives the display name.
		String ret = (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
		ret = ret.trim();
		return ret.length() == 0 ? displayName : ret;
	}
	
	public String getLastFirstName() {
		String ret = (lastName == null ? "" : lastName) + " " + (firstName == null ? "" : firstName);
		ret = ret.trim();
		return ret.length() == 0 ? displayName : ret;
	}

	public String[] getLastFirstNameArray() {

		String[] names = new String[2];

		try {
			// With no names and a null display name, the exception is swallowed and names[0] stays
			// null.
			if (lastName == null && firstName == null) {
				names[0] = displayName.trim();
				names[1] = "";
			} else {

				names[0] = lastName != null ? lastName.trim() : "";
				names[1] = firstName != null ? firstName.trim() : "";
			}

		} catch (NullPointerException npe) {
		}

		return names;
	}

	/**
	 * Takes the ids and names from the first sub contact matching the display name.
	 */
	private void matchSubContact() {

		// find the primary for the displayName
		for (SubContact sc : this.subContacts) {

			if (true == sc.matchesDisplayName(displayName)) { // are they primary

				this.dataNameId = sc.getNameDataId();
				this.mainRawContactId = sc.getSubContactId();

				firstName = sc.getFirstName();
				// Null becomes "" so the getters and name builders treat a matched contact as
				// having names.
				firstName = null == firstName ? "" : firstName;
				lastName = sc.getLastName();
				lastName = null == lastName ? "" : lastName;

				break;
			}
		}
	}

	private void loadSubContacts(Context context) {

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		subContacts = new ArrayList<SubContact>();

		try {

			// run projection query
			cursor = SahContactsPhone.getInstance().queryRawContacts(cr, contactId);
			// Each raw contact row becomes a SubContact; the finally block closes the cursor even
			// after an exception.
			while (true == cursor.moveToNext()) {
				subContacts.add(new SubContact(cr, contactId, cursor));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {

				cursor.close();
			}
		}
	}

}
