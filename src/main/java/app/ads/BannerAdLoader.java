/*
 * Builds an AdMob banner for a container and puts it in only after it loads, so a failed request
 * leaves the container hidden rather than showing empty space; load and loadBanner do the same
 * thing.
 */
package app.ads;

import app.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.mbit.lyricsvideostatus.R;

/**
 * Loads a screen's banner into its container. Callers hide the container themselves when the
 * screen's switch is "off" and pass any other value on.
 */
public class BannerAdLoader {

    /**
     * The banner is added to the container once it loads. When none comes, the container is
     * hidden and the screen goes on without it.
     */
    public void loadBanner(Activity activity, int containerId, String switchValue) {
        // containerId must name a ViewGroup in the activity's current layout, since the listener
        // below writes to it.
        ViewGroup container = activity.findViewById(containerId);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clears any banner from an earlier load so the container holds just this one.
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // switchValue only tags the log line, so failures can be told apart by screen.
                Logger.log("BannerAd", switchValue + " : " + error.getMessage());
                container.setVisibility(View.GONE);
            }
        });
        // Loading starts here, and the listener's calls come later, after loadBanner has returned.
        adView.loadAd(buildRequest(activity));
    }

    public void load(Activity activity, int containerId, String switchValue) {
        loadBanner(activity, containerId, switchValue);
    }

    public AdRequest buildRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
