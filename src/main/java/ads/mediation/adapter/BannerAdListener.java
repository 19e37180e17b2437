package ads.mediation.adapter;

import c.e.b.b.a.e0.a.a_2;
import c.e.b.b.a.g0.k;
import c.e.b.b.a.m;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * Relays every callback to listener, always with adapter as the first argument. Callback and
 * listener method names differ, so keep these pairings when changing either side.
 */
public final class BannerAdListener extends c.e.b.b.a.c_2 implements c.e.b.b.a.y.c_2, a_2 {
			public final AbstractAdViewAdapter adapter;

    		public final k listener;

    		public BannerAdListener(AbstractAdViewAdapter adapter, k listener)  {
                this.adapter = adapter;
                this.listener = listener;
    		}

    		@Override
    		public final void c(String name, String info) {
    			listener.w(adapter, name, info);
    		}
    		@Override
    		public final void f() {
    			listener.a(adapter);
    		}
    		@Override
    		public final void g(m error) {
    			listener.g(adapter, error);
    		}

    		@Override
    		public final void k() {
    			listener.k(adapter);
    		}

    		@Override
    		public final void onAdClicked() {
    			listener.i(adapter);
    		}
    		@Override
    		public final void p() {
    			listener.t(adapter);
    		}
}
