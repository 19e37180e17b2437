// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.c_2): the ad listener c.
package c.e.b.b.a;

public abstract class c_2 extends c {
}
