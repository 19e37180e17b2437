// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError): why an ad did not load. Ads never fill:
// postNoFill tells a callback so at once, on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class LoadAdError extends AdError {
    private static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static void postNoFill(Consumer<? super LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new LoadAdError(NO_FILL, "no fill")));
    }
}
