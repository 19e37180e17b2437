// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdViewHolder): the views that hold a
// native ad.
package com.google.android.gms.ads.formats;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class NativeAdViewHolder {
    public static final Map<View, Object> viewHolders = new WeakHashMap<>();
}
