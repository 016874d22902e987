/*
 * NativeAdLoader calls onLoaded with the ad, typed as Object here, or onFailed when the request
 * fails.
 */
package lib.photo.kit.core.ads;

/** Told the result of one native ad request. */
public interface LoadCallback {
    /** The loaded native ad. */
    void onLoaded(Object nativeAd);

    void onFailed();
}
