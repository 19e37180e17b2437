/*
 * Both methods build a fresh ThemeManager on each call and return its answer unchanged.
 * isConnected needs no instance, while checkNetwork does and also forwards the showToast flag.
 */
package app.util;

import android.content.Context;

import app.player.ThemeManager;

/**
 * The network checks callers reach under this name; the checks themselves are ThemeManager's.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return new ThemeManager().hasActiveNetwork(context);
    }

    public boolean checkNetwork(Context context, boolean showToast) {
        return new ThemeManager().checkNetwork(context, showToast);
    }
}
