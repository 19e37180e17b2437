/*
 * Shows a list of other apps fetched from a remote endpoint, each row offering to open or install
 * the app. onCreate places a session banner, binds views, then loadAds chooses between the JSON
 * cached by ThemeFileStore and a new Retrofit request in fetchAds. A successful response is
 * serialized back to JSON and saved with a load timestamp in PrefStore, so later visits within the
 * refresh window read from disk, and a failed call falls back to that cache. Both paths fill the
 * shared appList, mark each entry installed or not, and hand it to AdsAdapter, which reads appList
 * directly rather than keeping its own copy.
 */
package com.example.mbitlyrical.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.model.AdsResponse;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;
import app.util.Logger;
import app.util.NetworkUtils;

import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.retrofit.APIClient;
import com.google.gson.Gson;
import com.mbit.lyricsvideostatus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineAdsActivity extends AppCompatActivity {

    public RecyclerView adsRecyclerView;

    public Toolbar toolbar;

    public RelativeLayout loadingLayout;

    public LinearLayout retryLayout;

    public Button retryButton;

    public PrefStore prefs;

    /**
     * Shared by the loaders and AdsAdapter: replaced on each load and read by the adapter at bind
     * time, so getItemCount returns 0 while it is still null.
     */
    public ArrayList<AdsResponse.AppItem> appList;

    @Override
    public void onBackPressed() {
        finish();
        // Pairs null_anim for the screen being returned to with slide_out_right for this screen as
        // it closes.
        overridePendingTransition(R.anim.null_anim, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, ahead of any layout being set.
        MyApplication.setupTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_ads);
        // Ad setup errors are printed and swallowed so the list screen still loads, just without a
        // banner.
        try {
            MyApplication.getInstance().initAppOpenAdHelper();

            RelativeLayout bannerContainer = findViewById(R.id.rectangleAdContainer);
            // Clears the container before adding the shared banner view; if getAdView returns null
            // the container is left empty.
            bannerContainer.removeAllViews();
            View bannerView = MyApplication.getInstance().sessionAdManager.getAdView();
            if (bannerView != null)
                bannerContainer.addView(bannerView);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Order matters: initPrefs calls loadAds, which touches loadingLayout and retryLayout, so
        // the views must be bound first; the listeners are attached after the first load has
        // started.
        initViews();
        initPrefs();
        setListeners();
    }

    /**
     * Treats NameNotFoundException as the sign that a package is absent; the returned package info
     * is not used, only whether the lookup succeeds.
     */
    public final boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void initViews() {
        toolbar = findViewById(R.id.toolbar);
        adsRecyclerView = findViewById(R.id.rvAds);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
    }

    public final void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Retrying re-runs loadAds, so cache age and connectivity are checked again rather than
        // forcing a network call.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds();
            }
        });
    }

    private void initPrefs() {
        // prefs must be set here before loadAds, which reads the saved load timestamp from it.
        prefs = PrefStore.getInstance(this);
        loadAds();
    }

    // Shows the cached list while it is younger than MyApplication.apiCallTime minutes, otherwise fetches it again.
    public final void loadAds() {
        if (ThemeFileStore.readAdsJson() != null) {
            // The timestamp is the millisecond string written by fetchAds; a missing key falls
            // back to the fixed default shown.
            String lastTimeStamp = prefs.getString("pref_last_load_time_ads", "1570007491990");
            Date currentTime = new Date();
            Date oldTime = new Date(Long.parseLong(lastTimeStamp));
            long difference = currentTime.getTime() - oldTime.getTime();
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);
            Logger.log("curTimeStamp", "Difference=>" + diffMinutes);
            // Worked case: if apiCallTime were 60 and the cache was saved 90 minutes ago,
            // diffMinutes is 90, not below 60, so the loading view shows and fetchAds runs; at 30
            // minutes the cache is shown and no request is made.
            if (diffMinutes < MyApplication.apiCallTime) {
                loadFromCache();
                return;
            } else
                loadingLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a cache, an offline device gets the retry panel and the method stops; when
            // connected it falls through to fetchAds. A stale cache fetches without a connectivity
            // check, and if that fetch fails the stale cache is shown.
            if (!NetworkUtils.isConnected(this)) {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        fetchAds();
    }

    /**
     * Parses the stored JSON into the same AdsResponse shape that fetchAds saves. A null or empty
     * app list shows nothing, so the loading and retry views keep whatever state they had.
     */
    public final void loadFromCache() {
        String dataJson = ThemeFileStore.readAdsJson();
        if (dataJson != null) {
            AdsResponse adsResponse = new Gson().fromJson(dataJson, AdsResponse.class);
            appList = adsResponse.getApps();
            if (appList != null && appList.size() > 0) {
                showAds(adsResponse.getBaseUrl());
            }
        } else {
            retryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public final void fetchAds() {

        // A new service proxy is built per call; enqueue is asynchronous, and on Android Retrofit
        // delivers the callbacks on the main thread by default, which lets them update views.
        APIClient.ApiInterface apiInterface = APIClient.getClient().create(APIClient.ApiInterface.class);

        Call<AdsResponse> call;

        call = apiInterface.getMoreApps("13");

        call.enqueue(new Callback<AdsResponse>() {
            @Override
            public void onFailure(@NonNull Call<AdsResponse> call, @NonNull Throwable t) {
                // Network errors fall back to whatever JSON is on disk; with none, loadFromCache
                // shows the retry panel.
                loadFromCache();
            }

            @Override
            public void onResponse(@NonNull Call<AdsResponse> call, @NonNull Response<AdsResponse> response) {
                Logger.log("RetrofitResponce", "onResponse");
                if (response.isSuccessful()) {
                    AdsResponse adsResponse = response.body();
                    // The body is serialized again and stored with the current time, which
                    // restarts the cache window that loadAds checks.
                    String dataJson = new Gson().toJson(adsResponse);
                    prefs.saveString("pref_last_load_time_ads", String.valueOf(System.currentTimeMillis()));
                    ThemeFileStore.saveAdsJson(dataJson);
                    appList = adsResponse.getApps();
                    if (appList != null && appList.size() > 0) {
                        showAds(adsResponse.getBaseUrl());
                    }
                } else {
                    // Unsuccessful status codes are handled like failures and use the cache.
                    loadFromCache();
                }
            }
        });
    }

    public final void showAds(String baseUrl) {
        // Installed flags are refreshed before the adapter is built so each row picks open or
        // install from the current device state; each call hides both status panels and sets a
        // fresh adapter and layout manager.
        refreshInstalledState();
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        AdsAdapter adsAdapter = new AdsAdapter(baseUrl);
        adsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adsRecyclerView.setAdapter(adsAdapter);
    }

    public final void refreshInstalledState() {
        // Queries PackageManager once per entry and overwrites its flag, so entries read from the
        // cache with older flags are brought up to date on every show.
        for (int i = 0; i < appList.size(); i++) {
            if (isPackageInstalled(appList.get(i).getPackageName(), this))
                appList.get(i).setInstalled(true);
            else
                appList.get(i).setInstalled(false);
        }
    }

    /**
     * Binds rows from the outer appList; baseUrl is prefixed to each item's icon path.
     */
    public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdsViewHolder> {

        public String baseUrl;

        public AdsAdapter(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @NonNull
        @Override
        public AdsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.row_ads_items, viewGroup, false);
            return new AdsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final AdsViewHolder holder, int position) {
            // Reads the outer list at bind time; showAds installs a new adapter each time the list
            // is replaced.
            final AdsResponse.AppItem item = appList.get(position);

            holder.appName.setText(item.getAppName());

            // Exactly one of the two buttons is visible per row, set on every bind because holders
            // are recycled.
            if (item.isInstalled()) {
                holder.openButton.setVisibility(View.VISIBLE);
                holder.installButton.setVisibility(View.GONE);
            } else {
                holder.openButton.setVisibility(View.GONE);
                holder.installButton.setVisibility(View.VISIBLE);
            }

            // The icon URL is baseUrl joined directly to the item's path; if loading fails the app
            // logo is drawn instead.
            Glide.with(OnlineAdsActivity.this).load(baseUrl + item.getIconPath()).
                    apply(new RequestOptions().error(R.drawable.img_logo)).into(holder.icon);

            // A row tap uses the installed flag to choose between launching the app and opening
            // its store page.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isInstalled()) {
                        try {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity, in which case the tap does nothing.
                            Intent intent = getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                            if (intent != null)
                                startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The market scheme needs an installed store app to handle it;
                        // ActivityNotFoundException means none is present, and a toast is shown
                        // instead.
                        Uri marketUri = Uri.parse("market://details?id=" + item.getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        // NEW_TASK together with CLEAR_TASK starts the store in its own task,
                        // clearing any existing task for it first.
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        try {
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(OnlineAdsActivity.this, getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Same store flow as a row tap on an uninstalled app, bound directly to the install
            // button.
            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri marketUri = Uri.parse("market://details?id=" + item.getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(OnlineAdsActivity.this, getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same launch flow as a row tap on an installed app.
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                        if (intent != null)
                            startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until a load assigns appList, so an adapter attached before any data shows an
            // empty list.
            if (appList != null)
                return appList.size();
            else
                return 0;
        }

        /**
         * Holds the four row views, looked up once when a row is inflated and reused on each bind.
         */
        public class AdsViewHolder extends RecyclerView.ViewHolder {

            public TextView appName;
            public Button openButton;
            public Button installButton;
            public ImageView icon;

            public AdsViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivAds);
                appName = itemView.findViewById(R.id.tvAppName);
                openButton = itemView.findViewById(R.id.btnOpen);
                installButton = itemView.findViewById(R.id.btnInstall);
            }
        }
    }
}
