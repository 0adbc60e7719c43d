/*
 * Joins a phone contact with the vox contacts linked to it in the app database, or holds a lone
 * vox contact. The constructor loads from whichever id is not -1. getContactType reports what is
 * present: -1 nothing, 0 phone only, 1 vox only, 2 both. getContactPhones relies on that type, and
 * save hands the object to the adapter.
 */
package eu.jalvirix.cordless.utils.contacts;

import android.content.Context;
import android.database.Cursor;

import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxPhone;

import java.util.ArrayList;

public class MergedContact {

	private Contact smartphoneContact = null;;
	private ArrayList<VoxContact> voxContacts = null;

	/**
	 * Standard constructor.
	 */
	public MergedContact() {
	}

	public MergedContact(Context context, SahDBAdapter dbAdapter, long contactId, int voxContactId) {

		SahContactsPhone sahContact = SahContactsPhone.getInstance();

		// Exactly one id must be -1; if both or neither are, nothing is loaded and the type is -1.
		if ((-1 != contactId) && (-1 == voxContactId)) { // load from contactId

			// load smartphone contact
			Cursor cursor = sahContact.queryContactById(context, contactId);

			// A null cursor leaves both parts null, so the type is -1.
			if (null != cursor) {
				smartphoneContact = new Contact(context, cursor);
				cursor.close();

				// bind context to all of the rc records
				smartphoneContact.bindContext(context);

				// load vox contacts
				Cursor mergedCursor = dbAdapter.queryMergedNumbers(contactId);
				// The vox list is created only when merged rows exist, so a phone contact without
				// links stays type 0.
				if ((null != mergedCursor) && (0 < mergedCursor.getCount())) {
					voxContacts = new ArrayList<VoxContact>();

					while (true == mergedCursor.moveToNext()) {

						// Column 2 of each merged row is taken as the vox contact id, and only the
						// first row found for it is used.
						Cursor voxCursor = dbAdapter.queryVoxContactById(mergedCursor.getInt(2));

						if (null != voxCursor) {
							if (true == voxCursor.moveToNext()) {
								voxContacts.add(new VoxContact(voxCursor));
							}
						}

						if (null != voxCursor) {
							voxCursor.close();
						}
					}

				}

				if (null != mergedCursor) {
					mergedCursor.close();
				}

				// smartphone contact organization data
				Cursor organizationCursor = sahContact.queryOrganizationData(context, contactId);
				if (null != organizationCursor) {
					smartphoneContact.setCompanyName(organizationCursor);
					organizationCursor.close();
				}
			}

		} else if ((-1 == contactId) && (-1 != voxContactId)) { // load from voxContactId

			// query vox contacts for voxContactId
			Cursor voxContactCursor = dbAdapter.queryVoxContactById(voxContactId);
			// If the vox row is missing, the list stays null and the type is -1.
			if (null != voxContactCursor) {
				if (true == voxContactCursor.moveToNext()) {

					// add vox contact
					voxContacts = new ArrayList<VoxContact>();
					VoxContact voxContact = new VoxContact(voxContactCursor);
					Cursor voxPhonesCursor = dbAdapter.queryVoxNumbersByContactId("" + voxContactId);
					voxContact.loadPhones(context, voxPhonesCursor);
					voxContacts.add(voxContact);

					if (null != voxPhonesCursor) {
						voxPhonesCursor.close();
					}
				}
			}

			if (null != voxContactCursor) {
				voxContactCursor.close();
			}
		}
	}

	public int getContactType() {

		// error
		if ((null == smartphoneContact) && (null == voxContacts)) {
			return -1; // error
		}
		// for well formed contacts smartphoneContact != null && voxContacts !=
		// null
		else if ((null != smartphoneContact) && (null != voxContacts)) {
			return 2; // means both
		} else if (null != smartphoneContact) {
			return 0; // only smartphone contact
		}

		return 1; // means voxContacts != null
	}

	/**
	 * Drops both parts, so getContactType then returns -1.
	 */
	public void clear() {

		if (null != smartphoneContact) {
			smartphoneContact = null;
		}

		if (null != voxContacts) {
			voxContacts = null;
		}
	}

	/*
	 * Setters
	 */

	public void setSmartphoneContact(Contact contact) {

		smartphoneContact = contact;
	}

	public void addVoxContact(VoxContact contact) {

		// Null contacts are ignored; the list is created on the first add.
		if (null != contact) {

			if (null == voxContacts) {
				voxContacts = new ArrayList<VoxContact>();

				if (null == voxContacts) {
					return;
				}
			}
			voxContacts.add(contact);
		}
	}

	/*
	 * Getters
	 */

	public Contact getSmartphoneContact() {

		return smartphoneContact;
	}

	public ArrayList<VoxContact> getVoxContactsList() {

		return voxContacts;
	}

	/**
	 * Saves this contact through the given adapter.
	 */
	public void save(SahDBAdapter dbAdapter) {

		if (null != dbAdapter) {
			// A null adapter makes save do nothing.
			dbAdapter.saveMergedContact(this);
		}
	}

	/*
	 * Helpers
	 */

	public ArrayList<VoxPhone> getContactPhones(Context context, SahDBAdapter dbAdapter) {

		ArrayList<VoxPhone> list = null;

		// Type -1 yields null, so callers must handle a missing list.
		if (-1 == getContactType()) // error
		{
			list = null;

		} else if (1 == getContactType()) // single vox contact
		{
			// For a vox-only contact, the first vox contact's own number list is returned.
			list = voxContacts.get(0).getContactNumbersList();

		} else
		// merged contact
		{
			// Types 0 and 2 read the numbers linked to the phone contact id, so dbAdapter must not
			// be null here.
			list = new ArrayList<VoxPhone>();
			Cursor voxPhonesCursor = dbAdapter.queryVoxNumbersOfMergedContact(smartphoneContact.getContactId());

			if (null != voxPhonesCursor) {
				while (true == voxPhonesCursor.moveToNext()) {
					list.add(new VoxPhone(context, voxPhonesCursor));
				}
				voxPhonesCursor.close();
			}
		}

		return list;
	}
}
