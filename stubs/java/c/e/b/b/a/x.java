// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.x): the video options of a native ad.
package c.e.b.b.a;

public class x {
    public static class a {
        /** Builds the options. */
        public x a() {
            return new x();
        }
    }
}
