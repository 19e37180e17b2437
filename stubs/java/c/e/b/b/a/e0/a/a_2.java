// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.e0.a.a_2): told of a click on an ad.
package c.e.b.b.a.e0.a;

public interface a_2 {
    void onAdClicked();
}
