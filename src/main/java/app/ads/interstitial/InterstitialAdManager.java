package app.ads.interstitial;

import android.content.Context;

/**
 * The home screen's name for InterstitialAd.
 */
public class InterstitialAdManager extends InterstitialAd {

    public InterstitialAdManager(Context context, String adUnitId, String audienceNetworkId, int interval, AdCallback callback) {
        super(context, adUnitId, audienceNetworkId, interval, callback);
    }
}
