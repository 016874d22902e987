/*
 * Robolectric tests for EraserView over a StickerView drawn at twice its size. Strokes given in
 * view coordinates change the alpha of the sticker's source bitmap at half those coordinates.
 * Every change of the undo or redo stacks is logged in history through the listener. The tests
 * cover erasing, undo and redo by whole strokes, a new stroke clearing redo, redraw restoring
 * pixels, a soft brush fading toward its edge, and zoom mode leaving pixels alone.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.main.editor.sticker.EraserView;
import app.main.editor.sticker.StickerView;

/** The sticker eraser: erase and redraw under the brush, undo and redo by stroke. */
@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {
    private final List<String> history = new ArrayList<>();

    private static void stroke(EraserView view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The up event repeats the end point, so a stroke with equal ends is a single dab.
        float[][] points = {{x0, y0}, {x1, y1}, {x1, y1}};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static int alpha(EraserView view, int x, int y) {
        return Color.alpha(view.getSourceBitmap().getPixel(x, y));
    }

    private EraserView eraser() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // the sticker is shown at twice its size: screen (40, 40) is bitmap (20, 20)
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication(), bitmap, null, null, null, "", null);
        Matrix matrix = new Matrix();
        matrix.setScale(2, 2);
        sticker.setMatrix(matrix);
        EraserView view = new EraserView(RuntimeEnvironment.getApplication(), sticker);
        // Laid out 200 px square, which covers the bitmap shown at 80 px.
        view.layout(0, 0, 200, 200);
        view.setSizeEraser(10);
        view.setHardnessEraser(100);
        view.setUndoRedoStateChangeListener(new EraserView.EraserHistoryListener() {
            public void onUndoAvailable() { history.add("undo+"); }
            public void onUndoStackEmpty() { history.add("undo-"); }
            public void onRedoAvailable() { history.add("redo+"); }
            public void onRedoStackEmpty() { history.add("redo-"); }
        });
        return view;
    }

    @Test
    public void erasesUnderTheBrushAndUndoesAndRedoesByStroke() {
        EraserView view = eraser();
        // The listener reports both stacks as empty when it is set.
        assertEquals(List.of("undo-", "redo-"), history);
        // Screen (40, 40) to (60, 40) is bitmap (20, 20) to (30, 20). Bitmap (20, 30) lies 20
        // screen px off the line and stays opaque.
        stroke(view, 40, 40, 60, 40);
        assertEquals(0, alpha(view, 20, 20));
        assertEquals(0, alpha(view, 30, 20));
        assertEquals(255, alpha(view, 20, 30));
        assertEquals(255, alpha(view, 5, 5));
        // After the two initial entries, the first stroke logs undo available and redo empty.
        assertEquals(List.of("undo+", "redo-"), history.subList(2, 4));

        view.undo();
        assertEquals(255, alpha(view, 20, 20));
        assertEquals(List.of("undo-", "redo+"), history.subList(4, 6));
        view.redo();
        assertEquals(0, alpha(view, 30, 20));
        assertEquals(List.of("undo+", "redo-"), history.subList(6, 8));

        // a new stroke after an undo drops what could be redone
        view.undo();
        stroke(view, 10, 10, 10, 10);
        // Screen (10, 10) erases bitmap (5, 5), and the redo stack is emptied.
        assertEquals(List.of("undo+", "redo-"), history.subList(history.size() - 2, history.size()));
        assertEquals(255, alpha(view, 20, 20));
        assertEquals(0, alpha(view, 5, 5));
    }

    @Test
    public void redrawBringsBackThePixelsAndSoftBrushesFadeAtTheRim() {
        EraserView view = eraser();
        stroke(view, 40, 40, 40, 40);
        view.setMode(EraserView.MODE_REDRAW);
        stroke(view, 40, 40, 40, 40);
        // Redrawing on the same spot brings the exact colour back, alpha included.
        assertEquals(Color.RED, view.getSourceBitmap().getPixel(20, 20));

        view.setMode(EraserView.MODE_ERASE);
        view.setHardnessEraser(0);
        view.setSizeEraser(20);
        stroke(view, 40, 40, 40, 40);
        int centre = alpha(view, 20, 20);
        // Bitmap (27, 20) is 14 screen px from the dab centre: with hardness 0 it is more opaque
        // than the centre, yet not fully opaque.
        int rim = alpha(view, 27, 20);
        assertTrue(centre < rim && rim < 255);
        // zoom mode moves the view, not the pixels
        view.setMode(EraserView.MODE_ZOOM);
        stroke(view, 10, 10, 10, 10);
        // In zoom mode the stroke at bitmap (5, 5) leaves that pixel opaque.
        assertEquals(255, alpha(view, 5, 5));
    }
}
