/*
 * Runs a DecorateView under Robolectric with a 2x canvas matrix, places it 10 px right of the
 * origin and sends a touch-up. It then checks two things: the stored source matrix, recomposed
 * under a 3x zoom, must land at 15 px, and the data matrix must keep scale 2.
 */
package art.luxury.widgets.textsticker;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class DecorateViewTest {
    /** After a touch the decoration keeps its place on the photo when the photo's matrix changes. */
    @Test
    public void touchUpStoresThePlacementRelativeToTheCanvas() {
        DecorateView view = new DecorateView(RuntimeEnvironment.getApplication());
        Matrix canvas = new Matrix();
        canvas.setScale(2, 2);
        // The touch-up listener gives the item the canvas matrix, which is the frame the placement
        // is measured against.
        view.setOnDecorateViewTouchUp(item -> item.setMatrix(canvas));
        Matrix placed = new Matrix(canvas);
        placed.postTranslate(10, 0); // drawn 10 px right of the photo's origin
        view.setMatrix(placed);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        Matrix zoomed = new Matrix();
        zoomed.setScale(3, 3);
        Matrix moved = new Matrix(view.getData().getSourceMatrix());
        moved.postConcat(zoomed);
        float[] origin = {0, 0};
        moved.mapPoints(origin);
        assertEquals(15f, origin[0], 0.001f); // 10 px at scale 2 is 5 photo px, 15 px at scale 3
        // mapRadius(1) gives the matrix's uniform scale.
        assertEquals(2f, view.getData().getMatrix().mapRadius(1f), 0.001f);
    }
}
