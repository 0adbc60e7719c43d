/*
 * Contract for items that turn themselves into ContentValues for a database write.
 */
package eu.jalvirix.cordless.db;

import android.content.ContentValues;

public interface IStorableItem {

	public ContentValues getContentValues();
}
