/*
 * Keeps two matrices per decoration. The canvas matrix copy is replaced as a whole, while the
 * caller edits the source matrix in place through its getter.
 */
package deco.kit.app.draw.data.decorate;

import android.graphics.Matrix;

/**
 * Where a decoration (text or sticker) stands. matrix is the photo's canvas matrix at the last
 * touch; sourceMatrix places the decoration relative to that canvas, so the view's matrix is
 * sourceMatrix followed by the canvas matrix.
 */
public class DecorateItem {
    private Matrix matrix;
    private final Matrix sourceMatrix = new Matrix();

    /** The canvas matrix at the last touch, or null before the first one. */
    public Matrix getMatrix() {
        return matrix;
    }

    /** Stores the canvas matrix the decoration was placed under. */
    public void setMatrix(Matrix canvasMatrix) {
        // Copied, so later changes to the caller's matrix do not move the decoration.
        matrix = canvasMatrix == null ? null : new Matrix(canvasMatrix);
    }

    public Matrix getSourceMatrix() {
        return sourceMatrix;
    }
}
