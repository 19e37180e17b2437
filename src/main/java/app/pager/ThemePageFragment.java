/*
 * Shows one category of themes as a two-column grid inside a pager. The constructor packs the
 * category into arguments, and onCreate reads them back. LazyFragment calls onLazyLoad when the
 * page is first visible. loadContent then reads a cached JSON list through ThemeFileStore into
 * offlineList, copies it into themes and builds the grid in setupAdapter. The scroll listener
 * calls loadMore at the end of the list. The Retrofit response goes to appendThemes, which appends
 * to the category and "searchlist" cache files and reloads the list. The download methods find
 * items by file name and update their flags and any bound view holder.
 */
package app.pager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.CategoryInfo;
import app.model.ThemeItem;
import app.music.list.VideoListAdapter;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;
import app.util.Logger;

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

public class ThemePageFragment extends LazyFragment {
    public ArrayList<ThemeItem> themes = new ArrayList<>();
    /**
     * Set in onAttach and used for the adapter, toasts and preferences.
     */
    public Context context;
    public RelativeLayout loadingLayout;
    public RecyclerView recyclerView;
    public String categoryName;
    /**
     * Saved under "categoryType". The value 0 selects the "What's New" cache instead of the
     * category cache.
     */
    public int pageIndex = -1;
    public GridLayoutManager gridLayoutManager;
    public VideoListAdapter themeAdapter;
    /**
     * Items parsed from the cache file. Its size gives the next page number and is compared with
     * totalCount to decide whether paging continues.
     */
    public ArrayList<ThemeItem> offlineList = new ArrayList<>();
    public int categoryId;
    /**
     * -1 counts as an unknown total, and loadOfflineCategory then marks the category fully loaded.
     */
    public int totalCount;
    /**
     * Paging from the scroll listener runs only while this is false. It is set true once an
     * appended page completes the category and set false after a failed request, so a failed page
     * is retried on the next scroll to the end.
     */
    public boolean allLoaded = true;
    /**
     * True from the start of loadMore until a response is handled, so the scroll listener does not
     * start a second request meanwhile.
     */
    public boolean isLoadingMore = false;
    /**
     * Set true by a failed request and false by a successful response.
     */
    public boolean loadFailed = false;
    // Constructor
    public ThemePageFragment() {
    }

    /**
     * parseInt throws NumberFormatException when the id or the total count is not a decimal
     * integer. The values are also kept as arguments, which onCreate reads back when the system
     * recreates the page with the empty constructor.
     */
    public ThemePageFragment(CategoryInfo categoryInfo, int pageIndex) {
        super();
        categoryName = categoryInfo.getName();
        categoryId = Integer.parseInt(categoryInfo.getId());
        totalCount = Integer.parseInt(categoryInfo.getTotalCount());
        this.pageIndex = pageIndex;
        Bundle arguments = new Bundle();
        arguments.putString("categoryName", categoryName);
        arguments.putInt("categoryId", categoryId);
        arguments.putInt("totalCount", totalCount);
        arguments.putInt("categoryType", pageIndex);
        setArguments(arguments);
    }

    // Lifecycle
    // Step-1
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        PrefStore.getInstance(context);
    }

    // Step-2
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments were set. A missing int
        // key reads as 0.
        categoryName = requireArguments().getString("categoryName");
        categoryId = requireArguments().getInt("categoryId");
        totalCount = requireArguments().getInt("totalCount");
        pageIndex = requireArguments().getInt("categoryType");
    }

    // Step-3
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        Logger.debug("VideoAds","onCreateView");

        View rootView = getLayoutInflater().inflate(R.layout.fragment_theame_page, container, false);

        loadingLayout = rootView.findViewById(R.id.rl_loading_pager);
        recyclerView = rootView.findViewById(R.id.rv_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        initViews();

        return rootView;

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // Step-4
    public final void initViews() {

    }

    @Override
    public void onLazyLoad() {
        // Runs once for each created view, when that view first becomes visible.
        loadContent();
    }

    /**
     * Page 0 always re-reads the "What's New" cache. Other pages read the category cache only
     * while themes is empty, and otherwise rebuild the adapter from the list already held.
     */
    public final void loadContent() {
        // Page 0 is treated as "What's New" whatever its category.
        if (pageIndex == 0) {
            loadWhatsNew();
        } else {
            if (themes != null && themes.size() == 0) {
                loadOfflineCategory();
            } else {
                // When themes already holds items, for example when the view is created again, the
                // grid is rebuilt from them without reading the cache.
                setupAdapter();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * themes becomes a new list object holding offlineList's items in order. Any reference
     * still held to the old list no longer sees later changes.
     */
    public final void refreshOfflineList(){
       try {
           themes = new ArrayList<>();
           themes.clear();
           for (int i = 0; i < offlineList.size(); i++) {
               themes.add(offlineList.get(i));
           }
       }catch (Exception e){
           e.printStackTrace();
       }


    }

    /**
     * Fetches the page after those already held. The response is parsed and handed to
     * appendThemes.
     */
    public void loadMore(){
            isLoadingMore = true;
            Logger.info("RetrofitResponce", "loadMore");
            APIClient.ApiInterface apiService = APIClient.getClient().create(APIClient.ApiInterface.class);
            Logger.info("CategoryId", " " + categoryId);

            // Falls back to FileStorage.defaultLanguageIds when no language list is stored.
            String languageIds = PrefStore.getInstance(context).getString("pref_key_language_list", FileStorage.defaultLanguageIds);

            // The next page after the pages already held; the home list is page 0.
            String page = "" + offlineList.size() / Integer.parseInt(FileStorage.defaultCount);
            Call<JsonObject> jsonObjectCall = apiService.loadMoreList(FileStorage.defaultCount, page, languageIds, "" + categoryId);
            jsonObjectCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A non-success HTTP status goes through the same failure path as a network
                    // error, wrapped in HttpException.
                    if (response.isSuccessful()) {

                        try {
                            loadFailed= false;
                            // Gson turns the body back into a string so that org.json can parse it
                            // for appendThemes.
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                            appendThemes(jsonObject);
                            Logger.info("RetrofitResponce", jsonObject.toString());
                        } catch (JSONException e) {
                            // A parse failure clears isLoadingMore but leaves allLoaded unchanged.
                            isLoadingMore = false;
                            e.printStackTrace();
                        }
                    } else {
                        onFailure(call, new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The same message is shown for HTTP error statuses.
                    Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                    isLoadingMore = false;
                    allLoaded = false;
                    loadFailed = true;
                    themeAdapter.notifyItemChanged(themes.size());
                }
            });

    }

    /**
     * When there is no cached file, nothing changes and the loading view stays visible.
     */
    public final void loadOfflineCategory() {
        Logger.debug("WWW", "loadOfflineCategory() called");
        String cachedJson = ThemeFileStore.readThemeJson(categoryName);
        if (cachedJson != null) {
            offlineList = new ArrayList<>();
            offlineList.addAll(ThemeFileStore.parseThemeList(cachedJson));
            // For example, totalCount 50 with 50 cached items sets allLoaded true. With 24 cached
            // items it sets allLoaded false, and paging becomes possible.
            if (totalCount == -1 || offlineList.size() == totalCount) {
                allLoaded = true;
            } else
                allLoaded = false;
            // This must run before setupAdapter, which returns early while themes is empty.
            refreshOfflineList();
            loadingLayout.setVisibility(View.GONE);
            setupAdapter();
        }
    }

    /**
     * Marks every non-ad item whose file name matches, ignoring case, as downloaded. Items with no
     * bound holder only get their flags changed.
     */
    public void markDownloadComplete(String fileName) {
        if (gridLayoutManager != null && themeAdapter != null) {
            if (recyclerView != null) {
                for (int i = 0; i < themes.size(); i++) {
                    if (i <= themes.size() - 1)
                        if (!themes.get(i).isAd())
                            if (themes.get(i).getFileName().equalsIgnoreCase(fileName)) {
                                themes.get(i).setDownloading(false);
                                themes.get(i).setDownloaded(true);
                                VideoListAdapter.VideoHolder videoHolder = (VideoListAdapter.VideoHolder) recyclerView.findViewHolderForAdapterPosition(i);
                                if (videoHolder != null) {
                                    videoHolder.loadingIndicator.setVisibility(View.GONE);
                                    videoHolder.counterText.setVisibility(View.GONE);
                                    videoHolder.downloadMask.setVisibility(View.GONE);
                                    videoHolder.downloadIcon.setVisibility(View.GONE);
                                    videoHolder.useThemeIcon.setVisibility(View.VISIBLE);
                                }
                            }
                }
            }
        }
    }

    /**
     * Clears both download flags of each matching non-ad item and shows its download icon again.
     */
    public void resetDownloadState(String fileName) {
        if (gridLayoutManager != null && themeAdapter != null) {
            if (recyclerView != null) {
                for (int i = 0; i < themes.size(); i++) {
                    if (i <= themes.size() - 1)
                        if (!themes.get(i).isAd())
                            if (themes.get(i).getFileName().equalsIgnoreCase(fileName)) {
                                themes.get(i).setDownloading(false);
                                themes.get(i).setDownloaded(false);
                                VideoListAdapter.VideoHolder videoHolder = (VideoListAdapter.VideoHolder) recyclerView.findViewHolderForAdapterPosition(i);
                                if (videoHolder != null) {
                                    videoHolder.loadingIndicator.setVisibility(View.GONE);
                                    videoHolder.counterText.setVisibility(View.GONE);
                                    videoHolder.downloadMask.setVisibility(View.GONE);
                                    videoHolder.downloadIcon.setVisibility(View.VISIBLE);
                                    videoHolder.useThemeIcon.setVisibility(View.GONE);
                                }
                            }
                }
            }
        }
    }

    /**
     * A non-ad item counts as downloaded when both decrypted files exist, or failing that both
     * downloaded files exist. Otherwise its flag is cleared. Ad items are left as they are.
     */
    public final void checkLocalFiles() {
        File zipLocalFile;
        File bundleLocalFile;
        for (int i = 0; i < themes.size(); i++) {

            if(!themes.get(i).isAd()){
                zipLocalFile = new File(themes.get(i).getDecryptedArchivePath());
                bundleLocalFile = new File(themes.get(i).getDecryptedVideoPath());
                String zipName = themes.get(i).getArchiveFilePath();
                String bundleName = themes.get(i).getVideoFilePath();
                Logger.verbose("VVB", "zipLocalFile :  " + zipName);
                Logger.verbose("VVB", "bundleLocalFile :  " + bundleName);
                if (zipLocalFile.exists() && bundleLocalFile.exists()) {
                    themes.get(i).setDownloaded(true);
                }else {
                    File zipDownloadedFile = new File(themes.get(i).getArchiveFilePath());
                    File bundleDownloadedFile = new File(themes.get(i).getVideoFilePath());
                    if (zipDownloadedFile.exists() && bundleDownloadedFile.exists()) {
                        themes.get(i).setDownloaded(true);
                    }else {
                        themes.get(i).setDownloaded(false);
                    }
                }
            }


        }
    }

    /**
     * offlineList is replaced before parsing. When parsing returns null, offlineList stays empty,
     * themes keeps its old items and the loading view stays visible.
     */
    public final void loadWhatsNew() {
        Logger.debug("EEE", "CategoryName = " + categoryName);

        String cachedJson = ThemeFileStore.readThemeJson("What's New");
        if (cachedJson != null) {
            offlineList = new ArrayList<>();
            ArrayList<ThemeItem> cachedThemes = ThemeFileStore.parseThemeList(cachedJson);
            if (cachedThemes != null) {
                Logger.debug("EEE", "NTRead!=null");

                offlineList.addAll(cachedThemes);
                refreshOfflineList();
                loadingLayout.setVisibility(View.GONE);
                setupAdapter();
            }
        } else {
                // No cached file shows a toast and leaves the loading view visible.
                Toast.makeText(this.context, context.getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * On an empty themes this returns before gridLayoutManager and themeAdapter are created.
     * While they stay null, the download update methods do nothing.
     */
    public final void setupAdapter() {

        Logger.debug("TTT", "setupAdapter() called");
        if (themes.size() == 0)
            return;

        // Runs before the adapter is created, so the first bind already sees the downloaded flags.
        checkLocalFiles();

        Logger.debug("TTT","settingAdapter -->> mMusicDatas Loop");

        gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ThemePageFragment.GridSpacingDecoration(16));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        themeAdapter = new VideoListAdapter(context, themes,false,ThemePageFragment.this);
        recyclerView.setAdapter(themeAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if(layoutManager != null){
                    // Stores the last visible position under categoryName so that scrollToPosition below can restore it when the
                    // adapter is rebuilt.
                    MyApplication.bucketIndexMap.put(categoryName, layoutManager.findLastVisibleItemPosition());
                }

                Logger.info("metchList", totalCount + "    " + offlineList.size());
                // Paging needs allLoaded to be false. For example, totalCount 50 with 50 items in
                // offlineList never pages, while 24 of 50 does once the last completely visible position reaches the last index.
                if (!isLoadingMore && !allLoaded && categoryId != -1 && totalCount != offlineList.size()) {
                    if (layoutManager != null) {
                        // Here do the pagination
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == themes.size() - 1) {
                            loadMore();
                        }
                    }
                }

            }
        });

        // Any exception from the lookup or the call falls back to scrollToPosition(0).
        try{
            // A category with no saved position gives null. Unboxing that null throws
            // NullPointerException, which the catch turns into position 0.
            recyclerView.scrollToPosition(MyApplication.bucketIndexMap.get(categoryName));
        } catch (Exception e){
            recyclerView.scrollToPosition(0);
            e.printStackTrace();
        }

        // View type 0 takes one of the two spans, so two items share a row. Types 1 and 4 take
        // both spans and fill a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = themeAdapter.getItemViewType(position);
                switch (viewType) {
                    case 0:
                        return 1;
                    case 1:
                    case 4:
                        return 2;
                }
                return -1;
            }
        });
    }


    /**
     * Only positions from the first to the last visible one are scanned, and both must differ from NO_POSITION. Items
     * outside that range keep their previous progress. Progress is truncated, so 45.9 becomes 45.
     */
    public void updateDownloadProgress(String fileName, float progress) {
        // Unlike showDownloadStart, only the visible positions are scanned.
        if (gridLayoutManager != null && themeAdapter != null) {
            int startPos = gridLayoutManager.findFirstVisibleItemPosition();
            int endPos = gridLayoutManager.findLastVisibleItemPosition();

            if (startPos != RecyclerView.NO_POSITION && endPos != RecyclerView.NO_POSITION) {
                if (recyclerView != null) {
                    for (int i = startPos; i <= endPos; i++) {
                        // This guards get(i) when the visible range reaches past the end of
                        // themes.
                        if(i<=themes.size()-1)
                        if(!themes.get(i).isAd())
                            if (themes.get(i).getFileName().equalsIgnoreCase(fileName)) {
                                // Marks the item as downloading so that a later rebind reflects
                                // it. The holder is updated directly when bound.
                                themes.get(i).setDownloading(true);
                                themes.get(i).setDownloaded(false);
                                themes.get(i).setProgress((int) progress);
                                VideoListAdapter.VideoHolder videoHolder = (VideoListAdapter.VideoHolder) recyclerView.findViewHolderForAdapterPosition(i);
                                if (videoHolder != null) {
                                    videoHolder.loadingIndicator.setVisibility(View.VISIBLE);
                                    videoHolder.counterText.setVisibility(View.VISIBLE);
                                    videoHolder.counterText.setText("" + (int) progress);
                                    videoHolder.downloadIcon.setVisibility(View.GONE);
                                }
                            }
                    }

                }
            }
        }
    }


    /**
     * Scans all themes, not only visible ones. It resets progress to 0 and shows the loading
     * indicator for each matching non-ad item.
     */
    public void showDownloadStart(String fileName) {

        Logger.debug("BF", "onProgress() called AnimFileName = " + fileName);

        if (gridLayoutManager != null && themeAdapter != null) {
            for (int i = 0; i < themes.size(); i++) {
                if (i <= themes.size() - 1)
                    if(!themes.get(i).isAd())
                        if (themes.get(i).getFileName().equalsIgnoreCase(fileName)) {
                            themes.get(i).setDownloading(true);
                            themes.get(i).setDownloaded(false);
                            themes.get(i).setProgress(0);
                            VideoListAdapter.VideoHolder videoHolder = (VideoListAdapter.VideoHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            if (videoHolder != null) {
                                videoHolder.loadingIndicator.setVisibility(View.VISIBLE);
                                videoHolder.counterText.setVisibility(View.VISIBLE);
                                videoHolder.downloadIcon.setVisibility(View.GONE);
                            }
                        }
            }
        }

    }

    /**
     * Picks the column from whether the adapter position is even or odd. With spacing 16, the
     * outer edges get 16, the two inner halves of 8 add up to 16 between columns, and rows are
     * separated by 8 plus 8.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            Logger.info("lastPos", "" + (parent.getChildCount() - 1));
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
            if (position % 2 == 0) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing;
            }
        }
    }

    /**
     * Only the first element of "data" is used. A missing key throws JSONException, which is
     * logged, and nothing is written. Both caches are written before the category cache is read
     * back into offlineList and themes.
     */
    public final void appendThemes(JSONObject jObj) {
        if (jObj != null) {
            try {
                // These base paths are put in front of each theme's file names below.
                String mainCategoryPath = jObj.getString("category_path");
                String bundlePath = jObj.getString("bundle_path");
                String thumbL = jObj.getString("thumb_big_path");
                String thumbS = jObj.getString("thumb_small_path");
                String soundFile = jObj.getString("sound_path");

                JSONArray jData = jObj.getJSONArray("data");
                JSONObject jdataObj = jData.getJSONObject(0);
                JSONArray jsonArray = jdataObj.getJSONArray("themes");

                String categoryJson = ThemeFileStore.readThemeJson(categoryName);
                String searchList = ThemeFileStore.readThemeJson("searchlist");

                Logger.info("loadMoreData", "" + jsonArray.length());
                // The existing cached arrays are parsed so that the new themes are appended after
                // them.
                JSONArray newJsonArrayForTheme = new JSONArray(categoryJson);
                JSONArray searchJsonArray = new JSONArray(searchList);

                Logger.info("loadMoreData", "" + newJsonArrayForTheme.length());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject singleDataObj = jsonArray.getJSONObject(i);

                    String bundleName = singleDataObj.getString("Theme_Bundle");
                    String thumbLName = singleDataObj.getString("Thumnail_Big");
                    String thumbSName = singleDataObj.getString("Thumnail_Small");
                    String soundFileName = singleDataObj.getString("SoundFile");

                    // Each name becomes its base path plus the name, for example "p/" and "a.zip"
                    // give "p/a.zip".
                    singleDataObj.put("Theme_Bundle", bundlePath + bundleName);
                    singleDataObj.put("Thumnail_Big", thumbL + thumbLName);
                    singleDataObj.put("Thumnail_Small", thumbS + thumbSName);
                    singleDataObj.put("SoundFile", soundFile + soundFileName);

                    // jsonArray.get(i) is the same object as singleDataObj, so the entries with
                    // full paths are what get stored.
                    newJsonArrayForTheme.put(jsonArray.get(i));
                    searchJsonArray.put(jsonArray.get(i));
                }
                Logger.info("loadMoreData", "" + newJsonArrayForTheme.length());

                // The category cache is saved first and then read back below, so offlineList
                // matches the file.
                ThemeFileStore.saveJsonFile(newJsonArrayForTheme.toString(), categoryName);
                ThemeFileStore.saveJsonFile(searchJsonArray.toString(), "searchlist");

                String savedCategoryJson = ThemeFileStore.readThemeJson(categoryName);
                Logger.info("loadMoreData", savedCategoryJson);
                if (savedCategoryJson != null) {
                    if (offlineList != null) {
                        offlineList.clear();
                    }
                    offlineList = new ArrayList<>();
                    offlineList.addAll(ThemeFileStore.parseThemeList(savedCategoryJson));
                    refreshOfflineList();
                    checkLocalFiles();
                    // Runs after checkLocalFiles, so the rebound cells show current download
                    // flags.
                    themeAdapter.notifyDataSetChanged();
                    // For example, 48 of 50 keeps paging on, and 50 of 50 stops it.
                    allLoaded = offlineList.size() == totalCount;
                    isLoadingMore = false;
                    Logger.info("afterAddData", "" + themes.size());
                }

                Logger.info("newJsonArray", newJsonArrayForTheme.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
