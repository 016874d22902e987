package deco.kit.app.draw.data.decorate;

import android.graphics.Matrix;

/**
 * A decoration's placement: its current transform, and the transform it has relative to the photo
 * it sits on (so it can follow that photo's moves).
 */
public class DecorateItem {
    public final DecorateMatrix matrix = new DecorateMatrix();
    public final Matrix originalMatrix = new Matrix();

    public DecorateMatrix getMatrix() {
        return matrix;
    }

    public Matrix getOriginalMatrix() {
        return originalMatrix;
    }

    /** Records the photo's transform under the decoration: originalMatrix then photoMatrix gives the current transform. */
    public void setMatrix(Matrix photoMatrix) {
        Matrix inverse = new Matrix();
        if (photoMatrix == null || !photoMatrix.invert(inverse)) {
            originalMatrix.set(matrix);
            return;
        }
        originalMatrix.set(matrix);
        originalMatrix.postConcat(inverse);
    }
}
