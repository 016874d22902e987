/*
 * Resizes bitmaps to fit a box, aspect kept.
 */
package app.editor.util;

import android.graphics.Bitmap;

/** Bitmap sizing for the editor tools. */
public class ImageUtils {
    /**
     * The bitmap scaled, aspect kept, to the largest size that fits maxWidth × maxHeight (up or
     * down): 400×200 into 1080×1620 gives 1080×540.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        // Rounding, with a floor of one pixel, keeps a thin image from becoming zero wide or high.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            // The same bitmap object is returned when no resize is needed, not a copy.
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
