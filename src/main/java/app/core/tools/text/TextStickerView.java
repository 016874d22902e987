/*
 * Draws a text decoration through the view's matrix, so its box is measured in the text's own
 * units. A touch counts only inside that box: its point is mapped back through the inverse matrix
 * and tested against textBounds. Each move adds the finger's travel to the matrix, and getTextData
 * copies the matrix back into the shared TextData for saving.
 */
package app.core.tools.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.common.tools.state.InstanceStateHelper;
import art.luxury.widgets.textsticker.DecorateView;

/**
 * A text placed over the picture, drawn through the decoration's matrix (by the routine the saves
 * use) and dragged with one finger.
 */
public class TextStickerView extends DecorateView {
    public final TextData textData;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last finger position in view coordinates. The next move translates by the distance from
     * it.
     */
    public float lastX;
    public float lastY;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        // The view starts at the transform saved in the data.
        setMatrix(textData.matrix);
    }

    /** The text with the view's current transform. */
    public TextData getTextData() {
        // Callers get the same TextData object, now holding the view's current transform.
        textData.matrix.set(getViewMatrix());
        return textData;
    }

    /** The text's box in its own coordinates: its lines one under another, the first baseline at y = 0. */
    public static RectF textBounds(TextData text, Paint paint) {
        // The paint is changed in place to the text's size and typeface before anything is
        // measured.
        paint.setTextSize(text.textSize);
        paint.setTypeface(text.typeface);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // A null text measures as one empty line; "a\nbb" measures as two lines, the box as wide
        // as "bb".
        String[] lines = (text.text == null ? "" : text.text).split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // Ascent is negative, so the top sits above the baseline. Each line after the first adds
        // one font spacing to the bottom.
        return new RectF(0, metrics.ascent, width, metrics.descent + (lines.length - 1) * paint.getFontSpacing());
    }

    /** Whether (x, y) in view coordinates lies on the text. */
    public boolean isInside(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that can't be inverted, such as one scaled to zero, counts as a miss.
        if (!getViewMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return textBounds(textData, paint).contains(p[0], p[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isInside(event.getX(), event.getY())) {
                    // A touch off the text is not consumed, so it goes to the views beneath and
                    // the rest of the gesture skips this view.
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                Matrix moved = new Matrix(getViewMatrix());
                // Added after the present transform, so the text moves by the finger's screen
                // distance whatever its scale or rotation.
                moved.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setMatrix(moved);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (textData.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.concat(getViewMatrix());
        // The view's width goes to the same drawing routine the saves use.
        InstanceStateHelper.drawText(canvas, textData, getWidth());
        canvas.restore();
    }
}
