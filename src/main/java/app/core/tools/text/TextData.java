/*
 * Holds a text decoration's settings as open fields that the text views read and write.
 */
package app.core.tools.text;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text decoration's content and look: the text, its colour and size, its font (the asset path
 * and the typeface read from it), background colour and alignment, and its transform.
 */
public class TextData {
    public String text;
    public int color;
    public float textSize;
    public String fontPath;
    public Typeface typeface;
    public int backgroundColor;
    public Paint.Align align = Paint.Align.LEFT;
    /**
     * Final and never replaced. TextStickerView.getTextData copies the view's transform into it.
     */
    public final Matrix matrix = new Matrix();

    public TextData(String text, int color, float textSize) {
        this.text = text;
        this.color = color;
        this.textSize = textSize;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** True while the text has not been moved: drawing then uses the identity. */
    public boolean isMatrixEmpty() {
        return matrix.isIdentity();
    }

    public boolean isEmpty() {
        // Text with only spaces or line breaks counts as empty, and TextStickerView then draws
        // nothing.
        return text == null || text.trim().isEmpty();
    }
}
