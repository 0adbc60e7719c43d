/*
 * Exposes the app's preferences through a content provider. Three URI forms are handled: the whole
 * list, one named preference, and a reset. Reads and writes of a single preference go through
 * PrefsStore with a value type. The type comes from the selection argument as a Java class name,
 * or from PrefsStore.findClass when the selection is empty. Listing and deleting read the default
 * SharedPreferences directly.
 */
package eu.jalvirix.cordless.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.normetix.c.PrefsStore;

import eu.jalvirix.cordless.utils.LogSipUtils;

import java.util.Map;

public class SahPrefsContProvider extends ContentProvider {
	
	private PrefsStore prefs;
	
	/**
	 * Codes are 1 for "preferences", 2 for "preferences/NAME" and 3 for "raz". Any other URI
	 * yields NO_MATCH.
	 */
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		// The store is the default preferences file. "raz" resets it whole, preferences/NAME drops
		// one preference.
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getContext());
		switch(uriMatcher.match(uri)){
		case 2: {
			String name = uri.getLastPathSegment();
			boolean present = shared.contains(name);
			shared.edit().remove(name).commit();
			// commit writes synchronously. The result is 1 only if the name existed before
			// removal.
			return present ? 1 : 0;
		}
		case 3: {
			// The entry count is taken before clearing, so it reports how many preferences were
			// removed.
			int count = shared.getAll().size();
			shared.edit().clear().commit();
			return count;
		}
		default:
			return 0;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues arg1) {
		// Inserting is not supported, so this always returns null and writes nothing.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		int retValue = 0;
		
		switch(uriMatcher.match(uri)){
		case 2: {
			// single preference
			String name = uri.getLastPathSegment();
			
			Class<?> klass = null;
			// For example, a selection of "java.lang.Boolean" makes the value be read as a
			// Boolean. A class name that can't be loaded leaves klass null, so nothing is stored.
			if (TextUtils.isEmpty(selection)){
				klass = PrefsStore.findClass(name);
			}else{
				try {
					klass = Class.forName(selection);
				} catch (ClassNotFoundException e) {
					LogSipUtils.logInfo("SahPrefsContProvider", "Cannot retrieve class from selection");
				}
			}
			
			if (klass == String.class){
				prefs.setString(name, values.getAsString("value") );
			}else if (klass == Float.class){
				prefs.setFloat(name, values.getAsFloat("value").floatValue());
			}else if (klass == Boolean.class){
				prefs.setBoolean(name, values.getAsBoolean("value").booleanValue());
			}else if (klass == Integer.class){
				// getInteger reads the value as a string, so an Integer is stored as one
				prefs.setString(name, values.getAsString("value"));
			}
			
			// The result is 1 only when klass is one of the four handled types, otherwise 0. URIs
			// other than a single preference also give 0.
			retValue = (klass == String.class || klass == Float.class || klass == Boolean.class || klass == Integer.class) ? 1 : 0;
		} break;
		}
		
		return retValue;
	}
	
	/**
	 * Patterns are registered in the constructor, so they exist before onCreate and before any
	 * call is routed.
	 */
	public SahPrefsContProvider(){

		uriMatcher.addURI("eu.jalvirix.cordless.prefs", "preferences", 1);
		uriMatcher.addURI("eu.jalvirix.cordless.prefs", "preferences/*", 2);
		uriMatcher.addURI("eu.jalvirix.cordless.prefs", "raz", 3);
		
	}

	@Override
	public boolean onCreate() {
		// PrefsStore needs a Context, which is only available from onCreate on.
		prefs = new PrefsStore(getContext());
		return true;
	}


	@Override
	public String getType(Uri uri) {
		Log.w("SahPrefsContProvider", "getType uri = " + uri.toString());
		switch(uriMatcher.match(uri)){
        case 1:
        case 3:
            return "vnd.android.cursor.dir/vnd.cordless.pref";
        case 2:
            return "vnd.android.cursor.item/vnd.cordless.pref";
        default:
            // Unlike the other methods, an unmatched URI here throws instead of returning an empty
            // result.
            throw new IllegalArgumentException("Unknown URI " + uri);
    	}

	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// Every returned cursor has the columns "name" and "value".
		MatrixCursor mc = new MatrixCursor(new String[]{"name", "value"});
		MatrixCursor retCursor = null;
		
		switch(uriMatcher.match(uri)){
		case 2: {
			// single preference
			String name = uri.getLastPathSegment();
			
			Class<?> klass = null;
			if (TextUtils.isEmpty(selection)){
				klass = PrefsStore.findClass(name);
			}else{
				try {
					klass = Class.forName(selection);
				} catch (ClassNotFoundException e) {
					LogSipUtils.logInfo("SahPrefsContProvider", "Cannot retrieve class from selection");
				}
			}
			
			Object value = null;
			
			if (klass == Integer.class){
				value = prefs.getInteger(name);
			}else if (klass == Boolean.class){
				// A Boolean is returned as 1 or 0. When no value is stored, -1 is returned, so a
				// Boolean query still yields a row.
				Boolean val = prefs.getBoolean(name);
				if (val != null){
					value = (val ? 1 : 0);
				}else{
					value = -1;
				}
			}else if (klass == Float.class){
				value = prefs.getFloat(name);
			}else if (klass == String.class){
				value = prefs.getString(name);
			}
			
			// When the type is unknown or the value is absent, the result is null rather than an
			// empty cursor.
			if (value != null){
				mc.addRow(new Object[]{name, value});
				retCursor = mc;
			}
		} break;
		case 1:
			// every preference, one row each
			for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(getContext()).getAll().entrySet()) {
				// Each entry's value keeps whatever type SharedPreferences stored.
				mc.addRow(new Object[]{entry.getKey(), entry.getValue()});
			}
			retCursor = mc;
			break;
		// The "raz" URI and unmatched URIs get the empty two-column cursor.
		default:
			retCursor = mc;
			break;
		}
		
		return retCursor;
	}

}
