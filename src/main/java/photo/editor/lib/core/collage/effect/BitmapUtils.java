/*
 * applyFilter shrinks the source so its longer side is at most MAX_SIDE, blurs a mutable ARGB_8888
 * copy with boxBlur, and keeps it in blurred, recycling the previous result. boxBlur runs pass
 * twice, rows into a scratch array and then columns back, averaging each channel over up to 2r+1
 * pixels clipped at the edges. The instance owns blurred, so a bitmap returned earlier is recycled
 * by the next call or by release.
 */
package photo.editor.lib.core.collage.effect;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs the collage's background photo: a downscaled copy run through a box blur of the given radius. */
public class BitmapUtils {
    public static final int MAX_SIDE = 300;

    public Bitmap blurred;
    public int blurRadius;

    /** A blurred copy of source (radius 0..25); the previous copy is released. */
    public Bitmap applyFilter(Context context, Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        blurRadius = radius;
        // Never scales up: a 1200x900 source gives scale 0.25 and a 300x225 copy, while a 200x100
        // source stays 200x100.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
        // Math.max keeps a side from rounding to 0 on very thin images.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        // copy makes the bitmap mutable, so setPixels works, and keeps it separate from the
        // source.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // A radius of 0 or below returns the scaled copy unblurred.
        if (radius > 0) {
            int[] pixels = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            boxBlur(pixels, w, h, radius);
            small.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        // The old result is recycled only after the new one is built, so passing the previous
        // result back as source still works.
        release();
        blurred = small;
        return blurred;
    }

    /** The radius of the last blur. */
    public int getBlurRadius() {
        return blurRadius;
    }

    public void release() {
        if (blurred != null && !blurred.isRecycled()) {
            blurred.recycle();
        }
        blurred = null;
    }

    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height, boolean recycleSource) {
        Bitmap result = Bitmap.createBitmap(source, x, y, width, height);
        // createBitmap can return the source itself when the region covers all of it; recycling it
        // then would destroy the result.
        if (recycleSource && result != source) {
            source.recycle();
        }
        return result;
    }

    /** A horizontal then a vertical pass of a box blur, per colour channel. */
    public static void boxBlur(int[] pixels, int w, int h, int radius) {
        // The scratch array takes the horizontal result; the vertical pass writes back into
        // pixels, so the caller's array ends up blurred.
        int[] tmp = new int[pixels.length];
        pass(pixels, tmp, w, h, radius, true);
        pass(tmp, pixels, w, h, radius, false);
    }

    /**
     * lines counts the rows or columns to process and len the pixels in each; index line*w+k walks
     * a row, and k*w+line walks a column.
     */
    public static void pass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped to the line, so edge pixels average fewer samples: r 2 at
                // i 0 averages indices 0..2, giving n 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha from going negative; the other channels are
                    // masked with 0xFF.
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                // Integer division truncates each average; sums stay small, at most 51*255 for r
                // 25.
                int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = v;
                } else {
                    out[i * w + line] = v;
                }
            }
        }
    }
}
