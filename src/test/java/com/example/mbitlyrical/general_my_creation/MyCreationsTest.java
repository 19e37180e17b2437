/*
 * Tests the my-creations screens against FakeMediaStore. setUp adds two videos in the app's folder
 * and one in Camera. The tests check that VideoCreationActivity lists only the app's two, newest
 * first, and that MyCreationPlayer plays, seeks, shares, saves its position, releases its player
 * and returns to the list. They also cover sharing to a missing app, deleting through a
 * media-store request, and reaching ShareActivity through AndroidPluginClass.finishCreation.
 * AsyncTask work runs inline, and most checks idle the main looper first so posted UI work has
 * run.
 */
package com.example.mbitlyrical.general_my_creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evvario.bridge.AndroidPluginClass;
import com.example.mbitlyrical.activity.ShareActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.lyrical.app.creation.adapter.VideoCreationAdapter;
import com.mbit.lyricsvideostatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.core.common.playback.PlaybackTracker;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private FakeMediaStore mediaStore;
    private Uri first;
    private Uri second;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask bodies on the calling thread, so any loading done that way has finished
        // when setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mediaStore = FakeMediaStore.install();
        // Dates 1000, 2000 and 3000 make second newer than first. holiday.mp4 sits outside the
        // app's folder, so the list should hold two videos, with second at position 0.
        first = FakeMediaStore.addVideo(context, MyApplication.appName, "first.mp4", 1000);
        second = FakeMediaStore.addVideo(context, MyApplication.appName, "second.mp4", 2000);
        FakeMediaStore.addVideo(context, "Camera", "holiday.mp4", 3000);
    }

    /**
     * Idles the main looper so the RecyclerView has laid out its rows. The holder is null for a
     * position that has not been bound.
     */
    private VideoCreationAdapter.VideoHolder row(VideoCreationActivity list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoCreationAdapter.VideoHolder) list.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listShowsTheAppsVideosNewestFirst() {
        VideoCreationActivity list = Robolectric.buildActivity(VideoCreationActivity.class).setup().get();

        assertEquals(2, list.adapter.getItemCount());
        assertEquals(second, list.videoList.get(0).uri);
        // Row 1 is first.mp4 because its date, 1000, is older than second's 2000.
        assertEquals("first.mp4", row(list, 1).name.getText().toString());
        assertEquals(View.GONE, list.noVideoLayout.getVisibility());
    }

    @Test
    public void emptyStateWithoutVideos() {
        // Empties the whole table before the screen loads.
        mediaStore.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        VideoCreationActivity list = Robolectric.buildActivity(VideoCreationActivity.class).setup().get();

        assertEquals(View.VISIBLE, list.noVideoLayout.getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }

    @Test
    public void playerPlaysSeeksSharesAndKeepsThePosition() {
        VideoCreationActivity list = Robolectric.buildActivity(VideoCreationActivity.class).setup().get();
        // Tapping a thumbnail must start MyCreationPlayer and also finish the list screen.
        row(list, 1).thumb.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MyCreationPlayer.class.getName(), open.getComponent().getClassName());
        assertTrue(list.isFinishing());

        // Robolectric's MediaPlayer shadow needs media info registered for this exact data source,
        // here 9000 ms long, or setting the source fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, first), new ShadowMediaPlayer.MediaInfo(9000, 0));
        MyCreationPlayer player = Robolectric.buildActivity(MyCreationPlayer.class, open).setup().get();
        // Robolectric gives the SurfaceView no real surface, so the surface callback is called by
        // hand.
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.videoSurface)).getHolder());
        assertEquals(DataSource.toDataSource(context, first), shadowOf(player.mediaPlayer).getDataSource());
        // This stands for the end of preparing: playback must start, and the end counter must show
        // 9000 ms as 00.09.
        shadowOf(player.mediaPlayer).invokePreparedListener();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("00.09", ((TextView) player.findViewById(R.id.tvVideoEndCounter)).getText().toString());

        player.findViewById(R.id.ivPlayerPlayPause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        SeekBar seekBar = player.findViewById(R.id.bottom_seekbar);
        // The bar counts 10 ms per unit, so progress 300 seeks to 3000 ms once the touch ends.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 300, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.mediaPlayer.getCurrentPosition());

        player.findViewById(R.id.ivVideoShareMore).performClick();
        // The started intent wraps the SEND intent in EXTRA_INTENT, with the video's content URI
        // as the stream.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(first, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The position is saved under the row id as a string. first is the table's first row, so
        // its URI ends in 1 and the key is "1"; back press must store 3000 and return to the list.
        long id = Long.parseLong(first.getLastPathSegment());
        player.onBackPressed();
        assertEquals(3000, PlaybackTracker.getSavedPosition(context, "" + id));
        assertEquals(VideoCreationActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerCountsOnAfterResumeKeepsADropAndIsReleasedWhenDestroyed() {
        Bundle info = new Bundle();
        info.putInt("video_index", 0);
        // video_index 0 picks the newest video, second, so the media info is registered for
        // second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, second), new ShadowMediaPlayer.MediaInfo(9000, 0));
        ActivityController<MyCreationPlayer> controller = Robolectric.buildActivity(MyCreationPlayer.class,
                new Intent(context, MyCreationPlayer.class).putExtra("video_info", info)).setup();
        MyCreationPlayer player = controller.get();
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.videoSurface)).getHolder());
        shadowOf(player.mediaPlayer).invokePreparedListener();

        View button = player.findViewById(R.id.ibPlayPauseVideo);
        // The first click pauses the playback that started on prepare, and the 2 s idle then
        // counts nothing. After the second click, 2200 ms of play reads as 0.02 and progress 200,
        // not 220, so the last tick came at 2 s.
        button.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        button.performClick();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertEquals("0.02", ((TextView) player.findViewById(R.id.tvVideoStartCounter)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.bottom_seekbar);
        assertEquals(200, seekBar.getProgress());

        // A drag held still is not pulled back to the playing position.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        listener.onProgressChanged(seekBar, 600, true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        listener.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // 600 units is 6000 ms. The 100 ms delta allows for play time counted between the seek and
        // this read.
        assertEquals(6000, player.mediaPlayer.getCurrentPosition(), 100);

        // The system ends the screen without a back press.
        MediaPlayer mediaPlayer = player.mediaPlayer;
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void playerWithoutVideosOrInfoGoesBackToTheList() {
        // With the store empty and no video_info extra, the player shows an alert. Its positive
        // button must open the list and finish the player.
        mediaStore.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        MyCreationPlayer player = Robolectric.buildActivity(MyCreationPlayer.class).setup().get();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoCreationActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void shareToAnAppThatIsMissingSendsNothing() {
        VideoCreationActivity list = Robolectric.buildActivity(VideoCreationActivity.class).setup().get();
        // Robolectric's package manager has no WhatsApp package installed, so no intent starts and
        // the toast names the app.
        list.shareVideo(0, context.getString(R.string.whatsapp_package), "WhatsApp");

        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAskedThroughTheMediaStoreLeavesOneVideo() {
        ActivityController<VideoCreationActivity> controller = Robolectric.buildActivity(VideoCreationActivity.class).setup();
        VideoCreationActivity list = controller.get();
        // Deleting row 0, which is second, drops it from the adapter at once, before the system
        // confirms.
        row(list, 0).delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.adapter.getItemCount());

        // The system's confirmation screen: the user allows it, and the result comes back.
        controller.pause();
        mediaStore.confirmDelete();
        list.getActivityResultRegistry().dispatchResult(shadowOf(list).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.videoList.size());
        assertEquals(first, list.videoList.get(0).uri);
        // Querying second's item URI finds zero rows, so it is gone from the store and not only
        // from the list.
        assertEquals(0, mediaStore.query(second, null, null, null, null).getCount());
    }

    @Test
    public void shareScreenShowsTheFinishedVideo() {
        // A duration of 65000 ms shows as 01:05, and the 2048-byte file rounds down to 0 MB.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, second),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        AndroidPluginClass.lastVideoUri = second;
        AndroidPluginClass.finishCreation(context);
        // The screen is started from the application context, so the intent is read from the
        // Application's shadow.
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        assertEquals("second.mp4", share.videoName.getText().toString());
        assertEquals("01:05(0 MB)", share.videoSize.getText().toString());
        share.findViewById(R.id.ivVideoShareMore).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(second, send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.llTopPanel).performClick();
        Intent play = shadowOf(share).getNextStartedActivity();
        assertEquals(MyCreationPlayer.class.getName(), play.getComponent().getClassName());
        // Tapping the top panel must open the player at video_index 0, which is second's place in
        // the newest-first list.
        assertEquals(0, play.getBundleExtra("video_info").getInt("video_index"));
    }
}
