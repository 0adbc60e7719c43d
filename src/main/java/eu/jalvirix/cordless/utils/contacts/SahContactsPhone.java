/*
 * Wraps the Android contacts provider behind one shared instance: the query methods hand back
 * cursors over contacts, raw contacts and their name, phone and organization rows, and the insert
 * methods add a new contact as one batch. Each cursor goes to the caller, who must close it;
 * several queries swallow a NullPointerException and then return null. Every insert batch puts the
 * raw contact first and has each later data row point back to it by index 0, so all rows land
 * under the same new raw contact. When the batch throws, null is returned.
 */
package eu.jalvirix.cordless.utils.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxPhone;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SahContactsPhone {

	private String tag = "ContactsWrapper2";
	/**
	 * Built eagerly when the class loads; the class holds no per-call state, so callers share this
	 * one object.
	 */
	private static final SahContactsPhone instance = new SahContactsPhone();
	public static SahContactsPhone getInstance() {
		return instance;
	}

	/**
	 * Returns only named contacts that have a phone number, sorted by display name ignoring case;
	 * the result is null if the query throws a NullPointerException.
	 */
	public Cursor queryContacts (Context context){
		Cursor cursor=null;
		try {
			cursor =  context.getContentResolver().query(
					Uri.withAppendedPath(Contacts.CONTENT_URI, ""),
					SahContacts.basicProjection,
					Contacts.HAS_PHONE_NUMBER + "=\'1\' AND " + Contacts.DISPLAY_NAME + " IS NOT NULL",
					null,
					Contacts.DISPLAY_NAME + " COLLATE NOCASE");

		} catch (NullPointerException e) {
		}

		return cursor;
    }

	/**
	 * The name is bound as a LIKE argument wrapped in percent signs, so "ann" also matches
	 * "Joanna"; any % or _ inside displayName acts as a wildcard too. A null displayName drops
	 * that filter and gives the same rows as queryContacts.
	 */
	public Cursor queryContactsByName (Context context, String displayName){
		Cursor cursor=null;
		try {
			cursor =  context.getContentResolver().query(
					Uri.withAppendedPath(Contacts.CONTENT_URI, ""),
					SahContacts.basicProjection,
					Contacts.HAS_PHONE_NUMBER + "=\'1\' AND " + Contacts.DISPLAY_NAME + " IS NOT NULL "
							+ (displayName!=null?" AND "+ Contacts.DISPLAY_NAME + " LIKE ?":""),
					displayName!=null ? new String[]{"%" + displayName + "%"} : null,
					Contacts.DISPLAY_NAME + " COLLATE NOCASE");

		} catch (NullPointerException e) {
		}

		return cursor;
    }


    /**
     * Lists the raw contacts of one aggregate contact, leaving out those flagged as deleted; a
     * null resolver yields null rather than a query.
     */
    public Cursor queryRawContacts(ContentResolver cr, long contactId) {
        Cursor cursor=null;
        if (cr != null)
            cursor = cr.query(
            		Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, ""),
            		SahContacts.nameProjection,
            		ContactsContract.RawContacts.CONTACT_ID + "=? AND "
                            + ContactsContract.RawContacts.DELETED + "=?",
                    new String[]{String.valueOf(contactId), "0"},
                    null);

        return cursor;
    }

    /**
     * The id is a raw contact id, not an aggregate one, and only structured-name rows are
     * selected.
     */
    public Cursor queryNameData(ContentResolver cr, long cid) {
        Cursor cursor=null;
        try {
            cursor = cr.query(
    		    Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, ""),
    		    SahContacts.dataProjection,
        		Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
        		new String[]{String.valueOf(cid), StructuredName.CONTENT_ITEM_TYPE},
                 null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Selects phone rows of one raw contact, skipping rows whose number is null, so every row read
     * from the cursor carries a number.
     */
    public Cursor queryPhoneData(ContentResolver cr, long cid) {
        Cursor cursor=null;
        try {
            cursor = cr.query(
            		Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, ""),
            		SahContacts.dataProjection,
            		Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL",
            		new String[]{String.valueOf(cid), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);
        } catch (NullPointerException e) {
        }

        return cursor;
    }
    
    
    /**
     * On return the cursor is either null or already moved to its single row, so callers can read
     * columns at once. A contact id with no match closes the cursor and gives null; a null cursor
     * from the query throws at moveToNext and is caught, also giving null.
     */
    public Cursor queryContactById( Context context, long contactId ) {

        Cursor cursor=null;

        try {
            cursor = context.getContentResolver().query(
    		    Uri.withAppendedPath(Contacts.CONTENT_URI, ""),
    		    SahContacts.basicProjection,
        		Contacts._ID + "=?",
        		new String[]{String.valueOf(contactId)},
                 null);
            if( cursor.moveToNext() != true ) {
                cursor.close();
                cursor = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return cursor;

    }
	
    
    /**
     * Unlike the name and phone queries, this one filters on the aggregate contact id and, with a
     * null projection, returns every column.
     */
    public Cursor queryOrganizationData( Context context, long contactId )
    {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI, null,
                Organization.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?",
                new String[] {ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, String.valueOf(contactId)}, null);

        return cursor;
    }


    /**
     * Success means the batch ran and its first result, the raw contact row, exists.
     */
    public boolean insertContact( Context context, VoxContact vcontact ) {
        ContentProviderResult[] res = applyRawContactInsert(context, vcontact);

        boolean result = false;
        if( res != null && res[0] != null ) {
            result = true;
        }

        return result;
    }
    
    
    
    public ContentProviderResult[] insertContactWithDetails( Context context, VoxContact contact, ArrayList<Phone> numbers, String company, Bitmap contactImg ) {
        ContentProviderResult[] res = coreInsertContact( context, contact, numbers, company, contactImg );

        return res;
    }
    
    /**
     * Yields -1 when the batch fails or the raw contact id can't be parsed.
     */
    public long insertContactAndGetId( Context context, VoxContact vcontact ) {
        long newContactId = -1;
        ContentProviderResult[] res = applyRawContactInsert(context, vcontact);

        if( res != null && res[0] != null ) {
            long rawId = -1;
            // The id is taken from the text of the first result: the characters after the last '/'
            // up to, but not including, the final character, so a string ending in "/42)" gives
            // 42.
            String uriString = res[0].toString();

            try {
                rawId = Long.parseLong( uriString.substring( uriString.lastIndexOf('/') + 1, uriString.length() - 1 ) );
                getContactIdForRawContact(context, rawId);
                newContactId = getContactIdForRawContact(context, rawId);
            } catch( NumberFormatException nfe) {
                //nothing to do here, -1 will be returned
            }
        }

        return newContactId;

    }
    
    /**
     * Builds the batch from the contact's first and last name plus one phone row per number, with
     * no company and no photo.
     */
    private ContentProviderResult[] applyRawContactInsert( Context context, VoxContact vcontact)
    {
        ContentProviderResult[] res = null;

        ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
        // Always 0, since the list is empty here; the later rows use it as a back-reference to the
        // raw contact created by the first operation.
        int rawContactInsertIndex = ops.size();
        // A null account type and name create the raw contact without any account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add( ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, vcontact.getContactFirstName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, vcontact.getContactLastName())
                .build());

        for(VoxPhone phone : vcontact.getContactNumbersList()) {

            ops.add( ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhoneNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getPhoneNumberTypeForDevice())

                    .build());
        }

        // A failed batch leaves res null, which both public callers take as failure.
        try {
            res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }

        return res;
    }
    
    
    /**
     * Each pass rebuilds the whole batch, because a failed applyBatch leaves nothing usable to
     * resend.
     */
    public ContentProviderResult[] coreInsertContact( Context context, VoxContact vcontact, ArrayList<Phone> numbers, String company, Bitmap bitmap ) {

        // keeps retrying with a halved JPEG quality until the batch is applied
        boolean smartphone = true;
        int quality = 100;
        Bitmap photo = bitmap;
        ContentProviderResult[] res =  null;
        // With a photo, quality runs 100, 50, 25, 12, 6, 3 and then drops to 1, so there are at
        // most six attempts. Without a photo there is exactly one.
        while( smartphone && quality >= 2 ) {
            SahLog.debug(tag, "coreInsertionPhoneNumberInAb");
            ArrayList <ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
            int rawContactInsertIndex = ops.size();
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
            		.withValue(RawContacts.ACCOUNT_TYPE, null)
            		.withValue(RawContacts.ACCOUNT_NAME, null)
            		.build());
            ops.add( ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            		.withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
            		.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

            		.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, vcontact.getContactFirstName())
            		.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, vcontact.getContactLastName())
            		.build());

            // A null or empty company adds no organization row.
            if( company != null ) {
                if( company.isEmpty() != true ) {
                    ops.add( ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                            .build());
                }
            }
            // The photo is shrunk in the same pass that uses it: this try sends the bytes made at
            // the current quality, and the halved quality is only used in the next pass.
            if( photo != null ) {
                  ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, quality, bs);
                    quality /= 2;

                    byte[] photoData = bs.toByteArray();
                    // The next pass compresses this decoded JPEG rather than the first bitmap, so
                    // losses build up from pass to pass; if decoding yields null, later passes
                    // send no photo and a further failure ends the loop.
                    photo = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);

                    SahLog.debug(tag, "coreInsertionPhoneNumberInAb inserting photo");
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.CommonDataKinds.Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoData)
                            .build());
            }

            for(Phone phone : numbers) {
            	SahLog.debug(tag, "coreInsertionPhoneNumberInAb adding number : " + phone.getPhoneNumber());
                ops.add( ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhoneNumber())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getPhoneType())
                        .build());
            }
            // Clearing the flag on success is the only way the loop ends early with a result.
            try {
            	res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                smartphone = false;
            } catch (RemoteException e) {
           	 SahLog.debug(tag, "coreInsertionPhoneNumberInAb exception = "+SahUtils.exceptionToString(e));
            	// only a smaller photo can change the outcome of a retry
            	smartphone = photo != null;
            	res = null;
            } catch (OperationApplicationException e) {
           	 SahLog.debug(tag, "coreInsertionPhoneNumberInAb exception = "+SahUtils.exceptionToString(e));
            	smartphone = photo != null;
            	res = null;
            }
        }
        // Null here means every attempt failed.
        return res;
}
    
    /**
     * Returns -1 when the cursor is null or has no row.
     */
    private long getContactIdForRawContact(Context context, long rawContactId){
        Cursor contactIdCursor = context.getContentResolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), null, null, null, null);
        long contactId = -1L;
        if(contactIdCursor!=null)
            if(true == contactIdCursor.moveToFirst()){
                contactId =  contactIdCursor.getLong(contactIdCursor.getColumnIndex(RawContacts.CONTACT_ID));
                contactIdCursor.close();
            }
        return contactId;
    }
}
