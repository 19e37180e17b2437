// Stand-in for Google Mobile Ads' mediation adapter (com.google.ads.mediation.AbstractAdViewAdapter): what the relays of
// ads.mediation.adapter pass to their listeners, holding the loaded interstitial.
package com.google.ads.mediation;

public abstract class AbstractAdViewAdapter {
    public c.e.b.b.a.f0.a_2 mInterstitialAd;
}
