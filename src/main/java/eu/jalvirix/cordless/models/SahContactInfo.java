/*
 * Resolves a phone number to a contact name. The Android contacts provider is queried first. If it
 * has no match, the app's own database is tried by number, and then by the contact id stored with
 * that phone. The result object exposes its fields publicly and is filled directly by the static
 * lookup.
 */
package eu.jalvirix.cordless.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxPhone;

public class SahContactInfo
{
	public long contactId;
    public String contactName;
    public String number;
    public String label;

    /**
     * Looks the number up in the phone's contacts (phone_lookup). When the phone has no contact
     * for it, contactId stays -1 and contactName is the full name of the station contact holding
     * the number, if any. Never returns null.
     */
    public static SahContactInfo lookupByNumber(Context context,               String number) {
        // Defaults are set before any query, so a failed or empty lookup still returns the number,
        // an id of -1, an empty label and a null contactName.
        SahContactInfo info = new SahContactInfo();
        info.contactId = -1;
        info.number = number;
        info.label = "";
        Cursor cursor = null;
        try {
            // The projection order matters: getLong(0) reads _ID and getString(1) reads
            // DISPLAY_NAME, so reordering this array would swap the columns read below.
            cursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                info.contactId = cursor.getLong(0);
                info.contactName = cursor.getString(1);
            } else {
                SahDBAdapter db = SahDBAdapter.getInstance(context);
                VoxPhone phone = db.getVoxPhone(number);
                // The stored contact id is narrowed to int for the database call, and the contact
                // lookup is skipped when no phone row exists for the number.
                VoxContact contact = (phone != null) ? db.getVoxContact((int) phone.getContactId()) : null;
                if (contact != null) {
                    info.contactName = contact.getContactFullName();
                }
            }
        } catch (Exception e) {
            // Any exception from either lookup is only logged at debug level, and the partly
            // filled info object is still returned.
            SahLog.debug("SahContactInfo", "lookupByNumber: " + e.getMessage());
        } finally {
            // The cursor is closed on both the success path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

}
