/*
 * Stores playback state in a private preferences file: one position key per media id, and a single
 * last-played record that each save overwrites.
 */
package app.core.common.playback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per media id, the position the player had reached, and which item was played last.
 */
public class PlaybackTracker {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("playback_tracker", Context.MODE_PRIVATE);
    }

    public static void savePosition(Context context, long position, String id) {
        // apply writes to disk in the background, but a read made right after it already sees the
        // new value.
        prefs(context).edit().putLong("position_" + id, position).apply();
    }

    /**
     * Returns -1 when no position was saved for this id.
     */
    public static long getSavedPosition(Context context, String id) {
        return prefs(context).getLong("position_" + id, -1);
    }

    public static void saveLastPlayed(Context context, boolean isVideo, String id) {
        // The id and the video flag go in one edit, so both are written together.
        prefs(context).edit().putString("last_played", id).putBoolean("last_played_video", isVideo).apply();
    }

    public static String getLastPlayed(Context context) {
        return prefs(context).getString("last_played", null);
    }
}
