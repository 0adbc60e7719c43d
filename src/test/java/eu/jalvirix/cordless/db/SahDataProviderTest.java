/*
 * Checks the accounts content provider and the database upgrade through the real application. The
 * first test reads the default account that the app stored at start, first by selection and then
 * by id. It also checks that an id with no row gives an empty cursor, and that an unknown path
 * gives null. The second test replaces the database with an older schema at version 17 and checks
 * that the adapter's insert and queries work after it reopens the database. Each test sets the
 * device id before the lazily made application is first touched.
 */
package eu.jalvirix.cordless.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;

import com.normetix.c.DbStrings;
import com.normetix.models.VoiceMailNotice;

import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.constants.AccountConstants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The accounts provider, as CordlessApplication.onCreate queries it at the app's start. The app is
 * made lazily, so that it starts with the Android id a device has and Robolectric leaves unset.
 */
@RunWith(SandboxRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SahDataProviderTest {

	@Test
	public void appStartStoresTheDefaultAccountThatTheProviderServes() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The account's user name is derived from the application, so the expected ids are built
		// from it and not written out.
		String user = AccountConstants.getUserName(RuntimeEnvironment.getApplication());
		// Exactly one active account must exist after start.
		Cursor cursor = resolver.query(VoiceMailNotice.ACCOUNTS_URI, DbStrings.getValues(), "active=?",
				new String[] { "1" }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The account id wraps the user in a sip uri on the gateway host, and registration uses
		// port 5060.
		assertEquals("<sip:" + user + "@gateway.example>", cursor.getString(cursor.getColumnIndex("acc_id")));
		assertEquals("sip:gateway.example:5060", cursor.getString(cursor.getColumnIndex("reg_uri")));
		// The row's id drives the by-id queries below.
		long id = cursor.getLong(cursor.getColumnIndex("id"));
		cursor.close();

		// one row by id, under both paths; the id joins the caller's selection
		cursor = resolver.query(Uri.parse("content://eu.jalvirix.cordless.db/accounts_status/" + id),
				VoiceMailNotice.PROJECTION, "active=?", new String[] { "1" }, null);
		cursor.moveToFirst();
		assertEquals(user, new VoiceMailNotice(cursor).username);
		cursor.close();
		// The next id has no row, so the query returns an empty cursor, not null.
		cursor = resolver.query(Uri.parse("content://eu.jalvirix.cordless.db/accounts/" + (id + 1)), null, null, null, null);
		assertEquals(0, cursor.getCount());
		cursor.close();
		// A path the provider does not serve gives null, not a cursor.
		assertNull(resolver.query(Uri.parse("content://eu.jalvirix.cordless.db/calls"), null, null, null, null));
	}

	/** A database that an older version left (fon favourites without zoom, an older camera table) is upgraded on open. */
	@Test
	public void anOldDatabaseIsUpgradedOnOpen() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// The adapter is closed so that the file can be deleted and replaced while no connection
		// holds it.
		SahDBAdapter adapter = SahDBAdapter.getInstance(RuntimeEnvironment.getApplication());
		adapter.close();
		File file = RuntimeEnvironment.getApplication().getDatabasePath("eu.jalvirix.cordless.db");
		SQLiteDatabase.deleteDatabase(file);
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE voxcontacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_contact_id INTEGER);");
		old.execSQL("CREATE TABLE voxnumbers (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_number_id INTEGER);");
		old.execSQL("CREATE TABLE fonthotspot (_id INTEGER PRIMARY KEY AUTOINCREMENT,fon_lat TEXT,fon_lon TEXT,fon_address TEXT,fon_country TEXT,fon_location TEXT);");
		// One hotspot row in the old schema, which has no zoom column, must survive the upgrade.
		old.execSQL("INSERT INTO fonthotspot (fon_lat,fon_lon) VALUES ('45.1','9.2');");
		old.execSQL("CREATE TABLE camerahosts (camera_mac_address TEXT PRIMARY KEY,camera_hostname TEXT,camera_port INTEGER,camera_ip_address TEXT);");
		// Version 17 makes the adapter run its upgrade on the next open.
		old.setVersion(17);
		old.close();

		// This insert passes a zoom of 18, so it needs the upgraded table; the count of 2 shows
		// the old row was kept.
		assertTrue(adapter.insertFonHotspot(51.5f, -0.12f, "10 Downing Street", "UK", "London", 18f));
		assertEquals(2, adapter.getNumberFonHotspot());
		// The camera host query must return a cursor on the upgraded camera table.
		Cursor cameras = adapter.queryCameraHosts();
		assertNotNull(cameras);
		cameras.close();
	}
}
