package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's two-input filter (see GPUImage): blends each pixel of the image with the
 * pixel of the second input at the same relative position.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap secondInput;

    public void setBitmap(Bitmap bitmap) {
        this.secondInput = bitmap;
    }

    public Bitmap getBitmap() {
        return secondInput;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (secondInput == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int sw = secondInput.getWidth();
        int sh = secondInput.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int overlay = secondInput.getPixel(x * sw / w, y * sh / h);
                bitmap.setPixel(x, y, blend(bitmap.getPixel(x, y), overlay));
            }
        }
        return bitmap;
    }

    /** The blended colour of one pixel; the plain two-input filter keeps the base. */
    protected int blend(int base, int overlay) {
        return base;
    }
}
