// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.e): an AdLoader for native ads. Ads
// never fill, so each load tells the listener of "no fill" at once, on the main thread.
package c.e.b.b.a;

import android.content.Context;

import c.e.b.b.a.h0.b;

import com.google.android.gms.ads.AdRequest;

public class e {
    private final c listener;

    e(c listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(AdRequest request) {
        if (listener != null) {
            m.postNoFill(listener::g);
        }
    }

    public static class a {
        private c listener;

        public a(Context context, String adUnitId) {
        }

        /** Sets the listener of loaded native ads. */
        public a c(b.c loadedListener) {
            return this;
        }

        /** Sets the native ad options, a c.e.b.b.a.h0.c (whose simple name the listener type c hides here). */
        public a g(Object options) {
            return this;
        }

        /** Sets the ad listener. */
        public a e(c adListener) {
            listener = adListener;
            return this;
        }

        /** Builds the loader. */
        public e a() {
            return new e(listener);
        }
    }
}
