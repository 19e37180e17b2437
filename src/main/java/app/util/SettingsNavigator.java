/*
 * All three entry points open the same details screen. The "package:" uri names this app, so the
 * system opens its own entry rather than a list of apps. startActivity runs on the given activity,
 * so a live one must be passed.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Sends the user to this app's page in the system settings, where a denied permission can be
 * granted by hand.
 */
public class SettingsNavigator {

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static void openSettings(Activity activity) {
        openAppSettings(activity);
    }

    public static void handlePermissionDenied(Activity activity) {
        openAppSettings(activity);
    }
}
