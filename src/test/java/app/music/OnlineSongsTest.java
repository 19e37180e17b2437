/*
 * Robolectric tests drive the song picker that the editor opens, and the song search screen,
 * against a local API server that each test starts on a free port. setUp points the stored API
 * base URL at that server, calls installSigned on the application context and empties the engine's
 * message log, so every test sees only its own messages. The helpers reach the picker through the
 * editor's song button, switch the pager to a tab and fetch a row's view holder, and each waits
 * for the asynchronous loading it depends on. The tests then tap rows and buttons and check the
 * files on disk, the toasts and the last message sent to the engine.
 */
package app.music;

import static app.TestHost.installSigned;
import static app.TestHost.settle;
import static app.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.model.Song;
import app.music.list.SongListAdapter;
import app.pager.SongListFragment;
import app.player.ThemeManager;
import app.storage.FileStorage;
import app.storage.PrefStore;

import com.example.mbitlyrical.activity.OnlineSongActivity;
import com.example.mbitlyrical.activity.SongSearchActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stubs.server.ApiServer;

/** The editor's online song picker and its search, against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSongsTest {

    /**
     * Started again in every setUp and stopped in tearDown, so no test inherits files or state
     * served to another.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl() then reports the port it chose,
        // so the URL can only be stored after start returns.
        server = ApiServer.start(0);
        Context context = ApplicationProvider.getApplicationContext();
        // The screens take their API base from this preference, so every request goes to the local
        // server; later tests overwrite it to make requests fail.
        PrefStore.getInstance(context).putString("api_base_url", server.baseUrl());
        installSigned(context);
        // sentMessages is static and keeps growing from test to test, so clearing it lets the
        // tests read its last entry or scan it for "SelectMusic" without seeing earlier runs.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        settle();
        server.stop();
    }

    /** Opens the editor, taps its song button and waits for the song categories as tabs. */
    private OnlineSongActivity openSongs() throws Exception {
        // The picker is reached the way a user reaches it: the test builds the editor, clicks
        // llSong and reads the intent that the click started from the shadow activity.
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        editor.findViewById(R.id.llSong).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(OnlineSongActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the picker is built by hand from the
        // captured intent, which keeps any extras the editor put on it.
        OnlineSongActivity songs = Robolectric.buildActivity(OnlineSongActivity.class, intent).setup().get();
        // At least two tabs must exist before lovePage reads the tab at index 1; with fewer,
        // getTabAt(1) would return null.
        waitFor(() -> songs.tabLayout.getTabCount() > 1);
        return songs;
    }

    /** The "Love" tab, whose songs in the default languages are "Dil Ki Baat" and "Sunset Love". */
    private SongListFragment lovePage(OnlineSongActivity activity) throws Exception {
        // The titles are checked first, so fixture data that changes the tab order fails here with
        // a clear message rather than later on the wrong songs.
        assertEquals("Trending", activity.tabLayout.getTabAt(0).getText());
        assertEquals("Love", activity.tabLayout.getTabAt(1).getText());
        return page(activity, 1);
    }

    /** Shows the tab's page and waits for its songs. */
    private static SongListFragment page(OnlineSongActivity activity, int index) throws Exception {
        // Selecting the item makes the pager create and attach that page's fragment, so the tag
        // lookup below can find it.
        activity.viewPager.setCurrentItem(index);
        // The tag follows the "android:switcher:<pager id>:<position>" pattern that
        // FragmentPagerAdapter gives its pages; for the Love tab it ends in ":1".
        SongListFragment page = (SongListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        // The adapter is set once songs arrive, and a child count above zero means rows are laid
        // out, so row(...) returns a holder instead of null.
        waitFor(() -> page.adapter != null && page.recyclerView.getChildCount() > 0);
        return page;
    }

    @Test
    public void categorySongIsDownloadedUnpackedAndHandedToTheEditor() throws Exception {
        OnlineSongActivity activity = openSongs();
        SongListFragment page = lovePage(activity);
        // Index 0 of page.songs is row 0 on screen only because the list has not been scrolled.
        Song song = page.songs.get(0);
        assertEquals("Dil Ki Baat", song.name);
        assertEquals("Sunset Love", page.songs.get(1).name);

        row(page.recyclerView, 0).downloadIcon.performClick();
        // Both conditions are awaited because the model flag and the row's rebinding to show its
        // use-music layout are separate steps.
        waitFor(() -> song.downloaded && row(page.recyclerView, 0).useMusicLayout.getVisibility() == View.VISIBLE);

        // A zip cut short, as by an interrupted decryption, is not used and leaves nothing half
        // unpacked; the next tap unpacks the song again.
        File zip = new File(song.getZipPath());
        // The download is decrypted again so the test controls the zip's bytes, then only the
        // first half is kept; a 1000-byte zip keeps 500 bytes and loses the central directory that
        // a zip stores at its end.
        FileStorage.decryptFile(activity, new File(song.getEncryptedPath()), zip);
        byte[] whole = Files.readAllBytes(zip.toPath());
        Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        row(page.recyclerView, 0).useMusicText.performClick();
        assertEquals("File not supported!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(song.getFolderPath()).exists());
        assertFalse(activity.isFinishing());

        // The zip on disk is still the cut one, so this tap can only succeed if the zip is made
        // again from the encrypted download before it is unpacked.
        row(page.recyclerView, 0).useMusicText.performClick();
        String lyrics = song.getFolderPath() + File.separator + "json.json";
        // Byte-for-byte equality with the server's fixture shows the audio passed through
        // decryption and unzipping unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/archives/dil_ki_baat/song.mp3")),
                Files.readAllBytes(Paths.get(song.getAudioPath())));
        assertTrue(new File(lyrics).exists());
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        // The engine is handed the object "SelectMusic", the method "LoadMyLyricsAndSong" and the
        // audio path joined to the lyrics path by "?".
        assertArrayEquals(new String[]{"SelectMusic", "LoadMyLyricsAndSong", song.getAudioPath() + "?" + lyrics}, last);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewingASongOnAnotherTabResetsTheFirstRow() throws Exception {
        // Every media source reports a length of 10000 ms with no preparation delay, so previews
        // can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Stopping a preview before any song has played does nothing.
        ThemeManager.player = null;
        new ThemeManager().playAudio("song.mp3", false, 0);
        assertEquals("", ThemeManager.currentAudioPath);
        OnlineSongActivity activity = openSongs();
        SongListFragment trending = page(activity, 0);
        // The Trending row must end up selected before the Love page is used, so the later check
        // shows the selection being taken away rather than never set.
        preview(trending);

        preview(lovePage(activity));
        // The Trending page is next to Love in the pager, so its first row still exists and can be
        // checked for having lost its selected state.
        assertFalse(row(trending.recyclerView, 0).contentImage.isSelected());
    }

    /** Downloads the page's first song and taps its picture to preview it. */
    private static void preview(SongListFragment page) throws Exception {
        row(page.recyclerView, 0).downloadIcon.performClick();
        // Only the model flag is awaited here, because the tap on the picture below needs the
        // downloaded file, not the row's new look.
        waitFor(() -> page.songs.get(0).downloaded);
        row(page.recyclerView, 0).imageLayout.performClick();
        // row(...) may return null while the list rebinds after the tap, so it is checked before
        // contentImage is read.
        waitFor(() -> row(page.recyclerView, 0) != null && row(page.recyclerView, 0).contentImage.isSelected());
    }

    @Test
    public void failedDownloadOrPageIsLeftToTryAgain() throws Exception {
        SongListFragment page = lovePage(openSongs());
        Song song = page.songs.get(0);
        // The download is taken from this field, so pointing it at an archive the server does not
        // have makes the request fail.
        song.thumbnailUrl = server.baseUrl() + "files/archives/no_such_song.zip";

        row(page.recyclerView, 0).downloadIcon.performClick();
        // The test waits on downloading turning false rather than on downloaded, because a failed
        // download never sets downloaded.
        waitFor(() -> !song.downloading);
        assertEquals(View.VISIBLE, row(page.recyclerView, 0).downloadIcon.getVisibility());
        assertEquals(View.GONE, row(page.recyclerView, 0).useMusicLayout.getVisibility());
        // None of the messages sent since setUp may start with "SelectMusic", so nothing was
        // handed to the editor.
        assertTrue(UnityPlayer.sentMessages.stream().noneMatch(sent -> sent[0].equals("SelectMusic")));

        // A further page that the server answers with an error status can be asked for again.
        PrefStore.getInstance(ApplicationProvider.getApplicationContext()).putString("api_base_url", server.baseUrl() + "files/");
        // allLoaded is cleared so that the page counts as having more songs to fetch when
        // loadMoreSongs runs.
        page.allLoaded = false;
        page.loadMoreSongs();
        waitFor(() -> page.loadFailed);
        // loadFailed set and isLoading cleared together leave the page able to send the request
        // again.
        assertFalse(page.isLoading);
    }

    @Test
    public void songCategoriesThatCannotBeFetchedEndTheLoaderWithAMessage() throws Exception {
        // The intent is captured while the base URL still points at the live server, so only the
        // picker's category request meets the dead address.
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        editor.findViewById(R.id.llSong).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        Context context = ApplicationProvider.getApplicationContext();
        // Starting a server and stopping it at once gives an address on which nothing listens, so
        // the request fails to connect instead of receiving an HTTP status.
        ApiServer gone = ApiServer.start(0);
        gone.stop();
        PrefStore.getInstance(context).putString("api_base_url", gone.baseUrl());
        OnlineSongActivity offline = Robolectric.buildActivity(OnlineSongActivity.class, intent).setup().get();
        waitFor(() -> offline.loadingLayout.getVisibility() == View.GONE);
        assertEquals(context.getString(R.string.no_internet_con), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsSongsByPartOfTheNameAndShowsTheEmptyState() throws Exception {
        OnlineSongActivity songs = openSongs();
        // The search icon starts SongSearchActivity, which is built from that intent so it gets
        // whatever the picker passed along.
        songs.searchImage.performClick();
        Intent intent = shadowOf(songs).getNextStartedActivity();
        SongSearchActivity search = Robolectric.buildActivity(SongSearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.inputSearch);
        View empty = search.findViewById(R.id.list_empty);
        input.setText("am");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        // This check runs straight after the click, with no wait in between.
        assertEquals(View.GONE, search.loadingLayout.getVisibility());

        // Typing filters the songs already listed; "Amor Eterno" is in none of the chosen languages.
        input.setText("SUNS");
        // "SUNS" in capitals still matches "Sunset Love", so the local filter ignores case.
        waitFor(() -> search.filteredSongs.size() == 1);
        assertEquals("Sunset Love", search.filteredSongs.get(0).name);
        input.setText("amor");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The online search finds it by the same part of its name.
        search.findViewById(R.id.btnOnlineSearch).performClick();
        // Exactly one row, named "Amor Eterno", must appear; a leftover row from the local filter
        // would make the count wrong.
        waitFor(() -> search.recyclerView.getChildCount() == 1 && "Amor Eterno".equals(
                ((TextView) search.recyclerView.getChildAt(0).findViewById(R.id.tvMusicName)).getText().toString()));
        assertEquals(View.GONE, empty.getVisibility());

        input.setText("zzz");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        // Both the empty view and the hidden loader are awaited, because the request ends
        // asynchronously.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && search.loadingLayout.getVisibility() == View.GONE);
        assertEquals(0, search.filteredSongs.size());
    }

    @Test
    public void searchBeforeAnySongIsStoredShowsNoMatchesResultsAndServerErrors() throws Exception {
        // Built with no intent and before any song list has been stored, so the online search is
        // the only source of results.
        SongSearchActivity search = Robolectric.buildActivity(SongSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.inputSearch);
        input.setText("zzz");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        waitFor(() -> search.loadingLayout.getVisibility() == View.GONE);
        // A query that the server matches to nothing ends in the no_search_found toast.
        assertEquals(search.getString(R.string.no_search_found), ShadowToast.getTextOfLatestToast());

        input.setText("amor");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        waitFor(() -> search.recyclerView.getChildCount() == 1 && "Amor Eterno".equals(
                ((TextView) search.recyclerView.getChildAt(0).findViewById(R.id.tvMusicName)).getText().toString()));

        // An error status ends the search as a failed request does.
        PrefStore.getInstance(search).putString("api_base_url", server.baseUrl() + "files/");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        waitFor(() -> search.loadingLayout.getVisibility() == View.GONE);
        // The failed request leaves the list visible, so the earlier "Amor Eterno" result stays on
        // screen.
        assertEquals(View.VISIBLE, search.recyclerView.getVisibility());
    }

    /**
     * Returns null when no holder is bound at that position, as before layout or after a row
     * scrolls away; the cast assumes every row is a SongViewHolder.
     */
    private static SongListAdapter.SongViewHolder row(RecyclerView list, int position) {
        return (SongListAdapter.SongViewHolder) list.findViewHolderForAdapterPosition(position);
    }
}
