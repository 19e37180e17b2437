// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.a0.f_2): a custom template native ad.
package c.e.b.b.a.a0;

public interface f_2 {
    /** Told of a custom click on an asset. */
    interface a_2 {
        void d(f_2 ad, String assetName);
    }

    /** Told when a custom template ad loaded. */
    interface b_2 {
        void b(f_2 ad);
    }
}
