package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage for Android 1.x (an OpenGL renderer, which can't render here): keeps the
 * called members and applies the filter on the CPU, pixel by pixel.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The image with the filter applied, in a new ARGB_8888 bitmap; null without an image. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        return filter.apply(image.copy(Bitmap.Config.ARGB_8888, true));
    }
}
