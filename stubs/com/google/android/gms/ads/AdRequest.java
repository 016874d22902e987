/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it loads no ad and reports so. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
