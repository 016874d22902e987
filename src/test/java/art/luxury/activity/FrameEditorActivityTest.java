package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {

    static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Starts the editor as the home does: the photo's path and its rotation. */
    static FrameEditorActivity start(Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo().getAbsolutePath())
                .putExtra("orientationImage", 90);
        if (extras != null) {
            intent.putExtras(extras);
        }
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test public void opensThePickedPhotoRotated() throws Exception {
        FrameEditorActivity editor = start(null);
        assertNotNull(editor.defaultBitmap);
        assertEquals(375, editor.defaultBitmap.getWidth());
        assertEquals(500, editor.defaultBitmap.getHeight());
        assertTrue(!editor.isFinishing());
    }
}
