/*
 * Routes content URIs to one SQLite table through a UriMatcher. Each operation first resolves the
 * database, which also rejects unmatched URIs. For row URIs, it then narrows the caller's
 * selection to the id taken from the last path segment. Writes notify observers of the URI, and
 * query registers its cursor on that URI so those notifications reach it. The database comes from
 * SahDBAdapter on each request, not in onCreate.
 */
package eu.jalvirix.cordless.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the accounts table of the app's database. accounts and accounts_status are the whole
 * table, accounts/# and accounts_status/# one row by id; insert takes the collection URI only.
 * Without a database, query and insert return null and delete and update return -1.
 */
public class SahDataProvider extends ContentProvider {
	/**
	 * Every column name of the accounts table. query does not use it and passes the caller's
	 * projection unchanged, where null means all columns.
	 */
	public static final String[] accountColumns = { 
		"id", "active", "wizard", "display_name", "priority", "acc_id", "reg_uri", "mwi_enabled",
		"publish_enabled", "reg_timeout", "ka_interval", "pidf_tuple_id", "force_contact",
		"allow_contact_rewrite", "contact_rewrite_method", "contact_params", "contact_uri_params",
		"transport", "default_uri_scheme", "use_srtp", "use_zrtp", "reg_dbr", "rtp_port",
		"rtp_public_addr", "rtp_bound_addr", "rtp_enable_qos", "rtp_qos_dscp",
		"proxy", "reg_use_proxy", "realm", "scheme", "username", "datatype", "data",
		"initial_auth", "auth_algo", "sip_stack", "vm_nbr", "try_clean_reg", "android_group",
		"use_rfc5626", "rfc5626_instance_id", "rfc5626_reg_id",
		"sip_stun_use", "media_stun_use",
		"ice_cfg_use", "ice_cfg_enable",
		"turn_cfg_use", "turn_cfg_enable", "turn_cfg_server", "turn_cfg_user", "turn_cfg_pwd",
		"ipv6_media_use"
	};
	
	
	/**
	 * Codes 1 and 3 are whole-table URIs and 2 and 4 are row URIs. The # segment matches digits
	 * only, so a non-numeric id gives NO_MATCH.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts", 1);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts/#", 2);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts_status", 3);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts_status/#", 4);
	}

	public SahDataProvider() {
	
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabase(uri);
		if (db == null) {
			return -1;
		}
		int count = db.delete("accounts", rowSelection(uri, selection), rowArgs(uri, selectionArgs));
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
		case 3:
			return "vnd.android.cursor.dir/vnd.cordless.account";
		case 2:
		case 4:
			return "vnd.android.cursor.item/vnd.cordless.account";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = getDatabase(uri);
		// Only code 1 is accepted: accounts_status, though a whole-table URI, also returns null.
		if (db == null || uriMatcher.match(uri) != 1) {
			return null;
		}
		long id = db.insert("accounts", null, values);
		// SQLiteDatabase.insert reports failure as -1 rather than throwing.
		if (id < 0) {
			return null;
		}
		// Example: new id 7 on accounts gives accounts/7, which matches code 2 for later row
		// operations.
		Uri rowUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = getDatabase(uri);
		if (db == null) {
			return null;
		}
		Cursor cursor = db.query("accounts", projection, rowSelection(uri, selection), rowArgs(uri, selectionArgs),
				null, null, sortOrder);
		// Lets the cursor see changes notified on this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabase(uri);
		if (db == null) {
			return -1;
		}
		int count = db.update("accounts", values, rowSelection(uri, selection), rowArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The app's database for a URI this provider serves; null for any other URI or when the
	 * database cannot be opened.
	 */
	private SQLiteDatabase getDatabase(Uri uri) {
		if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			return null;
		}
		// Called for its side effect before the static getDatabase; the instance it returns is
		// discarded.
		SahDBAdapter.getInstance(getContext());
		return SahDBAdapter.getDatabase();
	}

	/**
	 * A row URI adds "id=?" to the caller's selection.
	 */
	private static String rowSelection(Uri uri, String selection) {
		int match = uriMatcher.match(uri);
		if (match != 2 && match != 4) {
			return selection;
		}
		// The caller's clause is parenthesised so an OR inside it cannot escape the id filter.
		// Example: "active=1 OR wizard=?" becomes "id=? AND (active=1 OR wizard=?)".
		return TextUtils.isEmpty(selection) ? "id=?" : "id=? AND (" + selection + ")";
	}

	private static String[] rowArgs(Uri uri, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		if (match != 2 && match != 4) {
			return selectionArgs;
		}
		// The id must be argument 0 because its ? comes first in the combined selection. Example:
		// accounts/5 with args {"x"} gives {"5", "x"}; with null args it gives {"5"}.
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[1 + extra];
		args[0] = uri.getLastPathSegment();
		if (extra > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, extra);
		}
		return args;
	}

}
