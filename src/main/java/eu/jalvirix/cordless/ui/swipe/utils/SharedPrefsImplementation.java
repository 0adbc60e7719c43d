/*
 * Wraps one private SharedPreferences file named "VFCordlessSharedPrefs", opened once in the
 * constructor. If the context is null, the file is never opened and prefs stays null. Every later
 * call checks for that and becomes a no-op or returns the caller's default, so a null context
 * never throws here.
 */
package eu.jalvirix.cordless.ui.swipe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import eu.jalvirix.cordless.utils.SahLog;

/**
 * The SharedPrefsImplementation class wraps the app's SharedPreferences for reading and removing values.
 */
public class SharedPrefsImplementation
{

    private Context context;

    private SharedPreferences prefs = null;

    public SharedPrefsImplementation(Context context){
        this.context = context;
        if(this.context!=null){
            // MODE_PRIVATE keeps the file readable only by this app; every instance built with a
            // non-null context opens the same named file.
            prefs =  this.context.getSharedPreferences("VFCordlessSharedPrefs", android.content.Context.MODE_PRIVATE);
        }else
            SahLog.e("VFCordlessSharedPrefs", "SharedPrefsImplementation context is null");
    }


    /**
     * Does nothing when prefs could not be opened; commit() writes synchronously, so the removal
     * is on disk before this returns.
     */
    public void removePref(String key) {
        if(prefs!=null)
            prefs.edit().remove(key).commit();
    }

    /**
     * Returns defValue both when prefs is null and when the key is absent, so callers cannot tell
     * those cases apart.
     */
    public boolean getBoolean(String key, boolean defValue) {
        boolean value=defValue;

        if(prefs==null){
            SahLog.e("VFCordlessSharedPrefs", "SharedPreferences value is null, return default value to avoid crash");
        }
        else{
            value=prefs.getBoolean(key, defValue);
        }
        return value;
    }
}
