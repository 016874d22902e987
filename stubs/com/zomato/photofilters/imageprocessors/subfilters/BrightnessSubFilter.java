/* Stand-in for the photo-filter library (its package is not served here and its native processor
   cannot load under the test host): the members the app calls, with the pixel work done in Java. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds brightness (-255..255) to each colour channel; 0 leaves the image as it is. */
public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        if (brightness == 0) {
            return inputImage;
        }
        return Filter.mapPixels(inputImage, rgb -> {
            rgb[0] += brightness;
            rgb[1] += brightness;
            rgb[2] += brightness;
        });
    }
}
