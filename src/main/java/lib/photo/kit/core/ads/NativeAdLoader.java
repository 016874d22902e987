/*
 * Each call builds a new SDK loader for one unified native ad of the given unit. It passes the ad
 * to the callback's onLoaded and reports a load failure through onFailed; nothing is cached
 * between calls.
 */
package lib.photo.kit.core.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

/** Requests one native ad of the ad unit and reports it, or its failure, on the main thread. */
public class NativeAdLoader {
    public static void load(Activity activity, String adUnitId, LoadCallback callback) {
        // This is the SDK's AdLoader: the single-type import shadows the app's AdLoader in this
        // package.
        AdLoader loader = new AdLoader.Builder(activity, adUnitId)
                .forUnifiedNativeAd(callback::onLoaded)
                .withAdListener(new AdListener() {
                    @Override public void onAdFailedToLoad(int errorCode) {
                        callback.onFailed();
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }
}
