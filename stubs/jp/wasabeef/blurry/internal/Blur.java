package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for Blurry 2.x's Blur (see BlurFactor): a box blur of the given radius, run three times
 * (close to a Gaussian), on the CPU. The result has the factor's width and height.
 */
public final class Blur {

    private Blur() {
    }

    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        // Sampling and color are ignored here, whereas Blurry 2.x draws the source at 1/sampling
        // of the size through a colour filter of color before blurring, then scales the result
        // back up.
        int width = factor.width > 0 ? factor.width : source.getWidth();
        int height = factor.height > 0 ? factor.height : source.getHeight();
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int radius = Math.max(0, factor.radius);
        if (radius == 0) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** One box pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < length) {
                    int c = src[index(line, i, width, horizontal)];
                    a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] = (int) (((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count));
                int out = i - radius;
                int in = i + radius + 1;
                if (out >= 0) {
                    int c = src[index(line, out, width, horizontal)];
                    a -= c >>> 24; r -= (c >> 16) & 0xFF; g -= (c >> 8) & 0xFF; b -= c & 0xFF;
                    count--;
                }
                if (in < length) {
                    int c = src[index(line, in, width, horizontal)];
                    a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
