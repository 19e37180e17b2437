// Stand-in for PRDownloader (com.downloader.PRDownloader): keeps the settings that the downloads
// of c.b.g_2 use.
package com.downloader;

import android.content.Context;

public class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static int connectTimeout() {
        return config.connectTimeout;
    }

    public static int readTimeout() {
        return config.readTimeout;
    }
}
