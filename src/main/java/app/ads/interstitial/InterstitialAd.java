/*
 * Keeps at most one loaded AdMob interstitial and shows it at a caller's screen change, only on
 * every interval-th call of show. Loading starts in the constructor and again after each shown ad
 * closes or fails to show. Every path through show ends in onAdClosed.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import app.util.Logger;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * An interstitial loaded ahead of the screen change that shows it. The Audience Network unit is
 * kept for the caller's pairing; ads load from the AdMob unit.
 */
public class InterstitialAd {
    private final Context context;
    private final String adUnitId;
    private final int interval;
    private final AdCallback callback;
    /**
     * Null until a load succeeds, and null again once a shown ad closes or fails to show; show
     * displays only a non-null ad.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd ad;
    /**
     * Counts every show call, whether an ad is shown or not, so the interval holds across screen
     * changes.
     */
    private int showCalls;

    /**
     * interval: the ad shows on every interval-th call of show; 0 and 1 mean every call.
     */
    public InterstitialAd(Context context, String adUnitId, String audienceNetworkId, int interval, AdCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.interval = interval;
        this.callback = callback;
        // Loading begins at once so an ad may be ready by the first show.
        load();
    }

    public final void load() {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loaded) {
                        ad = loaded;
                        callback.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Logger.log("InterstitialAd", adUnitId + " : " + error.getMessage());
                        callback.onAdFailed();
                    }
                });
    }

    /**
     * Shows the loaded ad when this call is due; otherwise, or with no ad loaded, goes straight on
     * to onAdClosed. A shown ad is replaced by a new load once it closes.
     */
    public void show(Activity activity) {
        showCalls++;
        // With interval 3, calls 1 and 2 skip (1 % 3 and 2 % 3 are not 0), and call 3 shows if an
        // ad is loaded; when no ad is loaded, call 3 is still counted and nothing shows.
        if (ad == null || (interval > 1 && showCalls % interval != 0)) {
            callback.onAdClosed();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                callback.onAdOpened();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared before reloading, so a show before the next load finishes goes
                // straight to onAdClosed.
                ad = null;
                callback.onAdClosed();
                load();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                ad = null;
                callback.onAdClosed();
                load();
            }
        });
        ad.show(activity);
    }
}
