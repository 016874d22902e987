package app.core.tools.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.common.tools.state.InstanceStateHelper;

/**
 * A text sticker on the editor's sticker layer: draws its TextData and follows a drag; a tap
 * selects it (a dashed box shows the selection).
 */
public class TextStickerView extends View {

    private final TextData textData;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;
    private float lastX;
    private float lastY;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2f);
        boxPaint.setColor(0xFFE91E63);
    }

    public TextData getTextData() {
        return textData;
    }

    public boolean isTextSelected() {
        return selected;
    }

    public void setTextSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /** The text's bounds in this view's coordinates. */
    public RectF getTextBounds() {
        RectF bounds = InstanceStateHelper.measure(textData);
        textData.getMatrix().mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(textData.getMatrix());
        InstanceStateHelper.draw(canvas, textData, getWidth());
        canvas.restore();
        if (selected) {
            canvas.drawRect(getTextBounds(), boxPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!getTextBounds().contains(event.getX(), event.getY())) {
                    setTextSelected(false);
                    return false;
                }
                setTextSelected(true);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = textData.getMatrix();
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                textData.setMatrix(matrix);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
