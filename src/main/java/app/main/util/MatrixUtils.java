/*
 * Builds matrices that place a bitmap on a canvas. One scales and centres a bitmap inside a box;
 * the other rebuilds a matrix from nine values saved as text.
 */
package app.main.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Matrices for placing bitmaps. */
public class MatrixUtils {
    /**
     * Scales the bitmap by min(width / bitmapWidth, height / bitmapHeight) and centres it in
     * width × height. A null bitmap gives the identity.
     */
    public static Matrix getFitMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return matrix;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        matrix.postScale(scale, scale);
        // The scale is applied first and the translate after it, so the offset is in box pixels: a
        // 200×100 bitmap in a 100×100 box scales by 0.5 to 100×50 and moves down (100 − 50) / 2 =
        // 25.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2.0F, (height - bitmap.getHeight() * scale) / 2.0F);
        return matrix;
    }

    /** Nine comma-separated values in row-major order, as Matrix.setValues takes them. */
    public static Matrix parseMatrix(String values) {
        // Parts after the ninth are ignored, while fewer than nine parts, or a part that is not a
        // number, throws.
        String[] parts = values.split(",");
        float[] floats = new float[9];
        for (int i = 0; i < 9; i++) {
            floats[i] = Float.parseFloat(parts[i].trim());
        }
        Matrix matrix = new Matrix();
        matrix.setValues(floats);
        return matrix;
    }
}
