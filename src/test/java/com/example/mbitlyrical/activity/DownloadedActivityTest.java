/*
 * Checks the downloaded-themes screen. It must list only the saved themes whose archive and video
 * files exist, and narrow them by the typed text. Clicking a thumbnail must send a LoadTemplate
 * message and finish the screen, and with no files the screen shows its empty-state text. Before
 * each test the three-theme JSON is saved under "searchlist" and parsed from the same string, so
 * the test's ThemeItem paths match the ones the screen computes.
 */
package com.example.mbitlyrical.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.model.ThemeItem;
import app.storage.ThemeFileStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The downloaded themes: those of the saved theme list whose files are on the device. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest {

    /**
     * Three themes are saved, but only those given files by download count as downloaded. The
     * expected list size therefore equals the number of download calls.
     */
    private static final String THEMES = "[" + theme(1, "Dil Ki Baat", "dil_ki_baat") + ","
            + theme(2, "Sunset Love", "sunset_love") + "," + theme(3, "Rainy Night", "rainy_night") + "]";

    private List<ThemeItem> themes;

    /**
     * Builds one list entry with the JSON keys as the parser reads them. The file stem is reused
     * in every URL.
     */
    private static String theme(int id, String name, String file) {
        return "{\"Id\":" + id + ",\"Theme_Name\":\"" + name + "\",\"GameobjectName\":\"" + file + "\",\"App_Version\":\"1\","
                + "\"Thumnail_Big\":\"http://127.0.0.1/" + file + ".zip\",\"Thumnail_Small\":\"http://127.0.0.1/" + file + ".png\","
                + "\"Theme_Bundle\":\"http://127.0.0.1/" + file + ".mp4\"}";
    }

    @Before
    public void saveThemeList() {
        ThemeFileStore.saveJsonFile(THEMES, "searchlist");
        themes = ThemeFileStore.parseThemeList(THEMES);
        // Cleared so that message 0 in the click test is the one the click sent.
        UnityPlayer.sentMessages.clear();
    }

    /** The theme's downloaded, still encrypted parts, as DownloadJob leaves them. */
    private static void download(ThemeItem theme) throws Exception {
        // createNewFile returns false if the file already exists, so each theme can be downloaded
        // once per test. Empty files are enough for the listing.
        assertTrue(new File(theme.getArchiveFilePath()).createNewFile());
        assertTrue(new File(theme.getVideoFilePath()).createNewFile());
    }

    @Test
    public void listsTheDownloadedThemesFiltersThemAndOpensOneInTheEditor() throws Exception {
        download(themes.get(0));
        download(themes.get(1));
        DownloadedActivity downloaded = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        assertEquals(2, downloaded.adapter.getItemCount());
        assertEquals(View.GONE, downloaded.noVideoText.getVisibility());

        downloaded.searchInput.setText("sun");
        // Filtering finishes on another thread and posts its result, so this sleeps and drains the
        // looper, for up to 300 rounds of 10 ms, until one row is left.
        for (int i = 0; i < 300 && downloaded.adapter.getItemCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sunset Love", downloaded.filteredVideos.get(0).getName());
        assertEquals(1, downloaded.adapter.getItemCount());

        // One more idle lets the RecyclerView lay out the filtered row before its view holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ThemeItem sunset = themes.get(1);
        downloaded.videoRecyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.mbit.lyricsvideostatus.R.id.ivThumb).performClick();
        String dir = sunset.getExtractDir() + File.separator;
        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("LoadTemplate", sent[0]);
        // The payload joins five parts with '?': the extract dir's ibig.jpg, song.mp3 and
        // json.json, then the decrypted video path, then the theme name. With dir D and video V it
        // reads D/ibig.jpg?D/song.mp3?D/json.json?V?Sunset Love.
        assertEquals(dir + "ibig.jpg?" + dir + "song.mp3?" + dir + "json.json?" + sunset.getDecryptedVideoPath() + "?Sunset Love", sent[2]);
        assertTrue(downloaded.isFinishing());
    }

    @Test
    public void showsTheEmptyStateWhenNoThemeIsDownloaded() {
        // No download call here, so none of the three saved themes has files.
        DownloadedActivity downloaded = Robolectric.buildActivity(DownloadedActivity.class).setup().get();

        assertEquals(0, downloaded.adapter.getItemCount());
        assertEquals(View.VISIBLE, downloaded.noVideoText.getVisibility());
    }
}
