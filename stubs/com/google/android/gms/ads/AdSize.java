package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' AdSize (an ad service): the banner sizes, of which the editors
 * use SMART_BANNER's height to leave room for a banner.
 */
public final class AdSize {

    /** Full width; 32, 50 or 90 dp high for screens up to 400, 720 or more dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (height != -2) {
            return Math.round(height * density);
        }
        float screenDp = context.getResources().getDisplayMetrics().heightPixels / density;
        int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(dp * density);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
