/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it loads no ad and reports so. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
