/*
 * Draws a decoration through a view matrix and, each time a finger lifts, records where it sits
 * relative to the item's own matrix. setMatrix copies an incoming matrix and redraws. On a lift
 * the item goes to the registered listener first, and the item's source matrix is then derived
 * from the view matrix. Code that moves the decoration must update the view matrix before the
 * lift, or the stored placement will lag behind.
 */
package art.luxury.widgets.textsticker;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import deco.kit.app.draw.data.decorate.DecorateItem;

/**
 * The base view of the decorations laid on a photo (text and stickers). It is drawn through its
 * matrix; when a touch ends it tells its listener, which stores the photo's canvas matrix in the
 * item, and then keeps its own placement relative to that canvas in the item's source matrix.
 */
public class DecorateView extends View {
    /**
     * One item per view for the view's whole life; only its contents change.
     */
    private final DecorateItem data = new DecorateItem();
    /**
     * setMatrix copies into this instance rather than keeping the caller's object, but
     * getViewMatrix hands out the live instance.
     */
    private final Matrix viewMatrix = new Matrix();
    private OnDecorateViewTouchUpListener touchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public DecorateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecorateItem getData() {
        return data;
    }

    /** The matrix the decoration is drawn through. */
    public Matrix getViewMatrix() {
        return viewMatrix;
    }

    public void setMatrix(Matrix matrix) {
        viewMatrix.set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onTouchUp();
        }
        // Returning true for every action claims the whole gesture, which is what lets the UP
        // arrive here.
        return true;
    }

    /** Hands the item to the listener, then stores the view matrix relative to the canvas matrix. */
    public void onTouchUp() {
        // The listener runs first because the inverse below is taken from the item's matrix, which
        // the listener may have just set.
        if (touchUpListener != null) {
            touchUpListener.onTouchUp(data);
        }
        Matrix inverse = new Matrix();
        // A null or non-invertible item matrix leaves the source matrix as it was.
        if (data.getMatrix() != null && data.getMatrix().invert(inverse)) {
            data.getSourceMatrix().set(viewMatrix);
            // postConcat applies the view matrix first and the inverse second. Example: a view
            // matrix of translate(100, 50) and an item matrix of scale(2) map a point p to p/2 +
            // (50, 25).
            data.getSourceMatrix().postConcat(inverse);
        }
    }

    public interface OnDecorateViewTouchUpListener {
        void onTouchUp(DecorateItem item);
    }
}
