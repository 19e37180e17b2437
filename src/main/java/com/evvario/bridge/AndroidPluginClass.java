/*
 * Static entry points that a Unity scene calls by name, passing the current Activity as context.
 * They route video-creation, preview-panel, ad and dialog actions back into Android. Most methods
 * post to the UI thread and forward to the UnityPlayerActivity reached through MyApplication, or
 * answer a named Unity object through UnitySendMessage. Two static fields carry state between
 * calls: interstitialAd, built by LoadIntAds and shown by ShowIntAd, and lastVideoUri, set by
 * moveFile or RefressGellary. lastVideoUri must be set before finishCreation runs, because
 * finishCreation turns it into the ShareActivity extra.
 */
package com.evvario.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.interstitial.AdCallback;
import app.ads.interstitial.InterstitialAd;
import app.util.Logger;
import app.storage.PrefStore;
import app.media.merge.AudioVideoMerger;

import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.activity.NotificationActivity;
import com.example.mbitlyrical.activity.ShareActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.github.loadingview.LoadingView;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Every member is static, so Unity can invoke the methods without creating an instance.
 */
public class AndroidPluginClass {

    /**
     * Uri of the most recently saved video. moveFile sets it: from Q on it is the new MediaStore
     * entry, before Q it is a file Uri under Movies/<appName>. RefressGellary also sets it, but only
     * before Q. finishCreation hands it to ShareActivity as a string.
     */
    public static Uri lastVideoUri;
    /**
     * Stays null until LoadIntAds builds one; while it is null, ShowIntAd skips the ad and calls
     * finishCreation directly. A later LoadIntAds that returns early on "off" or fails to parse
     * keeps whatever instance was stored before.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Shows a short toast centred on screen, posted to the UI thread because toast work must run
     * there.
     */
    public static void BackClickFromExport(Context context){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, "Please wait, Video creating process running!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    /**
     * Sends the SDK level as a decimal string, for example "29" on Android 10, to
     * SettingController.checkAndroidVersion.
     */
    public static void CheckVersion(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String sdkLevel = String.valueOf(Build.VERSION.SDK_INT);
                UnityPlayer.UnitySendMessage("SettingController", "checkAndroidVersion", sdkLevel);
            }
        });
    }
    /**
     * Locks the preview through the static MyApplication.unityPlayerActivity reference, not
     * through getInstance().unityActivity as most other methods here do.
     */
    public static void DisableFooter(Context context, String name) {
        Logger.info("VVV", "DisableFooter");
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityPlayerActivity.lockPreview();
            }
        });
    }

    /**
     * Counterpart of DisableFooter: unlocks the preview through the same static activity
     * reference.
     */
    public static void EnableFooter(Context context, String name) {
        Logger.info("VVV", "EnableFooter");
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityPlayerActivity.unlockPreview();
            }
        });
    }

    /**
     * Hides the theme panel with its animated variant; isVideo uses the non-animated
     * hideThemePanel.
     */
    public static void HideLyricStyles(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstance().unityActivity.hideThemePanelAnimated();
            }
        });
    }

    /**
     * Reads the interval preference, defaulting to "0". "off", matched in any letter case, stops
     * here without building an ad. Otherwise the text is parsed as an int, so "3" gives interval
     * 3. A value such as "x" throws NumberFormatException, which the catch swallows, leaving no
     * new ad.
     */
    public static void LoadIntAds(Context context) {
        String intervalSetting = PrefStore.getInstance(context).getString("tag_after_create_video_int_ad", "0");
        if (intervalSetting.equalsIgnoreCase("off")) return;
        try {
            int interval = Integer.parseInt(intervalSetting);
            // Closing the ad is what continues the flow: onAdClosed calls finishCreation, which
            // opens the share screen.
            interstitialAd = new InterstitialAd(context, context.getString(R.string.admob_interstitial_after_create_video_id), context.getString(R.string.fb_interstitial_after_create_video_id), interval, new AdCallback() {
                @Override
                public void onAdClosed() {
                    finishCreation(context);
                }

                @Override
                public void onAdOpened() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the cast and the post sit inside this try; exceptions raised later inside run are
     * handled by ShowIntAd's own try.
     */
    public static void LoadVideo(Context context) {
        Logger.debug("AfterCreation","LoadVideo : Call");
        try {
            ((Activity) context).runOnUiThread(new Runnable() {

                public void run() {
                    Logger.debug("AfterCreation","LoadVideo : ");
                    // The interstitial is shown on the UI thread, and finishCreation follows from
                    // the ad's close callback.
                    AndroidPluginClass.ShowIntAd(context);
                }
            });

        } catch (Exception e) {
            Logger.debug("AfterCreation","LoadVideo : "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A flag of "0" sets rewardGranted to true and any other value sets it to false. A null flag
     * throws NullPointerException here, before anything is posted.
     */
    public static void ReceiveFlagForFilterOrTransitionPanelStatus(Context context, String flag) {
        if (flag.equals("0")) {
            UnityPlayerActivity.rewardGranted = true;
        } else {
            UnityPlayerActivity.rewardGranted = false;
        }
        Logger.info("TAGV", "" + UnityPlayerActivity.rewardGranted);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw flag string is forwarded unchanged to the activity.
                MyApplication.getInstance().unityActivity.setFilterSelected(flag);
            }
        });
    }

    /**
     * Before Q this also points lastVideoUri at the file under Movies. From Q on, lastVideoUri is
     * left as moveFile set it, and the method only asks the media scanner to index the path.
     */
    public static void RefressGellary(Context context, String name) {
        try {

            // Builds <external storage>/Movies/<appName>/<name>; for example, name "a.mp4" gives
            // .../Movies/<appName>/a.mp4.
            File videoPath = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName + File.separator + name);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                lastVideoUri = Uri.fromFile(videoPath);
            }
            // The scan runs asynchronously; its callback only logs the path and the Uri it
            // received.
            MediaScannerConnection.scanFile(context, new String[]{videoPath.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.info("ExternalStorage", "Scanned " + path + ":");
                    Logger.info("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike RefressGellary, the argument is scanned as a complete path, not as a file name under
     * Movies/<appName>.
     */
    public static void RefressGellaryAftrtMove(Context context, String name) {
        try {

            MediaScannerConnection.scanFile(context, new String[]{name}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.info("ExternalStorage", "Scanned " + path + ":");
                    Logger.info("ExternalStorage", "-> uri=" + uri);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the watermark dialog on the UI thread; any exception while building it is
     * caught and printed.
     */
    public static void RemoveWatermark(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showAdDialog(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void ShowBottomData(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstance().unityActivity.showMainUi();
            }
        });
    }

    /**
     * The show call needs an Activity, so the context must be one. A failed cast or show is caught
     * and logged, and then finishCreation is not reached.
     */
    public static void ShowIntAd(Context context) {
        Logger.debug("AfterCreation","ShowIntAd Call ");
        try {
            if (interstitialAd != null) {
                interstitialAd.show((Activity) context);
            } else {
                finishCreation(context);
            }
        } catch (Exception e) {

            Logger.debug("AfterCreation","ShowIntAd "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Passes the style string unchanged to toggleThemePanel after logging it.
     */
    public static void ShowLyricStyles(Context context, String style) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("AndroidPlugibClass","ShowLyricStyles : "+style);
                MyApplication.getInstance().unityActivity.toggleThemePanel(style);
            }
        });
    }

    /**
     * Moves the rendered file into Movies/<appName>, scans it, and then reports success to Unity.
     */
    public static void WithAudiocreateVideo(Context context, String outputPath, String outputName) {
        Logger.info("LoadVideo", " WithAudiocreateVideo call : ");
        // The flag is set before any file work starts.
        UnityPlayerActivity.skipPauseHandling = true;
        try {
            // Only the pre-Q branch of moveFile can throw. In that case the method returns here,
            // so Unity never receives addAudioSuccess.
            moveFile(new File(outputPath, outputName), context);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Rebuilt with the same layout as moveFile's target, so the existence log and the scan
        // refer to the moved file.
        String videoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName + File.separator + outputName;
        try {
            Logger.verbose("isVideoExist", new File(videoPath).exists()+"  "+videoPath);
            MediaScannerConnection.scanFile(context, new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.info("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent without waiting for the asynchronous scan to finish.
        UnityPlayer.UnitySendMessage("addAudio", "addAudioSuccess", "1");
    }

    /**
     * Shows the exit-confirmation dialog from showClose on the UI thread.
     */
    public static void backToMain(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showClose(context);
            }
        });
    }

    /**
     * Scans outputPath/outputName, then merges 3000 ms later through AudioVideoMerger.
     */
    public static void createVideo(Context context, String audioPath, String outputPath, String outputName) {
        Logger.debug("AndroidPlugibClass", "createVideo Call : "+outputPath);
        UnityPlayerActivity.skipPauseHandling = true;
        try {
            String filePath = outputPath + File.separator + outputName;
            Logger.debug("AndroidPlugibClass","RefressGellary : "+filePath);
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.info("ExternalStorage", "Scanned " + path + ":");
                    Logger.info("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // new Handler() binds to the Looper of the calling thread, so the delayed merge runs on
        // that thread and needs it to have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioVideoMerger.createVideo(context, audioPath, outputPath, outputName);
            }
        }, 3000);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. If
     * lastVideoUri is still null, toString throws, the catch logs it, and no share screen opens.
     */
    public static void finishCreation(Context context) {
        try {
            Logger.debug("AfterCreation","finishCreation ");
            Logger.info("VIDAPP"," My App finishCreation");
            Intent intent = new Intent(context, ShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("is_from_preview",true);
            intent.putExtra("video_index",0);
            intent.putExtra("videoPath",lastVideoUri.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.debug("AfterCreation","finishCreation "+e.getMessage());
            e.printStackTrace();
        }
    }

    public static void getFolderPath(Context context) {
        // Appends a separator, so a folder path "/a/b" reaches SelectText.LoadText as "/a/b/".
        UnityPlayer.UnitySendMessage("SelectText", "LoadText", MyApplication.appFolderPath + File.separator);
    }

    public static void gotoNotificationActvity(Context context) {
        // The flag is cleared before NotificationActivity starts.
        UnityPlayerActivity.notificationFlow = false;
        context.startActivity(new Intent(context, NotificationActivity.class));
    }


    /**
     * The cast means the context must be a UnityPlayerActivity. The try wraps the four steps
     * together, so the first one that throws skips the ones after it.
     */
    public static void hideUIWhenRecord(Context context) {
        ((UnityPlayerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyApplication.getInstance().initCreateVideoNative();
                    MyApplication.getInstance().initAppOpenAdHelper();
                    LoadIntAds(context);
                    MyApplication.getInstance().unityActivity.showNativeAd();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("Error","Ex : "+e.getMessage());
                }
            }
        });

    }


    /**
     * videoSettingPanelOpen is true only for "1". The flag then updates the filter label, and the
     * theme panel is hidden without animation.
     */
    public static void isVideo(Context context, String flag) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.videoSettingPanelOpen = flag.equals("1");
               MyApplication.getInstance().unityActivity.updateFilterLabel(flag);
                MyApplication.getInstance().unityActivity.hideThemePanel();
            }
        });
    }

    /**
     * Toggles motion through the static unityPlayerActivity reference and then logs.
     */
    public static void motionVisible(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.unityPlayerActivity.toggleMotion();
                Logger.verbose("VVV", "motionVisible");
            }
        });
    }

    // Moves the rendered video into the public Movies folder and remembers its Uri.
    private static void moveFile(File file, Context context) throws IOException {
        // From Q on, the video is created through MediaStore with RELATIVE_PATH rather than by
        // writing a path. Every exception in this branch is caught, so it never throws to
        // WithAudiocreateVideo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName);
                // lastVideoUri is assigned before the copy starts, so it holds the new entry even
                // if the copy then fails.
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);
                lastVideoUri = uri;
                FileInputStream fis = null;
                // Copy the source file into the new media entry
                try {
                    fis = new FileInputStream(file);
                    // Mode "rwt" opens the entry for reading and writing and truncates any
                    // existing content.
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rwt");
                    FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                    FileChannel fic = fis.getChannel();
                    FileChannel foc = fos.getChannel();
                    fic.transferTo(0, fic.size(), foc);
                    fis.close();
                    fos.flush();
                    fos.close();

                    // The source is deleted only after the copy and closes complete, because an
                    // exception jumps straight to the catch.
                    if (file.exists()) {
                        file.delete();
                        Logger.verbose("isFileExist", file.exists()+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reuses the same ContentValues, cleared so that only IS_PENDING=0 is sent. This
                // marks the entry as finished and runs even when the copy failed.
                contentValues.clear();
                contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, contentValues, null, null);

                Logger.verbose("moveFile","File created successfully");

            } catch (Exception e) {
                e.printStackTrace();
                Logger.verbose("moveFile","Fail to create file");
            }
        } else {

            // Before Q, the file Uri is set from the target path before the directories exist or
            // the copy happens.
            lastVideoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName + File.separator + file.getName()));
            Logger.info("moveFile",lastVideoUri.getPath());

            // mkdir creates a single level, so Movies is made before Movies/<appName>.
            File moviesDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES);
            if (!moviesDir.exists()) {
                moviesDir.mkdir();
            }
            Logger.verbose("moveFile", moviesDir.getAbsolutePath()+"  "+moviesDir.exists());

            File appMoviesDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName);
            if (!appMoviesDir.exists()) {
                appMoviesDir.mkdir();
            }
            Logger.verbose("moveFile", appMoviesDir.getAbsolutePath()+"  "+appMoviesDir.exists());

            // The constructor argument is only an initial capacity; three values are put.
            ContentValues values = new ContentValues(7);
            String targetPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName + File.separator + file.getName();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            values.put(MediaStore.Video.Media.DATA, targetPath);
            // Registers the target path with MediaStore before the file is written. The returned
            // Uri is not kept, so lastVideoUri stays the file Uri.
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;
            try {
                // Opening the target with FileOutputStream creates the file, or truncates an
                // existing one of the same name.
                outputChannel = new FileOutputStream(targetPath).getChannel();
                inputChannel = new FileInputStream(file).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                inputChannel.close();
                // The source is deleted only when the transfer returns normally. On an
                // IOException, finally closes both channels and the exception propagates to
                // WithAudiocreateVideo.
                file.delete();
            } finally {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            }
        }
    }

    /**
     * Posts the ad setup to the UI thread and then starts preparing the audio track straight away,
     * without waiting for the posted block. The two therefore run in no fixed order.
     */
    public static void prepareSongForCreateVideo(Context context, String audioPath, String videoName, String outputName, String videoSeconds) {
        Logger.debug("AndroidPlugibClass", "path : " + videoName);

        ((UnityPlayerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyApplication.getInstance().initCreateVideoNative();
                    MyApplication.getInstance().initAppOpenAdHelper();
                    LoadIntAds(context);
                    MyApplication.getInstance().unityActivity.showNativeAd();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("Error","Ex : "+e.getMessage());
                }
            }
        });
        // Passes audioPath, videoName, outputName and videoSeconds through unchanged; videoSeconds
        // stays a string here.
        AudioVideoMerger.prepareAudioTrack(context, audioPath, videoName, outputName, videoSeconds);
    }

    /**
     * Builds a bottom-anchored, cancelable dialog from part_ad_dialog that offers a rewarded ad in
     * exchange for removing the watermark.
     */
    private static void showAdDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        builder.setCancelable(true);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.part_ad_dialog, null);
        builder.setView(alertLayout);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clearing the FLAG_DIM_BEHIND bit leaves the screen behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        TextView mainTxt = alertLayout.findViewById(R.id.themeName);
        TextView subTxt = alertLayout.findViewById(R.id.tvDescription);
        mainTxt.setText("Remove Watermark?");
        subTxt.setText("Watch Full Video Ad To Remove Watermark!");
        Button btnWatchVideo = alertLayout.findViewById(R.id.btnWatchVideo);
        Button btnCancel = alertLayout.findViewById(R.id.btnCancle);
        LinearLayout rewardInfo = alertLayout.findViewById(R.id.llRewaredInfo);
        RelativeLayout adLoading = alertLayout.findViewById(R.id.rlAdLoadingDailog);
        LoadingView loadingView = alertLayout.findViewById(R.id.loadingView);
        loadingView.q();

        // The close icon sets rewardFlowEnded on the activity before dismissing the dialog.
        final ImageView ivCloseVideoAdsProcess = alertLayout.findViewById(R.id.ivCloseVideoAdsProcess);
        ivCloseVideoAdsProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("VideoAds","Close Video Ads Load Process");
                MyApplication.getInstance().unityActivity.rewardFlowEnded = true;
                dialog.dismiss();
            }
        });

        // Watch swaps the reward description for the loading layout, then passes the dialog itself
        // to showRewardedAd.
        btnWatchVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            rewardInfo.setVisibility(View.GONE);
                            adLoading.setVisibility(View.VISIBLE);
                            MyApplication.getInstance().unityActivity.showRewardedAd("", 0, "", true, dialog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Cancel only dismisses; unlike the close icon, it leaves rewardFlowEnded untouched.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Fires on back press or an outside touch, since the builder is cancelable.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * Builds the leave-preview dialog from close_preview with the androidx AlertDialog, unlike
     * showAdDialog. Both "stay" and cancelling tell SettingController.OnExitPanelCancelClick.
     */
    private static void showClose(final Context context) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppAlertDialogExit);
        builder.setCancelable(true);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.close_preview, null);
        builder.setView(alertLayout);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        Button stay = alertLayout.findViewById(R.id.btnSteyhere);
        Button back = alertLayout.findViewById(R.id.btnBack);
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("SettingController", "OnExitPanelCancelClick", "");
                dialog.dismiss();
            }
        });
        // Back dismisses the dialog, opens MainActivity, notifies SettingController.OnPreviewBack,
        // and resets the filter label to "0".
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(context, MainActivity.class);
                context.startActivity(i);
                UnityPlayer.UnitySendMessage("SettingController", "OnPreviewBack", "");
                MyApplication.getInstance().unityActivity.updateFilterLabel("0");
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UnityPlayer.UnitySendMessage("SettingController", "OnExitPanelCancelClick", "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
