/*
 * Gives ImageWorker each contact's photo: the data is parsed as a contact id, the Contacts
 * provider opens that contact's photo stream, and BitmapFactory decodes it, closing the stream
 * afterwards; a contact with no photo gives null.
 */
package eu.jalvirix.cordless.utils.imagecache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo of a phone contact, the data being the contact id (as text or number).
 */
public class ContactImageLoader extends ImageWorker {

	private final ContentResolver resolver;

	public ContactImageLoader(Context context) {
		super(context);
		resolver = context.getContentResolver();
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		long contactId;
		try {
			// String.valueOf handles a Long id and a text id alike; null data becomes "null",
			// which fails to parse like any other non-number and yields null.
			contactId = Long.parseLong(String.valueOf(data));
		} catch (NumberFormatException e) {
			return null;
		}
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
	}
}
