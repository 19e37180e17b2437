/*
 * Adapts the ads SDK's banner callbacks, including app events, to a MediationBannerListener for
 * one adapter. The SDK calls these methods on this object, and each one makes exactly one call on
 * listener and keeps no state of its own, so the pair fixed in the constructor decides where every
 * event goes.
 */
package ads.mediation.adapter;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.mediation.MediationBannerListener;

/**
 * Relays every callback to the listener method of the same name, always with adapter as the first
 * argument.
 */
public final class BannerAdListener extends AdListener implements AppEventListener {
			public final AbstractAdViewAdapter adapter;

    		public final MediationBannerListener listener;

    		/**
    		 * Neither argument is checked, so a null listener shows up only at the first callback,
    		 * as a NullPointerException.
    		 */
    		public BannerAdListener(AbstractAdViewAdapter adapter, MediationBannerListener listener)  {
                this.adapter = adapter;
                this.listener = listener;
    		}

    		@Override
    		public final void onAppEvent(String name, String info) {
    			listener.onAppEvent(adapter, name, info);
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
    		public final void onAdLoaded() {
    			listener.onAdLoaded(adapter);
    		}

    		@Override
    		public final void onAdClicked() {
    			listener.onAdClicked(adapter);
    		}
    		@Override
    		public final void onAdOpened() {
    			listener.onAdOpened(adapter);
    		}
}
