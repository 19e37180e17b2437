/*
 * A single Robolectric test fills the theme cache as the home screen would: one "Love" category
 * holding one theme whose thumbnail and bundle the local server serves. It then opens the editor's
 * particle panel and checks that the theme is listed next to the bundled particles. A first tap
 * downloads the theme and a second tap sends its bundle path to the engine, and the saved bundle
 * must equal the server's file byte for byte. The server is stopped in finally even when an
 * assertion fails.
 */
package app.music.list;

import static app.TestHost.installSigned;
import static app.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.model.ParticleItem;
import app.storage.ThemeFileStore;

import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ParticleAdapterTest {

    @Test
    public void panelListsTheBundledParticlesAndHandsADownloadedOneToTheEngine() throws Exception {
        // Port 0 takes a free port, and the URLs below are built from whatever baseUrl() reports.
        ApiServer server = ApiServer.start(0);
        try {
            Context context = ApplicationProvider.getApplicationContext();
            installSigned(context);
            // What the home screen saved of the server's themes.
            ThemeFileStore.saveTabJson("[{\"Id\":\"1\",\"Cat_Name\":\"Love\",\"themes_total_count\":\"1\"}]");
            // The thumbnail and bundle URLs are built from the running server's address, so they
            // point at files that the server serves from its data folder.
            ThemeFileStore.saveThemeCatJson("[{\"GameobjectName\":\"dil_ki_baat\",\"Is_Preimum\":\"0\",\"Theme_Name\":\"Dil Ki Baat\","
                    + "\"SoundFile\":\"" + server.baseUrl() + "files/thumbs/dil_ki_baat.png\","
                    + "\"Theme_Bundle\":\"" + server.baseUrl() + "files/bundles/dil_ki_baat.mp4\"}]", "Love");
            UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            // The theme screen hands over the theme's bundle before the panel loads.
            editor.pendingTemplate = "bundle?Hearts";
            // The expected names include "Hearts", the part of pendingTemplate after "?", so this
            // assignment must happen before loadParticles runs.
            editor.loadParticles();
            editor.findViewById(R.id.llTheme).performClick();
            // The looper is paused under Robolectric, so work posted by the click runs only when
            // it is idled; before that, bundleList may not be filled.
            ShadowLooper.idleMainLooper();

            // A TreeSet sorts the names and drops duplicates, so the check does not depend on the
            // order in which the panel lists them.
            Set<String> names = new TreeSet<>();
            for (ParticleItem item : editor.bundleList) names.add(item.getName());
            assertEquals("[Dil Ki Baat, Hearts, Snow, Stars]", names.toString());

            // The cached theme is the only item that is not bundled, and its index in bundleList
            // is also its row in the recycler.
            ParticleItem theme = editor.bundleList.stream().filter(i -> !i.isBundled()).findFirst().get();
            int row = editor.bundleList.indexOf(theme);
            editor.particleRecycler.findViewHolderForAdapterPosition(row).itemView.performClick();
            waitFor(theme::isDownloaded);
            // Cleared between the taps, so that index 0 holds the message sent by the second tap
            // alone.
            UnityPlayer.sentMessages.clear();
            editor.particleRecycler.findViewHolderForAdapterPosition(row).itemView.performClick();

            // The engine is handed "LoadTemplate", "LoadMySingleTemplate" and the bundle path
            // joined to the theme name by "?".
            assertArrayEquals(new String[]{"LoadTemplate", "LoadMySingleTemplate", theme.getBundlePath() + "?Dil Ki Baat"},
                    UnityPlayer.sentMessages.get(0));
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/bundles/dil_ki_baat.mp4")),
                    Files.readAllBytes(Paths.get(theme.getBundlePath())));
        } finally {
            server.stop();
        }
    }
}
