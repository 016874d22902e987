/*
 * Drives the frame editor through Robolectric on a 360 × 640 dp xhdpi screen, starting from a
 * four-colour test photo, and checks each tool by the pixels of the photo the editor ends up
 * showing. Helpers build the photo, wait for a FilterFragment's render task, and read one pixel in
 * the red quarter. The overlay tests swap in RecordingCanvas as the canvas shadow and read the
 * blend entries it collects in its static list, which each test empties before the draws it
 * checks. The recreation test recreates the activity with each tool open, then checks that the
 * restored fragments and buttons still work.
 */
package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import app.filter.ui.FilterFragment;
import app.filter.ui.FullEffectFragment;
import app.main.editor.sticker.EraserView;
import app.overlay.editor.OverlayFragment;
import common.support.app.util.async.AsyncTaskBase;
import luxury.art.baby.photo.art.R;

/** The frame editor's tools, from the home's picks: adjust panel, overlay textures, overlay editor, recreation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameEditorToolsTest {
    /**
     * Opaque ARGB red, the first colour of the test photo, so the pixel redQuarter reads starts
     * out red.
     */
    static final int RED = 0xFFFF0000;

    /** A portrait JPEG in four colours: red, green / blue, white. */
    static File fourColours() throws Exception {
        // Width 30 and height 40, then the four colours; the quarter point read by redQuarter
        // falls in the first one.
        return photo(30, 40, RED, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF);
    }

    static void awaitRender(FilterFragment filter) throws Exception {
        // Polls up to 100 times, 20 ms apart (about two seconds), while the task is running; a
        // null task or a finished one ends the wait at once.
        for (int i = 0; i < 100 && filter.renderTask != null && filter.renderTask.getStatus() == AsyncTaskBase.Status.RUNNING; i++) {
            Thread.sleep(20);
        }
        // The extra sleep and the 50 ms of main-looper idling let the result the finished task
        // posts to the main thread be handled before any pixel is read.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The photo the editor shows (the edited one if any) at a quarter of its width and height: in the red quarter. */
    static int redQuarter(FrameEditorActivity editor) {
        // originalBitmap is null until a tool produces an edited photo, and choosing no overlay
        // nulls it again, so the untouched defaultBitmap is read in that case.
        Bitmap photo = editor.originalBitmap != null ? editor.originalBitmap : editor.defaultBitmap;
        // The point is a fraction of the size, so it stays in the top-left quarter however the
        // editor scaled the photo; for 30 × 40 it is (7, 10).
        return photo.getPixel(photo.getWidth() / 4, photo.getHeight() / 4);
    }

    @Test public void theAdjustPanelShowsAChoiceOnThePhotoCancelPutsItBackAndMonoAtHalfIsHalfWayAndOpaque() throws Exception {
        FrameEditorActivity editor = framesPick(fourColours()).get();
        // Baseline: an opaque, strongly red pixel, with room left for JPEG compression error.
        int photo = redQuarter(editor);
        assertEquals(0xFF, Color.alpha(photo));
        assertTrue(Color.red(photo) > 200 && Color.green(photo) < 60);

        tap(editor.findViewById(R.id.button_pip_adj));
        FullEffectFragment adjust = (FullEffectFragment) fragment(editor, "FULL_FRAGMENT");
        awaitRender(adjust.getFilter());
        RecyclerView filters = adjust.getFilter().getView().findViewById(R.id.beauty_RecyclerView);
        tap(filters.getChildAt(3)); // Mono
        int mono = redQuarter(editor);
        // Mono is checked as three equal channels, not as one particular grey.
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.green(mono), Color.blue(mono));
        assertTrue(shows(editor.editorView));
        // Cancel must bring back the exact earlier pixel, not merely a red one.
        tap(button(adjust.getView(), "Cancel"));
        assertEquals(photo, redQuarter(editor));

        tap(editor.findViewById(R.id.button_pip_adj));
        // The fragment and list found on the first opening are used again, so reopening must show
        // that same fragment rather than add a new one.
        awaitRender(adjust.getFilter());
        tap(filters.getChildAt(3));
        // 128 on the transparency slider, about half of 255, mixes the Mono result and the photo
        // almost equally.
        slide(adjust.getFilter().getView().findViewById(R.id.beauty_filter_transparent), 128);
        tap(button(adjust.getView(), "OK"));
        assertTrue(adjust.isHidden());
        int half = redQuarter(editor);
        assertEquals(0xFF, Color.alpha(half));
        // Shifts 0, 8 and 16 pick blue, green and red out of the ARGB int; alpha was checked
        // above.
        for (int shift = 0; shift < 24; shift += 8) {
            int from = (photo >> shift) & 0xFF;
            int to = (mono >> shift) & 0xFF;
            // Linear mix by 128/255 with a tolerance of 2: a channel of 250 in the photo and 80 in
            // Mono expects 250 − 170 × 0.502 ≈ 164.7.
            assertEquals(from + (to - from) * 128 / 255f, (half >> shift) & 0xFF, 2);
        }
    }

    @Test @Config(shadows = RecordingCanvas.class)
    public void eachOverlayTextureIsBlendedOverThePhoto() throws Exception {
        FrameEditorActivity editor = framesPick(fourColours()).get();
        tap(editor.findViewById(R.id.button_overlay));
        assertEquals(8, editor.viewFlipper.getDisplayedChild());
        RecyclerView overlays = editor.findViewById(R.id.rcv_overlay_list);
        // The list holds one item per asset under overlay plus a first item that removes the
        // overlay, which is why asset i is item i + 1.
        String[] assets = editor.getAssets().list("overlay");
        assertEquals(assets.length + 1, overlays.getAdapter().getItemCount());
        for (int i = 0; i < assets.length; i++) {
            Bitmap texture = BitmapFactory.decodeStream(editor.getAssets().open("overlay/" + assets[i]));
            // Emptied before each tap so the check sees only the draws caused by this texture.
            RecordingCanvas.blends.clear();
            tap(overlays.getChildAt(i + 1));
            awaitRender(editor.filterFragment);
            // The edited photo must be the filter fragment's work bitmap itself, the same object.
            assertTrue(editor.originalBitmap == editor.filterFragment.workBitmap);
            // RecordingCanvas writes a bitmap drawn through a matrix as its centre pixel in
            // lowercase hex plus the paint's blend mode, e.g. "ff336699 SCREEN"; the texture's
            // centre is formatted the same way to match.
            String blended = Integer.toHexString(texture.getPixel(texture.getWidth() / 2, texture.getHeight() / 2)) + " " + BlendMode.SCREEN;
            assertTrue(RecordingCanvas.blends + " has " + blended, RecordingCanvas.blends.contains(blended));
        }
        tap(overlays.getChildAt(0)); // none
        assertNull(editor.originalBitmap);
    }

    @Test @Config(shadows = RecordingCanvas.class)
    public void anOverlayTakenOffStaysOffOnAnotherBackground() throws Exception {
        FrameEditorActivity editor = cutOutPick(fourColours());
        tap(editor.findViewById(R.id.button_overlay));
        RecyclerView overlays = editor.findViewById(R.id.rcv_overlay_list);
        // An overlay is applied and rendered, then removed again, before another background is
        // chosen.
        tap(overlays.getChildAt(1));
        awaitRender(editor.filterFragment);
        tap(overlays.getChildAt(0)); // none
        tap(editor.findViewById(R.id.button_pip));
        RecyclerView scenes = editor.findViewById(R.id.recyclerView_pattern);
        // The first tap picks the scene. The blends and loadedFrameBitmap are cleared only before
        // the second tap, so waitFor sees a load started by that tap and the check covers only its
        // draws.
        tap(scenes.getChildAt(0));
        RecordingCanvas.blends.clear();
        editor.loadedFrameBitmap = null;
        tap(scenes.getChildAt(0));
        waitFor(() -> editor.loadedFrameBitmap != null);
        awaitRender(editor.filterFragment);
        // Any SCREEN blend here would mean the removed overlay was drawn again onto the new
        // background.
        assertTrue(RecordingCanvas.blends.toString(), RecordingCanvas.blends.stream().noneMatch(b -> b.endsWith("" + BlendMode.SCREEN)));
    }

    @Test public void erasingThePhotoInTheOverlayEditorShowsTheOverlayBeneath() throws Exception {
        FrameEditorActivity editor = fromHome(R.id.btn_home_frame_overlay, 105, fourColours()).get();
        OverlayFragment overlay = (OverlayFragment) fragment(editor, "overlayFragment");
        tap(overlay.getView().findViewById(R.id.llEraser));
        EraserView eraser = overlay.eraserView;
        Bitmap photo = eraser.getSourceBitmap();
        int[] at = new int[2];
        eraser.getLocationInWindow(at);
        // A horizontal line through the photo's middle from 20% to 80% of its width, in bitmap
        // coordinates; it crosses the centre pixel checked below.
        float[] line = {photo.getWidth() * 0.2f, photo.getHeight() / 2f, photo.getWidth() * 0.8f, photo.getHeight() / 2f};
        // The sticker's matrix takes these points to the eraser view's coordinates, and adding the
        // view's window position gives the window coordinates the drag uses.
        overlay.selectedSticker.getStickerData().getMatrix().mapPoints(line);
        drag(eraser, at[0] + line[0], at[1] + line[1], at[0] + line[2], at[1] + line[3]);
        // the erased pixels are see-through, and the bitmap is drawn as one that has such pixels
        assertEquals(0, Color.alpha(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
        assertTrue(photo.hasAlpha());
        tap(overlay.getView().findViewById(R.id.btn_eraser_sticker_done));
        // After Done the sticker shows the same erased bitmap object, not a redrawn copy.
        assertTrue(overlay.selectedSticker.getShownBitmap() == photo);
    }

    @Test public void recreatingWithAToolOpenLeavesAWorkingEditor() throws Exception {
        // the frame picker the editor opens on comes back once, and its Cancel closes it
        ActivityController<FrameEditorActivity> controller = fromHome(R.id.btn_home_frame, 102, fourColours());
        controller.recreate();
        idle();
        closeFramePicker(controller.get());
        assertNull(fragment(controller.get(), "frameImageFragment"));
        // The adjust button is tapped and the activity recreated at once, before the tool is used;
        // the new activity's button must still open a working panel.
        tap(controller.get().findViewById(R.id.button_pip_adj));
        controller.recreate();
        idle();
        FrameEditorActivity editor = controller.get();
        tap(editor.findViewById(R.id.button_pip_adj));
        FullEffectFragment adjust = (FullEffectFragment) fragment(editor, "FULL_FRAGMENT");
        awaitRender(adjust.getFilter());
        RecyclerView filters = adjust.getFilter().getView().findViewById(R.id.beauty_RecyclerView);
        // The restored panel must list the same seven choices, with Mono still at position 3.
        assertEquals(7, filters.getAdapter().getItemCount());
        tap(filters.getChildAt(3));
        int mono = redQuarter(editor);
        assertEquals(Color.red(mono), Color.blue(mono));

        // Each tool comes back once, in front of the photo, with no frame picker over it: Back
        // closes it; opened again from its button and recreated, its OK (or apply) closes it and
        // a result becomes the photo (the splash stays a splash: grey).
        int[] buttons = {R.id.button_pip_blur_effect, R.id.button_pip_pip, R.id.button_pip_glitch, R.id.button_pip_brush,
                R.id.button_pip_blur, R.id.button_pip_color, R.id.button_pip_crop, R.id.button_pip_motion};
        // Parallel to buttons: the blur and colour buttons both open the fragment tagged
        // blur_fragment.
        String[] tools = {"effect_fragment", "pip_fragment", "glitch_fragment", "brushFragment",
                "blur_fragment", "blur_fragment", "crop_fragment", "motion_fragment"};
        for (int i = 0; i < tools.length; i++) {
            String tool = tools[i];
            // A fresh editor for each tool, so one tool's result does not carry into the next.
            controller = framesPick(fourColours());
            for (int round = 0; round < 2; round++) {
                tap(controller.get().findViewById(buttons[i]));
                controller.recreate();
                idle();
                editor = controller.get();
                assertNull(tool, fragment(editor, "frameImageFragment"));
                // Exactly one fragment with the tag: a recreate that added the tool again on top
                // of the restored one would count two.
                assertEquals(tool, 1, editor.getSupportFragmentManager().getFragments().stream().filter(f -> tool.equals(f.getTag())).count());
                // Held before the tool closes, so the OK branch can detect a new photo by object
                // identity.
                Bitmap photo = editor.defaultBitmap;
                View root = fragment(editor, tool).getView();
                if (round == 0) {
                    back(editor);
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
        controller = fromHome(R.id.btn_home_frame_overlay, 105, fourColours());
        controller.recreate();
        idle();
        editor = controller.get();
        Bitmap photo = editor.defaultBitmap;
        // The save must replace defaultBitmap with a different bitmap object, which the identity
        // check below relies on.
        tap(fragment(editor, "overlayFragment").getView().findViewById(R.id.btnSave));
        assertNull(fragment(editor, "overlayFragment"));
        assertTrue(photo != editor.defaultBitmap);
    }
}
