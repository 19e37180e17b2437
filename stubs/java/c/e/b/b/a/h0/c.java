// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.h0.c): native ad options.
package c.e.b.b.a.h0;

import c.e.b.b.a.x;

public class c {
    public static class a {
        /** Sets the video options. */
        public a g(x videoOptions) {
            return this;
        }

        /** Builds the options. */
        public c a() {
            return new c();
        }
    }
}
