/*
 * Robolectric test that walks CropFragment through a whole motion edit in ToolHostActivity. An
 * early apply is refused, a traced lasso shows the footer, and the slider sets the copy count.
 * Apply hands back a full-size bitmap, and the eraser starts CutActivity with the lasso's geometry
 * and reloads its result. Reset, cancel and finishEditing each report as expected. Every callback
 * value goes into results in order, and each assertion takes the oldest one with remove(0).
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.crop.CropFragment;
import app.crop.LassoCropView;
import art.luxury.activity.CutActivity;
import luxury.art.baby.photo.art.R;

/** The motion tool: trace a lasso, drag the copies, apply, cancel, reset, refine in CutActivity. */
@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {
    private final List<Object> results = new ArrayList<>();

    @Test
    public void tracesTheLassoAndHandsOnTheMotionPicture() {
        ToolHostActivity host = Robolectric.buildActivity(ToolHostActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        CropFragment fragment = CropFragment.newInstance();
        fragment.setSourceBitmap(photo);
        fragment.setListener(new CropFragment.CropResultListener() {
            public void onFinish(boolean applied) { results.add(applied); }
            public void onBitmapReady(Bitmap bitmap) { results.add(bitmap); }
        });
        host.show(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.toast_draw), ShadowToast.getTextOfLatestToast());
        View footer = host.findViewById(R.id.footer);
        // The footer stays hidden until a lasso is closed.
        assertEquals(View.INVISIBLE, footer.getVisibility());

        // an unfinished lasso is not applied
        host.findViewById(R.id.button_apply_action).performClick();
        assertEquals(false, results.remove(0));

        LassoCropView cropView = fragment.cropView;
        // The square reaches x = 150, so the view must be laid out at least that wide for the
        // trace to land on it.
        assertTrue(cropView.getWidth() >= 160);
        LassoCropViewTest.traceSquare(cropView);
        // A move to (50, 51), one pixel from the start, closes the lasso.
        LassoCropViewTest.touch(cropView, MotionEvent.ACTION_MOVE, 50, 51);
        assertTrue(cropView.isFinished());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btnEraser).getVisibility());

        SeekBar seekBar = host.findViewById(R.id.seekBar);
        seekBar.setProgress(8);
        assertEquals(8, cropView.imageCount);
        assertEquals("8", ((TextView) host.findViewById(R.id.tvCount)).getText().toString());
        seekBar.setProgress(0);
        // Progress 0 still gives one copy, so the count is at least one here.
        assertEquals(1, cropView.imageCount);

        // Once the lasso is closed, moves drag the copies instead of extending the path.
        LassoCropViewTest.touch(cropView, MotionEvent.ACTION_MOVE, 120, 90);
        host.findViewById(R.id.button_apply_action).performClick();
        Bitmap result = (Bitmap) results.remove(0);
        assertEquals(cropView.sourceBitmap.getWidth(), result.getWidth());
        assertEquals(cropView.sourceBitmap.getHeight(), result.getHeight());

        // the eraser refines the cut in CutActivity and reads it back from tmp191119
        host.findViewById(R.id.btnEraser).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(999, cut.intent.getIntExtra("from", 0));
        assertEquals(50, cut.intent.getIntExtra("boundLeft", 0));
        // 41 points: the start, the 39 moves of traceSquare and the closing move to (50, 51).
        assertEquals(41, cut.intent.getParcelableArrayListExtra("crop_path").size());
        // The cut is written to private storage before CutActivity starts, so it can be read
        // there.
        assertTrue(new File(host.getFilesDir(), "tmp191119").isFile());
        Bitmap before = cropView.getCroppedBitmap();
        // Reporting RESULT_OK makes the fragment read the refined cut back, so the view holds a
        // new bitmap object.
        shadowOf(host).receiveResult(cut.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(cropView.getCroppedBitmap());
        assertNotSame(before, cropView.getCroppedBitmap());

        host.findViewById(R.id.btnReset).performClick();
        assertFalse(cropView.isFinished());
        // Reset reopens the lasso and hides the footer again.
        assertEquals(View.INVISIBLE, footer.getVisibility());
        host.findViewById(R.id.button_cancel_action).performClick();
        assertEquals(false, results.remove(0));
        // Unlike cancel, finishEditing reports true.
        fragment.finishEditing();
        assertEquals(true, results.remove(0));
    }
}
