/*
 * Exercises StickerView on its own, attached to a plain FrameLayout and fed hand-made MotionEvents
 * and bitmaps. The first test checks three things: hit testing against the moved bitmap, dragging,
 * and selection and deletion through the corner handle, each reported through a listener that logs
 * event names. The second test checks that the edge blur changes only alpha on the saved bitmap
 * and that resetTransform removes it.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.main.editor.sticker.StickerView;

/** A sticker takes only touches on itself: drag moves it, its handle deletes it, edges soften. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    /**
     * Listener callbacks by name in call order, so tests can assert both which ones fired and
     * their order.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Sends one event through dispatchTouchEvent, as the framework would, and returns whether the
     * view took it. The event comes from MotionEvent's pool, so it is recycled once dispatched.
     */
    private static boolean touch(StickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    @Test
    public void dragsSelectsAndDeletesOnlyThroughItsOwnArea() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap handle = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The same 20×20 bitmap serves as both handle images, so the delete handle below is 20×20.
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication(), bitmap, null, handle, handle, "", null);
        sticker.setStickerViewEditModeListener(new StickerView.StickerEventListener() {
            public void onAddSticker(Bitmap b, Matrix m) { events.add("add"); }
            public void onSelectSticker(StickerView v) { events.add("select"); }
            public void onRemoveSticker(StickerView v) { events.add("remove"); }
        });
        FrameLayout layer = new FrameLayout(RuntimeEnvironment.getApplication());
        layer.addView(sticker);
        // Nothing lays out a detached layer, so an explicit layout gives the view its 300×300
        // area.
        sticker.layout(0, 0, 300, 300);
        Matrix place = new Matrix();
        place.setTranslate(100, 100);
        // The 50×50 bitmap now covers (100,100)–(150,150) in view coordinates.
        sticker.setMatrix(place);

        // (20,20) is inside the view but outside the bitmap, so the view declines the touch and
        // dispatch returns false.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 120, 120));
        // Moving from (120,120) to (150,130) shifts the sticker by (30,10), which takes its
        // translation from (100,100) to (130,110).
        touch(sticker, MotionEvent.ACTION_MOVE, 150, 130);
        touch(sticker, MotionEvent.ACTION_UP, 150, 130);
        float[] values = new float[9];
        sticker.getStickerData().matrix.getValues(values);
        assertEquals(130, values[Matrix.MTRANS_X], 0.01);
        assertEquals(110, values[Matrix.MTRANS_Y], 0.01);
        assertTrue(sticker.isViewSelected());
        // The down selected it once; the drag and the up fired no further callbacks.
        assertEquals(List.of("select"), events);

        // the delete handle sits on the top-left corner, now at (130, 110)
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 132, 108));
        // Touching the handle both detaches the view from its parent and reports onRemoveSticker.
        assertEquals(0, layer.getChildCount());
        assertEquals(List.of("select", "remove"), events);
    }

    @Test
    public void edgeBlurFadesTheRimAndKeepsTheMiddle() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication(), bitmap, null, null, null, "", null);
        // Blur strength 40 on a 40×40 bitmap.
        sticker.setBlurSticker(40);
        Bitmap soft = sticker.getSavedStickerBitmap();
        // The centre pixel stays fully opaque while the left rim's alpha falls below 160; the
        // colour bits stay red, so the blur changes only alpha.
        assertEquals(255, Color.alpha(soft.getPixel(20, 20)));
        assertTrue(Color.alpha(soft.getPixel(0, 20)) < 160);
        assertEquals(Color.RED & 0xFFFFFF, soft.getPixel(0, 20) & 0xFFFFFF);
        // A reset with all zeros drops the blur, so the saved bitmap compares equal to the
        // unblurred source again.
        sticker.resetTransform(0, 0, 0, 0, 0);
        assertEquals(bitmap, sticker.getSavedStickerBitmap());
    }
}
