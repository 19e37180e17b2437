// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeCustomTemplateAd): a custom template
// native ad.
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {
    /** Told of a custom click on an asset. */
    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    /** Told when a custom template ad loaded. */
    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }
}
