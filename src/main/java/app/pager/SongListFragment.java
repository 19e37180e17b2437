/*
 * Shows one category of online songs in a RecyclerView: it fills the list from a cached theme JSON
 * file and appends a page fetched over Retrofit when the user scrolls to the bottom. onLazyLoad
 * calls refreshContent, which either reads the cache through loadOfflineSongs or rebuilds the
 * list. setupRecyclerView checks each song's files with updateLocalPaths, inserts placeholder
 * entries, and installs the adapter and a scroll listener that calls loadMoreSongs. startDownload
 * runs a PRDownloader request whose callbacks reach the setSong methods, which change flags on
 * matching songs and refresh the adapter. The songs list, adapter, isLoading and allLoaded are
 * shared by these paths, and adapter is only assigned in setupRecyclerView.
 */
package app.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.CategoryInfo;
import app.model.Song;
import app.music.list.SongListAdapter;
import app.player.ThemeManager;
import app.player.UiHandler;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;
import app.util.Logger;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import com.example.mbitlyrical.activity.OnlineSongActivity;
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

/**
 * 在线歌曲的分类列表页
 */
public class SongListFragment extends LazyFragment {

    /**
     * Set by the constructor and -1 otherwise. In loadOfflineSongs, 0 selects the "What's New"
     * cache name, and the value is also passed to adapter.setPageIndex.
     */
    public int position = -1;
    public static int defaultPosition = -1;

    /**
     * Assigned in onAttach. Used for Toasts, preferences, the adapter, the layout manager and file
     * decryption.
     */
    public Context context;
    /**
     * Serves as the cache file name, the adapter page key and the key in
     * MyApplication.bucketIndexMap.
     */
    public String categoryName;

    // 数据：音频列表
    public ArrayList<Song> songs = new ArrayList<>();

    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public SongListAdapter adapter;

    public OnlineSongActivity activity;
    /**
     * Sent as a string to loadMoreList. The scroll listener requests no page while it is -1.
     */
    public int categoryId;
    /**
     * Expected total for the category. In loadOfflineSongs, -1 counts as complete. The scroll
     * listener compares it with songs.size(), which also counts placeholders.
     */
    public int themeCount;
    public LinearLayoutManager layoutManager;
    /**
     * Starts true, so no page is requested until loadOfflineSongs finds a partial cache or a
     * request fails.
     */
    public boolean allLoaded = true;

    public static String getCategoryName(SongListFragment songListFragment) {
        return songListFragment.categoryName;
    }

    public static boolean isLoading(SongListFragment songListFragment) {
        return songListFragment.isLoading;
    }

    /**
     * Returns the value it just wrote.
     */
    public static boolean setLoading(SongListFragment songListFragment, boolean loading) {
        songListFragment.isLoading = loading;
        return loading;
    }

    public static int getCategoryId(SongListFragment songListFragment) {
        return songListFragment.categoryId;
    }

    public static int getThemeCount(SongListFragment songListFragment) {
        return songListFragment.themeCount;
    }

    /**
     * Static forwarders called from the anonymous download and Retrofit callbacks with
     * SongListFragment.this. Each one only delegates to the matching instance method.
     */
    public static void onDownloadComplete(SongListFragment songListFragment, String id) {
        songListFragment.setSongDownloaded(id);
    }

    public static void onDownloadError(SongListFragment songListFragment, String id) {
        songListFragment.setSongNotDownloaded(id);
    }

    public static void onDownloadProgress(SongListFragment songListFragment, String id, long percent) {
        songListFragment.setSongProgress(id, percent);
    }

    public static void onDownloadStart(SongListFragment songListFragment, String id) {
        songListFragment.setSongDownloading(id);
    }

    public static void onLoadMoreSuccess(SongListFragment songListFragment, JSONObject response) {
        songListFragment.appendLoadedSongs(response);
    }

    /**
     * Set when a page request starts. Cleared on failure, on a JSON error or after a successful
     * append. It keeps the scroll listener from starting a second request.
     */
    public boolean isLoading = false;

    /**
     * Set when a request fails and cleared when a successful response arrives.
     */
    public boolean loadFailed = false;

    /**
     * Turns cached theme JSON into Song objects, for both the offline cache and a freshly saved
     * page.
     */
    public ThemeManager songParser = new ThemeManager();

    /**
     * Leaves categoryName null and categoryId and themeCount at 0, so loadMoreSongs would send
     * category "0".
     */
    public SongListFragment() {
        new UiHandler();
    }

    /**
     * Both numbers go through Integer.parseInt, which throws NumberFormatException on text that
     * isn't a number. For example, a total count of "-1" gives themeCount -1, which
     * loadOfflineSongs treats as complete.
     */
    public SongListFragment(CategoryInfo categoryInfo, int position) {
        this();
        categoryName = categoryInfo.getName();
        categoryId = Integer.parseInt(categoryInfo.getId());
        this.position = position;
        themeCount = Integer.parseInt(categoryInfo.getTotalCount());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cast throws ClassCastException unless getActivity() returns an OnlineSongActivity.
        this.activity = (OnlineSongActivity) getActivity();
        PrefStore.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_blank, viewGroup, false);
        loadingLayout = view.findViewById(R.id.rl_loading_pager);
        recyclerView = view.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 懒加载
     */
    @Override
    public void onLazyLoad() {
        // Runs on the first lazy load and fills the list from the cache or from the songs already
        // held.
        refreshContent();
    }

    /**
     * The file is saved in FileStorage's data directory under the name MyApplication.getFileName
     * derives from the song's encrypted path, and the source is song.thumbnailUrl. Each callback
     * finds the row again by songId.
     */
    public void startDownload(Song song) {
        String songId = song.id;
        String urlPrefix = song.thumbnailUrl;
        String str = new FileStorage().getDataDir();
        String filename = MyApplication.getFileName(song.getEncryptedPath());

        // Listeners are attached after build() and before start(), so none of the request's events
        // are missed.
        DownloadRequest r = PRDownloader.download(urlPrefix, str, filename).build();

        r.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                onDownloadStart(SongListFragment.this, songId);
            }
        });

        // Pause and cancel do nothing, so the row keeps its last downloading state and progress.
        r.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
            }
        });

        r.setOnCancelListener(new OnCancelListener() {
        });

        r.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // Multiplies before dividing so the integer result is not truncated to 0. For
                // example, 512000 of 2048000 bytes give 25. If totalBytes is 0, the long division throws
                // ArithmeticException.
                long percent = (progress.currentBytes * 100L) / progress.totalBytes;
                onDownloadProgress(SongListFragment.this, songId, percent);
                Logger.debug("OnProgressListener", "currentBytes :-  "  + progress.currentBytes + "  totalBytes :-  " +  progress.totalBytes );
            }
        });

        // Completion marks the song downloaded and an error marks it not downloaded. Both clear
        // its downloading flag.
        r.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                Logger.debug("OnProgressListener", "Complete");
                SongListFragment.onDownloadComplete(SongListFragment.this, songId);
            }

            @Override
            public void onError(Error error) {
                Logger.debug("OnProgressListener", "Error");
                onDownloadError(SongListFragment.this, songId);
            }
        });
    }

    /**
     * 刷新内容：列表为空时读取本地缓存，否则直接显示列表
     */
    public void refreshContent() {
        // An empty list means nothing has been shown yet, so the cache is read. If no cache file
        // exists, the loading layout stays visible.
        if (songs != null && songs.size() == 0) {
            loadOfflineSongs();
        } else {
            setupRecyclerView();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void loadMoreSongs() {
        isLoading = true;
        Logger.debug("RetrofitResponce", "loadMore");
        // Builds the Retrofit service for each request. Results arrive through enqueue callbacks.
        APIClient.ApiInterface apiInterface = APIClient.getClient().create(APIClient.ApiInterface.class);
        Logger.debug("CategoryId", " " + categoryId);
        // The language list comes from preferences, with FileStorage.defaultLanguageIds as its default.
        String selectedLanguages = PrefStore.getInstance(this.context).getString("pref_key_language_list", FileStorage.defaultLanguageIds);
        // Arguments are the page size, the literal "1", the selected language ids and the category
        // id as text.
        apiInterface.loadMoreList(FileStorage.defaultCount, "1", selectedLanguages, categoryId + "").enqueue(new Callback<JsonObject>() {
            @Override // retrofit2.Callback
            public void onFailure(Call<JsonObject> call, Throwable th) {
                // On failure the list is marked incomplete and loadFailed is set, and the footer row at
                // the current size is redrawn.
                Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                isLoading = false;
                allLoaded = false;
                loadFailed = true;
                adapter.notifyItemChanged(songs.size());
            }

            @Override // retrofit2.Callback
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Ignores the response if the fragment has lost its context or is not added. An
                // error status fails the page as a failed request does, so it can be retried.
                if (context != null && isAdded() && response.isSuccessful()) {
                    try {
                        loadFailed = false;
                        // Round-trips the Gson body through a string to get an org.json object for
                        // appendLoadedSongs.
                        JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                        onLoadMoreSuccess(SongListFragment.this, object);
                        Logger.debug("RetrofitResponce", object.toString());
                    } catch (JSONException e) {
                        // A parse error only clears isLoading. allLoaded and the list stay as they
                        // were.
                        isLoading = false;
                        e.printStackTrace();
                    }
                } else if (context != null && isAdded()) {
                    onFailure(call, new HttpException(response));
                }
            }
        });
    }

    public void loadOfflineSongs() {
        Logger.info("WWW", "manageOfflineCatData() called");
        // Position 0 always reads the "What's New" cache, whatever the category name.
        String cacheName = this.position == 0 ? "What's New" : this.categoryName;
        String themeJson = ThemeFileStore.readThemeJson(cacheName);
        boolean complete = false;
        // With no cache file, nothing changes: the list stays empty and the loading view stays
        // shown.
        if (themeJson != null) {
            if (songs == null) {
                songs = new ArrayList<>();
            }
            songs.clear();
            this.songs.addAll(songParser.parseThemes(themeJson));
            // For example, themeCount 40 and 20 parsed songs give allLoaded false, so scrolling to
            // the end fetches more. A count of -1 or an exact match stops paging.
            if (themeCount == -1 || songs.size() == themeCount) {
                complete = true;
            }
            this.allLoaded = complete;
            loadingLayout.setVisibility(View.GONE);
            setupRecyclerView();
        }
    }

    /**
     * Called when a download completes. Marks the matching song downloaded and no longer
     * downloading.
     */
    public final void setSongDownloaded(String id) {
        for (int i = 0; i < songs.size(); i++) {
            // Placeholders sit in songs after setupRecyclerView, so they are skipped before their
            // id is compared. There is no break, so every matching entry is updated and
            // adapter.notifyDataSetChanged() runs once per match.
            if (!songs.get(i).isPlaceholder() && songs.get(i).id.equals(id)) {
                songs.get(i).downloaded = true;
                songs.get(i).downloading = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called on a download error. Clears both flags so the row shows as not downloaded.
     */
    public final void setSongNotDownloaded(String id) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isPlaceholder() && songs.get(i).id.equals(id)) {
                songs.get(i).downloaded = false;
                songs.get(i).downloading = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the latest percent and keeps the song in the downloading state. The whole list is
     * redrawn for each progress event.
     */
    public final void setSongProgress(String id, long progress) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isPlaceholder() && songs.get(i).id.equals(id)) {
                songs.get(i).downloaded = false;
                songs.get(i).downloading = true;
                songs.get(i).progress = progress;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called when a download starts or resumes. Marks the song downloading.
     */
    public final void setSongDownloading(String id) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isPlaceholder() && songs.get(i).id.equals(id)) {
                songs.get(i).downloaded = false;
                songs.get(i).downloading = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works out each song's download state from files on disk. If the zip file exists, the song is
     * downloaded. If only the encrypted file exists, it is decrypted into the zip path and the
     * song is marked downloaded. If neither exists, it is marked not downloaded.
     */
    public void updateLocalPaths() {
        for (int i = 0; i < songs.size(); i++) {
            // 拼接音频文件路径
            songs.get(i).audioPath = songs.get(i).getFolderPath() + File.separator + "song.mp3";

            File decryptedFile = new File(songs.get(i).getZipPath());
            if (!decryptedFile.exists()) {
                File encryptedFile = new File(songs.get(i).getEncryptedPath());
                if (!encryptedFile.exists()) {
                    songs.get(i).downloaded = false;
                    continue;
                } else if (!decryptedFile.exists()) {
                    // Decryption runs on the calling thread, once for each song that has only its
                    // encrypted file.
                    FileStorage.decryptFile(context, encryptedFile, decryptedFile);
                }
            }
            songs.get(i).downloaded = true;

        }

    }

    /**
     * Replaces songs with a copy that contains placeholders and binds a new adapter to that same
     * list. The setSong methods therefore change the objects the adapter shows.
     */
    public void setupRecyclerView() {
        updateLocalPaths();
        ArrayList<Song> currentDataSet = new ArrayList<>();
        // A placeholder follows source indices 1, 13, 26 and 38. For example, 20 songs give 22
        // rows, with placeholders at rows 2 and 15. A list of one song gets none.
        int i = 0;
        while (i < songs.size()) {
            currentDataSet.add(songs.get(i));
            Song song;
            if (i == 1) {
                song = new Song();
            } else if (i == 13) {
                song = new Song();
            } else if (i == 26) {
                song = new Song();
            } else if (i == 38) {
                song = new Song();
            } else {
                i++;
                continue;
            }
            song.setPlaceholder(true);
            currentDataSet.add(song);
            i++;
        }
        // Clearing empties the old list object before songs is pointed at the new one.
        songs.clear();
        songs = currentDataSet;

        adapter = new SongListAdapter(currentDataSet, context, this);
        // Tells the adapter which category and pager position it belongs to.
        adapter.setPageIndex(categoryName, position);

        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Each call to setupRecyclerView adds another listener to the same RecyclerView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (layoutManager != null) {
                    // Records the last visible position in MyApplication.bucketIndexMap under the
                    // category name on every scroll.
                    MyApplication.bucketIndexMap.put(getCategoryName(SongListFragment.this), layoutManager.findLastVisibleItemPosition());
                }
                Logger.verbose("VVV", "isLoading : " + isLoading(SongListFragment.this));
                Logger.verbose("VVV", "isLoaded : " + allLoaded);
                Logger.verbose("VVV", "CategoryId : " + getCategoryId(SongListFragment.this));
                Logger.verbose("VVV", "CategoryThemeCount : " + getThemeCount(SongListFragment.this));
                Logger.verbose("VVV", " mMusicDatas.size() : " + songs.size());
                // A page is requested only when no request is running, the category is incomplete
                // and paged, and the known total differs from the row count.
                if (!isLoading(SongListFragment.this) && !allLoaded && getCategoryId(SongListFragment.this) != -1 && getThemeCount(SongListFragment.this) != songs.size() && layoutManager != null) {
                    // Triggers only when the last completely visible row equals the last index of songs, so at
                    // most one request starts before isLoading is cleared.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == songs.size() - 1) {
                        loadMoreSongs();
                    }
                }
            }
        });
    }

    /**
     * Merges a fetched page into the category cache and the "searchlist" cache on disk, then
     * rebuilds songs from the saved category file. Each theme's relative paths are prefixed with
     * the base paths from the response.
     */
    public final void appendLoadedSongs(JSONObject response) {
        if (response != null) {
            try {
                // The values are discarded, but getString throws JSONException if either key is
                // missing, which stops the whole append.
                response.getString("category_path");
                String bundlePath = response.getString("bundle_path");
                String thumbBigPath = response.getString("thumb_big_path");
                response.getString("thumb_small_path");
                String soundPath = response.getString("sound_path");
                // Only the first element of "data" is read.
                JSONArray themes = response.getJSONArray("data").getJSONObject(0).getJSONArray("themes");
                // Both caches are read before the loop, and the new themes are appended to their
                // existing arrays.
                String categoryJson = ThemeFileStore.readThemeJson(categoryName);
                String searchJson = ThemeFileStore.readThemeJson("searchlist");
                Logger.debug("loadMoreData", themes.length() + "");
                JSONArray categoryThemes = new JSONArray(categoryJson);
                JSONArray searchThemes = new JSONArray(searchJson);
                Logger.debug("loadMoreData", categoryThemes.length() + "");
                for (int i = 0; i < themes.length(); i++) {
                    JSONObject theme = themes.getJSONObject(i);
                    String themeBundle = theme.getString("Theme_Bundle");
                    String thumbBig = theme.getString("Thumnail_Big");
                    String soundFile = null;
                    try {
                        // A missing SoundFile is only logged, and the item is still appended with
                        // soundFile left null.
                        soundFile = theme.getString("SoundFile");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // themes.get(i) below returns this same object, so the prefixed paths are
                    // what get appended to both caches.
                    theme.put("Theme_Bundle", bundlePath + themeBundle);
                    theme.put("Thumnail_Big", thumbBigPath + thumbBig);
                    try {
                        // If soundFile is null, string concatenation stores the sound path
                        // followed by the text "null".
                        theme.put("SoundFile", soundPath + soundFile);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    categoryThemes.put(themes.get(i));
                    searchThemes.put(themes.get(i));
                }
                Logger.debug("loadMoreData", categoryThemes.length() + "");
                // Each cache file is overwritten with its full merged array.
                ThemeFileStore.saveJsonFile(categoryThemes.toString(), categoryName);
                ThemeFileStore.saveJsonFile(searchThemes.toString(), "searchlist");
                // Reads the category file back, so the list reflects exactly what was saved.
                String savedJson = ThemeFileStore.readThemeJson(categoryName);
                Logger.debug("loadMoreData", savedJson);
                if (savedJson != null) {
                    if (this.songs != null) {
                        this.songs.clear();
                    }
                    // The new list is built without placeholders, and updateLocalPaths sets each
                    // song's download state.
                    this.songs = new ArrayList<>();
                    this.songs.addAll(songParser.parseThemes(savedJson));
                    updateLocalPaths();
                    this.adapter.notifyDataSetChanged();
                    // After one successful page allLoaded is true, so no further pages are
                    // requested until it is set false again.
                    this.allLoaded = true;
                    this.isLoading = false;
                    Logger.debug("afterAddData", this.songs.size() + "");
                }
                Logger.debug("newJsonArray", categoryThemes.toString());
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
