/*
 * Checks the frame editor's panels and controls the way a user reaches them, after opening the
 * editor through the home's Frames or Cut out pick. Each test opens an editor, drives its views
 * with the shared tap, drag, slide and back helpers, and then asserts on the editor's fields and
 * on whether controls show. pickSticker is the common start for the sticker edit bar: it adds one
 * sticker and selects it. Pixel positions are window coordinates, so view locations and the
 * photo's mapped bounds are added together before a tap. Tests that set AppCache.listColor or
 * write files do so before the editor opens.
 */
package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.io.FileOutputStream;

import app.main.editor.sticker.StickerView;
import app.util.AppCache;
import luxury.art.baby.photo.art.R;

/**
 * The frame editor's panels and controls as a user reaches them: from the home's Frames pick
 * (102) or Cut out pick (103), each control tapped where it shows on the window, so that a control
 * covered by another view, or 0 px in size, fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameEditorPanelsTest {

    /** The first sticker of the grid, then a finger on the sticker's upper part opens its edit bar. */
    static StickerView pickSticker(FrameEditorActivity editor) throws Exception {
        // Adds the grid's first sticker and selects it. The count check fails on a sticker left
        // over from earlier steps, and a showing eraser button proves the edit bar opened.
        openStickers(editor);
        StickerView sticker = addSticker(editor, 0, 0);
        assertEquals(1, countStickers(editor));
        tapSticker(sticker);
        assertTrue(shows(editor.findViewById(R.id.btn_sticker_eraser)));
        return sticker;
    }

    @Test public void theStickerEditBarGoesOnATapOffTheStickerBackOrDoneAndTheToolbarShowsAgain() throws Exception {
        FrameEditorActivity editor = framesPick(photo()).get();
        StickerView sticker = pickSticker(editor);
        // Maps the photo's bitmap bounds through imageMatrix into editor-view pixels; adding the
        // editor view's window location below turns them into the window coordinates that tapAt
        // takes.
        RectF photo = new RectF(0, 0, editor.defaultBitmap.getWidth(), editor.defaultBitmap.getHeight());
        editor.imageMatrix.mapRect(photo);
        int[] at = new int[2];
        editor.editorView.getLocationInWindow(at);
        tapAt(editor.stickerLayer, at[0] + photo.left + 10, at[1] + photo.top + 10); // its top left corner
        assertFalse(shows(editor.findViewById(R.id.btn_sticker_eraser)));
        // Deselecting only hides the bar: the sticker is still a child of the sticker layer.
        assertTrue(sticker.getParent() == editor.stickerLayer);

        // selected again, Back drops the sticker and its bar
        tapSticker(sticker);
        assertTrue(shows(editor.findViewById(R.id.btn_sticker_eraser)));
        // Back with a selected sticker removes the sticker as well as its bar, so the count drops
        // to 0 and the toolbar's Sticker button shows again.
        back(editor);
        assertEquals(0, countStickers(editor));
        assertTrue(shows(editor.findViewById(R.id.button_pip_sticker)));

        // the done mark puts a selected sticker into the photo, and the toolbar shows again
        pickSticker(editor);
        // Kept to compare identity: the done mark must put a new bitmap into defaultBitmap rather
        // than leave the old one in place.
        Bitmap before = editor.defaultBitmap;
        tap(editor.findViewById(R.id.button_save_pip_image));
        // The merge is not finished at once, so the test waits until the sticker layer holds no
        // sticker.
        waitFor(() -> countStickers(editor) == 0);
        settle(editor.stickerLayer);
        assertTrue(editor.defaultBitmap != before);
        assertTrue(shows(editor.findViewById(R.id.button_pip_sticker)));
    }

    @Test public void aStickerPickedFromTheOpenPanelShowsWholeAboveItAndItsHandleScalesIt() throws Exception {
        FrameEditorActivity editor = framesPick(photo()).get();
        openStickers(editor);
        assertShowsWholeAndItsHandleScalesIt(addSticker(editor, 0, 1));
        assertEquals(1, countStickers(editor));
        // The panel's first cell still shows after a pick, so the added sticker neither covers the
        // grid nor closes it.
        assertTrue(shows(editor.stickerShopFragment.recyclerView.getChildAt(0)));

        // Runs the same check on the editor that the Cut out pick opens.
        FrameEditorActivity cut = cutOutPick(photo());
        openStickers(cut);
        assertShowsWholeAndItsHandleScalesIt(addSticker(cut, 0, 1));
        assertTrue(shows(cut.stickerShopFragment.recyclerView.getChildAt(0)));
    }

    @Test public void eachEditBarPanelShowsOverThePhotoAndChangesTheSticker() throws Exception {
        // Set before the editor opens so that the hair-colour list has exactly these two entries;
        // child 1 below is the second colour.
        AppCache.listColor = new int[]{0xFF8D6E63, 0xFFFFD54F};
        FrameEditorActivity editor = framesPick(photo()).get();
        StickerView sticker = pickSticker(editor);

        tap(editor.findViewById(R.id.btn_frame_hair_color));
        tap(((RecyclerView) editor.findViewById(R.id.rcv_frame_hair_color)).getChildAt(1));
        assertNotNull(sticker.colorBitmap);
        tap(editor.findViewById(R.id.btn_frame_hair_color_back));

        tap(editor.findViewById(R.id.btn_sticker_transparent));
        slide(editor.findViewById(R.id.seekbar_sticker_opacity), 64);
        // A tolerance of 8 allows for rounding between the slider's position and the sticker's
        // alpha.
        assertEquals(64, sticker.getBitmapAlpha(), 8);
        tap(editor.findViewById(R.id.btn_transparent_sticker_done));

        tap(editor.findViewById(R.id.btn_sticker_blur));
        slide(editor.findViewById(R.id.seekbar_sticker_blur), 50);
        assertTrue(sticker.getBlurSticker() > 0);
        tap(editor.findViewById(R.id.btn_blur_sticker_done));

        tap(editor.findViewById(R.id.btn_sticker_motion_blur));
        slide(editor.findViewById(R.id.seekbar_sticker_motion_blur_distance), 50);
        assertEquals(50f, sticker.getMotionBlurDistance(), 3f);
        tap(editor.findViewById(R.id.btn_motion_blur_sticker_done));

        tap(editor.findViewById(R.id.btn_sticker_focal_zoom));
        slide(editor.findViewById(R.id.seekbar_sticker_focal_zoom_vertical), 50);
        assertEquals(50, sticker.getFocalZoomVertical(), 3);
        tap(editor.findViewById(R.id.btn_focal_zoom_sticker_done));
        // Each panel's done returns to the edit bar, so the eraser button shows again at the end.
        assertTrue(shows(editor.findViewById(R.id.btn_sticker_eraser)));
    }

    @Test public void aFingerErasesTheStickerInTheEraserAndDragsACornerInSkew() throws Exception {
        FrameEditorActivity editor = framesPick(photo()).get();
        StickerView sticker = pickSticker(editor);
        // A copy, so the later comparisons are made against the placement before the eraser and
        // skew drags, even if the sticker's matrix object is changed in place.
        Matrix placed = new Matrix(sticker.getStickerData().getMatrix());
        int w = sticker.stickerBitmap.getWidth();
        int h = sticker.stickerBitmap.getHeight();
        // Alpha at the centre of the sticker's bitmap, used as the reference for erasing and for
        // undo.
        int opaque = Color.alpha(sticker.stickerBitmap.getPixel(w / 2, h / 2));
        assertTrue(opaque > 0);
        // Setting opacity to 128 first means the eraser must hand back this opacity at its done,
        // checked against shown below.
        tap(editor.findViewById(R.id.btn_sticker_transparent));
        slide(editor.findViewById(R.id.seekbar_sticker_opacity), 128);
        tap(editor.findViewById(R.id.btn_transparent_sticker_done));
        int shown = sticker.getBitmapAlpha();

        tap(editor.findViewById(R.id.btn_sticker_eraser));
        float[] from = onWindow(sticker, w / 4f, h / 2f);
        float[] to = onWindow(sticker, w * 3 / 4f, h / 2f);
        // A drag across the sticker's middle, from a quarter to three quarters of its width, must
        // erase and must not move the sticker.
        drag(editor.stickerLayer, from[0], from[1], to[0], to[1]);
        assertEquals(placed, sticker.getStickerData().getMatrix());
        // While the eraser is open the sticker is drawn at alpha 0, and the eraser view holds its
        // pixels.
        assertEquals(0, sticker.getBitmapAlpha());
        // After the stroke the centre is expected below one eighth of the original alpha. For
        // example, with an opaque alpha of 255 the limit is 31.
        assertTrue(Color.alpha(editor.eraserView.getSourceBitmap().getPixel(w / 2, h / 2)) < opaque / 8);
        tap(editor.findViewById(R.id.btn_eraser_undo));
        // Undo restores the exact original alpha. Redo then re-applies the stroke, so the done
        // writes the erased pixels back into the sticker.
        assertEquals(opaque, Color.alpha(editor.eraserView.getSourceBitmap().getPixel(w / 2, h / 2)));
        tap(editor.findViewById(R.id.btn_eraser_redo));
        tap(editor.findViewById(R.id.btn_eraser_sticker_done));
        assertTrue(Color.alpha(sticker.stickerBitmap.getPixel(w / 2, h / 2)) < opaque / 8);
        assertEquals(shown, sticker.getBitmapAlpha());

        tap(editor.findViewById(R.id.btn_sticker_skew));
        placed = new Matrix(sticker.getStickerData().getMatrix());
        float[] middle = onWindow(sticker, w / 2f, h / 4f);
        // Inside the skew tool, a drag from the sticker's middle does not move it.
        drag(editor.stickerLayer, middle[0], middle[1], middle[0] + 80, middle[1]);
        assertEquals(placed, sticker.getStickerData().getMatrix());
        // Point (w, 0) is the bitmap's top-right corner in window coordinates; the drag pulls that
        // corner 80 px to the right.
        float[] corner = onWindow(sticker, w, 0);
        drag(editor.stickerLayer, corner[0], corner[1], corner[0] + 80, corner[1]);
        // 720x1280 is the window in pixels: 360x640 dp at xhdpi, which scales by two.
        Canvas screen = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        editor.skewView.draw(screen);
        ShadowLegacyCanvas drawn = Shadow.extract(screen);
        // The second circle the skew view draws is expected at the dragged point, within 1 px.
        assertEquals(corner[0] + 80, drawn.getDrawnCircle(1).centerX, 1);
        assertEquals(corner[1], drawn.getDrawnCircle(1).centerY, 1);
        Bitmap before = sticker.stickerBitmap;
        tap(editor.findViewById(R.id.apply_skew));
        // Applying the skew replaces the sticker's bitmap with a new one.
        assertTrue(sticker.stickerBitmap != before);
    }

    @Test public void theFrameButtonReachesTheBuiltInFramesAndOneFramesThePhoto() throws Exception {
        FrameEditorActivity editor = framesPick(photo()).get();
        int[] toolbar = centre(editor.findViewById(R.id.pip_footer));
        // A 400 px horizontal drag across the toolbar's middle, as a user scrolls it, before the
        // Frame button is tapped.
        drag(editor.stickerLayer, toolbar[0] - 200, toolbar[1], toolbar[0] + 200, toolbar[1]);
        tap(editor.findViewById(R.id.button_frame_overlay));
        closeFramePicker(editor);
        RecyclerView frames = editor.findViewById(R.id.rcv_frame_list);
        tap(frames.getChildAt(0));
        // Picking child 1 is expected to load frames/classic/frame_02.png, so the background takes
        // that asset's size and frameMode becomes 1.
        tap(frames.getChildAt(1));
        assertEquals(1, editor.frameMode);
        Bitmap frame = editor.loadAssetBitmap("frames/classic/frame_02.png");
        assertEquals(frame.getWidth(), editor.backgroundBitmap.getWidth());
        assertEquals(frame.getHeight(), editor.backgroundBitmap.getHeight());
        float[] middle = {editor.defaultBitmap.getWidth() / 2f, editor.defaultBitmap.getHeight() / 2f};
        // maskBounds is in editor-view coordinates, the same space imageMatrix maps into, so the
        // two centres compare directly within 1 px.
        editor.imageMatrix.mapPoints(middle); // the photo's middle is the frame's
        assertEquals(editor.editorView.maskBounds.centerX(), middle[0], 1);
        assertEquals(editor.editorView.maskBounds.centerY(), middle[1], 1);
    }

    @Test public void thePlainEditorOffersNoBackground() throws Exception {
        FrameEditorActivity editor = framesPick(photo()).get();
        assertFalse(editor.findViewById(R.id.button_pip).isShown());
    }

    @Test public void thePhotoShowsWholeAboveThePanelsAndAPanelTakesItsOwnHeight() throws Exception {
        // A small 30x40 photo, taller than wide, for the fit check.
        FrameEditorActivity editor = framesPick(photo(30, 40)).get();
        RectF photo = new RectF(0, 0, editor.defaultBitmap.getWidth(), editor.defaultBitmap.getHeight());
        editor.imageMatrix.mapRect(photo);
        int[] at = new int[2];
        editor.editorView.getLocationInWindow(at);
        int[] flipper = new int[2];
        editor.viewFlipper.getLocationInWindow(flipper);
        // The mapped photo's bottom, in window coordinates, must not pass the flipper's top edge,
        // so the whole photo shows above the panels.
        assertTrue(photo.bottom + at[1] + " above " + flipper[1], photo.bottom + at[1] <= flipper[1]);

        tap(editor.findViewById(R.id.button_pip_layout));
        // The flipper's height equals its current panel's height, so it takes no more room than
        // that panel.
        assertEquals(editor.viewFlipper.getCurrentView().getHeight(), editor.viewFlipper.getHeight());
        assertTrue(shows(editor.findViewById(R.id.button_straighten_rotate_left)));
    }

    @Test public void theSceneListShowsEachFolderThumbnailAndName() throws Exception {
        // Writes a night scene folder with one 40x24 PNG and a night.dat file of the same image
        // before the cut-out editor opens, so the list can read them.
        File bg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg");
        new File(bg, "night").mkdirs();
        Bitmap scene = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(bg, "night/night_1.png"))) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(bg, "night.dat"))) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameEditorActivity editor = cutOutPick(new File(CutActivityTest.writePhoto()));
        RecyclerView scenes = editor.findViewById(R.id.recyclerView_pattern);
        String[] names = {"garden", "sky", "night"};
        // The list is expected to hold garden, sky and night in that order, each with a showing
        // title and thumbnail.
        assertEquals(names.length, scenes.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView title = scenes.getChildAt(i).findViewById(R.id.item_title);
            assertTrue(names[i] + " shows", shows(title));
            assertEquals(names[i], title.getText().toString());
            ImageView thumbnail = scenes.getChildAt(i).findViewById(R.id.item_image);
            assertTrue(shows(thumbnail));
            assertNotNull(names[i], thumbnail.getDrawable());
        }
        Bitmap night = ((BitmapDrawable) ((ImageView) scenes.getChildAt(2).findViewById(R.id.item_image)).getDrawable()).getBitmap();
        // The night thumbnail is expected at a quarter of the 40x24 image on each side, which
        // gives 10x6.
        assertEquals(10, night.getWidth());
        assertEquals(6, night.getHeight());
    }
}
