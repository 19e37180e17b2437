// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.y.c_2): told of an app event of a banner.
package c.e.b.b.a.y;

public interface c_2 {
    void c(String name, String info);
}
