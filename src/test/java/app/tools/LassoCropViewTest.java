/*
 * Robolectric tests for LassoCropView on a 200 px blue photo with one red pixel at (60, 70). A
 * square traced on the view closes when a move comes back close to its start, or when a long
 * enough path is lifted. The cut covers only the enclosed bounds, later moves drag the copies, and
 * reset clears the points. readyCalls counts how often the view reports a closed lasso.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crop.LassoCropView;

/** The lasso closes near its start or on lift, and cuts out what it encloses where it lies. */
@RunWith(RobolectricTestRunner.class)
public class LassoCropViewTest {
    private int readyCalls;

    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.setPixel(60, 70, Color.RED);
        return photo;
    }

    private LassoCropView view() {
        LassoCropView view = new LassoCropView(RuntimeEnvironment.getApplication(), photo(), () -> readyCalls++);
        // Laid out at the photo's size, because the asserts on bounds and pixels treat view and
        // bitmap coordinates as equal.
        view.layout(0, 0, 200, 200);
        return view;
    }

    static void touch(LassoCropView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Traces the square 50..150 clockwise from (50, 50), ten points a side. */
    static void traceSquare(LassoCropView view) {
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        for (int i = 1; i <= 10; i++) touch(view, MotionEvent.ACTION_MOVE, 50 + 10 * i, 50);
        for (int i = 1; i <= 10; i++) touch(view, MotionEvent.ACTION_MOVE, 150, 50 + 10 * i);
        for (int i = 1; i <= 10; i++) touch(view, MotionEvent.ACTION_MOVE, 150 - 10 * i, 150);
        // The last side stops at (50, 60), 10 px short of the start, leaving the loop open. With
        // the down event, the trace is 40 points.
        for (int i = 1; i < 10; i++) touch(view, MotionEvent.ACTION_MOVE, 50, 150 - 10 * i);
    }

    @Test
    public void closesNearTheStartAndCutsOutTheEnclosedArea() {
        LassoCropView view = view();
        traceSquare(view);
        assertFalse(view.isFinished());
        touch(view, MotionEvent.ACTION_MOVE, 51, 51);
        assertTrue(view.isFinished());
        // Closing reports exactly once.
        assertEquals(1, readyCalls);
        // the cut starts at the lasso, not at the view's corner
        assertEquals(new Rect(50, 50, 150, 150), view.cropBounds);
        assertEquals(50, view.getBoundLeft());
        Bitmap cut = view.getCroppedBitmap();
        assertEquals(100, cut.getWidth());
        // The red pixel (60, 70) less the origin (50, 50) lands at (10, 20) in the cut.
        assertEquals(Color.RED, cut.getPixel(10, 20));
        // further touches move the copies, and the result keeps the photo's size
        touch(view, MotionEvent.ACTION_MOVE, 180, 120);
        assertEquals(180, view.touchX, 0);
        // The render keeps the full 200 px photo width, not the cut's 100.
        assertEquals(200, view.renderToBitmap().getWidth());
    }

    @Test
    public void closesOnLiftOnlyWhenLongEnough() {
        LassoCropView shortLasso = view();
        touch(shortLasso, MotionEvent.ACTION_DOWN, 50, 50);
        // Six points reaching (100, 75), then a lift at (100, 100): too short to close.
        for (int i = 1; i <= 5; i++) touch(shortLasso, MotionEvent.ACTION_MOVE, 50 + 10 * i, 50 + 5 * i);
        touch(shortLasso, MotionEvent.ACTION_UP, 100, 100);
        assertFalse(shortLasso.isFinished());

        LassoCropView longLasso = view();
        traceSquare(longLasso);
        // The full square lifted at (50, 70) closes with the same bounds as a close near the
        // start.
        touch(longLasso, MotionEvent.ACTION_UP, 50, 70);
        assertTrue(longLasso.isFinished());
        assertEquals(new Rect(50, 50, 150, 150), longLasso.cropBounds);

        longLasso.reset();
        assertFalse(longLasso.isFinished());
        assertEquals(0, longLasso.getPointsList().size());
    }
}
