// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.f0.a_2): a loaded interstitial ad.
package c.e.b.b.a.f0;

import c.e.b.b.a.l;

public interface a_2 {
    /** Sets the full-screen content callback. */
    void b(l callback);
}
