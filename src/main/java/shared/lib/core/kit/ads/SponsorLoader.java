/*
 * Each call creates a new InterstitialAd for the config's unit, with a null unit when config is
 * null, and starts a request. The only listener hides the container when loading fails, and
 * View.GONE also frees the space the frame took in the layout.
 */
package shared.lib.core.kit.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lib.photo.kit.core.ads.AdManager;

/** The screens' banner: asks the ad service for an ad and hides the banner's frame when none is filled. */
public class SponsorLoader {
    public static void load(Activity activity, final FrameLayout container, int type, AdManager.Config config) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(config != null ? config.adUnitId : null);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // container may be null; the request is still made.
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
