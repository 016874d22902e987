/*
 * Robolectric tests for the cut screen. Each test builds a photo or a prepared cut and starts
 * CutActivity with an intent, as a caller would. It then drives the views with synthetic touches
 * and clicks and checks the result code and the PNG that Done writes to the private file
 * tmp191119. The helpers are static and package-visible so that FrameEditorActivityTest can reuse
 * start and writePhoto on its way into the editor. After every start the main looper is idled, so
 * that work posted during setup has run before any view or field is read.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import art.luxury.mainHome.StartHomeActivity;
import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
    /**
     * Both constants have full alpha, so they equal what getPixel returns for opaque pixels;
     * transparent pixels are checked with Color.alpha instead.
     */
    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;

    /** A 60x40 PNG: red left half, blue right half. */
    static String writePhoto() throws Exception {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // Columns 0 to 29 are red and columns 30 to 59 are blue, so a pixel's colour tells
                // which half of the photo it came from.
                image.setRGB(x, y, x < 30 ? RED : BLUE);
            }
        }
        // The name is always the same, so each call overwrites the photo the previous call wrote.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    static CutActivity start(Intent intent) {
        // setup() runs the create, start and resume callbacks; the idle that follows runs whatever
        // they posted.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return cut;
    }

    /** As the frame editor starts it (request 10). */
    static Intent fromFrameEditor() throws Exception {
        // "path" carries the photo file. The same key is what FrameEditorActivityTest checks when
        // the frame editor's cut button starts this screen.
        return new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("path", writePhoto()).putExtra("orientationImage", 0).putExtra("from", -2);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the view rather than through the window, so x and y are in
        // the view's own pixels; down time and event time are both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static Bitmap readCut() throws Exception {
        // Done writes here, and so does the crop tool when it hands over a cut.
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().openFileInput("tmp191119"));
    }

    @Test public void tracedOutlineCutsThePhotoOut() throws Exception {
        CutActivity cut = start(fromFrameEditor());
        // A triangle over the photo (10,10) (50,10) (10,35), traced in the outline view's pixels.
        View lasso = cut.lassoView;
        // lassoScale turns photo pixels into the outline view's pixels, and every traced point is
        // multiplied by it.
        float s = cut.lassoScale;
        touch(lasso, MotionEvent.ACTION_DOWN, 10 * s, 10 * s);
        // First leg: along y = 10 in 8 steps of 5, ending at x = 50.
        for (int i = 1; i <= 8; i++) {
            touch(lasso, MotionEvent.ACTION_MOVE, (10 + 5 * i) * s, 10 * s);
        }
        for (int i = 1; i <= 8; i++) {
            // Hypotenuse back to (10, 35). For example, i = 4 gives (30, 22.5) and i = 8 gives
            // (10, 35).
            touch(lasso, MotionEvent.ACTION_MOVE, (50 - 5 * i) * s, (10 + 25 * i / 8f) * s);
        }
        // The finger lifts next to the last point, so the traced path is closed near where the
        // second leg ended.
        touch(lasso, MotionEvent.ACTION_UP, 10 * s, 34 * s);
        shadowOf(Looper.getMainLooper()).idle();
        // The eraser view exists only once a traced outline has been accepted, which happens after
        // the looper runs.
        assertNotNull(cut.eraserView);

        cut.findViewById(R.id.cut_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertNotNull(shadowOf(cut).getResultIntent());
        assertTrue(cut.isFinishing());
        Bitmap png = readCut();
        // The triangle's bounding box spans x 10 to 50 and y 10 to 35, which is 40 by 25; the
        // tolerance of 1 allows for rounding through the scale.
        assertEquals(40, png.getWidth(), 1);
        assertEquals(25, png.getHeight(), 1);
        // Cut (5,5) is photo (15,15), inside the triangle and left of x = 30, so it is red. Cut
        // (25,3) is photo (35,13); the hypotenuse there is at x = 50 - 3*40/25 = 45.2, so the
        // point is inside the triangle and in the blue half.
        assertEquals(RED, png.getPixel(5, 5));
        assertEquals(BLUE, png.getPixel(25, 3));
        // Cut (35,20) is photo (45,30), where the hypotenuse is at x = 18, so the point is
        // outside. Cut (15,22) is photo (25,32), where the limit is 14.8, so it is also outside.
        // Both must be fully transparent.
        assertEquals(0, Color.alpha(png.getPixel(35, 20)));
        assertEquals(0, Color.alpha(png.getPixel(15, 22)));
    }

    @Test public void givenOutlineIsTheStartAndUndoRestoresAnErase() throws Exception {
        // As the crop tool starts it: its cut (here a red 40x30) in tmp191119, its outline in its
        // own view, where the cut stands at (100, 50).
        Bitmap given = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        given.eraseColor(RED);
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            given.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // In crop-view pixels the outline is offset by the bounds (100, 50), so relative to the
        // cut it is the triangle (0,0), (40,0), (0,30).
        ArrayList<Point> outline = new ArrayList<>(Arrays.asList(new Point(100, 50), new Point(140, 50), new Point(100, 80)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putParcelableArrayListExtra("crop_path", outline).putExtra("from", 999)
                .putParcelableArrayListExtra("points", outline).putExtra("boundLeft", 100).putExtra("boundTop", 50);
        CutActivity cut = start(intent);

        float[] at = {10, 8};
        // eraserMatrix maps cut pixels into the eraser view, so the touch lands on cut pixel (10,
        // 8).
        cut.eraserMatrix.mapPoints(at);
        View eraser = cut.eraserView;
        touch(eraser, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(eraser, MotionEvent.ACTION_UP, at[0], at[1]);
        // (10, 8) lies inside the triangle, since 10 + 8*40/30 ≈ 20.7 ≤ 40, so the erase has
        // removed an opaque pixel.
        assertEquals(0, Color.alpha(cut.currentCut().getPixel(10, 8)));
        assertTrue(cut.findViewById(R.id.cut_undo).isEnabled());
        // Undo takes back that single erase, which is why the saved pixel is red again.
        cut.findViewById(R.id.cut_undo).performClick();

        cut.findViewById(R.id.cut_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Bitmap png = readCut();
        // The outline's bounding box is exactly the given cut's 40 by 30, so the width needs no
        // tolerance here.
        assertEquals(40, png.getWidth());
        assertEquals(RED, png.getPixel(10, 8));
        // (35, 25) is outside the triangle (35 + 25*40/30 > 40), so Done applies the given outline
        // even though nothing was traced.
        assertEquals(0, Color.alpha(png.getPixel(35, 25)));
    }

    @Test public void homeCutGoesOnInTheFrameEditor() throws Exception {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        // The home screen first starts a gallery pick for a result; answering it with the photo
        // makes the home screen start the cut screen.
        home.findViewById(R.id.btn_home_cut).performClick();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(writePhoto()))));
        CutActivity cut = start(shadow.getNextStartedActivity());

        // Done without any tracing keeps the whole photo. Pixel (59, 39) is the bottom-right
        // corner of the 60 by 40 photo, so it is blue.
        cut.findViewById(R.id.cut_done).performClick();
        Intent editor = shadowOf(cut).getNextStartedActivity();
        assertEquals("art.luxury.activity.FrameEditorActivity", editor.getComponent().getClassName());
        // -3 is the same value that FrameEditorActivityTest passes to make the editor load
        // tmp191119 as a sticker.
        assertEquals(-3, editor.getIntExtra("fromFrame", 0));
        assertEquals(BLUE, readCut().getPixel(59, 39));
    }

    @Test public void backReturnsCancelled() throws Exception {
        CutActivity cut = start(fromFrameEditor());
        // The back button finishes without a cut, so the caller receives RESULT_CANCELED.
        cut.findViewById(R.id.cut_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
    }
}
