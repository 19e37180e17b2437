/*
 * Drives a theme download end to end against a local ApiServer. The home screen's second page
 * lists themes. A tap on the first row fetches the theme, decrypts its video and unpacks its
 * archive. A second tap on a downloaded theme sends a LoadTemplate message to UnityPlayer. The
 * base URL goes into PrefStore before any screen is built, and UnityPlayer.sentMessages is a
 * static list, so it is emptied in setUp. The failure tests check that a missing or unpackable
 * archive puts the item back in its first state, with no files left and no message sent.
 */
package app.download;

import static app.TestHost.installSigned;
import static app.TestHost.settle;
import static app.TestHost.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.model.ThemeItem;
import app.music.list.VideoListAdapter;
import app.pager.ThemePageFragment;
import app.storage.PrefStore;

import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.ApiServer;

/** A theme tapped on the home list, downloaded from the local API server and opened in the editor. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl carries the chosen one into the
        // preferences.
        server = ApiServer.start(0);
        Context context = ApplicationProvider.getApplicationContext();
        PrefStore prefs = PrefStore.getInstance(context);
        prefs.putString("api_base_url", server.baseUrl());
        prefs.putString("pref_key_language_list", "28");
        installSigned(context);
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        // settle is called while the server is still running, before it is stopped.
        settle();
        server.stop();
    }

    /** Opens the home's "Love" page, whose first theme is "Dil Ki Baat". */
    private ThemePageFragment lovePage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 1 can be selected only once more than one tab exists, so the test waits before
        // switching to it.
        waitFor(() -> home.tabLayout.getTabCount() > 1);
        home.viewPager.setCurrentItem(1);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the fragment at position 1 once the pager has made it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":1") != null);
        ThemePageFragment page = (ThemePageFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mViewPager + ":1");
        // Themes load after the page exists, so the test waits for the adapter and for at least
        // one laid-out row.
        waitFor(() -> page.themeAdapter != null && page.recyclerView.getChildCount() > 0);
        return page;
    }

    private static VideoListAdapter.VideoHolder firstRow(ThemePageFragment page) {
        // This is null until row 0 is laid out, so it is only called after lovePage has waited for
        // rows.
        return (VideoListAdapter.VideoHolder) page.recyclerView.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void tappedThemeIsDecryptedUnpackedMarkedAndOpensInTheEditor() throws Exception {
        ThemePageFragment page = lovePage();
        ThemeItem theme = page.themes.get(0);

        firstRow(page).thumb.performClick();
        // The flag is already true right after the click, before any waiting, so the download
        // starts on the tap itself.
        assertTrue(MyApplication.downloadInProgress);
        waitFor(theme::isDownloaded);

        assertFalse(MyApplication.downloadInProgress);
        // The decrypted video must match the server's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/bundles/dil_ki_baat.mp4")),
                Files.readAllBytes(Paths.get(theme.getDecryptedVideoPath())));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/archives/dil_ki_baat/json.json")),
                Files.readAllBytes(Paths.get(theme.getExtractDir(), "json.json")));
        assertEquals(View.VISIBLE, firstRow(page).useThemeIcon.getVisibility());

        firstRow(page).thumb.performClick();
        String dir = theme.getExtractDir() + File.separator;
        // The expected message is built from the extract folder's ibig.jpg, song.mp3 and
        // json.json, then the decrypted video path, then the theme name. Each part is followed by
        // '?' except the last.
        assertTrue(sent("LoadTemplate", dir + "ibig.jpg?" + dir + "song.mp3?" + dir + "json.json?"
                + theme.getDecryptedVideoPath() + "?" + theme.getName()));
    }

    @Test
    public void missingArchiveResetsTheItemAndOpensNoEditor() throws Exception {
        ThemePageFragment page = lovePage();
        ThemeItem theme = page.themes.get(0);
        // Pointing the archive at a file the server does not have makes the download fail after
        // the tap.
        theme.setArchiveUrl(server.baseUrl() + "archives/no_such_theme.zip");

        firstRow(page).thumb.performClick();
        waitFor(() -> !MyApplication.downloadInProgress);

        assertFalse(theme.isDownloading() || theme.isDownloaded());
        assertEquals(View.VISIBLE, firstRow(page).downloadIcon.getVisibility());
        // Any partly fetched archive must be gone after the failure.
        assertFalse(new File(theme.getArchiveFilePath()).exists());
        // A null message matches any LoadTemplate entry, so this shows that none was sent at all.
        assertFalse(sent("LoadTemplate", null));
    }

    @Test
    public void archiveThatWillNotUnpackResetsTheItemAndIsFetchedAgain() throws Exception {
        ThemePageFragment page = lovePage();
        ThemeItem theme = page.themes.get(0);
        // A file where the theme's folder goes makes the unzip fail, as a full storage would.
        File blocker = new File(theme.getExtractDir());
        assertTrue(blocker.createNewFile());

        firstRow(page).thumb.performClick();
        waitFor(() -> !MyApplication.downloadInProgress);

        assertFalse(theme.isDownloading() || theme.isDownloaded());
        // Both the fetched archive and its decrypted copy are removed, so nothing stale is left
        // for the next tap.
        assertFalse(new File(theme.getArchiveFilePath()).exists() || new File(theme.getDecryptedArchivePath()).exists());

        blocker.delete();
        // With the blocker removed, the same row downloads again, showing that the reset item can
        // be fetched anew.
        firstRow(page).thumb.performClick();
        waitFor(theme::isDownloaded);
        assertTrue(new File(theme.getExtractDir(), "json.json").exists());
    }

    private static boolean sent(String gameObject, String message) {
        for (String[] sent : UnityPlayer.sentMessages) {
            // Each entry holds the game object at index 0 and the message at index 2. A null
            // message matches any entry for that game object.
            if (sent[0].equals(gameObject) && (message == null || sent[2].equals(message))) {
                return true;
            }
        }
        return false;
    }

}
