/*
 * Runs a song search screen that queries a remote theme service, merges the results into a JSON
 * list cached on disk under "searchlist", and shows that list in a filterable RecyclerView. On
 * startup, onCreate loads or hides a banner based on a remote config tag, then binds views, loads
 * any cached list and wires the listeners. A search from the button or the keyboard's Done key
 * calls searchSongs, whose success path hands the response to saveSearchResults; that method
 * rewrites the cache, reparses it into songs and filters the adapter by the typed key. Download
 * callbacks change the flags on matching songs and refresh the adapter, while static ThemeManager
 * playback state is reset on resume and its player is stopped on pause.
 */
package com.example.mbitlyrical.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;

import app.model.Song;
import app.music.list.SongSearchAdapter;
import app.player.ThemeManager;
import app.storage.FileStorage;
import app.storage.ThemeFileStore;
import app.util.ConnectivityChecker;
import app.util.Logger;
import app.util.NetworkUtils;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import com.example.mbitlyrical.Videogallery.view.EmptyRecyclerView;
import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.retrofit.APIClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SongSearchActivity extends AppCompatActivity {

    public ThemeManager songParser;
    public Button searchButton;
    public LinearLayout onlineSearchLayout;
    public EditText searchInput;
    public SongSearchAdapter adapter;
    public LinearLayoutManager layoutManager;
    public EmptyRecyclerView recyclerView;
    public Toolbar toolbar;
    /**
     * After loading, filteredSongs is assigned this same ArrayList instance, so the mark methods
     * that loop over filteredSongs change these Song objects.
     */
    public ArrayList<Song> songs = new ArrayList<>();
    public ArrayList<Song> filteredSongs = new ArrayList<>();
    /**
     * Ids already known to the screen; saveSearchResults skips any response entry whose Id is
     * listed, and prepareSongFiles adds the id of every parsed song.
     */
    public ArrayList<Integer> loadedIds = new ArrayList<>();
    public RelativeLayout loadingLayout;

    /**
     * Shows the loading layout and hides both the list and the empty view before the call.
     * Retrofit's enqueue delivers the callbacks on Android's main thread, so they can change views
     * directly.
     */
    public final void searchSongs(final String key) {
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        findViewById(R.id.list_empty).setVisibility(View.GONE);
        APIClient.ApiInterface apiInterface = APIClient.getClient().create(APIClient.ApiInterface.class);
        Call<JsonObject> call = apiInterface.searchThemes(FileStorage.defaultCount, key);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                        // The Gson JsonObject body is written back to text and reparsed as an
                        // org.json JSONObject, which is the type saveSearchResults works with.
                        JSONObject obj = new JSONObject(new Gson().toJson(response.body()));
                        // getBoolean throws JSONException when "status" is missing; the catch
                        // below only prints it, so the loading layout is gone but the list stays
                        // hidden.
                        boolean status = obj.getBoolean("status");
                        if (status) {
                            recyclerView.setVisibility(View.VISIBLE);
                            onlineSearchLayout.setVisibility(View.VISIBLE);
                            saveSearchResults(obj, key);
                        } else {
                            // A false status brings back whatever list was already shown and tells
                            // the user nothing was found.
                            recyclerView.setVisibility(View.VISIBLE);
                            onlineSearchLayout.setVisibility(View.VISIBLE);
                            if (adapter != null) adapter.notifyDataSetChanged();
                            Toast.makeText(SongSearchActivity.this, getString(R.string.no_search_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An error status ends the search as a failed request does.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Also reached from onResponse for non-2xx statuses, so both kinds of failure
                // restore the same views and show the same toast.
                try {
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    onlineSearchLayout.setVisibility(View.VISIBLE);
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(SongSearchActivity.this, getString(R.string.no_search_found), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initManager() {
        // ThemeManager must exist before loadOfflineCache, which uses songParser to parse the
        // cached JSON.
        songParser = new ThemeManager();
        loadOfflineCache();
    }

    public void onBackPressed() {
        // Back always opens OnlineSongActivity and finishes this screen, rather than returning to
        // whatever screen came before.
        startActivity( new Intent(SongSearchActivity.this, OnlineSongActivity.class));
        finish();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_search);

        // Publishes this instance through a static field on MyApplication so other code can reach
        // the running screen.
        MyApplication.songSearchActivity = this;
        ThemeManager.currentAudioPath = "";

        try{
            // The remote tag is passed to the banner loader unchanged; only the value "off", in
            // any letter case, hides the ad container instead. Any exception here is printed and
            // the screen carries on.
            String tag = RemoteConfig.getInstance(this).getString("tag_banner_song_search","0");
            if (!tag.equalsIgnoreCase("off"))
                new BannerAdLoader().loadBanner(this, R.id.ad_view_container,tag);
            else
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);

        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
        // Order matters: bindViews sets recyclerView, which loadOfflineCache needs through
        // setupRecyclerView, and sets the buttons and input that setupListeners attaches to.
        bindViews();
        initManager();
        setupListeners();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases the shared ThemeManager player when the screen leaves the foreground;
        // a null player is ignored by stopPlayer.
        stopPlayer(ThemeManager.player);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Must run before the indexes are set to -1, because resetPlayingItem reads
            // selectedIndex and playingPageIndex to find the row to reset.
            resetPlayingItem();
            ThemeManager.selectedIndex = -1;
            ThemeManager.playingPageIndex = -1;
            ThemeManager.currentAudioPath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(SongSearchActivity.this)) {
                    // A search needs a connection and at least 3 typed characters; for example,
                    // "ab" only shows a toast and sends no request.
                    if (searchInput.getText().length() >= 3)
                        searchSongs( searchInput.getText().toString());
                    else
                        Toast.makeText(SongSearchActivity.this, "Maximum 3 latter Search", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SongSearchActivity.this, getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until a search or the cache has created the adapter, typing filters nothing.
                // Scrolling is stopped before the filter changes the rows under the list.
                if (adapter != null) {
                    recyclerView.stopScroll();
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, so the adapter is
                // filtered with an empty string.
                searchInput.setText("");
            }
        });

        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    public final void bindViews() {
        searchButton = findViewById(R.id.btnOnlineSearch);
        onlineSearchLayout = findViewById(R.id.llOnlineSearch);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        searchInput = findViewById(R.id.inputSearch);
        // Makes the keyboard's action key send IME_ACTION_DONE, the only action onEditorAction
        // handles.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        recyclerView = findViewById(R.id.rvSearch);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchInput.requestFocus();
    }

    /**
     * Expands each new result's relative file names into full paths, skips Ids already in
     * loadedIds, and writes new results ahead of the old cache. For example, with Ids 5 and 7
     * cached and a response of 7 and 9, only 9 is added, and the stored order becomes 9, 5, 7.
     */
    public final void saveSearchResults(JSONObject responseObj, String key) {
        try {
            JSONArray cachedList = null;
            JSONArray mergedList = null;
            // Null when nothing has been cached yet, in which case only the new results are
            // stored.
            String search_data = ThemeFileStore.readThemeJson("searchlist");

            if (search_data != null)
                cachedList = new JSONArray(search_data);

            // getString throws if any of these four base paths is missing, and the catch at the
            // end drops the whole save.
            final String bundle_path = responseObj.getString("bundle_path");
            final String thumb_big_path = responseObj.getString("thumb_big_path");
            final String thumb_small_path = responseObj.getString("thumb_small_path");
            final String sound_path = responseObj.getString("sound_path");
            JSONArray jsonArray = responseObj.getJSONArray("data");
            mergedList = new JSONArray();
            for (int j = 0; j < jsonArray.length(); j++) {

                JSONObject jsonObject = jsonArray.getJSONObject(j);
                int id = jsonObject.getInt("Id");
                boolean isAvailable = loadedIds.contains(id);
                if (!isAvailable) {
                    loadedIds.add(id);
                    String thumb_big = jsonObject.getString("Thumnail_Big");
                    String thumb_small = jsonObject.getString("Thumnail_Small");
                    String sound_file = jsonObject.getString("SoundFile");
                    try {
                        sound_file = jsonObject.getString("SoundFile");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String theme_info = "";
                    // For example, with bundle_path "B/" a Theme_Info of "x.zip" becomes
                    // "B/x.zip"; a null or empty Theme_Info is stored as "".
                    if (!jsonObject.isNull("Theme_Info")) {
                        String tempTheme_info = jsonObject.getString("Theme_Info");
                        if (!tempTheme_info.equals(""))
                            theme_info = bundle_path + tempTheme_info;
                    }
                    jsonObject.put("Theme_Info", theme_info);
                    // With thumb_big_path "T/" and Thumnail_Big "t.jpg", the stored value becomes
                    // "T/t.jpg"; the small thumbnail and sound file are prefixed the same way.
                    jsonObject.put("Thumnail_Big", thumb_big_path + thumb_big);
                    jsonObject.put("Thumnail_Small", thumb_small_path + thumb_small);
                    jsonObject.put("SoundFile", sound_path + sound_file);
                    mergedList.put(jsonObject);
                }
            }

            // New results go first, followed by the previously cached ones
            if (cachedList != null){
                for (int i = 0; i < cachedList.length(); i++) {
                    JSONObject jsonObject = cachedList.getJSONObject(i);
                    mergedList.put(jsonObject);
                }
            }

            // The list is written to the cache and then read back, so the songs shown always match
            // what the cache file holds.
            ThemeFileStore.saveJsonFile(mergedList.toString(), "searchlist");

             search_data = ThemeFileStore.readThemeJson("searchlist");

            Logger.debug("searchlist", search_data);

            // songs is cleared and refilled in place rather than replaced, so an adapter built on
            // this list keeps the same instance.
            songs.clear();
            songs.addAll(songParser.parseThemes(search_data));
            prepareSongFiles();
            filteredSongs = songs;
            // With no cached songs before this search, the list gets its adapter now.
            if (adapter == null) setupRecyclerView();
            // Applies the adapter's filter with the search text, so the rows shown follow the key
            // that was searched.
            adapter.getFilter().filter(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each song's audioPath to song.mp3 inside its folder and works out whether it is
     * downloaded. A song counts as downloaded when its zip file exists, or when only its encrypted
     * file exists, in which case the file is decrypted to the zip path first. With neither file,
     * downloaded is false.
     */
    public void prepareSongFiles() {
        for (int i = 0; i < songs.size(); i++) {
            songs.get(i).audioPath = songs.get(i).getFolderPath() + File.separator + "song.mp3";
            File decryptedFile = new File(songs.get(i).getZipPath());
            loadedIds.add(Integer.parseInt(songs.get(i).id));
            if (!decryptedFile.exists()) {
                File encryptedFile = new File(songs.get(i).getEncryptedPath());
                if (!encryptedFile.exists()) {
                    songs.get(i).downloaded = false;
                    continue;
                }
                if (!decryptedFile.exists()) {
                    FileStorage.decryptFile(this, encryptedFile, decryptedFile);
                }
            }
            songs.get(i).downloaded = true;
        }
    }

    public void setupRecyclerView() {
        // An empty list leaves adapter null, which is why the text watcher and the search path
        // check adapter before using it.
        if (songs.size() == 0)
            return;
        prepareSongFiles();
        layoutManager = new LinearLayoutManager(this);
        // The list_empty view is registered with EmptyRecyclerView, which uses it for the case
        // when the list has no rows.
        recyclerView.setEmptyView(findViewById(R.id.list_empty));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongSearchAdapter(this, songs);
        recyclerView.setAdapter(adapter);
    }
    public void stopPlayer(MediaPlayer mediaPlayer) {
        // A null player only produces the log line. An exception from stop or release is logged
        // instead of being thrown.
        Logger.debug("stopPlaying", "" + mediaPlayer);
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.error("ERR", "stopPlaying() = " + e.getMessage());
            }
        }
    }


    public void resetPlayingItem() {
        // Acts only when both playingPageIndex and selectedIndex are set, and reverts the playing
        // row to its unselected look with the play icon. Any exception, such as a missing layout
        // manager, is printed and ignored.
        if (ThemeManager.playingPageIndex != -1) {
            try {
                if (ThemeManager.selectedIndex != -1) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // getChildAt takes an index among the rows currently attached, so the adapter
                    // position is shifted by the first visible position. A row scrolled off screen
                    // gives null and is left as is.
                    int index = ThemeManager.selectedIndex - layoutManager.findFirstVisibleItemPosition();
                    View v = recyclerView.getChildAt(index);
                    // For example, with selectedIndex 12 and first visible position 10, the row
                    // reset is child 2.
                    Logger.error("UUU", "B IF index = " + ThemeManager.selectedIndex);

                    if (null == v) {
                        Logger.error("UUU", "IN IF v == null");
                    } else {
                        Logger.error("UUU", "IN IF v != null");
                        try {
                            v.findViewById(R.id.image_content).setSelected(false);
                            v.findViewById(R.id.tvUseMusic).setSelected(false);
                            ((ImageView) v.findViewById(R.id.ivPopularPlayPause)).setImageResource(R.drawable.icon_player_play);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only for IME_ACTION_DONE, which consumes the key even when the search is
     * refused. Other actions return false and are left to the default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (ConnectivityChecker.isConnected(SongSearchActivity.this)) {
                if (searchInput.getText().length() >= 3) {
                    // After the search starts, the soft keyboard is hidden from whichever view
                    // holds focus. If nothing has focus, the keyboard is left as it is.
                    searchSongs(searchInput.getText().toString());
                    try {
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null && getCurrentFocus() != null)
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(SongSearchActivity.this, "Enter atleast 3 letters to search", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(SongSearchActivity.this, getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Saves the download in FileStorage's data directory under the file name taken from the song's
     * encrypted path. Every callback finds the song again by its id, so they update the same
     * entries in filteredSongs.
     */
    public void downloadSong(final Song song) {
        final String songKey = song.id;
        DownloadRequest task = PRDownloader.download(song.thumbnailUrl, (new FileStorage()).getDataDir(), MyApplication.getFileName(song.getEncryptedPath())).build();
        task.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                markSongDownloading(songKey);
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
                // Integer percentage of bytes received; for example, 250 of 1000 bytes gives 250 *
                // 100 / 1000 = 25.
                long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                updateDownloadProgress(songKey, progressPercent);
                Logger.debug("OnProgressListener", "currentBytes :-  " + progress.currentBytes + "  totalBytes :-  " + progress.totalBytes);
            }
        });
        task.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                Logger.debug("OnProgressListener", "Complete");
                markSongDownloaded(songKey);
            }

            @Override
            public void onError(Error error) {
                Logger.debug("OnProgressListener", "Error");
                markSongNotDownloaded(songKey);
            }
        });
    }

    /**
     * Null cache data means no search has been saved yet, so nothing is parsed and no adapter is
     * created.
     */
    public void loadOfflineCache() {
        Logger.error("WWW", "manageOfflineCatData() called");
        String theme_data = ThemeFileStore.readThemeJson("searchlist");
        if (theme_data != null) {
            if (songs == null)
                songs = new ArrayList<>();
            songs.clear();
            songs.addAll(songParser.parseThemes(theme_data));
            filteredSongs = songs;
            setupRecyclerView();
        }
    }

    /**
     * Flags each song with a matching id as downloaded and refreshes the adapter for each match.
     * prepareSongFiles then rechecks every song on disk, which decrypts the newly downloaded
     * encrypted file into its zip path. Finally, adapter.songs is pointed back at songs when it is
     * non-null.
     */
    public final void markSongDownloaded(String songKey) {
        for (int i = 0; i < filteredSongs.size(); i++) {
            if (filteredSongs.get(i).id.equals(songKey)) {
                filteredSongs.get(i).downloaded = true;
                filteredSongs.get(i).downloading = false;
                adapter.notifyDataSetChanged();
            }
        }
        prepareSongFiles();
        if (adapter.songs != null) {
            adapter.songs = songs;
        }
    }

    /**
     * Called for each progress event, so the row stays in the downloading state with its latest
     * percentage.
     */
    public final void updateDownloadProgress(String songKey, long progressPercent) {
        for (int i = 0; i < filteredSongs.size(); i++) {
            if (filteredSongs.get(i).id.equals(songKey)) {
                filteredSongs.get(i).downloaded = false;
                filteredSongs.get(i).downloading = true;
                filteredSongs.get(i).progress = progressPercent;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs when the download starts or resumes, switching the matching songs to the downloading
     * state before any progress arrives.
     */
    public final void markSongDownloading(String songKey) {
        for (int i = 0; i < filteredSongs.size(); i++) {
            if (filteredSongs.get(i).id.equals(songKey)) {
                filteredSongs.get(i).downloaded = false;
                filteredSongs.get(i).downloading = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On a download error, both flags are cleared, so the matching songs show as neither
     * downloaded nor downloading.
     */
    public final void markSongNotDownloaded(String songKey) {
        for (int i = 0; i < filteredSongs.size(); i++) {
            if (filteredSongs.get(i).id.equals(songKey)) {
                filteredSongs.get(i).downloaded = false;
                filteredSongs.get(i).downloading = false;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
