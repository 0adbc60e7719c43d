/*
 * Holds a contact's ids, first, last and full name, and its phone list, and writes the contact as
 * ContentValues for storage. A contact is built from a contact cursor read by column position,
 * optionally with a second cursor of phone rows. Every path runs reset first, so the phone list is
 * never null after construction. The stored full name and the title character are recomputed from
 * the first and last names when values are written. addPhone and appendPhone both tag the phone
 * with this contact's id before adding it.
 */
package eu.jalvirix.cordless.vox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import eu.jalvirix.cordless.constants.VoxDataConstants;
import eu.jalvirix.cordless.db.IStorableItem;

import java.util.ArrayList;

public class VoxContact implements IStorableItem {

	private int contactKeyId;
	private int contactId;
	private String firstName;
	private String lastName;
	private String fullName;
	private ArrayList<VoxPhone> contactNumbersList = null;

	public VoxContact() {
		reset();
	}

	/**
	 * Phones are loaded only when the contact row gave real ids; after a null cursor both ids stay
	 * -1 and no phones are read.
	 */
	public VoxContact(Context context, Cursor contactCursor,
			Cursor mergedNumbersCursor) {
		loadFromCursor(contactCursor);
		if ((-1 != contactKeyId) && (-1 != contactId)) {
			loadPhones(context, mergedNumbersCursor);
		}
	}

	public VoxContact(Cursor contact) {
		loadFromCursor(contact);
	}

	/**
	 * Phones whose number is null are not added; appendPhone accepts them.
	 */
	public void addPhone(VoxPhone number) {
		if (null != number) {
			if (null != number.getPhoneNumber()) {
				number.setContactId(contactId);
				contactNumbersList.add(number);
			}
		}
	}

	public void reset() {
		contactKeyId = -1;
		contactId = -1;
		firstName = "";
		lastName = "";
		fullName = "";
		if (null == contactNumbersList) {
			contactNumbersList = new ArrayList<VoxPhone>();
		} else {
			contactNumbersList.clear();
		}
	}

	public void clearPhones() {
		if (null != contactNumbersList) {
			contactNumbersList.clear();
		}
	}

	public void appendPhone(VoxPhone number) {
		if (null != number) {
			if (null!= contactNumbersList) {
				number.setContactId(contactId);
				contactNumbersList.add(number);
			}
		}
	}

	/**
	 * The title character is the uppercased first letter of the first name when it is A to Z, so
	 * "anna" gives "A". An empty name, a digit or a letter such as "é" gives
	 * VoxDataConstants.separator instead.
	 */
	@Override
	public ContentValues getContentValues() {

		ContentValues contentvaluesContact = new ContentValues();
		if (null != contentvaluesContact) {
			contentvaluesContact.put("vox_contact_id", contactId);
			contentvaluesContact.put("vox_contact_firstname",
					firstName);
			contentvaluesContact.put("vox_contact_lastname", lastName);
			contentvaluesContact.put("vox_contact_fullname", getContactFullName());
			String charval = null;
			if (!TextUtils.isEmpty(firstName)){
				charval = firstName.substring(0,1).toUpperCase();
			}
			if (charval == null || !charval.matches("[A-Za-z]")) {
				charval = "" + VoxDataConstants.separator;
			}			
			contentvaluesContact.put("vox_merged_title_char", charval );
		}

		return contentvaluesContact;
	}

	public ArrayList<VoxPhone> getContactNumbersList() {
		return contactNumbersList;
	}

	public String[] getVoxContactNameForVox() {
		String[] nameArray = new String[2];
		nameArray[0] = firstName;
		nameArray[1] = lastName;
		return nameArray;
	}

	/**
	 * Last name comes first at index 0, and null parts become "".
	 */
	public String[] getLastFirstNameArray() {
		String[] nameArray = { "", "" };
		if ((null != lastName) || (null != firstName)) {
			nameArray[0] = (null != lastName) ? lastName : "";
			nameArray[1] = (null != firstName) ? firstName : "";
		}
		return nameArray;
	}

	public String[] getFirstLastNameArray() {
		String[] nameArray = { "", "" };
		if ((null != lastName) || (null != firstName)) {
			nameArray[1] = (null != lastName) ? lastName : "";
			nameArray[0] = (null != firstName) ? firstName : "";
		}
		return nameArray;
	}

	public void setContactId(String value) {
		if (value != null) {
			if (value.length() != 0) {
				try {
					contactId = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setContactLastName(String lastname) {
		if (lastname != null) {
			lastName = lastname;
		}
	}

	/**
	 * Unlike the last-name setter, this stores null as an empty name.
	 */
	public void setContactFirstName(final String name) {
		firstName = (name != null) ? name : "";
	}
	/**
	 * Trimming drops the space when one part is empty, so "Anna" with no last name gives "Anna".
	 */
	private void updateFullName() {
		fullName = firstName + " " + lastName; fullName = fullName.trim();
	}

	public String getContactLastName() {
		return lastName;
	}

	public String getContactFirstName() {
		return firstName;
	}
	/**
	 * Rebuilds the name from its parts each time, so a full name loaded from the cursor is
	 * replaced on the first read.
	 */
	public String getContactFullName() {
		updateFullName();
		return fullName;
	}

	public int getContactKeyId() {
		return contactKeyId;
	}

	public int getContactId() {
		return contactId;
	}

	public String formatName(boolean firstNameFirst) {
		String name;
		if (true == firstNameFirst) {
			name = (firstName + " " + lastName).trim();
		} else {
			name =  (lastName + " " + firstName).trim();
		}
		return name;
	}

    /**
     * Clears the list and then adds one VoxPhone for each row left after the cursor's current
     * position. A null cursor throws inside the try, so the list stays empty.
     */
    public void loadPhones(Context context, Cursor phones) {
        try {
            contactNumbersList.clear();
            while (phones.moveToNext()) {
                contactNumbersList.add(new VoxPhone(context, phones));
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Column order is fixed: key id at 0, contact id at 1, last name at 2, first name at 3 and
	 * full name at 4. Null names become "", but the full name is kept as read.
	 */
	private void loadFromCursor(Cursor contact) {
		reset();
		if (null != contact) {
			contactKeyId = contact.getInt(0);
			contactId = contact.getInt(1);
			firstName = contact.getString(3);
			if (firstName == null) {
				firstName = "";
			}
			lastName = contact.getString(2);
			if (lastName == null) {
				lastName = "";
			}
			fullName = contact.getString(4);

		}
	}
}
