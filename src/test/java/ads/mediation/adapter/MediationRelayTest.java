/*
 * Checks three relay classes by feeding them ad callbacks and comparing what reached a recording
 * listener. recorder builds a dynamic proxy that appends each call's method name and arguments to
 * the shared calls list, so one assertEquals over that list verifies both which listener methods
 * ran and their order. The interstitial test also checks that a loaded ad is stored on the adapter
 * and given a FullScreenAdListener. The native test checks that a unified native ad arrives as a
 * NativeAdMapper that reads through to the ad.
 */
package ads.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.MediationNativeListener;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each relay passes each ad callback to its paired listener method, with the adapter first. */
public class MediationRelayTest {
    /**
     * An anonymous subclass with no overrides. It is the identity that every adapter-first call is
     * checked against with assertSame.
     */
    private final AbstractAdViewAdapter adapter = new AbstractAdViewAdapter() {
    };
    /**
     * A shared log, fresh for each test method because JUnit makes a new instance of the class per
     * test.
     */
    private final List<Object> calls = new ArrayList<>();
    /**
     * One error object is reused, so the expected lists can name that same instance.
     */
    private final LoadAdError error = new LoadAdError(3, "no fill");

    /** A listener that records each call as its method name and the arguments after the adapter. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, boolean adapterFirst) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods such as equals, hashCode and toString also go through the proxy.
            // Answering them here keeps them out of calls and lets proxies sit in lists and be
            // compared in assertions.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            if (adapterFirst) {
                assertSame(adapter, args[0]);
            }
            calls.add(method.getName());
            // args is null for methods without parameters. The null check lets such calls be
            // recorded by name only.
            for (int i = adapterFirst ? 1 : 0; args != null && i < args.length; i++) {
                calls.add(args[i]);
            }
            // getHeadline answers with a fixed text so the native test can tell that the mapper
            // reads from the wrapped ad. Every other method returns null.
            return method.getName().equals("getHeadline") ? "Headline" : null;
        });
    }

    @Test
    public void bannerRelay() {
        BannerAdListener relay = new BannerAdListener(adapter, recorder(MediationBannerListener.class, true));
        relay.onAppEvent("event", "info");
        relay.onAdClosed();
        relay.onAdFailedToLoad(error);
        relay.onAdLoaded();
        relay.onAdClicked();
        relay.onAdOpened();
        // onAppEvent records its name followed by "event" and "info". Callbacks without data
        // record only their name, and the error is recorded as the same object.
        assertEquals(Arrays.asList("onAppEvent", "event", "info", "onAdClosed", "onAdFailedToLoad", error, "onAdLoaded",
                "onAdClicked", "onAdOpened"), calls);
    }

    @Test
    public void interstitialRelays() {
        MediationInterstitialListener listener = recorder(MediationInterstitialListener.class, true);
        FullScreenAdListener fullScreen = new FullScreenAdListener(adapter, listener);
        fullScreen.onAdDismissedFullScreenContent();
        fullScreen.onAdShowedFullScreenContent();
        InterstitialLoadCallback load = new InterstitialLoadCallback(adapter, listener);
        load.onAdFailedToLoad(error);
        List<FullScreenContentCallback> given = new ArrayList<>();
        // An inline InterstitialAd that captures the callback passed to it, so the test can check
        // which class the load callback installs.
        InterstitialAd ad = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                given.add(callback);
            }

            @Override
            public void show(Activity activity) {
            }
        };
        load.onAdLoaded(ad);
        // Dismiss and show arrive as onAdClosed and onAdOpened. The loaded ad is recorded by name
        // only, since the expected list holds no ad object after it.
        assertEquals(Arrays.asList("onAdClosed", "onAdOpened", "onAdFailedToLoad", error, "onAdLoaded"), calls);
        assertSame(ad, adapter.mInterstitialAd);
        assertEquals(FullScreenAdListener.class, given.get(0).getClass());
    }

    @Test
    public void nativeRelay() {
        NativeAdListener relay = new NativeAdListener(adapter, recorder(MediationNativeListener.class, true));
        NativeCustomTemplateAd template = recorder(NativeCustomTemplateAd.class, false);
        relay.onCustomClick(template, "asset");
        relay.onCustomTemplateAdLoaded(template);
        relay.onAdOpened();
        // relay.onAdLoaded records nothing: the expected list has no entry between onAdOpened and
        // onAdClosed.
        relay.onAdLoaded();
        relay.onAdClosed();
        relay.onAdFailedToLoad(error);
        relay.onAdImpression();
        relay.onAdClicked();
        assertEquals(Arrays.asList("onCustomClick", template, "asset", "onCustomTemplateAdLoaded", template, "onAdOpened",
                "onAdClosed", "onAdFailedToLoad", error, "onAdImpression", "onAdClicked"), calls);
        // Cleared so the last two entries below belong to the unified native load.
        calls.clear();
        relay.onUnifiedNativeAdLoaded(recorder(UnifiedNativeAd.class, false));
        // The final two entries are the method name and the mapper argument. The mapper's headline
        // comes back from the recorder's getHeadline answer.
        assertEquals("onAdLoaded", calls.get(calls.size() - 2));
        assertEquals("Headline", ((NativeAdMapper) calls.get(calls.size() - 1)).getHeadline());
    }
}
