/*
 * Keeps a text sticker's content and look, and makes it serializable even though Paint is not.
 * Default serialization writes the plain fields; writeObject then appends the paint's colour, text
 * size and alignment, which readObject reads back in the same order into a fresh anti-aliased
 * Paint. The text's opacity lives in the paint's alpha, while the background keeps its colour and
 * a separate opacity that getBackgroundColor combines.
 */
package app.filter.sticker.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import lib.common.text.style.font.helper.FontUtils;

/**
 * A text sticker: its text, position, paint (colour with the text opacity, size, alignment,
 * font) and background colour with its own opacity. The paint is written out by its values.
 */
public class TextSticker implements Serializable {
    /**
     * Public, static and not final; each new sticker reads it when its field is initialised.
     */
    public static int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;

    /**
     * Transient because Paint is not serializable; readObject replaces it.
     */
    public transient Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float x;
    public float y;
    public String text = "Preview Text";
    private String fontPath;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int backgroundAlpha = 255;

    public TextSticker() {
        paint.setColor(Color.WHITE);
    }

    public TextSticker(float textSize) {
        this();
        paint.setTextSize(textSize);
    }

    public void copyFrom(TextSticker other) {
        // A new Paint object, so the two stickers never share one and later edits to one don't
        // reach the other.
        paint = new Paint(other.paint);
        paint.setTextAlign(other.paint.getTextAlign());
        x = other.x;
        y = other.y;
        text = other.text;
        fontPath = other.fontPath;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
    }

    public String getFontPath() {
        return fontPath;
    }

    /** Sets the font from an asset path; an unreadable font keeps the current typeface. */
    public void setFont(String assetPath, Context context) {
        // The path is kept even when no typeface loads, so getFontPath reports the font that was
        // asked for.
        fontPath = assetPath;
        Typeface typeface = FontUtils.getTypeface(context, assetPath);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    /** The background colour with the background opacity applied to its alpha. */
    public int getBackgroundColor() {
        // The two alphas multiply on a 0-255 scale with integer division: colour alpha 128 and
        // background opacity 128 give 128*128/255 = 64. The default transparent colour stays at 0
        // whatever the opacity.
        return Color.argb(Color.alpha(backgroundColor) * backgroundAlpha / 255, Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor));
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** Sets the text colour, keeping the paint's opacity, and returns the colour now painted. */
    public int setTextColor(int color) {
        // setColor also takes the alpha from the new colour, so the old alpha is read first and
        // put back: alpha 128 with colour 0xFF00FF00 returns 0x8000FF00.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The order here must match readObject exactly. Only the colour (with its alpha), the size
        // and the alignment go out; fontPath travels as a default field.
        out.writeInt(paint.getColor());
        out.writeFloat(paint.getTextSize());
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(in.readInt());
        paint.setTextSize(in.readFloat());
        // The alignment is stored as its ordinal and looked up again in Paint.Align.values().
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
