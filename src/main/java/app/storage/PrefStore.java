/*
 * Wraps the SharedPreferences file "slideshow_pref" in private mode. Each put writes one key and
 * commits at once.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * this file is used to manage all the local storage in prefs
 */
public class PrefStore {


    public SharedPreferences prefs;


    public PrefStore(Context context, String name, int mode) {
        this.prefs = context.getSharedPreferences(name, mode);

    }

    /**
     * Builds a new wrapper on every call and returns null if opening the preferences throws.
     */
    public static PrefStore getInstance(Context context) {
        try {
            return new PrefStore(context, "slideshow_pref", Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * commit writes synchronously and its success flag is discarded. The int result is always 0
     * whether or not the write succeeded.
     */
    public int putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return 0;
    }

    public int putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
        return 0;
    }

    public int putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        return 0;
    }

    /**
     * Does the same write as putString but returns nothing.
     */
    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();

    }
}
