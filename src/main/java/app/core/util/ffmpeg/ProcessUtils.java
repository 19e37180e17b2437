/*
 * Checks and ends ffmpeg child processes, and treats a null process as one that has already
 * finished.
 */
package app.core.util.ffmpeg;

/**
 * Helpers for the ffmpeg child processes that the trimming and merging tasks start.
 */
public class ProcessUtils {

    /** True once the process has exited, or when there is none. */
    public static boolean isCompleted(Process process) {
        if (process == null) return true;
        try {
            // exitValue throws IllegalThreadStateException while the process still runs, so the
            // catch reports it as not done.
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /** Ends the process; a null process (exec failed) is ignored. */
    public static void destroy(Process process) {
        if (process != null) process.destroy();
    }
}
