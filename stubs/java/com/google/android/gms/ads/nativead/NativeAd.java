// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd): a loaded native ad; none loads
// here.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public interface NativeAd {
    String getAdvertiser();

    String getBody();

    String getCallToAction();

    String getHeadline();

    /** The icon, or null. */
    Image getIcon();

    MediaContent getMediaContent();

    String getPrice();

    /** The star rating, or null. */
    Double getStarRating();

    String getStore();

    interface Image {
        Drawable getDrawable();
    }

    /** Told when a native ad loaded. */
    interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
