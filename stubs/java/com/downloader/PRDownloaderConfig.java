// Stand-in for PRDownloader's settings (com.downloader.PRDownloaderConfig): the connect and read
// timeouts, in milliseconds, of its downloads.
package com.downloader;

public class PRDownloaderConfig {
    final int connectTimeout;
    final int readTimeout;

    PRDownloaderConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Sets only the two timeouts, while the library's builder also sets user agent and database
     * use.
     */
    public static class Builder {
        private int connectTimeout = 20000;
        private int readTimeout = 20000;

        public Builder setConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder setReadTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(connectTimeout, readTimeout);
        }
    }
}
