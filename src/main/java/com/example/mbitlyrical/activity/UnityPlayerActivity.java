/*
 * Embeds a Unity player view in an Android activity, passes lifecycle, focus, key and touch events
 * to it, and drives the Unity scene by sending string messages to its SettingController,
 * LoadTemplate and SlideManager objects from a bottom toolbar. At startup a splash interstitial
 * races a fallback timer. The static flags splashRedirected and splashWaitDone decide which path
 * opens the main or notification screen, and make sure that happens once. Particle bundles are
 * merged from an asset JSON and stored theme JSON, then updated by download callbacks. A rewarded
 * ad unlocks a bundle by appending its name to a preference that refreshBundleStates reads back.
 */
package com.example.mbitlyrical.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.music.list.ParticleAdapter;
import app.player.ThemeManager;
import app.model.CategoryInfo;
import app.model.ParticleItem;
import app.notification.NotificationHelper;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.SettingsNavigator;

import com.example.mbitlyrical.Videogallery.activity.VideoGallaryActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;
import com.zhouyou.view.seekbar.SignConfigBuilder;
import com.zhouyou.view.seekbar.SignSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Implements View.OnClickListener, so one onClick switch handles every toolbar tab registered in
 * bindClickListeners. Static fields hold state shared across instances, such as the panel, reward
 * and splash flags.
 */
public class UnityPlayerActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Tab buttons of the video setting panel; a click on one shows its matching bar and moves the
     * selected state to it in onClick.
     */
    public LinearLayout transitionLayout, particleLayout, addMusicLayout, durationLayout, motionLayout;
    public Button motionOnButton, motionOffButton;
    /**
     * After any of the four tab clicks in onClick, exactly one of these bars is visible and the
     * other three are GONE.
     */
    public LinearLayout transitionBar, particleBar, durationBar, motionBar;
    public ParticleAdapter particleAdapter;
    public LinearLayout themeBar;
    public TextView filterText;
    public TextView themeText;
    /**
     * Mirrors whether Unity's video setting panel is open; onClick and onResume read it to choose
     * which Unity messages to send and whether to relabel the filter tab.
     */
    public static boolean videoSettingPanelOpen = false;
    public LinearLayout slideshowBar, lyricsBar;
    public SignSeekBar seekBar;
    /**
     * When true, the theme tab opens the bar without the slide animation, and the filter tab sends
     * the "1" variants of its Unity messages.
     */
    public static boolean rewardGranted = false;
    public RecyclerView particleRecycler;
    public ArrayList<ParticleItem> bundleList;
    /**
     * One-shot skip flags: while true, onPause and onResume pause and resume Unity; setting one to
     * false makes the next matching callback leave Unity alone and reset the flag to true.
     */
    public static boolean skipPauseHandling = true;
    public static boolean skipResumeHandling = true;
    public LinearLayout bottomView;
    public UnityPlayer unityPlayer;
    /**
     * Banner container found in initBannerAd; showNativeAd hides it and showMainUi shows it again.
     */
    public static LinearLayout adContainer;
    public BroadcastReceiver pushReceiver;
    public FrameLayout nativeContainer;
    //Reward Ads

    public RewardedAd rewardedAd;
    public String pendingTemplate = "";
    public View nativeAdView;
    /**
     * Adapter position of the currently selected particle, or -1 when none; applyRewardedBundle
     * refreshes the old position before replacing it.
     */
    public int selectedParticleIndex = -1;
    public boolean addMusicClicked = false;
    /**
     * While true, onClick ignores every click and shows a "please wait" toast instead; lockPreview
     * and unlockPreview set and clear it.
     */
    public boolean previewLoading = false;
    /**
     * True when the launching intent carries a "details" extra; each splash redirect then opens
     * the notification screen instead of the main screen, and openNotificationScreen clears it.
     */
    public static boolean notificationFlow = false;
    /**
     * Set once some path has redirected away from the splash; each redirect path checks it first,
     * so the redirect happens only once.
     */
    public static boolean splashRedirected = false;
    /**
     * True once the splash interstitial has loaded, or at once when ads are off or offline; the
     * fallback timer redirects only while it is false.
     */
    public static boolean splashWaitDone = false;
    /**
     * Set to this activity in onCreate and handed to the redirect methods through getHostContext.
     */
    public Context hostContext;

    /**
     * Bundle name and adapter position waiting on a rewarded ad; showRewardedAd fills them and
     * applyRewardedBundle consumes them.
     */
    public String pendingBundleName;
    public int pendingIndex;
    /**
     * Template path sent to Unity's LoadMySingleTemplate when a rewarded ad is closed without
     * earning the reward.
     */
    public String singleTemplate;
    public boolean videoCompleteRequired;
    /**
     * Loading dialog passed to showRewardedAd; it is dismissed before a rewarded ad is shown, when
     * loading fails and when the ad closes.
     */
    public AlertDialog rewardDialog;


    /**
     * Registers three permission-request contracts in the constructor, because AndroidX requires
     * registration before the activity reaches the started state; each result goes to its handler
     * below.
     */
    public UnityPlayerActivity() {


        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted ->
                onGalleryPermissionResult(isGranted)

        );
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted ->
                onSongPermissionResult(isGranted)

        );
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted ->
                onExportPermissionResult(isGranted)

        );
    }

    public static boolean isSplashRedirected() {
        return splashRedirected;
    }

    /**
     * Writes the flag and returns the value just written.
     */
    public static boolean setSplashRedirected(boolean redirected) {
        splashRedirected = redirected;
        return redirected;
    }

    /**
     * Sets up the duration slider as a float range from 2 to 4 in 10 sections, starting at 3, and
     * marks motion on as the default choice; build() applies the collected settings.
     */
    private void configureSeekBar() {
        motionOnButton.setSelected(true);
        SignConfigBuilder configBuilder = seekBar.getConfigBuilder();
        configBuilder.min(2);
        configBuilder.max(4);
        configBuilder.progress(3);
        configBuilder.floatType();
        configBuilder.sectionCount(10);
        configBuilder.secondTrackColor(ContextCompat.getColor(this, R.color.Secondtrackcolor));
        configBuilder.build();
    }

    /**
     * Gallery permission result: granted shows Unity's loading panel and opens the video gallery,
     * the same as the image tab in onClick; denied hands off to SettingsNavigator.openAppSettings.
     */
    private void onGalleryPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Log.i("BBB", "isGranted");
            UnityPlayer.UnitySendMessage("LoadTemplate", "MakeLoadingPanelVisible", "");
            startActivity(new Intent(this, VideoGallaryActivity.class));

        } else {
            SettingsNavigator.openAppSettings(this);
        }
    }

    /**
     * Song permission result: granted shows Unity's loading panel and opens the online song
     * screen, the same as the song tab; denied opens the app settings.
     */
    private void onSongPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Log.i("BBB", "isGranted");
            UnityPlayer.UnitySendMessage("LoadTemplate", "MakeLoadingPanelVisible", "");

            startActivity(new Intent(this, OnlineSongActivity.class));

        } else {
            SettingsNavigator.openAppSettings(this);

        }
    }

    /**
     * Granted runs the same export choice as the save tab. While pref_last_load_time_ads is "1",
     * which is also its default, the quality dialog is shown; otherwise the stored quality is
     * mapped to a height string and sent to Unity's Export.
     */
    private void onExportPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Log.i("BBB", "isGranted");
            try {
                if (PrefStore.getInstance(this).getString("pref_last_load_time_ads", "1").equals("1")) {
                    showExportQualityDialog();
                } else {
                    // Mapping: Low gives 360, Medium 480, High 720 and Ultra 1080; any other
                    // stored value, like the default Medium, gives 480.
                    String exportQuality = PrefStore.getInstance(this).getString("pref_key_export_quality", "Medium");
                    if (exportQuality.equals("Low")) {

                        UnityPlayer.UnitySendMessage("SettingController", "Export", "360");
                    } else if (exportQuality.equals("Medium")) {
                        UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                    } else if (exportQuality.equals("High")) {
                        UnityPlayer.UnitySendMessage("SettingController", "Export", "720");
                    } else if (exportQuality.equals("Ultra")) {

                        UnityPlayer.UnitySendMessage("SettingController", "Export", "1080");

                    } else {
                        UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                    }
                }

            } catch (Exception e) {

                // If reading the prefs or building the dialog throws, the stored quality is used
                // directly, so the export still starts.
                String exportQuality = PrefStore.getInstance(this).getString("pref_key_export_quality", "Medium");
                if (exportQuality.equals("Low")) {

                    UnityPlayer.UnitySendMessage("SettingController", "Export", "360");
                } else if (exportQuality.equals("Medium")) {
                    UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                } else if (exportQuality.equals("High")) {
                    UnityPlayer.UnitySendMessage("SettingController", "Export", "720");
                } else if (exportQuality.equals("Ultra")) {

                    UnityPlayer.UnitySendMessage("SettingController", "Export", "1080");

                } else {
                    UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                }

                e.printStackTrace();

            }
        } else {
            SettingsNavigator.openAppSettings(this);

        }
    }

    /**
     * Must run after initViews, because it dereferences the fields that method fills; onCreate
     * keeps that order.
     */
    public final void bindClickListeners() {
        findViewById(R.id.llImage).setOnClickListener(this);
        findViewById(R.id.llSong).setOnClickListener(this);
        findViewById(R.id.llTheme).setOnClickListener(this);
        findViewById(R.id.llFilter).setOnClickListener(this);
        findViewById(R.id.llSave).setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        transitionLayout.setOnClickListener(this);
        particleLayout.setOnClickListener(this);
        addMusicLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        motionLayout.setOnClickListener(this);
        motionOffButton.setOnClickListener(this);
        motionOnButton.setOnClickListener(this);
        seekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                String.format(Locale.ENGLISH, "onFinally int:%d, float:%.1f", progress, progressFloat);
            }

            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                String.format(Locale.ENGLISH, "onChanged int:%d, float:%.1f", progress, progressFloat);
            }

            // Only this callback forwards the chosen duration to Unity
            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                // Locale.ENGLISH keeps the decimal separator a dot on every device, so a slider
                // value of 3.4 is sent as "3.4" and never as "3,4" under a comma locale.
                UnityPlayer.UnitySendMessage("SlideManager", "ChangeDuration",
                        String.format(Locale.ENGLISH, "%.1f", progressFloat));
            }
        });
    }


    /**
     * Order matters here. The no-title feature is requested before any content is set, and the
     * splash flags are reset for this launch. initViews must come before configureSeekBar,
     * bindClickListeners and updateFilterLabel, which use the views it finds.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().unityActivity = UnityPlayerActivity.this;
        super.onCreate(savedInstanceState);
        MyApplication.lastAdState = "0";



        MyApplication.unityPlayerActivity = UnityPlayerActivity.this;
        hostContext = UnityPlayerActivity.this;

        // The "unity" extra is read, passed through passUnityParam and written back to the intent
        // unchanged.
        String cmdLine = getIntent().getStringExtra("unity");

        passUnityParam(cmdLine);

        getIntent().putExtra("unity", cmdLine);
        // Resets both splash flags so the timers and ad callbacks that showSplashAd schedules
        // below start from a clean state.
        splashRedirected = false;
        splashWaitDone = false;
        // Opened from a push notification that brought themes: the splash goes on to their list.
        notificationFlow = getIntent().hasExtra("details");
        // The player is created before setContentView and is added to the inflated layout further
        // down.
        unityPlayer = new UnityPlayer(this);

        unityPlayer.setFitsSystemWindows(false);

        // The receiver is only created here. It is registered in onResume for the
        // "registrationComplete" and "pushNotification" actions, and unregistered in onPause.
        pushReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    // Only the registration action has an effect: it subscribes this device to the
                    // "global" FCM topic. Push messages are only logged, and any exception, such
                    // as one from a null action, is caught and logged.
                    if (intent.getAction().equals("registrationComplete")) {
                        Logger.log("FCM", "Subscribe Call");
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                    } else if (intent.getAction().equals("pushNotification")) {
                        Logger.log("FCM", " " + intent.getStringExtra("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Starts the ad load and both splash timers before the layout is inflated; the timers post
        // to the main thread, so they run only after onCreate has returned.
        showSplashAd();
        unityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.unity_ui);
        splashView = findViewById(R.id.main_splash);


        FrameLayout frameLayout = findViewById(R.id.fram_main);
        // Index 0 puts the Unity view beneath the other children of fram_main, so the layout's
        // overlays draw on top of it.
        frameLayout.addView(unityPlayer, 0);
        unityPlayer.requestFocus();
        initBannerAd();
        initViews();
        configureSeekBar();
        bindClickListeners();
        updateFilterLabel("0");
    }

    public RelativeLayout splashView;

    /**
     * Shows a banner unless remote config tag_banner_preview_screen is "off", in which case its
     * container is hidden; the config value is passed to BannerAdLoader as is. Any exception is
     * logged and the screen goes on without a banner.
     */
    public void initBannerAd() {


        try {
            adContainer = findViewById(R.id.llAdContainer);
            try {
                String bannerSetting = RemoteConfig.getInstance(UnityPlayerActivity.this).getString("tag_banner_preview_screen", "0");
                if (!bannerSetting.equalsIgnoreCase("off")) {
                    new BannerAdLoader().load(this, R.id.ad_view_container, bannerSetting);
                } else {
                    FrameLayout adViewContainer = findViewById(R.id.ad_view_container);
                    adViewContainer.setVisibility(View.GONE);
                }

            } catch (Exception e) {

                e.printStackTrace();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the stored intent so later getIntent calls see the new extras, then hands the
     * intent to Unity.
     */
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    public void onPause() {
        super.onPause();
        // LocalBroadcastManager removes every filter of a receiver at once, so this undoes both
        // registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

        // When skipPauseHandling was set to false, this pause leaves Unity running and restores
        // the flag, so only one pause is skipped.
        if (skipPauseHandling) {
            Logger.logDebug("UnityPlayerAct", "onPause");
            unityPlayer.pause();
        } else {
            skipPauseHandling = true;
        }
    }

    public void onResume() {

        super.onResume();
        try {
            // Registered here and removed in onPause, so the receiver only hears broadcasts while
            // the activity is in the foreground.
            LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
            NotificationHelper.cancelAllNotifications(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("UnityError", e.getMessage());
        }
        // Mirrors onPause: a false flag skips resuming Unity once and is set back to true.
        if (skipResumeHandling) {
            Logger.logDebug("UnityPlayerAct", "onResume");
            unityPlayer.resume();
        } else {
            skipResumeHandling = true;
        }
        // With the video setting panel closed, the tab reads "Transition" for two or more media
        // items and "Filter" for zero or one, matching the panels onClick opens.
        if (filterText != null) {
            if (!videoSettingPanelOpen) {
                if (MyApplication.mediaItems.size() > 1) {
                    filterText.setText("Transition");
                } else {
                    filterText.setText("Filter");
                }
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity as a low-memory signal; other levels
        // reach just the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity. All other key events take normal dispatch,
        // and onKeyDown and onKeyUp then forward them to Unity.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return unityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every key press and release reaching these methods goes to Unity, and Unity's return value
     * decides whether the event counts as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public void onDestroy() {
        // Unity is destroyed before the superclass tears down the activity.
        unityPlayer.destroy();
        super.onDestroy();
    }

    /**
     * Returns its argument as is.
     */
    public String passUnityParam(String cmdLine) {
        return cmdLine;
    }

    /**
     * Central click handler for all toolbar tabs. A pending preview load blocks every click with a
     * toast; otherwise the view id picks the case, and the theme and filter cases end by asking
     * Unity, through IsTransitionOrFilterPanelOpen, to report its panel state.
     */
    @Override
    public void onClick(View v) {
        if (previewLoading)
        {
            Toast.makeText(this, "Preview Loading, Please wait..", Toast.LENGTH_SHORT).show();

        } else {
            switch (v.getId()) {
                case R.id.llImage: {
                    UnityPlayer.UnitySendMessage("LoadTemplate", "MakeLoadingPanelVisible", "");
                    startActivity(new Intent(this, VideoGallaryActivity.class));
                }
                break;
                case R.id.llSong: {

                    UnityPlayer.UnitySendMessage("LoadTemplate", "MakeLoadingPanelVisible", "");

                    startActivity(new Intent(this, OnlineSongActivity.class));
                }
                break;
                // Theme tab: an open video setting panel is closed first. A visible theme bar then
                // slides out. A hidden one opens instantly when rewardGranted is true, after
                // hiding the transition or filter panel, and with the slide animation otherwise.
                case R.id.llTheme:
                    UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
                    if (videoSettingPanelOpen) {
                        UnityPlayer.UnitySendMessage("SettingController", "HideVideoSettingPanelWithoutAnimation", "");
                    }
                    if (themeBar.getVisibility() == View.VISIBLE) {
                        hideThemePanelAnimated();
                        UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
                    } else {
                        if (rewardGranted) {
                            if (MyApplication.mediaItems.size() > 1) {
                                UnityPlayer.UnitySendMessage("SettingController", "HideTransitionPanelWithoutAnimation", "");
                            } else {
                                UnityPlayer.UnitySendMessage("SettingController", "HideFilterPanelWithoutAnimation", "");
                            }
                            themeBar.setVisibility(View.VISIBLE);
                            themeText.setSelected(true);
                            filterText.setSelected(false);

                            UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
                        } else {
                            showThemePanel();

                            UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
                        }
                    }
                    break;
                // Filter tab: with rewardGranted the "1" variants are sent, otherwise the "0"
                // variants; two or more media items target the transition panel, fewer target the
                // filter panel. Example with three items, rewardGranted false and the theme bar
                // visible: the bar is hidden without animation, the transition panel is shown
                // without animation, and the tab is marked selected.
                case R.id.llFilter: {
                    if (videoSettingPanelOpen) {
                        UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreviewWithVideoSettingPanel", "");
                    }
                    UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
                    if (rewardGranted) {
                        if (videoSettingPanelOpen) {
                            UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreviewWithVideoSettingPanel", "1");
                        }
                        if (MyApplication.mediaItems.size() > 1) {
                            UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreviewWithTransitionPanel", "1");
                        } else {
                            UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreviewWithFilterPanel", "1");
                        }
                        filterText.setSelected(false);
                        UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
                    } else {
                        if (videoSettingPanelOpen) {
                            UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreviewWithVideoSettingPanel", "0");
                        }
                        if (MyApplication.mediaItems.size() > 1) {
                            if (themeBar.getVisibility() == View.VISIBLE) {
                                themeBar.setVisibility(View.GONE);
                                themeText.setSelected(false);
                                UnityPlayer.UnitySendMessage("SettingController", "ShowTransitionPanelWithoutAnimation", "");
                            } else {
                                UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreviewWithTransitionPanel", "0");
                            }
                        } else {
                            if (themeBar.getVisibility() != View.VISIBLE) {
                                UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreviewWithFilterPanel", "0");
                            } else {
                                themeBar.setVisibility(View.GONE);
                                themeText.setSelected(false);
                                UnityPlayer.UnitySendMessage("SettingController", "ShowFilterPanelWithoutAnimation", "");
                            }
                        }
                        filterText.setSelected(true);
                        UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
                    }
                }
                break;
                // Save tab: the same decision as onExportPermissionResult, either the quality
                // dialog or a direct export at the stored quality.
                case R.id.llSave: {
                    try {
                        if (PrefStore.getInstance(this).getString("pref_last_load_time_ads", "1").equals("1")) {
                            showExportQualityDialog();
                        } else {
                            String exportQuality = PrefStore.getInstance(this).getString("pref_key_export_quality", "Medium");
                            if (exportQuality.equals("Low")) {

                                UnityPlayer.UnitySendMessage("SettingController", "Export", "360");
                            } else if (exportQuality.equals("Medium")) {
                                UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                            } else if (exportQuality.equals("High")) {
                                UnityPlayer.UnitySendMessage("SettingController", "Export", "720");
                            } else if (exportQuality.equals("Ultra")) {

                                UnityPlayer.UnitySendMessage("SettingController", "Export", "1080");

                            } else {
                                UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                            }
                        }

                    } catch (Exception e) {

                        // On any exception, exports at the stored quality without the dialog.
                        String exportQuality = PrefStore.getInstance(this).getString("pref_key_export_quality", "Medium");
                        if (exportQuality.equals("Low")) {

                            UnityPlayer.UnitySendMessage("SettingController", "Export", "360");
                        } else if (exportQuality.equals("Medium")) {
                            UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                        } else if (exportQuality.equals("High")) {
                            UnityPlayer.UnitySendMessage("SettingController", "Export", "720");
                        } else if (exportQuality.equals("Ultra")) {

                            UnityPlayer.UnitySendMessage("SettingController", "Export", "1080");

                        } else {
                            UnityPlayer.UnitySendMessage("SettingController", "Export", "480");

                        }

                        e.printStackTrace();

                    }

                }
                break;
                // Back slides the theme bar out even when it is already hidden; hideThemePanel is
                // the variant that checks visibility first.
                case R.id.llBack:
                    hideThemePanelAnimated();
                    break;
                // Each of the four setting tabs below shows its own bar, hides the other three and
                // moves the selected state to itself.
                case R.id.llTransition: {


                    particleBar.setVisibility(View.GONE);
                    transitionBar.setVisibility(View.VISIBLE);
                    durationBar.setVisibility(View.GONE);
                    motionBar.setVisibility(View.GONE);

                    findViewById(R.id.llTransition).setSelected(true);
                    findViewById(R.id.llParticle).setSelected(false);
                    findViewById(R.id.llDuration).setSelected(false);
                    findViewById(R.id.llMotion).setSelected(false);

                }
                break;
                case R.id.llParticle: {

                    particleBar.setVisibility(View.VISIBLE);
                    transitionBar.setVisibility(View.GONE);
                    durationBar.setVisibility(View.GONE);
                    motionBar.setVisibility(View.GONE);

                    findViewById(R.id.llTransition).setSelected(false);
                    findViewById(R.id.llParticle).setSelected(true);
                    findViewById(R.id.llDuration).setSelected(false);
                    findViewById(R.id.llMotion).setSelected(false);

                }
                break;
                // Sets addMusicClicked and opens the song screen directly, without the
                // loading-panel message that the song tab sends.
                case R.id.llAddMusic:
                    addMusicClicked = true;

                    startActivity(new Intent(this, OnlineSongActivity.class));
                    break;
                case R.id.llDuration: {
                    particleBar.setVisibility(View.GONE);
                    transitionBar.setVisibility(View.GONE);
                    durationBar.setVisibility(View.VISIBLE);
                    motionBar.setVisibility(View.GONE);

                    findViewById(R.id.llTransition).setSelected(false);
                    findViewById(R.id.llParticle).setSelected(false);
                    findViewById(R.id.llDuration).setSelected(true);
                    findViewById(R.id.llMotion).setSelected(false);


                }
                break;
                case R.id.llMotion: {
                    particleBar.setVisibility(View.GONE);
                    transitionBar.setVisibility(View.GONE);
                    durationBar.setVisibility(View.GONE);
                    motionBar.setVisibility(View.VISIBLE);


                    findViewById(R.id.llTransition).setSelected(false);
                    findViewById(R.id.llParticle).setSelected(false);
                    findViewById(R.id.llDuration).setSelected(false);
                    findViewById(R.id.llMotion).setSelected(true);

                }
                break;
                // Motion off sends "1" and motion on sends "0" to ManageMotion, the same values
                // toggleMotion uses.
                case R.id.motionOff:
                    motionOffButton.setSelected(true);
                    motionOnButton.setSelected(false);
                    UnityPlayer.UnitySendMessage("SettingController", "ManageMotion", "1");
                    break;
                case R.id.motionOn:
                    motionOnButton.setSelected(true);
                    motionOffButton.setSelected(false);
                    UnityPlayer.UnitySendMessage("SettingController", "ManageMotion", "0");

                    break;

                default:

                    break;
            }
        }
    }



    /**
     * Looks up every view the other methods use; it must run after setContentView, since
     * findViewById returns null before a layout is set.
     */
    public final void initViews() {
        bottomView = findViewById(R.id.llBottomView);
        particleRecycler = findViewById(R.id.rvParticle);
        themeBar = findViewById(R.id.themeBar);
        filterText = findViewById(R.id.tvFilter);
        themeText = findViewById(R.id.tvTheme);



        nativeContainer = findViewById(R.id.nativeContainer);
        transitionLayout = findViewById(R.id.llTransition);
        particleLayout = findViewById(R.id.llParticle);
        addMusicLayout = findViewById(R.id.llAddMusic);
        durationLayout = findViewById(R.id.llDuration);
        motionLayout = findViewById(R.id.llMotion);
        motionOnButton = findViewById(R.id.motionOn);
        motionOffButton = findViewById(R.id.motionOff);

        transitionBar = findViewById(R.id.transitionBar);
        particleBar = findViewById(R.id.particleBar);
        durationBar = findViewById(R.id.durationBar);
        motionBar = findViewById(R.id.motionBar);

        slideshowBar = findViewById(R.id.bv_slideshow);
        lyricsBar = findViewById(R.id.bv_lyrics);
        seekBar = findViewById(R.id.seekbar);
    }

    /**
     * lockPreview and unlockPreview gate onClick through previewLoading.
     */
    public void lockPreview() {
        previewLoading = true;
    }

    public void unlockPreview() {
        previewLoading = false;
    }

    /**
     * Disables the theme, filter and save tabs but explicitly keeps the image tab enabled;
     * enableMainButtons turns all four back on.
     */
    public void disableMainButtons() {
        findViewById(R.id.llTheme).setEnabled(false);
        findViewById(R.id.llFilter).setEnabled(false);
        findViewById(R.id.llImage).setEnabled(true);
        findViewById(R.id.llSave).setEnabled(false);
    }

    public void enableMainButtons() {
        findViewById(R.id.llTheme).setEnabled(true);
        findViewById(R.id.llFilter).setEnabled(true);
        findViewById(R.id.llImage).setEnabled(true);
        findViewById(R.id.llSave).setEnabled(true);
    }

    /**
     * Selects the filter tab for "0" and deselects it for any other value; does nothing until
     * initViews has found the view.
     */
    public void setFilterSelected(String filterSelected) {
        if (filterText == null) return;

        filterText.setSelected(filterSelected.equals("0"));
    }

    /**
     * A value of "0" counts as the menu being opened. The main buttons are re-enabled first, even
     * when the theme bar is already visible and the method returns early. Otherwise "0" shows the
     * bar instantly after hiding Unity's transition or filter panel, and any other value slides it
     * in.
     */
    public void toggleThemePanel(String menuOpenSelected) {
        boolean menuOpened = menuOpenSelected.equals("0");
        enableMainButtons();

        if (themeBar.getVisibility() == View.VISIBLE) return;

        if (menuOpened) {
            if (MyApplication.mediaItems.size() > 1) {
                UnityPlayer.UnitySendMessage("SettingController", "HideTransitionPanelWithoutAnimation", "");
            } else {
                UnityPlayer.UnitySendMessage("SettingController", "HideFilterPanelWithoutAnimation", "");
            }
            themeBar.setVisibility(View.VISIBLE);
            themeText.setSelected(true);
            filterText.setSelected(false);
        } else {
            showThemePanel();
        }

        UnityPlayer.UnitySendMessage("SettingController", "IsTransitionOrFilterPanelOpen", "");
    }

    /**
     * Clears notificationFlow, starts the notification screen from the given context and turns off
     * the window transition animation.
     */
    public void openNotificationScreen(Context context) {
        notificationFlow = false;
        context.startActivity(new Intent(context, NotificationActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Switches the screen to native-ad mode: banner and bottom toolbar hidden, native container
     * shown. The prebuilt native ad from MyApplication is attached only when remote config
     * tag_on_off_video_create_tamplate_ad is not "off"; removeAllViews detaches any earlier copy
     * first, because adding a view that still has a parent throws.
     */
    public void showNativeAd() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }

        if (nativeContainer != null) {
            nativeContainer.setVisibility(View.VISIBLE);
            try {
                String createTemplateEnable = RemoteConfig.getInstance(this).getString("tag_on_off_video_create_tamplate_ad", "2");
                if (!createTemplateEnable.equalsIgnoreCase("off") && MyApplication.getInstance().createVideoNativeAd != null) {
                    nativeAdView = MyApplication.getInstance().createVideoNativeAd.getView();
                    if (nativeContainer != null && nativeAdView != null) {
                        nativeContainer.removeAllViews();
                        nativeContainer.addView(nativeAdView);
                    } else {
                        Logger.log("NativeTemplete", "ad View Not Set");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Slides the theme bar out only when it is visible.
     */
    public void hideThemePanel() {
        if (themeBar.getVisibility() == View.VISIBLE) {
            hideThemePanelAnimated();
        }
    }

    /**
     * "1" labels the tab "Setting" with the adjust icon; any other value restores "Filter" with
     * the animation icon. onCreate calls it with "0".
     */
    public void updateFilterLabel(String videoSetting) {
        if (videoSetting.equals("1")) {
            filterText.setText("Setting");
            filterText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_adjust, 0, 0);
        } else {
            filterText.setText("Filter");
            filterText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_animation, 0, 0);
        }
    }

    /**
     * Builds bundleList. The stored tab JSON must exist, or a toast is shown and the list is left
     * as it was. Asset entries are added first, then each category's stored theme JSON, skipping
     * categories without one; after deduplication and a state refresh the recycler is bound.
     */
    public void loadParticles() {
        String savedJson = ThemeFileStore.readTabJson();

        // This method disables the main buttons and does not re-enable them; toggleThemePanel and
        // enableMainButtons turn them back on.
        disableMainButtons();

        if (savedJson != null) {

            if (bundleList == null) {
                bundleList = new ArrayList<>();
            } else {
                bundleList.clear();
            }

            ArrayList<ParticleItem> predefinedList = ThemeFileStore.parseBundleList(readAssetText("asset_bundle_json.json"));
            bundleList.addAll(predefinedList);
            Logger.logDebug("defaultBundleSize", "" + bundleList.size());

            ArrayList<CategoryInfo> categoryInfoList = ThemeFileStore.parseCategoryList(savedJson);
            // When the category list cannot be parsed, bundleList holds only the asset entries and
            // the recycler is left untouched.
            if (categoryInfoList != null) {
                for (int i = 0; i < categoryInfoList.size(); i++) {
                    String savedJsonCategory = ThemeFileStore.readThemeJson(categoryInfoList.get(i).getName());

                    if (savedJsonCategory != null) {
                        bundleList.addAll(ThemeFileStore.parseBundleList(savedJsonCategory));
                    }
                }

                deduplicateBundles();
                refreshBundleStates();

                // The layout manager is replaced on each call, but the adapter and its spacing
                // decoration are created once, so repeated loads do not add a second decoration
                // that would double the gaps.
                particleRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

                if (particleAdapter == null) {
                    particleAdapter = new ParticleAdapter(this);
                    particleRecycler.addItemDecoration(new ParticleSpacingDecoration(10));
                    particleRecycler.setAdapter(particleAdapter);
                } else {
                    particleAdapter.notifyDataSetChanged();
                }
            }
        } else {
            Toast.makeText(this, "No Particle Found!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the main screen from this activity, whatever context is passed, with no transition
     * animation.
     */
    public void openMainScreen(Context context) {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Reverse of showNativeAd: banner and toolbar visible, native container hidden.
     */
    public void showMainUi() {
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }

        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }

        if (nativeContainer != null) {
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Two paths. With the splash interstitial enabled in remote config and a network present, the
     * ad load decides where to go. Otherwise both flags are set at once and a fixed 4000 ms delay
     * opens the notification or main screen. The fallback timer is scheduled in both cases.
     */
    public void showSplashAd() {


        if (!RemoteConfig.getInstance(this).getString("tag_mbit_lyrics_splash_int", "0").equalsIgnoreCase("off") && new NetworkUtils().checkNetwork(this, false)) {
            loadInterstitialAd(getString(R.string.admob_interstitial_splash_id));
        } else {
            // Setting both flags here makes the fallback timer below stand down, leaving the 4000
            // ms redirect as the only one on this path.
            splashRedirected = true;
            splashWaitDone = true;
            new Handler().postDelayed(() -> {
                if (notificationFlow) {
                    MyApplication.getInstance().logEvent("int_failed_notification_screen", new Bundle());
                    openNotificationScreen(getHostContext(UnityPlayerActivity.this));
                    Logger.log("AdsSplash", "onAdFailedToLoad Notification");
                } else {
                    MyApplication.getInstance().logEvent("int_failed_splash", new Bundle());
                    openMainScreen(getHostContext(UnityPlayerActivity.this));
                    Logger.log("AdsSplash", "Off or No Internet");
                }
            }, 4000);
        }


        // The wait time comes from remote config splash_waiting_time_30 in milliseconds; a
        // non-numeric value keeps the 10000 ms default. Example: "8000" gives an 8-second
        // fallback.
        int splashWaitingTime = 10000;

        try {
            splashWaitingTime = Integer.parseInt(RemoteConfig.getInstance(UnityPlayerActivity.this).getString("splash_waiting_time_30", "10000"));
            Logger.log("AdsSplash", "Splash Waiting Time : " + splashWaitingTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        Log.d("AdsSplash", "Waiting Time : " + splashWaitingTime);
        // Fallback timer for the splash: it redirects only when no interstitial has loaded
        // (splashWaitDone false) and no other path has redirected yet (splashRedirected false).
        // After a successful load splashWaitDone is true, so this timer never redirects and the
        // ad's own callbacks decide, unless the ad then fails to show.
        new Handler().postDelayed(() -> {
            // Example: the ad loads at 3 s and sets splashWaitDone, so at 10 s this branch is
            // skipped; if the load never reports back, both flags are still false at 10 s and this
            // redirect runs.
            if (!isSplashWaitDone() && !isSplashRedirected()) {
                setSplashRedirected(true);
                Logger.log("AdsSplash", "postDelayed call and redirect");

                if (notificationFlow) {
                    MyApplication.getInstance().logEvent("int_failed_notification_screen", new Bundle());
                    openNotificationScreen(getHostContext(UnityPlayerActivity.this));
                    Logger.log("AdsSplash", "onAdFailedToLoad Notification");
                } else {
                    MyApplication.getInstance().logEvent("int_failed_splash", new Bundle());
                    openMainScreen(getHostContext(UnityPlayerActivity.this));
                    Logger.log("AdsSplash", "postDelayed Splash");
                }
            } else {
                Logger.log("AdsSplash", "postDelayed call but not redirect");
            }

        }, splashWaitingTime);


    }

    /**
     * The slideshow and lyrics bars are exclusive: each of these two methods shows one and hides
     * the other.
     */
    public void showSlideshowPanel() {
        slideshowBar.setVisibility(View.VISIBLE);
        lyricsBar.setVisibility(View.GONE);
    }

    public void showLyricsPanel() {
        slideshowBar.setVisibility(View.GONE);
        lyricsBar.setVisibility(View.VISIBLE);
    }

    /**
     * Flips motion based on the on button's selected state and reports the new state: going from
     * on to off sends "1", and from off to on sends "0".
     */
    public void toggleMotion() {
        String motionSelected;
        if (motionOnButton.isSelected()) {
            motionOnButton.setSelected(false);
            motionOffButton.setSelected(true);
            motionSelected = "1";
        } else {
            motionOffButton.setSelected(false);
            motionOnButton.setSelected(true);
            motionSelected = "0";
        }

        UnityPlayer.UnitySendMessage("SettingController", "ManageMotion", motionSelected);
    }

    /**
     * Scans only the visible adapter positions and uses them as bundleList indexes, so items
     * scrolled out of view keep their old state until the list is rebound. A -1 from the layout
     * manager means nothing is laid out, and the scan is skipped.
     */
    public void markParticleDownloaded(String bundleName) {
        if (particleRecycler != null && particleAdapter != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) particleRecycler.getLayoutManager();
            if (linearLayoutManager == null) return;

            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (firstVisibleItem == -1 || lastVisibleItem == -1) return;

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {

                if (bundleList.get(i).getName().equals(bundleName)) {
                    bundleList.get(i).setDownloading(false);
                    bundleList.get(i).setDownloaded(true);
                    bundleList.get(i).setProgress(0);
                    particleAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Same visible-range scan; resets the matching item to not downloaded, not downloading, with
     * progress 0.
     */
    public void markParticleNotDownloaded(String bundleName) {
        if (particleRecycler != null && particleAdapter != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) particleRecycler.getLayoutManager();
            if (linearLayoutManager == null) return;

            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (firstVisibleItem == -1 || lastVisibleItem == -1) return;

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {

                if (bundleList.get(i).getName().equals(bundleName)) {
                    bundleList.get(i).setDownloading(false);
                    bundleList.get(i).setDownloaded(false);
                    bundleList.get(i).setProgress(0);
                    particleAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Same scan; marks the matching item as downloading with the given progress value and redraws
     * only that row.
     */
    public void updateParticleProgress(String bundleName, int progressStatus) {
        if (particleRecycler != null && particleAdapter != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) particleRecycler.getLayoutManager();
            if (linearLayoutManager == null) return;

            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (firstVisibleItem == -1 || lastVisibleItem == -1) return;

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                if (bundleList.get(i).getName().equals(bundleName)) {
                    bundleList.get(i).setDownloading(true);
                    bundleList.get(i).setDownloaded(false);
                    bundleList.get(i).setProgress(progressStatus);
                    particleAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Same scan; marks the matching item as downloading with progress 0, the state before the
     * first progress update arrives.
     */
    public void markParticleLoading(String bundleName) {
        if (particleRecycler != null && particleAdapter != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) particleRecycler.getLayoutManager();
            if (linearLayoutManager == null) return;

            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (firstVisibleItem == -1 || lastVisibleItem == -1) return;

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {

                if (bundleList.get(i).getName().equals(bundleName)) {
                    bundleList.get(i).setDownloading(true);
                    bundleList.get(i).setDownloaded(false);
                    bundleList.get(i).setProgress(0);
                    particleAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Reads an asset as UTF-8 text with one read sized by available(); returns null on any
     * IOException.
     */
    public String readAssetText(String fileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();

            return null;
        }

        return json;
    }

    /**
     * Duplicates are judged by ParticleItem's equals and hashCode. A HashSet keeps no insertion
     * order, so asset entries are no longer sure to come first, and bundleList becomes a new list
     * object.
     */
    public void deduplicateBundles() {
        Set<ParticleItem> noDupParticleItemSet = new HashSet<>(bundleList);
        bundleList.clear();
        bundleList = new ArrayList<>(noDupParticleItemSet);
    }

    /**
     * Sets each item's downloaded and selected flags. Every item starts selected. Bundled items
     * count as downloaded and stay selected only if their name appears in the watched-ads
     * preference. Other items count as downloaded when either the encrypted or the plain bundle
     * file exists on disk.
     */
    public final void refreshBundleStates() {
        String[] watchedBundleIds = null;
        String particleString = PrefStore.getInstance(this).getString("pref_key_watch_bundle_ads", "");
        if (!particleString.equals("")) {
            try {
                // The separator is MyApplication.defaultTag, escaped with a backslash so that a
                // regex metacharacter is taken literally.
                watchedBundleIds = particleString.split("\\"+ MyApplication.defaultTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < bundleList.size(); ++i) {
            File encryptedBundleFile = new File(bundleList.get(i).getEncryptedBundlePath());
            File bundleFile = new File(bundleList.get(i).getBundlePath());
            bundleList.get(i).setSelected(true);

            if (bundleList.get(i).isBundled()) {
                bundleList.get(i).setDownloaded(true);

                // The match is a substring test on the printed array text. Example: ids u1 and u2
                // print as "[u1, u2]", in which "u2" is found.
                if(watchedBundleIds != null && Arrays.toString(watchedBundleIds).contains(bundleList.get(i).getName())) {
                    bundleList.get(i).setSelected(true);
                } else {
                    bundleList.get(i).setSelected(false);
                }
            } else if (encryptedBundleFile.exists() || bundleFile.exists()){
               bundleList.get(i).setDownloaded(true);
            } else {
                bundleList.get(i).setDownloaded(false);
            }
        }
    }

    /**
     * Getter and setter for splashWaitDone; the setter returns the value it wrote.
     */
    public static boolean isSplashWaitDone() {
        return splashWaitDone;
    }

    public static boolean setSplashWaitDone(boolean splashWaitDone) {
        UnityPlayerActivity.splashWaitDone = splashWaitDone;
        return splashWaitDone;
    }

    /**
     * Loads the splash interstitial. On failure the stored ad is cleared and the redirect runs,
     * unless another path already did it. On success the ad is stored, its full-screen callback is
     * attached before it is shown, splashWaitDone is set so the fallback timer stands down, and
     * the ad is shown only if no redirect has happened.
     */
    public void loadInterstitialAd(String unitId) {
        InterstitialAd.load(this, unitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Logger.error("TAG", loadAdError.getMessage());
                        setInterstitialAd(UnityPlayerActivity.this, null);
                        Logger.log("AdsSplash", "onAdFailedToLoad : " + loadAdError.getMessage());
                        if (!isSplashRedirected()) {
                            setSplashRedirected(true);
                            Logger.log("Notification", "onAdFailedToLoad isThemeDDownloadFromDialog : " + notificationFlow);
                            if (notificationFlow) {
                                MyApplication.getInstance().logEvent("int_failed_notification_screen", new Bundle());
                                openNotificationScreen(getHostContext(UnityPlayerActivity.this));
                                Logger.log("AdsSplash", "onAdFailedToLoad Notification");
                            } else {
                                MyApplication.getInstance().logEvent("int_failed_splash", new Bundle());
                                openMainScreen(getHostContext(UnityPlayerActivity.this));
                                Logger.log("AdsSplash", "onAdFailedToLoad Splash");
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        setInterstitialAd(UnityPlayerActivity.this, interstitialAd);
                        getInterstitialAd(UnityPlayerActivity.this).setFullScreenContentCallback(new FullScreenContentCallback() {
                            // Closing the ad performs the redirect, once, guarded by
                            // splashRedirected.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                setInterstitialAd(UnityPlayerActivity.this, null);
                                if (!isSplashRedirected()) {
                                    setSplashRedirected(true);
                                    Logger.log("Notification", "Ad Close isThemeDDownloadFromDialog : " + notificationFlow);
                                    if (notificationFlow) {
                                        MyApplication.getInstance().logEvent("int_close_notification_screen", new Bundle());
                                        openNotificationScreen(getHostContext(UnityPlayerActivity.this));
                                        Logger.log("AdsSplash", "onAdClosed Notification");
                                    } else {
                                        MyApplication.getInstance().logEvent("int_splash_close", new Bundle());
                                        openMainScreen(getHostContext(UnityPlayerActivity.this));
                                        Logger.log("AdsSplash", "onAdClosed Splash");
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // Called when fullscreen content failed to show. No ad is on
                                // screen, so the fallback timer is let redirect.
                                setInterstitialAd(UnityPlayerActivity.this, null);
                                setSplashWaitDone(false);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();

                                // Showing the ad resets MyApplication.lastAdState to "0", the
                                // value onCreate also sets.
                                MyApplication.lastAdState = "0";
                            }


                        });
                        Logger.log("AdsSplash", "onAdLoaded Call : ");

                        // Set before the show check, so the fallback timer, firing while the ad is
                        // on screen, does not redirect underneath it.
                        setSplashWaitDone(true);

                        // If the fallback timer already redirected, the loaded ad stays stored but
                        // is not shown.
                        if (!isSplashRedirected()) {
                            getInterstitialAd(UnityPlayerActivity.this).show(UnityPlayerActivity.this);
                        }


                    }
                });
    }


    /**
     * Splash interstitial currently held; cleared when loading fails, when the ad is dismissed and
     * when it fails to show.
     */
    public InterstitialAd mInterstitialAd;

    /**
     * Static accessors used from the ad callbacks; the setter returns its argument.
     */
    public static InterstitialAd getInterstitialAd(UnityPlayerActivity activity) {
        return activity.mInterstitialAd;
    }

    public static InterstitialAd setInterstitialAd(UnityPlayerActivity activity, InterstitialAd interstitialAd) {
        activity.mInterstitialAd = interstitialAd;
        return interstitialAd;
    }

    /**
     * Shows the theme bar and slides it in from the left. Unity's preview is hidden ("0") when the
     * animation starts, and the theme and filter tabs stay disabled until it ends, so a second tap
     * cannot start a competing animation.
     */
    public void showThemePanel() {

        themeBar.setVisibility(View.VISIBLE);
        themeText.setSelected(true);
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);

        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreview", "0");
                findViewById(R.id.llTheme).setEnabled(false);
                findViewById(R.id.llFilter).setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                findViewById(R.id.llTheme).setEnabled(true);
                findViewById(R.id.llFilter).setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        themeBar.startAnimation(slideIn);
    }


    /**
     * Set by the reward listener when the user earns the reward; read and cleared when the
     * rewarded ad is dismissed.
     */
    public boolean rewardShown;

    public static boolean isRewardShown(UnityPlayerActivity unityPlayerActivity) {
        return unityPlayerActivity.rewardShown;
    }

    public static boolean setRewardShown(UnityPlayerActivity unityPlayerActivity, boolean shown) {
        unityPlayerActivity.rewardShown = shown;
        return unityPlayerActivity.rewardShown;
    }

    /**
     * Static accessors for the rewarded-ad fields, used from the ad callbacks; each setter returns
     * the value it stored.
     */
    public static RewardedAd setRewardedAd(UnityPlayerActivity unityPlayerActivity, RewardedAd rewardedAd) {
        unityPlayerActivity.rewardedAd = rewardedAd;
        return unityPlayerActivity.rewardedAd;
    }

    public static RewardedAd getRewardedAd(UnityPlayerActivity unityPlayerActivity) {
        return unityPlayerActivity.rewardedAd;
    }

    public static AlertDialog getRewardDialog(UnityPlayerActivity activity) {
        return activity.rewardDialog;
    }

    /**
     * The rewarded-ad load callbacks act only while this is false; showRewardedAd resets it to
     * false on each call.
     */
    public boolean rewardFlowEnded;

    public static boolean isVideoCompleteRequired(UnityPlayerActivity activity) {
        return activity.videoCompleteRequired;
    }

    /**
     * Tracks the export dialog's checkbox. It is a field, so it is not reset when the dialog opens
     * again.
     */
    public boolean doNotAskAgain = false;

    /**
     * Each quality button sends its height to Unity's Export, stores the quality name, and stores
     * pref_last_load_time_ads as "0" when do-not-ask is checked, else "1". With "0" stored, later
     * saves skip this dialog and export at the stored quality.
     */
    public final void showExportQualityDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppAlertDialogExit);
        View convertView = LayoutInflater.from(this).inflate(R.layout.export_dialog, null);
        dialog.setView(convertView);
        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();

        convertView.findViewById(R.id.btnNormal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("SettingController", "Export", "360");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_last_load_time_ads", doNotAskAgain ? "0" : "1");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_key_export_quality", "Low");
                alertDialog.dismiss();
            }
        });
        convertView.findViewById(R.id.btnHd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("SettingController", "Export", "480");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_last_load_time_ads", doNotAskAgain ? "0" : "1");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_key_export_quality", "Medium");
                alertDialog.dismiss();
            }
        });
        convertView.findViewById(R.id.btnFullHd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("SettingController", "Export", "720");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_last_load_time_ads", doNotAskAgain ? "0" : "1");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_key_export_quality", "High");
                alertDialog.dismiss();
            }
        });
        convertView.findViewById(R.id.btnUltraHd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("SettingController", "Export", "1080");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_last_load_time_ads", doNotAskAgain ? "0" : "1");
                PrefStore.getInstance(UnityPlayerActivity.this).putString("pref_key_export_quality", "Ultra");
                alertDialog.dismiss();
            }
        });

        final CheckBox doNotAskAgainCheckbox = convertView.findViewById(R.id.cbDoNotAsk);
        doNotAskAgainCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doNotAskAgain = isChecked;
            }
        });

        alertDialog.show();
    }

    /**
     * Stores the request so the later callbacks can act on it, then either shows an ad already
     * held or loads one. A held ad keeps the full-screen callback attached when it was loaded, so
     * the outcome handling below applies to it too.
     */
    public void showRewardedAd(String bundleName, int index, String templatePath, boolean checkVideoAds, AlertDialog loadingDialog) {

        rewardDialog = loadingDialog;
        rewardFlowEnded = false;
        pendingBundleName = bundleName;
        pendingIndex = index;
        singleTemplate = templatePath;
        // checkVideoAds is stored in videoCompleteRequired and read back through
        // isVideoCompleteRequired. When it is true, the callbacks send RemoveWatermarkSuccess or
        // show "watch complete video" instead of unlocking the bundle.
        videoCompleteRequired = checkVideoAds;

        if (rewardedAd != null) {
            Logger.log("VideoAds", "Display From onRewardedAdLoaded");
            try {
                // The loading dialog is dismissed before showing, so it is not left open behind
                // the ad.
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            rewardedAd.show(UnityPlayerActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    setRewardShown(UnityPlayerActivity.this, true);
                }
            });

        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.
                    load(this, getString(R.string.rewarded_video_id), adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            try {
                                if (getRewardDialog(UnityPlayerActivity.this) != null) {
                                    getRewardDialog(UnityPlayerActivity.this).dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!rewardFlowEnded) {
                                if (new ThemeManager().checkNetwork(UnityPlayerActivity.this, false)) {
                                    Logger.log("VideoAds", "onRewardedAdFailedToLoad and rewared");
                                    if (!isVideoCompleteRequired(UnityPlayerActivity.this)) {
                                        applyRewardedBundle();
                                    } else {
                                        Toast.makeText(UnityPlayerActivity.this, "Video Ads Not Load, try After sometime!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(UnityPlayerActivity.this, "Data/Wifi Not Available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            super.onAdLoaded(ad);
                            setRewardedAd(UnityPlayerActivity.this, ad);
                            getRewardedAd(UnityPlayerActivity.this).setFullScreenContentCallback(new FullScreenContentCallback() {
                                // The stored ad is dropped once shown, so the next request loads a
                                // new one.
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    setRewardedAd(UnityPlayerActivity.this, null);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show. The loading
                                    // dialog was dismissed before show; the failed ad is dropped so
                                    // the next showRewardedAd call loads a new one.
                                    setRewardedAd(UnityPlayerActivity.this, null);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    try {
                                        if (getRewardDialog(UnityPlayerActivity.this) != null) {
                                            getRewardDialog(UnityPlayerActivity.this).dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.log("VideoAds", "onRewardedVideoAdClosed");
                                    if (isRewardShown(UnityPlayerActivity.this)) {
                                        setRewardShown(UnityPlayerActivity.this, false);

                                        if (!isVideoCompleteRequired(UnityPlayerActivity.this)) {
                                            applyRewardedBundle();
                                        } else {
                                            UnityPlayer.UnitySendMessage("SettingController", "RemoveWatermarkSuccess", "");
                                        }
                                    } else {
                                        if (!isVideoCompleteRequired(UnityPlayerActivity.this)) {
                                            UnityPlayer.UnitySendMessage("LoadTemplate", "LoadMySingleTemplate", getSingleTemplate(UnityPlayerActivity.this));
                                        } else {
                                            Toast.makeText(UnityPlayerActivity.this, "Please watch complete video!", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            });

                            // Shows the ad right after loading, only while the flow has not ended.
                            if (!rewardFlowEnded) {
                                Logger.log("VideoAds", "Display From onRewardedAdLoaded");

                                try {
                                    if (getRewardDialog(UnityPlayerActivity.this) != null) {
                                        getRewardDialog(UnityPlayerActivity.this).dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                getRewardedAd(UnityPlayerActivity.this).show(UnityPlayerActivity.this, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                        setRewardShown(UnityPlayerActivity.this, true);
                                    }
                                });

                            }
                        }
                    });
        }

    }

    /**
     * Slides the theme bar out to the left. Unity's preview is shown again ("1") at the start, and
     * the bar is set GONE only at the animation's end, since a GONE view draws nothing and the
     * slide would not be seen; the theme and filter tabs are disabled in the meantime.
     */
    public void hideThemePanelAnimated() {
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                UnityPlayer.UnitySendMessage("SettingController", "ShowAndHidePreview", "1");
                findViewById(R.id.llTheme).setEnabled(false);
                findViewById(R.id.llFilter).setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UnityPlayerActivity.getThemeBar(UnityPlayerActivity.this).setVisibility(View.GONE);
                UnityPlayerActivity.getThemeText(UnityPlayerActivity.this).setSelected(false);
                findViewById(R.id.llTheme).setEnabled(true);
                findViewById(R.id.llFilter).setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        themeBar.startAnimation(slideOut);


    }

    /**
     * Static accessors for instance fields, used by the animation listener, the redirect paths and
     * the reward callbacks.
     */
    public static LinearLayout getThemeBar(UnityPlayerActivity activity) {
        return activity.themeBar;
    }

    public static TextView getThemeText(UnityPlayerActivity activity) {
        return activity.themeText;
    }


    public static Context getHostContext(UnityPlayerActivity activity) {
        return activity.hostContext;
    }

    public static String getSingleTemplate(UnityPlayerActivity activity) {
        return activity.singleTemplate;
    }

    /**
     * Moves the selection to pendingIndex and saves the unlocked name. The previous position is
     * refreshed first so its row redraws; pendingIndex must be a valid bundleList index.
     */
    public void applyRewardedBundle() {
        if (selectedParticleIndex != -1) {
            particleAdapter.notifyItemChanged(selectedParticleIndex);
        }
        selectedParticleIndex = pendingIndex;
        bundleList.get(pendingIndex).setSelected(true);
        particleAdapter.notifyItemChanged(pendingIndex);

        String rewardedParticlesString = PrefStore.getInstance(this).getString("pref_key_watch_bundle_ads", "");
        // Entries are joined with "?". For example, an empty pref plus name "u1" stores "u1", and a
        // second unlock of "u2" stores "u1?u2".
        if (rewardedParticlesString.equals("")) {
            rewardedParticlesString = pendingBundleName;
        } else {
            rewardedParticlesString = rewardedParticlesString + "?" + pendingBundleName;
        }

        Logger.logDebug("downString", rewardedParticlesString);
        PrefStore.getInstance(this).putString("pref_key_watch_bundle_ads", rewardedParticlesString);
    }

    /**
     * Horizontal spacing in pixels between particle cells. Example with spacing 10: position 0
     * gets left 0 and right 10, and position 3 gets left 10 and right 10, so neighbouring cells
     * sit 20 px apart and the first one is flush with the start.
     */
    public class ParticleSpacingDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public ParticleSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The adapter position, not the child index, decides whether this is the first cell.
            int pos = parent.getChildAdapterPosition(view);
            Logger.logDebug("lastPos", (parent.getChildCount() - 1) + "");


            outRect.left = pos == 0 ?
                    0 :
                    spacing;
            outRect.right = spacing;
        }
    }
}
