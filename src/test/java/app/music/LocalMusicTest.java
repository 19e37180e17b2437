/*
 * Tests the local music picker reached from the editor. Songs are made in a temporary folder,
 * added to TestMediaProvider under their folder's name, and described to ShadowMediaPlayer as 10 s
 * long. open walks the same screens a user does and waits for one tab per folder. A tapped row
 * plays, and dragging the end handle on controllerView picks a span. useText then cuts that span
 * with ffmpeg and sends its path to UnityPlayer as LoadSlideshowMusic before the activity
 * finishes. Using a song before playing it, or one ffmpeg cannot read, gives a toast and sends
 * nothing.
 */
package app.music;

import static app.TestHost.linkFfmpeg;
import static app.TestHost.run;
import static app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.imageselect.TestMediaProvider;
import app.music.list.MusicAdapter;
import app.pager.LocalSongFolderFragment;

import com.example.mbitlyrical.activity.LocalMusicPagerActivity;
import com.example.mbitlyrical.activity.OnlineSongActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.google.android.material.tabs.TabLayout;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The phone's music by folder, previewed and trimmed with ffmpeg before it goes to the editor. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Registered anew in setUp, so every test starts with an empty store.
     */
    private TestMediaProvider store;

    @Before
    public void setUp() throws Exception {
        store = TestMediaProvider.register();
        // The host installs the app with Debian's ffmpeg as the binary it carries.
        Context context = ApplicationProvider.getApplicationContext();
        linkFfmpeg(context);
        // sentMessages is static, so messages from an earlier test are dropped.
        UnityPlayer.sentMessages.clear();
    }

    /** A 10 s file in the media store under its folder: a tone made with ffmpeg, or bytes no player reads. */
    private void song(String folder, String name, boolean readable) throws Exception {
        File file = new File(tmp.getRoot(), folder + File.separator + name);
        file.getParentFile().mkdirs();
        if (readable) {
            // A 440 Hz sine tone 10 s long, matching the 10000 ms recorded below.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", file.getPath());
        } else {
            // Text bytes that no decoder reads, so the later ffmpeg cut fails while the shadow
            // player still plays the file.
            Files.write(file.toPath(), "not audio".getBytes());
        }
        store.add(file, folder, 10000);
        // ShadowMediaPlayer reads no file. This 10 s duration, with no preparation delay, is keyed
        // by the plain file path and applies when the player is given that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApplicationProvider.getApplicationContext(),
                Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Opens the picker as the user does: the editor's music button, then "My Music" of the online songs. */
    private LocalMusicPagerActivity open(int folders) throws Exception {
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Each step starts the next screen by intent. That intent is taken from the shadow and
        // used to build the next activity.
        editor.findViewById(R.id.llAddMusic).performClick();
        OnlineSongActivity online = Robolectric.buildActivity(OnlineSongActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        online.findViewById(R.id.btnMusic).performClick();
        LocalMusicPagerActivity activity = Robolectric.buildActivity(LocalMusicPagerActivity.class,
                shadowOf(online).getNextStartedActivity()).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The test waits until there is one tab per folder.
        waitFor(() -> tabs.getTabCount() == folders);
        return activity;
    }

    /** Shows the folder's page and gives its first row. */
    private static MusicAdapter.MusicViewHolder firstRow(LocalMusicPagerActivity activity, String folder, int songs)
            throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab order is not fixed, so the index comes from the first tab's text. With two folders,
        // the other folder is at 1.
        int index = folder.equals(String.valueOf(tabs.getTabAt(0).getText())) ? 0 : 1;
        tabs.getTabAt(index).select();
        // A one-element array lets the lambda keep the fragment it found.
        LocalSongFolderFragment[] page = new LocalSongFolderFragment[1];
        // The page is found by FragmentPagerAdapter's tag for that position, and the wait ends
        // only when it shows exactly the expected number of rows.
        waitFor(() -> (page[0] = (LocalSongFolderFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index)) != null
                && page[0].songRecycler.getChildCount() == songs);
        return (MusicAdapter.MusicViewHolder) page[0].songRecycler.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void songsAreListedByFolderAndTheChosenFiveSecondsReachTheEditor() throws Exception {
        song("Alpha", "one.mp3", true);
        song("Alpha", "two.mp3", true);
        song("Beta", "three.mp3", true);
        LocalMusicPagerActivity activity = open(2);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tab names are compared as sets because their order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(Arrays.asList(
                String.valueOf(tabs.getTabAt(0).getText()), String.valueOf(tabs.getTabAt(1).getText()))));
        MusicAdapter.MusicViewHolder row = firstRow(activity, "Alpha", 2);
        assertEquals("one.mp3", row.nameText.getText().toString());
        RecyclerView list = (RecyclerView) row.itemView.getParent();
        // 3,900,000 ms is 3900 s, which is 1 h 5 min 0 s, shown as two-digit hours, minutes and
        // seconds.
        assertEquals("01:05:00", ((MusicAdapter) list.getAdapter()).formatDuration(3900000));

        // Tapping a row plays it, and one progress thread serves each song played after it; the
        // end handle is dragged to the middle of the 10 s.
        Set<Thread> threads = progressThreads();
        ((MusicAdapter.MusicViewHolder) list.findViewHolderForAdapterPosition(1)).rowLayout.performClick();
        // Row 1 plays first, then row 0, so the switch shows whether the second song starts
        // another progress thread.
        row.rowLayout.performClick();
        // The bar must have a width before touches are placed by fractions of it.
        waitFor(() -> activity.isPlayerPlaying() && activity.controllerView.getWidth() > 0);
        View bar = activity.controllerView;
        // Pressing at the right edge grabs the end handle, and releasing at half the width puts it
        // at half the song.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        Set<Thread> started = progressThreads();
        started.removeAll(threads);
        // Only one new progress thread appears across both plays.
        assertEquals(1, started.size());
        // The end at half of 10 s gives a span of 5000 ms that starts at 0.
        assertEquals(5000, LocalMusicPagerActivity.totalDuration);
        assertEquals(0, LocalMusicPagerActivity.currentProgress);

        row.useText.performClick();
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("LoadSlideshowMusic", sent[1]);
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", sent[2]).trim());
        // The cut file must be within 0.3 s of the 5 s chosen.
        assertTrue("trimmed to " + seconds + " s", Math.abs(seconds - 5) < 0.3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingIsUsedBeforePlayingNorWhenFfmpegCannotReadTheFile() throws Exception {
        song("Gamma", "broken.mp3", false);
        LocalMusicPagerActivity activity = open(1);
        MusicAdapter.MusicViewHolder row = firstRow(activity, "Gamma", 1);

        row.useText.performClick();
        // Using a song before any playback gives the first_sel_music toast.
        assertEquals(activity.getString(R.string.first_sel_music), ShadowToast.getTextOfLatestToast());

        row.rowLayout.performClick();
        waitFor(activity::isPlayerPlaying);
        row.useText.performClick();
        // The failed cut is reported by a toast that may come after the click, so the test waits
        // for its text.
        waitFor(() -> "File not supported!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // After the failure the picker stays open and nothing reaches the engine.
        assertFalse(activity.isFinishing());
    }

    /** The threads running the picker's progress loop. */
    private static Set<Thread> progressThreads() {
        Set<Thread> threads = new HashSet<>();
        // getAllStackTraces gives a snapshot of every live thread with its current stack.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            // This matches a run frame in any nested or anonymous class of
            // LocalMusicPagerActivity, whose names start with the outer class name and '$'.
            if (Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("run")
                    && frame.getClassName().startsWith(LocalMusicPagerActivity.class.getName() + "$"))) {
                threads.add(thread);
            }
        });
        return threads;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, y is the view's vertical middle, and no
        // meta keys are held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

}
