// Stand-in for PRDownloader's pause listener (com.downloader.OnPauseListener).
// Downloads here are never paused.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
