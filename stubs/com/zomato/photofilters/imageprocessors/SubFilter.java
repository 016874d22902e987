/* Stand-in for the photo-filter library (its package is not served here and its native processor
   cannot load under the test host): the members the app calls, with the pixel work done in Java. */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/** One step of a filter: changes the pixels of a mutable bitmap and returns it. */
public interface SubFilter {
    /**
     * This stub has no getTag or setTag, which the library's SubFilter declares.
     */
    Bitmap process(Bitmap inputImage);
}
