// Stand-in for PRDownloader's request builder (com.downloader.request.DownloadRequestBuilder):
// builds a download of a URL into a folder and file name.
package com.downloader.request;

import java.io.File;

public class DownloadRequestBuilder {
    private final String url;
    private final File file;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, file);
    }
}
