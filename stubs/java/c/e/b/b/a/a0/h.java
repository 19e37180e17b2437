// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.a0.h): a loaded native ad of the
// mediation side; none loads here.
package c.e.b.b.a.a0;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.List;

public interface h {
    /** The advertiser. */
    String a();

    /** The body text. */
    String b();

    /** The call to action. */
    String c();

    /** The headline. */
    String d();

    /** The icon. */
    Drawable e();

    /** The images. */
    List<Drawable> f();

    /** The price. */
    String g();

    /** The star rating. */
    Double h();

    /** The store. */
    String i();

    /** The extras. */
    Bundle j();

    /** The media view. */
    View k();

    /** Told when a native ad loaded. */
    interface a_2 {
        void a(h nativeAd);
    }
}
