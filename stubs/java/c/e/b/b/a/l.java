// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.l): a FullScreenContentCallback.
package c.e.b.b.a;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class l extends FullScreenContentCallback {
}
