/*
 * Runs a walkthrough rather than a check: its one test calls the bridge methods in the engine's
 * order and logs what each call sent back. The order is folder lookup, version check, song cut,
 * merge, move into the media store, gallery scan and share. Where a step finishes away from the
 * calling thread, the test waits on MyApplication.audioReady or on the "addAudioSuccess" message.
 * seen marks how much of UnityPlayer.sentMessages has been printed, so each print shows only the
 * messages added since the one before. The media store row behind lastVideoUri gives the saved
 * file's path for the scan and for the final copy.
 */
package com.evvario.bridge;

import app.TestHost;

import static app.TestHost.waitFor;
import static com.evvario.bridge.EngineHost.sent;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.TextView;

import com.example.mbitlyrical.activity.ShareActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Does the engine's part of making a status video, and no more: it calls the bridge as the engine
 * does with a silent recording and a song (-Dvideo, -Dsong; made with ffmpeg when not given), and
 * prints what each call did. The video with sound is copied to -Dout (default
 * /tmp/engine-example.mp4). Run: mvn -B -o test -Dall -Dtest=EngineExample [-Dsong=.. -Dvideo=..]
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    /**
     * Index of the first engine message not yet printed; print moves it to the end of the log.
     */
    private int seen;

    private void print(String call) {
        System.out.println("engine -> " + call);
        // Starts at seen and stops at the current size, so messages printed once are never printed
        // again.
        for (; seen < UnityPlayer.sentMessages.size(); seen++) {
            System.out.println("    app -> engine: " + String.join(" / ", UnityPlayer.sentMessages.get(seen)));
        }
    }

    @Test
    public void makeStatusVideo() throws Exception {
        UnityPlayerActivity editor = EngineHost.start();
        String song = System.getProperty("song"), video = System.getProperty("video");
        if (song == null) {
            song = new File(editor.getCacheDir(), "song.mp3").getPath();
            // Without -Dsong, an 8-second tone is made, longer than the default recording, so the
            // cut is visible.
            TestHost.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=8", song);
        }
        File recording = new File(MyApplication.appFolderPath, "status.mp4");
        recording.getParentFile().mkdirs();
        if (video == null) {
            // Without -Dvideo, a 4-second silent blue video is made; a given video is copied over
            // any recording already there.
            TestHost.run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=blue:s=320x240:d=4", "-pix_fmt", "yuv420p", recording.getPath());
        } else {
            Files.copy(new File(video).toPath(), recording.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("recording " + recording + " " + EngineHost.streams(recording) + ", song " + song);

        AndroidPluginClass.getFolderPath(editor);
        print("getFolderPath");
        AndroidPluginClass.CheckVersion(editor);
        print("CheckVersion");

        // The recording's length in milliseconds becomes seconds as text, for example 4000 ms
        // gives "4.0".
        String seconds = String.valueOf(EngineHost.durationMillis(recording.getPath()) / 1000.0);
        AndroidPluginClass.prepareSongForCreateVideo(editor, song, recording.getName(), recording.getName(), seconds);
        waitFor(() -> MyApplication.audioReady);
        print("prepareSongForCreateVideo (song cut to " + seconds + " s)");

        AndroidPluginClass.createVideo(editor, song, MyApplication.appFolderPath, recording.getName());
        // The main looper is paused, so its clock is moved on three seconds to run what
        // createVideo posted.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> sent("addAudioSuccess"));
        // The merged video is looked for in the Movies folder, named after the app, under the
        // recording's name.
        File merged = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES
                + File.separator + MyApplication.appName + File.separator + recording.getName());
        print("createVideo: made " + merged + " " + EngineHost.streams(merged));

        AndroidPluginClass.WithAudiocreateVideo(editor, merged.getParent(), merged.getName());
        File saved;
        // The media store row behind lastVideoUri gives, in its "_data" column, the path where the
        // moved video now lives.
        try (Cursor cursor = editor.getContentResolver().query(AndroidPluginClass.lastVideoUri, null, null, null, null)) {
            cursor.moveToFirst();
            saved = new File(cursor.getString(cursor.getColumnIndex("_data")));
        }
        print("WithAudiocreateVideo: " + AndroidPluginClass.lastVideoUri + " is " + saved);

        AndroidPluginClass.RefressGellaryAftrtMove(editor, saved.getPath());
        // getSavedPaths lists the paths handed to the media scanner, which shows what the gallery
        // refresh scanned.
        print("RefressGellaryAftrtMove: scanned " + ShadowMediaScannerConnection.getSavedPaths());

        AndroidPluginClass.LoadVideo(editor);
        // Runs any work that LoadVideo posted, so the share activity's intent has been started
        // before the loop reads it.
        ShadowLooper.idleMainLooper();
        Intent next;
        // Intents are skipped until one names ShareActivity; if the list runs out first, next is
        // null and the loop throws.
        do {
            next = shadowOf(editor).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(ShareActivity.class.getName()));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        print("LoadVideo: opened ShareActivity showing \"" + ((TextView) share.findViewById(R.id.videoName)).getText() + "\"");

        // Defaults to /tmp/engine-example.mp4 when -Dout is not given; an existing file there is
        // replaced.
        File out = new File(System.getProperty("out", "/tmp/engine-example.mp4"));
        Files.copy(saved.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("video with sound: " + out + " " + EngineHost.streams(out) + ", "
                + EngineHost.durationMillis(out.getPath()) + " ms");
    }
}
