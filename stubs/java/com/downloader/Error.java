// Stand-in for PRDownloader's error (com.downloader.Error).
package com.downloader;

/**
 * Empty here, while PRDownloader's Error reports server and connection failures.
 */
public class Error {
}
