package app.core.tools.text;

import android.graphics.Matrix;

import java.io.Serializable;

import app.filter.sticker.model.TextSticker;

/**
 * A text sticker placed on the editor: the text and its style (TextSticker) and where it sits on
 * the sticker layer (a matrix, kept as nine values so the data can go into a Bundle).
 */
public class TextData implements Serializable {

    public TextSticker sticker;
    private float[] matrixValues;

    public TextData(TextSticker sticker) {
        this.sticker = sticker;
    }

    /** True while the sticker has not been moved: drawing then uses the identity. */
    public boolean isMatrixEmpty() {
        return matrixValues == null;
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (matrixValues != null) {
            matrix.setValues(matrixValues);
        }
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
    }
}
