/*
 * Sets up the session's ad manager through the application, then may also make it the app-open
 * manager.
 */
package app.ads;

import app.ads.appopen.AppOpenHelper;

import com.example.mbitlyrical.application.MyApplication;

/**
 * Starts the app's ad session: the session's ad manager, an AppOpenHelper, is made once. With
 * appOpen, and when MyApplication.onCreate's gating has set up an app-open manager, the helper
 * takes that manager's place, so a return to the foreground asks it for an ad.
 */
public class AdSession {

    public AdSession(MyApplication application, boolean appOpen) {
        application.initAppOpenAdHelper();
        // A null manager is left null, so appOpen alone never turns app-open ads on.
        if (appOpen && application.appOpenAdManager != null) {
            application.appOpenAdManager = application.sessionAdManager;
        }
    }
}
