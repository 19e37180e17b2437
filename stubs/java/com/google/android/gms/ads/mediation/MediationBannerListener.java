// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationBannerListener): the mediation
// listener of a banner.
package com.google.android.gms.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.LoadAdError;

/**
 * Callbacks take AbstractAdViewAdapter here; the library's listener takes any
 * MediationBannerAdapter.
 */
public interface MediationBannerListener {
    void onAdClosed(AbstractAdViewAdapter adapter);

    void onAdFailedToLoad(AbstractAdViewAdapter adapter, LoadAdError error);

    void onAdClicked(AbstractAdViewAdapter adapter);

    void onAdLoaded(AbstractAdViewAdapter adapter);

    void onAdOpened(AbstractAdViewAdapter adapter);

    void onAppEvent(AbstractAdViewAdapter adapter, String name, String info);
}
