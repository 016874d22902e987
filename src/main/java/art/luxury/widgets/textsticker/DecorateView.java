package art.luxury.widgets.textsticker;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import deco.kit.app.draw.data.decorate.DecorateItem;

/** A decoration drawn over a photo with its own transform; it is dragged with one finger. */
public class DecorateView extends View {
    public interface OnDecorateViewTouchUpListener {
        void onTouchUp(DecorateItem item);
    }

    public final DecorateItem data = new DecorateItem();
    public OnDecorateViewTouchUpListener touchUpListener;
    public float lastX;
    public float lastY;

    public DecorateView(Context context) {
        super(context);
    }

    public DecorateItem getData() {
        return data;
    }

    public void setMatrix(Matrix matrix) {
        data.matrix.set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    /** Whether (x, y) in view coordinates lies on the decoration. */
    public boolean isInside(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isInside(event.getX(), event.getY())) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                data.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(data);
                }
                return true;
            default:
                return true;
        }
    }
}
