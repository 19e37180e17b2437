/*
 * Adds to the app-open ad manager a medium rectangle banner that starts loading when the helper is
 * built and is handed to any screen that asks once it has loaded.
 */
package app.ads.appopen;

import android.view.View;

import com.example.mbitlyrical.application.MyApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mbit.lyricsvideostatus.R;

/**
 * The session's ad manager: the app-open ads of MyApplication.AppOpenAdManager, and a rectangle
 * banner loaded once for the screens that show one.
 */
public class AppOpenHelper extends MyApplication.AppOpenAdManager {
    private View bannerView;

    public AppOpenHelper(MyApplication application) {
        // AppOpenAdManager is an inner class of MyApplication, so its constructor needs the
        // application as the outer instance.
        application.super();
        AdView adView = new AdView(application);
        adView.setAdUnitId(application.getString(R.string.admob_rectangle_id));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // bannerView stays null until this runs, so a screen that asks too early gets
                // null.
                bannerView = adView;
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The session banner once it has loaded, else null.
     */
    public View getBannerView() {
        return bannerView;
    }

    public View getAdView() {
        return getBannerView();
    }
}
