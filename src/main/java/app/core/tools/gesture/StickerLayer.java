/*
 * Reads only the first two pointers of each event and ignores the others. Each new second finger
 * restarts the angle from zero.
 */
package app.core.tools.gesture;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector: while two fingers move, getAngle() is how far in degrees the line
 * from the first finger to the second has turned since the second finger landed, counter-clockwise
 * on the screen (its callers turn their piece by the previous angle minus this one), and the
 * listener hears each change.
 */
public class StickerLayer {

    public interface TouchListener {
        void onRotate(StickerLayer detector);
    }

    private final TouchListener listener;
    private float angle;
    private float startAngle;

    public StickerLayer(TouchListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // With one finger the event is left to the caller, and the angle keeps its last value.
        if (event.getPointerCount() < 2) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE) {
            double dx = event.getX(1) - event.getX(0);
            double dy = event.getY(1) - event.getY(0);
            // Degrees from -180 to 180 on the screen, where y grows downward. A turn that looks
            // clockwise makes this value larger.
            float screenAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                startAngle = screenAngle;
            }
            // A start of 30° and a current 10° give angle 20. The difference is not wrapped, so a
            // turn across ±180 jumps by 360.
            angle = startAngle - screenAngle;
            // The listener is told only on moves, so it never hears the zero reset made when a
            // finger lands.
            if (action == MotionEvent.ACTION_MOVE && listener != null) {
                listener.onRotate(this);
            }
            return true;
        }
        return false;
    }
}
