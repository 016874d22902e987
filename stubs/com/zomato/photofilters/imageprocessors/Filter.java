/* Stand-in for the photo-filter library (its package is not served here and its native processor
   cannot load under the test host): the members the app calls, with the pixel work done in Java. */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** A named chain of sub-filters, applied in the order they were added. */
public class Filter {
    private String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Works in place: the bitmap must be mutable; the same bitmap is returned. */
    public Bitmap processFilter(Bitmap inputImage) {
        // A null bitmap is not checked and fails in the first sub-filter here, whereas the
        // library's processFilter returns null for it.
        Bitmap out = inputImage;
        for (SubFilter subFilter : subFilters) {
            out = subFilter.process(out);
        }
        return out;
    }

    /** Applies op to every pixel's RGB channels (alpha kept), channel values clamped to 0..255. */
    public static Bitmap mapPixels(Bitmap bitmap, PixelOp op) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rgb = new int[3];
        for (int k = 0; k < pixels.length; k++) {
            int p = pixels[k];
            rgb[0] = (p >> 16) & 0xff;
            rgb[1] = (p >> 8) & 0xff;
            rgb[2] = p & 0xff;
            op.apply(rgb);
            pixels[k] = (p & 0xff000000) | (clamp(rgb[0]) << 16) | (clamp(rgb[1]) << 8) | clamp(rgb[2]);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public interface PixelOp {
        void apply(int[] rgb);
    }
}
