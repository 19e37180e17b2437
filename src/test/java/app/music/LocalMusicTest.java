package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.core.util.ffmpeg.FfmpegCommands;
import app.imageselect.TestMediaProvider;
import app.music.list.MusicAdapter;
import app.pager.LocalSongFolderFragment;

import com.example.mbitlyrical.activity.LocalMusicPagerActivity;
import com.example.mbitlyrical.activity.OnlineSongActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/** The phone's music by folder, previewed and trimmed with ffmpeg before it goes to the editor. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 10 s tone as MP3, made with ffmpeg, registered in the media store under its folder. */
    private File song(TestMediaProvider store, String folder, String name) throws Exception {
        File file = new File(tmp.getRoot(), folder + File.separator + name);
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", file.getPath());
        store.add(file, folder, 10000);
        Context context = ApplicationProvider.getApplicationContext();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        return file;
    }

    @Test
    public void songsAreListedByFolderAndTheChosenFiveSecondsReachTheEditor() throws Exception {
        TestMediaProvider store = TestMediaProvider.register();
        song(store, "Alpha", "one.mp3");
        song(store, "Alpha", "two.mp3");
        song(store, "Beta", "three.mp3");
        // The host installs the app with Debian's ffmpeg as the binary it carries.
        Context context = ApplicationProvider.getApplicationContext();
        context.getApplicationInfo().nativeLibraryDir = tmp.newFolder("lib").getPath();
        Files.createSymbolicLink(Paths.get(FfmpegCommands.getFfmpegPath(context)), Paths.get(which("ffmpeg")));

        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        editor.findViewById(R.id.llAddMusic).performClick();
        OnlineSongActivity online = Robolectric.buildActivity(OnlineSongActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        online.findViewById(R.id.btnMusic).performClick();
        Intent intent = shadowOf(online).getNextStartedActivity();
        ActivityController<LocalMusicPagerActivity> controller = Robolectric.buildActivity(LocalMusicPagerActivity.class, intent).setup();
        LocalMusicPagerActivity activity = controller.get();
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")),
                new HashSet<>(Arrays.asList(String.valueOf(tabs.getTabAt(0).getText()), String.valueOf(tabs.getTabAt(1).getText()))));

        int alpha = "Alpha".equals(String.valueOf(tabs.getTabAt(0).getText())) ? 0 : 1;
        tabs.getTabAt(alpha).select();
        waitFor(() -> page(activity, alpha) != null && page(activity, alpha).songRecycler.getChildCount() == 2);
        MusicAdapter.MusicViewHolder row = (MusicAdapter.MusicViewHolder) page(activity, alpha).songRecycler.findViewHolderForAdapterPosition(0);
        assertEquals("one.mp3", row.nameText.getText().toString());

        // Tapping the row plays it; the end handle is dragged to the middle of the 10 s.
        row.rowLayout.performClick();
        waitFor(() -> activity.isPlayerPlaying() && activity.controllerView.getWidth() > 0);
        View bar = activity.controllerView;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        assertEquals(5000, LocalMusicPagerActivity.totalDuration);
        assertEquals(0, LocalMusicPagerActivity.currentProgress);

        UnityPlayer.sentMessages.clear();
        row.useText.performClick();
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("LoadSlideshowMusic", sent[1]);
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", sent[2]).trim());
        assertTrue("trimmed to " + seconds + " s", Math.abs(seconds - 5) < 0.3);
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    private static LocalSongFolderFragment page(LocalMusicPagerActivity activity, int index) {
        return (LocalSongFolderFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    private static String which(String program) throws Exception {
        return run("sh", "-c", "command -v " + program).trim();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Runs the main looper, where the tasks report, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
