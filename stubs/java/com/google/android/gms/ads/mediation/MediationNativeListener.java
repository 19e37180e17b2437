// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationNativeListener): the mediation
// listener of a native ad.
package com.google.android.gms.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public interface MediationNativeListener {
    void onAdOpened(AbstractAdViewAdapter adapter);

    void onAdFailedToLoad(AbstractAdViewAdapter adapter, LoadAdError error);

    /** A custom template ad loaded. */
    void onCustomTemplateAdLoaded(AbstractAdViewAdapter adapter, NativeCustomTemplateAd ad);

    void onAdClosed(AbstractAdViewAdapter adapter);

    void onAdClicked(AbstractAdViewAdapter adapter);

    /** A custom click on a template ad. */
    void onCustomClick(AbstractAdViewAdapter adapter, NativeCustomTemplateAd ad, String assetName);

    /** A native ad loaded, mapped. */
    void onAdLoaded(AbstractAdViewAdapter adapter, UnifiedNativeAdMapper mapper);

    void onAdImpression(AbstractAdViewAdapter adapter);
}
