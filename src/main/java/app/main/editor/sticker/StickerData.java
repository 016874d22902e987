/*
 * Placement state shared by reference: getMatrix hands out the very matrix that StickerView
 * changes in place and that the eraser and skew views read.
 */
package app.main.editor.sticker;

import android.graphics.Matrix;

/**
 * Where a sticker stands: its saved bitmap is drawn at (left, top) through matrix. left and top
 * are negative when an effect (motion blur, focal zoom) spreads the bitmap past its own edges.
 */
public class StickerData {
    public final Matrix matrix = new Matrix();
    public float left;
    public float top;

    public Matrix getMatrix() {
        return matrix;
    }
}
