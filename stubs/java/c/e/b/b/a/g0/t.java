// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.g0.t): the mediation listener of a native
// ad.
package c.e.b.b.a.g0;

import c.e.b.b.a.a0.f_2;
import c.e.b.b.a.m;

import com.google.ads.mediation.AbstractAdViewAdapter;

public interface t {
    /** Opened. */
    void b(AbstractAdViewAdapter adapter);

    /** Failed to load. */
    void c(AbstractAdViewAdapter adapter, m error);

    /** A custom template ad loaded. */
    void h(AbstractAdViewAdapter adapter, f_2 ad);

    /** Closed. */
    void j(AbstractAdViewAdapter adapter);

    /** Clicked. */
    void m(AbstractAdViewAdapter adapter);

    /** A custom click on a template ad. */
    void o(AbstractAdViewAdapter adapter, f_2 ad, String assetName);

    /** A native ad loaded, mapped. */
    void v(AbstractAdViewAdapter adapter, a0 mapper);

    /** An impression. */
    void x(AbstractAdViewAdapter adapter);
}
