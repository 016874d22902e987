package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.main.editor.sticker.StickerView;
import app.util.AppCache;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.baby.photo.art.R;

/**
 * The frame editor's panels and controls as a user reaches them: from the home's Frames pick
 * (102) or Cut out pick (103), each control tapped where it shows on the window, so that a control
 * covered by another view, or 0 px in size, fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameEditorPanelsTest {

    /**
     * Two seconds of the window's life (the toolbar's scroll hint ends at 1.5 s): what falls due
     * runs, and the window is drawn every 100 ms, as the screen would be, so that scrolls and
     * animations run on.
     */
    static void settle(View window) {
        View root = window.getRootView();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(screen);
        }
    }

    /** The home's Frames pick answered with the photo; the editor the home starts, its frame picker closed. */
    static FrameEditorActivity framesPick(File photo) throws Exception {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_frame).performClick();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, shadow.getNextStartedActivity()).setup().get();
        settle(editor.stickerLayer);
        tap(button(editor.findViewById(R.id.frame_image_fragment_container), "Cancel"));
        return editor;
    }

    /** The home's Cut out pick: the cut screen's Done, then the editor it starts. */
    static FrameEditorActivity cutOutPick() throws Exception {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_cut).performClick();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(CutActivityTest.writePhoto()))));
        CutActivity cut = CutActivityTest.start(shadow.getNextStartedActivity());
        cut.findViewById(R.id.cut_done).performClick();
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, shadowOf(cut).getNextStartedActivity()).setup().get();
        settle(editor.stickerLayer);
        return editor;
    }

    static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Shown up its parents, not 0 px, and the view drawn on top at its centre is it or inside it. */
    static boolean shows(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        int[] c = centre(view);
        for (View v = topAt(view.getRootView(), c[0], c[1]); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /** The view drawn on top at a window point: the last child there, down to a leaf or a group with a background. */
    static View topAt(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = topAt(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
            return view.getBackground() != null ? view : null;
        }
        return view;
    }

    static void touch(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        window.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger down and up on the view's centre, sent to the window; the view must show there. */
    static void tap(View view) {
        assertTrue(view + " shows", shows(view));
        int[] c = centre(view);
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
        settle(view);
    }

    /** A finger drawn from one window point to another in ten steps. */
    static void drag(View window, float x0, float y0, float x1, float y1) {
        touch(window, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(window, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(window, MotionEvent.ACTION_UP, x1, y1);
        settle(window);
    }

    /** Drags the slider's thumb to a share of its track. */
    static void slide(View bar, float share) {
        assertTrue(bar + " shows", shows(bar));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        float x = at[0] + bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        drag(bar, x - 30, y, x, y);
    }

    /** A sticker's bitmap point (x, y) in window pixels. */
    static float[] onWindow(StickerView sticker, float x, float y) {
        float[] p = {x + sticker.getStickerData().left, y + sticker.getStickerData().top};
        sticker.getStickerData().getMatrix().mapPoints(p);
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        return new float[]{p[0] + at[0], p[1] + at[1]};
    }

    /** The Sticker button, then the sticker panel's first page (its fragment is added from a worker thread). */
    static RecyclerView stickerGrid(FrameEditorActivity editor) throws Exception {
        tap(editor.findViewById(R.id.button_pip_sticker));
        ViewPager pages = null;
        for (int i = 0; i < 100 && (pages == null || pages.getChildCount() == 0); i++) {
            Thread.sleep(20);
            settle(editor.stickerLayer);
            pages = editor.findViewById(R.id.fml_sticker_shop_container).findViewById(R.id.vpg_fragment_sticker_frame);
        }
        return (RecyclerView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
    }

    /** The first sticker of the grid, then a finger on the sticker's upper part opens its edit bar. */
    static StickerView pickSticker(FrameEditorActivity editor) throws Exception {
        tap(stickerGrid(editor).getChildAt(0));
        assertEquals(1, FrameEditorActivityTest.countStickers(editor));
        StickerView sticker = editor.activeSticker2;
        float[] p = onWindow(sticker, sticker.stickerBitmap.getWidth() / 2f, sticker.stickerBitmap.getHeight() / 4f);
        tapAt(editor.stickerLayer, p[0], p[1]);
        assertTrue(shows(editor.findViewById(R.id.btn_sticker_eraser)));
        return sticker;
    }

    /** A finger down and up at a window point. */
    static void tapAt(View window, float x, float y) {
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        settle(window);
    }

    @Test public void theStickerEditBarGoesOnATapOffTheStickerBackOrDoneAndTheToolbarShowsAgain() throws Exception {
        FrameEditorActivity editor = framesPick(FrameEditorActivityTest.photo());
        StickerView sticker = pickSticker(editor);
        RectF photo = new RectF(0, 0, editor.defaultBitmap.getWidth(), editor.defaultBitmap.getHeight());
        editor.imageMatrix.mapRect(photo);
        int[] at = new int[2];
        editor.blurEraserView.getLocationInWindow(at);
        tapAt(editor.stickerLayer, at[0] + photo.left + 10, at[1] + photo.top + 10); // its top left corner
        assertFalse(shows(editor.findViewById(R.id.btn_sticker_eraser)));
        assertTrue(sticker.getParent() == editor.stickerLayer);

        // selected again, Back drops the sticker and its bar
        float[] p = onWindow(sticker, sticker.stickerBitmap.getWidth() / 2f, sticker.stickerBitmap.getHeight() / 4f);
        tapAt(editor.stickerLayer, p[0], p[1]);
        assertTrue(shows(editor.findViewById(R.id.btn_sticker_eraser)));
        FrameEditorSaveTest.back(editor);
        settle(editor.stickerLayer);
        assertEquals(0, FrameEditorActivityTest.countStickers(editor));
        assertTrue(shows(editor.findViewById(R.id.button_pip_sticker)));

        // the done mark puts a selected sticker into the photo, and the toolbar shows again
        pickSticker(editor);
        Bitmap before = editor.defaultBitmap;
        tap(editor.findViewById(R.id.button_save_pip_image));
        FrameEditorSaveTest.waitFor(() -> FrameEditorActivityTest.countStickers(editor) == 0);
        settle(editor.stickerLayer);
        assertTrue(editor.defaultBitmap != before);
        assertTrue(shows(editor.findViewById(R.id.button_pip_sticker)));
    }

    @Test public void theStickerGridAddsATappedSticker() throws Exception {
        FrameEditorActivity editor = framesPick(FrameEditorActivityTest.photo());
        tap(stickerGrid(editor).getChildAt(1));
        assertEquals(1, FrameEditorActivityTest.countStickers(editor));
    }

    @Test public void eachEditBarPanelShowsOverThePhotoAndChangesTheSticker() throws Exception {
        AppCache.listColor = new int[]{0xFF8D6E63, 0xFFFFD54F};
        FrameEditorActivity editor = framesPick(FrameEditorActivityTest.photo());
        StickerView sticker = pickSticker(editor);

        tap(editor.findViewById(R.id.btn_frame_hair_color));
        tap(((RecyclerView) editor.findViewById(R.id.rcv_frame_hair_color)).getChildAt(1));
        assertNotNull(sticker.colorBitmap);
        tap(editor.findViewById(R.id.btn_frame_hair_color_back));

        tap(editor.findViewById(R.id.btn_sticker_transparent));
        slide(editor.findViewById(R.id.seekbar_sticker_opacity), 0.25f);
        assertEquals(64, sticker.getBitmapAlpha(), 8);
        tap(editor.findViewById(R.id.btn_transparent_sticker_done));

        tap(editor.findViewById(R.id.btn_sticker_blur));
        slide(editor.findViewById(R.id.seekbar_sticker_blur), 0.5f);
        assertTrue(sticker.getBlurSticker() > 0);
        tap(editor.findViewById(R.id.btn_blur_sticker_done));

        tap(editor.findViewById(R.id.btn_sticker_motion_blur));
        slide(editor.findViewById(R.id.seekbar_sticker_motion_blur_distance), 0.5f);
        assertEquals(50f, sticker.getMotionBlurDistance(), 3f);
        tap(editor.findViewById(R.id.btn_motion_blur_sticker_done));

        tap(editor.findViewById(R.id.btn_sticker_focal_zoom));
        slide(editor.findViewById(R.id.seekbar_sticker_focal_zoom_vertical), 0.5f);
        assertEquals(50, sticker.getFocalZoomVertical(), 3);
        tap(editor.findViewById(R.id.btn_focal_zoom_sticker_done));
        assertTrue(shows(editor.findViewById(R.id.btn_sticker_eraser)));
    }

    @Test public void aFingerErasesTheStickerInTheEraserAndDragsACornerInSkew() throws Exception {
        FrameEditorActivity editor = framesPick(FrameEditorActivityTest.photo());
        StickerView sticker = pickSticker(editor);
        Matrix placed = new Matrix(sticker.getStickerData().getMatrix());
        int w = sticker.stickerBitmap.getWidth();
        int h = sticker.stickerBitmap.getHeight();
        int opaque = Color.alpha(sticker.stickerBitmap.getPixel(w / 2, h / 2));
        assertTrue(opaque > 0);
        tap(editor.findViewById(R.id.btn_sticker_transparent));
        slide(editor.findViewById(R.id.seekbar_sticker_opacity), 0.5f);
        tap(editor.findViewById(R.id.btn_transparent_sticker_done));
        int shown = sticker.getBitmapAlpha();

        tap(editor.findViewById(R.id.btn_sticker_eraser));
        float[] from = onWindow(sticker, w / 4f, h / 2f);
        float[] to = onWindow(sticker, w * 3 / 4f, h / 2f);
        drag(editor.stickerLayer, from[0], from[1], to[0], to[1]);
        assertEquals(placed, sticker.getStickerData().getMatrix());
        assertEquals(0, sticker.getBitmapAlpha());
        assertTrue(Color.alpha(editor.eraserView.getSourceBitmap().getPixel(w / 2, h / 2)) < opaque / 8);
        tap(editor.findViewById(R.id.btn_eraser_undo));
        assertEquals(opaque, Color.alpha(editor.eraserView.getSourceBitmap().getPixel(w / 2, h / 2)));
        tap(editor.findViewById(R.id.btn_eraser_redo));
        tap(editor.findViewById(R.id.btn_eraser_sticker_done));
        assertTrue(Color.alpha(sticker.stickerBitmap.getPixel(w / 2, h / 2)) < opaque / 8);
        assertEquals(shown, sticker.getBitmapAlpha());

        tap(editor.findViewById(R.id.btn_sticker_skew));
        placed = new Matrix(sticker.getStickerData().getMatrix());
        float[] middle = onWindow(sticker, w / 2f, h / 4f);
        drag(editor.stickerLayer, middle[0], middle[1], middle[0] + 80, middle[1]);
        assertEquals(placed, sticker.getStickerData().getMatrix());
        float[] corner = onWindow(sticker, w, 0);
        drag(editor.stickerLayer, corner[0], corner[1], corner[0] + 80, corner[1]);
        Canvas screen = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        editor.skewView.draw(screen);
        ShadowLegacyCanvas drawn = Shadow.extract(screen);
        assertEquals(corner[0] + 80, drawn.getDrawnCircle(1).centerX, 1);
        assertEquals(corner[1], drawn.getDrawnCircle(1).centerY, 1);
        Bitmap before = sticker.stickerBitmap;
        tap(editor.findViewById(R.id.apply_skew));
        assertTrue(sticker.stickerBitmap != before);
    }

    @Test public void theFrameButtonReachesTheBuiltInFramesAndOneFramesThePhoto() throws Exception {
        FrameEditorActivity editor = framesPick(FrameEditorActivityTest.photo());
        int[] toolbar = centre(editor.findViewById(R.id.pip_footer));
        drag(editor.stickerLayer, toolbar[0] - 200, toolbar[1], toolbar[0] + 200, toolbar[1]);
        tap(editor.findViewById(R.id.button_frame_overlay));
        tap(button(editor.findViewById(R.id.frame_image_fragment_container), "Cancel"));
        RecyclerView frames = editor.findViewById(R.id.rcv_frame_list);
        tap(frames.getChildAt(0));
        tap(frames.getChildAt(1));
        assertEquals(1, editor.frameMode);
        Bitmap frame = editor.loadAssetBitmap("frames/classic/frame_02.png");
        assertEquals(frame.getWidth(), editor.backgroundBitmap.getWidth());
        assertEquals(frame.getHeight(), editor.backgroundBitmap.getHeight());
    }

    @Test public void thePlainEditorOffersNoBackground() throws Exception {
        FrameEditorActivity editor = framesPick(FrameEditorActivityTest.photo());
        assertFalse(editor.findViewById(R.id.button_pip).isShown());
    }

    @Test public void thePhotoShowsWholeAboveThePanelsAndAPanelTakesItsOwnHeight() throws Exception {
        File portrait = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.jpg");
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", portrait);
        FrameEditorActivity editor = framesPick(portrait);
        RectF photo = new RectF(0, 0, editor.defaultBitmap.getWidth(), editor.defaultBitmap.getHeight());
        editor.imageMatrix.mapRect(photo);
        int[] at = new int[2];
        editor.blurEraserView.getLocationInWindow(at);
        int[] flipper = new int[2];
        editor.viewFlipper.getLocationInWindow(flipper);
        assertTrue(photo.bottom + at[1] + " above " + flipper[1], photo.bottom + at[1] <= flipper[1]);

        tap(editor.findViewById(R.id.button_pip_layout));
        assertEquals(editor.viewFlipper.getCurrentView().getHeight(), editor.viewFlipper.getHeight());
        assertTrue(shows(editor.findViewById(R.id.button_straighten_rotate_left)));
    }

    @Test public void theSceneListShowsEachFolderThumbnailAndName() throws Exception {
        File bg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg");
        new File(bg, "night").mkdirs();
        Bitmap scene = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(bg, "night/night_1.png"))) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(bg, "night.dat"))) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameEditorActivity editor = cutOutPick();
        RecyclerView scenes = editor.findViewById(R.id.recyclerView_pattern);
        String[] names = {"garden", "sky", "night"};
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
        assertEquals(10, night.getWidth());
        assertEquals(6, night.getHeight());
    }
}
