// Stand-in for PRDownloader's progress value (com.downloader.Progress).
package com.downloader;

public class Progress {
    /** Bytes downloaded so far. */
    public final long currentBytes;
    /** Bytes in the whole file. */
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
