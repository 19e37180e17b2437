// Stand-in for PRDownloader's cancel listener (com.downloader.OnCancelListener).
// Downloads here are never cancelled.
package com.downloader;

/**
 * Empty here, while PRDownloader's interface declares onCancel().
 */
public interface OnCancelListener {
}
