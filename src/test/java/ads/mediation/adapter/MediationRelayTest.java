package ads.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import c.e.b.b.a.a0.f_2;
import c.e.b.b.a.a0.h;
import c.e.b.b.a.f0.a_2;
import c.e.b.b.a.g0.k;
import c.e.b.b.a.g0.q;
import c.e.b.b.a.g0.t;
import c.e.b.b.a.l;
import c.e.b.b.a.m;

import com.google.ads.mediation.AbstractAdViewAdapter;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each relay passes each ad callback to its paired listener method, with the adapter first. */
public class MediationRelayTest {
    private final AbstractAdViewAdapter adapter = new AbstractAdViewAdapter() {
    };
    private final List<Object> calls = new ArrayList<>();
    private final m error = new m(3, "no fill");

    /** A listener that records each call as its method name and the arguments after the adapter. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, boolean adapterFirst) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            if (adapterFirst) {
                assertSame(adapter, args[0]);
            }
            calls.add(method.getName());
            for (int i = adapterFirst ? 1 : 0; args != null && i < args.length; i++) {
                calls.add(args[i]);
            }
            return method.getName().equals("d") ? "Headline" : null;
        });
    }

    @Test
    public void bannerRelay() {
        BannerAdListener relay = new BannerAdListener(adapter, recorder(k.class, true));
        relay.c("event", "info");
        relay.f();
        relay.g(error);
        relay.k();
        relay.onAdClicked();
        relay.p();
        assertEquals(Arrays.asList("w", "event", "info", "a", "g", error, "k", "i", "t"), calls);
    }

    @Test
    public void interstitialRelays() {
        q listener = recorder(q.class, true);
        FullScreenAdListener fullScreen = new FullScreenAdListener(adapter, listener);
        fullScreen.b();
        fullScreen.e();
        InterstitialLoadCallback load = new InterstitialLoadCallback(adapter, listener);
        load.a(error);
        List<l> given = new ArrayList<>();
        a_2 ad = (a_2) Proxy.newProxyInstance(a_2.class.getClassLoader(), new Class<?>[]{a_2.class},
                (proxy, method, args) -> given.add((l) args[0]));
        load.b(ad);
        assertEquals(Arrays.asList("u", "y", "r", error, "s"), calls);
        assertSame(ad, adapter.mInterstitialAd);
        assertEquals(FullScreenAdListener.class, given.get(0).getClass());
    }

    @Test
    public void nativeRelay() {
        NativeAdListener relay = new NativeAdListener(adapter, recorder(t.class, true));
        f_2 template = recorder(f_2.class, false);
        relay.d(template, "asset");
        relay.b(template);
        relay.p();
        relay.k();
        relay.f();
        relay.g(error);
        relay.h();
        relay.onAdClicked();
        assertEquals(Arrays.asList("o", template, "asset", "h", template, "b", "j", "c", error, "x", "m"), calls);
        calls.clear();
        relay.a(recorder(h.class, false));
        assertEquals("v", calls.get(calls.size() - 2));
        assertEquals("Headline", ((NativeAdMapper) calls.get(calls.size() - 1)).headline);
    }
}
