// Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager.AppEventListener): told of an app event of a
// banner.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
