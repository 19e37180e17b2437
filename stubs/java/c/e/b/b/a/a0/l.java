// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.a0.l): the views that hold a native ad.
package c.e.b.b.a.a0;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class l {
    public static final Map<View, Object> a = new WeakHashMap<>();
}
