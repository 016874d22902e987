package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import app.filter.ui.FilterFragment;
import app.filter.ui.FullEffectFragment;
import app.main.editor.sticker.EraserView;
import app.overlay.editor.OverlayFragment;
import art.luxury.mainHome.StartHomeActivity;
import common.support.app.util.async.AsyncTaskBase;
import luxury.art.baby.photo.art.R;

/** The frame editor's tools, from the home's picks: adjust panel, overlay textures, overlay editor, recreation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameEditorToolsTest {
    static final int RED = 0xFFFF0000;

    /** A portrait JPEG in four colours: red, green / blue, white. */
    static File fourColours() throws Exception {
        BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
        int[] colours = {RED, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 30; x++) {
                image.setRGB(x, y, colours[(x < 15 ? 0 : 1) + (y < 20 ? 0 : 2)]);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "four.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Clicks the home's button, answers its gallery pick with the photo and builds the editor it starts. */
    static ActivityController<FrameEditorActivity> fromHome(int button) throws Exception {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(button));
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fourColours())));
        ActivityController<FrameEditorActivity> editor = Robolectric.buildActivity(FrameEditorActivity.class, shadow.getNextStartedActivity()).setup();
        idle();
        return editor;
    }

    /** The Frames pick (102), its frame picker closed as the user closes it. */
    static ActivityController<FrameEditorActivity> framesPick() throws Exception {
        ActivityController<FrameEditorActivity> editor = fromHome(R.id.btn_home_frame);
        closeFramePicker(editor.get());
        return editor;
    }

    /** The frame picker the editor opens over the photo when it has frames (also on a recreation). */
    static void closeFramePicker(FrameEditorActivity editor) {
        Fragment picker = fragment(editor, "frameImageFragment");
        if (picker != null) {
            tap(button(picker.getView(), "Cancel"));
        }
    }

    static Fragment fragment(FrameEditorActivity editor, String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View button(View root, String text) {
        if (root instanceof Button && text.equalsIgnoreCase(((Button) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the view into sight, checks that it shows and clicks it. */
    static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        assertTrue(view + " shows", shows(view));
        view.performClick();
        idle();
    }

    /** Visible up its parents, not 0 px, its centre on the screen and under no later sibling's content. */
    static boolean shows(View view) {
        float[] centre = centre(view);
        View root = view.getRootView();
        if (view.getWidth() == 0 || view.getHeight() == 0 || centre[0] < 0 || centre[1] < 0
                || centre[0] >= root.getWidth() || centre[1] >= root.getHeight()) {
            return false;
        }
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                if (covers(parent.getChildAt(i), centre[0], centre[1])) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean covers(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return false;
        }
        if (view.getBackground() != null || view.isClickable()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (covers(((ViewGroup) view).getChildAt(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A finger down, moved and lifted on the window along the points (window pixels). */
    static void drag(Activity activity, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
        idle();
    }

    /** Slides the bar's thumb to the value. */
    static void slide(Activity activity, SeekBar bar, int value) {
        assertTrue(shows(bar));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) value / bar.getMax();
        float y = at[1] + bar.getHeight() / 2f;
        drag(activity, x, y, x, y);
        assertEquals(value, bar.getProgress());
    }

    static void awaitRender(FilterFragment filter) throws Exception {
        for (int i = 0; i < 100 && filter.renderTask != null && filter.renderTask.getStatus() == AsyncTaskBase.Status.RUNNING; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The photo the editor shows (the edited one if any) at a quarter of its width and height: in the red quarter. */
    static int redQuarter(FrameEditorActivity editor) {
        Bitmap photo = editor.originalBitmap != null ? editor.originalBitmap : editor.defaultBitmap;
        return photo.getPixel(photo.getWidth() / 4, photo.getHeight() / 4);
    }

    @Test public void theAdjustPanelShowsAChoiceOnThePhotoCancelPutsItBackAndMonoAtHalfIsHalfWayAndOpaque() throws Exception {
        FrameEditorActivity editor = framesPick().get();
        int photo = redQuarter(editor);
        assertEquals(0xFF, Color.alpha(photo));
        assertTrue(Color.red(photo) > 200 && Color.green(photo) < 60);

        tap(editor.findViewById(R.id.button_pip_adj));
        FullEffectFragment adjust = (FullEffectFragment) fragment(editor, "FULL_FRAGMENT");
        awaitRender(adjust.getFilter());
        RecyclerView filters = adjust.getFilter().getView().findViewById(R.id.beauty_RecyclerView);
        tap(filters.getChildAt(3)); // Mono
        int mono = redQuarter(editor);
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.green(mono), Color.blue(mono));
        assertTrue(shows(editor.blurEraserView));
        tap(button(adjust.getView(), "Cancel"));
        assertEquals(photo, redQuarter(editor));

        tap(editor.findViewById(R.id.button_pip_adj));
        awaitRender(adjust.getFilter());
        tap(filters.getChildAt(3));
        slide(editor, adjust.getFilter().getView().findViewById(R.id.beauty_filter_transparent), 128);
        tap(button(adjust.getView(), "OK"));
        assertTrue(adjust.isHidden());
        int half = redQuarter(editor);
        assertEquals(0xFF, Color.alpha(half));
        for (int shift = 0; shift < 24; shift += 8) {
            int from = (photo >> shift) & 0xFF;
            int to = (mono >> shift) & 0xFF;
            assertEquals(from + (to - from) * 128 / 255f, (half >> shift) & 0xFF, 2);
        }
    }

    @Test @Config(shadows = BlendRecordingCanvas.class)
    public void eachOverlayTextureIsBlendedOverThePhoto() throws Exception {
        FrameEditorActivity editor = framesPick().get();
        tap(editor.findViewById(R.id.button_overlay));
        assertEquals(8, editor.viewFlipper.getDisplayedChild());
        RecyclerView overlays = editor.findViewById(R.id.rcv_overlay_list);
        String[] assets = editor.getAssets().list("overlay");
        assertEquals(assets.length + 1, overlays.getAdapter().getItemCount());
        for (int i = 0; i < assets.length; i++) {
            Bitmap texture = BitmapFactory.decodeStream(editor.getAssets().open("overlay/" + assets[i]));
            BlendRecordingCanvas.drawn.clear();
            tap(overlays.getChildAt(i + 1));
            awaitRender(editor.filterFragment);
            assertTrue(editor.originalBitmap == editor.filterFragment.workBitmap);
            String blended = Integer.toHexString(texture.getPixel(texture.getWidth() / 2, texture.getHeight() / 2)) + " " + BlendMode.SCREEN;
            assertTrue(BlendRecordingCanvas.drawn + " has " + blended, BlendRecordingCanvas.drawn.contains(blended));
        }
        tap(overlays.getChildAt(0)); // none
        assertNull(editor.originalBitmap);
    }

    /** The legacy canvas, also keeping the centre pixel and blend of each bitmap drawn through a matrix. */
    @Implements(Canvas.class)
    public static class BlendRecordingCanvas extends ShadowLegacyCanvas {
        static final List<String> drawn = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            drawn.add(Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) + " " + (paint == null ? null : paint.getBlendMode()));
            super.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Test public void erasingThePhotoInTheOverlayEditorShowsTheOverlayBeneath() throws Exception {
        FrameEditorActivity editor = fromHome(R.id.btn_home_frame_overlay).get();
        OverlayFragment overlay = (OverlayFragment) fragment(editor, "overlayFragment");
        tap(overlay.getView().findViewById(R.id.llEraser));
        EraserView eraser = overlay.eraserView;
        Bitmap photo = eraser.getSourceBitmap();
        int[] at = new int[2];
        eraser.getLocationInWindow(at);
        float[] line = {photo.getWidth() * 0.2f, photo.getHeight() / 2f, photo.getWidth() * 0.8f, photo.getHeight() / 2f};
        overlay.selectedSticker.getStickerData().getMatrix().mapPoints(line);
        drag(editor, at[0] + line[0], at[1] + line[1], at[0] + line[2], at[1] + line[3]);
        // the erased pixels are see-through, and the bitmap is drawn as one that has such pixels
        assertEquals(0, Color.alpha(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
        assertTrue(photo.hasAlpha());
        tap(overlay.getView().findViewById(R.id.btn_eraser_sticker_done));
        assertTrue(overlay.selectedSticker.getShownBitmap() == photo);
    }

    @Test public void recreatingWithAToolOpenLeavesAWorkingEditor() throws Exception {
        // the frame picker the editor opens on comes back once, and its Cancel closes it
        ActivityController<FrameEditorActivity> controller = fromHome(R.id.btn_home_frame);
        controller.recreate();
        idle();
        closeFramePicker(controller.get());
        assertNull(fragment(controller.get(), "frameImageFragment"));
        tap(controller.get().findViewById(R.id.button_pip_adj));
        controller.recreate();
        idle();
        FrameEditorActivity editor = controller.get();
        tap(editor.findViewById(R.id.button_pip_adj));
        FullEffectFragment adjust = (FullEffectFragment) fragment(editor, "FULL_FRAGMENT");
        awaitRender(adjust.getFilter());
        RecyclerView filters = adjust.getFilter().getView().findViewById(R.id.beauty_RecyclerView);
        assertEquals(7, filters.getAdapter().getItemCount());
        tap(filters.getChildAt(3));
        int mono = redQuarter(editor);
        assertEquals(Color.red(mono), Color.blue(mono));

        // Each tool comes back once, in front of the photo, with no frame picker over it: Back
        // closes it; opened again from its button and recreated, its OK (or apply) closes it and
        // a result becomes the photo (the splash stays a splash: grey).
        int[] buttons = {R.id.button_pip_blur_effect, R.id.button_pip_pip, R.id.button_pip_glitch, R.id.button_pip_brush,
                R.id.button_pip_blur, R.id.button_pip_color, R.id.button_pip_crop, R.id.button_pip_motion};
        String[] tools = {"effect_fragment", "pip_fragment", "glitch_fragment", "brushFragment",
                "blur_fragment", "blur_fragment", "crop_fragment", "motion_fragment"};
        for (int i = 0; i < tools.length; i++) {
            String tool = tools[i];
            controller = framesPick();
            for (int round = 0; round < 2; round++) {
                tap(controller.get().findViewById(buttons[i]));
                controller.recreate();
                idle();
                editor = controller.get();
                assertNull(tool, fragment(editor, "frameImageFragment"));
                assertEquals(tool, 1, editor.getSupportFragmentManager().getFragments().stream().filter(f -> tool.equals(f.getTag())).count());
                Bitmap photo = editor.defaultBitmap;
                View root = fragment(editor, tool).getView();
                if (round == 0) {
                    FrameEditorSaveTest.back(editor);
                } else if (tool.equals("crop_fragment") || tool.equals("motion_fragment")) {
                    tap(root.findViewById(R.id.button_apply_action)); // no lasso drawn: nothing to apply
                } else {
                    tap(tool.equals("effect_fragment") ? root.findViewById(R.id.btnSave) : button(root, "OK"));
                    assertTrue(tool, photo != editor.defaultBitmap);
                }
                assertNull(tool, fragment(editor, tool));
            }
            if (buttons[i] == R.id.button_pip_color) {
                int grey = redQuarter(editor);
                assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
            }
        }

        // The overlay editor (the home's Overlay pick) comes back with the photo, and its save makes the photo.
        controller = fromHome(R.id.btn_home_frame_overlay);
        controller.recreate();
        idle();
        editor = controller.get();
        Bitmap photo = editor.defaultBitmap;
        tap(fragment(editor, "overlayFragment").getView().findViewById(R.id.btnSave));
        assertNull(fragment(editor, "overlayFragment"));
        assertTrue(photo != editor.defaultBitmap);
    }
}
