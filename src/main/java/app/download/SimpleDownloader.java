/*
 * Downloads one particle bundle into the asset bundle dir and reports its start, percent progress,
 * completion or failure to MyApplication.getInstance().unityActivity. Every report is skipped
 * while that activity is null. The download begins inside the constructor, so creating the object
 * starts it. Unlike the theme downloads, no decryption or unzip follows.
 */
package app.download;

import android.content.Context;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import app.model.ParticleItem;
import app.storage.FileStorage;
import app.util.Logger;

import com.example.mbitlyrical.application.MyApplication;

public class SimpleDownloader {

    public ParticleItem item;
    public FileStorage fileUtil;

    public SimpleDownloader(ParticleItem item, Context context){

        this.item = item;
        fileUtil = new FileStorage();
        startDownload();

    }

    public final void startDownload(){

        // The saved file name comes from getEncryptedBundlePath. Nothing here decrypts the file,
        // so it stays on disk as it was served.
        DownloadRequest task = PRDownloader.download(item.getUrl(), fileUtil.getAssetBundleStorageDir(), MyApplication.getFileName(item.getEncryptedBundlePath())).build();

        task.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {

                // The activity is looked up again on every callback rather than stored, so one
                // that is set after the download began still gets the later calls.
                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.markParticleLoading(item.getName());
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

                // This is a percentage from 0 to 100, cast to int for the activity: 1 of 3 bytes
                // gives 33.
                long prog = (progress.currentBytes * 100/ progress.totalBytes);

                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.updateParticleProgress(item.getName(), (int) prog);
                }

            }
        });

        task.start(new OnDownloadListener() {

            @Override
            public void onDownloadComplete() {

                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.markParticleDownloaded(item.getName());
                }

                Logger.log("OnProgressListener", "Complete");
            }

            @Override
            public void onError(Error error) {

                // Only the activity is told about the failure; this code removes no file.
                Logger.log("OnProgressListener", "Error");

                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.markParticleNotDownloaded(item.getName());
                }
            }
        });

    }
}
