/*
 * Lists the themes saved on the device in a two-column grid that can be searched. It reads the
 * saved JSON list, drops entries whose files are gone, and hands the rest to an adapter. When a
 * template is picked, it is sent to Unity, after an interstitial ad if one was created. The ad and
 * banner settings come from stored preferences and remote config, and the value "off" disables
 * either one. After handing off to Unity, it finishes itself and the main screen through static
 * references held by the application.
 */
package com.example.mbitlyrical.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.ads.interstitial.AdCallback;
import app.ads.interstitial.InterstitialAd;
import app.music.list.VideoListAdapter;
import app.util.Logger;
import app.model.ThemeItem;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;

import com.example.mbitlyrical.Videogallery.view.EmptyRecyclerView;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

public class DownloadedActivity extends AppCompatActivity {

    public EmptyRecyclerView videoRecyclerView;
    /**
     * Starts as an empty list, then is pointed at the same list object as videos once saved data
     * loads, so both names refer to one list.
     */
    public ArrayList<ThemeItem> filteredVideos = new ArrayList<>();
    public ArrayList<ThemeItem> videos;
    public TextView noVideoText;
    public Toolbar toolbar;
    /**
     * Stays null until setupGrid runs, which only happens when saved JSON is found. The search
     * listener checks for this.
     */
    public VideoListAdapter adapter = null;
    public EditText searchInput;
    public ImageView clearButton;
    public InterstitialAd interstitialAd;
    /**
     * Set by selectTemplate before the ad is shown, and read by startUnityTemplate either when the
     * ad closes or straight away.
     */
    public String templateName;

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Data loading starts here, so bindViews must already have run to supply the recycler view
        // and the empty-list text.
        loadSavedVideos();
    }

    public void loadInterstitialAd() {
        String interstitialSetting = PrefStore.getInstance(DownloadedActivity.this).
                getString("pref_display_ads_option_downloaded_theme", "0");
        // Any value other than "off", in any letter case, is parsed as an int. A non-numeric value
        // throws, is caught below, and leaves interstitialAd null.
        if (!interstitialSetting.equalsIgnoreCase("off")) {
            try {

                int interval = Integer.parseInt(interstitialSetting);
                // The parsed value is passed to the ad as its interval; the default "0" is used
                // when the preference is missing.
                interstitialAd = new InterstitialAd(this,
                        getString(R.string.admob_interstitial_downloaded_theme_id),
                        getString(R.string.fb_interstitial_downloaded_theme_id),
                        interval, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // The template launch waits until the user dismisses the ad.
                        startUnityTemplate();
                    }

                    @Override
                    public void onAdFailed() {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startUnityTemplate() {
        // The template name goes to the Unity object LoadTemplate. The delay string from remote
        // config, "2.0" by default, goes to SettingController.
        UnityPlayer.UnitySendMessage("LoadTemplate",
                "LoadAssetBundleWithSingleImageSongBundleLyricAndTemplate", templateName);

        String waitingLuanchTime = RemoteConfig.getInstance(this).getString("pref_splash_waiting_time", "2.0");
        UnityPlayer.UnitySendMessage("SettingController", "waitingLuanchTime", waitingLuanchTime);
        // Close this screen and the main screen once the template is handed to Unity
        if (MyApplication.downloadedActivity != null) {
            MyApplication.downloadedActivity.finish();
        }
        if (MyApplication.mainActivity != null) {
            MyApplication.mainActivity.finish();
        }
    }

    public void selectTemplate(String templateName) {
        this.templateName = templateName;
        // With no ad created, either because the setting is "off" or because parsing failed, the
        // template starts at once.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            startUnityTemplate();
        }
    }

    public final void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Every keystroke refilters the list. While adapter is null, for example when
                    // nothing was saved, typing has no effect.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, so the filter is reset to the full list
                // too.
                searchInput.setText("");
                searchInput.clearFocus();
            }
        });
    }

    public final void bindViews() {
        videoRecyclerView = findViewById(R.id.rvVideo);
        noVideoText = findViewById(R.id.tvNoVideo);
        toolbar = findViewById(R.id.toolbar);
        searchInput = findViewById(R.id.inputSearch);
        clearButton = findViewById(R.id.imgClose);
    }

    public void loadSavedVideos() {
        Logger.log("WWW", "loadSavedVideos() called");
        // A null result means nothing was saved. The grid is hidden and the empty text is shown,
        // and no adapter is built.
        String savedJson = ThemeFileStore.readThemeJson("searchlist");
        if (savedJson != null) {
            if (this.videos == null) {
                this.videos = new ArrayList<>();
            }

            // The existing list object is cleared and refilled rather than replaced.
            this.videos.clear();
            this.videos.addAll(ThemeFileStore.parseThemeList(savedJson));
            this.filteredVideos = this.videos;
            // setupGrid prunes items whose files are missing before the adapter sees the list.
            this.setupGrid();
        } else {
            videoRecyclerView.setVisibility(View.GONE);
            noVideoText.setVisibility(View.VISIBLE);
        }

    }

    public final void removeMissingVideos() {
        // Copied first because the loop rebuilds this.videos in place.
        ArrayList<ThemeItem> saved = new ArrayList<>(this.videos);
        this.videos.clear();

        for (int j = 0; j < saved.size(); j++) {
            // Ad entries fail this test and are never re-added, so they drop out of the list
            // entirely.
            if (!saved.get(j).isAd()) {
                File video = new File(saved.get(j).getDecryptedVideoPath());
                File archive = new File(saved.get(j).getDecryptedArchivePath());
                // Kept if the primary video and archive both exist, else if both backups exist.
                // Mixing a primary with a backup does not count. Items that fail both checks are
                // marked unavailable and left out.
                if (!video.exists() || !archive.exists()) {
                    File encryptedVideo = new File(saved.get(j).getVideoFilePath());
                    File encryptedArchive = new File(saved.get(j).getArchiveFilePath());
                    if (!encryptedVideo.exists() || !encryptedArchive.exists()) {
                        saved.get(j).setDownloaded(false);
                        continue;
                    }
                }

                saved.get(j).setDownloaded(true);
                this.videos.add(saved.get(j));
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyApplication.setupTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        // Stored so that startUnityTemplate can finish this screen through the application's
        // static field.
        MyApplication.downloadedActivity = this;

        loadInterstitialAd();

        try {
            String bannerOption = RemoteConfig.getInstance(this).getString("tag_banner_downloaded_screen", "0");
            // The default is "0" when unset. Only "off" hides the container; any other value is
            // passed through to the banner loader.
            if (!bannerOption.equalsIgnoreCase("off")) {
                BannerAdLoader banner = new BannerAdLoader();
                banner.load(DownloadedActivity.this, R.id.ad_view_container, bannerOption);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The order matters: views must be bound before setupToolbar loads data into them and
        // before setupListeners attaches handlers to them.
        bindViews();
        setupToolbar();
        setupListeners();
    }

    public void setupGrid() {
        Logger.log("TTT", "setupGrid() called");
        removeMissingVideos();
        // Two columns, matching the even/odd split in SpacingItemDecoration.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        this.videoRecyclerView.setEmptyView(this.noVideoText);
        this.videoRecyclerView.setLayoutManager(mLayoutManager);
        this.videoRecyclerView.addItemDecoration(new DownloadedActivity.SpacingItemDecoration(20));
        this.videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives videos after removeMissingVideos has pruned it.
        this.adapter = new VideoListAdapter(this, this.videos);
        this.videoRecyclerView.setAdapter(this.adapter);
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * A raw pixel value; the 20 passed in is not converted from dp.
         */
        public int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        // Two columns: outer edges get full spacing, the shared inner edge half on each side
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With spacing 20, position 0 gets left 20 and right 10, and position 1 gets left 10
            // and right 20. Every item gets bottom 20, so the middle gap is 10 + 10 = 20, the same
            // as the outer edges. A view with no adapter position (-1) takes the odd branch, since
            // -1 % 2 is -1.
            int position = parent.getChildAdapterPosition(view);
            outRect.bottom = this.spacing;
            if (position % 2 == 0) {
                outRect.left = this.spacing;
                outRect.right = this.spacing / 2;
            } else {
                outRect.left = this.spacing / 2;
                outRect.right = this.spacing;
            }

        }
    }
}
