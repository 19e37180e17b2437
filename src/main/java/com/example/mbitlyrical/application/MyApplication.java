/*
 * Acts as the process-wide hub for a media app: it sets up fonts, a file downloader, analytics,
 * remote config, several ad SDKs and lifecycle tracking, and it holds static state that screens
 * share, such as live activity references, selected images and bucket ids. onCreate does the fast
 * setup on the main thread and hands the slower SDK setup and folder cleanup to a background task.
 * When a remote fetch reports new values, syncRemoteConfig copies them into a local key store, and
 * the ad setup code reads from that store. loadAllImages queries MediaStore and groups images by
 * bucket into per-instance maps, which the image getters then serve. The inner AppOpenAdManager
 * loads app-open ads and shows them when the process comes to the foreground, limited by a
 * per-session display count.
 */
package com.example.mbitlyrical.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import app.ads.AdSession;
import app.ads.RemoteConfig;
import app.ads.appopen.AppOpenHelper;
import app.ads.interstitial.AdCallback;
import app.ads.interstitial.InterstitialAd;
import app.ads.nativead.NativeAdListener;
import app.ads.nativead.NativeAdLoader;
import app.model.CropItem;
import app.model.ImageItem;
import app.storage.PrefStore;
import lib.core.app.tracker.ActivityTracker;
import lib.core.app.util.FontLoader;
import app.util.Logger;

import com.example.mbitlyrical.Trimer.activity.VideoTrimActivityByTime;
import com.example.mbitlyrical.Videogallery.activity.SampleCropLyricalActivity;
import com.example.mbitlyrical.Videogallery.activity.VideoGallaryActivity;
import com.example.mbitlyrical.activity.DownloadedActivity;
import com.example.mbitlyrical.activity.ExitAct;
import com.example.mbitlyrical.activity.LocalMusicPagerActivity;
import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.activity.NotificationActivity;
import com.example.mbitlyrical.activity.OnlineSongActivity;
import com.example.mbitlyrical.activity.SearchActivity;
import com.example.mbitlyrical.activity.SongSearchActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.internal.settings.AdInternalSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {


    public static int adCounter;
    public static String appName = "MBit Lyrical";
    /**
     * Starts as a fixed path so static users have a value before onCreate, which replaces it and
     * the two fields below with paths built from getExternalFilesDir(null).
     */
    public static File externalFilesDir = new File("/storage/emulated/0/Android/data/com.mbit.lyricsvideostatus/files");
    public static File appFolder = new File(externalFilesDir, appName);
    public static String appFolderPath = "/storage/emulated/0/Android/data/com.mbit.lyricsvideostatus/files" + File.separator + appName;
    public static int selectedIndex = -1;
    /// Activities
    public static MainActivity mainActivity;
    public static VideoCreationActivity videoCreationActivity;
    public static VideoGallaryActivity videoGalleryActivity;
    public static VideoTrimActivityByTime videoTrimActivity;
    public static int pendingCount;
    public static UnityPlayerActivity unityPlayerActivity;
    public static SampleCropLyricalActivity sampleCropActivity;
    public static LocalMusicPagerActivity localMusicPagerActivity;
    public static OnlineSongActivity onlineSongActivity;
    public static SongSearchActivity songSearchActivity;
    public static UnityPlayerActivity splashActivity;
    public static SearchActivity searchActivity;
    public static DownloadedActivity downloadedActivity;
    public static NotificationActivity notificationActivity;
    // Local broadcast the push service sends when an update message arrives in the foreground.
    public static final String ACTION_UPDATE_DATA = "com.mbit.lyricsvideostatus.UPDATE_DATA";
    public static String currentPage;
    public static HashMap<String, Integer> bucketIndexMap = new HashMap<>();
    public static boolean statusFlag;
    public static boolean mergeStarted = false;

    public static MyApplication instance;
    /**
     * Returns null until onCreate has run, because instance is assigned there.
     */
    public static MyApplication getInstance() {
        return instance;
    }
    public String getTitle() {
        return currentTitle;
    }
    public static boolean videoReady = false;
    public static boolean audioReady = false;
    public static String  pendingPath;
    public static boolean downloadInProgress = false;
    public static String  lastAdState;
    public static boolean isAppActive;
    /**
     * Shared, final list of selected images; addMediaItem increments each item's count and
     * removeMediaItem decrements it, so the two calls must stay paired.
     */
    public static final ArrayList<ImageItem> mediaItems = new ArrayList<>();

    /**
     * Kept in step with mediaItems by index: removeMediaItem removes the same index from both
     * lists when that index exists.
     */
    public static ArrayList<CropItem> mediaSources = new ArrayList<>();
    public String   currentTitle = "";
    public static String  defaultTag        = "?";
    public static String cameraBucketId = null;
    public static String whatsappBucketId = null;
    public static String xenderBucketId = null;
    public static String screenshotBucketId = null;
    public static String splashWaitTimeSeconds = "30";
    public static String appUpdateAction = "com.master.pkmaster.custom_action_app_update";
    public static String appOpenLink;
    public static int apiCallTime = 5;

    public UnityPlayerActivity unityActivity;
    public HashMap<String, ArrayList<ImageItem>> imagesByBucket;
    public ArrayList<String> bucketIds;
    public int lastSeenTime = Integer.MAX_VALUE;

    public Activity currentActivity;

    public static String appOpenAdOnOff;
    public static String sessionAdValue;


    /**Send Analytics data to dashboard*/
    public FirebaseAnalytics firebaseAnalytics;
    public FirebaseRemoteConfig remoteConfig;

    /**
     * Returns the text after the last '/', so "a/b/c.mp3" gives "c.mp3"; with no slash,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Builds a plain-text share intent that holds the app name and a store link made from the
     * package name; any failure, including no matching activity, is only printed.
     */
    public static void shareApp(Context context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.app_name)
                            + " Music : Video Status Maker : "
                            + "https://play.google.com/store/apps/details?id="
                            + context.getPackageName());
            share.setType("text/plain");
            context.startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Use this method to open app page at play store.
     */
    public static void openPlayStore(Context context) {

        Intent market = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())
        );

        // NEW_TASK is set so a non-activity context can start the store page; CLEAR_TASK only
        // takes effect together with it.
        market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    context,
                    context.getString(R.string.google_play_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless Logger.debugEnabled is true; otherwise it switches Audience Network into
     * test mode with its default test ad type.
     */
    public static void configureAdTestMode() {
        boolean debugEnabled = Logger.debugEnabled;
        if (debugEnabled) {
            // Enables test mode for Facebook Audience Network ads
            AdInternalSettings.setTestMode(debugEnabled);
            // Enable test ad type for Audience Network ads
            AdSettings.setTestAdType(AdSettings.TestAdType.valueOf(AdSettings.TestAdType.DEFAULT.getAdTypeString()));
        }
    }

    /**
     * call this method to set transparent status bar.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setupTransparentStatusBar(Activity context) {
        // The runtime check matches @TargetApi, so older devices skip the window calls; the
        // gradient drawable becomes the window background and shows through the transparent status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = context.getWindow();
            Drawable background = context.getResources().getDrawable(R.drawable.gradiant_bg);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(context.getResources().getColor(android.R.color.black));
            w.setBackgroundDrawable(background);
        }
    }

    /**
     * Stores the analytics instance on the given application and returns the same object, so the
     * call can be used inline.
     */
    public static FirebaseAnalytics setFirebaseAnalytics(MyApplication application,
                                                         FirebaseAnalytics firebaseAnalytics) {
        application.firebaseAnalytics = firebaseAnalytics;
        return firebaseAnalytics;
    }

    public static FirebaseRemoteConfig getRemoteConfig(MyApplication application) {
        return application.remoteConfig;
    }

    public static FirebaseRemoteConfig setRemoteConfig(MyApplication application, FirebaseRemoteConfig remoteConfig) {
        application.remoteConfig = remoteConfig;
        return remoteConfig;
    }

    public static void clearUnzipFoldersFor(MyApplication application) {
        application.deleteUnzipFolders();
    }

    public ArrayList<ImageItem> getMediaItems() {
        return mediaItems;
    }

    /**
     * Registers Ubuntu fonts under the DEFAULT, MONOSPACE and SERIF names; FontLoader uses the
     * asset paths given here, so they must exist in assets.
     */
    public final void initFonts() {
        FontLoader.register(this, "DEFAULT", "fonts/Ubuntu-regular.ttf");
        FontLoader.register(this, "MONOSPACE", "fonts/Ubuntu-regular.ttf");
        FontLoader.register(this, "SERIF", "fonts/Ubuntu-bold.ttf");
    }

    /**
     * Removes one selected image by index and, when present, its matching crop source; an index
     * that is too large is ignored, and a negative one throws, which the catch prints.
     */
    public void removeMediaItem(int index) {


        try {
            if (index < mediaItems.size()) {
                // Decrements the removed item's count to undo the increment from addMediaItem.
                mediaItems.remove(index).count--;
            }

            // mediaSources can be shorter than mediaItems, so the index is checked again against
            // its own size.
            if (mediaSources != null && mediaSources.size() > 0) {
                if (index < mediaSources.size()) {
                    mediaSources.remove(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies Firebase Remote Config values into the app's local RemoteConfig store under local key
     * names. The ad setup code reads these local keys, so a new value takes effect only after this
     * runs. onCreate calls it only when fetchAndActivate reports that the parameters changed.
     */
    public void syncRemoteConfig() {
        RemoteConfig remoteConfig = RemoteConfig.getInstance(this);
        remoteConfig.putString("tag_exit_int_ad", this.remoteConfig.getString("tag_mbit_lyrical_int_exit"));
        remoteConfig.putString("tag_home_int_ad", this.remoteConfig.getString("tag_mbit_lyrical_int_home_theme"));
        remoteConfig.putString("tag_search_theme_int_ad", this.remoteConfig.getString("tag_mbit_lyrical_int_search_theme"));
        remoteConfig.putString("pref_display_ads_option_downloaded_theme", this.remoteConfig.getString("tag_mbit_lyrical_int_downloaded_theme"));
        remoteConfig.putString("tag_crop_photo_int_ad", this.remoteConfig.getString("tag_mbit_lyrical_int_photo_crop"));
        remoteConfig.putString("tag_after_create_video_int_ad", this.remoteConfig.getString("tag_mbit_lyrical_int_after_create_video"));

        remoteConfig.putString("tag_banner_downloaded_screen", this.remoteConfig.getString("tag_mbit_lyrical_banner_downloaded_screen"));
        remoteConfig.putString("tag_banner_home_screen", this.remoteConfig.getString("tag_mbit_lyrical_banner_home_screen"));
        remoteConfig.putString("tag_banner_my_creation", this.remoteConfig.getString("tag_mbit_lyrical_banner_my_creation"));
        remoteConfig.putString("tag_banner_my_player", this.remoteConfig.getString("tag_mbit_lyrical_banner_my_player"));
        remoteConfig.putString("tag_banner_online_song", this.remoteConfig.getString("tag_mbit_lyrical_banner_online_song"));
        remoteConfig.putString("tag_banner_song_search", this.remoteConfig.getString("tag_mbit_lyrical_banner_search_song"));
        remoteConfig.putString("tag_banner_select_language", this.remoteConfig.getString("tag_mbit_lyrical_banner_select_lang"));
        remoteConfig.putString("tag_banner_setting_screen", this.remoteConfig.getString("tag_mbit_lyrical_banner_setting_screen"));
        remoteConfig.putString("tag_banner_home_song_search_theme", this.remoteConfig.getString("tag_mbit_lyrical_banner_home_theme_search"));

        remoteConfig.putString("tag_banner_preview_screen", this.remoteConfig.getString("tag_mbit_lyrical_banner_preview_screen"));
        remoteConfig.putString("tag_banner_photo_crop", this.remoteConfig.getString("tag_mbit_lyrical_banner_photo_crop"));
        remoteConfig.putString("tag_banner_img_selection", this.remoteConfig.getString("tag_mbit_lyrical_banner_img_selection"));

        remoteConfig.putString("pref_splash_waiting_time", this.remoteConfig.getString("tag_mbit_lyrical_splash_waiting_time"));
        remoteConfig.putString("splash_waiting_time_30", this.remoteConfig.getString("splash_waiting_time_30"));
        remoteConfig.putString("pref_native_ad_for_song_list", this.remoteConfig.getString("tag_mbit_lyrical_native_for_song_list"));
        remoteConfig.putString("tag_on_off_exit_dialog_tamplate_ad", this.remoteConfig.getString("tag_mbit_lyrical_native_for_exit"));
        remoteConfig.putString("tag_on_off_video_create_tamplate_ad", this.remoteConfig.getString("tag_mbit_lyrical_native_for_create_video"));

        remoteConfig.putString("tag_banner_share_screen", this.remoteConfig.getString("tag_mbit_lyrical_banner_share_screen"));
        remoteConfig.putString("tag_banner_whatsapp_saver", this.remoteConfig.getString("tag_mbit_lyrical_banner_whatsapp_saver_screen"));
        remoteConfig.putString("tag_banner_video_viewer", this.remoteConfig.getString("tag_mbit_lyrical_banner_video_viewer_screen"));
        remoteConfig.putString("tag_banner_img_viewer", this.remoteConfig.getString("tag_mbit_lyrical_banner_img_viewer_screen"));
        remoteConfig.putString("tag_banner_insta_saver", this.remoteConfig.getString("tag_mbit_lyrical_banner_insta_saver_screen"));

        remoteConfig.putString("pref_app_open_ad_on_off", this.remoteConfig.getString("pref_app_open_ad_on_off"));
        remoteConfig.putString("pref_how_many_time_display_during_app_seesion", this.remoteConfig.getString("pref_how_many_time_display_during_app_seesion"));


        // Marks the first-run flag as "1" the first time a sync happens; a value that is already
        // set is left alone.
        if (remoteConfig.getString("tag_is_first_time_mbit_lyrics", "0").equalsIgnoreCase("0")) {
            remoteConfig.putString("tag_is_first_time_mbit_lyrics", "1");
        }

        Logger.log("RemoteConfige", "tag_mbit_lyrical_int_exit : " + this.remoteConfig.getString("tag_mbit_lyrical_int_exit"));
        Logger.log("RemoteConfige", "tag_mbit_lyrical_native_for_exit : " + this.remoteConfig.getString("tag_mbit_lyrical_native_for_exit"));
    }

    public void setTitle(String title) {
        currentTitle = title;
    }

    /**
     * Runs only in debug builds and is called from the MobileAds init callback, so the test-device
     * configuration is applied after the SDK has initialized.
     */
    public void initAdmobTestDevices() {
        //Setup test devices/emulators for Admob ads
        if (Logger.debugEnabled) {
            List<String> testDeviceIds = new ArrayList<>();

            testDeviceIds.add("YOUR_TEST_DEVICE_ID");
            testDeviceIds.add(getString(R.string.test_device_ashush));
            testDeviceIds.add(getString(R.string.test_moto_rola));
            testDeviceIds.add(getString(R.string.test_vivo));

            RequestConfiguration configuration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds)
                            .build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    /////// MULTIDEX ///
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // load when older runtimes need them.
        MultiDex.install(this);
    }

    /**
     * Walks from the last index to the first, so each removal leaves the lower indices unchanged
     * while removeMediaItem decrements every item's count.
     */
    public void clearAllMedia() {
        for (int i = mediaItems.size() - 1; i >= 0; --i) {
            removeMediaItem(i);
        }
        // Clears both lists afterwards, which also drops any mediaSources entries beyond the
        // length of mediaItems.
        mediaItems.clear();
        mediaSources.clear();
    }

    /**
     * Adds the event name to the bundle as "mbit_event_name" and logs it; a null bundle throws
     * inside the try and is only printed.
     */
    public void logEvent(
            String mbitEventName,
            Bundle bundle
    ) {
        try {
            bundle.putString("mbit_event_name", mbitEventName);
            // Creates the analytics instance on demand, because the background task in onCreate
            // may not have set it yet when the first event is logged.
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            }

            firebaseAnalytics.logEvent(mbitEventName, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String adUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";
    public NativeAdLoader exitNativeAd;
    public NativeAdLoader createVideoNativeAd;
    public InterstitialAd interstitialExitAd;

    /**
     * Creates the exit interstitial and wires its callbacks; closing the ad logs an event and then
     * opens ExitAct.
     */
    public void initExitInterstitial() {

        interstitialExitAd = new InterstitialAd(
                this,
                getString(R.string.admob_interstitial_exit_id), "",
                0,
                new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        getInstance().logEvent("close_exit_int_ad", new Bundle());
                        Logger.log("AdTest", "Exit adIntClose : ");
                        try {
                            Intent intent = new Intent(
                                    MyApplication.this,
                                    ExitAct.class
                            );
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.log("AdTest", "Exit Ads : " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        getInstance().logEvent("load_exit_int_ad", new Bundle());
                        Logger.log("AdTest", "Exit Ads Load : ");
                    }
                });
    }

    /**
     * Creates the create-video native loader once; the local key holds "off" to disable it or a
     * number that is passed as the ad source, with "2" used when the key is missing.
     */
    public void initCreateVideoNative() {
        try {
            Logger.log("RemoteConfige", "Create Video : " + RemoteConfig.getInstance(MyApplication.this).getString("tag_on_off_video_create_tamplate_ad", "2"));
            if (createVideoNativeAd == null) {
                if (!RemoteConfig.getInstance(this).getString("tag_on_off_video_create_tamplate_ad", "2").equalsIgnoreCase("off")) {
                    // A value that is neither "off" nor a number makes parseInt throw; the catch
                    // prints it and the loader stays null, so a later call tries again.
                    final int adSource = Integer.parseInt(RemoteConfig.getInstance(this).getString("tag_on_off_video_create_tamplate_ad", "2"));

                    createVideoNativeAd = new NativeAdLoader(this, adSource,
                            getString(R.string.admob_native_ad_id_for_create_video),
                            getString(R.string.fb_native_ad_id_for_create_video),
                            new NativeAdListener() {
                                @Override
                                public void onAdRequested(String adProvider) {
                                    MyApplication.getInstance().logEvent(adProvider + "create_video_screen", new Bundle());
                                }

                                @Override
                                public void onAdEmpty() {

                                }

                                @Override
                                public void onAdLoaded(String adProvider) {
                                    MyApplication.getInstance().logEvent(adProvider + "create_video_screen", new Bundle());
                                    // Needs unityActivity to be set before the ad finishes
                                    // loading, because the loaded ad is handed to that activity
                                    // right away.
                                    unityActivity.showNativeAd();
                                }

                                @Override
                                public void onAdImpression(String adProvider) {
                                    MyApplication.getInstance().logEvent(adProvider + "create_video_screen", new Bundle());
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like initCreateVideoNative for the exit dialog; when the key is missing, the "off"
     * check falls back to "2" but parseInt falls back to "0", so the ad source becomes 0.
     */
    public void initExitNative() {
        try {
            Logger.log("RemoteConfige", "ExitNative : " + RemoteConfig.getInstance(MyApplication.this).getString("tag_on_off_exit_dialog_tamplate_ad", "0"));
            if (exitNativeAd == null) {
                if (!RemoteConfig.getInstance(this).getString("tag_on_off_exit_dialog_tamplate_ad", "2").equalsIgnoreCase("off")) {
                    final int adSource = Integer.parseInt(RemoteConfig.getInstance(this).getString("tag_on_off_exit_dialog_tamplate_ad", "0"));

                    exitNativeAd = new NativeAdLoader(this, adSource,
                            getString(R.string.admob_native_ad_id_for_exit),
                            getString(R.string.fb_native_ad_id_for_exit),
                            new NativeAdListener() {
                                @Override
                                public void onAdRequested(String adProvider) {
                                    MyApplication.getInstance().logEvent(adProvider + "exit_screen", new Bundle());
                                }

                                @Override
                                public void onAdEmpty() {

                                }

                                @Override
                                public void onAdLoaded(String adProvider) {
                                    MyApplication.getInstance().logEvent(adProvider + "exit_screen", new Bundle());
                                }

                                @Override
                                public void onAdImpression(String adProvider) {
                                    MyApplication.getInstance().logEvent(adProvider + "exit_screen", new Bundle());
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Per-session cap on app-open ads, read in onCreate; 0 means no cap, and a value that is not a
     * number also ends up as 0. With a cap of 1, the first foreground with no ad ready raises the
     * count to 1 and requests an ad; the next foreground shows it, and after it is dismissed, no
     * further ad is requested.
     */
    public static int maxAppOpenDisplays;
    /**
     * Reset to 0 in onCreate and raised only by the cap checks in AppOpenAdManager.showAd and its
     * callbacks.
     */
    public static int appOpenDisplayCount;


    public AppOpenAdManager appOpenAdManager;
    public AppOpenHelper sessionAdManager;

    /**
     * Creates the helper once, on demand; later calls keep the existing instance.
     */
    public void initAppOpenAdHelper() {
        if (sessionAdManager == null) {
            sessionAdManager = new AppOpenHelper(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Records the started activity only while app-open ads are enabled and no ad is on screen, so
     * the ad's own activity never becomes currentActivity.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (appOpenAdManager != null) {
            if (!appOpenAdManager.isShowing) {
                currentActivity = activity;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Sets up the process in a fixed order: lifecycle callbacks, VM policy, fonts and the
     * singleton first, then storage paths and the downloader, then the background SDK setup, and
     * finally the app-open ad decision, which reads values saved by an earlier sync.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so that onActivityStarted sees every activity, including the first one.
        registerActivityLifecycleCallbacks(this);
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();

        // Installs a VM policy built with no detection options, which replaces any VM checks that
        // were set before.
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        initFonts();
        // Set after initFonts but before anything that calls getInstance(), such as the background
        // cleanup and the ad callbacks.
        instance = this;
        videoReady = false;
        audioReady = false;
        mergeStarted = false;
        pendingPath = "";
        downloadInProgress = false;
        // Replaces the literal default path with the real external files directory, and the app
        // folder inside it with it.
        externalFilesDir = getExternalFilesDir(null);
        appFolder = new File(externalFilesDir, appName);
        appFolderPath = appFolder.getAbsolutePath();
        try {
            PRDownloaderConfig.Builder configBuilder = PRDownloaderConfig.newBuilder();
            configBuilder.setConnectTimeout(30 * 1000);
            configBuilder.setReadTimeout(30 * 1000);
            PRDownloaderConfig config = configBuilder.build();
            PRDownloader.initialize(getApplicationContext(), config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ActivityTracker(this);
        // Each step below has its own try, so a failure in one SDK does not skip the steps after
        // it; the order is cache cleanup, Firebase, MobileAds, the remote config fetch, Audience
        // Network, then the unzip folders.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletes the external cache directory itself as well as its contents.
                    deleteRecursively(getExternalCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FirebaseApp.initializeApp(MyApplication.this);
                    setFirebaseAnalytics(MyApplication.this, FirebaseAnalytics.getInstance(MyApplication.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    MobileAds.initialize(MyApplication.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus status) {
                            Logger.log("AdmobInitialise", "onInitializationComplete : " + MobileAds.getInitializationStatus().toString());
                            initAdmobTestDevices();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    setRemoteConfig(MyApplication.this, FirebaseRemoteConfig.getInstance());

                    getRemoteConfig(MyApplication.this).fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // Syncs only when the fetch succeeded and reported changed values;
                            // otherwise the local store keeps its older values.
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Logger.log("RemoteConfige", "Config params updated: " + updated);
                                if (updated) {
                                    syncRemoteConfig();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AudienceNetworkAds.initialize(MyApplication.this);
                    configureAdTestMode();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clear ZIP package unzip folders
                try {
                    clearUnzipFoldersFor(MyApplication.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            appOpenDisplayCount = 0;
            // Read from the local store, which syncRemoteConfig fills only after a fetch
            // completes, so this value may come from an earlier launch's fetch.
            maxAppOpenDisplays = Integer.parseInt(RemoteConfig.getInstance(MyApplication.this).getString("pref_how_many_time_display_during_app_seesion", "1"));
        } catch (NumberFormatException e) {
            maxAppOpenDisplays = 0;
            e.printStackTrace();
        }
        Logger.log("AppOpenAdManager", "mHowManyTimeAppOpenDisplayDuringSession : " + maxAppOpenDisplays);

        appOpenAdOnOff = RemoteConfig.getInstance(MyApplication.this).getString("pref_app_open_ad_on_off", "0");
        Logger.log("AppOpenAdManager", "isAppOpenAdOn : " + appOpenAdOnOff);
        // The local on/off value is either "off" or a number N of launches to wait. A stored
        // launch counter rises by one per process start until it reaches N. With N = 2, the first
        // start stores 1, the second stores 2, and the third finds 2 >= 2 and enables app-open
        // ads.
        if (!appOpenAdOnOff.equalsIgnoreCase("off")) {
            Logger.log("AppOpenAdManager", "AppOpenAd on");
            int sessionCountValue = Integer.parseInt(RemoteConfig.getInstance(MyApplication.this).getString("pref_app_open_ad_session", "0"));
            int appOpenAdOnOffValue = Integer.parseInt(appOpenAdOnOff);
            if (sessionCountValue >= appOpenAdOnOffValue) {
                Logger.log("AppOpenAdManager", "AppOpenAd Initilize");
                if (sessionCountValue > appOpenAdOnOffValue) {
                    // Pulls a counter above N back down to N, so a lower N set later still enables
                    // the ads on the next launch.
                    RemoteConfig.getInstance(MyApplication.this).putString("pref_app_open_ad_session", String.valueOf(appOpenAdOnOffValue));
                }

                /*--Observe app lifecycle to use appOpenAdManager--*/
                ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
                // Created after the observer is added; onMoveToForeground and onActivityStarted do
                // nothing while this stays null.
                appOpenAdManager = new AppOpenAdManager();
            } else {
                RemoteConfig.getInstance(MyApplication.this).putString("pref_app_open_ad_session", String.valueOf(sessionCountValue + 1));
                Logger.log("AppOpenAdManager", "AppOpenAd Sesstion : " + sessionCountValue);
            }
        } else {
            Logger.log("AppOpenAdManager", "AppOpenAd Off");
        }
        // Constructed here, after the app-open decision, when onCreate runs.
        new AdSession(this, true);

        // Reads the stored interval, with 5 when none has been saved.
        apiCallTime = PrefStore.getInstance(this).getInt("api_call_time", 5);
    }

    /**
     * Called on each process-level ON_START, which means the app has come to the foreground; it
     * shows an app-open ad if one is ready, or otherwise starts loading one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {


        if (appOpenAdManager != null) {
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    /**
     * Adds the item and increments its count, so an item selected twice appears twice and has a
     * count of 2.
     */
    public void addMediaItem(ImageItem item) {
        mediaItems.add(item);
        Logger.debug("@@_@@", "Size of Og : " + mediaItems.size());
        item.count++;
    }

    /**
     * Drops the bucket map, so getImagesByBucket returns a fresh empty map until loadAllImages
     * runs again; item counts and mediaSources are not changed.
     */
    public void resetMediaData() {
        imagesByBucket = null;
        getMediaItems().clear();
    }

    public final void deleteUnzipFolders() {
        // Each folder is removed only if it exists, under the app data folder. This
        // uses getInstance(), so it must run after onCreate has set the instance.
        File unzipDir = new File(getInstance().getApplicationInfo().dataDir + File.separator + "unzip");
        File zipDir = new File(getInstance().getApplicationInfo().dataDir + "/zip");
        File assetBundleDir = new File(getInstance().getApplicationInfo().dataDir + "/asset_bundle");
        if (unzipDir.exists()) {
            deleteRecursively(unzipDir);
        }
        if (zipDir.exists()) {
            deleteRecursively(zipDir);
        }
        if (assetBundleDir.exists()) {
            deleteRecursively(assetBundleDir);
        }
    }

    /**
     * Deletes depth-first so that each directory is already empty when its own delete runs; the
     * result of each delete is logged.
     */
    public void deleteRecursively(File file) {
        try {
            // If listFiles returns null, the loop throws inside the try and the root is not
            // deleted.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
            Logger.log("UnityBug", file.getAbsolutePath() + " isDelete : " + file.delete());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null; before loadAllImages, the empty map it returns is not stored, so entries
     * put into it are lost.
     */
    public HashMap<String, ArrayList<ImageItem>> getImagesByBucket() {
        if (imagesByBucket != null) {
            return imagesByBucket;
        }
        return new HashMap<>();
    }

    public ArrayList<String> getBucketIds() {
        return bucketIds;
    }

    /**
     * Loads all device images (except GIFs and cropped temp images) grouped by bucket id.
     */
    public void loadAllImages() {
        try {
            bucketIds = new ArrayList<>();
            imagesByBucket = new HashMap<>();
            // On Android Q and later, the "external" volume URI is queried; older versions use the
            // EXTERNAL_CONTENT_URI constant.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external")
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = null;
            try {
                String[] projection = {"_id", "bucket_id", "_data", "bucket_display_name"};
                // Skips rows whose path contains /CropTempImg/ and sorts rows by path in
                // descending order, so each bucket list follows that order.
                cursor = getContentResolver()
                        .query(uri, projection, "_data not like '%/CropTempImg/%'", null, "_data DESC");
                Logger.info("P2V", "cursorExternal ");
                int bucketIdColumn = cursor.getColumnIndexOrThrow("bucket_id");
                File baseDir = externalFilesDir;
                String absolutePath = baseDir.getAbsolutePath();
                String separator = File.separator;
                String whatsappPath = absolutePath + separator + "WhatsApp" + separator + "Media" + separator + "WhatsApp Images";
                String xenderPath = baseDir.getAbsolutePath() + separator + "Xender" + separator + "image";
                String statusSaverPath = getExternalFilesDir(null).getAbsolutePath() + "/MBit Music/MBit Status Saver/";
                String instaSaverPath = getExternalFilesDir(null).getAbsolutePath() + "/MBit Music/MbitInstaSaver/";
                int bucketNameColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
                Logger.info("P2V", "Image total count " + cursor.getCount());
                // For each row, it builds a content URI from the id, fills in the folder name and
                // adds the item to its bucket; GIFs are filtered out by path.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    ImageItem item = new ImageItem();
                    item.setUri(imageUri);
                    item.setThumbUri(imageUri);
                    String folderName = cursor.getString(bucketNameColumn);
                    // An empty, null or "null" bucket name becomes "SDCard Folder", so every item
                    // has a folder name.
                    if (folderName == null || folderName.length() == 0 || folderName.equalsIgnoreCase("null")) {
                        folderName = "SDCard Folder";
                    }
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    item.folderName = "" + folderName;
                    Logger.info("P2V", "Image name  " + path);
                    Logger.info("P2V", "Image folder name  " + folderName + " uri " + imageUri);
                    // The suffix check is case-sensitive, so only paths ending in lowercase ".gif"
                    // are excluded; rows with a null path are skipped.
                    if (path != null && !path.endsWith(".gif")) {
                        String bucketId = cursor.getString(bucketIdColumn);
                        // bucketIds keeps each bucket id once, in the order it first appears in
                        // the sorted cursor.
                        if (!getInstance().getBucketIds().contains(bucketId)) {
                            getInstance().getBucketIds().add(bucketId);
                        }
                        // The map was created at the start of this method, so this returns the
                        // live map, and the put below stores new lists.
                        ArrayList<ImageItem> list = getInstance().getImagesByBucket().get(bucketId);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(item);
                        // When several buckets match, the last one seen wins; the camera bucket id
                        // is also stored as the title through setTitle.
                        if (folderName.contains("Camera")) {
                            cameraBucketId = bucketId;
                            getInstance().setTitle(bucketId);
                        } else if (folderName.contains(whatsappPath)) {
                            whatsappBucketId = bucketId;
                        } else if (folderName.contains(xenderPath)) {
                            xenderBucketId = bucketId;
                        } else if (folderName.contains("Screenshot")) {
                            screenshotBucketId = bucketId;
                        }
                        if (list.size() > 0) {
                            getInstance().getImagesByBucket().put(bucketId, list);
                            Logger.info("VVB", "" + getInstance().getImagesByBucket().size());
                        }
                    }
                }
                // The cursor is closed on the normal path here, or in the catch if any row fails,
                // so a failure stops the scan but keeps what was collected so far.
                cursor.close();
            } catch (Exception e) {
                Logger.info("VVB", "" + e.getMessage());
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list, never null, for an unknown bucket id or before any images are loaded.
     */
    public ArrayList<ImageItem> getImagesForBucket(String bucketId) {
        ArrayList<ImageItem> list = getImagesByBucket().get(bucketId);
        return list == null ? new ArrayList<>() : list;
    }


    /**
     * Called when the app-open flow is done, whether or not an ad was shown, unless the session
     * cap stops it first.
     */
    public interface FullScreenCallback {
        void onComplete();
    }


    /**
     * Inner class, so it reads the outer class's static display counters; it is created in
     * onCreate only when app-open ads are enabled.
     */
    public class AppOpenAdManager {
        private static final String LOG_TAG = "AppOpenAdManager";

        /**
         * Copied from the application instance when the manager is created, so a later change to
         * MyApplication.adUnitId does not reach this manager.
         */
        public final String adUnitId = MyApplication.getInstance().adUnitId;
        public AppOpenAd appOpenAd = null;
        public boolean isLoading = false;
        public boolean isShowing = false;

        public long loadTime = 0;

        /**
         * Constructor.
         */
        public AppOpenAdManager() {
        }

        /**
         * Check if ad exists and can be shown.
         */
        public final boolean isAdAvailable() {
            // An ad counts as available only when it is held and was loaded less than 4 hours ago.
            return appOpenAd != null && wasLoadedWithin(4);
        }

        public final void requestAd(Context context) {
            // Do not request a new ad if one is already loaded or one is currently loading.
            if (isLoading || isAdAvailable()) {
                return;
            }

            // Set before the asynchronous load so that a second call during loading returns early;
            // both load callbacks clear it.
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, adUnitId, request, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoading = false;
                    // Records the load time in milliseconds, which wasLoadedWithin compares with
                    // the current time.
                    loadTime = (new Date()).getTime();

                    Logger.log(LOG_TAG, "onAdLoaded.");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isLoading = false;
                    Logger.log(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                }
            });
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        public final void showAdIfAvailable(Activity activity) {
            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.

            showAd(activity, new FullScreenCallback() {
                @Override
                public void onComplete() {
                }
            });

        }

        /**
         * Three paths: if an ad is already showing, it returns; if no ad is ready, it counts
         * against the cap and requests one; otherwise it shows the ad and handles the cap when the
         * ad closes.
         */
        public final void showAd(Activity activity, FullScreenCallback fullScreenCallback) {


            // Prevents a second show while the first ad is still on screen.
            if (isShowing) {
                Logger.log(
                        LOG_TAG, "The app open ad is already showing.");
                return;

            }

            if (!isAdAvailable()) {
                Logger.log(LOG_TAG, "The app open ad is not ready yet.");
                // When a cap is set and already reached, it returns without calling onComplete or
                // loading; below the cap, the count goes up by one for this load. With a cap of 3
                // and a count of 3, nothing more loads this session.
                if (maxAppOpenDisplays != 0) {
                    if (appOpenDisplayCount >= maxAppOpenDisplays) {
                        Logger.log(LOG_TAG, "during App Session AppOpenAd Over and Not Load");
                        return;
                    } else {
                        Logger.log(LOG_TAG, "during App Session AppOpenAd Conitue to Load");
                        appOpenDisplayCount++;
                    }

                }

                // Calls onComplete before the load starts, so the caller never waits for the
                // asynchronous ad request.
                fullScreenCallback.onComplete();
                requestAd(activity);


                return;

            }

            Logger.log(LOG_TAG, "Will show ad.");

            // The callback must be set before show so that dismissal or a failure to show clears
            // the ad and decides whether to load the next one.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;
                            Logger.log(LOG_TAG, "onAdDismissedFullScreenContent.");
                            // Applies the same cap rule after dismissal: once the cap is reached,
                            // no new ad is requested and onComplete is not called.
                            if (maxAppOpenDisplays != 0) {
                                if (appOpenDisplayCount >= maxAppOpenDisplays) {
                                    Logger.log(LOG_TAG, "during App Session AppOpenAd Over and Not Load");
                                    return;
                                } else {
                                    Logger.log(LOG_TAG, "during App Session AppOpenAd Conitue to Load");
                                    appOpenDisplayCount++;
                                }

                            }
                            // Loads the next ad right after dismissal, so it can be ready for the
                            // next foreground event.
                            fullScreenCallback.onComplete();
                            requestAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;

                            Logger.log(
                                    LOG_TAG,
                                    "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            if (maxAppOpenDisplays != 0) {
                                if (appOpenDisplayCount >= maxAppOpenDisplays) {
                                    Logger.log(LOG_TAG, "during App Session AppOpenAd Over and Not Load");
                                    return;
                                } else {
                                    Logger.log(LOG_TAG, "during App Session AppOpenAd Conitue to Load");
                                    appOpenDisplayCount++;
                                }

                            }
                            fullScreenCallback.onComplete();
                            requestAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Logger.log(LOG_TAG, "onAdShowedFullScreenContent.");

                        }
                    });
            // Set before show so that activity starts triggered by the ad do not replace
            // currentActivity.
            isShowing = true;
            appOpenAd.show(activity);
        }

        /**
         * Utility method to check if ad was loaded less than n hours ago.
         */
        public final boolean wasLoadedWithin(long numHours) {
            // Compares elapsed milliseconds with the given hours; for 4 hours the limit is 3600000
            // × 4 = 14400000 ms, so an ad loaded 14400001 ms ago is no longer available.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }

}
