/*
 * Keeps raw contacts and data rows in an in-memory SQLite database and answers contact, raw
 * contact, data, phone lookup and photo queries from views over them; unlike the platform
 * provider, each inserted raw contact becomes its own contact and nothing is aggregated.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (ContactsContract), which Robolectric lacks: raw
 * contacts (one contact each) and their data rows in memory, with the contacts, data and
 * phone_lookup views the app reads. A part of the phone, so it runs inside the app's sandbox (not
 * in package standin, which the servers share across sandboxes); the start command and the phone
 * tests register it with Robolectric.setupContentProvider.
 */
public class ContactsStandIn extends ContentProvider {

	private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
	private static final String[] TABLES = { "contacts", "contacts", "raw_view", "raw_view", "data_view", "phone_lookup", "data_view" };

	static {
		String a = ContactsContract.AUTHORITY;
		URIS.addURI(a, "contacts", 0);
		URIS.addURI(a, "contacts/#", 1);
		URIS.addURI(a, "raw_contacts", 2);
		URIS.addURI(a, "raw_contacts/#", 3);
		URIS.addURI(a, "data", 4);
		URIS.addURI(a, "phone_lookup/*", 5);
		URIS.addURI(a, "contacts/#/photo", 6);
		URIS.addURI(a, "contacts/lookup/*", 7);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, deleted INTEGER DEFAULT 0, account_type TEXT, account_name TEXT)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i);
		}
		db.execSQL(data.append(")").toString());
		String name = "(SELECT TRIM(IFNULL(data2, '') || ' ' || IFNULL(data3, '')) FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "')";
		db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, r.contact_id AS lookup, " + name + " AS display_name, "
				+ "CAST(EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + PHONE + "') AS INTEGER) AS has_phone_number FROM raw_contacts r WHERE deleted = 0");
		db.execSQL("CREATE VIEW raw_view AS SELECT r.*, " + name + " AS display_name FROM raw_contacts r");
		db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id AS contact_id, " + name + " AS display_name FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
		db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data3 AS label FROM data_view WHERE mimetype = '" + PHONE + "'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		int match = URIS.match(uri);
		if (match < 0) {
			return null;
		}
		if (match == 1 || match == 3 || match == 5 || match == 6) {
			// A phone lookup here finds only the exact stored number, while the platform provider
			// matches numbers loosely.
			String key = match == 6 ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
			String[] keys = match == 6 ? new String[] { key, PHOTO } : new String[] { key };
			selection = (match == 5 ? "number = ?" : match == 6 ? "contact_id = ? AND mimetype = ?" : "_id = ?")
					+ (selection == null ? "" : " AND (" + selection + ")");
			String[] all = new String[keys.length + (args == null ? 0 : args.length)];
			System.arraycopy(keys, 0, all, 0, keys.length);
			if (args != null) {
				System.arraycopy(args, 0, all, keys.length, args.length);
			}
			args = all;
		}
		return db.query(TABLES[match], projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = URIS.match(uri);
		long id = db.insert(match == 2 ? "raw_contacts" : "data", "_id", values);
		if (match == 2) {
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(URIS.match(uri) == 4 ? "data" : "raw_contacts", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (URIS.match(uri) == 7) { // a contact by its lookup key (here its id): its raw contacts
			return db.delete("raw_contacts", "contact_id = ?", new String[] { uri.getLastPathSegment() });
		}
		// Rows are removed at once here, while the platform provider only marks a raw contact
		// deleted unless a sync adapter asks.
		return db.delete(URIS.match(uri) == 4 ? "data" : "raw_contacts", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
