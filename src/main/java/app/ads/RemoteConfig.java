/*
 * Opens the same private preferences file as PrefStore, so a value written through either class is
 * seen by the other.
 */
package app.ads;

import android.content.Context;

import app.storage.PrefStore;

/**
 * The app's store of the ad switches and settings that MyApplication.syncRemoteConfig copies from
 * Firebase Remote Config. It is the PrefStore file under another name, so a value put here is
 * also read through PrefStore.
 */
public class RemoteConfig extends PrefStore {

    public RemoteConfig(Context context) {
        super(context, "slideshow_pref", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, and they all share the one file.
     */
    public static RemoteConfig getInstance(Context context) {
        return new RemoteConfig(context);
    }
}
