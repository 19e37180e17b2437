// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.UnifiedNativeAdMapper): the mapper that
// carries a native ad's parts to a mediation listener.
package com.google.android.gms.ads.mediation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Only the headline has a getter here, so the other values set are kept but never read back; the
 * library's mapper has getters for these values.
 */
public abstract class UnifiedNativeAdMapper {
    private String headline, body, callToAction, advertiser, store, price;
    private List<Drawable> images;
    private Drawable icon;
    private Double starRating;
    private View mediaView;
    private Bundle extras;
    private boolean overrideClickHandling, overrideImpressionRecording;

    public final String getHeadline() {
        return headline;
    }

    public final void setHeadline(String value) {
        headline = value;
    }

    public final void setImages(List<Drawable> value) {
        images = value;
    }

    public final void setBody(String value) {
        body = value;
    }

    public final void setIcon(Drawable value) {
        icon = value;
    }

    public final void setCallToAction(String value) {
        callToAction = value;
    }

    public final void setAdvertiser(String value) {
        advertiser = value;
    }

    public final void setStarRating(Double value) {
        starRating = value;
    }

    public final void setStore(String value) {
        store = value;
    }

    public final void setPrice(String value) {
        price = value;
    }

    public final void setMediaView(View value) {
        mediaView = value;
    }

    public final void setOverrideImpressionRecording(boolean value) {
        overrideImpressionRecording = value;
    }

    public final void setOverrideClickHandling(boolean value) {
        overrideClickHandling = value;
    }

    public final void setExtras(Bundle value) {
        extras = value;
    }

    /** Tracks the views the ad is drawn in. */
    public void trackViews(View view, Map<String, View> assets, Map<String, View> clickableAssets) {
    }
}
