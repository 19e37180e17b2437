/*
 * Handles the result of loading an interstitial for one adapter. On success it records the ad on
 * the adapter and attaches a FullScreenAdListener, so later show and dismiss events reach the same
 * listener. On failure it only passes the error on.
 */
package ads.mediation.adapter;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AbstractAdViewAdapter adapter;
    public final MediationInterstitialListener listener;

		        public InterstitialLoadCallback(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
                this.adapter = adapter;
                this.listener = listener;
            }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
                // Order matters: the ad is stored on the adapter and given its
                // FullScreenAdListener before listener.onAdLoaded runs.
                this.adapter.mInterstitialAd = interstitialAd;
				interstitialAd.setFullScreenContentCallback(new FullScreenAdListener(this.adapter, this.listener));
				this.listener.onAdLoaded(this.adapter);
            }
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
                // mInterstitialAd is not touched here, so a value from an earlier successful load
                // stays in place.
                this.listener.onAdFailedToLoad(this.adapter, error);
            }
}
