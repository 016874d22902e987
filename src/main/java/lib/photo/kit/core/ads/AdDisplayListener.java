/*
 * AdManager.showAd calls onAdDismissed when its interstitial fails to load, and showAndRun runs
 * the caller's next step from it.
 */
package lib.photo.kit.core.ads;

/** Told when an interstitial ad is gone (closed, or none to show). */
public interface AdDisplayListener {
    void onAdDismissed();
}
