package ads.mediation.adapter;

import c.e.b.b.a.f0.a_2;
import c.e.b.b.a.g0.q;
import c.e.b.b.a.m;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class InterstitialLoadCallback extends c.e.b.b.a.f0.b_2 {
    public final AbstractAdViewAdapter adapter;
    public final q listener;

		        public InterstitialLoadCallback(AbstractAdViewAdapter adapter, q listener) {
                this.adapter = adapter;
                this.listener = listener;
            }

    @Override
    public final void b(Object interstitialAd) {
                // Order matters: the ad is stored on the adapter and given its
                // FullScreenAdListener before listener.s runs. An object that is not an a_2 throws
                // ClassCastException here.
                this.adapter.mInterstitialAd = (a_2) interstitialAd;
				((a_2) interstitialAd).b(new FullScreenAdListener(this.adapter, this.listener));
				this.listener.s(this.adapter);
            }
    @Override
    public final void a(m error) {
                this.listener.r(this.adapter, error);
            }
}
