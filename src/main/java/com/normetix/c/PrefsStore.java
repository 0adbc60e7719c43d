/*
 * Reads and writes typed values in the app's default SharedPreferences, returning null instead of
 * a default when a key is absent. Setters use apply(), so the new value is readable in memory at
 * once while the disk write finishes in the background.
 */
package com.normetix.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefsStore {
    private SharedPreferences prefs;
    private static final String TAG = PrefsStore.class.getName();

    public PrefsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

        public boolean isSupported(){
            return false;
        }

        public boolean applyFlag(boolean booleanFromStore){
            return false;
        }


    public void setBoolean(String key, boolean b) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, b);
        edit.apply();
    }

    /**
     * The contains check lets callers tell a stored false apart from a key that was never written.
     */
    public Boolean getBoolean(String key){
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        } else return null;
    }

    public static Class<?> findClass(String string ){
        return null;
    }

    public void setString(String key, String s) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, s);
        edit.apply();
    }

    public void setFloat(String key, float f) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, f);
        edit.apply();
    }

    /**
     * The value must be stored as a string; "42" gives 42, while "4.2" or a missing key
     * (parseInt(null) also throws NumberFormatException) is logged and gives null.
     */
    public Integer getInteger(String key) {
        try {
           return Integer.parseInt(readString(prefs, key));
        } catch (NumberFormatException thrown) {
            Log.d(TAG, "Invalid " + key + " format : expect a int");
        }
        return null;
    }

    /**
     * The 0 default is never returned, because contains has already confirmed the key exists.
     */
    public Float getFloat(String key) {
        if (prefs.contains(key)) {
            return prefs.getFloat(key, 0);
        }
        return null;
    }

    public String getString(String key) {
        return readString(prefs, key);
    }

    /**
     * Returns null when the key is absent. A key stored with a non-string type makes getString
     * throw ClassCastException.
     */
    private static String readString(SharedPreferences prefs, String key) {
        return prefs.getString(key, null);
    }
}
