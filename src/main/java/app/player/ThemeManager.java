/*
 * Provides screen-unit conversion, a network check with an optional toast, one looping background
 * audio player, and parsing of a theme JSON list into Song objects. The player and what it is
 * playing are held in static fields, so every ThemeManager instance drives the same MediaPlayer.
 * playAudio releases the old player before it builds a new one. parseThemes builds local bitmap,
 * unzip and zip paths for each song from the file name at the end of its Thumnail_Big URL.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import app.model.Song;
import app.storage.FileStorage;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager {

    /**
     * The 0.5f lets a caller that casts the result to int get the nearest pixel: 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5 and not 4.
     */
    public static float dpToPx(Resources resources, float dp) {
        return (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * scaledDensity includes the user's font-size setting, and no rounding offset is added, unlike
     * dpToPx.
     */
    public static float spToPx(Resources resources, float sp) {
        return resources.getDisplayMetrics().scaledDensity * sp;
    }


    public ThemeManager() {

    }


    /**
     * Returns true only when hasActiveNetwork does. Otherwise, or if it throws, the result is
     * false, and the toast is shown only in the no-network branch.
     */
    public boolean checkNetwork(Context context, boolean showToast) {
        try {
            if (hasActiveNetwork(context)) {
                return true;
            } else {

                if (showToast) Toast.makeText(context, "Data/Wifi Not Available", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts any non-null active NetworkInfo as available and does not check whether that network
     * is connected.
     */
    public boolean hasActiveNetwork(Context context) {
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null;
    }


    /**
     * These statics are shared by all instances, and -1 or "" means nothing is playing.
     * selectedIndex is never read or written in this class.
     */
    public static int playingPageIndex = -1;
    public static String currentAudioPath = "";
    public static int selectedIndex = -1;
    public static MediaPlayer player;

    /**
     * With play true it records the page and path, stops and releases the old player, then
     * prepares a new looping one asynchronously. With play false it clears the recorded state and
     * only pauses, so the paused player stays in the static field until the next play call
     * releases it.
     */
    public void playAudio(String path, boolean play, int pageIndex) {
        if (play) {

            Logger.debug("rePlayAudio", path);
            // A null path returns before any state changes, so whatever is already playing keeps
            // playing.
            if (path == null) {
                return;
            }

            playingPageIndex = pageIndex;
            currentAudioPath = path;

            // The old player has to be stopped and released before the field is overwritten, or it
            // would keep playing with nothing left to release it.
            stopPlayer(player);
            player = new MediaPlayer();


            try {

                player.setDataSource(path);
                player.setLooping(true);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // prepareAsync returns at once. Playback starts only when onPrepared fires and
                // calls start.
                player.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }


        } else {
            playingPageIndex = -1;
            currentAudioPath = "";
            try {
                // Nothing to pause before any song was ever played.
                if (player != null) player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null response gives null. A JSONException on any entry, such as a missing key, throws away
     * the whole list and also gives null. For example, Thumnail_Big ending in "/rose.png" gives
     * bitmap path DataDir/rose.png, audio folder unzip/rose and zip path zip/rose.zip.
     */
    public ArrayList<Song> parseThemes(String response) {
        // Each FileStorage directory getter creates its folder if it is missing, so parsing also
        // prepares these folders.
        FileStorage fileStorage = new FileStorage();

        ArrayList<Song> songArrayList = new ArrayList<>();
        String storagePath = new File(fileStorage.getDataDir()).getAbsolutePath();
        String zipDir = fileStorage.getZipDir();
        JSONArray themeList = null;
        if (response != null) {
            try {
                themeList = new JSONArray(response);

                for (int j = 0; j < themeList.length(); j++) {
                    JSONObject theme = themeList.getJSONObject(j);

                    Song song = new Song();
                    song.isSelected = false;
                    song.downloaded = false;
                    song.id = theme.getString("Id");


                    //song name
                    song.name = theme.getString("Theme_Name");

                    song.thumbnailUrl = theme.getString("Thumnail_Big");
                    String thumbPath = theme.getString("Thumnail_Big");

                    // With no slash, lastIndexOf gives -1 and substring(0) keeps the whole string
                    // as the file name.
                    int index = thumbPath.lastIndexOf("/");
                    String thumbName = thumbPath.substring(index + 1);
                    //bitmap name
                    song.setBitmapName(thumbName);

                    //bitmap path
                    song.setBitmapPath(storagePath + File.separator + thumbName);

                    //audio folder path
                    String audioFolderName = thumbName.substring(0, thumbName.lastIndexOf("."));

                    song.setAudioFolderPath(fileStorage.getUnzipDir() + File.separator + audioFolderName);
                    //audio zip path
                    song.setZipPath(zipDir + File.separator + audioFolderName + ".zip");
                    songArrayList.add(song);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            songArrayList = null;
        }
        return songArrayList;
    }

    /**
     * Stops and then releases the given player. Any exception, such as stop in a state that does
     * not allow it, is logged and not thrown. The caller's reference is left unchanged.
     */
    public void stopPlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                Logger.error("ERR", "stopPlaying() = " + e.getMessage());
            }
        }
    }
}
