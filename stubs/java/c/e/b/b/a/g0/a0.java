// Stand-in for Google Mobile Ads under the short name the code writes (c.e.b.b.a.g0.a0): the mapper that carries a native
// ad's parts to a mediation listener.
package c.e.b.b.a.g0;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

public abstract class a0 {
    public String headline, body, callToAction, advertiser, store, price;
    public List<Drawable> images;
    public Drawable icon;
    public Double starRating;
    public View mediaView;
    public Bundle extras;
    public boolean overrideClickHandling, overrideImpressionRecording;

    public final void z(String value) {
        headline = value;
    }

    public final void B(List<Drawable> value) {
        images = value;
    }

    public final void v(String value) {
        body = value;
    }

    public final void A(Drawable value) {
        icon = value;
    }

    public final void w(String value) {
        callToAction = value;
    }

    public final void u(String value) {
        advertiser = value;
    }

    public final void G(Double value) {
        starRating = value;
    }

    public final void H(String value) {
        store = value;
    }

    public final void F(String value) {
        price = value;
    }

    public final void N(View value) {
        mediaView = value;
    }

    public final void E(boolean value) {
        overrideImpressionRecording = value;
    }

    public final void D(boolean value) {
        overrideClickHandling = value;
    }

    public final void O(Bundle value) {
        extras = value;
    }

    /** Tracks the views the ad is drawn in. */
    public void I(View view, Map<String, View> assets, Map<String, View> clickableAssets) {
    }
}
