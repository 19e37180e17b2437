// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.g0.q): the mediation listener of an
// interstitial ad.
package c.e.b.b.a.g0;

import c.e.b.b.a.m;

import com.google.ads.mediation.AbstractAdViewAdapter;

public interface q {
    /** Failed to load. */
    void r(AbstractAdViewAdapter adapter, m error);

    /** Loaded. */
    void s(AbstractAdViewAdapter adapter);

    /** Closed. */
    void u(AbstractAdViewAdapter adapter);

    /** Opened. */
    void y(AbstractAdViewAdapter adapter);
}
