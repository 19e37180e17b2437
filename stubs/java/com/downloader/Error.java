// Stand-in for PRDownloader's error (com.downloader.Error).
package com.downloader;

public class Error {
    public final Exception cause;

    public Error(Exception cause) {
        this.cause = cause;
    }
}
