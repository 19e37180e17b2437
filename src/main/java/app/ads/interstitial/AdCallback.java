/*
 * Callers override onAdClosed to move on and may hook the other events; the other methods do
 * nothing by default.
 */
package app.ads.interstitial;

/**
 * Told what became of an interstitial. onAdClosed also comes when no ad could be shown, so the
 * caller always goes on from there.
 */
public abstract class AdCallback {

    public abstract void onAdClosed();

    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }

    public void onAdOpened() {
    }
}
