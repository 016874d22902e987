/*
 * Drives CollageArtActivity end to end under Robolectric with real JPEGs. Static helpers write
 * two-colour photos into the cache folder and start the activity the two ways the home screen
 * does: by file path, or by MediaStore ids whose streams are registered with the shadow
 * ContentResolver. The helpers then wait until the background load has built a collageView or
 * finished the activity. Tests call click handlers, listeners and the shared seek listener
 * directly and inspect package-visible fields. The static controller holds the most recently
 * started activity, for lifecycle calls.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.core.tools.text.TextStickerView;
import app.common.tools.state.InstanceStateHelper;
import app.filter.ui.TextEditFragment;
import app.main.editor.sticker.StickerView;
import app.shop.model.ListItem;
import collage.engine.core.data.grid.cell.CellItem;
import luxury.art.baby.photo.art.R;
import shared.lib.core.kit.data.grid.GridTemplates;

@RunWith(RobolectricTestRunner.class)
public class CollageArtActivityTest {

    /** A JPEG, red on its left half and blue on its right half. */
    static File photo(String name, int w, int h) throws Exception {
        // Written to the app's cache folder under the given name; reusing a name overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Columns with x < w/2 are red: for w = 80, columns 0–39 are red and 40–79 blue.
                // JPEG is lossy, so colours near the seam can shift.
                image.setRGB(x, y, x < w / 2 ? 0xFF0000 : 0x0000FF);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Runs the tasks that are due on the paused main looper without advancing its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, idling and sleeping 10 ms each time, which gives background threads
     * about five seconds. A timeout returns silently and leaves the caller's asserts to fail. The
     * final idle runs callbacks that the finished work posted.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * Reassigned by every start(), so pause() and other lifecycle calls act on the last activity
     * started.
     */
    static org.robolectric.android.controller.ActivityController<CollageArtActivity> controller;

    static CollageArtActivity start(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible; photo loading goes
        // on afterwards, so the wait below is needed.
        controller = Robolectric.buildActivity(CollageArtActivity.class, intent).setup();
        CollageArtActivity activity = controller.get();
        // Either outcome ends the wait: a built collageView, or the activity finishing after a
        // failed load.
        waitFor(() -> activity.collageView != null || activity.isFinishing());
        return activity;
    }

    /** Started as the home's one-photo collage pick starts it. */
    static CollageArtActivity startWithPath(File photo, boolean scrapbook) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class);
        // Extras as for a one-photo pick: one path, and one orientation of 0.
        intent.putExtra("selected_image_path", photo.getAbsolutePath());
        intent.putExtra("photo_orientation_list", new int[]{0});
        intent.putExtra("is_scrap_book", scrapbook);
        return start(intent);
    }

    /** Started as the home's many-photo pick starts it: MediaStore ids whose streams are the given files. */
    static CollageArtActivity startWithIds(boolean scrapbook, File... photos) throws Exception {
        long[] ids = new long[photos.length];
        for (int i = 0; i < photos.length; i++) {
            // Ids start at 100, so the content uris end in 100, 101 and so on, one per photo in
            // order.
            ids[i] = 100 + i;
            File file = photos[i];
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]);
            // Each id's uri is answered from its file. A missing file makes the supplier return
            // null, which is how the missing-photo case makes decoding fail.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            });
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class);
        intent.putExtra("photo_id_list", ids);
        // A new int array is all zeros, giving one zero orientation per photo.
        intent.putExtra("photo_orientation_list", new int[photos.length]);
        intent.putExtra("is_scrap_book", scrapbook);
        return start(intent);
    }

    static CellItem cell(CollageArtActivity a, int i) {
        // Cell i of the page currently shown, so the same index can name a different cell after a
        // layout change.
        return a.collageView.pages.get(a.collageView.currentPage).cells[i];
    }

    static void click(CollageArtActivity a, int id) {
        // Passes the view to the activity's click handler, then idles so anything the handler
        // posted runs.
        a.myClickHandler(a.findViewById(id));
        idle();
    }

    /**
     * A single-pointer event at (x, y) with down time and event time both now.
     */
    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test public void onePathAndManyIdsAreLoadedNoneDecodedFinishes() throws Exception {
        CollageArtActivity one = startWithPath(photo("one.jpg", 80, 60), false);
        // One photo gives a single cell and a visible blur button.
        assertEquals(1, one.collageView.pages.get(0).cells.length);
        assertEquals(View.VISIBLE, one.findViewById(R.id.button_collage_blur).getVisibility());

        File a = photo("a.jpg", 80, 60);
        // The same file twice plus a portrait one makes three ids; duplicates are not merged, so
        // there are three bitmaps and three cells.
        CollageArtActivity three = startWithIds(false, a, photo("b.jpg", 60, 80), a);
        assertEquals(3, three.bitmaps.length);
        assertEquals(3, three.collageView.pages.get(0).cells.length);
        // There is one page per template listed in GridTemplates.layouts[2].
        assertEquals(GridTemplates.layouts[2].length, three.collageView.pages.size());

        // The stream supplier returns null for the missing file, so nothing decodes; the activity
        // shows the loading-error toast and finishes.
        CollageArtActivity none = startWithIds(false, new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.collage_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test public void layoutPanelChangesThePage() throws Exception {
        CollageArtActivity a = startWithIds(false, photo("a.jpg", 80, 60), photo("b.jpg", 80, 60));
        click(a, R.id.button_collage_layout);
        // The layout panel is flipper child 0.
        assertEquals(0, a.viewFlipper.getDisplayedChild());
        float before = cell(a, 0).bounds.width();
        // Picking layout 1 through the panel's listener moves to page 1, whose first cell differs
        // in width by more than half a pixel.
        a.collageLayout.listener.onLayoutSelected(1);
        assertEquals(1, a.collageView.currentPage);
        assertNotEquals(before, cell(a, 0).bounds.width(), 0.5f);
    }

    @Test public void stickerIsAddedDuplicatedEditedAndErased() throws Exception {
        CollageArtActivity a = startWithPath(photo("one.jpg", 80, 60), false);
        File png = new File(a.getCacheDir(), "sticker.png");
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(10, 10, 0xFF00FF00);
        ImageIO.write(image, "png", png);
        // A ListItem with id -1 and a file path; selecting it adds the PNG as the last child of
        // stickerContainer.
        ListItem item = new ListItem(-1, png.getAbsolutePath());
        a.onItemSelected(item, 0);
        idle();
        int count = a.stickerContainer.getChildCount();
        StickerView sticker = (StickerView) a.stickerContainer.getChildAt(count - 1);

        // Adding through the edit listener with an identity Matrix duplicates the sticker, one
        // more child.
        a.stickerEditListener.onAddSticker(sticker.getSavedStickerBitmap(), new Matrix());
        assertEquals(count + 1, a.stickerContainer.getChildCount());

        // Selecting the sticker shows the sticker edit frame.
        a.stickerEditListener.onSelectSticker(sticker);
        assertEquals(View.VISIBLE, a.stickerEditFrame.getVisibility());
        a.onEditStickerBtnClick(a.findViewById(R.id.btn_sticker_transparent));
        // Here opacity progress 100 sets bitmap alpha 100 directly.
        a.seekListener.onProgressChanged(a.stickerOpacitySeekBar, 100, true);
        assertEquals(100, sticker.getBitmapAlpha());

        a.onEditStickerBtnClick(a.findViewById(R.id.btn_sticker_motion_blur));
        // Progress 200 on the angle bar gives 90°. The angle is applied when onStopTrackingTouch
        // is called.
        a.motionBlurAngleBar.setProgress(200);
        a.seekListener.onStopTrackingTouch(a.motionBlurAngleBar);
        assertEquals(90f, sticker.getMotionBlurAngle(), 0.01f);

        // Opening the eraser creates eraserController; undo starts disabled because nothing has
        // been erased yet.
        a.onEditStickerBtnClick(a.findViewById(R.id.btn_sticker_eraser));
        assertNotNull(a.eraserController);
        assertFalse(a.findViewById(R.id.btn_eraser_undo).isEnabled());
        // Advances the clock by 100 ms so work posted with a delay up to that runs before the
        // strokes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // One stroke from (5,5) to (30,30) enables undo. Undo then disables it and enables redo,
        // and redo enables undo again.
        a.eraserController.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
        a.eraserController.onTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 30));
        a.eraserController.onTouchEvent(event(MotionEvent.ACTION_UP, 30, 30));
        assertTrue(a.findViewById(R.id.btn_eraser_undo).isEnabled());
        a.onEditStickerBtnClick(a.findViewById(R.id.btn_eraser_undo));
        assertFalse(a.findViewById(R.id.btn_eraser_undo).isEnabled());
        assertTrue(a.findViewById(R.id.btn_eraser_redo).isEnabled());
        a.onEditStickerBtnClick(a.findViewById(R.id.btn_eraser_redo));
        assertTrue(a.findViewById(R.id.btn_eraser_undo).isEnabled());
        // Closing with true ends eraser mode and sets eraserController to null.
        a.closeStickerEraser(true);
        assertNull(a.eraserController);
    }

    @Test public void backgroundColourAndGalleryPhoto() throws Exception {
        CollageArtActivity a = startWithIds(false, photo("a.jpg", 80, 60), photo("b.jpg", 80, 60));
        click(a, R.id.button_collage_background);
        // The background panel is flipper child 2.
        assertEquals(2, a.viewFlipper.getDisplayedChild());
        // ImageSourceListener is an inner class, so each instance is made from the activity; the
        // pattern is cleared before the colour is chosen.
        a.new ImageSourceListener().onPatternCleared();
        a.new ImageSourceListener().onColorSelected(0xFF123456);
        // Mode 0 is a solid colour, held in gridPaint.
        assertEquals(0, a.collageView.backgroundMode);
        assertEquals(0xFF123456, a.collageView.gridPaint.getColor());

        // The pattern-image button starts a gallery pick for a result. The test answers it with a
        // content uri whose stream is bg.jpg, registered before the result is delivered.
        click(a, R.id.button_collage_pattern_image);
        File bg = photo("bg.jpg", 40, 40);
        Uri uri = Uri.parse("content://media/external/images/media/555");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(bg);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // A photo background is mode 1 with backgroundBitmap set, and the flipper then shows child
        // 5.
        assertEquals(1, a.collageView.backgroundMode);
        assertNotNull(a.collageView.backgroundBitmap);
        assertEquals(5, a.viewFlipper.getDisplayedChild());
    }

    @Test public void adjustSlidersRatioAndBorder() throws Exception {
        CollageArtActivity a = startWithIds(false, photo("a.jpg", 80, 60), photo("b.jpg", 80, 60));
        click(a, R.id.button_collage_custom);
        // from the main page every panel slides in the same way
        assertEquals(a.slideBottomTopStartAnim, a.viewFlipper.getInAnimation());
        // Padding 40 shrinks the first cell's width.
        float wide = cell(a, 0).bounds.width();
        a.seekListener.onProgressChanged(a.paddingSeekBar, 40, true);
        assertTrue(cell(a, 0).bounds.width() < wide);
        a.seekListener.onProgressChanged(a.roundSeekBar, 30, true);
        // Round and size take the bar values unchanged: 30 becomes radius 30f and 80 becomes
        // sizeValue 80.
        assertEquals(30f, a.collageView.cornerRadius, 0f);
        a.seekListener.onProgressChanged(a.sizeSeekBar, 80, true);
        assertEquals(80, a.collageView.sizeValue);

        click(a, R.id.button_collage_ratio);
        // The 16:9 button sets ratioWidth to 16 and fitHeight to 9/16 = 0.5625.
        click(a, R.id.button169);
        assertEquals(16f, a.ratioWidth, 0f);
        assertEquals(9f / 16f, a.collageView.fitHeight, 0.001f);

        // borderSpacing is read through the class, so it is static and shared by every collage in
        // the same run.
        a.seekListener.onProgressChanged(a.borderSeekBar, 11, true);
        assertTrue(collage.engine.core.data.grid.config.CollageLayoutConfig.borderSpacing > 0);
    }

    @Test public void blurAndCascadeBackgrounds() throws Exception {
        CollageArtActivity a = startWithIds(false, photo("a.jpg", 80, 60), photo("b.jpg", 80, 60));
        // A copy of the zoom before blurring, used to check that the animation puts it back.
        Matrix zoom = new Matrix(a.collageView.zoomMatrix);
        // Blur uses mode 1, the same mode as a photo background, with backgroundBitmap set.
        click(a, R.id.button_collage_blur);
        assertEquals(1, a.collageView.backgroundMode);
        assertNotNull(a.collageView.backgroundBitmap);
        // the blur's zoom animation runs its steps and puts the zoom back
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // After five seconds of looper time, animationStep has reached maxIndex and zoomMatrix
        // equals the copy.
        assertTrue(a.collageView.animationStep >= a.collageView.maxIndex);
        assertEquals(zoom, a.collageView.zoomMatrix);
        // the zoom offset rises, then falls back over the animation's steps
        assertEquals(2, a.collageView.animationProgress(1));
        assertEquals(30, a.collageView.animationProgress(15));
        assertEquals(2, a.collageView.animationProgress(30));
        // Blur progress 40 becomes radius 10; it is applied when tracking stops.
        a.collageBlurSeekBar.setProgress(40);
        a.seekListener.onStopTrackingTouch(a.collageBlurSeekBar);
        assertEquals(10, a.collageView.bitmapProcessor.getBlurRadius());

        // Cascade is mode 2, and cascade progress 2 gives cascadeCount 3.
        click(a, R.id.button_collage_cascade);
        assertEquals(2, a.collageView.backgroundMode);
        a.seekListener.onProgressChanged(a.cascadeNumberSeekBar, 2, true);
        assertEquals(3, a.collageView.cascadeCount);
    }

    @Test public void penDrawsWithUndoRedo() throws Exception {
        CollageArtActivity a = startWithPath(photo("one.jpg", 80, 60), false);
        click(a, R.id.button_mirror_pen);
        // The pen panel is flipper child 8.
        assertEquals(8, a.viewFlipper.getDisplayedChild());
        // Colour index 2 is 0xFFE53935.
        a.colorAdapter.listener.onIndex(2);
        assertEquals(0xFFE53935, a.penColor);
        // Alpha progress 50 gives paint alpha 127, half of 255 rounded down.
        a.penAlphaSeekBar.setProgress(50);
        // One down-move-up gesture on stageFrame adds one drawing view.
        a.penTouchListener.onTouch(a.stageFrame, event(MotionEvent.ACTION_DOWN, 10, 10));
        a.penTouchListener.onTouch(a.stageFrame, event(MotionEvent.ACTION_MOVE, 40, 40));
        a.penTouchListener.onTouch(a.stageFrame, event(MotionEvent.ACTION_UP, 40, 40));
        assertEquals(1, a.drawViews.size());
        assertEquals(127, a.penPaint.getAlpha());
        assertEquals(0xE53935, a.penPaint.getColor() & 0xFFFFFF);
        int shown = a.stageFrame.getChildCount();
        // Left removes the last stroke's view from stageFrame, and right puts it back.
        a.onClickPent(a.findViewById(R.id.btn_pen_left));
        assertEquals(shown - 1, a.stageFrame.getChildCount());
        a.onClickPent(a.findViewById(R.id.btn_pen_right));
        assertEquals(shown, a.stageFrame.getChildCount());
    }

    @Test public void textIsAddedOverTheCollage() throws Exception {
        CollageArtActivity a = startWithPath(photo("one.jpg", 80, 60), false);
        click(a, R.id.button_mirror_text);
        idle();
        // The text button shows TextEditFragment under TAG_TEXT_EDITOR; the test fills its field
        // and presses OK.
        TextEditFragment editor = (TextEditFragment) a.getSupportFragmentManager()
                .findFragmentByTag(InstanceStateHelper.TAG_TEXT_EDITOR);
        editor.editText.setText("Hello");
        editor.okButton.performClick();
        idle();
        // Any TextStickerView among the sticker children counts; its position is not checked.
        boolean found = false;
        for (int i = 0; i < a.stickerContainer.getChildCount(); i++) {
            found |= a.stickerContainer.getChildAt(i) instanceof TextStickerView;
        }
        assertTrue(found);
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type, or null if there is none.
     */
    static View findFirst(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test public void cellMenuSwapDeleteRotateAndGridLock() throws Exception {
        File a1 = photo("a.jpg", 80, 60);
        CollageArtActivity a = startWithIds(false, a1, photo("b.jpg", 60, 80), photo("c.jpg", 70, 70));
        CellItem first = cell(a, 0);
        // A tap at the first cell's centre makes it the active cell and shows the context menu.
        a.collageView.handleGridTap(first.bounds.centerX(), first.bounds.centerY(), false);
        assertEquals(0, a.collageView.activeCell);
        assertEquals(View.VISIBLE, a.contextMenu.getVisibility());

        Bitmap b0 = cell(a, 0).getBitmap();
        Bitmap b1 = cell(a, 1).getBitmap();
        // Swap waits for a second cell: tapping cell 1 then exchanges the two cells' bitmaps.
        click(a, R.id.button_collage_context_swap);
        CellItem second = cell(a, 1);
        a.collageView.handleGridTap(second.bounds.centerX(), second.bounds.centerY(), false);
        assertEquals(b1, cell(a, 0).getBitmap());
        assertEquals(b0, cell(a, 1).getBitmap());

        a.collageView.handleGridTap(first.bounds.centerX(), first.bounds.centerY(), false);
        float[] before = cell(a, 0).getCenter();
        Matrix m = new Matrix(cell(a, 0).matrix);
        // Rotate right changes the cell's matrix but keeps its centre x within half a pixel, so
        // the cell turns about its centre.
        click(a, R.id.button_collage_context_rotate_right);
        assertFalse(m.equals(cell(a, 0).matrix));
        assertEquals(before[0], cell(a, 0).getCenter()[0], 0.5f);

        // Crop opens crop_fragment. Applying (0, 0, 20, 10) leaves a 20×10 bitmap both in the cell
        // and in bitmaps[0].
        click(a, R.id.button_collage_context_crop);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        a.cropListener.onApply(0, 0, 20, 10);
        idle();
        assertEquals(20, cell(a, 0).getBitmap().getWidth());
        assertEquals(10, a.bitmaps[0].getHeight());

        // Screen mode toggles: the first press sets screenMode 1 and the Original label, and the
        // second press shows the Square label.
        click(a, R.id.button_collage_screen_mode);
        assertEquals(1, a.collageView.screenMode);
        assertEquals(a.getString(R.string.hdr_fx_original), a.screenModeButton.getText().toString());
        click(a, R.id.button_collage_screen_mode);
        assertEquals(a.getString(R.string.square), a.screenModeButton.getText().toString());

        // Delete asks first; confirming removes the cell, which leaves two cells and two filters.
        click(a, R.id.button_collage_context_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, a.collageView.pages.get(0).cells.length);
        assertEquals(2, a.filters.length);

        // isGridLocked is static and persisted, so its starting value can differ between runs.
        // Unlocking needs a confirmation; locking does not.
        boolean locked = CollageArtActivity.isGridLocked;
        click(a, R.id.button_collage_grid_lock);
        if (locked) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(!locked, CollageArtActivity.isGridLocked);
        // By the time the activity pauses, the new lock state is in the default shared preferences
        // under is_grid_locked2.
        controller.pause();
        assertEquals(!locked, PreferenceManager.getDefaultSharedPreferences(a).getBoolean("is_grid_locked2", locked));
    }

    @Test public void dividerDragAndScrapbookMove() throws Exception {
        CollageArtActivity a = startWithIds(false, photo("a.jpg", 80, 60), photo("b.jpg", 80, 60));
        // Pins page 0 before its drag handles are read.
        a.collageView.setPage(0);
        lib.photo.grid.core.model.shape.DragHandle handle = a.collageView.handleGroups.get(0).handles.get(0);
        float[] zoom = new float[9];
        a.collageView.zoomMatrix.getValues(zoom);
        // Maps the handle to screen coordinates: scale by the zoom, add the zoom translation, then
        // add the view offset times the same scale. For example, x 100, scale 2, translation 10
        // and offsetX 5 give 100·2 + 10 + 5·2 = 220. MSCALE_X serves for y too, so the zoom is
        // taken as uniform.
        float sx = handle.center.x * zoom[Matrix.MSCALE_X] + zoom[Matrix.MTRANS_X] + a.collageView.offsetX * zoom[Matrix.MSCALE_X];
        float sy = handle.center.y * zoom[Matrix.MSCALE_X] + zoom[Matrix.MTRANS_Y] + a.collageView.offsetY * zoom[Matrix.MSCALE_X];
        float left = cell(a, 0).bounds.width();
        a.collageView.onTouchEvent(event(MotionEvent.ACTION_DOWN, sx, sy));
        // Dragging the divider 60 px right changes the first cell's width by more than 1 px.
        a.collageView.onTouchEvent(event(MotionEvent.ACTION_MOVE, sx + 60, sy));
        a.collageView.onTouchEvent(event(MotionEvent.ACTION_UP, sx + 60, sy));
        assertNotEquals(left, cell(a, 0).bounds.width(), 1f);

        // In a scrapbook, pieces move freely: dragging cell 1 from its centre by (30, 20) puts the
        // active piece's centre there within 1 px.
        CollageArtActivity s = startWithIds(true, photo("c.jpg", 80, 60), photo("d.jpg", 80, 60));
        CellItem piece = cell(s, 1);
        float[] c = piece.getCenter();
        s.collageView.onTouchEvent(event(MotionEvent.ACTION_DOWN, c[0], c[1]));
        s.collageView.onTouchEvent(event(MotionEvent.ACTION_MOVE, c[0] + 30, c[1] + 20));
        s.collageView.onTouchEvent(event(MotionEvent.ACTION_UP, c[0] + 30, c[1] + 20));
        float[] moved = cell(s, s.collageView.activeCell).getCenter();
        assertEquals(c[0] + 30, moved[0], 1f);
        assertEquals(c[1] + 20, moved[1], 1f);

        // the scale handle on the selected piece's corner scales it about its centre
        CellItem selected = cell(s, s.collageView.activeCell);
        // mappedCorners is read as x,y pairs; entries 4 and 5 are the third corner, where the
        // scale handle is.
        float[] corners = selected.mappedCorners();
        float scale = selected.getScale();
        s.collageView.onTouchEvent(event(MotionEvent.ACTION_DOWN, corners[4], corners[5]));
        float[] center = selected.getCenter();
        // The pointer moves to 1.5 times the corner's distance from the centre, for example from
        // 40 px out to 60 px, so the scale should grow by 1.5 within 5%.
        s.collageView.onTouchEvent(event(MotionEvent.ACTION_MOVE, center[0] + (corners[4] - center[0]) * 1.5f,
                center[1] + (corners[5] - center[1]) * 1.5f));
        s.collageView.onTouchEvent(event(MotionEvent.ACTION_UP, corners[4], corners[5]));
        assertEquals(scale * 1.5f, selected.getScale(), scale * 0.05f);
    }

    @Test public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        CollageArtActivity a = startWithIds(false, photo("a.jpg", 80, 60), photo("b.jpg", 80, 60));
        click(a, R.id.button_save_collage_image);
        // The save runs in the background, so the test waits until a started-for-result activity
        // appears.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // KEY_CHOOSE carries the saved file's path; decoding only its bounds confirms it is a
        // readable image.
        File saved = new File(share.getStringExtra("KEY_CHOOSE"));
        assertTrue(saved.length() > 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), options);
        assertTrue(options.outWidth > 0);
    }

    /** FileProvider keeps its roots in a static cache, which would keep another test's data folder. */
    @org.junit.Before public void clearFileProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection, and clearing it affects
        // every later FileProvider lookup.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test public void shareAndSaveAndClose() throws Exception {
        CollageArtActivity a = startWithPath(photo("one.jpg", 80, 60), false);
        // The ExportTask argument picks the action: 1 opens a share intent, and 4 saves and
        // finishes the activity.
        a.new ExportTask().execute(1);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream is a content uri, not a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        a.new ExportTask().execute(4);
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }

    @Test public void saveThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        CollageArtActivity a = startWithPath(photo("one.jpg", 80, 60), false);
        // the pictures folder is a file, so no picture can be written in it
        File dir = new File(deco.kit.app.draw.data.effect.file.StorageUtils.getStorageDir(a));
        // delete() succeeds only on an existing empty folder, so the storage folder must exist and
        // be empty before this test.
        assertTrue(dir.delete() && dir.createNewFile());
        CollageArtActivity.ExportTask close = a.new ExportTask();
        close.execute(4);
        // Waits on the task's own status, because a failed save leaves the activity open and
        // changes nothing else that can be observed.
        waitFor(() -> close.getStatus() == common.support.app.util.async.AsyncTaskBase.Status.FINISHED);
        assertFalse(a.isFinishing());
        // No toast at all is shown, not even a saved message.
        assertNull(ShadowToast.getLatestToast());
    }

    /** The home's collage pick: photos chosen in the gallery open the collage by their MediaStore ids. */
    @Test public void homePickOfSeveralPhotosOpensTheCollageWithTheirIds() throws Exception {
        art.luxury.mainHome.StartHomeActivity home = Robolectric.buildActivity(art.luxury.mainHome.StartHomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.btn_home_collage).performClick();
        // The home's collage button starts a picker, for a result, that allows several photos.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        // Two MediaStore image uris, ids 7 and 8, returned as ClipData the way a multi-pick
        // returns them.
        android.content.ClipData clip = android.content.ClipData.newRawUri("photos", ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));
        clip.addItem(new android.content.ClipData.Item(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8)));
        result.setClipData(clip);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageArtActivity.class.getName(), collage.getComponent().getClassName());
        // The collage receives the ids taken from the uris in order, here [7, 8], and one
        // orientation per id.
        assertEquals(2, collage.getLongArrayExtra("photo_id_list").length);
        assertEquals(8, collage.getLongArrayExtra("photo_id_list")[1]);
        assertEquals(2, collage.getIntArrayExtra("photo_orientation_list").length);
        // no second, one-path collage opens
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            // Every further started intent must lack a component, so none of them targets a
            // collage activity.
            assertNull(next.getComponent());
        }
    }

    @Test public void discardAsksThenFinishes() throws Exception {
        CollageArtActivity a = startWithPath(photo("one.jpg", 80, 60), false);
        // back first closes the open panel, then asks
        a.onBackPressed();
        // The first press closes the open panel, and the flipper shows child 9.
        assertEquals(9, a.viewFlipper.getDisplayedChild());
        a.onBackPressed();
        // The second press shows a dialog and keeps the activity open.
        idle();
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity asynchronously, so the test waits for it.
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }
}
