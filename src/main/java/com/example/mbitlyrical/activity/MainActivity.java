/*
 * Runs the home screen. It loads the category list from cached tab JSON or from the API, shows one
 * ThemePageFragment tab per category in a ViewPager, and passes download events on to every page
 * that exists. It also asks for storage, media and notification permissions, with a settings
 * dialog when a request is denied. It loads banner, home-interstitial and exit ads, and sends a
 * chosen lyric to Unity before finishing. Control runs onCreate → setupScreen → bindViews,
 * initState, setListeners, loadCategories. From there it goes either to the asynchronous
 * fetchCategoriesFromApi, which always calls loadCategories(false) again, or to
 * loadCachedCategories → setupViewPager. Several values live in shared statics: prefs,
 * MyApplication.selectedIndex, bucketIndexMap and sessionAdValue.
 */
package com.example.mbitlyrical.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.ads.interstitial.AdCallback;
import app.ads.interstitial.InterstitialAd;

import app.model.CategoryInfo;
import app.pager.ThemePageFragment;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ResponseParser;
import app.storage.ThemeFileStore;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.SettingsNavigator;
import app.util.StorageHelper;

import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.example.mbitlyrical.retrofit.APIClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the permission requests made by requestStoragePermission;
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Request code passed when the app-details settings screen is opened. The return from settings
     * is noticed in onResume through openedAppSettings, not through a result code.
     */
    private static final int APP_SETTINGS_REQUEST = 111;
    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires. The empty callback means the notification grant result
     * is not acted on here.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });
    public ViewPager viewPager;
    /**
     * Replaced by a new list on every loadCategories call. Index i is pager position i and the
     * suffix of that page's fragment tag. It stays null until the first load, which is why the
     * page-broadcast methods check for null.
     */
    public ArrayList<CategoryInfo> categories;
    /**
     * Set once a permission request comes back denied. After that, onResume re-checks permissions
     * only after a return from the settings screen.
     */
    public boolean permissionDenied = false;
    public LinearLayout retryLayout;
    public Button retryButton;
    public TextView errorText;
    public Toolbar toolbar;
    public FragmentManager fragmentManager;
    public TabLayout tabLayout;
    /**
     * Stays null when the home ad key is "off" or is not a number. openTemplateOrFinish then talks
     * to Unity directly instead of showing an ad.
     */
    public InterstitialAd interstitialAd;
    /**
     * Holds the lyric id while the interstitial is on screen, so that onAdClosed can send it on
     * afterwards.
     */
    public String pendingLyric;

    /**
     * Static and set in initState. loadCategories reads it through MainActivity.prefs, so
     * initState must run before any category load.
     */
    public static PrefStore prefs;

    /**
     * Set in onResume when openedAppSettings shows the user went to settings; both flags are
     * cleared together once the permission check runs again.
     */
    public boolean resumedFromSettings = false;
    public boolean openedAppSettings = false;

    /**
     * showSettingsDialog false sends the permission list under PERMISSION_REQUEST_CODE, with the
     * outcome handled in onRequestPermissionsResult. True shows a dialog offering settings or
     * Exit, where Exit finishes every activity of this task affinity. Storage is initialised only
     * once everything checked is granted.
     */
    public void requestStoragePermission(boolean showSettingsDialog) {
        // Used only below API 33, where the legacy external-storage pair is requested together.
        final String[] storagePermissions = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // Stays empty below API 33; only the TIRAMISU branch fills and uses it.
        String[] mediaPermissions = new String[0];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mediaPermissions = new String[]{
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_AUDIO,
                    android.Manifest.permission.POST_NOTIFICATIONS};
        }

        // On API 33 and later, one missing permission out of the four media and notification
        // permissions is enough to ask for all of them again; the legacy storage permissions are
        // not checked on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO)
                            != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES)
                            != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED
            ) {

                if (!showSettingsDialog) {
                    ActivityCompat.requestPermissions(this, mediaPermissions, PERMISSION_REQUEST_CODE);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Necessary permission");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("Allow Required Permission");

                    alertDialogBuilder.setPositiveButton("settings",(dialog, which) -> openPermissionSettings());
                    alertDialogBuilder.setNegativeButton(
                            "Exit",(dialog, which) -> this.finishAffinity()
                    );
                    alertDialogBuilder.show();
                }
            } else {
                StorageHelper.initStorage(this);
            }
        } else {
            // Below API 33 only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions
            // are requested when it is missing.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!showSettingsDialog) {
                    ActivityCompat.requestPermissions(this, storagePermissions, PERMISSION_REQUEST_CODE);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Necessary permission");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("Allow Required Permission");

                    alertDialogBuilder.setPositiveButton("settings",(dialog, which) -> openPermissionSettings());

                    alertDialogBuilder.setNegativeButton(
                            "Exit",(dialog, which) -> this.finishAffinity()
                    );
                    alertDialogBuilder.show();
                }
            } else {
                StorageHelper.initStorage(this);
            }
        }

    }

    public MainActivity() {
        // Both result callbacks are registered during construction, which is before the activity
        // reaches STARTED, the point after which registration is not allowed.
        registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onStoragePermissionResult
        );
        registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onDownloadsPermissionResult
        );
    }

    /**
     * Dereferences errorText and toolbar, so bindViews must have run first. Setting the toolbar as
     * the support action bar is what lets onCreateOptionsMenu put its menu there.
     */
    private void initState() {
        fragmentManager = getSupportFragmentManager();
        // Passing the current typeface keeps the font family and adds only bold.
        errorText.setTypeface(errorText.getTypeface(), Typeface.BOLD);
        prefs = PrefStore.getInstance(this);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The status bar and system UI flags are set before super.onCreate, so they are in place
        // before the layout is set.
        MyApplication.setupTransparentStatusBar(this);
        hideSystemUi();
        super.onCreate(savedInstanceState);

        MyApplication.lastAdState = "1";

        setContentView(R.layout.activity_main);
        // Publishes this instance through MyApplication so that code outside the activity can
        // reach it.
        MyApplication.mainActivity = this;
        // The notification permission is requested on every creation, and the outcome is ignored
        // by the launcher's empty callback.
        notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        // Built before setupScreen so that interstitialAd is already set when a template is later
        // chosen.
        loadHomeInterstitial();
        try {
            // The remote value "off" hides the banner container. Any other value, including the
            // default "0", is passed on as the banner key. A failure in the lookup or the load is
            // only printed and does not stop the screen from being built.
            @SuppressLint("Range") String bannerAdKey = RemoteConfig
                    .getInstance(this)
                    .getString(
                            "tag_banner_home_screen",
                            "0"
                    );
            if (!bannerAdKey.equalsIgnoreCase("off")) {
                new BannerAdLoader().load(this, R.id.ad_view_container, bannerAdKey);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (MyApplication.isAppActive) {
            MyApplication.isAppActive = false;
        }

        // Builds the views and starts loading categories; see setupScreen for the order this
        // needs.
        setupScreen();

        MyApplication.getInstance().clearAllMedia();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Retry first checks connectivity. When online it shows the loading view and calls
                // loadCategories(true), which may fetch again. When offline it only shows a toast
                // and leaves the retry panel visible.
                if (NetworkUtils.isConnected(this)) {
                    findViewById(R.id.rl_loading_pager).setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                    loadCategories(true);
                } else {
                    Toast.makeText(this, getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.rl_loading_pager).setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }

                break;
            // Opens the downloads list and leaves this activity running, unlike the my-lyrics
            // tile, which finishes it.
            case R.id.llDownloaded:
                startActivity(new Intent(
                        MainActivity.this,
                        DownloadedActivity.class
                ));
                try {
                    // Hides the Unity activity's splash view, if that activity exists, before
                    // moving on. Any exception is only printed so that navigation continues.
                    if (MyApplication.unityPlayerActivity != null) {
                        MyApplication.unityPlayerActivity.splashView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llMyLyrics:
                startActivity(new Intent(this, VideoCreationActivity.class));
                try {
                    if (MyApplication.unityPlayerActivity != null) {
                        MyApplication.unityPlayerActivity.splashView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
        }
    }

    /**
     * On a grant it behaves like the my-lyrics tile: it opens VideoCreationActivity, hides the
     * splash and finishes. On a denial it sends the user to settings through SettingsNavigator.
     */
    private void onStoragePermissionResult(Boolean isGranted) {
        if (isGranted) {
            Log.i("BBB", "isGranted");
            startActivity(new Intent(this, VideoCreationActivity.class));
            try {
                if (MyApplication.unityPlayerActivity != null) {
                    MyApplication.unityPlayerActivity.splashView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            SettingsNavigator.openSettings(MainActivity.this);
        }
    }

    /**
     * Same as onStoragePermissionResult but for DownloadedActivity, and without finishing this
     * activity.
     */
    private void onDownloadsPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Log.i("BBB", "isGranted");
            startActivity(new Intent(MainActivity.this, DownloadedActivity.class));
            try {
                if (MyApplication.unityPlayerActivity != null) {
                    MyApplication.unityPlayerActivity.splashView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SettingsNavigator.openSettings(MainActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as from an interrupted request, does nothing. The first
            // result that is not granted, if any, is examined.
            int denied = 0;
            while (denied < grantResults.length - 1 && grantResults[denied] == PackageManager.PERMISSION_GRANTED) denied++;
            // Worked example: with results [GRANTED, DENIED, GRANTED] the loop stops at index 1,
            // which fails the check. With [GRANTED, GRANTED] the loop stops at the last index, 1,
            // which is granted, so nothing happens. The loop bound length-1 keeps the index inside
            // the array.
            if (grantResults.length > 0
                    && grantResults[denied] != PackageManager.PERMISSION_GRANTED) {
                if (grantResults[denied] == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    // A false rationale flag right after a denial means the system will no longer
                    // show its own prompt, so the custom dialog offering settings or Exit is shown
                    // instead. When the flag is true nothing more happens here, and onResume skips
                    // asking again because permissionDenied is now set.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[denied])) {
                        requestStoragePermission(true);
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume after openPermissionSettings is the return from settings, so the permission
        // check runs again on it.
        if (openedAppSettings) {
            resumedFromSettings = true;
        }
        // Runtime permissions exist only from API 23. Below that, storage is initialised on every
        // resume without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Trace: on first launch permissionDenied is false, so the permission request runs.
            // After a denial, later resumes skip it. When the settings dialog opens settings,
            // openedAppSettings becomes true, the next resume sets resumedFromSettings, and the
            // check runs once more with both flags cleared.
            if (!permissionDenied || resumedFromSettings) {
                resumedFromSettings = false;
                openedAppSettings = false;
                requestStoragePermission(false);
            }
        } else {
            StorageHelper.initStorage(this);
        }
    }

    /**
     * The order matters. bindViews fills the view fields that initState and setListeners
     * dereference, and initState sets prefs, which loadCategories reads.
     */
    public final void setupScreen() {
        bindViews();
        initState();
        setListeners();
        loadCategories(true);
    }

    /**
     * A no-op until categories is set by loadCategories. The same lookup pattern is repeated in
     * markDownloadCompleteOnPages, updateDownloadProgressOnPages and resetDownloadStateOnPages.
     */
    public void showDownloadStartOnPages(String fileName) {
        ThemePageFragment page;
        if (categories == null)
            return;

        for (int i = 0; i < categories.size(); i++) {
            // The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter
            // gives each page when getItemId is left at its default, the position. Pages not yet
            // created return null and are skipped.
            page = (ThemePageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i);

            if (page != null) {
                page.showDownloadStart(fileName);
            }
        }
    }

    public void markDownloadCompleteOnPages(String fileName, String themeVersion) {
        ThemePageFragment page;
        if (categories == null)
            return;

        for (int i = 0; i < categories.size(); i++) {
            page = (ThemePageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i);
            if (page != null) {
                page.markDownloadComplete(fileName);
            }
        }
    }

    /**
     * Called before super.onCreate. From KitKat on, the decor view gets only the immersive-sticky
     * flag.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Progress is passed to every page unchanged; this method does no range or unit handling.
     */
    public void updateDownloadProgressOnPages(String fileName, long progress) {
        ThemePageFragment page;

        if (categories == null)
            return;

        for (int i = 0; i < categories.size(); i++) {
            page = (ThemePageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i);
            if (page != null) {
                page.updateDownloadProgress(fileName, progress);
            }
        }
    }

    /**
     * Uses the same tag lookup as the other broadcast methods, so only pages that have already
     * been created are reset.
     */
    public void resetDownloadStateOnPages(String fileName) {

        ThemePageFragment page;

        if (categories == null)
            return;

        for (int i = 0; i < categories.size(); i++) {
            page = (ThemePageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i);

            if (page != null) {
                page.resetDownloadState(fileName);
            }
        }

    }

    /**
     * Called only from loadCachedCategories, after categories has been filled. Each call creates a
     * new adapter from the current list.
     */
    public void setupViewPager() {
        CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(
                fragmentManager,
                this
        );
        // A limit equal to the page count keeps every page alive. This lets the tag lookups in
        // showDownloadStartOnPages and the other broadcast methods reach all categories, not just
        // the neighbours of the current page.
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setAdapter(categoryPagerAdapter);
        // Creates one tab per adapter page, titled by getPageTitle. The loop below then replaces
        // each tab with a custom view. getTabAt stays within getTabCount, so requireNonNull is not
        // expected to fail.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i))
                    .setCustomView(
                            categoryPagerAdapter.getCategoryTabView(i)
                    );
        }

        // Saves the selected position in MyApplication so that a later rebuild of the pager opens
        // on the same tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MyApplication.selectedIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // -1 means no tab has been saved yet. ViewPager clamps a saved index that is too large, so
        // a saved 5 with 3 categories shows the last tab.
        if (MyApplication.selectedIndex != -1) {
            viewPager.setCurrentItem(MyApplication.selectedIndex);
        } else {
            viewPager.setCurrentItem(0);
        }

        // Once the pager is ready, the tabs are shown, the loading and retry views are hidden, and
        // the ad preloads start.
        tabLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_loading_pager).setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        preloadAds();
        loadExitAd();
    }

    /**
     * Reads the exit-ad setting from PrefStore into MyApplication.sessionAdValue, which
     * onBackPressed checks too. The exit interstitial is created only while none exists, so
     * repeated pager builds do not create it twice.
     */
    public void loadExitAd() {
        MyApplication.sessionAdValue = PrefStore.getInstance(this).getString("tag_exit_int_ad", "0");
        if (!MyApplication.sessionAdValue.equalsIgnoreCase("off")) {
            if (MyApplication.getInstance().interstitialExitAd == null) {
                MyApplication.getInstance().initExitInterstitial();
            }
        }
    }

    /**
     * The stored value is parsed as the ad interval. The default "0" gives 0, while a non-numeric
     * value other than "off" throws inside the try and leaves interstitialAd null.
     */
    public void loadHomeInterstitial() {
        String interstitialHomeScreen = PrefStore
                .getInstance(this)
                .getString(
                        "tag_home_int_ad", "0"
                );
        if (!interstitialHomeScreen.equalsIgnoreCase("off")) {
            try {
                int interval =
                        Integer
                                .parseInt(interstitialHomeScreen);
                interstitialAd = new InterstitialAd(
                        this,
                        getString(R.string.admob_interstitial_home_screen_id),
                        getString(R.string.fb_interstitial_home_screen_id),
                        interval, new AdCallback() {
                    // Sends the same two Unity messages as the direct path in
                    // openTemplateOrFinish, but with the lyric saved in pendingLyric, and only
                    // after the ad is dismissed.
                    @Override
                    public void onAdClosed() {
                        UnityPlayer.UnitySendMessage(
                                "LoadTemplate",
                                "LoadAssetBundleWithSingleImageSongBundleLyricAndTemplate",
                                pendingLyric
                        );
                        UnityPlayer.UnitySendMessage(
                                "SettingController", "waitingLuanchTime",
                                RemoteConfig
                                        .getInstance(MainActivity.this)
                                        .getString("pref_splash_waiting_time", "2.0")
                        );
                        finish();
                    }

                    @Override
                    public void onAdFailed() {

                    }
                }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts loading the exit native ad through MyApplication; called once each time the pager has
     * been built.
     */
    public void preloadAds() {
        MyApplication.getInstance().initExitNative();
    }

    /**
     * With an interstitial loaded, the lyric is stored and the Unity hand-off waits for
     * onAdClosed. Without one, both Unity messages go out at once and the activity finishes. Each
     * message names the target object, the method and one string argument; the second sends the
     * splash waiting time, "2.0" by default.
     */
    public void openTemplateOrFinish(String lyricId) {
        pendingLyric = lyricId;
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            UnityPlayer.UnitySendMessage(
                    "LoadTemplate",
                    "LoadAssetBundleWithSingleImageSongBundleLyricAndTemplate",
                    lyricId
            );
            UnityPlayer.UnitySendMessage(
                    "SettingController",
                    "waitingLuanchTime",
                    (RemoteConfig.getInstance(this).getString("pref_splash_waiting_time", "2.0"))
            );
            finish();
        }
    }

    /**
     * super is not called, so Back never closes this screen directly. It shows the exit
     * interstitial when one exists and the exit setting is not "off"; otherwise it opens ExitAct.
     */
    @Override
    public void onBackPressed() {
        if (MyApplication.getInstance().interstitialExitAd != null
                && !MyApplication.sessionAdValue.equalsIgnoreCase("off")) {
            MyApplication.getInstance().interstitialExitAd.show(this);
        } else {
            startActivity(new Intent(
                    this, ExitAct.class
            ));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens only when a "searchlist" theme JSON can be read; otherwise a toast explains
        // that the list is empty.
        if (item.getItemId() == R.id.navSearch) {
            if (ThemeFileStore.readThemeJson("searchlist") != null) {
                try {
                    if (MyApplication.unityPlayerActivity != null) {
                        MyApplication.unityPlayerActivity.splashView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(
                        MainActivity.this,
                        SearchActivity.class
                ));
                finish();
            } else {
                Toast.makeText(
                        this,
                        "Search list Empty !",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // The settings and language entries both hide the Unity splash, start their screen and
        // finish this one. Language also passes isFromMain so that screen knows it was opened from
        // here.
        if (item.getItemId() == R.id.navSetting) {
            try {
                if (MyApplication.unityPlayerActivity != null) {
                    MyApplication.unityPlayerActivity.splashView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(
                    MainActivity.this,
                    SettingsActivity.class
            ));
            finish();
        }
        if (item.getItemId() == R.id.navLanguage) {
            try {
                if (MyApplication.unityPlayerActivity != null) {
                    MyApplication.unityPlayerActivity.splashView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent selectCountryAndLanguage = new Intent(
                    this,
                    SelectCountryAndLanguage.class
            );
            selectCountryAndLanguage.putExtra("isFromMain", true);
            startActivity(selectCountryAndLanguage);
            finish();
        }
        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The retry button and the two tiles share onClick, which tells them apart by view id. The
     * toolbar navigation icon opens OnlineAdsActivity with a slide-in transition.
     */
    public final void setListeners() {
        retryButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> {
            startActivity(
                    new Intent(MainActivity.this, OnlineAdsActivity.class)
            );
            overridePendingTransition(
                    R.anim.slide_to_right,
                    R.anim.null_anim
            );
        });
        findViewById(R.id.llMyLyrics).setOnClickListener(this);

        findViewById(R.id.llDownloaded).setOnClickListener(this);
    }

    /**
     * Must run before initState, setListeners or any category load, since they all use these
     * fields.
     */
    public final void bindViews() {
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
        errorText = findViewById(R.id.tvOoops);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.mViewPager);
        tabLayout = findViewById(R.id.mTabLayout);
    }

    // Uses the cached categories while the last load is recent enough, otherwise fetches them from the API.
    public final void loadCategories(boolean fetchIfNeeded) {
        boolean refreshCategories = true;
        String mThemeJson = ThemeFileStore.readTabJson();
        // A new list is made on each call. When a cache exists, the Trending entry is added first,
        // so it is always tab 0 and cached categories follow it.
        categories = new ArrayList<>();
        if (mThemeJson != null) {

            CategoryInfo trending = new CategoryInfo();
            trending.setName("Trending");
            trending.setId("-1");
            trending.setParentId("-1");
            // -1: no total, so the fragment's parse succeeds and the tab never pages.
            trending.setTotalCount("-1");

            categories.add(trending);

            // Worked example: with apiCallTime 30 and a last load 10 minutes ago, 10 <= 30, so the
            // cache is used. At 70 minutes it is fetched again. With no saved timestamp, the fixed
            // default is far in the past, so a fetch happens.
            String curTimeStamp = String.valueOf(System.currentTimeMillis());
            Logger.debug("curTimeStamp", "" + curTimeStamp);
            String prevTimeStamp = MainActivity.prefs
                    .getString("pref_last_load_time", "1570007491990");
            Date date1 = new Date(Long.parseLong(curTimeStamp));
            Date date2 = new Date(Long.parseLong(prevTimeStamp));

            long diff = date1.getTime() - date2.getTime();
            if (TimeUnit.MILLISECONDS.toMinutes(diff) <= MyApplication.apiCallTime)
                refreshCategories = false;

            // A stale cache is fetched again; when that fetch fails (fetchIfNeeded false), the
            // cached list is shown.
            if (refreshCategories && fetchIfNeeded) {
                fetchCategoriesFromApi();
                return;
            }

            loadCachedCategories();

        } else {
            // Without any cache, a call after a failed fetch (fetchIfNeeded false) shows the retry
            // panel instead of fetching again.
            Logger.log("ShowAdCount", "API Call From Main : " + fetchIfNeeded);
            if (fetchIfNeeded) {
                fetchCategoriesFromApi();
            } else {
                findViewById(R.id.rl_loading_pager).setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the tab JSON again and adds the parsed list after Trending. If the parsed list is
     * null, categories keeps only Trending and the pager is not built.
     */
    public final void loadCachedCategories() {
        String readThemeTabJson = ThemeFileStore.readTabJson();
        if (readThemeTabJson != null) {
            ArrayList<CategoryInfo> categorySortedListFromJson = ThemeFileStore.parseCategoryList(readThemeTabJson);
            if (categorySortedListFromJson != null) {
                categories.addAll(categorySortedListFromJson);
                // Gives each category, Trending included, a starting value of 0, but only when the
                // map is empty, so values from earlier loads are kept.
                if (MyApplication.bucketIndexMap.size() == 0) {
                    for (CategoryInfo category :
                            categories) {
                        MyApplication.bucketIndexMap.put(category.getName(), 0);
                    }
                }
                setupViewPager();
            }
        } else {
            findViewById(R.id.rl_loading_pager).setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is set before launching so that the resume on return from settings re-runs the
     * permission check.
     */
    public final void openPermissionSettings() {
        openedAppSettings = true;
        Intent localIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + this.getPackageName()));
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivityForResult(localIntent, APP_SETTINGS_REQUEST);
    }

    /**
     * The request runs asynchronously. Retrofit on Android calls back on the main thread, so the
     * UI work in loadCategories is done there.
     */
    @SuppressLint("StaticFieldLeak")
    public final void fetchCategoriesFromApi() {
        APIClient.ApiInterface apiInterface = APIClient.getClient().create(APIClient.ApiInterface.class);

        String device_type = FileStorage.deviceType;
        String case_from = "0";
        String last_sync_date = "2018-10-08 22:26:23";

        Call<JsonObject> callforCategoryList;

        // With no saved language list, FileStorage.defaultLanguageIds is sent.
        String selectedLangList = PrefStore
                .getInstance(this)
                .getString("pref_key_language_list", FileStorage.defaultLanguageIds);
        callforCategoryList = apiInterface.getCategoryList(device_type, case_from, selectedLangList, last_sync_date);

        callforCategoryList.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-successful response is handled as a failure. A JSONException is only
                // printed and the list still reloads from whatever is cached.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        // The parsed body is handed to ResponseParser together with this activity.
                        // loadCategories(false) then reads whatever tab JSON is on disk.
                        new ResponseParser().processResponse(jsonObject, MainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passing false makes sure a completed fetch never starts another, so a
                    // failing server cannot cause endless requests.
                    loadCategories(false);
                } else {
                    // Turning an unsuccessful status into an HttpException sends it down the same
                    // reload path as a network failure.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadCategories(false);
            }
        });

    }

    /**
     * Reads categories directly, so the adapter always reflects the current list. A new adapter is
     * created whenever the list is rebuilt.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm, Context mContext) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment with that position's tag
            // exists yet. Each page gets its category and its position.
            return new ThemePageFragment(categories.get(position), position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        public View getCategoryTabView(int position) {
            // Inflated with no parent because TabLayout attaches it as the tab's custom view; the
            // label is the category name, as in getPageTitle.
            View mView = LayoutInflater.from(MainActivity.this).inflate(R.layout.category_items, null);
            TextView tvThemeName = mView.findViewById(R.id.tvThemeName);
            tvThemeName.setText(categories.get(position).getName());
            return mView;
        }
    }
}
