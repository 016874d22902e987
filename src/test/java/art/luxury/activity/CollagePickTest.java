/*
 * Drives the collage editor as the home screen opens it and checks what its save writes.
 * openFromHome answers the home's picker with photo files served through the content resolver,
 * then starts the editor it launches. The touch, drag, tap and slide helpers dispatch motion
 * events to the window's decor view, and settle runs the main looper after each gesture so that
 * layout and clicks take effect. save taps Save, waits for the next activity started for result,
 * and reads the JPEG's size. Picture then keeps the RecordingCanvas draws of that size and a
 * matrix from window points into the JPEG, so assertSavedAsShown can compare where a photo was
 * saved with where it showed.
 */
package art.luxury.activity;

import static art.luxury.activity.CollageArtActivityTest.idle;
import static art.luxury.activity.CollageArtActivityTest.photo;
import static art.luxury.activity.CollageArtActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.tools.state.InstanceStateHelper;
import app.core.tools.text.TextStickerView;
import app.filter.ui.TextEditFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.filter.ui.ListFrameFragment;
import app.main.editor.sticker.StickerView;
import art.luxury.activity.RecordingCanvas.Drawn;
import art.luxury.mainHome.StartHomeActivity;
import collage.engine.core.data.grid.cell.CellItem;
import luxury.art.baby.photo.art.R;

/**
 * The collage editor as the home's Collage and Scrapbook picks open it, worked through its own
 * views (taps and drags dispatched to the window), and the JPEG its save writes. The test host
 * draws no pixels, so what the save draws into that picture is read from {@link RecordingCanvas}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = RecordingCanvas.class)
public class CollagePickTest {

    /** The home's pick (its button), answered with the photos as gallery entries; the editor it opens. */
    static CollageArtActivity openFromHome(int button, File... photos) throws Exception {
        // The home is built and its looper drained before the tap, so the pick button is laid out
        // and on the window when tap checks it.
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        idle();
        tap(home, home.findViewById(button));
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picker must allow multiple selection, because the answer below carries every photo
        // as one ClipData item.
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = null;
        for (int i = 0; i < photos.length; i++) {
            File file = photos[i];
            // Each photo gets its own media id (200, 201, …), so with four photos the editor
            // receives four distinct content URIs.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 200 + i);
            // Registering a supplier makes the resolver open the photo file whenever the editor
            // reads that URI, so every read starts again from the file's first byte.
            shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            });
            // The first URI creates the ClipData and each later one is added as an item, which
            // keeps the photos in argument order.
            if (clip == null) {
                clip = ClipData.newRawUri("photos", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // Handling the result makes the home start the editor, and the same intent must also be
        // the next plainly started activity.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(opened, shadowOf(home).getNextStartedActivity());
        CollageArtActivity editor = CollageArtActivityTest.start(opened);
        settle();
        return editor;
    }

    /** Lets the looper run its layout passes. */
    static void settle() {
        // Fifty milliseconds of looper time lets posted layout passes and click callbacks run
        // after a gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** One finger on the window. */
    static void touch(Activity a, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state, whose down and event times are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on the window. */
    static void touch(Activity a, int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1 are set here, and the action's pointer index refers to them, as in
        // the two-finger turn below.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // The arguments are pointer count 2, meta state and button state 0, precision 1 on both
        // axes, and device, edge flags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The screen angle of the piece's top edge, in degrees (clockwise). */
    static float angleOf(CellItem piece) {
        float[] c = piece.mappedCorners();
        // The first two mapped corners give the top edge. Because screen y points down, a positive
        // angle turns clockwise: corners (0,0) and (10,10) give 45 degrees.
        return (float) Math.toDegrees(Math.atan2(c[3] - c[1], c[2] - c[0]));
    }

    static CellItem cell(CollageArtActivity a, int i) {
        return CollageArtActivityTest.cell(a, i);
    }

    /** A finger dragged on the window from (x, y) by (dx, dy). */
    static void drag(Activity a, float x, float y, float dx, float dy) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        // Settling after the down lets any press handling that the down posts run before the moves
        // arrive.
        settle();
        for (int i = 1; i <= 4; i++) {
            // Four moves at quarter steps, so a drag from x 100 by 40 passes through 110, 120, 130
            // and 140 before the up at 140.
            touch(a, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(a, MotionEvent.ACTION_UP, x + dx, y + dy);
        settle();
    }

    /** The view's place on the window: left, top, right, bottom. */
    static RectF onWindow(View v) {
        int[] at = new int[2];
        // The window location plus the view's size gives window coordinates, which are the
        // coordinates the dispatched touches use.
        v.getLocationInWindow(at);
        return new RectF(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The view shows (visible up its parents, not 0 px, inside the window); a strip that holds it is scrolled to it. */
    static RectF shown(View v) {
        // Every ancestor is walked, so a view nested at any depth in a horizontal strip gets that
        // strip scrolled.
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof HorizontalScrollView) {
                HorizontalScrollView strip = (HorizontalScrollView) p.getParent();
                strip.computeScroll(); // as a drawn frame does, ends the strip's own scroll animation
                // Scrolling by the gap between the view's left edge and the strip's left edge
                // brings the view to the strip's start.
                strip.scrollBy((int) (onWindow(v).left - onWindow(strip).left), 0);
            }
        }
        assertTrue(v + " shows", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        RectF r = onWindow(v);
        View root = v.getRootView();
        // The view must lie fully inside the root view, so a tap at its middle reaches it and not
        // something clipped away.
        assertTrue(v + " on the window", r.left >= 0 && r.top >= 0 && r.right <= root.getWidth() && r.bottom <= root.getHeight());
        return r;
    }

    static void tap(Activity a, float x, float y) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        // Down and up with no moves between them, at one point, which the view treats as a click.
        touch(a, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** A tap on the window at the middle of the view, which must show. */
    static void tap(Activity a, View v) {
        // shown asserts visibility and scrolls any strip before the centre is taken, so the tap
        // lands on the view itself.
        RectF r = shown(v);
        tap(a, r.centerX(), r.centerY());
    }

    static void tap(Activity a, int id) {
        tap(a, a.findViewById(id));
    }

    /** A tap on a slider at the fraction of its track. */
    static void slide(Activity a, int id, float fraction) {
        View bar = a.findViewById(id);
        RectF r = shown(bar);
        // The tap's x falls inside the padded track. For a 200 px bar with 16 px padding on each
        // side and fraction 0.5, x is left + 16 + 168 × 0.5 = left + 100.
        float x = r.left + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        touch(a, MotionEvent.ACTION_DOWN, x, r.centerY());
        touch(a, MotionEvent.ACTION_UP, x, r.centerY());
        settle();
    }

    /** A cell's photo on the screen: the photo's pixels to the window. */
    static Matrix onScreen(CollageArtActivity a, CellItem cell) {
        // The cell's matrix maps photo pixels into the collage. A grid collage is also drawn
        // through the view's zoom, which is applied after it.
        Matrix m = new Matrix(cell.matrix);
        // A scrapbook piece's matrix is used alone, so in that mode it already gives window
        // coordinates.
        if (!a.isScrapbook) {
            m.postConcat(a.collageView.zoomMatrix);
        }
        return m;
    }

    /** Saves with the header's Save; the JPEG it wrote, whose size must be that of the picture drawn. */
    static Picture save(CollageArtActivity a) throws Exception {
        // Draws recorded before the save are dropped, so Picture sees only what this save drew.
        RecordingCanvas.drawn.clear();
        tap(a, R.id.button_save_collage_image);
        // The editor names the written JPEG in the KEY_CHOOSE extra of the activity it starts for
        // result, and that activity may start after the tap, so the test polls for it.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        File jpeg = new File(shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("KEY_CHOOSE"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding bounds only reads the JPEG's width and height without loading its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getAbsolutePath(), size);
        assertTrue(size.outWidth > 0);
        Picture picture = new Picture(a, size.outWidth, size.outHeight);
        // If no draw matched the JPEG's size, the save drew into some other bitmap and nothing
        // here can be compared.
        assertTrue("the save drew the picture", !picture.drawn.isEmpty());
        return picture;
    }

    /** What the save drew into the JPEG, and how a point of the window maps onto it. */
    static class Picture {
        /**
         * Draws that RecordingCanvas recorded into a target the size of the JPEG, in recording
         * order.
         */
        final List<Drawn> drawn = new ArrayList<>();
        /**
         * Maps a window point into JPEG pixels, and is built in the constructor.
         */
        final Matrix fromScreen = new Matrix();
        final int width;
        final int height;

        Picture(CollageArtActivity a, int width, int height) {
            this.width = width;
            this.height = height;
            for (Drawn d : RecordingCanvas.drawn(null, null, null)) {
                // A draw is kept only when its width and height equal the JPEG's, so draws into
                // targets of other sizes are left out.
                if (d.width == width && d.height == height) {
                    drawn.add(d);
                }
            }
            // the picture is the collage's box (offsetX, offsetY, its size) scaled to the JPEG
            fromScreen.setTranslate(-a.collageView.offsetX, -a.collageView.offsetY);
            // The divisor is fitWidth × screenWidth, truncated to int before it divides. With
            // 360.7 truncated to 360 and a 1080 px JPEG, the scale is 3.
            float scale = width / (float) (int) (a.collageView.fitWidth * a.screenWidth);
            fromScreen.postScale(scale, scale);
        }

        /**
         * Matches on bitmap identity and returns the first draw of it, failing the test when the
         * save never drew that bitmap.
         */
        Drawn of(Bitmap bitmap) {
            for (Drawn d : drawn) {
                if (d.bitmap == bitmap) {
                    return d;
                }
            }
            throw new AssertionError("not in the picture: " + bitmap);
        }
    }

    /** The photo of the cell lies in the picture where it shows on the screen (its four corners, within 2 px). */
    static void assertSavedAsShown(Picture picture, CollageArtActivity a, CellItem cell) {
        Bitmap photo = cell.getBitmap();
        // The photo's four corners in its own pixels, as x,y pairs clockwise from the top left.
        float[] corners = {0, 0, photo.getWidth(), 0, photo.getWidth(), photo.getHeight(), 0, photo.getHeight()};
        float[] saved = corners.clone();
        // Where the save put the corners: the matrix recorded for that bitmap's draw in the
        // picture.
        picture.of(photo).matrix.mapPoints(saved);
        float[] shown = corners.clone();
        Matrix expected = onScreen(a, cell);
        // Where the corners showed, carried into JPEG pixels: first the photo's screen matrix,
        // then fromScreen applied after it.
        expected.postConcat(picture.fromScreen);
        expected.mapPoints(shown);
        for (int i = 0; i < 8; i++) {
            // i / 2 names the corner, and each coordinate may differ by up to 2 JPEG pixels.
            assertEquals("corner " + i / 2, shown[i], saved[i], 2f);
        }
    }

    @Before public void clear() throws Exception {
        RecordingCanvas.drawn.clear();
        // A static flag, so a grid lock left by one test would otherwise carry into the next.
        CollageArtActivity.isGridLocked = false;
        // FileProvider keeps its roots in a static cache, which would keep another test's data folder
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test public void theWholeCollageShowsAboveThePanelsAndATextIsSavedWhereItShows() throws Exception {
        CollageArtActivity a = openFromHome(R.id.btn_home_collage, photo("a.jpg", 80, 60), photo("b.jpg", 60, 80),
                photo("c.jpg", 80, 80), photo("d.jpg", 80, 60));
        // The header's bottom edge is the upper limit for every cell and for the text below.
        float top = onWindow(a.findViewById(R.id.collage_header)).bottom;
        float footer = 0;
        // with no panel open, and with the layout, background, ratio and pen panels
        for (int button : new int[]{0, R.id.button_collage_layout, R.id.button_collage_background, R.id.button_collage_ratio,
                R.id.button_mirror_pen}) {
            if (button != 0) {
                tap(a, button);
            }
            // The footer's top is read again after each panel opens, since an open panel can move
            // it.
            footer = onWindow(a.findViewById(R.id.collage_footer_container)).top;
            for (CellItem cell : a.collageView.pages.get(a.collageView.currentPage).cells) {
                RectF r = new RectF(cell.bounds);
                // Cell bounds are in collage coordinates, and the zoom matrix carries them to the
                // window.
                a.collageView.zoomMatrix.mapRect(r);
                // (the panels may touch the cells' last pixel)
                assertTrue(r + " between " + top + " and " + footer, r.top >= top && r.bottom <= footer + 1);
            }
        }

        // a text added shows over the collage, and is saved where it shows
        tap(a, R.id.button_mirror_text);
        // The text editor fragment is found by its state tag, and its field is filled directly
        // instead of typed.
        TextEditFragment editor = (TextEditFragment) a.getSupportFragmentManager().findFragmentByTag(InstanceStateHelper.TAG_TEXT_EDITOR);
        editor.editText.setText("Hello");
        tap(a, editor.okButton);
        TextStickerView text = (TextStickerView) CollageArtActivityTest.findFirst(a.stickerContainer, TextStickerView.class);
        float[] at = {0, 0};
        // The sticker matrix carries the text's origin to the window, which is the point the saved
        // text box is compared with.
        text.getViewMatrix().mapPoints(at);
        assertTrue(at[1] > top && at[1] < footer);
        Picture picture = save(a);
        Drawn saved = null;
        for (Drawn d : picture.drawn) {
            // Keeps the last draw whose text is Hello, in case the text was drawn more than once.
            saved = "Hello".equals(d.text) ? d : saved;
        }
        // The shown origin, carried into JPEG pixels, must match the left and top of the saved
        // text box within 2 px.
        picture.fromScreen.mapPoints(at);
        assertEquals(at[0], saved.box.left, 2f);
        assertEquals(at[1], saved.box.top, 2f);
        assertTrue(saved.box.left > 0 && saved.box.left < picture.width && saved.box.top > 0 && saved.box.top < picture.height);
    }

    @Test public void aTappedCellsMenuShowsOverTheStageAndItsButtonsWork() throws Exception {
        CollageArtActivity a = openFromHome(R.id.btn_home_collage, photo("a.jpg", 80, 60), photo("b.jpg", 60, 80));
        CellItem first = cell(a, 0);
        RectF r = new RectF(first.bounds);
        a.collageView.zoomMatrix.mapRect(r);
        // A tap at the middle of the first cell's shown bounds must select cell 0.
        tap(a, r.centerX(), r.centerY());
        assertEquals(0, a.collageView.activeCell);
        Bitmap b0 = cell(a, 0).getBitmap();
        Bitmap b1 = cell(a, 1).getBitmap();
        // Swap exchanges the two cells' bitmaps, which the assertions check by identity.
        tap(a, R.id.button_collage_context_swap);
        assertEquals(b1, cell(a, 0).getBitmap());
        assertEquals(b0, cell(a, 1).getBitmap());

        // The cell is tapped again so that the rotate button acts on cell 0. The only check is
        // that its matrix changed.
        tap(a, r.centerX(), r.centerY());
        Matrix before = new Matrix(cell(a, 0).matrix);
        tap(a, R.id.button_collage_context_rotate_right);
        assertTrue(!before.equals(cell(a, 0).matrix));
    }

    @Test public void aPickedStickerShowsWholeAboveThePanelTheBarsControlsWorkAndBackLeavesTheBarThenAsks() throws Exception {
        CollageArtActivity a = openFromHome(R.id.btn_home_collage, photo("a.jpg", 80, 60), photo("b.jpg", 60, 80));
        tap(a, R.id.button_mirror_sticker);
        ViewPager pager = a.stickerFragment.viewPager;
        // The adapter's item for the current page is the fragment whose list holds the stickers,
        // and tapping its first row adds a sticker.
        ListFrameFragment page = (ListFrameFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        tap(a, page.recyclerView.getChildAt(0));
        StickerView sticker = (StickerView) CollageArtActivityTest.findFirst(a.stickerContainer, StickerView.class);
        FrameEditorActivityTest.assertShowsWholeAndItsHandleScalesIt(sticker);
        shown(page.recyclerView.getChildAt(0));
        // The middle of the sticker bitmap, mapped through the sticker's matrix to window
        // coordinates, is where the later taps and the eraser drag aim.
        float[] middle = {sticker.stickerBitmap.getWidth() / 2f, sticker.stickerBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(middle);
        // The sticker button is tapped again, then the sticker itself, after which the sticker
        // edit bar must show.
        tap(a, R.id.button_mirror_sticker);
        tap(a, middle[0], middle[1]);
        shown(a.findViewById(R.id.ll_sticker_edit_option));

        tap(a, R.id.btn_sticker_transparent);
        slide(a, R.id.seekbar_sticker_opacity, 0.5f);
        // Half the track gives 255 × 0.5 = 127.5, and 3 units of slack allow for rounding and for
        // where the tap lands.
        assertEquals(127, sticker.getBitmapAlpha(), 3);
        tap(a, R.id.btn_transparent_sticker_done);
        tap(a, R.id.btn_sticker_blur);
        tap(a, R.id.btn_blur_sticker_done);

        tap(a, R.id.btn_sticker_eraser);
        // The eraser screen gets 100 ms to lay out before its controls are checked against the
        // header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float header = onWindow(a.findViewById(R.id.collage_header)).bottom;
        for (int id : new int[]{R.id.btnBackEraser, R.id.btn_eraser_cut, R.id.btn_redraw_cut, R.id.btn_zoom_cut, R.id.btn_eraser_undo,
                R.id.btn_eraser_redo, R.id.btn_eraser_sticker_done, R.id.seekbar_size_cut, R.id.tvSizeCount,
                R.id.seekbar_hardness_cut, R.id.tvHardnessCount}) {
            assertTrue(shown(a.findViewById(id)).top >= header);
        }
        Bitmap original = sticker.stickerBitmap;
        // A 20 by 10 px stroke that starts 10 px left of the sticker's middle, so it runs across
        // the sticker.
        drag(a, middle[0] - 10, middle[1], 20, 10);
        tap(a, R.id.btn_eraser_undo);
        // One undo leaves undo disabled, so the whole drag counted as a single step. Redo then
        // makes undo available again.
        assertTrue(!a.findViewById(R.id.btn_eraser_undo).isEnabled());
        tap(a, R.id.btn_eraser_redo);
        assertTrue(a.findViewById(R.id.btn_eraser_undo).isEnabled());
        tap(a, R.id.btn_eraser_sticker_done);
        // Done ends the eraser and gives the sticker a new bitmap object.
        assertTrue(a.eraserController == null && sticker.stickerBitmap != original);

        // back leaves the sticker bar, then asks whether to discard
        a.onBackPressed();
        settle();
        // The first back hides the sticker edit frame and returns the flipper to child 9. Only the
        // second back shows a dialog.
        assertTrue(!a.findViewById(R.id.fl_sticker_edit).isShown());
        assertEquals(9, a.viewFlipper.getDisplayedChild());
        a.onBackPressed();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void aDraggedDividerAndRoundedCornersAreSavedAsShown() throws Exception {
        // tall photos, as tall as their cells: a wider cell shows what covers it
        CollageArtActivity a = openFromHome(R.id.btn_home_collage, photo("a.jpg", 40, 80), photo("b.jpg", 40, 80));
        // The first handle's centre is in collage coordinates, so the collage offset is added
        // before the zoom maps it to the window.
        float[] handle = {a.collageView.handleGroups.get(a.collageView.currentPage).handles.get(0).center.x + a.collageView.offsetX,
                a.collageView.handleGroups.get(a.collageView.currentPage).handles.get(0).center.y + a.collageView.offsetY};
        a.collageView.zoomMatrix.mapPoints(handle);
        float width = cell(a, 0).bounds.width();
        drag(a, handle[0], handle[1], 60, 0);
        // A 60 px drag must widen cell 0 by more than 40 collage units, which leaves room for the
        // zoom to shrink the drag.
        assertTrue(cell(a, 0).bounds.width() > width + 40);
        tap(a, R.id.button_collage_custom);
        slide(a, R.id.seekbar_round, 1f);
        // The rounding slider at its end gives a radius of exactly 100.
        assertEquals(100f, a.collageView.cornerRadius, 0f);

        Picture picture = save(a);
        for (int i = 0; i < 2; i++) {
            assertSavedAsShown(picture, a, cell(a, i));
            Drawn saved = picture.of(cell(a, i).getBitmap());
            RectF photo = new RectF(0, 0, saved.bitmap.getWidth(), saved.bitmap.getHeight());
            saved.matrix.mapRect(photo);
            RectF shape = new RectF();
            // The clip the save drew the photo through gives the cell's shape, and its bounds must
            // lie inside the photo's saved rect.
            saved.clip.computeBounds(shape, true);
            // the photo covers its whole cell, and the cell's corners are cut round
            assertTrue(photo + " covers " + shape, photo.contains(shape));
            Region region = new Region();
            // The clip path becomes a region, limited to the picture, so single points can be
            // tested against the rounded shape.
            region.setPath(saved.clip, new Region(new Rect(0, 0, picture.width, picture.height)));
            assertTrue(region.contains((int) shape.centerX(), (int) shape.centerY()));
            // Points 6 px in from the top-left and bottom-right corners of the shape fall outside
            // it, which holds only when the corners are cut.
            assertTrue(!region.contains((int) shape.left + 6, (int) shape.top + 6));
            assertTrue(!region.contains((int) shape.right - 6, (int) shape.bottom - 6));
        }
    }

    @Test public void onePhotosBlurAndCascadeBackgroundsAreSavedAsShown() throws Exception {
        CollageArtActivity a = openFromHome(R.id.btn_home_collage, photo("one.jpg", 80, 60));
        tap(a, R.id.button_collage_blur);
        // the zoom animation's frames on a slow screen: the second one comes 150 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The real sleep lets wall-clock time pass between frames, which idling the looper's clock
        // alone does not.
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The animation has reached its last step before the save, so the saved photo is compared
        // with its final place.
        assertTrue(a.collageView.animationStep >= a.collageView.maxIndex);
        assertSavedAsShown(save(a), a, cell(a, 0));

        // the most nested copies of the background the cascade's slider gives
        tap(a, R.id.button_collage_cascade);
        slide(a, R.id.seekbar_cascade_number, 1f);
        Picture picture = save(a);
        assertSavedAsShown(picture, a, cell(a, 0));
        List<RectF> copies = new ArrayList<>();
        for (Drawn d : picture.drawn) {
            // Draws of the background bitmap, matched by identity, in the order they were drawn:
            // the outer copy first.
            if (d.bitmap == a.collageView.backgroundBitmap) {
                copies.add(d.dst);
            }
        }
        // The slider at its end gives 4 nested copies, and with the outer background that is 5
        // draws.
        assertEquals(1 + a.collageView.cascadeCount, copies.size());
        assertEquals(4, a.collageView.cascadeCount);
        for (int i = 1; i < copies.size(); i++) {
            RectF outer = copies.get(i - 1);
            RectF inner = copies.get(i);
            // Each copy must lie strictly inside the one drawn before it.
            assertTrue(inner.left > outer.left && inner.top > outer.top && inner.right < outer.right && inner.bottom < outer.bottom);
        }
    }

    @Test public void aPenStrokeDrawnBeforeAColourIsChosenIsSavedInTheColourItsPreviewShows() throws Exception {
        CollageArtActivity a = openFromHome(R.id.btn_home_collage, photo("a.jpg", 80, 60), photo("b.jpg", 60, 80));
        tap(a, R.id.button_mirror_pen);
        shown(a.findViewById(R.id.img_point_pent));
        RectF r = new RectF(cell(a, 0).bounds);
        a.collageView.zoomMatrix.mapRect(r);
        drag(a, r.centerX(), r.centerY(), 40, 30);
        // the stroke went into the pen's layer in the list's first colour, which the preview shows
        int first = Color.parseColor(a.getResources().getStringArray(R.array.list_colors_pen)[0]);
        List<Integer> strokes = new ArrayList<>();
        for (Drawn d : RecordingCanvas.drawn(null, null, null)) {
            // A draw into the pen's cache bitmap with no bitmap of its own is taken as a stroke.
            if (d.target == a.drawView.cacheBitmap && d.bitmap == null) {
                // The alpha bits are forced to full, so a stroke drawn with any paint alpha still
                // matches the parsed colour.
                strokes.add(d.color | 0xFF000000);
            }
        }
        assertEquals(Collections.singletonList(first), strokes);
        // the pen's own buttons: undo, redo, done
        int shown = a.stageFrame.getChildCount();
        tap(a, R.id.btn_pen_left);
        assertEquals(shown - 1, a.stageFrame.getChildCount());
        tap(a, R.id.btn_pen_right);
        assertEquals(shown, a.stageFrame.getChildCount());
        tap(a, R.id.btn_ok_pent);
        assertEquals(9, a.viewFlipper.getDisplayedChild());
        // and the layer is in the saved picture
        save(a).of(a.drawView.getDrawingCache());
    }

    @Test public void theScrapbookPicksPiecesMoveTurnWithTheFingersAndAreSavedAsShown() throws Exception {
        CollageArtActivity a = openFromHome(R.id.btn_home_scrapbook, photo("a.jpg", 80, 60), photo("b.jpg", 60, 80));
        // The scrapbook pick marks the editor's intent with is_scrap_book, which also selects the
        // screen mapping in onScreen.
        assertTrue(a.getIntent().getBooleanExtra("is_scrap_book", false));
        CellItem piece = cell(a, 0);
        float[] c = piece.getCenter();
        tap(a, c[0], c[1]);
        assertEquals(piece, cell(a, a.collageView.activeCell));
        drag(a, c[0], c[1], 20, -15);
        // A scrapbook piece follows the drag one to one in window pixels, to within 1 px.
        assertEquals(c[0] + 20, piece.getCenter()[0], 1f);
        assertEquals(c[1] - 15, piece.getCenter()[1], 1f);

        // the corner handle, turned 30 degrees clockwise round the centre and pulled out to 1.2 times
        c = piece.getCenter();
        float[] corner = piece.mappedCorners();
        float angle = angleOf(piece);
        float scale = piece.getScale();
        touch(a, MotionEvent.ACTION_DOWN, corner[4], corner[5]);
        for (int i = 1; i <= 4; i++) {
            Matrix turn = new Matrix();
            // Step i turns the grabbed corner 7.5 × i degrees about the centre and scales it by 1
            // + 0.05 × i, so the fourth move sits at 30 degrees and 1.2 times.
            turn.setRotate(7.5f * i, c[0], c[1]);
            turn.postScale(1 + 0.05f * i, 1 + 0.05f * i, c[0], c[1]);
            float[] p = {corner[4], corner[5]};
            turn.mapPoints(p);
            touch(a, MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        // The up is sent at the starting corner; the checks that follow expect the piece to keep
        // the turn and scale of the last move.
        touch(a, MotionEvent.ACTION_UP, corner[4], corner[5]);
        settle();
        assertEquals(angle + 30, angleOf(piece), 1f);
        // The scale may differ from 1.2 times by 2 percent of the starting scale.
        assertEquals(scale * 1.2f, piece.getScale(), scale * 0.02f);

        // two fingers on it, turned from 20 to 26 degrees
        angle = angleOf(piece);
        touch(a, MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int degrees = 20; degrees <= 26; degrees += 3) {
            double r = Math.toRadians(degrees);
            // The second finger goes down at 20 degrees, 60 px from the centre, and then moves to
            // 23 and 26 degrees. The pointer index is shifted into the action.
            touch(a, degrees == 20 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE,
                    c[0], c[1], c[0] + 60 * (float) Math.cos(r), c[1] + 60 * (float) Math.sin(r));
        }
        // The second finger lifts at 26 degrees before the first finger's up, so the piece must
        // end 6 degrees further round.
        touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0], c[1],
                c[0] + 60 * (float) Math.cos(Math.toRadians(26)), c[1] + 60 * (float) Math.sin(Math.toRadians(26)));
        touch(a, MotionEvent.ACTION_UP, c[0], c[1]);
        settle();
        assertEquals(angle + 6, angleOf(piece), 1f);

        Picture picture = save(a);
        for (int i = 0; i < 2; i++) {
            assertSavedAsShown(picture, a, cell(a, i));
        }
    }

    @Test public void aScrapbookPickOfAFileOpensTheScrapbookWithItsPath() throws Exception {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        idle();
        tap(home, home.findViewById(R.id.btn_home_scrapbook));
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        File photo = photo("file.jpg", 80, 60);
        // This pick is answered with a single file URI as the intent's data, with no ClipData.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageArtActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_scrap_book", false));
        // Only the file lengths are compared, so the check holds whether the path names the picked
        // file or another file of the same size.
        assertEquals(photo.length(), new File(opened.getStringExtra("selected_image_path")).length());
    }
}
