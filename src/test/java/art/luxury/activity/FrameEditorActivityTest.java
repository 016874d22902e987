package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import app.main.editor.sticker.StickerView;
import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {

    static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent intent(Bundle extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo().getAbsolutePath())
                .putExtra("orientationImage", 90);
        if (extras != null) {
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
        editor.findViewById(id).performClick();
        idle();
    }

    static StickerView addSticker(FrameEditorActivity editor) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        editor.addBitmapSticker(bitmap, false);
        idle();
        return editor.activeSticker2;
    }

    @Test public void opensThePickedPhotoRotatedAndABadPathFinishesWithAMessage() throws Exception {
        FrameEditorActivity editor = start(null);
        assertEquals(375, editor.defaultBitmap.getWidth());
        assertEquals(500, editor.defaultBitmap.getHeight());
        assertTrue(!editor.isFinishing());

        // The test host decodes any path, so the failed decode is set here.
        editor.defaultBitmap = null;
        editor.checkLoadError();
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test public void aBuiltInFrameTakesThePhoto() throws Exception {
        FrameEditorActivity editor = start(null);
        editor.selectFrameOverlay();
        assertEquals(0, editor.viewFlipper.getDisplayedChild());
        RecyclerView frames = editor.findViewById(R.id.rcv_frame_list);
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
        assertEquals(View.VISIBLE, editor.bottomPanel.getVisibility());
        editor.stickerListener.onAddSticker(sticker.stickerBitmap, sticker.getStickerData().getMatrix());
        idle();
        assertEquals(2, countStickers(editor));
        editor.stickerLayer.removeView(sticker);
        editor.stickerListener.onRemoveSticker(sticker);
        assertNull(editor.activeSticker);
        assertEquals(View.GONE, editor.bottomPanel.getVisibility());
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
        FrameEditorActivity editor = start(flag(extra));
        Fragment tool = editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(extra, tool);
    }

    @Test public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        FrameEditorActivity editor = start(null);
        editor.onSaveClicked(editor.minLayers);
        for (int i = 0; i < 50 && shadowOf(editor).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("KEY_CHOOSE"));
        assertTrue(saved.length() > 0);
    }
}
