// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.f0.b_2): the load callback of an
// interstitial ad.
package c.e.b.b.a.f0;

import c.e.b.b.a.m;

public abstract class b_2 {
    /** The ad, an a_2, loaded. */
    public void b(Object ad) {
    }

    /** The ad failed to load. */
    public void a(m error) {
    }
}
