/* Stand-in for the QuadFlask colour picker (com.flask.colorpicker, not served here): a hue/saturation wheel of dots; a tap picks the dot's colour. */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3f);
        ring.setColor(Color.BLACK);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** Colour of the wheel at (x, y): hue from the angle, saturation from the distance to the centre (value 1). */
    public int colorAt(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        float hue = (float) ((angle + 360) % 360);
        float saturation = (float) Math.min(1.0, Math.hypot(x - cx, y - cy) / Math.max(1f, radius));
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up and move both take the exact colour under the finger and fire onColorSelected here,
        // whereas QuadFlask's view snaps to the nearest drawn dot on down and move and calls its
        // selection listeners only on up.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
            selectedColor = colorAt(event.getX(), event.getY());
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
            invalidate();
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dot = radius / density / 2f;
        for (int ringIndex = 0; ringIndex <= density; ringIndex++) {
            float r = radius * ringIndex / density;
            int dots = Math.max(1, ringIndex * 6);
            for (int i = 0; i < dots; i++) {
                double a = 2 * Math.PI * i / dots;
                float x = cx + (float) (r * Math.cos(a));
                float y = cy + (float) (r * Math.sin(a));
                paint.setColor(colorAt(x, y));
                canvas.drawCircle(x, y, dot, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(getWidth() - dot * 3, dot * 3, dot * 2, paint);
        canvas.drawCircle(getWidth() - dot * 3, dot * 3, dot * 2, ring);
    }
}
