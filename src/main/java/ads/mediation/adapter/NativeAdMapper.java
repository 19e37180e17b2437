/*
 * Fills a UnifiedNativeAdMapper from a loaded UnifiedNativeAd so the mediation layer can work with
 * it. All copying happens once, in the constructor, from the ad's getters; trackViews is the only
 * other member.
 */
package ads.mediation.adapter;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAdViewHolder;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Map;

public final class NativeAdMapper extends UnifiedNativeAdMapper {

	public NativeAdMapper(UnifiedNativeAd nativeAd) {
		// Each setter takes the getter's value as is, so an asset the ad lacks passes through
		// exactly as the ad returns it.
		setHeadline(nativeAd.getHeadline());
		setImages(nativeAd.getImages());
		setBody(nativeAd.getBody());
		setIcon(nativeAd.getIcon());
		setCallToAction(nativeAd.getCallToAction());
		setAdvertiser(nativeAd.getAdvertiser());
		setStarRating(nativeAd.getStarRating());
		setStore(nativeAd.getStore());
		setPrice(nativeAd.getPrice());
		setMediaView(nativeAd.getMediaView());
		// Setting both flags to true tells the SDK that this mapper, not the SDK, records
		// impressions and handles clicks.
		setOverrideImpressionRecording(true);
		setOverrideClickHandling(true);
		setExtras(nativeAd.getExtras());
	}

	@Override
	public final void trackViews(View view, Map<String, View> assets,
			Map<String, View> clickableAssets) {
		// Either kind of bound view ends in a NullPointerException
		if (view instanceof UnifiedNativeAdView) {
			throw new NullPointerException();
		}
		// Returns normally only if view is not a UnifiedNativeAdView and has no NativeAdViewHolder.
		if (NativeAdViewHolder.viewHolders.get(view) != null) {
			throw new NullPointerException();
		}
	}
}
