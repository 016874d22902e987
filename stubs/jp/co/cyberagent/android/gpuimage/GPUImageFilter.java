package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's base filter (see GPUImage): the identity filter, run on the CPU.
 */
public class GPUImageFilter {

    /** Filters the mutable ARGB_8888 bitmap in place and returns it. */
    public Bitmap apply(Bitmap bitmap) {
        return bitmap;
    }
}
