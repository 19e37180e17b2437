/*
 * Shows a two-tab picker, "Image" and "Video", whose pages are fragments held by a pager. onCreate
 * registers the activity in MyApplication so the crop screen can close it later, and shows or
 * hides a banner based on a remote tag. It then binds the views, links the tabs to the pager and
 * fills the pages. Leaving with back tells the Unity scene that nothing changed.
 */
package com.example.mbitlyrical.Videogallery.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.imageselect.ImageSelectFragment;
import app.imageselect.LocalVideoFragment;
import com.example.mbitlyrical.View.CustomViewPager;
import com.example.mbitlyrical.application.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class VideoGallaryActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TabLayout tabLayout;
    public CustomViewPager viewPager;
    /**
     * Page titles and fragments at matching indexes, owned by the activity and emptied by each new
     * adapter.
     */
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallary);
        MyApplication.videoGalleryActivity = this;

        try {
            // The remote value defaults to "0". "off" in any case hides the banner container, and
            // any other value shows it and loads a banner with that tag.
            String bannerTag = RemoteConfig.getInstance(this).getString("tag_banner_img_selection", "0");
            if (!bannerTag.equalsIgnoreCase("off")) {
                findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
                new BannerAdLoader().loadBanner(this, R.id.ad_view_container, bannerTag);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews();
        setupViewPager();
        setupNavigation();
    }

    private void setupViewPager() {
        // With two pages, a limit of 1 keeps the page not on screen alive.
        viewPager.setOffscreenPageLimit(1);
        // Linked first, so the tabs exist once setupTabs sets the adapter.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs(viewPager);
        viewPager.setPagingEnabled(false);
    }

    public final void setupNavigation() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager_wa);
        tabLayout = findViewById(R.id.tab_layout_wa);
    }

    /**
     * Pages are added before setAdapter, so when the loop runs the tab layout already has one tab
     * per page and getTabAt returns non-null.
     */
    public final void setupTabs(ViewPager viewPager) {

        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());

        adapter.addPage("Image", ImageSelectFragment.newInstance());
        adapter.addPage("Video", LocalVideoFragment.newInstance());
        viewPager.setAdapter(adapter);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.createTabView(i));
        }
    }

    /**
     * Reads and writes the activity's lists, so getCount and the titles follow the addPage calls.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
            // Clearing here keeps pages from an earlier adapter out of this one.
            fragments.clear();
            titles.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; no new fragment is made per call.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(String title, Fragment fragment) {
            fragments.add(fragment);
            titles.add(title);
        }

        public View createTabView(int position) {
            // Inflated with no parent, so the root's layout_ attributes are not applied; the view
            // becomes the tab's custom view.
            View tab = LayoutInflater.from(VideoGallaryActivity.this).inflate(R.layout.main_category_items, null);
            TextView tvCategoryName = tab.findViewById(R.id.tvThemeName);
            tvCategoryName.setText(titles.get(position));
            return tab;
        }
    }

    /**
     * The default back handling runs first, then the Unity "LoadTemplate" object is told nothing
     * changed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UnityPlayer.UnitySendMessage("LoadTemplate", "ReturnWithoutAnyChanges", "");
        finish();
    }


}
