/*
 * A process-wide singleton bound to the application context. setConfig must run before load, since
 * load reads config.adUnitId. Each load replaces the held InterstitialAd with a new one and starts
 * a request; failed is set when a request fails and is never cleared here.
 */
package lib.photo.kit.core.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Preloads the app's interstitial ad. */
public class AdLoader {
    public static class Config {
        public final String adUnitId;

        public Config(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    private static AdLoader instance;
    private final Context context;
    private Config config;
    private InterstitialAd interstitialAd;
    public boolean failed;

    private AdLoader(Context context) {
        this.context = context;
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the singleton does not hold an
            // Activity.
            instance = new AdLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * A null config throws NullPointerException here.
     */
    public void load() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(config.adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdFailedToLoad(int errorCode) {
                // Set from the SDK's callback; it stays true even after a later load succeeds.
                failed = true;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
