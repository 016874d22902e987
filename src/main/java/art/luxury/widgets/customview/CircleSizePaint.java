/*
 * Nothing is drawn until setShow(true). Each setter stores its value and redraws, and onDraw
 * builds a new radial gradient for the current size and hardness on every draw.
 */
package art.luxury.widgets.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the brush while its size or hardness is set: a circle of the size's diameter at the view's
 * centre, solid over the hardness share of its radius and fading out beyond it.
 */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    /**
     * Diameter in pixels.
     */
    private int size = 50;
    private int hardness = 50;

    public CircleSizePaint(Context context) {
        this(context, null);
    }

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        rim.setStyle(Paint.Style.STROKE);
        rim.setStrokeWidth(2.0F);
        rim.setColor(Color.WHITE);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: size 100 and hardness 50 give radius 50, solid out to 25 and fading to clear at
        // 50.
        float radius = size / 2.0F;
        if (!show || radius <= 0) {
            return;
        }
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        // Capped below 1 so the solid stop stays before the outer stop at 1. Below 0 it is clamped
        // to 0, and the fade then starts at the centre.
        float core = Math.max(0.0F, Math.min(0.99F, hardness / 100.0F));
        paint.setShader(new RadialGradient(cx, cy, radius, new int[]{0xC0FFFFFF, 0xC0FFFFFF, 0x00FFFFFF},
                new float[]{0.0F, core, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
        // The white 2 px ring marks the full radius, where the gradient itself has faded out.
        canvas.drawCircle(cx, cy, radius, rim);
    }
}
