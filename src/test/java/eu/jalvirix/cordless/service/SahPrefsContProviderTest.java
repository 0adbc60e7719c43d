/*
 * Checks the preferences content provider through the app's ContentResolver, with one preference
 * key for both tests. A query passes the value's Java class name as its selection and the answer
 * sits in column 1 of the first row. An update sends a "value" entry under the same selection and
 * returns the count of rows changed. The first test moves the key from unset to false to true; the
 * second stores an integer and reads it back.
 */
package eu.jalvirix.cordless.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import eu.jalvirix.cordless.SandboxRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The preferences provider, whose answers rest on PrefsStore telling an unset value from false. */
@RunWith(SandboxRunner.class)
public class SahPrefsContProviderTest {

	private static final Uri PREF = Uri.parse("content://eu.jalvirix.cordless.prefs/preferences/enable_incoming_calls");

	/**
	 * Returns null when the provider gives no cursor at all. Otherwise it takes column 1 of the
	 * first row, as an Integer if the column is typed integer and as a String otherwise.
	 */
	private Object read(String type) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(PREF, null, type, null, null);
		if (cursor == null) {
			return null;
		}
		cursor.moveToFirst();
		Object value = cursor.getType(1) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getInt(1) : cursor.getString(1);
		cursor.close();
		return value;
	}

	@Test
	public void unsetIsToldFromFalse() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// An unset Boolean reads as -1, so a stored false (0) can be told apart from it.
		assertEquals(-1, read("java.lang.Boolean"));
		assertNull(read("java.lang.Float"));

		ContentValues values = new ContentValues();
		values.put("value", false);
		// One row changed means the provider took the write.
		assertEquals(1, resolver.update(PREF, values, "java.lang.Boolean", null));
		assertEquals(0, read("java.lang.Boolean"));
		values.put("value", true);
		resolver.update(PREF, values, "java.lang.Boolean", null);
		assertEquals(1, read("java.lang.Boolean"));
	}

	@Test
	public void integerUpdateIsStoredAndReadBack() {
		ContentValues values = new ContentValues();
		values.put("value", 42);
		assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(PREF, values, "java.lang.Integer", null));
		assertEquals(42, read("java.lang.Integer"));
	}
}
