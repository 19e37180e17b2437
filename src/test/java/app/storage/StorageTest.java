/*
 * Robolectric tests for the storage helpers: decrypting and unzipping archives, parsing the cached
 * theme, category and bundle JSON, and caching the home response. Archives are built in memory
 * with ZipOutputStream and encrypted with blowfishTransform itself, so decryptFile has to reverse
 * that exact transform. Both directions receive the same context, which carries the fixed package
 * signature set at the start of the test. The parsing tests feed hand-written JSON and compare
 * each derived URL and file path with the folders that FileStorage reports.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import app.model.CategoryInfo;
import app.model.ParticleItem;
import app.model.ThemeItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The Robolectric application, which every storage call in these tests receives.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one theme object with the given Theme_Name and Thumnail_Big; the other keys are
     * fixed, with GameobjectName "g" and Theme_Bundle "x.bundle".
     */
    private static String theme(String name, String big) {
        return "{\"Id\":7,\"Theme_Name\":\"" + name + "\",\"GameobjectName\":\"g\",\"Thumnail_Big\":\"" + big
                + "\",\"Thumnail_Small\":\"s.png\",\"App_Version\":\"1\",\"Theme_Bundle\":\"x.bundle\"}";
    }

    @Test
    public void encryptedArchiveDecryptsAndUnzipsInsideItsFolder() throws Exception {
        // A fixed signature is set on the package info, so every context-based call in this test
        // reads the same signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("rose/song.mp3"));
            out.write("la la".getBytes());
            // "../escape.txt" points one folder above the extraction folder; the check below shows
            // unzipFile writes nothing there.
            out.putNextEntry(new ZipEntry("../escape.txt"));
            out.write("x".getBytes());
        }
        File dir = Files.createTempDirectory("theme").toFile();
        File encrypted = new File(dir, "rose.jpg");
        try (FileOutputStream out = new FileOutputStream(encrypted)) {
            // The zip is encrypted with the same helper in ENCRYPT_MODE and saved under a ".jpg"
            // name, the form a downloaded archive takes.
            out.write(FileStorage.blowfishTransform(Cipher.ENCRYPT_MODE, context, new ByteArrayInputStream(zip.toByteArray())));
        }
        File decrypted = new File(dir, "rose.zip");
        File extract = new File(dir, "unzip");

        FileStorage.decryptFile(context, encrypted, decrypted);
        // Decryption must come first: unzipFile reads the plain zip that decryptFile wrote to
        // rose.zip.
        FileStorage.unzipFile(decrypted, extract);

        assertEquals("la la", new String(Files.readAllBytes(new File(extract, "rose/song.mp3").toPath())));
        assertFalse(new File(dir, "escape.txt").exists());

        // A stored entry whose bytes fail its checksum fails the unzip and leaves no part of it.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(stored)) {
            ZipEntry entry = new ZipEntry("rose/song.mp3");
            CRC32 crc = new CRC32();
            crc.update("la la".getBytes());
            // A STORED entry must carry its size and CRC before putNextEntry; the CRC of "la la"
            // makes the zip valid until its bytes are changed.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(5);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write("la la".getBytes());
        }
        File bad = new File(dir, "bad.zip");
        // ISO-8859-1 maps each byte to one character and back, so replacing "la la" with "la LA"
        // changes only those five data bytes, and the stored CRC no longer matches.
        Files.write(bad.toPath(), stored.toString("ISO-8859-1").replace("la la", "la LA").getBytes("ISO-8859-1"));
        assertThrows(IOException.class, () -> FileStorage.unzipFile(bad, new File(dir, "bad")));
        assertFalse(new File(dir, "bad/rose/song.mp3").exists());
    }

    @Test
    public void themeListGivesTheDownloadAndUnpackPaths() throws Exception {
        ArrayList<ThemeItem> themes = ThemeFileStore.parseThemeList("[" + theme("Rose", "http://h/big/rose.jpg") + "]");
        ThemeItem rose = themes.get(0);
        FileStorage storage = new FileStorage();

        assertEquals("rose.jpg", rose.getFileName());
        assertEquals("http://h/big/rose.jpg", rose.getArchiveUrl());
        // DownloadJob downloads each part into these folders under these names.
        assertEquals(new File(storage.getDataDir(), "rose.jpg").getPath(), rose.getArchiveFilePath());
        // The video files are named after Theme_Name, "Rose" with ".mbit" and ".unity3d", while
        // the zip and its folder come from the archive name "rose" without its extension.
        assertEquals(new File(storage.getAssetBundleStorageDir(), "Rose.mbit").getPath(), rose.getVideoFilePath());
        assertEquals(new File(storage.getZipDir(), "rose.zip").getPath(), rose.getDecryptedArchivePath());
        assertEquals(new File(storage.getUnzipDir(), "rose").getPath(), rose.getExtractDir());
        assertEquals(new File(storage.getAssetBundlePath(), "Rose.unity3d").getPath(), rose.getDecryptedVideoPath());
        // A required key missing from any theme drops the whole list.
        assertNull(ThemeFileStore.parseThemeList("[" + theme("Rose", "a.jpg") + ",{\"Id\":8}]"));
    }

    @Test
    public void categoriesAndBundlesParse() {
        ArrayList<CategoryInfo> categories = ThemeFileStore.parseCategoryList(
                "[{\"Id\":\"3\",\"Cat_Name\":\"Love\",\"themes_total_count\":\"12\"},{\"Id\":\"5\",\"Cat_Name\":\"Sad\"},{\"Id\":\"4\"}]");
        assertEquals(2, categories.size());
        assertEquals("Love", categories.get(0).getName());
        assertEquals("12", categories.get(0).getTotalCount());
        // A category the server gives no count for stays, with the unknown count -1.
        assertEquals("Sad", categories.get(1).getName());
        assertEquals("-1", categories.get(1).getTotalCount());

        // is_From_Asset "1" marks a bundled item, whose Theme_Bundle "fire.enc" is kept as its
        // path unchanged.
        String asset = "{\"GameobjectName\":\"g\",\"Is_Preimum\":\"1\",\"Theme_Name\":\"Fire\",\"SoundFile\":\"fire.png\",\"Theme_Bundle\":\"fire.enc\",\"is_From_Asset\":\"1\"}";
        String online = "{\"GameobjectName\":\"g\",\"Is_Preimum\":\"0\",\"Theme_Name\":\"Fire\",\"Thumnail_Small\":\"t.png\",\"Theme_Bundle\":\"http://h/b/fire.bundle\"}";
        ArrayList<ParticleItem> bundles = ThemeFileStore.parseBundleList("[" + asset + "," + online + "]");
        assertTrue(bundles.get(0).isBundled());
        assertEquals("fire.enc", bundles.get(0).getEncryptedBundlePath());
        assertEquals("t.png", bundles.get(1).getThumbUrl());
        // An online bundle is stored under the asset bundle folder with the last segment of its
        // URL, "fire.bundle".
        assertEquals(new File(new FileStorage().getAssetBundleStorageDir(), "fire.bundle").getPath(),
                bundles.get(1).getEncryptedBundlePath());
        // The same bundle listed twice is one item once duplicates are dropped.
        assertEquals(1, new HashSet<>(bundles).size());
    }

    @Test
    public void homeResponseIsCachedForOffline() throws Exception {
        // Nothing has been saved yet, so reading the tab cache gives null instead of an empty
        // list.
        assertNull(ThemeFileStore.readTabJson());
        JSONObject response = new JSONObject()
                .put("category_path", "c/").put("bundle_path", "http://h/b/").put("thumb_big_path", "http://h/big/")
                .put("thumb_small_path", "http://h/small/").put("sound_path", "http://h/s/")
                .put("newTheme", new JSONArray("[" + theme("New", "n.jpg") + "]"))
                .put("data", new JSONArray().put(new JSONObject().put("Id", "3").put("Cat_Name", "Love").put("themes_total_count", "1")
                        .put("themes", new JSONArray("[" + theme("Rose", "rose.jpg") + "]"))));

        new ResponseParser().processResponse(response, context);

        assertEquals("Love", ThemeFileStore.parseCategoryList(ThemeFileStore.readTabJson()).get(0).getName());
        ThemeItem rose = ThemeFileStore.parseThemeList(ThemeFileStore.readThemeJson("Love")).get(0);
        assertEquals("http://h/big/rose.jpg", rose.getArchiveUrl());
        assertEquals("http://h/b/x.bundle", rose.getVideoUrl());
        // Beyond the per-category cache, processResponse saves the category themes under
        // "searchlist" and the newTheme array under "What's New".
        assertEquals("Rose", ThemeFileStore.parseThemeList(ThemeFileStore.readThemeJson("searchlist")).get(0).getName());
        assertEquals("New", ThemeFileStore.parseThemeList(ThemeFileStore.readThemeJson("What's New")).get(0).getName());
    }
}
