package ads.mediation.adapter;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

/**
 * Forwards only the dismissal and the showing, each to listener with adapter. All other callbacks
 * keep their inherited behavior.
 */
public final class FullScreenAdListener extends FullScreenContentCallback {
	public FullScreenAdListener(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
                this.adapter = adapter;
                this.listener = listener;
    		}
			public final AbstractAdViewAdapter adapter;

    		public final MediationInterstitialListener listener;

    		@Override
    		public final void onAdDismissedFullScreenContent() {
    			this.listener.onAdClosed(this.adapter);
    		}

    		@Override
    		public final void onAdShowedFullScreenContent() {
    			this.listener.onAdOpened(this.adapter);
    		}
}
