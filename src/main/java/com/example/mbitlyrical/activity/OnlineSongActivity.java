/*
 * Shows the online song catalogue as one tab per category in a ViewPager, with a synthetic
 * Trending tab first. Categories come from stored tab JSON; when none is stored, one API request
 * is made, its response goes to ResponseParser, and loading is retried with further requests
 * disabled. Toolbar text and the music button depend on the addMusicClicked flag of the Unity
 * player activity, if one is registered. The activity registers itself in MyApplication while
 * alive. On pause it stops and releases the player held in ThemeManager and restores the play
 * state of the row that was playing.
 */
package com.example.mbitlyrical.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.model.CategoryInfo;
import app.util.Logger;
import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;

import app.pager.SongListFragment;
import app.player.ThemeManager;
import app.player.UiHandler;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ResponseParser;
import app.storage.ThemeFileStore;

import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.retrofit.APIClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class OnlineSongActivity extends AppCompatActivity {

    public ViewPager viewPager;

    public Toolbar toolbar;
    /**
     * Tab data in page order. The adapter reads it for the page count, titles and fragments, so it
     * must be filled before setupViewPager runs.
     */
    public ArrayList<CategoryInfo> categories;
    public ImageView backImage;
    public ImageView searchImage;
    public TabLayout tabLayout;
    public RelativeLayout loadingLayout;
    public Button musicButton;
    public TextView titleText;
    @Override
    public void onBackPressed() {
        // Both the toolbar navigation and the back image route through here, so every way out of
        // this screen sends this message to the Unity LoadTemplate object before finishing.
        UnityPlayer.UnitySendMessage("LoadTemplate", "ReturnWithoutAnyChanges", "");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sound);
        // Cleared in onDestroy only while it still points at this instance, so an older instance
        // being destroyed does not clear a newer one.
        MyApplication.onlineSongActivity=this;
        try {
            // Any value other than "off", in any letter case, is passed to the banner loader as
            // the tag, including the default "0". Exceptions are only printed, so ad setup never
            // stops the rest of onCreate.
            String tag = RemoteConfig.getInstance(this).getString("tag_banner_online_song", "0");
            if (!tag.equalsIgnoreCase("off")) {
                BannerAdLoader bannerAdLoader = new BannerAdLoader();
                bannerAdLoader.loadBanner(this, R.id.ad_view_container, tag);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
        new UiHandler();
        toolbar = findViewById(R.id.toolbar);
        loadingLayout = findViewById(R.id.rl_load_sound_activity);
        tabLayout = findViewById(R.id.tab_layout);
        musicButton = findViewById(R.id.btnMusic);
        titleText = findViewById(R.id.tvTitle);

        setSupportActionBar(toolbar);
        // The title comes from the custom tvTitle view instead of the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // If addMusicClicked is true, the title reads Select Music and the music button is shown.
        // If it is false, the title reads Select Lyrics and the button is hidden. With no Unity
        // activity registered, the layout's own defaults stay.
        if (MyApplication.unityPlayerActivity != null) {
            if(!MyApplication.unityPlayerActivity.addMusicClicked){
                titleText.setText("Select Lyrics");
            }else{
                titleText.setText("Select Music");
            }
            if (MyApplication.unityPlayerActivity.addMusicClicked) {
                musicButton.setVisibility(View.VISIBLE);
            } else {
                musicButton.setVisibility(View.GONE);
            }
        }

        backImage = findViewById(R.id.img_back);
        searchImage = findViewById(R.id.img_search);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens only when a stored searchlist theme JSON exists. This screen
                // finishes when it does.
                String searchList = ThemeFileStore.readThemeJson("searchlist");

                if (searchList != null)
                {
                    Intent songSearch = new Intent(OnlineSongActivity.this, SongSearchActivity.class);
                    startActivity(songSearch);
                    finish();
                }else {
                    Toast.makeText(OnlineSongActivity.this,"Search list Empty !",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // True allows a single API fetch if no tab JSON is stored yet.
        loadCategories(true);

        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlineSongActivity.this, LocalMusicPagerActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Rebuilds categories from stored tab JSON and sets up the pager. If parsing returns null, the
     * list is left empty, the pager is not set up and the loader stays visible. If nothing is
     * stored, the flag decides between fetching from the API and hiding the loader.
     */
    public final void loadCategories(final boolean canCallCategoryApi){
        String offlineCat = ThemeFileStore.readTabJson();
        Logger.debug("offlineCat", "offlineCat : "+offlineCat);
        if (offlineCat != null) {
            ArrayList<CategoryInfo> offLineCategories = ThemeFileStore.parseCategoryList(offlineCat);
            categories = new ArrayList<>();
            categories.clear();

            if (offLineCategories != null) {
                // Placeholder with id, parent id and total count all "-1". For example, three
                // stored categories give four tabs, with Trending at index 0.
                CategoryInfo trending = new CategoryInfo();
                trending.setName("Trending");
                trending.setId("-1");
                trending.setParentId("-1");
                trending.setTotalCount("-1");
                categories.add(trending);
                categories.addAll(offLineCategories);
                setupViewPager();
            }
        } else {
            if (canCallCategoryApi){
                fetchCategories();
            }else {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the device type, "0", the saved language id list (falling back to the default ids) and
     * a fixed timestamp argument, then handles the result asynchronously.
     */
    public final void fetchCategories() {
        APIClient.ApiInterface apiService = APIClient.getClient().create(APIClient.ApiInterface.class);

        String selectedLanguages = PrefStore.getInstance(this).getString("pref_key_language_list", FileStorage.defaultLanguageIds);
        Call<JsonObject> call = apiService.getCategoryList(FileStorage.deviceType, "0", selectedLanguages, "2018-10-08 22:26:23");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The Gson body is re-serialised into an org.json object for ResponseParser.
                // Loading is then retried with false, so if still no tab JSON is stored, the
                // loader is hidden instead of another request being made.
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                        new ResponseParser().processResponse(object, OnlineSongActivity.this);
                        Logger.debug("RetrofitResponce", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadCategories(false);
                } else {
                    // Non-2xx replies are wrapped in HttpException and take the same toast and
                    // fallback path as network errors.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // With no stored categories the loader gives way to a message.
                Toast.makeText(OnlineSongActivity.this, getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
                loadCategories(false);
            }
        });
    }

    /**
     * setupWithViewPager must run before the loop, because it creates the tabs from the adapter's
     * titles that the custom views then replace. The offscreen limit equals the category count, so
     * once created, every tab's fragment is kept.
     */
    public void setupViewPager() {
        Logger.debug("setLayout", "setLayout");
        viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter mainAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setAdapter(mainAdapter);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(mainAdapter.createTabView(i));
        }
        tabLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }



    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Publishes the selected tab index through a static field of SongListFragment.
            SongListFragment.defaultPosition = position;
        }
    }

    /**
     * Reads the activity's categories list directly for every callback, so the list must not
     * change size while the pager is attached.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }


        @Override
        public int getCount() {
            Logger.debug("CategorySize", categories.size()+"");
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (categories != null && categories.size() > 0) {
                    return new SongListFragment(categories.get(position),position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        /**
         * Each tab shows its category name in tvThemeName of the inflated item layout.
         */
        public View createTabView(int position) {
            View tabView = LayoutInflater.from(OnlineSongActivity.this).inflate(R.layout.music_category_items, null);
            TextView tabText = tabView.findViewById(R.id.tvThemeName);
            tabText.setText(categories.get(position).getName());
            return tabView;
        }
    }

    /**
     * A null player is ignored. Any exception from stop or release is swallowed, for example the
     * IllegalStateException MediaPlayer throws when stopped in an invalid state.
     */
    public void releasePlayer(MediaPlayer player) {
        Logger.debug("stopPlaying", "" + player);
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception ee) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MyApplication.onlineSongActivity == this) MyApplication.onlineSongActivity = null;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops shared playback first, then clears the playing row's visual
        // state. Any failure in the reset is only printed.
        releasePlayer(ThemeManager.player);
        try {
            resetPlayingItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   /**
    * Does nothing unless a page index is recorded as playing and an item index is selected.
    */
   public void resetPlayingItem(){
        if(ThemeManager.playingPageIndex != -1) {
            try {
                // The fragment is looked up by the tag the pager adapter gives it, built from the
                // prefix, the pager id and the page index. If the page was never created, the lookup
                // yields null and nothing is reset.
                SongListFragment page = (SongListFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + ThemeManager.playingPageIndex);
                if (page == null) {
                    return;
                }
                if (ThemeManager.selectedIndex == -1)return;
                if(page.recyclerView.getLayoutManager()==null)return;
                // RecyclerView children are only the attached rows, so the adapter index is
                // shifted by the first visible position. For example, selectedIndex 7 with first
                // visible 5 gives child 2. A row scrolled off screen gives an out-of-range index,
                // for which getChildAt returns null.
                View row = page.recyclerView.getChildAt(ThemeManager.selectedIndex - ((LinearLayoutManager) page.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                Logger.verbose("UUU","B IF index = "+ThemeManager.selectedIndex);
                if (row != null) {
                    Logger.verbose("UUU","IN IF v != null");
                    try{
                        // Restores the idle look by deselecting the image and the use-music button
                        // and showing the play icon.
                        row.findViewById(R.id.image_content).setSelected(false);
                        row.findViewById(R.id.tvUseMusic).setSelected(false);
                        ((ImageView)row.findViewById(R.id.ivPopularPlayPause)).setImageResource(R.drawable.icon_player_play);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    Logger.verbose("UUU","IN IF v == null");

                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
   }

}
