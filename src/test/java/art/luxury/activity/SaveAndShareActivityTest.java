/*
 * Opens the save-and-share screen with a PNG written to the app's files folder, the way the frame
 * editor passes it, then checks the image shown, the share intent and the home button.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    /**
     * FileProvider keeps its roots in a static cache, which would keep another test's data folder:
     * it is emptied before and after this test.
     */
    @Before @After public void clearFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider, so it is reached by reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test public void showsTheSavedImageAndSharesIt() throws Exception {
        // A 30 × 20 black image with one green pixel at (4, 5), so both the size and the pixel
        // placement of the shown bitmap can be checked.
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        image.setRGB(4, 5, 0xFF00FF00);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        ImageIO.write(image, "png", saved);
        // As the frame editor starts it after a save.
        Bundle bundle = new Bundle();
        // KEY_CHOOSE carries the saved file's absolute path.
        bundle.putString("KEY_CHOOSE", saved.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class).putExtras(bundle);
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(0xFF00FF00, shown.getPixel(4, 5));

        share.findViewById(R.id.share_send).performClick();
        // The started activity carries the share intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered through the app's FileProvider authority under the files path name,
        // not as a file URI.
        assertEquals("content://luxury.art.baby.photo.art.provider/files/saved.png", uri.toString());
        // Without this grant flag, the receiving app cannot read the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        share.findViewById(R.id.share_home).performClick();
        // Home starts the home activity, checked by class name, and finishes this screen.
        assertEquals("art.luxury.mainHome.StartHomeActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }
}
