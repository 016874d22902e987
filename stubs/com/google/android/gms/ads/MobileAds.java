/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it loads no ad and reports so. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
