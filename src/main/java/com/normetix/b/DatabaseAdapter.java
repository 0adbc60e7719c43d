package com.normetix.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's database adapter (db/SahDBAdapter): a subclass hands out the handles of its
 * one SQLite database and closes it.
 */
public abstract class DatabaseAdapter {

	public DatabaseAdapter(Context context) {
	}

	public abstract SQLiteDatabase getWritableDatabase();

	public abstract SQLiteDatabase getReadableDatabase();

	public abstract void close();
}
