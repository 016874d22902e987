/*
 * AdManager.showAdWithCallback calls onAdCompleted when its ad loads and onAdFailed when loading
 * fails.
 */
package lib.photo.kit.core.ads;

/** Told how a rewarded ad ended. */
public interface AdCallback {
    void onAdCompleted();

    void onAdFailed();
}
