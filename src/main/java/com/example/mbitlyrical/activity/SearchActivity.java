/*
 * Shows a grid of themes loaded from a saved "searchlist" JSON file, filters it as the user types,
 * and fetches more matching themes from a server through Retrofit. Server results get their root
 * paths prefixed, are put ahead of the saved entries, written back to the file, read back into
 * searchItems and filtered by the query. searchItems is the list the VideoAdapter is built on, and
 * displayItems points at the same list, so download callbacks (start, progress, done, reset)
 * change flags on items the grid shows. Choosing a theme stores its bundle name, may show an
 * interstitial, then sends the bundle to the Unity player and finishes this activity. onCreate
 * must call bindViews before initData and setupListeners, because both use the bound views.
 */
package com.example.mbitlyrical.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.ads.interstitial.AdCallback;
import app.ads.interstitial.InterstitialAd;
import app.music.list.VideoAdapter;
import app.model.ThemeItem;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;
import app.util.Logger;
import app.util.NetworkUtils;

import com.example.mbitlyrical.Videogallery.view.EmptyRecyclerView;
import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.retrofit.APIClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Registers itself in MyApplication.searchActivity in onCreate, and sendUnityMessages finishes
 * whatever instance is stored there.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Replaced by setupAdapter each time a non-empty list is loaded, and null until then, so most
     * methods check it before use.
     */
    public VideoAdapter adapter;
    public EmptyRecyclerView resultsList;
    public GridLayoutManager layoutManager;
    public EditText searchInput;
    public LinearLayout onlineSearchLayout;
    public Button searchButton;
    public RelativeLayout loadingLayout, rootLayout;
    public ImageView closeButton;
    public Toolbar toolbar;

    public String bundleName;
    /**
     * After loadSearchList or processSearchResults this is the same list object as searchItems, so
     * flags set through either name show in the adapter.
     */
    public ArrayList<ThemeItem> displayItems = new ArrayList<ThemeItem>();
    /**
     * Handed to each new VideoAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    public ArrayList<ThemeItem> searchItems = new ArrayList<ThemeItem>();
    /**
     * Stays null when the setting is "off" or cannot be parsed, and showAdThenLaunch then launches
     * straight away.
     */
    public InterstitialAd interstitialAd;

    /**
     * Ids of server results already merged while this activity lives; a repeated search leaves
     * those results out of the next merge.
     */
    public ArrayList<Integer> seenIds = new ArrayList<Integer>();

    private void initData() {
        PrefStore.getInstance(SearchActivity.this);

        // Reads only the saved file; no request is made until the search button is pressed.
        loadSearchList(false);
    }

    public void hideSystemUi() {
        // API levels 12 to 18 get the value of View.GONE as visibility flags, 19 and up get
        // SYSTEM_UI_FLAG_IMMERSIVE, and level 11 or lower is left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    public void setupInterstitialAd() {

        // A value of "off" in any case means no interstitial; any other value is parsed as the
        // show frequency, so the default "0" still creates the ad.
        String interstitialSetting = PrefStore.getInstance(this).getString("tag_search_theme_int_ad", "0");
        if (interstitialSetting.equalsIgnoreCase("off")) {

        } else {
            try {
                // A value that is not a number, such as "abc", throws NumberFormatException here
                // and is caught below, leaving interstitialAd null.
                int freq = Integer.parseInt(interstitialSetting);
                interstitialAd = new InterstitialAd(this, getString(R.string.admob_interstitial_search_theme_id), getString(R.string.fb_interstitial_search_theme_id), freq, new AdCallback() {
                    @Override
                    public void onAdFailed() {

                    }

                    @Override
                    public void onAdClosed() {

                        // Only closing the ad goes on to launch the theme; onAdFailed is left
                        // empty.
                        sendUnityMessages();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void sendUnityMessages() {

        // bundleName must already be set, which showAdThenLaunch does before any ad is shown.
        UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundleWithSingleImageSongBundleLyricAndTemplate", bundleName);
        // The waiting time comes from RemoteConfig as a string, "2.0" when the key has no value.
        UnityPlayer.UnitySendMessage("SettingController", "waitingLuanchTime", RemoteConfig.getInstance(this).getString("pref_splash_waiting_time", "2.0"));
        if (MyApplication.searchActivity != null) MyApplication.searchActivity.finish();
    }

    public void showAdThenLaunch(String bundle) {
        // Stored in a field because the ad's close callback reads it later, after this method has
        // returned.
        bundleName = bundle;
        if (interstitialAd != null) {
            interstitialAd.show(SearchActivity.this);
        } else {
            sendUnityMessages();
        }
    }

    public final void setupListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(SearchActivity.this)) {
                    // At least three characters are needed; "ab" shows a toast and sends no
                    // request.
                    if (searchInput.getText().length() >= 3) {
                        searchOnline(searchInput.getText().toString());
                    } else {
                        Toast.makeText(SearchActivity.this, "Maximum 3 latter Search", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SearchActivity.this, getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
                }

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two or more characters filter the current adapter, and anything shorter reloads
                // the whole saved list. An adapter that is still null throws here and is caught,
                // leaving the grid unchanged.
                if (s.length() > 1) try {
                    adapter.getFilter().filter(s);
                    resultsList.stopScroll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                else {
                    loadSearchList(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text also fires the watcher above, which reloads the saved list for
                // a length of 0.
                searchInput.setText("");
                searchInput.clearFocus();
                loadSearchList(false);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, and the toolbar's navigation
        // icon goes the same way.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the window is styled before the activity is created.
        MyApplication.setupTransparentStatusBar(SearchActivity.this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // Registered early so a later sendUnityMessages call can finish this activity.
        MyApplication.searchActivity = SearchActivity.this;
        setupInterstitialAd();

        try {

            // This banner setting comes from RemoteConfig, while the interstitial setting comes
            // from PrefStore. "off" hides the container, and any other code is passed to
            // BannerAdLoader.
            String bannerAdCode = RemoteConfig.getInstance(SearchActivity.this).getString("tag_banner_home_song_search_theme", "0");
            if (bannerAdCode.equalsIgnoreCase("off")) {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            } else {
                BannerAdLoader bannerAdLoader = new BannerAdLoader();
                bannerAdLoader.load(SearchActivity.this, R.id.ad_view_container,bannerAdCode);
            }
        } catch (Exception e) {
            // Any failure while setting up the banner is only logged, so the rest of the screen
            // still builds.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // setupAdapter, which initData reaches, and setupListeners both need the views bound
        // first.
        bindViews();
        initData();
        setupListeners();

        // Runs on every layout pass and hides the system bars again once the soft keyboard is
        // gone.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // With a root height of 2000 and r.bottom of 1200, keypadHeight is 800, above 300,
                // so the bars stay. With r.bottom at 1950, 50 is below 300, and they are hidden.
                boolean isKeyboardShown = keypadHeight > screenHeight * 0.15; // 0.15 ratio is perhaps enough to determine keypad height.
                if (!isKeyboardShown) {
                    hideSystemUi();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the system UI flags again each time the activity comes to the front.
        hideSystemUi();
    }

    public final void bindViews() {
        rootLayout = findViewById(R.id.rlMainSearch);
        resultsList = findViewById(R.id.rvSearch);
        searchButton = findViewById(R.id.btnOnlineSearch);
        onlineSearchLayout = findViewById(R.id.llOnlineSearch);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        searchInput = findViewById(R.id.inputSearch);
        toolbar = findViewById(R.id.toolbar);
        closeButton = findViewById(R.id.imgClose);
        // The bound toolbar becomes the action bar, which the navigation listener in
        // setupListeners relies on.
        setSupportActionBar(toolbar);
    }

    public void loadSearchList(boolean loadOnline) {
            // A null result means nothing is saved, and then the current list and adapter stay as
            // they are.
            String localSearchList = ThemeFileStore.readThemeJson("searchlist");
            if (localSearchList != null) {
                if (searchItems == null) searchItems = new ArrayList<ThemeItem>();
                searchItems.clear();
                searchItems.addAll(ThemeFileStore.parseThemeList(localSearchList));
                // displayItems is set to the refilled list before setupAdapter, so both names
                // point at the list the new adapter shows.
                displayItems = searchItems;
                setupAdapter();
            }


    }

    public void markItemDownloaded(String fileName) {
        // Needs setupAdapter to have run once, because it sets both layoutManager and adapter.
        if (layoutManager != null && adapter != null) {
            if (resultsList != null) {
                // Walks every item, not only the visible rows, and marks each one whose file name
                // matches while ignoring case.
                for (int i = 0; i < (displayItems.size()); i++) {
                    if (displayItems.get(i).getFileName().equalsIgnoreCase(fileName)) {
                        displayItems.get(i).setDownloading(false);
                        displayItems.get(i).setDownloaded(true);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
            // The adapter's own video list is matched by name and its flags updated without a
            // redraw call.
            if (adapter.videos != null) {
                for (int i = 0; i < adapter.videos.size(); i++) {
                    if (adapter.videos.get(i).getName().equalsIgnoreCase(fileName)) {
                        adapter.videos.get(i).setDownloading(false);
                        adapter.videos.get(i).setDownloaded(true);
                    }
                }
            }
        }
    }

    /**
     * Puts a theme back to neither downloading nor downloaded, both in the visible rows and in the
     * adapter's video list.
     */
    public void resetItemState(String fileName) {
        if (layoutManager != null && adapter != null) {
            int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            // Either bound is NO_POSITION when the grid shows no rows, and then the row loop is
            // skipped.
            if (firstVisiblePos != RecyclerView.NO_POSITION && lastVisiblePos != RecyclerView.NO_POSITION && resultsList != null) {
                for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
                    // Keeps each visible position within displayItems before it is read.
                    if (i < (displayItems.size())) {
                        if (displayItems.get(i).getFileName().equalsIgnoreCase(fileName)) {
                            displayItems.get(i).setDownloading(false);
                            displayItems.get(i).setDownloaded(false);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
            if (adapter.videos != null) {
                for (int i = 0; i < adapter.videos.size(); i++) {
                    if (adapter.videos.get(i).getName().equalsIgnoreCase(fileName)) {
                        adapter.videos.get(i).setDownloading(false);
                        adapter.videos.get(i).setDownloaded(false);
                    }
                }
            }
        }
    }

    public final void searchOnline(final String query) {
        // The loading view replaces the list and the empty view until a callback restores them.
        loadingLayout.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        findViewById(R.id.list_empty).setVisibility(View.GONE);
        APIClient.ApiInterface apiService =
                APIClient.getClient().create(APIClient.ApiInterface.class);

        // Requests up to FileStorage.defaultCount themes matching the query; Retrofit on Android
        // runs these callbacks on the main thread.
        Call<JsonObject> call = apiService.searchThemes(FileStorage.defaultCount, query);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                        // The Gson body is turned back into text and parsed as an org.json object,
                        // which processSearchResults reads.
                        JSONObject resultObject = new JSONObject(new Gson().toJson(response.body()));
                        // A false "status" means no matches: the list comes back unchanged with a
                        // toast, and nothing is saved.
                        if (!resultObject.getBoolean("status")) {
                            resultsList.setVisibility(View.VISIBLE);
                            onlineSearchLayout.setVisibility(View.VISIBLE);
                            if (adapter != null) adapter.notifyDataSetChanged();
                            Toast.makeText(SearchActivity.this, getString(R.string.no_search_found), Toast.LENGTH_SHORT).show();
                            return;

                        }
                        Logger.info("VVB", "Result : " + new Gson().toJson(response.body()));
                        resultsList.setVisibility(View.VISIBLE);
                        onlineSearchLayout.setVisibility(View.VISIBLE);
                        processSearchResults(resultObject, query);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // An error status is shown as a failed search.
                    onFailure(call, new HttpException(response));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    // Network errors and, through the call above, HTTP error codes both end here
                    // with the list restored and the same toast.
                    loadingLayout.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    onlineSearchLayout.setVisibility(View.VISIBLE);
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(SearchActivity.this, getString(R.string.no_search_found), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    // Two-column grid spacing: even positions get a full left margin, odd ones a full right margin.
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels used for outer edges and for the space between the two columns.
         */
        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
            // A view with no adapter position gives -1, and -1 % 2 is -1 in Java, so it takes the
            // odd branch.
            int pos = parent.getChildAdapterPosition(v);
            if (pos % 2 == 0) {
                outRect.left = spacing;
                // With spacing 20, an even cell gets 20 on the left and 10 on the right; the odd
                // cell beside it gets 10 and 20. The middle gap adds to 20, the same as the outer
                // edges.
                outRect.right = spacing / 2;
                outRect.bottom = spacing;
            } else {
                outRect.right = spacing;
                outRect.bottom = spacing;
                outRect.left = spacing / 2;
            }


        }
    }

    /**
     * Merges server results into the saved list and shows the matches for the query. A missing key
     * in the response throws JSONException, which is caught at the end, and then nothing is saved.
     */
    public final void processSearchResults(JSONObject resultObject, String query) {

        try {
            String savedJson = ThemeFileStore.readThemeJson("searchlist");
            JSONArray savedArray = null;
            if (savedJson != null) {
                savedArray = new JSONArray(savedJson);
            }
            JSONArray results = resultObject.getJSONArray("data");
            // These roots are prepended to each file name, so a bundle_path of "p/" and a
            // Theme_Bundle of "t" store "p/t".
            String bundleRoot = resultObject.getString("bundle_path");
            String BigThumbRoot = resultObject.getString("thumb_big_path");
            String SmallThumbRoot = resultObject.getString("thumb_small_path");
            String SoundRoot = resultObject.getString("sound_path");
            JSONArray updatedList = new JSONArray();
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObject = results.getJSONObject(i);
                int id = jsonObject.getInt("Id");
                // Each result whose Id was already merged earlier in this activity is skipped.
                if (!seenIds.contains(id)) {
                    seenIds.add(id);
                    String bigThumbName = jsonObject.getString("Thumnail_Big");
                    String smallThumbName = jsonObject.getString("Thumnail_Small");
                    String soundFile = jsonObject.getString("SoundFile");
                    String themeBundle = jsonObject.getString("Theme_Bundle");
                    String soundName = soundFile;
                    try {
                        soundName = jsonObject.getString("SoundFile");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonObject.put("Theme_Bundle", bundleRoot + themeBundle);
                    jsonObject.put("Thumnail_Big", BigThumbRoot + bigThumbName);
                    jsonObject.put("Thumnail_Small", SmallThumbRoot + smallThumbName);
                    jsonObject.put("SoundFile", SoundRoot + soundName);
                    updatedList.put(jsonObject);
                }


            }
            // New results come first and the saved entries follow, so 2 new results and 5 saved
            // entries give 7, with the new ones at 0 and 1.
            if (savedArray != null) {
                for (int i = 0; i < savedArray.length(); i++) {
                    updatedList.put(savedArray.getJSONObject(i));
                }
            }
            // Saving and then reading back parses the merged list the same way loadSearchList does
            // at startup.
            ThemeFileStore.saveJsonFile(updatedList.toString(), "searchlist");

            String savedSearchList = ThemeFileStore.readThemeJson("searchlist");
            if (savedSearchList != null) {
                searchItems.clear();
                searchItems.addAll(ThemeFileStore.parseThemeList(savedSearchList));
            }
            // Download flags are worked out from the files on disk before the filtered list is
            // shown.
            refreshDownloadStatus();
            displayItems = searchItems;
            // The adapter was built on searchItems, which was refilled in place rather than
            // replaced; with no saved list before this search it is built now. Filtering by the
            // query that started the search shows its matches from the merged list.
            if (adapter == null) setupAdapter();
            adapter.getFilter().filter(query);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An item counts as downloaded only when bundle and archive both exist at the primary paths,
     * or both exist at the alternate paths. A bundle at one location with its archive at the other
     * counts as not downloaded.
     */
    public final void refreshDownloadStatus() {
        // Each item is checked separately, so items later in the list are unaffected when one
        // lacks its files.
        for (int i = 0; i < searchItems.size(); i++) {
            File bundleFile = new File(searchItems.get(i).getDecryptedVideoPath());
            File archiveFile = new File(searchItems.get(i).getDecryptedArchivePath());

            if (bundleFile.exists() && archiveFile.exists()) {
                searchItems.get(i).setDownloaded(true);
            } else {
                File altBundleFile = new File(searchItems.get(i).getVideoFilePath());
                File altArchiveFile = new File(searchItems.get(i).getArchiveFilePath());
                if (altBundleFile.exists() && altArchiveFile.exists()) {
                    searchItems.get(i).setDownloaded(true);
                } else {
                    searchItems.get(i).setDownloaded(false);
                }
            }
        }
    }

    /**
     * Does nothing for an empty list, which leaves any earlier adapter and layout manager in
     * place. Otherwise it makes a new two-column grid and a new adapter each time.
     */
    public void setupAdapter() {
        Logger.debug("TTT", "settingAdapter() called");
        if (searchItems.size() == 0) return;
        // Flags are refreshed from disk before the adapter first binds these items.
        refreshDownloadStatus();

        layoutManager = new GridLayoutManager(SearchActivity.this, 2);
        resultsList.setEmptyView(findViewById(R.id.list_empty));
        resultsList.setLayoutManager(layoutManager);
        // the decoration is added only once, on the first adapter setup
        if (adapter == null) resultsList.addItemDecoration(new SpacingDecoration(20));
        // With no item animator, notifyItemChanged redraws a row without a change animation.
        resultsList.setItemAnimator(null);
        adapter = new VideoAdapter(SearchActivity.this, searchItems, false, SearchActivity.this);

        resultsList.setAdapter(adapter);

    }


    /**
     * Only visible rows are updated, and the view holder is written to directly rather than
     * rebinding the row.
     */
    public void updateDownloadProgress(String fileName, float progressPercentage) {
        if (layoutManager == null || adapter==null) return;
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        // NO_POSITION from either bound means there are no rows to update.
        if (firstVisiblePos == RecyclerView.NO_POSITION || lastVisiblePos == RecyclerView.NO_POSITION) return;
        if (resultsList != null) {
            for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
                if (i < (displayItems.size())) {
                    if (displayItems.get(i).getFileName().equalsIgnoreCase(fileName)) {
                        displayItems.get(i).setDownloading(true);
                        displayItems.get(i).setDownloaded(false);
                        // The stored progress is cut to an int, so 42.7 is kept as 42, while the
                        // counter below shows the full float "42.7".
                        displayItems.get(i).setProgress((int) progressPercentage);
                        VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) resultsList.findViewHolderForAdapterPosition(i);
                        // The holder is null when the row is not bound at the moment, and then
                        // only the item's fields change.
                        if (holder != null) {
                            holder.indicator.setVisibility(View.VISIBLE);
                            holder.counterView.setVisibility(View.VISIBLE);
                            holder.counterView.setText("" + progressPercentage);
                        }
                    }
                }
            }
        }
    }



    /**
     * Marks matching visible rows as downloading from 0 and calls notifyItemChanged so each row is
     * drawn again in that state.
     */
    public void startDownloadProgress(String fileName) {
        Logger.debug("BF", "onProgress() called AnimFileName = " + fileName);
        if (layoutManager == null || adapter==null) return;
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        if (firstVisiblePos == RecyclerView.NO_POSITION || lastVisiblePos == RecyclerView.NO_POSITION) return;
        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            if (i < (displayItems.size())) {
                if (displayItems.get(i).getFileName().equalsIgnoreCase(fileName)) {
                    displayItems.get(i).setDownloading(true);
                    displayItems.get(i).setDownloaded(false);
                    displayItems.get(i).setProgress(0);
                    adapter.notifyItemChanged(i);
                }
            }
        }


    }
}
