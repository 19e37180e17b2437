// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.g0.k): the mediation listener of a banner.
package c.e.b.b.a.g0;

import c.e.b.b.a.m;

import com.google.ads.mediation.AbstractAdViewAdapter;

public interface k {
    /** Closed. */
    void a(AbstractAdViewAdapter adapter);

    /** Failed to load. */
    void g(AbstractAdViewAdapter adapter, m error);

    /** Clicked. */
    void i(AbstractAdViewAdapter adapter);

    /** Loaded. */
    void k(AbstractAdViewAdapter adapter);

    /** Opened. */
    void t(AbstractAdViewAdapter adapter);

    /** An app event. */
    void w(AbstractAdViewAdapter adapter, String name, String info);
}
