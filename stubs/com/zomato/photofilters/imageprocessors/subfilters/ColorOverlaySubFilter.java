/* Stand-in for the photo-filter library (its package is not served here and its native processor
   cannot load under the test host): the members the app calls, with the pixel work done in Java. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds a tint: depth times each colour weight (0..1) is added to the matching channel. */
public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return Filter.mapPixels(inputImage, rgb -> {
            rgb[0] += Math.round(depth * red);
            rgb[1] += Math.round(depth * green);
            rgb[2] += Math.round(depth * blue);
        });
    }
}
