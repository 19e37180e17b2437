/*
 * Receives the events of one native ad request; only onAdLoaded must be written, and the other
 * methods do nothing by default.
 */
package app.ads.nativead;

/**
 * Told what became of a native ad. adProvider is the prefix of the analytics events the callers
 * log for it.
 */
public abstract class NativeAdListener {

    public abstract void onAdLoaded(String adProvider);

    public void onAdRequested(String adProvider) {
    }

    /**
     * error is the load error's message, and onAdEmpty follows it.
     */
    public void onAdFailedToLoad(String error) {
    }

    /** No ad came: the slot stays empty. */
    public void onAdEmpty() {
    }

    public void onAdImpression(String adProvider) {
    }

    public void onAdClicked() {
    }

    public void onAdClickError(String error) {
    }
}
