package ads.mediation.adapter;

import android.view.View;

import c.e.b.b.a.a0.h;
import c.e.b.b.a.a0.l;
import c.e.b.b.a.a0.n;
import c.e.b.b.a.g0.a0;

import java.util.Map;

public final class NativeAdMapper extends a0 {

	/**
	 * Copies the values of nativeAd into this mapper. The two true flags never depend on the ad.
	 */
	public NativeAdMapper(h nativeAd) {
		z(nativeAd.d());
		B(nativeAd.f());
		v(nativeAd.b());
		A(nativeAd.e());
		w(nativeAd.c());
		u(nativeAd.a());
		G(nativeAd.h());
		H(nativeAd.i());
		F(nativeAd.g());
		N(nativeAd.k());
		E(true);
		D(true);
		O(nativeAd.j());
	}

	@Override
	public final void I(View view, Map<String, View> assets,
			Map<String, View> clickableAssets) {
		// Either kind of bound view ends in a NullPointerException
		if (view instanceof n) {
			throw null;
		}
		// Returns normally only if view is not an n and l.a.get(view) is null.
		if (l.a.get(view) != null) {
			throw null;
		}
	}
}
