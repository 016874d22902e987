/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it loads no ad and reports so. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
