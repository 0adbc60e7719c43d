package eu.jalvirix.cordless.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;

import java.lang.ref.WeakReference;

/**
 * Looks up the contact photo for a phone number off the main thread and shows it, or the
 * placeholder, in a weakly held ImageView.
 */
public class SahCallLogImageDownloaderTask extends AsyncTask<String, String, Bitmap> {

	/**
	 * The tag used for logging
	 */
	private String phoneNumber;
	/**
	 * The weak reference to the image view used to show the image
	 */
	private WeakReference<ImageView> imageView;
	/**
	 * The weak reference to the context used for the contact queries
	 */
	private WeakReference<Context> contextRef;
	
	
	private static final String[] photoIdProjection = new String[] { 
		ContactsContract.Contacts.PHOTO_ID 
	};
	
	private static final String[] dataProjection = new String[] {
		ContactsContract.Data.DATA15 
	};
	
	public SahCallLogImageDownloaderTask(Context context, ImageView imageView) {
		this.contextRef = new WeakReference<Context>(context);
		this.imageView = new WeakReference<ImageView>(imageView);
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		return loadPhotoInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}
	
	
	/**
	 * Only params[0] is read; an empty params array throws ArrayIndexOutOfBoundsException.
	 */
	protected Bitmap loadPhotoInBackground(String ... params) {
		Bitmap bitmap = null;

		SahLog.debug(phoneNumber, "doInBackground");
		bitmap = loadThumbnail(params[0]);

		return bitmap;
	}
	
	
	protected void showBitmap(Bitmap bitmap) {
		SahLog.debug(phoneNumber, "onPostExecute");

		// Display the downloaded image into the ImageView
		// If the request was canceled the bitmap is dropped and the
		// placeholder image is shown instead
		if (isCancelled()) {
			bitmap = null;
		}
		
		// The view is held weakly so a recycled or destroyed view can be collected; if the
		// reference or its target is null, nothing is shown.
		if (imageView != null) {
			final ImageView imageViewObj = imageView.get();
			
			if (imageViewObj != null) {
				if (null != bitmap) {
					SahLog.debug(phoneNumber, "onPostExecute: set Image");
					
					try {
						imageViewObj.setImageBitmap(bitmap);
					} catch (Exception ex) {
						// A failing setImageBitmap falls back to the same placeholder as a missing
						// photo.
						SahLog.debug(phoneNumber, "onPostExecute: exception e " + ex.getMessage());
						imageViewObj.setImageDrawable(imageViewObj.getContext().getResources().getDrawable(R.drawable.picture_unknown));
					}
				}
				else {
					SahLog.debug(phoneNumber, "onPostExecute: set picture_unknown");
					imageViewObj.setImageDrawable(imageViewObj.getContext().getResources().getDrawable(R.drawable.picture_unknown));
				}
			}
		}
	}

	/**
	 * Load thumbnail.
	 *
	 * @param number the number of the thumbnail we want to load
	 * @return the bitmap or null if none
	 */
	public Bitmap loadThumbnail(final String number) {
		// Returns null when no contact matches or the matched contact has no decodable photo.
		final Integer thumbnailId = fetchPhotoId(number);

		if (thumbnailId != null) {
			final Bitmap thumbnail = loadPhotoBitmap(thumbnailId);
			if (thumbnail != null) {
				return thumbnail;
			}
		}
		
		return null;
	}

	
	/**
	 * Fetch the photo id of the first contact matching the number.
	 *
	 * @param number the number of the thumbnail we want to load
	 * @return the photo id or null
	 */
	private Integer fetchPhotoId(final String number) {
		Integer thumbnailId = null;
		// The number is URI-encoded so characters such as '+' and spaces stay in one path segment,
		// e.g. "+49 1" becomes "%2B49%201".
		final Uri phoneNumberUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number));
		
		SahLog.debug(phoneNumber, "fetchThumbnailId number = " + number + " uri = " + phoneNumberUri);
		
		// With several matching contacts, sorting by display name makes the alphabetically first
		// one win.
		final Cursor cursor = contextRef.get().getContentResolver().query(
				phoneNumberUri,
				photoIdProjection, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					thumbnailId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				}
			} finally {
				// Closed in finally, so the cursor is released even when reading the column
				// throws.
				cursor.close();
			}
		}

		return thumbnailId;
	}

	/**
	 * Load photo bitmap.
	 *
	 * @param thumbnailId the thumbnail id to load
	 * @return the bitmap
	 */
	final Bitmap loadPhotoBitmap(final int thumbnailId) {
		Bitmap bitmap = null;
		// PHOTO_ID is the id of a row in the Data table, so the photo is read from Data rather
		// than from the contact.
		final Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, thumbnailId);
		// DATA15 holds the photo bytes of a photo data row; the blob may be null when the row has
		// no image.
		final Cursor cursor = contextRef.get().getContentResolver().query(uri, dataProjection, null, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					final byte[] thumbnailBytes = cursor.getBlob(0);

					if (thumbnailBytes != null) {
						// decodeByteArray returns null for bytes it cannot decode, which the
						// caller treats like a missing photo.
						bitmap = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
					}
				}
			} finally {
				cursor.close();
			}
		}

		return bitmap;
	}
	
	
}
