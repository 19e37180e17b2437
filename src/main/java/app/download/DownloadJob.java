/*
 * Fetches a theme item's video and archive, decrypts each, unzips the archive, and reports start,
 * progress, completion or failure to whichever of the main, search and notification screens held
 * statically in MyApplication are non-null. The constructor counts the parts that are missing on
 * disk. It returns early when none are missing. Otherwise it runs the archive download first,
 * which chains the video download when the video is still absent, or it runs the video download
 * alone when only the video is missing. The static MyApplication.downloadInProgress is cleared
 * when a job finishes or fails. progressScale is set by the constructor and read only by the
 * archive progress listener.
 */
package app.download;

import android.content.Context;
import android.widget.Toast;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import app.model.ThemeItem;
import app.storage.FileStorage;
import app.util.Logger;
import app.util.NetworkUtils;

import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.activity.NotificationActivity;
import com.example.mbitlyrical.activity.SearchActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.io.IOException;

public class DownloadJob {

    public ThemeItem item;
    /**
     * Supplies the target directories: the asset bundle dir for the video and the data dir for the
     * archive.
     */
    public FileStorage fileUtil;
    /**
     * Kept for decryptFile, which runs in download callbacks long after the constructor has
     * returned.
     */
    public Context context;
    /**
     * Stays 0 when nothing is missing, because the constructor returns before setting it.
     */
    public int progressScale = 0;

    /**
     * Building a job is enough to run it, because the constructor starts the download itself. A
     * part counts as present if either its downloaded file or its decrypted file exists.
     */
    public DownloadJob(ThemeItem item, Context context){

        // With no connection only a short toast is shown; the job still goes on to check files and
        // start downloads.
        if(!NetworkUtils.isConnected(context))
            Toast.makeText(context, R.string.no_internet_con, Toast.LENGTH_SHORT).show();

        this.item = item;
        fileUtil = new FileStorage();
        this.context = context;

        // number of parts (video file, archive) that still have to be downloaded
        int missingParts = 0;

        // The branch is empty on purpose: only the else counts, so a video present in either form
        // adds nothing.
        if(new File(item.getVideoFilePath()).exists() || new File(item.getDecryptedVideoPath()).exists()){

        }else {
            missingParts = missingParts + 1;
        }

        if(new File(item.getArchiveFilePath()).exists() || new File(item.getDecryptedArchivePath()).exists()){

        }else {
            missingParts = missingParts + 1;
        }

        // Nothing to fetch, so each registered screen marks the item done at once and no download
        // is started.
        if (missingParts == 0){
            if(MyApplication.mainActivity != null){
                MyApplication.downloadInProgress = false;
                MyApplication.mainActivity.markDownloadCompleteOnPages(item.getFileName(),"");
            }

            if(MyApplication.searchActivity != null){
                MyApplication.downloadInProgress = false;
                MyApplication.searchActivity.markItemDownloaded(item.getFileName());
            }

            if(MyApplication.notificationActivity != null){
                MyApplication.downloadInProgress = false;
                MyApplication.notificationActivity.markItemDownloaded(item.getFileName());
            }

            return;
        }

        // each missing part gets an equal share of the overall progress
        progressScale = 100/missingParts;

        File archiveFile = new File(item.getArchiveFilePath());

        // Reached only with at least one part missing. If the archive is present, the missing part
        // must be the video: missingParts is 1 and it downloads alone over 0 to 100. Otherwise the
        // archive goes first.
        if(archiveFile.exists() || new File(item.getDecryptedArchivePath()).exists()){
            downloadFile(true);
        }else {
            downloadArchive();
        }

    }

    /**
     * onlyDownload true means this is the job's only download. false means it follows the
     * archive download, which already signalled the start, and its progress fills the upper half.
     */
    public final void downloadFile(boolean onlyDownload){

        // The saved name is taken from getVideoFilePath, and onDownloadComplete reads the file
        // back from that full path.
        DownloadRequest task = PRDownloader.download(item.getVideoUrl(), fileUtil.getAssetBundleStorageDir(), MyApplication.getFileName(item.getVideoFilePath())).build();

        task.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                // Skipped when chained after the archive, which already sent the start signal. The
                // notification screen gets no start call on either path.
                if (onlyDownload) {

                    if (MyApplication.mainActivity != null) {
                        MyApplication.mainActivity.showDownloadStartOnPages(item.getFileName());
                    }
                    if (MyApplication.searchActivity != null) {
                        MyApplication.searchActivity.startDownloadProgress(item.getFileName());
                    }
                }
            }
        });

        task.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {

            }
        });

        task.setOnCancelListener(new OnCancelListener() {
        });

        task.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

                long prog = 0;
                // After the archive, progress is 50 plus half the ratio: 3 of 4 bytes give 50 +
                // 150 / 4 = 87. On its own, 3 of 4 bytes give 75. Integer division truncates.
                if(!onlyDownload) {
                    prog = 50 + (progress.currentBytes * 50 / progress.totalBytes);
                }else {
                    prog = progress.currentBytes * 100 / progress.totalBytes;
                }

                Logger.log("OnProgressListenerImage", "currentBytes :-  " + progress.currentBytes + "  totalBytes :-  " + progress.totalBytes);

                // Each screen is checked for null on every update, so a screen that is closed
                // meanwhile just misses the calls.
                if (MyApplication.mainActivity != null) {
                    MyApplication.mainActivity.updateDownloadProgressOnPages(item.getFileName(), prog);
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.updateDownloadProgress(item.getFileName(), prog);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.updateDownloadProgress(item.getFileName(), prog);
                }
            }
        });

        task.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {


                File source = new File(item.getVideoFilePath());
                File destination = new File(item.getDecryptedVideoPath());

                // Decryption is called before the shared flag is cleared and before any screen is
                // marked done.
                FileStorage.decryptFile(context, source, destination);

                Logger.log("OnProgressListener", "Complete");

                // Cleared before the screens are told, and even when none of them is registered.
                MyApplication.downloadInProgress = false;

                if (MyApplication.mainActivity != null) {
                    MyApplication.mainActivity.markDownloadCompleteOnPages(item.getFileName(),"");
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.markItemDownloaded(item.getFileName());
                }

                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.markItemDownloaded(item.getFileName());
                }

            }

            @Override
            public void onError(Error error) {

                Logger.log("OnProgressListener", "Error");

                // A failed video leaves the archive files from an earlier step in place, so a new
                // job sees the archive present and asks only for the video.
                MyApplication.downloadInProgress = false;

                if (MyApplication.mainActivity != null) {
                    MyApplication.mainActivity.resetDownloadStateOnPages(item.getFileName());
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.resetItemState(item.getFileName());
                }

                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.resetItemState(item.getFileName());
                }

            }
        });
    }

    /**
     * Fetches the archive into the data dir, then decrypts it, unzips it into getExtractDir, and
     * only after that looks at the video.
     */
    public final void downloadArchive(){

        DownloadRequest task = PRDownloader.download(item.getArchiveUrl(), fileUtil.getDataDir(), MyApplication.getFileName(item.getArchiveFilePath())).build();

        task.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {

                // When this runs it is the first download of the job, so it alone sends the start
                // signal to the screens.
                if (MyApplication.mainActivity != null) {
                    MyApplication.mainActivity.showDownloadStartOnPages(item.getFileName());
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.startDownloadProgress(item.getFileName());
                }
            }
        });

        task.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {

            }
        });

        task.setOnCancelListener(new OnCancelListener() {
        });

        task.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

                // progressScale is 100 / missing parts. With both parts missing it is 50, so this
                // covers 0 to 50: 3 of 4 bytes give 150 / 4 = 37. With only the archive missing
                // it is 100.
                long prog = (progress.currentBytes * progressScale/ progress.totalBytes);

                Logger.log("PrProgress", prog+"");

                Logger.log("OnProgressListener", "currentBytes :-  " + progress.currentBytes + "  totalBytes :-  " + progress.totalBytes);

                if (MyApplication.mainActivity != null) {
                    MyApplication.mainActivity.updateDownloadProgressOnPages(item.getFileName(), prog);
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.updateDownloadProgress(item.getFileName(), prog);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.updateDownloadProgress(item.getFileName(), prog);
                }

            }
        });

        task.start(new OnDownloadListener() {

            @Override
            public void onDownloadComplete() {

                Logger.log("OnProgressListener", "Complete");

                File source = new File(item.getArchiveFilePath());
                File destination = new File(item.getDecryptedArchivePath());
                File destinationDir = new File(item.getExtractDir());

                // On success both the raw and the decrypted archive stay on disk, and these are
                // the files the constructor checks to treat the archive as present.
                FileStorage.decryptFile(context, source, destination);

                // On an unzip failure both copies of the archive are dropped, so that the next tap
                // fetches it again, and the screens are told as on a failed download.
                try {
                    FileStorage.unzipFile(destination, destinationDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    source.delete();
                    destination.delete();
                    // This calls the listener's own onError below, which never reads its argument,
                    // so passing null is fine.
                    onError(null);
                    return;
                }

                // If the video is already present, the job finishes here. With only the archive
                // missing, progressScale was 100, so the archive bar already reached the end.
                if(new File(item.getVideoFilePath()).exists() || new File(item.getDecryptedVideoPath()).exists()){

                    if (MyApplication.mainActivity != null) {
                        MyApplication.downloadInProgress = false;
                        MyApplication.mainActivity.markDownloadCompleteOnPages(item.getFileName(),"");
                    }
                    if (MyApplication.searchActivity != null) {
                        MyApplication.downloadInProgress = false;
                        MyApplication.searchActivity.markItemDownloaded(item.getFileName());
                    }
                    if (MyApplication.notificationActivity != null) {
                        MyApplication.downloadInProgress = false;
                        MyApplication.notificationActivity.markItemDownloaded(item.getFileName());
                    }
                }else {
                    // Both parts were missing, so progressScale was 50. The video continues the
                    // bar from 50 to 100, with no second start signal.
                    downloadFile(false);
                }

            }

            @Override
            public void onError(Error error) {

                Logger.log("OnProgressListener", "Error");

                MyApplication.downloadInProgress = false;

                if (MyApplication.mainActivity != null) {
                    MyApplication.mainActivity.resetDownloadStateOnPages(item.getFileName());
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.resetItemState(item.getFileName());
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.resetItemState(item.getFileName());
                }


            }
        });

    }
}
