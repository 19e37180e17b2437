// Stand-in for PRDownloader's download listener (com.downloader.OnDownloadListener).
package com.downloader;

public interface OnDownloadListener {
    /** The file is complete. */
    void onDownloadComplete();

    /** The download failed. */
    void onError(Error error);
}
