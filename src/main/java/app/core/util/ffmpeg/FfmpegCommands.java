/*
 * Gives the absolute path of the ffmpeg binary packed in the app's native library folder.
 */
package app.core.util.ffmpeg;

import android.content.Context;

import java.io.File;

/**
 * Where the ffmpeg binary that the app carries lives. Callers build the command lines themselves.
 */
public class FfmpegCommands {

    /** The binary is shipped as a native library, so it lands executable in nativeLibraryDir. */
    public static String getFfmpegPath(Context context) {
        // The name must match the library file packaged with the app.
        return new File(context.getApplicationInfo().nativeLibraryDir, "libffmpeg.so").getAbsolutePath();
    }
}
