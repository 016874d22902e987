package app.core.tools.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import art.luxury.widgets.textsticker.DecorateView;

/** A text placed over the picture; its transform is the decoration's matrix. */
public class TextStickerView extends DecorateView {
    public final TextData textData;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        data.matrix.set(textData.matrix);
    }

    /** The text with the view's current transform. */
    public TextData getTextData() {
        textData.matrix.set(data.matrix);
        return textData;
    }

    /** The text's box in its own coordinates (baseline at y = 0). */
    public static RectF textBounds(TextData text, Paint paint) {
        paint.setTextSize(text.textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return new RectF(0, metrics.ascent, paint.measureText(text.text == null ? "" : text.text), metrics.descent);
    }

    @Override
    public boolean isInside(float x, float y) {
        Matrix inverse = new Matrix();
        if (!data.matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return textBounds(textData, paint).contains(p[0], p[1]);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (textData.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.concat(data.matrix);
        paint.setColor(textData.color);
        paint.setTextSize(textData.textSize);
        canvas.drawText(textData.text, 0, 0, paint);
        canvas.restore();
    }
}
