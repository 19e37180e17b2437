// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.a0.n): the frame view of a native ad.
package c.e.b.b.a.a0;

import android.content.Context;
import android.widget.FrameLayout;

public class n extends FrameLayout {
    public n(Context context) {
        super(context);
    }
}
