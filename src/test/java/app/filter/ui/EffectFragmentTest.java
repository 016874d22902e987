/*
 * Robolectric tests for the blur effect screen. One drives EffectFragment inside a stub host
 * through the motion mode, its fade slider, save, the eraser hand-off and back. The other checks
 * BlurEffectView's focal mode directly on a checkerboard, where any blur shows as grey. Callbacks
 * are captured in fields, and the main looper is idled after the fragment is committed so its
 * setup runs before views are touched.
 */
package app.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crop.CropFragment;
import art.luxury.feature.cut.BlurEffectView;

@RunWith(RobolectricTestRunner.class)
public class EffectFragmentTest {
    /**
     * Stands in for the activity the fragment asks to open the eraser, keeping the effect bitmap
     * so the test can check it is the saved one.
     */
    public static class Host extends FragmentActivity implements EffectFragment.EraserHost {
        Bitmap erased;

        @Override
        public void openEraser(String tag, Bitmap source, Bitmap effect) {
            erased = effect;
        }
    }

    /** A 1-pixel black and white checkerboard: any blur turns it grey. */
    static Bitmap board(int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The parity of (x + y) alternates the colours, so (100, 100) is black and any
                // averaging of neighbours moves it away from pure black or white.
                b.setPixel(x, y, (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    Bitmap saved;
    /**
     * Stays null until onFinish runs, so the final assertTrue would fail on unboxing if back never
     * reports.
     */
    Boolean finished;

    @Test
    public void blurModesSlidersSaveEraserAndBack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EffectFragment f = EffectFragment.newInstance();
        Bitmap photo = board(200);
        f.setSourceBitmap(photo);
        f.setCallback(new CropFragment.CropResultListener() {
            public void onFinish(boolean applied) {
                finished = applied;
            }

            public void onBitmapReady(Bitmap bitmap) {
                saved = bitmap;
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        f.motionImage.performClick();
        assertEquals(View.VISIBLE, f.motionOptions.getVisibility());
        assertEquals(View.VISIBLE, f.motionMask.getVisibility());
        assertEquals(View.INVISIBLE, f.focalMask.getVisibility());
        f.seekMotionFade.setProgress(40);
        assertEquals("40", f.textMotionFadeValue.getText().toString());

        f.saveButton.performClick();
        assertNotEquals(photo.getPixel(100, 100), saved.getPixel(100, 100)); // the streak reaches the centre
        f.eraserButton.performClick();
        assertSame(saved, host.erased);
        f.backButton.performClick();
        assertTrue(finished);
    }

    @Test
    public void focalBlurKeepsTheFocusSharpAndFadeSetsTheBlurOpacity() {
        Bitmap photo = board(200);
        BlurEffectView view = new BlurEffectView(RuntimeEnvironment.getApplication(), photo, 200, 200);
        view.setModeView(BlurEffectView.MODE_FOCAL);
        view.setBlurFocal(0.001f);
        view.setSizeFocal(60); // sharp within 20 px of the centre
        view.setHardness(100);
        // Full fade draws the blur at full opacity; setting it to 0 below leaves the photo as it
        // was.
        view.setFadeFocal(255);
        Bitmap out = view.getBitmap();
        assertEquals(photo.getPixel(100, 100), out.getPixel(100, 100));
        // (110, 100) is 10 px from the centre, inside the sharp radius, so it matches the photo
        // exactly.
        assertEquals(photo.getPixel(110, 100), out.getPixel(110, 100));
        int corner = out.getPixel(5, 5);
        // A red channel strictly between pure black and pure white shows the corner was blurred
        // into grey.
        assertTrue(Color.red(corner) > 60 && Color.red(corner) < 200);
        view.setFadeFocal(0);
        assertEquals(photo.getPixel(5, 5), view.getBitmap().getPixel(5, 5));
    }
}
