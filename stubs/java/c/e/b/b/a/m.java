// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.m): a LoadAdError. Ads never fill:
// postNoFill tells a callback so at once, on the main thread.
package c.e.b.b.a;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

import java.util.function.Consumer;

public class m extends LoadAdError {
    public static final int NO_FILL = 3;

    public m(int code, String message) {
        super(code, message);
    }

    public static void postNoFill(Consumer<? super m> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new m(NO_FILL, "no fill")));
    }
}
