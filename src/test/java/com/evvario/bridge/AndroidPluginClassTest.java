/*
 * Robolectric tests for the bridge methods that the engine calls to add a song to its recording
 * and pass the video on. Each test starts the editor through EngineHost and makes a real song and
 * a silent recording with the host's ffmpeg. It then calls prepareSongForCreateVideo and
 * createVideo in one order or the other and checks the answers through sent() and the streams of
 * the output in the Movies folder. MyApplication.audioReady and videoReady are shared flags that
 * mark each half as done. The last tests cover moving a finished video and opening the share
 * screen.
 */
package com.evvario.bridge;

import app.TestHost;

import static app.TestHost.waitFor;
import static com.evvario.bridge.EngineHost.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import app.core.util.ffmpeg.FfmpegCommands;

import com.example.mbitlyrical.activity.ShareActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginClassTest {

    private UnityPlayerActivity activity;
    private File movies;

    @Before
    public void setUp() throws Exception {
        activity = EngineHost.start();
        // Merged videos are expected here, in a folder named after the app inside Movies on
        // external storage.
        movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName);
        // The app folder must exist before ffmpeg writes status.mp4 into it.
        new File(MyApplication.appFolderPath).mkdirs();
    }

    /** A song and the engine's silent recording, status.mp4 in the app folder. */
    private File songAndRecording() throws Exception {
        File song = new File(activity.getCacheDir(), "song.mp3");
        // A 5-second 440 Hz tone, longer than the recording, so there is something to cut down to
        // its length.
        TestHost.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=5", song.getPath());
        // A 3-second blue video with no audio track, standing in for the engine's recording.
        TestHost.run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=blue:s=320x240:d=3", "-pix_fmt", "yuv420p",
                new File(MyApplication.appFolderPath, "status.mp4").getPath());
        return song;
    }

    private void createVideo(File song) {
        AndroidPluginClass.createVideo(activity, song.getPath(), MyApplication.appFolderPath, "status.mp4");
        // The main looper is paused, so its clock is moved on three seconds to run the work
        // createVideo posts, including delayed tasks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void createVideoMergesTheSongIntoTheSilentRecording() throws Exception {
        File song = songAndRecording();

        // "3" is the recording's length in seconds, the length the 5-second song is cut to.
        AndroidPluginClass.prepareSongForCreateVideo(activity, song.getPath(), "status.mp4", "status.mp4", "3");
        waitFor(() -> MyApplication.audioReady);
        createVideo(song);
        waitFor(() -> sent("addAudioSuccess"));

        // The merged file must hold a video stream followed by an audio stream.
        assertEquals(Arrays.asList("video", "audio"), EngineHost.streams(new File(movies, "status.mp4")));
    }

    @Test
    public void songCutAfterTheRecordingIsReadyIsStillMerged() throws Exception {
        File song = songAndRecording();

        createVideo(song);
        // Here the recording is ready before the song is cut, the reverse of the order in the
        // first test.
        waitFor(() -> MyApplication.videoReady);
        AndroidPluginClass.prepareSongForCreateVideo(activity, song.getPath(), "status.mp4", "status.mp4", "3");
        waitFor(() -> sent("addAudioSuccess"));

        assertEquals(Arrays.asList("video", "audio"), EngineHost.streams(new File(movies, "status.mp4")));
    }

    @Test
    public void failedMergesAnswerOnlyTheFailureAndKeepTheRecording() throws Exception {
        File song = songAndRecording();
        // This device reads the cut song's length, so MediaMuxer merges; the host's extractor
        // finds no tracks in the files, so that merge fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        AndroidPluginClass.prepareSongForCreateVideo(activity, song.getPath(), "status.mp4", "status.mp4", "3");
        waitFor(() -> MyApplication.audioReady);
        createVideo(song);
        waitFor(() -> sent("addAudioFail"));
        // The half-second pause gives any late success message time to arrive before the test
        // asserts that none came.
        Thread.sleep(500);

        assertFalse(sent("addAudioSuccess"));
        // After the failure, the silent recording is still in the app folder.
        assertTrue(new File(MyApplication.appFolderPath, "status.mp4").exists());
    }

    @Test
    public void ffmpegMergeThatCannotRunAnswersTheFailure() throws Exception {
        File song = songAndRecording();

        AndroidPluginClass.prepareSongForCreateVideo(activity, song.getPath(), "status.mp4", "status.mp4", "3");
        waitFor(() -> MyApplication.audioReady);
        // The ffmpeg binary is deleted after the song is cut, so only the merge finds it missing.
        new File(FfmpegCommands.getFfmpegPath(activity)).delete();
        createVideo(song);
        // Either answer ends the wait, so a wrong success fails the assertion below instead of
        // timing out.
        waitFor(() -> sent("addAudioFail") || sent("addAudioSuccess"));

        assertFalse(sent("addAudioSuccess"));
    }

    @Test
    public void withAudioCreateVideoMovesTheVideoAndAnswersTheEngine() throws Exception {
        File video = new File(MyApplication.appFolderPath, "done.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        AndroidPluginClass.WithAudiocreateVideo(activity, MyApplication.appFolderPath, "done.mp4");

        assertFalse(video.exists());
        // The file keeps its bytes and name but now lives in the Movies folder, and the engine is
        // answered "addAudio", "addAudioSuccess", "1".
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(movies, "done.mp4").toPath()));
        assertArrayEquals(new String[]{"addAudio", "addAudioSuccess", "1"},
                UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
    }

    @Test
    public void loadVideoWithoutAnAdOpensShareWithTheVideo() {
        // lastVideoUri is static, so setting it stands for a video already saved to the media
        // store.
        AndroidPluginClass.lastVideoUri = Uri.parse("content://media/external/video/media/7");

        AndroidPluginClass.LoadVideo(activity);

        Intent share = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started before, such as during the editor's setup, so
        // intents are skipped until ShareActivity; if none is found, share is null and the next
        // line throws.
        while (share != null && !share.getComponent().getClassName().equals(ShareActivity.class.getName())) {
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("content://media/external/video/media/7", share.getStringExtra("videoPath"));
    }
}
