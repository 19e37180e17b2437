// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a banner view. Ads never
// fill, so every load tells the listener of "no fill" at once, on the main thread, and the view
// stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is checked here; the real AdView throws when size or unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            LoadAdError.postNoFill(listener::onAdFailedToLoad);
        }
    }
}
