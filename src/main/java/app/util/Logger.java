/*
 * Every method ends in android.util.Log at one of four levels, guarded by the same static switch,
 * so turning debugEnabled off silences all of them at once. The several debug-level names all
 * delegate to log, and trace delegates to verbose.
 */
package app.util;

import android.util.Log;

/**
 * The app's one log helper: each call writes to logcat under the given tag while debugEnabled is
 * on. debugEnabled also turns on the ad networks' test modes.
 */
public class Logger {

    public static boolean debugEnabled = true;

    public static void log(String tag, String message) {
        // String.valueOf writes a null message as the text "null" instead of passing null to Log.
        if (debugEnabled) Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void logLine(String tag, String message) {
        log(tag, message);
    }

    public static void logStep(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        if (debugEnabled) Log.i(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled) Log.v(tag, String.valueOf(message));
    }

    public static void trace(String tag, String message) {
        verbose(tag, message);
    }

    public static void w(String tag, String message) {
        if (debugEnabled) Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        if (debugEnabled) Log.e(tag, String.valueOf(message));
    }
}
