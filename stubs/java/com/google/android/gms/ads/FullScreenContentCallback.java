// Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback): told about a shown full-screen
// ad. No ad is ever shown here, so none of these is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
