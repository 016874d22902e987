/* Stand-in for the photo-filter library (its package is not served here and its native processor
   cannot load under the test host): the members the app calls, with the pixel work done in Java. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Scales each channel's distance from mid-grey (128) by contrast; 1 leaves the image as it is. */
public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return Filter.mapPixels(inputImage, rgb -> {
            for (int c = 0; c < 3; c++) {
                rgb[c] = Math.round((rgb[c] - 128) * contrast + 128);
            }
        });
    }
}
