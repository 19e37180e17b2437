package ads.mediation.adapter;

import c.e.b.b.a.g0.q;
import c.e.b.b.a.l;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * Forwards only b and e, each to listener with adapter. All other callbacks of l keep their
 * inherited behavior.
 */
public final class FullScreenAdListener extends l {
	public FullScreenAdListener(AbstractAdViewAdapter adapter, q listener) {
                this.adapter = adapter;
                this.listener = listener;
    		}
			public final AbstractAdViewAdapter adapter;

    		public final q listener;

    		@Override
    		public final void b() {
    			this.listener.u(this.adapter);
    		}

    		@Override
    		public final void e() {
    			this.listener.y(this.adapter);
    		}
}
