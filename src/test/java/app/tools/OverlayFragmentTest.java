/*
 * Drives OverlayFragment inside ToolHostActivity under Robolectric and checks what it reports back
 * through its callbacks and its host. Each test builds the fragment with open(), which hands it a
 * 100×80 yellow photo, the fromEditor flag and an EditorCallback that appends to results. open()
 * then commits the fragment and drains the main looper, so work posted during setup has run before
 * any assertion. The first test covers the overlay list, opacity, photo pick, overlay switch, save
 * and back. The second covers duplicating a sticker, the eraser panel, and the return to the
 * editor through OverlayHost.
 */
package app.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.main.editor.callback.EditorActions;
import app.main.editor.sticker.EraserView;
import app.main.editor.sticker.StickerView;
import app.overlay.editor.OverlayFragment;
import luxury.art.baby.photo.art.R;

/** The overlay tool: the photo as a sticker over an overlay from assets/overlay, saved merged. */
@RunWith(RobolectricTestRunner.class)
public class OverlayFragmentTest {
    /**
     * EditorCallback calls in call order: a Bitmap for each save and a "back <saved>" string for
     * each back, so tests read them by index. JUnit makes a new instance for each test, so every
     * test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<>();

    private OverlayFragment open(ToolHostActivity host, boolean fromEditor) {
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        OverlayFragment fragment = new OverlayFragment();
        // Photo, fromEditor and callback are all set before show(), so they are in place when
        // commitNow runs the fragment's lifecycle.
        fragment.setSourceBitmapOnly(photo);
        fragment.setFromEditor(fromEditor);
        fragment.setEditorCallback(new EditorActions.EditorCallback() {
            public void onBack(boolean saved) { results.add("back " + saved); }
            public void onSave(Bitmap bitmap) { results.add(bitmap); }
        });
        host.show(fragment);
        // commitNow runs the lifecycle synchronously, but anything posted to the paused
        // Robolectric main looper runs only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Copies a matrix's nine entries so two matrices can be compared element by element with
     * assertArrayEquals; the array also freezes a snapshot taken before an action.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void putsThePhotoOverTheOverlayAndSavesThemMerged() {
        ToolHostActivity host = Robolectric.buildActivity(ToolHostActivity.class).setup().get();
        OverlayFragment fragment = open(host, false);
        RecyclerView list = host.findViewById(R.id.reBackground);
        // The overlay list has two rows, so row 1 exists for the switch further down.
        assertEquals(2, list.getAdapter().getItemCount());
        StickerView sticker = fragment.selectedSticker;
        assertNotNull(sticker);
        assertSame(sticker, fragment.stickerContainer.getChildAt(0));
        // The background is 320 wide although the photo is 100 wide, so sourceBitmap holds the
        // overlay here, not the photo.
        assertEquals(320, fragment.sourceBitmap.getWidth());

        ((SeekBar) host.findViewById(R.id.sbOpacity)).setProgress(100);
        // The fragment scales the bar's value before it reaches the sticker: progress 100 becomes
        // a full alpha of 255.
        assertEquals(255, sticker.getBitmapAlpha());
        host.findViewById(R.id.llPhoto).performClick();
        // The photo button asks the host to pick a photo with request code 8228; ToolHostActivity
        // only records the code and never delivers a result.
        assertEquals(List.of(8228), host.pickedRequests);

        // another overlay from the list replaces the background
        Bitmap first = fragment.sourceBitmap;
        // Clicking the second row loads a different overlay bitmap; only object identity is
        // checked, not pixels.
        list.getChildAt(1).performClick();
        assertNotSame(first, fragment.sourceBitmap);

        float[] before = values(sticker.getStickerData().matrix);
        host.findViewById(R.id.btnSave).performClick();
        // The first callback entry is the merged bitmap from onSave; its 320×400 size is the
        // overlay's, not the 100×80 photo's.
        Bitmap saved = (Bitmap) results.get(0);
        assertEquals(320, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // saving leaves the stickers where they are
        assertArrayEquals(before, values(sticker.getStickerData().matrix), 0);

        // Because this fragment was not opened from the editor, back goes to
        // EditorCallback.onBack(false), which lands at index 1 after the saved bitmap.
        host.findViewById(R.id.btnBack).performClick();
        assertEquals("back false", results.get(1));
    }

    @Test
    public void copiesKeepTheirPlaceAndTheEraserChangesTheSelectedSticker() {
        ToolHostActivity host = Robolectric.buildActivity(ToolHostActivity.class).setup().get();
        // Opened with fromEditor true, which changes where back goes at the end of this test.
        OverlayFragment fragment = open(host, true);
        StickerView original = fragment.selectedSticker;
        // A separate copy of the original's placement, so the Matrix given to onAddSticker and the
        // expected value never share one object.
        Matrix place = new Matrix(original.getStickerData().matrix);
        // Adding a sticker with the same bitmap and placement makes the new view the selected
        // sticker. The fragment shifts it 100 px right, and postTranslate reproduces that shift on
        // the expected matrix: a translation (x, y) becomes (x + 100, y), with scale and rotation
        // unchanged.
        fragment.stickerListener.onAddSticker(original.stickerBitmap, new Matrix(place));
        StickerView copy = fragment.selectedSticker;
        assertNotSame(original, copy);
        place.postTranslate(100, 0);
        assertArrayEquals(values(place), values(copy.getStickerData().matrix), 0);

        host.findViewById(R.id.llEraser).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_sticker_edit_eraser).getVisibility());
        EraserView eraser = fragment.eraserView;
        // While the eraser panel is open, the selected copy is drawn with alpha 0.
        assertEquals(0, copy.getBitmapAlpha());
        host.findViewById(R.id.layout_redraw).performClick();
        // The redraw button switches the eraser to MODE_REDRAW.
        assertEquals(EraserView.MODE_REDRAW, eraser.getMode());
        ((SeekBar) host.findViewById(R.id.seekbar_size_cut)).setProgress(30);
        // The size bar's progress is used as the eraser size unchanged, so 30 gives 30.
        assertEquals(30, eraser.getSizeEraser());
        // Done hands the eraser's bitmap object itself to the sticker, sets its alpha to 100 and
        // hides the panel with INVISIBLE, not GONE.
        host.findViewById(R.id.btn_eraser_sticker_done).performClick();
        assertSame(eraser.getSourceBitmap(), copy.stickerBitmap);
        assertEquals(100, copy.getBitmapAlpha());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.ll_sticker_edit_eraser).getVisibility());

        // opened from the editor, back goes to the editor
        host.findViewById(R.id.btnBack).performClick();
        // Opened from the editor, back calls OverlayHost.onOverlayBack once, and EditorCallback
        // receives nothing at all.
        assertEquals(1, host.overlayBacks);
        assertTrue(results.isEmpty());
    }
}
