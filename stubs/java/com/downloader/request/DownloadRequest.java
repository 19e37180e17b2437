// Stand-in for PRDownloader's download request (com.downloader.request.DownloadRequest): a real
// download over HttpURLConnection into the given folder and file name. The file is written
// under a ".temp" name and renamed once complete, so a failed download leaves no file behind.
// Listeners are called on the main thread; progress only when the server gives the length.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;

    DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /** Sets the start listener. */
    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    /** Sets the pause listener. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        // The listener is dropped and never called, while the library calls it when a download is
        // paused.
        return this;
    }

    /** Sets the cancel listener. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        // The listener is dropped, while the library calls it when a download is cancelled.
        return this;
    }

    /** Sets the progress listener. */
    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download. */
    public void start(OnDownloadListener listener) {
        EXECUTOR.execute(() -> {
            if (startListener != null) {
                main.post(startListener::onStartOrResume);
            }
            try {
                download();
                main.post(listener::onDownloadComplete);
            } catch (IOException | RuntimeException e) {
                // Every failure, a RuntimeException included, gives an empty Error, while the
                // library's Error tells server failures from connection failures.
                main.post(() -> listener.onError(new Error()));
            }
        });
    }

    private void download() throws IOException {
        File temp = new File(file.getPath() + ".temp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(PRDownloader.connectTimeout());
            connection.setReadTimeout(PRDownloader.readTimeout());
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16384];
                long done = 0;
                long lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (progressListener != null && total > 0 && done * 100 / total != lastPercent) {
                        lastPercent = done * 100 / total;
                        Progress progress = new Progress(done, total);
                        main.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
