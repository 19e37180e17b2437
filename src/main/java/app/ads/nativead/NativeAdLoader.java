/*
 * Sends an AdMob native request from its constructor and reports each step to the listener under
 * the PROVIDER tag. A loaded ad is wrapped in a NativeAdView that shows only its headline.
 * getView, getNativeView and getAdView all return that one view.
 */
package app.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads one native ad at once and keeps its view for the slot that shows it; the view is null
 * until an ad loads. adSource is the slot's switch value and the Audience Network unit is kept
 * for the caller's pairing: ads load from the AdMob unit.
 */
public class NativeAdLoader {
    /**
     * Passed as adProvider in every listener call that takes one, so the callers' analytics event
     * names begin with it.
     */
    public static final String PROVIDER = "admob_native_";
    private View adView;

    public NativeAdLoader(Context context, int adSource, String adUnitId, String audienceNetworkId, NativeAdListener listener) {
        new AdLoader.Builder(context, adUnitId)
                .forNativeAd(nativeAd -> {
                    // The view is built in code with no layout, so the headline is its only asset.
                    NativeAdView view = new NativeAdView(context, null);
                    TextView headline = new TextView(context);
                    headline.setText(nativeAd.getHeadline());
                    view.addView(headline);
                    // The headline asset is registered before setNativeAd binds the ad, so clicks
                    // and impressions are tracked against it.
                    view.setHeadlineView(headline);
                    view.setNativeAd(nativeAd);
                    adView = view;
                    listener.onAdLoaded(PROVIDER);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        listener.onAdFailedToLoad(error.getMessage());
                        // A failed load reports both the message and onAdEmpty, so the slot is
                        // told to stay empty.
                        listener.onAdEmpty();
                    }

                    @Override
                    public void onAdImpression() {
                        listener.onAdImpression(PROVIDER);
                    }

                    @Override
                    public void onAdClicked() {
                        listener.onAdClicked();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
        // Runs right after the request is sent, before any result can arrive.
        listener.onAdRequested(PROVIDER);
    }

    public View getView() {
        return adView;
    }

    public View getNativeView() {
        return adView;
    }

    public View getAdView() {
        return adView;
    }
}
