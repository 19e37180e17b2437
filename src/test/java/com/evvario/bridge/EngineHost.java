/*
 * Prepares a Robolectric device for the editor tests and gives them ffprobe-based checks on what
 * the app writes and sends. start runs the setup in order: link ffmpeg, create the shared Music
 * folder, install the fake media store, and make ShadowMediaPlayer report durations. It then
 * clears the recorded UnityPlayer messages and the static interstitial ad, and only then builds
 * and sets up UnityPlayerActivity. Tests call start first, then durationMillis, streams and sent
 * to inspect output files and messages.
 */
package com.evvario.bridge;

import static app.TestHost.run;

import android.content.Context;

import app.TestHost;
import android.os.Environment;

import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.general_my_creation.FakeMediaStore;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's part for the editor's tests and example: ffmpeg where the installer puts the app's
 * native libraries, the shared Music folder, the media store, and a media player that reads
 * durations with ffprobe but, like a device without an AAC decoder, none of an .m4a file, so the
 * app merges its cut audio with ffmpeg rather than MediaMuxer.
 */
public class EngineHost {

    public static UnityPlayerActivity start() throws IOException {
        Context context = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        TestHost.linkFfmpeg(context);
        // mkdirs returns false when the folder already exists; that result is ignored, so start
        // can run again in the same process.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).mkdirs();
        FakeMediaStore.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The provider receives only the data source, so the path is read from its dataSource
            // field by reflection.
            String path = ReflectionHelpers.getField(source, "dataSource");
            return new ShadowMediaPlayer.MediaInfo(path.endsWith(".m4a") ? 0 : durationMillis(path), 0);
        });
        // Cleared before the activity is built, so sent only sees messages from this start onward.
        UnityPlayer.sentMessages.clear();
        // The ad is a static field, so an ad left by an earlier test would otherwise carry over.
        AndroidPluginClass.interstitialAd = null;
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }


    public static int durationMillis(String path) {
        try {
            // ffprobe prints seconds, such as 12.345678; multiplying by 1000 and casting to int
            // truncates that to 12345 ms.
            return (int) (1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "csv=p=0", path).trim()));
        } catch (Exception e) {
            // Any failure becomes an IllegalArgumentException carrying the path, such as a failed
            // run or empty output, which Double.parseDouble rejects.
            throw new IllegalArgumentException(path, e);
        }
    }

    /** The kinds of the file's streams, e.g. [video, audio]. */
    public static List<String> streams(File file) throws IOException, InterruptedException {
        // ffprobe prints one codec type per line, and splitting on whitespace gives one entry per
        // stream. The copy into an ArrayList makes the result mutable. A file with no streams
        // yields a single empty string, not an empty list.
        return new ArrayList<>(Arrays.asList(run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", file.getPath()).trim().split("\\s+")));
    }


    /**
     * Holds the list's own monitor while scanning it. The match is exact, on element 1 of each
     * recorded message; it returns at the first hit and gives false for an empty list.
     */
    public static boolean sent(String method) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (message[1].equals(method)) return true;
            }
        }
        return false;
    }
}
