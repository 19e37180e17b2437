// Stand-in for Google Mobile Ads (the load callback shared by its full-screen ads): told when an ad loaded or failed to.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
