package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * this file is used to manage all the local storage in prefs
 */
public class PrefStore {


    public SharedPreferences prefs;


    public PrefStore(Context context, String pref, int mode) {
        this.prefs = context.getSharedPreferences(pref, mode);

    }

    /**
     * A new wrapper is created on every call over the private "slideshow_pref" file, and null is
     * returned if creation throws.
     */
    public static PrefStore getInstance(Context context) {
        try {
            return new PrefStore(context, "slideshow_pref", Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }

    public int getInt(String str, int paramInt) {
        return prefs.getInt(str, paramInt);
    }

    public String getString(String str, String paramInt) {
        return prefs.getString(str, paramInt);
    }

    /**
     * commit writes synchronously on the calling thread. The return value is always 0, whatever
     * commit reports.
     */
    public int putBoolean(String str, boolean paramInt) {
        SharedPreferences.Editor local = prefs.edit();
        local.putBoolean(str, paramInt);
        local.commit();
        return 0;
    }

    public int putInt(String str, int paramInt) {
        SharedPreferences.Editor local = prefs.edit();
        local.putInt(str, paramInt);
        local.commit();
        return 0;
    }

    public int putString(String str, String paramString) {
        SharedPreferences.Editor local = prefs.edit();
        local.putString(str, paramString);
        local.commit();
        return 0;
    }

    /**
     * Same as putString, without a return value.
     */
    public void saveString(String key, String value) {
        SharedPreferences.Editor local = prefs.edit();
        local.putString(key, value);
        local.commit();

    }
}
