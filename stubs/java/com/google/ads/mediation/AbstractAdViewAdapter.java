// Stand-in for Google Mobile Ads' mediation adapter (com.google.ads.mediation.AbstractAdViewAdapter): what the relays of
// ads.mediation.adapter pass to their listeners, holding the loaded interstitial.
package com.google.ads.mediation;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class AbstractAdViewAdapter {
    public InterstitialAd mInterstitialAd;
}
