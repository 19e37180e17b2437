/*
 * Exercises the photo and video picker, and the screens after it, against TestMediaProvider, which
 * answers media store queries with files made in a temporary folder. setUp puts two photos in a
 * Camera album and one in Trips, and points MyApplication.appFolder at the temporary folder. It
 * also empties the static lists so each test starts with nothing picked and nothing sent. Picked
 * photos go to SampleCropLyricalActivity, which crops each to 720 by 1280 and sends all paths to
 * UnityPlayer joined by '?'. A picked video goes to VideoTrimActivityByTime, which cuts the chosen
 * span with ffmpeg and sends the single path. Bad input ends in a toast, with nothing sent and the
 * screen left open.
 */
package app.imageselect;

import static app.TestHost.linkFfmpeg;
import static app.TestHost.run;
import static app.TestHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CropItem;

import com.example.mbitlyrical.Trimer.activity.VideoTrimActivityByTime;
import com.example.mbitlyrical.Videogallery.activity.SampleCropLyricalActivity;
import com.example.mbitlyrical.Videogallery.activity.VideoGallaryActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Registered anew in setUp. Its add returns the content uri that a test hands to the screens.
     */
    public TestMediaProvider media;
    /**
     * The content uri of a.jpg, the first Camera photo. Tests give it straight to the crop screen.
     */
    public Uri firstPhoto;

    @Before
    public void setUp() throws Exception {
        media = TestMediaProvider.register();
        // Each photo's parent folder decides its bucket, so the parents are Camera and Trips,
        // giving two albums.
        File camera = tmp.newFolder("DCIM", "Camera");
        File trips = tmp.newFolder("Pictures", "Trips");
        // The landscape 400×300 and portrait 300×400 sources are both expected to come out
        // 720×1280 after cropping.
        firstPhoto = media.add(photo(new File(camera, "a.jpg"), 400, 300), "Camera", 0);
        media.add(photo(new File(camera, "b.jpg"), 300, 400), "Camera", 0);
        media.add(photo(new File(trips, "c.jpg"), 200, 200), "Trips", 0);
        // appFolder and the lists below are static and outlive a single test, so they are reset
        // here. Otherwise picks or engine messages from an earlier test would still be present.
        MyApplication.appFolder = tmp.newFolder("app");
        MyApplication.mediaItems.clear();
        MyApplication.mediaSources.clear();
        UnityPlayer.sentMessages.clear();
    }

    public static File photo(File file, int width, int height) throws Exception {
        // A new BufferedImage is all black. ImageIO writes it as a real JPEG of the given size,
        // which the app can decode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }


    public static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only rows currently laid out as children are read, not the adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvThemeName)).getText().toString());
        }
        return texts;
    }

    public ImageSelectFragment openPicker(VideoGallaryActivity gallery) throws InterruptedException {
        // Fragment 0 is the image picker; fragment 1, used later, is the video list.
        ImageSelectFragment picker = (ImageSelectFragment) gallery.fragments.get(0);
        // Albums and photos appear only after setup returns, so the test waits until the photo
        // list has rows.
        waitFor(() -> picker.imagesAdapter != null && picker.albumImageRecycler.getChildCount() > 0);
        return picker;
    }

    @Test
    public void galleryListsAlbumsAndTheirPhotos() throws Exception {
        ImageSelectFragment picker = openPicker(Robolectric.buildActivity(VideoGallaryActivity.class).setup().get());

        // The camera album is pinned first and opened first.
        assertEquals(List.of("Camera", "Trips"), texts(picker.albumRecycler));
        // Two photos, a.jpg and b.jpg, from the Camera album that opens first.
        assertEquals(2, picker.albumImageRecycler.getChildCount());

        // Row 1 is Trips. Its single photo c.jpg replaces the Camera photos in the list.
        picker.albumRecycler.getChildAt(1).performClick();
        waitFor(() -> picker.albumImageRecycler.getChildCount() == 1);
    }

    @Test
    public void pickerAndCropScreensHideSystemBars() throws Exception {
        int bars = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        VideoGallaryActivity gallery = Robolectric.buildActivity(VideoGallaryActivity.class).setup().get();
        // Masking with the two flags ignores any other visibility bits the screen also sets.
        assertEquals(bars, gallery.getWindow().getDecorView().getSystemUiVisibility() & bars);

        // path is the content uri as text, and seq "0" names the slot the crop fills.
        Intent intent = new Intent().putExtra("path", firstPhoto.toString()).putExtra("seq", "0");
        SampleCropLyricalActivity crop = Robolectric.buildActivity(SampleCropLyricalActivity.class, intent).setup().get();
        assertEquals(bars, crop.getWindow().getDecorView().getSystemUiVisibility() & bars);
    }

    @Test
    public void cropWithNoPathShowsMessage() throws Exception {
        Intent intent = new Intent().putExtra("path", "").putExtra("seq", "");
        SampleCropLyricalActivity crop = Robolectric.buildActivity(SampleCropLyricalActivity.class, intent).setup().get();

        assertEquals(crop.getString(R.string.no_image_found), ShadowToast.getTextOfLatestToast());
        // With no image to show, no crop fragment is made.
        assertNull(crop.cropFragment);
    }

    @Test
    public void doneWithNoPhotoShowsMessage() throws Exception {
        ImageSelectFragment picker = openPicker(Robolectric.buildActivity(VideoGallaryActivity.class).setup().get());

        picker.doneButton.performClick();

        assertEquals(picker.getString(R.string.msg_atleast_one_img), ShadowToast.getTextOfLatestToast());
        // Nothing reaches the engine when no photo is picked.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void twoPickedPhotosAreCroppedAndSentToEngine() throws Exception {
        VideoGallaryActivity gallery = Robolectric.buildActivity(VideoGallaryActivity.class).setup().get();
        ImageSelectFragment picker = openPicker(gallery);
        for (int i = 0; i < 2; i++) {
            picker.albumImageRecycler.getChildAt(i).findViewById(R.id.imageView1).performClick();
            // Draining the main looper after each tap lets that selection take effect before the
            // next row is tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.doneButton.performClick();

        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SampleCropLyricalActivity.class.getName(), next.getComponent().getClassName());
        // Done both starts the crop screen and finishes the gallery.
        assertTrue(gallery.isFinishing());
        SampleCropLyricalActivity crop = Robolectric.buildActivity(SampleCropLyricalActivity.class, next).setup().get();
        for (int i = 0; i < 2; i++) {
            int image = i;
            // Photos are cropped one at a time. Before each crop click, the test waits until
            // currentIndex is on that photo and its fragment is attached.
            waitFor(() -> crop.currentIndex == image && crop.cropFragment.isAdded());
            crop.toolbar.getMenu().findItem(R.id.menu_crop).getActionView().performClick();
        }
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());

        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("SelectImage", sent[0]);
        assertEquals("ReceiveSelectedMultipleImagePath", sent[1]);
        // Paths are joined by '?', so two picked photos give two parts.
        String[] paths = sent[2].split("\\?");
        assertEquals(2, paths.length);
        for (String path : paths) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            assertEquals(720, bounds.outWidth);
            assertEquals(1280, bounds.outHeight);
        }
        assertTrue(crop.isFinishing());
    }

    @Test
    public void newCropTakesItsSlotBeforeAKeptCrop() throws Exception {
        // What the picker leaves when slot 0 is a new pick and slot 1 was cropped before.
        MyApplication.mediaSources.add(new CropItem());
        CropItem kept = new CropItem();
        kept.setPath("/kept.jpg");
        // mediaSources now holds an empty item in slot 0 and the already cropped one in slot 1.
        MyApplication.mediaSources.add(kept);
        Intent intent = new Intent().putExtra("path", firstPhoto.toString()).putExtra("seq", "0");
        SampleCropLyricalActivity crop = Robolectric.buildActivity(SampleCropLyricalActivity.class, intent).setup().get();
        waitFor(() -> crop.cropFragment.isAdded());
        crop.toolbar.getMenu().findItem(R.id.menu_crop).getActionView().performClick();
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());

        String[] paths = UnityPlayer.sentMessages.get(0)[2].split("\\?");
        // The new crop is a real file in slot 0. The kept path passes through unchanged in slot 1,
        // even though no such file exists.
        assertTrue(new File(paths[0]).exists());
        assertEquals("/kept.jpg", paths[1]);
    }

    @Test
    public void pickedVideoIsTrimmedToChosenPart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(tmp.newFolder("Movies"), "clip.mp4");
        // Makes a 6 s test pattern at 10 frames per second with a keyframe every 5 frames, which
        // is one every half second.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10", "-g", "5", video.getPath());
        Uri videoUri = media.add(video, "Movies", 6000);
        // The shadow retriever reads no real file, so the 6000 ms duration is registered for this
        // uri by hand.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, videoUri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        linkFfmpeg(RuntimeEnvironment.getApplication());

        VideoGallaryActivity gallery = Robolectric.buildActivity(VideoGallaryActivity.class).setup().get();
        // Page 1 is the video tab, and fragment 1 is its LocalVideoFragment.
        gallery.viewPager.setCurrentItem(1);
        LocalVideoFragment videos = (LocalVideoFragment) gallery.fragments.get(1);
        waitFor(() -> videos.pagerAdapter != null);
        // rvVideos lives inside the fragment's own pager page, so it is looked up there, not in
        // the activity.
        RecyclerView list = videos.viewPager.findViewById(R.id.rvVideos);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The folder's list keeps its video once the page's adapter is made.
        assertEquals(1, videos.folderVideos.get(videos.folderIds[0]).size());
        // Tapping the thumbnail starts the trimmer with the video's uri as SelectedVideoUri.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_layout).performClick();

        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(videoUri.toString(), next.getStringExtra("SelectedVideoUri"));
        VideoTrimActivityByTime trim = Robolectric.buildActivity(VideoTrimActivityByTime.class, next).setup().get();
        // Bar progress is in milliseconds, so the span runs from 2000 to 5000, which is 3 s.
        trim.trimmer.startBar.setProgress(2000);
        trim.trimmer.endBar.setProgress(5000);
        shadowOf(trim).clickMenuItem(R.id.action_save);
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());

        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("ReceiveSelectedSingleImagePath", sent[1]);
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", sent[2]).trim());
        // A 0.3 s tolerance lets the cut land near, rather than exactly on, the chosen points.
        assertEquals(3.0, seconds, 0.3);
        assertTrue(trim.isFinishing());
    }

    @Test
    public void trimOpensVideoWithoutDurationInItsMetadata() throws Exception {
        File video = new File(tmp.newFolder("Movies"), "clip.mp4");
        // The file holds only text and no metadata is registered, so the retriever has no duration
        // to give.
        Files.writeString(video.toPath(), "video");
        Uri uri = media.add(video, "Movies", 6000);
        Intent intent = new Intent().putExtra("SelectedVideoUri", uri.toString());
        VideoTrimActivityByTime trim = Robolectric.buildActivity(VideoTrimActivityByTime.class, intent).setup().get();

        // The only 6000 ms here is the store's duration column set through add. So when metadata
        // gives nothing, the trimmer takes its length from the media store.
        assertEquals(6000, trim.trimmer.endBar.getMax());
    }

    @Test
    public void trimKeepsPartWithinMaximumAndReportsFailure() throws Exception {
        File broken = new File(tmp.newFolder("Broken"), "broken.mp4");
        Files.writeString(broken.toPath(), "not a video");
        Uri uri = media.add(broken, "Broken", 6000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        linkFfmpeg(RuntimeEnvironment.getApplication());
        // Time 2 sets the longest span to 2 s.
        Intent intent = new Intent().putExtra("SelectedVideoUri", uri.toString()).putExtra("Time", 2);
        VideoTrimActivityByTime trim = Robolectric.buildActivity(VideoTrimActivityByTime.class, intent).setup().get();

        // The end handle starts at 2000 ms, the full allowed span from 0.
        assertEquals(2000, trim.trimmer.endBar.getProgress());
        trim.trimmer.endBar.setProgress(5000);
        // Dragging the end to 5000 pulls the start to 3000, so the span stays at 2000.
        assertEquals(3000, trim.trimmer.startBar.getProgress());
        trim.trimmer.startBar.setProgress(5500);
        // Moving the start to 5500 would push the end to 7500, but it stops at the 6000 ms length.
        assertEquals(6000, trim.trimmer.endBar.getProgress());

        shadowOf(trim).clickMenuItem(R.id.action_save);
        // The failed cut is reported by a toast that may come after the click returns, so the test
        // waits for it.
        waitFor(() -> "Video Not Supported!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // The screen stays open after a failure, and nothing is sent.
        assertFalse(trim.isFinishing());
    }


}
