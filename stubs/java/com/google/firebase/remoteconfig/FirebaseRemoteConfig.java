// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig):
// there is no server and the app gives no defaults, so a fetch changes nothing and every key
// reads as the empty string.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Fetches and activates: completes with false, since no value changed. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false, null);
    }

    public String getString(String key) {
        return "";
    }
}
