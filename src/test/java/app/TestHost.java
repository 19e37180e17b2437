/*
 * Static helpers for Robolectric tests. installSigned and linkFfmpeg prepare the installed app
 * before the code under test runs. waitFor and settle pump the main looper so answers posted by
 * background threads get delivered. run invokes the machine's tools to inspect their output.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import app.core.util.ffmpeg.FfmpegCommands;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * The host's part that the tests and examples share: the app installed signed with the API
 * stand-in server's certificate and with Debian's ffmpeg as the binary it carries, the machine's
 * programs, and the main looper for answers that come from other threads (API, downloads, ffmpeg).
 */
public final class TestHost {

    /** The host installs the app signed with the certificate the server encrypts with. */
    public static void installSigned(Context context) throws Exception {
        // Writes straight into the shadow's package info, so later signature queries from the app
        // see the server's certificate.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature(ApiServer.certificate())};
    }

    /** The host installs the app with Debian's ffmpeg where the app carries its own. */
    public static void linkFfmpeg(Context context) throws IOException {
        File libs = new File(context.getFilesDir().getParentFile(), "lib");
        libs.mkdirs();
        // nativeLibraryDir is pointed at a writable folder under the app's data directory before
        // the ffmpeg path is asked for.
        context.getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        File ffmpeg = new File(FfmpegCommands.getFfmpegPath(context));
        // Removes any earlier file or link first, since Files.createSymbolicLink fails when the
        // name already exists.
        ffmpeg.delete();
        Files.createSymbolicLink(ffmpeg.toPath(), new File("/usr/bin/ffmpeg").toPath());
    }

    /** Runs the machine's ffmpeg (or ffprobe) and returns what it printed. */
    public static String run(String... command) throws IOException, InterruptedException {
        // Error output is merged into standard output, so the returned text holds everything the
        // tool printed. The stream is read to its end before waitFor, so the process cannot stall
        // on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        // A non-zero exit becomes an IOException holding the command line and its output.
        if (process.waitFor() != 0) throw new IOException(String.join(" ", command) + "\n" + out);
        return out;
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds of 20 ms make the one-minute limit. Each round first runs the main looper's
        // pending tasks, then sleeps so other threads can post more.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted during the final sleep before the condition is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets answers still on their way (images, pages) arrive while this test's app is alive. */
    public static void settle() throws InterruptedException {
        // 25 rounds of 20 ms give about half a second, running the looper after each sleep.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
