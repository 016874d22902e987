/* Stand-in for the photo-filter library (its package is not served here and its native processor
   cannot load under the test host): the members the app calls, with the pixel work done in Java. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Moves each pixel away from (level > 1) or towards (level < 1, 0 = grey) its luminance. */
public class SaturationSubFilter implements SubFilter {
    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return Filter.mapPixels(inputImage, rgb -> {
            float lum = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
            for (int c = 0; c < 3; c++) {
                rgb[c] = Math.round(lum + (rgb[c] - lum) * level);
            }
        });
    }
}
