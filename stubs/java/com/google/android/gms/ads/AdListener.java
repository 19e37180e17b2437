// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): an ad listener, told about an ad's load,
// failure, opening, closing, impression and clicks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
