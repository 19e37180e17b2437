// Stand-in for Facebook Audience Network (com.facebook.ads.internal.settings.AdInternalSettings): test mode.
package com.facebook.ads.internal.settings;

public class AdInternalSettings {
    public static boolean testMode;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }
}
