package com.normetix.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A SIP account: one row of the accounts table, served at ACCOUNTS_URI by db/SahDataProvider. The
 * notifier shows voicemail for an account, hence the name its callers give it.
 */
public class VoiceMailNotice {

	public static final Uri ACCOUNTS_URI = Uri.parse("content://eu.jalvirix.cordless.db/accounts");

	/**
	 * The columns the row constructor reads, in this order.
	 */
	public static final String[] PROJECTION = { "id", "display_name", "acc_id", "reg_uri", "username", "data", "realm",
			"proxy", "active", "priority", "scheme", "datatype" };

	public long id = -1;
	public String displayName;
	public String accId;
	public String regUri;
	public String username;
	public String data;
	public String realm;
	public String proxy;
	public boolean active;
	public int priority;
	public String scheme;
	public int datatype;

	public VoiceMailNotice() {
	}

	/**
	 * Reads the current row of a cursor made with PROJECTION.
	 */
	public VoiceMailNotice(Cursor cursor) {
		id = cursor.getLong(0);
		displayName = cursor.getString(1);
		accId = cursor.getString(2);
		regUri = cursor.getString(3);
		username = cursor.getString(4);
		data = cursor.getString(5);
		realm = cursor.getString(6);
		proxy = cursor.getString(7);
		active = cursor.getInt(8) == 1;
		priority = cursor.getInt(9);
		scheme = cursor.getString(10);
		datatype = cursor.getInt(11);
	}

	/**
	 * The row's values; the id is left out while it is unset, so an insert gets a new one.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		if (id != -1) {
			values.put("id", id);
		}
		values.put("display_name", displayName);
		values.put("acc_id", accId);
		values.put("reg_uri", regUri);
		values.put("username", username);
		values.put("data", data);
		values.put("realm", realm);
		values.put("proxy", proxy);
		values.put("active", active ? 1 : 0);
		values.put("priority", priority);
		values.put("scheme", scheme);
		values.put("datatype", datatype);
		return values;
	}
}
