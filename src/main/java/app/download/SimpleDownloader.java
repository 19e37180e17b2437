package app.download;

import android.content.Context;

import c.b.b_2;
import c.b.c_2;
import c.b.d_2;
import c.b.e_2;
import c.b.f_2;
import c.b.g_2;
import c.b.j;

import app.model.ParticleItem;
import app.storage.FileStorage;
import app.util.Logger;

import com.example.mbitlyrical.application.MyApplication;

/**
 * Downloads one particle file as soon as it is constructed and reports start, progress and result
 * to the Unity activity.
 */
public class SimpleDownloader {

    public ParticleItem item;
    public FileStorage fileUtil;

    public SimpleDownloader(ParticleItem item, Context context){

        this.item = item;
        fileUtil = new FileStorage();
        startDownload();

    }

    public final void startDownload(){

        c.b.r.a_2 task = g_2.b(item.getUrl(), fileUtil.getAssetBundleStorageDir(), MyApplication.getFileName(item.getEncryptedBundlePath())).a();

        task.F(new f_2() {
            @Override
            public void a() {

                // unityActivity is read again in each callback and checked for null. When it is
                // null the update is dropped.
                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.markParticleLoading(item.getName());
                }

            }
        });

        task.D(new d_2() {
            @Override
            public void onPause() {

            }
        });

        task.C(new b_2() {
        });

        task.E(new e_2() {
            @Override
            public void a(j progress) {

                // This is a percentage from 0 to 100, cast to int for the activity: m = 1, n = 3
                // gives 33.
                long prog = (progress.m * 100/ progress.n);

                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.updateParticleProgress(item.getName(), (int) prog);
                }

            }
        });

        task.K(new c_2() {

            @Override
            public void a() {

                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.markParticleDownloaded(item.getName());
                }

                Logger.log("OnProgressListener", "Complete");
            }

            @Override
            public void b(c.b.a_2 error) {

                Logger.log("OnProgressListener", "Error");

                if(MyApplication.getInstance().unityActivity != null) {
                    MyApplication.getInstance().unityActivity.markParticleNotDownloaded(item.getName());
                }
            }
        });

    }
}
