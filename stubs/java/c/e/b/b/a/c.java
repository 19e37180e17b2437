// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.c): an ad listener, told about an ad's
// load, failure, opening, closing, impression and clicks.
package c.e.b.b.a;

public abstract class c {
    /** The ad was closed. */
    public void f() {
    }

    /** The ad failed to load. */
    public void g(m error) {
    }

    /** An impression was recorded. */
    public void h() {
    }

    /** The ad loaded. */
    public void k() {
    }

    /** The ad opened. */
    public void p() {
    }

    public void onAdClicked() {
    }
}
