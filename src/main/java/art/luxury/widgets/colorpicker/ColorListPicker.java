/*
 * Splits its width into equal swatches, one per colour, and draws the swatch equal to
 * selectedColor with an extra outline. A tap is read on lift: indexAt maps the x to a swatch,
 * which becomes selected and is passed to the listener if one is set.
 */
package art.luxury.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import collage.app.decor.color.ColorChangeCallback;

/** A row of colour swatches; a tap picks one, which is outlined and reported to the listener. */
public class ColorListPicker extends View {
    /**
     * Stored as given. Null becomes an empty array, and then nothing is drawn or picked.
     */
    public int[] colors = new int[0];
    /**
     * Matched by value, so every swatch of that colour is outlined, and a colour not in the list
     * outlines none.
     */
    public int selectedColor;
    public ColorChangeCallback listener;
    public final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorListPicker(Context context) {
        this(context, null);
    }

    public ColorListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(0xFFE53935);
        // 3 dp, converted to pixels by the screen density.
        outline.setStrokeWidth(3f * context.getResources().getDisplayMetrics().density);
    }

    public void setColors(int[] colors) {
        this.colors = colors == null ? new int[0] : colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(ColorChangeCallback listener) {
        this.listener = listener;
    }

    /** Index of the swatch under x, or -1. */
    public int indexAt(float x) {
        if (colors.length == 0 || getWidth() == 0) {
            return -1;
        }
        // Example: width 300 with 5 colours gives 60 px swatches, so x 130 maps to 2. x 300 maps
        // to 5, which gives −1.
        int i = (int) (x / ((float) getWidth() / colors.length));
        return i >= 0 && i < colors.length ? i : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int i = indexAt(event.getX());
            if (i >= 0) {
                setSelectedColor(colors[i]);
                if (listener != null) {
                    listener.onColorChanged(colors[i]);
                }
            }
        }
        // Every event is consumed, including the down, so the view goes on to receive the up.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (colors.length == 0) {
            return;
        }
        float w = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            fill.setColor(colors[i]);
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), fill);
            if (colors[i] == selectedColor) {
                canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), outline);
            }
        }
    }
}
