/*
 * Robolectric tests for MatrixImageView. Attached to ToolHostActivity, each of the modes 1 to 21
 * sets the AdManager's rendering flag, clears it and reports one bitmap within 100 ms of
 * main-looper time, while mode 22 reports nothing. cropToContent cuts a canvas to the box of
 * pixels whose alpha is not zero.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.view.matrix.MatrixImageView;
import lib.photo.kit.core.ads.AdManager;

/** The echo renderer: every mode renders once and reports; the crop keeps what is not transparent. */
@RunWith(RobolectricTestRunner.class)
public class MatrixImageViewTest {
    private int reports;

    @Test
    public void everyModeRendersAndReportsOnceAndAnUnknownModeNothing() {
        Bitmap sticker = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        ToolHostActivity host = Robolectric.buildActivity(ToolHostActivity.class).setup().get();
        AdManager adManager = new AdManager(host);
        MatrixImageView view = new MatrixImageView(host, sticker, adManager);
        // the editor adds it to its sticker layer: it renders once attached
        host.setContentView(view);
        view.setListener(bitmap -> reports++);
        for (int mode = 1; mode <= 21; mode++) {
            view.setMode(mode);
            // The flag is set as soon as setMode returns, before the looper runs.
            assertTrue(adManager.rendering);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(mode, reports);
            assertFalse(adManager.rendering);
            assertEquals(mode, view.getMode());
        }
        view.setMode(22);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The count is unchanged, so mode 22 produced no report.
        assertEquals(21, reports);
    }

    @Test
    public void cropsToTheNonTransparentPixels() {
        Bitmap sticker = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        MatrixImageView view = new MatrixImageView(RuntimeEnvironment.getApplication(), sticker, new AdManager(RuntimeEnvironment.getApplication()));
        Bitmap canvas = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertNull(view.cropToContent(canvas));
        // Alpha 1 is enough to count as content.
        canvas.setPixel(30, 20, 0x01000000);
        canvas.setPixel(150, 60, Color.RED);
        Bitmap crop = view.cropToContent(canvas);
        // The box runs from (30, 20) to (150, 60) inclusive: 150 - 30 + 1 = 121 wide and 60 - 20 +
        // 1 = 41 high.
        assertEquals(121, crop.getWidth());
        assertEquals(41, crop.getHeight());
        // The red pixel ends up at its offset from the box corner, (120, 40).
        assertEquals(Color.RED, crop.getPixel(120, 40));
    }
}
