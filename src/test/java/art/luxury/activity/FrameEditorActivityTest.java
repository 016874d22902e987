/*
 * Robolectric tests of the frame editor, together with static helpers that other editor tests
 * share. There are two ways to drive the editor. The user's way (homePick, editor, tap, drag,
 * slide, back) goes through the home screen, hit-tests the view on top and sends touches to the
 * window root, so a covered, hidden or zero-size view fails. The direct way (start, click,
 * listener and field calls) builds the editor from an intent with a photo path and a rotation, and
 * uses performClick. Much of the editor's work is posted to the main looper or done on worker
 * threads, so idle, settle or waitFor must run before anything is asserted. The cut-out passes
 * between screens through the private file tmp191119.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.core.editor.blur.BackgroundEraserFragment;
import app.core.tools.text.TextStickerView;
import app.filter.adapter.StickerPagerAdapter;
import app.filter.ui.FrameImageFragment;
import app.filter.ui.FullEffectFragment;
import app.filter.ui.ListFrameFragment;
import app.filter.ui.StickerFragment;
import app.main.editor.sticker.StickerView;
import app.util.AppCache;
import app.view.matrix.MatrixImageView;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {

    // The helpers of the frame editor's tests (also FrameEditorSaveTest, FrameEditorPanelsTest and
    // FrameEditorToolsTest): the user's way from the home's pick, through views that show.

    /** A JPEG of this size in four colours, one a quarter (top left, top right, bottom left, bottom right); or black. */
    static File photo(int width, int height, int... quarters) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The loop runs only when exactly four colours are given; otherwise the TYPE_INT_RGB image
        // keeps its zero pixels, which are black.
        for (int x = 0; quarters.length == 4 && x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The left half adds 0 and the right half 1; the top half adds 0 and the bottom
                // half 2. For a 40 by 30 photo, x = 30 and y = 5 pick index 1, the top right
                // colour.
                image.setRGB(x, y, quarters[(x < width / 2 ? 0 : 1) + (y < height / 2 ? 0 : 2)]);
            }
        }
        // The file name is fixed, so each call replaces the last photo. JPEG is lossy, so colours
        // read back may differ slightly.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    static File photo() throws Exception {
        return photo(40, 30);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two seconds of the window's life (the toolbar's scroll hint ends at 1.5 s): what falls due
     * runs, and the window is drawn every 100 ms, as the screen would be, so that scrolls and
     * animations run on.
     */
    static void settle(View window) {
        View root = window.getRootView();
        // The canvas is the size of the root, so the window must already be laid out; a zero width
        // or height makes createBitmap throw.
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            // 20 rounds of 100 ms make 2 s. Each round runs the tasks that fall due and then
            // draws, so animations that advance while drawing keep moving.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(screen);
        }
    }

    /** The home's button tapped, its gallery pick (this request) answered with the photo; what the home started. */
    static Intent homePick(int button, int requestCode, File photo) {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        // Lets the home screen's posted startup finish before the button is tapped.
        idle();
        tap(home.findViewById(button));
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Each home button uses its own request code, so this also checks that the right button
        // was hit.
        assertEquals(requestCode, pick.requestCode);
        // The result reaches the home screen's onActivityResult, which starts the next screen;
        // that intent is what gets returned.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadow.getNextStartedActivity();
    }

    /** The editor the intent starts (the home's or the cut screen's), settled; what was started before is dropped. */
    static ActivityController<FrameEditorActivity> editor(Intent intent) {
        ActivityController<FrameEditorActivity> editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        settle(editor.get().getWindow().getDecorView());
        // The body is empty because each getNextStartedActivity call removes one intent. Once the
        // queue is drained, later checks see only what the editor itself starts.
        while (shadowOf(editor.get()).getNextStartedActivity() != null) {
            // what the home and the cut screen started
        }
        return editor;
    }

    static ActivityController<FrameEditorActivity> fromHome(int button, int requestCode, File photo) {
        return editor(homePick(button, requestCode, photo));
    }

    /** The home's Frames pick (102), the frame picker it opens on closed with its Cancel. */
    static ActivityController<FrameEditorActivity> framesPick(File photo) {
        ActivityController<FrameEditorActivity> editor = fromHome(R.id.btn_home_frame, 102, photo);
        // When frames exist the editor opens on the frame picker, which covers the tools until its
        // Cancel is tapped.
        closeFramePicker(editor.get());
        return editor;
    }

    /** The home's Cut out pick (103): the cut screen's Done opens the editor with the cut-out. */
    static FrameEditorActivity cutOutPick(File photo) {
        CutActivity cut = CutActivityTest.start(homePick(R.id.btn_home_cut, 103, photo));
        // Done, with nothing traced, starts the editor with the whole photo as the cut-out.
        tap(cut.findViewById(R.id.cut_done));
        return editor(shadowOf(cut).getNextStartedActivity()).get();
    }

    /** The frame picker's Cancel (the editor opens on the picker when it has frames, as the Frame button does). */
    static void closeFramePicker(FrameEditorActivity editor) {
        tap(button(fragment(editor, "frameImageFragment").getView(), "Cancel"));
    }

    static Fragment fragment(FrameEditorActivity editor, String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The button with this text (in any case) under the view. */
    static View button(View root, String text) {
        // The search is depth-first in child order, and the first match wins; it returns null when
        // no button has the text.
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

    static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, which is the space touch, topAt and tapAt all work in.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Shown up its parents, not 0 px, and the view on top at its centre is it or inside it. */
    static boolean shows(View view) {
        // isShown fails if the view or any of its parents is not visible.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        int[] c = centre(view);
        // Walks from the hit view up through its parents. The view shows only if it is the hit
        // itself or one of the hit's ancestors.
        for (View v = topAt(view.getRootView(), c[0], c[1], view); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view on top at a window point: the last child there, down to one with a background or a
     * click; a see-through view (neither, as the watermark's layer) is looked through, unless sought.
     */
    static View topAt(View view, int x, int y, View sought) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Right and bottom edges are exclusive, and a view that is not VISIBLE hides its whole
        // subtree from the search.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        // Children are tried from last to first because later children are drawn on top, and the
        // deepest child that claims the point wins.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View hit = topAt(((ViewGroup) view).getChildAt(i), x, y, sought);
            if (hit != null) {
                return hit;
            }
        }
        // Returning null for a view with no background and no click sends the search on to earlier
        // siblings, so it looks through that view. The sought view is kept anyway, so shows() can
        // find a see-through view itself.
        return view == sought || view.getBackground() != null || view.isClickable() ? view : null;
    }

    /** A finger's event at a window point, sent to the window of the view. */
    static void touch(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sending the event to the root lets the window's own dispatch choose which view receives
        // it, as a real touch on the screen would.
        window.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A user's tap: the view is scrolled into sight, must show, and a finger goes down and up on its centre. */
    static void tap(View view) {
        // immediate is true, so the scrolling parents move the view into sight before the shows()
        // check.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        assertTrue(view + " shows", shows(view));
        int[] c = centre(view);
        tapAt(view, c[0], c[1]);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** A finger down and up at a window point; the window then settles. */
    static void tapAt(View window, float x, float y) {
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        settle(window);
    }

    /** A finger drawn from one window point to another in ten steps. */
    static void drag(View window, float x0, float y0, float x1, float y1) {
        touch(window, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // A straight line: i = 10 ends exactly at (x1, y1), and each step moves a tenth of the
            // distance.
            touch(window, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(window, MotionEvent.ACTION_UP, x1, y1);
        settle(window);
    }

    /** Drags the slider's thumb to the value. */
    static void slide(SeekBar bar, int value) {
        assertTrue(bar + " shows", shows(bar));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        // The track starts after the left padding and spans the width minus both paddings. For
        // example, width 300, paddings 15, max 100 and value 50 give x = at[0] + 15 + 135.
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) value / bar.getMax();
        // Starting 30 px to the left gives the bar some movement before the finger lifts on the
        // target.
        drag(bar, x - 30, y, x, y);
        // The thumb's x must map back to exactly this progress, so the arithmetic must match the
        // bar's own rounding.
        assertEquals(value, bar.getProgress());
    }

    /** The system's Back key, sent to the window. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(activity.getWindow().getDecorView());
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // At most 400 rounds of 50 ms, about 20 s. Each round idles the main looper so that
        // results posted by worker threads are delivered; the final assert fails on timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A sticker's bitmap point (x, y) in window pixels. */
    static float[] onWindow(StickerView sticker, float x, float y) {
        // The sticker data's left and top offset the bitmap point, the sticker's matrix maps it
        // into the view, and the view's window location is added last.
        float[] p = {x + sticker.getStickerData().left, y + sticker.getStickerData().top};
        sticker.getStickerData().getMatrix().mapPoints(p);
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        return new float[]{p[0] + at[0], p[1] + at[1]};
    }

    /**
     * The sticker shows whole (it is on top at two opposite corners), and a finger on its zoom
     * handle (the bitmap's far corner), drawn out, makes it larger.
     */
    static void assertShowsWholeAndItsHandleScalesIt(StickerView sticker) {
        float[] near = onWindow(sticker, 1, 1);
        // The bitmap's far corner, where the zoom handle sits.
        float[] far = onWindow(sticker, sticker.stickerBitmap.getWidth(), sticker.stickerBitmap.getHeight());
        assertEquals(sticker, topAt(sticker.getRootView(), (int) near[0], (int) near[1], sticker));
        // 1 is subtracted because topAt treats right and bottom edges as outside the view.
        assertEquals(sticker, topAt(sticker.getRootView(), (int) far[0] - 1, (int) far[1] - 1, sticker));
        // mapRadius(1) gives the matrix's scale factor, which dragging the handle 40 px outward
        // must increase.
        float scale = sticker.getStickerData().getMatrix().mapRadius(1);
        drag(sticker, far[0], far[1], far[0] + 40, far[1]);
        assertTrue(sticker.getStickerData().getMatrix().mapRadius(1) > scale);
    }

    /** A finger's tap on the sticker's upper part. */
    static void tapSticker(StickerView sticker) {
        // Half the bitmap's width and a quarter of its height, which is the upper part away from
        // the far-corner handle.
        float[] p = onWindow(sticker, sticker.stickerBitmap.getWidth() / 2f, sticker.stickerBitmap.getHeight() / 4f);
        tapAt(sticker, p[0], p[1]);
    }

    /** The Sticker button, then the sticker panel's pages (its fragment is added from a worker thread). */
    static void openStickers(FrameEditorActivity editor) throws Exception {
        tap(editor, R.id.button_pip_sticker);
        // The panel's fragment is added from a worker thread, so the test polls until its pager
        // exists and has at least one page.
        waitFor(() -> editor.stickerShopFragment != null && editor.stickerShopFragment.viewPager != null && editor.stickerShopFragment.viewPager.getChildCount() > 0);
        settle(editor.stickerLayer);
    }

    /** The sticker panel's pack (page) and its cell (position), tapped; returns the sticker added. */
    static StickerView addSticker(FrameEditorActivity editor, int page, int position) {
        StickerFragment grid = editor.stickerShopFragment;
        // The grid's list holds one entry per pack. Tapping entry page shows that pack, and the
        // cell is then tapped in that pack's own list.
        tap(grid.recyclerView.getChildAt(page));
        tap(((ListFrameFragment) ((StickerPagerAdapter) grid.viewPager.getAdapter()).getItem(page)).recyclerView.getChildAt(position));
        return editor.addedSticker;
    }

    static Intent intent(Bundle extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo().getAbsolutePath())
                .putExtra("orientationImage", 90);
        if (extras != null) {
            // Extras are merged in last, so they can replace the photo path or the rotation.
            intent.putExtras(extras);
        }
        return intent;
    }

    /** Starts the editor as the home does: the photo's path and its rotation. */
    static FrameEditorActivity start(Bundle extras) throws Exception {
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent(extras)).setup().get();
        idle();
        return editor;
    }

    static Bundle flag(String key) {
        Bundle extras = new Bundle();
        extras.putBoolean(key, true);
        return extras;
    }

    static void click(FrameEditorActivity editor, int id) {
        // Unlike tap, performClick skips the visibility and hit checks, so it also works on views
        // that are covered.
        editor.findViewById(id).performClick();
        idle();
    }

    static StickerView addSticker(FrameEditorActivity editor) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        // The sticker is added straight through the editor, without going through the sticker
        // panel.
        editor.addBitmapSticker(bitmap, false);
        idle();
        return editor.addedSticker;
    }

    @Test public void opensThePickedPhotoRotatedAndABadPathFinishesWithAMessage() throws Exception {
        FrameEditorActivity editor = start(null);
        // 375 by 500 is the rotated 30 by 40 at the same 3:4 ratio.
        assertEquals(375, editor.defaultBitmap.getWidth());
        assertEquals(500, editor.defaultBitmap.getHeight());
        assertTrue(!editor.isFinishing());

        // With this setting, undecodable bytes give no bitmap, so the three-byte file cannot load.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notAPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        java.nio.file.Files.write(notAPhoto.toPath(), new byte[]{1, 2, 3});
        Intent unreadable = intent(null).putExtra("selectedImagePath", notAPhoto.getAbsolutePath());
        editor = Robolectric.buildActivity(FrameEditorActivity.class, unreadable).setup().get();
        // The editor finishes during setup and leaves the loading-error toast.
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test public void aBuiltInFrameTakesThePhoto() throws Exception {
        FrameEditorActivity editor = start(null);
        editor.selectFrameOverlay();
        assertEquals(0, editor.viewFlipper.getDisplayedChild());
        RecyclerView frames = editor.findViewById(R.id.rcv_frame_list);
        // Measuring and laying out by hand makes the list bind its view holders without a window
        // pass; 1000 px is wide enough for both items.
        frames.measure(0, 0);
        frames.layout(0, 0, 1000, 200);
        assertEquals(2, frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(1, editor.frameMode);
        assertNotNull(editor.backgroundBitmap);
    }

    @Test public void stickersAreAddedSelectedDuplicatedAndDeleted() throws Exception {
        FrameEditorActivity editor = start(null);
        StickerView sticker = addSticker(editor);
        assertTrue(sticker.getParent() == editor.stickerLayer);
        editor.stickerListener.onSelectSticker(sticker);
        assertEquals(View.VISIBLE, editor.stickerEditBar.getVisibility());
        // Passing the same bitmap and matrix makes a second sticker, so two StickerViews must then
        // be in the layer.
        editor.stickerListener.onAddSticker(sticker.stickerBitmap, sticker.getStickerData().getMatrix());
        idle();
        assertEquals(2, countStickers(editor));
        // The test removes the view itself, and the listener call then clears the active sticker
        // and hides the edit bar.
        editor.stickerLayer.removeView(sticker);
        editor.stickerListener.onRemoveSticker(sticker);
        assertNull(editor.activeSticker);
        assertEquals(View.GONE, editor.stickerEditBar.getVisibility());
    }

    static int countStickers(FrameEditorActivity editor) {
        int n = 0;
        for (int i = 0; i < editor.stickerLayer.getChildCount(); i++) {
            if (editor.stickerLayer.getChildAt(i) instanceof StickerView) {
                n++;
            }
        }
        return n;
    }

    @Test public void theStickerEditBarOpensItsTools() throws Exception {
        FrameEditorActivity editor = start(null);
        StickerView sticker = addSticker(editor);
        editor.stickerListener.onSelectSticker(sticker);
        // Each tool follows the same pattern: its button opens it and its done button closes it,
        // which leaves the field null or the panel GONE.
        click(editor, R.id.btn_sticker_transparent);
        assertEquals(View.VISIBLE, editor.alphaPanel.getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        assertEquals(100, sticker.getBitmapAlpha());
        click(editor, R.id.btn_transparent_sticker_done);
        assertEquals(View.GONE, editor.alphaPanel.getVisibility());

        click(editor, R.id.btn_sticker_eraser);
        assertNotNull(editor.eraserView);
        click(editor, R.id.btn_eraser_sticker_done);
        assertNull(editor.eraserView);

        click(editor, R.id.btn_sticker_skew);
        assertNotNull(editor.skewView);
        click(editor, R.id.apply_skew);
        assertNull(editor.skewView);
    }

    @Test public void theToolsOpenByTheirExtras() throws Exception {
        assertTool("openPIP", "pip_fragment");
        assertTool("openGlitch", "glitch_fragment");
        assertTool("openBrush", "brushFragment");
        assertTool("openCrop", "crop_fragment");
        assertTool("openBlur", "blur_fragment");
        assertTool("openMotion", "motion_fragment");
        assertTool("openOverlay", "overlayFragment");
    }

    static void assertTool(String extra, String tag) throws Exception {
        // start builds a fresh editor for each extra, so one tool's fragment cannot remain from an
        // earlier check.
        FrameEditorActivity editor = start(flag(extra));
        Fragment tool = editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(extra, tool);
    }

    @Test public void saveAsksForStorageThenWritesThePictureAndOpensTheShareScreen() throws Exception {
        FrameEditorActivity editor = start(null);
        click(editor, R.id.button_save_pip_image);
        // Removes any activity this first click started, so awaitStarted later sees only what the
        // save starts.
        shadowOf(editor).getNextStartedActivity();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(editor, R.id.button_save_pip_image);
        // The save runs on a worker thread, so the test waits for the share screen to be started.
        Intent share = awaitStarted(editor);
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("KEY_CHOOSE"));
        assertTrue(saved.length() > 0);

        // a file where the folder was: the picture can't be written, and no share screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Deleting the file empties the folder so that it can be deleted. A plain file with the
        // folder's name then stands in the save's path, so the next save cannot write there.
        File folder = saved.getParentFile();
        assertTrue(saved.delete() && folder.delete() && folder.createNewFile());
        click(editor, R.id.button_save_pip_image);
        waitFor(() -> {
            // Moves the clock forward so that delayed posts run. The save button showing again
            // marks the end of the save.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return editor.findViewById(R.id.button_save_pip_image).getVisibility() == View.VISIBLE;
        });
        assertNull(shadowOf(editor).peekNextStartedActivity());
    }

    /** Waits for the save task (a worker thread) and returns what it started. */
    static Intent awaitStarted(FrameEditorActivity editor) throws Exception {
        // Either something was started or the editor is finishing. getNextStartedActivity may
        // return null when the editor only finished.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null || editor.isFinishing());
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test public void saveAndQuitFinishesAndShareGoesToInstagram() throws Exception {
        FrameEditorActivity quit = start(null);
        // Save-and-quit must finish the editor once the save is done.
        quit.onSaveClicked(quit.actionSaveAndQuit);
        awaitStarted(quit);
        assertTrue(quit.isFinishing());

        FrameEditorActivity share = start(null);
        share.onSaveClicked(share.actionShareInstagram);
        // Sharing starts an ACTION_SEND aimed at the one package the test expects.
        Intent send = awaitStarted(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
    }

    @Test public void backgroundScenesGoBehindThePhoto() throws Exception {
        // A downloaded scene on disk: one 70 by 50 PNG in the night folder, which is the single
        // item the middle category lists.
        File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg/night");
        downloaded.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(downloaded, "night_1.png"))) {
            Bitmap.createBitmap(70, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Background shows in the cut-out editor only, which opens on its scenes: it closes and opens them
        FrameEditorActivity editor = cutOutPick(photo());
        // The cut-out editor opens on its scenes, so the first tap closes them and the second
        // opens them again, with the flipper on child 1.
        tap(editor.findViewById(R.id.button_pip));
        tap(editor.findViewById(R.id.button_pip));
        assertEquals(1, editor.viewFlipper.getDisplayedChild());
        RecyclerView scenes = editor.findViewById(R.id.recyclerView_pattern);
        assertEquals(3, scenes.getAdapter().getItemCount());
        tap(scenes.getChildAt(2));
        // The third category lists only the downloaded scene, and picking it gives the photo the
        // scene's width of 70.
        assertEquals(1, scenes.getAdapter().getItemCount());
        tap(scenes.getChildAt(0));
        waitFor(() -> editor.loadedFrameBitmap != null);
        assertEquals(70, editor.defaultBitmap.getWidth());

        tap(editor.findViewById(R.id.back_frame));
        assertEquals(3, scenes.getAdapter().getItemCount());
        tap(scenes.getChildAt(0));
        assertEquals(2, scenes.getAdapter().getItemCount());
        // Clearing the field makes the next waitFor wait for the new load rather than find the old
        // bitmap.
        editor.loadedFrameBitmap = null;
        tap(scenes.getChildAt(1));
        waitFor(() -> editor.loadedFrameBitmap != null);
        assertEquals(60, editor.defaultBitmap.getWidth());
    }

    @Test public void theCutOutPhotoBecomesAStickerOnABackground() throws Exception {
        Bitmap cut = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // A 30 by 30 cut is left in tmp191119, as the cut screen would leave it. fromFrame -3 then
        // makes the editor add it as one editable sticker and keep it as cutOutBitmap.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle extras = new Bundle();
        extras.putInt("fromFrame", -3);
        FrameEditorActivity editor = start(extras);
        assertEquals(1, countStickers(editor));
        assertTrue(editor.addedSticker.isEditable());
        assertNotNull(editor.cutOutBitmap);
        assertNotNull(editor.defaultBitmap);
    }

    @Test public void echoTextAndTheAdjustmentPanel() throws Exception {
        FrameEditorActivity editor = start(null);
        // The echo modes need a cut-out to repeat; without it no echo layer would be built.
        editor.cutOutBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        RecyclerView modes = editor.findViewById(R.id.reEcho);
        modes.measure(0, 0);
        modes.layout(0, 0, 2000, 200);
        // The item at position 4 must set echoMode 5 and add a MatrixImageView to the sticker
        // layer.
        modes.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals(5, editor.echoMode);
        boolean echo = false;
        for (int i = 0; i < editor.stickerLayer.getChildCount(); i++) {
            echo |= editor.stickerLayer.getChildAt(i) instanceof MatrixImageView;
        }
        assertTrue(echo);

        click(editor, R.id.button_pip_text);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("text_edit_fragment"));

        click(editor, R.id.button_pip_adj);
        FullEffectFragment adjust = (FullEffectFragment) editor.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        assertTrue(adjust.isVisible());
        idle();
        RecyclerView filters = adjust.getFilter().getView().findViewById(R.id.beauty_RecyclerView);
        assertTrue(filters.getAdapter().getItemCount() > 1);
        Bitmap filtered = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // applyEffect hands this same bitmap instance to the editor as originalBitmap and hides
        // the panel, which the identity check relies on.
        adjust.setBitmap(filtered);
        adjust.applyEffect();
        idle();
        assertTrue(filtered == editor.originalBitmap);
        assertTrue(adjust.isHidden());
    }

    @Test public void blendBlurAndFlip() throws Exception {
        FrameEditorActivity editor = start(null);
        ((SeekBar) editor.findViewById(R.id.skb_pip_background)).setProgress(100);
        // The blend slider's progress is stored unchanged as blurOpacity.
        assertEquals(100, editor.blurOpacity);
        ((SeekBar) editor.findViewById(R.id.pip_blur_seek_bar)).setProgress(3);
        assertNotNull(editor.originalBitmap);
        // The photo is redrawn through the flip's matrix (the test host keeps the matrix, not
        // the pixels): the horizontal flip mirrors left and right, the vertical one top and bottom.
        click(editor, R.id.button_straighten_flip_horizontal);
        float[] corner = {0, 0};
        // Each check reads only the matrix of the latest createBitmap. The horizontal flip sends
        // (0,0) to (width, 0); the vertical flip, read on its own, sends it to (0, height).
        shadowOf(editor.defaultBitmap).getCreatedFromMatrix().mapPoints(corner);
        assertEquals(editor.defaultBitmap.getWidth(), corner[0], 0.5f);
        assertEquals(0, corner[1], 0.5f);
        click(editor, R.id.button_straighten_flip_vertical);
        corner = new float[]{0, 0};
        shadowOf(editor.defaultBitmap).getCreatedFromMatrix().mapPoints(corner);
        assertEquals(0, corner[0], 0.5f);
        assertEquals(editor.defaultBitmap.getHeight(), corner[1], 0.5f);
        editor.editorView.setBlurEraserBitmap(editor.defaultBitmap); // a tool's result
        // After a tool's result has been set as the eraser bitmap, the blur must still leave
        // originalBitmap in place.
        editor.editorView.setBlurBitmap(3);
        assertNotNull(editor.originalBitmap);
    }

    @Test public void backClosesToolsThenPanelsThenAsksToDiscard() throws Exception {
        FrameEditorActivity editor = start(flag("openPIP"));
        // Back works from the innermost state outward: first it removes the open tool's fragment.
        editor.onBackPressed();
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("pip_fragment"));
        click(editor, R.id.button_pip);
        editor.onBackPressed();
        idle();
        // Back from the pip panel returns the flipper to child 10.
        assertEquals(10, editor.viewFlipper.getDisplayedChild());
        editor.onBackPressed();
        idle();
        // With nothing left to close, Back asks to discard, and a dialog shows.
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void textsOutliveARecreation() throws Exception {
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class, intent(null)).setup();
        idle();
        controller.get().textStateHelper.addText(controller.get().stickerLayer, "Hello");
        // After recreate, controller.get() is the new instance, and its sticker layer must again
        // hold the "Hello" text.
        controller.recreate();
        idle();
        FrameEditorActivity editor = controller.get();
        boolean text = false;
        for (int i = 0; i < editor.stickerLayer.getChildCount(); i++) {
            View child = editor.stickerLayer.getChildAt(i);
            text |= child instanceof TextStickerView && "Hello".equals(((TextStickerView) child).getTextData().text);
        }
        assertTrue(text);
    }

    @Test @Config(shadows = RecordingCanvas.class)
    public void theWatermarkHidesWithNoneAndShowsWithAPickedMark() throws Exception {
        FrameEditorActivity editor = start(null);
        assertTrue(!editor.watermarkView.isHidden());
        // None hides the watermark, and the saved image then has no watermark text; picking mark 0
        // brings both back.
        click(editor, R.id.imvNone);
        assertTrue(editor.watermarkView.isHidden());
        assertTrue(!savedTexts(editor).contains(editor.watermarkView.getWaterMarkText()));
        RecyclerView marks = editor.findViewById(R.id.recyclerView_Watermark);
        marks.measure(0, 0);
        marks.layout(0, 0, 1000, 200);
        marks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(!editor.watermarkView.isHidden());
        assertTrue(savedTexts(editor).contains(editor.watermarkView.getWaterMarkText()));
    }

    /** The texts the save draws into the saved image (run here on this thread, as the task does). */
    static List<String> savedTexts(FrameEditorActivity editor) {
        // The recording is cleared first so that only what this save draws is collected.
        RecordingCanvas.drawn.clear();
        // saveImage returns the saved file's path, and the file must not be empty.
        assertTrue(new File(editor.editorView.saveImage()).length() > 0);
        List<String> texts = new ArrayList<>();
        RecordingCanvas.drawn(null, null, null).forEach(d -> texts.add(d.text));
        return texts;
    }

    @Test public void aDownloadedFrameTakesThePhoto() throws Exception {
        // A downloaded frame pack on disk: one 80 by 120 PNG, which is the only frame the picker
        // lists.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "/f/pack1");
        pack.mkdirs();
        Bitmap frame = Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(pack, "frame.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameEditorActivity editor = start(null);
        click(editor, R.id.button_frame_overlay);
        FrameImageFragment frames = (FrameImageFragment) editor.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        assertEquals(1, frames.getFrames().size());
        frames.selectIndex(0);
        frames.onDone();
        idle();
        // The picked frame sets the photo's size to its own 80 by 120, and onDone removes the
        // picker.
        assertEquals(80, editor.defaultBitmap.getWidth());
        assertEquals(120, editor.defaultBitmap.getHeight());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("frameImageFragment"));
    }

    @Test public void stickerColourBlurMotionAndFocalZoom() throws Exception {
        // Two colours are given, so the panel's list has items to bind.
        AppCache.listColor = new int[]{0xFF8D6E63, 0xFFFFD54F};
        FrameEditorActivity editor = start(null);
        StickerView sticker = addSticker(editor);
        editor.stickerListener.onSelectSticker(sticker);
        click(editor, R.id.btn_frame_hair_color);
        assertEquals(View.VISIBLE, editor.hairColorPanel.getVisibility());
        RecyclerView colours = editor.findViewById(R.id.rcv_frame_hair_color);
        colours.measure(0, 0);
        colours.layout(0, 0, 2000, 100);
        // The colour at position 0 must be stored as index 1 and give the sticker a colorBitmap;
        // None then clears that bitmap.
        colours.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, sticker.getColorStickerIndex());
        assertNotNull(sticker.colorBitmap);
        click(editor, R.id.btn_frame_hair_color_none);
        assertNull(sticker.colorBitmap);
        click(editor, R.id.btn_frame_hair_color_back);
        assertEquals(View.GONE, editor.hairColorPanel.getVisibility());

        click(editor, R.id.btn_sticker_blur);
        ((SeekBar) editor.findViewById(R.id.seekbar_sticker_blur)).setProgress(40);
        // A slider progress of 40 must read back from the sticker as a blur of 10.
        assertEquals(10, sticker.getBlurSticker());
        click(editor, R.id.btn_blur_sticker_done);
        click(editor, R.id.btn_sticker_motion_blur);
        ((SeekBar) editor.findViewById(R.id.seekbar_sticker_motion_blur_distance)).setProgress(30);
        assertEquals(30f, sticker.getMotionBlurDistance(), 0.01f);
        click(editor, R.id.btn_motion_blur_sticker_done);
        click(editor, R.id.btn_sticker_focal_zoom);
        ((SeekBar) editor.findViewById(R.id.seekbar_sticker_focal_zoom_vertical)).setProgress(20);
        assertEquals(20, sticker.getFocalZoomVertical());
        click(editor, R.id.btn_focal_zoom_sticker_done);
        // After each sticker tool closes, the sticker's edit bar shows again.
        assertEquals(View.VISIBLE, editor.stickerEditBar.getVisibility());
    }

    @Test public void overlayTexturesAndTheColourSplashAndBlurEffectTools() throws Exception {
        FrameEditorActivity editor = start(null);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_overlay).getVisibility());
        click(editor, R.id.button_overlay);
        // The overlay panel is the flipper's child 8, and its list must offer at least two
        // textures.
        assertEquals(8, editor.viewFlipper.getDisplayedChild());
        RecyclerView overlays = editor.findViewById(R.id.rcv_overlay_list);
        overlays.measure(0, 0);
        overlays.layout(0, 0, 2000, 200);
        assertTrue(overlays.getAdapter().getItemCount() >= 2);

        click(editor, R.id.button_pip_color);
        // The colour splash shares the blur tool's tag and is told apart by its mode.
        BackgroundEraserFragment splash = (BackgroundEraserFragment) editor.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        assertEquals("colorSplash", splash.getMode());
        Bitmap photo = editor.defaultBitmap;
        splash.revealAt(10, 10);
        splash.onDone();
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
        // Done replaces the editor's photo with a new bitmap and removes the tool.
        assertTrue(photo != editor.defaultBitmap);

        click(editor, R.id.button_pip_blur_effect);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("effect_fragment"));
    }

    @Test public void theCutButtonPicksAPhotoCutsItAndAddsTheCutOut() throws Exception {
        FrameEditorActivity editor = start(null);
        click(editor, R.id.button_pip_cut);
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The cut button first asks the gallery with request 9; the photo that comes back is
        // copied and sent to the cut screen with request 10.
        assertEquals(9, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        idle();
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(10, cut.requestCode);
        assertTrue(new File(cut.intent.getStringExtra("path")).length() > 0);

        Bitmap cutOut = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = editor.openFileOutput("tmp191119", 0)) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With tmp191119 written and RESULT_OK returned, the editor adds the cut-out as its one
        // sticker.
        shadow.receiveResult(cut.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(1, countStickers(editor));
    }
}
