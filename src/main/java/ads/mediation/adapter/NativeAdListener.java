/*
 * Serves as the one listener for native ad loading, covering both unified and custom template ads,
 * and relays events to a MediationNativeListener for one adapter. A loaded unified ad is first
 * wrapped in a NativeAdMapper, whose constructor copies the ad's assets. Custom template ads and
 * their custom clicks pass through unchanged, and the generic AdListener events go on with adapter
 * alone.
 */
package ads.mediation.adapter;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.MediationNativeListener;

public final class NativeAdListener extends AdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener,
        NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener, NativeCustomTemplateAd.OnCustomClickListener {
	public final AbstractAdViewAdapter adapter;

    		public final MediationNativeListener listener;

	public NativeAdListener(AbstractAdViewAdapter adapter, MediationNativeListener listener) {
                this.adapter = adapter;
                this.listener = listener;
    		}
        @Override
        public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
    			// A new mapper is built on each call, so each load hands the listener its own
    			// mapper filled from the ad's getters at that moment.
    			listener.onAdLoaded(adapter, new NativeAdMapper(nativeAd));
    		}

    		@Override
    		public final void onCustomClick(NativeCustomTemplateAd ad, String eventName) {
    			listener.onCustomClick(adapter, ad, eventName);
    		}

    		@Override
    		public final void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
    			listener.onCustomTemplateAdLoaded(adapter, ad);
    		}

    		@Override
    		public final void onAdOpened() {
    			listener.onAdOpened(adapter);
    		}

    		/**
    		 * Left empty, so onAdLoaded reaches no listener method here, while
    		 * BannerAdListener.onAdLoaded calls listener.onAdLoaded.
    		 */
    		@Override
    		public final void onAdLoaded() {
    		}

    		@Override
    		public final void onAdClosed() {
    			listener.onAdClosed(adapter);
    		}

    		@Override
    		public final void onAdFailedToLoad(LoadAdError error) {
    			listener.onAdFailedToLoad(adapter, error);
    		}

    		@Override
    		public final void onAdImpression() {
    			// Unlike BannerAdListener, this class forwards impressions as well.
    			listener.onAdImpression(adapter);
    		}

    		@Override
    		public final void onAdClicked() {
    			listener.onAdClicked(adapter);
    		}
}
