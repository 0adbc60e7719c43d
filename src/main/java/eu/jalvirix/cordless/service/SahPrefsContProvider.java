package eu.jalvirix.cordless.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.normetix.c.c;

import eu.jalvirix.cordless.utils.LogSipUtils;

public class SahPrefsContProvider extends ContentProvider {
	
	private c prefs;
	
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues arg1) {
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
			if (TextUtils.isEmpty(selection)){
				klass = c.b(name);
			}else{
				try {
					klass = Class.forName(selection);
				} catch (ClassNotFoundException e) {
					LogSipUtils.logInfo("SahPrefsContProvider", "Cannot retrieve class from selection");
				}
			}
			
			if (klass == String.class){
				prefs.a(name, values.getAsString("value") );
			}else if (klass == Float.class){
				prefs.a(name, values.getAsFloat("value").floatValue());
			}else if (klass == Boolean.class){
				prefs.a(name, values.getAsBoolean("value").booleanValue());
			}
			
			retValue = 1;
		} break;
		}
		
		return retValue;
	}
	
	public SahPrefsContProvider(){

		uriMatcher.addURI("eu.jalvirix.cordless.prefs", "preferences", 1);
		uriMatcher.addURI("eu.jalvirix.cordless.prefs", "preferences/*", 2);
		uriMatcher.addURI("eu.jalvirix.cordless.prefs", "raz", 3);
		
	}

	@Override
	public boolean onCreate() {
		prefs = new c(getContext());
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
            throw new IllegalArgumentException("Unknown URI " + uri);
    	}

	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		MatrixCursor mc = new MatrixCursor(new String[]{"name", "value"});
		MatrixCursor retCursor = null;
		
		switch(uriMatcher.match(uri)){
		case 2: {
			// single preference
			String name = uri.getLastPathSegment();
			
			Class<?> klass = null;
			if (TextUtils.isEmpty(selection)){
				klass = c.b(name);
			}else{
				try {
					klass = Class.forName(selection);
				} catch (ClassNotFoundException e) {
					LogSipUtils.logInfo("SahPrefsContProvider", "Cannot retrieve class from selection");
				}
			}
			
			Object value = null;
			
			if (klass == Integer.class){
				value = prefs.c(name);
			}else if (klass == Boolean.class){
				Boolean val = prefs.a(name);
				if (val != null){
					value = (val ? 1 : 0);
				}else{
					value = -1;
				}
			}else if (klass == Float.class){
				value = prefs.d(name);
			}else if (klass == String.class){
				value = prefs.e(name);
			}
			
			if (value != null){
				mc.addRow(new Object[]{name, value});
				retCursor = mc;
			}
		} break;
		default:
			retCursor = mc;
			break;
		}
		
		return retCursor;
	}

}
