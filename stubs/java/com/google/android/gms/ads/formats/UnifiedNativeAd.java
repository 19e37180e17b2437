// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.UnifiedNativeAd): a loaded native ad of the
// mediation side; none loads here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.List;

public interface UnifiedNativeAd {
    String getAdvertiser();

    String getBody();

    String getCallToAction();

    String getHeadline();

    Drawable getIcon();

    List<Drawable> getImages();

    String getPrice();

    Double getStarRating();

    String getStore();

    Bundle getExtras();

    View getMediaView();

    /** Told when a native ad loaded. */
    interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
