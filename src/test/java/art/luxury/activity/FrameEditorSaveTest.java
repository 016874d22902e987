/*
 * Checks that the frame editor's save writes each thing where the screen shows it. The helpers
 * open the editor, draw the window through RecordingCanvas, and find the picture's box among the
 * recorded draws. within turns a screen point into a share of that box, and save taps the save
 * button and decodes the JPEG handed to SaveAndShareActivity. Tests clear RecordingCanvas.drawn
 * before each drawing so that get(0) finds the fresh record. Saved pixels are then read at the
 * same shares and compared with close, and draws recorded at the saved picture's size are compared
 * with the screen's shares.
 */
package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.*;
import static art.luxury.activity.RecordingCanvas.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.main.editor.sticker.StickerView;
import art.luxury.activity.RecordingCanvas.Drawn;
import lib.common.text.style.font.helper.FontUtils;
import luxury.art.baby.photo.art.R;

/**
 * The frame editor as the home opens it, worked with its own views; what is checked is the JPEG
 * its save hands to the share screen, against where the screen (drawn the same way) shows each
 * thing. The legacy canvas keeps no pixels for a transformed bitmap and measures no text, so
 * RecordingCanvas paints bitmaps through the canvas matrix and records texts and rectangles with their
 * place on the canvas (the saved picture's records are those on a canvas of its size).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCanvas.class)
public class FrameEditorSaveTest {
    /**
     * The photo's four colours. The assertions below read index 0 at the top left, 1 at the top
     * right, 2 at the bottom left and 3 at the bottom right.
     */
    static final int[] QUARTERS = {0xFFFF8000, 0xFFFFFFFF, 0xFF8040C0, 0xFF00C0C0};

    /** The home's Frames pick (102) of a 600x400 photo in the four colours. */
    static FrameEditorActivity openFrames() throws Exception {
        return framesPick(photo(600, 400, QUARTERS)).get();
    }

    /** The home's Cut out pick (103): the cut screen's Done opens the editor with the cut-out. */
    static FrameEditorActivity openCutOut() throws Exception {
        return cutOutPick(photo(600, 400, QUARTERS));
    }

    /** A user's pace: the screen's delayed work runs meanwhile. */
    static void pause(long millis) {
        // Advances the main looper's clock by the given time, so posted delayed work runs as it
        // would during a user's pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Save: the picture the editor hands to the share screen, read back. */
    static Bitmap save(FrameEditorActivity editor) throws Exception {
        // The write permission is granted first; save records are cleared so that savedDraws sees
        // only this save's draws.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordingCanvas.drawn.clear();
        tap(editor, R.id.button_save_pip_image);
        // Waits until the editor has started an activity, then takes that intent and checks that
        // it targets SaveAndShareActivity.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // A further second of idling before the file named by KEY_CHOOSE is decoded; a null decode
        // fails the test.
        pause(1000);
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("KEY_CHOOSE"));
        assertNotNull(saved);
        return saved;
    }

    /** The screen as the user sees it, drawn through RecordingCanvas; returns its canvas. */
    static Canvas drawScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so recorded boxes are in window pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        return canvas;
    }

    /** The picture's box on the screen: where the editor view (the screen's first child) drew it. */
    static RectF pictureBox(Canvas screen, Bitmap picture) {
        // The first record of this bitmap on this canvas.
        return drawn(screen, picture, null).get(0).box;
    }

    /** (x, y) as a share of the box. */
    static float[] within(RectF box, float x, float y) {
        // Example: a box with left 100 and width 200 puts x = 150 at 0.25.
        return new float[]{(x - box.left) / box.width(), (y - box.top) / box.height()};
    }

    static void assertInside(float[] at) {
        // Bounds are strict, so a point exactly on the picture's edge (0 or 1) fails.
        assertTrue(at[0] + ", " + at[1] + " is off the picture", at[0] > 0 && at[0] < 1 && at[1] > 0 && at[1] < 1);
    }

    static boolean close(int expected, int actual) {
        // Compares the bytes at shifts 0, 8 and 16 and ignores alpha, allowing 48 per channel. For
        // example, 0xFFFF8000 and 0xFFE09020 differ by 32, 16 and 31, so they count as close.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 48) {
                return false;
            }
        }
        return true;
    }

    static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), close(expected, actual));
    }

    /** The saved picture's pixel at a share (u, v) of it. */
    static int pixel(Bitmap saved, float[] uv) {
        // Shares are turned into pixel indices by truncation. For example, 0.1 of a width of 720
        // reads column 72. A share of 1.0 would fall outside the bitmap, which is one reason
        // assertInside excludes it.
        return saved.getPixel((int) (uv[0] * saved.getWidth()), (int) (uv[1] * saved.getHeight()));
    }

    /** Draws recorded for the saved picture (its size). */
    static List<Drawn> savedDraws(Bitmap saved, String text) {
        List<Drawn> found = new ArrayList<>();
        for (Drawn d : drawn(null, null, text)) {
            // Only records whose canvas has the saved picture's size are kept; the screen's
            // records have the window's size.
            if (d.width == saved.getWidth() && d.height == saved.getHeight()) {
                found.add(d);
            }
        }
        return found;
    }

    /** The text's first line in its font, centred in its background box of the picked colour. */
    static float[] styledText(List<Drawn> draws, int background) {
        Drawn line = null;
        Drawn box = null;
        for (Drawn d : draws) {
            // The loop keeps the last match of each kind: the HELLO line, and a plain rectangle
            // with neither text nor bitmap in the picked background colour.
            if ("HELLO".equals(d.text)) {
                line = d;
            } else if (d.text == null && d.bitmap == null && d.color == background) {
                box = d;
            }
        }
        assertNotNull(line);
        assertNotNull("no background", box);
        // The typeface must be the same object FontUtils returns for DejaVuSans, not just an equal
        // one.
        assertTrue(line.typeface == FontUtils.getTypeface(RuntimeEnvironment.getApplication(), "font_text/DejaVuSans.ttf"));
        assertEquals(Paint.Align.CENTER, line.align);
        // With centre alignment the line's box.left is its anchor x, so it must equal the
        // background box's centre within half a pixel; the anchor is returned.
        assertEquals(box.box.centerX(), line.box.left, 0.5f);
        return new float[]{line.box.left, line.box.top};
    }

    /** Text, with the text editor's font, third background colour and centred lines; returns that colour. */
    static int addStyledText(FrameEditorActivity editor) {
        tap(editor, R.id.button_pip_text);
        View text = editor.getSupportFragmentManager().findFragmentByTag("text_edit_fragment").getView();
        ((EditText) text.findViewById(R.id.text_lib_edittext)).setText("HELLO\nHI");
        tap(text.findViewById(R.id.text_lib_font));
        GridView fonts = text.findViewById(R.id.gridview_font);
        // Font 0 and background colour 2 are picked through performItemClick on the grids'
        // children.
        fonts.performItemClick(fonts.getChildAt(0), 0, 0);
        tap(text.findViewById(R.id.text_lib_bg_color));
        GridView backgrounds = text.findViewById(R.id.gridViewBackgroundColor);
        backgrounds.performItemClick(backgrounds.getChildAt(2), 2, 2);
        // One tap on the align button is what the test relies on to give centred lines.
        tap(text.findViewById(R.id.text_lib_align));
        tap(text.findViewById(R.id.text_lib_ok));
        // The adapter's item 2 is the colour picked, returned so that styledText can match the
        // box.
        return (Integer) backgrounds.getItemAtPosition(2);
    }

    @Test public void stickersAStyledTextAndTheMarkSaveWhereTheScreenShowsThem() throws Exception {
        FrameEditorActivity editor = openFrames();
        int background = addStyledText(editor);

        openStickers(editor);
        StickerView heart = addSticker(editor, 0, 0);
        RectF at = drawn(drawScreen(editor), heart.getSavedStickerBitmap(), null).get(0).box;
        // Drags the first sticker 70 px left and 50 px up from where it was placed, before the
        // second is added.
        drag(editor.stickerLayer, at.centerX(), at.centerY(), at.centerX() - 70, at.centerY() - 50);
        StickerView star = addSticker(editor, 1, 1);
        assertEquals(2, countStickers(editor));

        // Clears the earlier drawScreen's records so that get(0) below is this drawing.
        RecordingCanvas.drawn.clear();
        Canvas screen = drawScreen(editor);
        RectF photo = pictureBox(screen, editor.defaultBitmap);
        List<float[]> stickers = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (StickerView sticker : new StickerView[]{heart, star}) {
            Bitmap bitmap = sticker.getSavedStickerBitmap();
            RectF box = drawn(screen, bitmap, null).get(0).box;
            stickers.add(within(photo, box.centerX(), box.centerY()));
            // Each sticker's centre is kept as a share of the photo's box, together with the
            // colour at the centre of its bitmap; the saved picture must show that colour at that
            // share.
            colours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        styledText(drawn(screen, null, null), background);

        // The done mark puts the stickers into the picture, then the save writes it.
        tap(editor, R.id.button_save_pip_image);
        // The done mark is finished when no sticker is left and defaultBitmap has become wider
        // than the 600 px photo.
        waitFor(() -> countStickers(editor) == 0 && editor.defaultBitmap.getWidth() > 600);
        RecordingCanvas.drawn.clear();
        screen = drawScreen(editor);
        float[] line = styledText(drawn(screen, null, null), background);
        // The text's anchor as a share of the merged picture's box; it must fall inside the
        // picture.
        float[] textAt = within(pictureBox(screen, editor.defaultBitmap), line[0], line[1]);
        assertInside(textAt);

        Bitmap saved = saveWithTheMarkOnThePicture(editor, editor.defaultBitmap);
        for (int i = 0; i < 2; i++) {
            assertColour(colours.get(i), pixel(saved, stickers.get(i)));
        }
        // The corners of the saved picture, at 0.1 and 0.9, must still show the photo's quarter
        // colours.
        assertColour(QUARTERS[0], pixel(saved, new float[]{0.1f, 0.1f}));
        assertColour(QUARTERS[1], pixel(saved, new float[]{0.9f, 0.1f}));
        assertColour(QUARTERS[2], pixel(saved, new float[]{0.1f, 0.9f}));
        assertColour(QUARTERS[3], pixel(saved, new float[]{0.9f, 0.9f}));
        float[] savedText = styledText(savedDraws(saved, null), background);
        // The saved text's anchor, as a share of the saved size, must match the screen's within
        // 0.01.
        assertEquals(textAt[0], savedText[0] / saved.getWidth(), 0.01f);
        assertEquals(textAt[1], savedText[1] / saved.getHeight(), 0.01f);
    }

    static StickerView onlySticker(FrameEditorActivity editor) {
        // The count check runs first and fails unless exactly one sticker is present, so the loop
        // then finds that one among the layer's children.
        assertEquals(1, countStickers(editor));
        for (int i = 0; ; i++) {
            if (editor.stickerLayer.getChildAt(i) instanceof StickerView) {
                return (StickerView) editor.stickerLayer.getChildAt(i);
            }
        }
    }

    @Test public void backASceneFlipsTurnsAToolAndTheStickerButtonKeepTheStickersOnThePhoto() throws Exception {
        // Frames: Back while a sticker is pending closes its open panel and keeps it.
        FrameEditorActivity frames = openFrames();
        openStickers(frames);
        StickerView heart = addSticker(frames, 0, 0);
        tapSticker(heart);
        tap(frames, R.id.btn_sticker_transparent);
        back(frames);
        // Back closes the opacity panel, and the same sticker object is still the only one.
        assertEquals(View.GONE, frames.alphaPanel.getVisibility());
        assertTrue(heart == onlySticker(frames));

        // Cut out: the cut-out stays through a scene, the layout's flips and turns, a tool's result and the Sticker button.
        FrameEditorActivity editor = openCutOut();
        StickerView cutOut = onlySticker(editor);
        // the cut-out editor opens on its scenes
        RecyclerView scenes = editor.findViewById(R.id.recyclerView_pattern);
        tap(scenes.getChildAt(0)); // a folder of scenes
        tap(scenes.getChildAt(0)); // its first scene
        // The scene is loaded later, so the test waits until loadedFrameBitmap is set.
        waitFor(() -> editor.loadedFrameBitmap != null);
        tap(editor, R.id.button_pip_glitch);
        // The glitch tool's result is applied with its OK button before the layout's flips and
        // turns.
        tap(button(editor.glitchFragment.getView(), "OK"));
        tap(editor, R.id.button_pip_layout);
        for (int id : new int[]{R.id.button_straighten_flip_horizontal, R.id.button_straighten_flip_vertical,
                R.id.button_straighten_rotate_left, R.id.button_straighten_rotate_right}) {
            tap(editor, id);
        }
        tap(editor, R.id.button_pip_sticker);
        // The Sticker button and then Back keep the same cut-out object in the layer.
        assertTrue(cutOut == onlySticker(editor));
        back(editor);
        assertTrue(cutOut == onlySticker(editor));
    }

    @Test public void theCutOutsEraseAndItsEchoReplaceItInTheSave() throws Exception {
        FrameEditorActivity editor = openCutOut();
        StickerView cutOut = onlySticker(editor);
        tapSticker(cutOut);
        tap(editor, R.id.btn_sticker_eraser);
        RectF shown = drawn(drawScreen(editor), editor.eraserView.getSourceBitmap(), null).get(0).box;
        // Taps the eraser at 40% across and down the box where the eraser view draws its source
        // bitmap.
        tapAt(editor.eraserView, shown.left + shown.width() * 0.4f, shown.top + shown.height() * 0.4f);
        tap(editor, R.id.btn_eraser_sticker_done);

        Canvas screen = drawScreen(editor);
        RectF photo = pictureBox(screen, editor.defaultBitmap);
        RectF box = drawn(screen, cutOut.getSavedStickerBitmap(), null).get(0).box;
        Bitmap erasedSave = save(editor);
        // At 10% into the cut-out's box the save still shows QUARTERS[0], while the erased 40%
        // point must not.
        assertColour(QUARTERS[0], pixel(erasedSave, within(photo, box.left + box.width() * 0.1f, box.top + box.height() * 0.1f)));
        int gone = pixel(erasedSave, within(photo, box.left + box.width() * 0.4f, box.top + box.height() * 0.4f));
        assertTrue(Integer.toHexString(gone), !close(QUARTERS[0], gone));

        tapSticker(cutOut);
        tap(editor, R.id.btn_sticker_echo);
        RecyclerView modes = editor.findViewById(R.id.reEcho);
        tap(modes.getChildAt(0));
        // The echo mode replaces the cut-out with a new sticker, so the test waits until
        // onlySticker returns a different object.
        waitFor(() -> onlySticker(editor) != cutOut);
        // With an echo mode chosen, the eraser's Done echoes the cut-out again in the echo's place.
        StickerView echo = onlySticker(editor);
        tapSticker(echo);
        tap(editor, R.id.btn_sticker_eraser);
        tap(editor, R.id.btn_eraser_sticker_done);
        waitFor(() -> onlySticker(editor) != echo);
        Bitmap saved = save(editor);
        // In the saved picture's records, each of the three stickers is drawn once if it is still
        // attached to a parent and not at all otherwise.
        for (StickerView sticker : new StickerView[]{cutOut, echo, onlySticker(editor)}) {
            assertEquals(sticker.getParent() != null ? 1 : 0, drawn(null, sticker.getSavedStickerBitmap(), null).stream()
                    .filter(d -> d.width == saved.getWidth()).count());
        }
    }

    @Test public void backClosesMotion() throws Exception {
        FrameEditorActivity editor = openFrames();
        tap(editor, R.id.button_pip_motion);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("motion_fragment"));
        Dialog before = ShadowDialog.getLatestDialog();
        back(editor);
        assertEquals(null, editor.getSupportFragmentManager().findFragmentByTag("motion_fragment"));
        // Back closes the motion fragment without opening a dialog: the latest dialog is the same
        // object as before.
        assertTrue("Back asked to discard", ShadowDialog.getLatestDialog() == before);
    }

    @Test public void withABuiltInFrameAndAPickerFrameTheMarkSavesOnThePictureAndNoneWhenHidden() throws Exception {
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "f/pack1");
        pack.mkdirs();
        // An 80x120 PNG in files/f/pack1 gives the Frame button's picker a pack with one frame.
        ImageIO.write(new BufferedImage(80, 120, BufferedImage.TYPE_INT_ARGB), "png", new File(pack, "frame.png"));
        FrameEditorActivity editor = openFrames();
        // the built-in frames' list under the Frame button's picker
        tap(editor, R.id.button_frame_overlay);
        closeFramePicker(editor);
        tap(((RecyclerView) editor.findViewById(R.id.rcv_frame_list)).getChildAt(1));
        saveWithTheMarkOnThePicture(editor, editor.backgroundBitmap);

        // Back closes the built-in list, so the next tap on the Frame button opens the picker
        // instead.
        back(editor); // the built-in frames close; the Frame button opens the picker
        tap(editor, R.id.button_frame_overlay);
        View picker = editor.frameImageFragment.getView();
        ViewGroup row = (ViewGroup) button(picker, "+").getParent();
        // The pack's frame is the first child of the first child of the second child in the row
        // that holds the "+" button.
        tap(((ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getChildAt(0)); // the pack's frame
        tap(button(picker, "OK"));
        saveWithTheMarkOnThePicture(editor, editor.backgroundBitmap);

        tap(editor, R.id.button_pip_watermark);
        // Choosing None for the watermark must leave no draw of the mark's text in the saved
        // picture.
        tap(editor, R.id.imvNone);
        Bitmap saved = save(editor);
        assertTrue(savedDraws(saved, editor.watermarkView.getWaterMarkText()).isEmpty());
    }

    /** The mark shows on the picture (its box on screen), and the save puts it in the same place; returns the save. */
    static Bitmap saveWithTheMarkOnThePicture(FrameEditorActivity editor, Bitmap shown) throws Exception {
        RecordingCanvas.drawn.clear();
        // Finds the shown bitmap's box on the screen and the mark's first text record, and
        // expresses the mark's position as a share of that box.
        RectF picture = pictureBox(drawScreen(editor), shown);
        String text = editor.watermarkView.getWaterMarkText();
        Drawn mark = drawn(null, null, text).get(0);
        float[] at = within(picture, mark.box.left, mark.box.top);
        assertInside(at);
        Bitmap saved = save(editor);
        // The mark in the saved picture must sit at the same share as on the screen, within 0.01.
        Drawn savedMark = savedDraws(saved, text).get(0);
        assertEquals(at[0], savedMark.box.left / saved.getWidth(), 0.01f);
        assertEquals(at[1], savedMark.box.top / saved.getHeight(), 0.01f);
        return saved;
    }

    @Test public void aTextKeepsItsStyleThroughARecreation() throws Exception {
        // The controller is kept so the activity can be recreated; the style must survive the
        // recreation and show on the new activity's screen.
        ActivityController<FrameEditorActivity> controller = framesPick(photo(600, 400, QUARTERS));
        int background = addStyledText(controller.get());
        controller.recreate();
        idle();
        styledText(drawn(drawScreen(controller.get()), null, null), background);
    }
}
