// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.h0.b): a loaded native ad; none loads
// here.
package c.e.b.b.a.h0;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public interface b {
    /** The advertiser. */
    String a();

    /** The body text. */
    String b();

    /** The call to action. */
    String c();

    /** The headline. */
    String d();

    /** The icon, or null. */
    Image e();

    MediaContent f();

    /** The price. */
    String g();

    /** The star rating, or null. */
    Double h();

    /** The store. */
    String i();

    interface Image {
        Drawable a();
    }

    /** Told when a native ad loaded. */
    interface c {
        void a(b nativeAd);
    }
}
