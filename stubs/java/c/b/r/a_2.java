// Stand-in for PRDownloader's download request under the short name the code writes (c.b.r.a_2):
// a real download over HttpURLConnection into the given folder and file name. The file is written
// under a ".temp" name and renamed once complete, so a failed download leaves no file behind.
// Listeners are called on the main thread; progress only when the server gives the length.
package c.b.r;

import android.os.Handler;
import android.os.Looper;

import c.b.b_2;
import c.b.c_2;
import c.b.d_2;
import c.b.e_2;
import c.b.f_2;
import c.b.j;

import com.downloader.PRDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private f_2 startListener;
    private e_2 progressListener;

    a_2(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /** Sets the start listener. */
    public a_2 F(f_2 listener) {
        startListener = listener;
        return this;
    }

    /** Sets the pause listener. */
    public a_2 D(d_2 listener) {
        return this;
    }

    /** Sets the cancel listener. */
    public a_2 C(b_2 listener) {
        return this;
    }

    /** Sets the progress listener. */
    public a_2 E(e_2 listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download. */
    public void K(c_2 listener) {
        EXECUTOR.execute(() -> {
            if (startListener != null) {
                main.post(startListener::a);
            }
            try {
                download();
                main.post(listener::a);
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.b(new c.b.a_2(e)));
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
                        j progress = new j(done, total);
                        main.post(() -> progressListener.a(progress));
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

    /** Builds a download of a URL into a folder and file name. */
    public static class Builder {
        private final String url;
        private final File file;

        public Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public a_2 a() {
            return new a_2(url, file);
        }
    }
}
