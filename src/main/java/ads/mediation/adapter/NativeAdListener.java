package ads.mediation.adapter;

import c.e.b.b.a.a0.h;
import c.e.b.b.a.g0.t;
import c.e.b.b.a.m;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * Relays callbacks to listener, with adapter as the first argument.
 */
public final class NativeAdListener extends c.e.b.b.a.c_2 implements h.a_2, c.e.b.b.a.a0.f_2.b_2, c.e.b.b.a.a0.f_2.a_2 {
	public final AbstractAdViewAdapter adapter;

    		public final t listener;

	public NativeAdListener(AbstractAdViewAdapter adapter, t listener) {
                this.adapter = adapter;
                this.listener = listener;
    		}
        @Override
        public final void a(h nativeAd) {
    			listener.v(adapter, new NativeAdMapper(nativeAd));
    		}

    		@Override
    		public final void d(c.e.b.b.a.a0.f_2 ad, String eventName) {
    			listener.o(adapter, ad, eventName);
    		}

    		@Override
    		public final void b(c.e.b.b.a.a0.f_2 ad) {
    			listener.h(adapter, ad);
    		}

    		@Override
    		public final void p() {
    			listener.b(adapter);
    		}

    		/**
    		 * Left empty, so k reaches no listener method here, while BannerAdListener.k calls
    		 * listener.k.
    		 */
    		@Override
    		public final void k() {
    		}

    		@Override
    		public final void f() {
    			listener.j(adapter);
    		}

    		@Override
    		public final void g(m error) {
    			listener.c(adapter, error);
    		}

    		@Override
    		public final void h() {
    			listener.x(adapter);
    		}

    		@Override
    		public final void onAdClicked() {
    			listener.m(adapter);
    		}
}
