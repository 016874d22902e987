/*
 * Robolectric tests of the home screen's launches. The gallery and camera buttons start their
 * pickers for a result, and the answer opens an editor with the image path and EXIF rotation as
 * extras. writePhoto makes a small JPEG tagged for a 90 degree turn and is shared with
 * HomeShopTest. start and pick build a fresh home for each use.
 */
package art.luxury.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import base.common.config.AppConfig;
import base.common.util.DisplayUtils;
import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class StartHomeActivityTest {

    /** A real JPEG whose EXIF asks for a 90 degree rotation. */
    static File writePhoto(File file) throws Exception {
        // ImageIO writes a real 40x30 JPEG on the JVM, and ExifInterface then saves the
        // orientation tag into that file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    /**
     * setup() brings the activity to resumed, and the idle runs whatever its start posted.
     */
    private StartHomeActivity start() {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks a home button, answers its gallery pick with the photo and returns what opened. */
    private Intent pick(int buttonId, int requestCode, File photo) {
        // A fresh home for each pick, so the cut and collage picks in one test run on separate
        // activities.
        StartHomeActivity home = start();
        home.findViewById(buttonId).performClick();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The pick must be an ACTION_PICK with the button's own request code, because the result
        // is routed by that code.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadow.getNextStartedActivity();
    }

    @Test public void appStartsOnTheHome() {
        StartHomeActivity home = start();
        // AppController's instance is the Robolectric application itself.
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        assertEquals("Baby Photo Art", AppConfig.appName);
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.btn_home_frame).getVisibility());
    }

    @Test public void galleryPickOpensFrameEditorWithPathAndRotation() throws Exception {
        File photo = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"));
        Intent editor = pick(R.id.btn_home_frame, 102, photo);
        assertEquals("art.luxury.activity.FrameEditorActivity", editor.getComponent().getClassName());
        assertEquals(90, editor.getIntExtra("orientationImage", -1));
        String path = editor.getStringExtra("selectedImagePath");
        // The editor receives a path to a file the same length as the photo that still reads as
        // turned 90 degrees.
        assertEquals(photo.length(), new File(path).length());
        assertEquals(90, DisplayUtils.getExifRotation(path));
    }

    /** A gallery's provider: the photo's stream, and a _data path the app may not open. */
    public static class GalleryProvider extends HomeShopTest.SharingProvider {
        /**
         * Answers only with a _data path under shared storage that the app cannot open, while the
         * inherited openFile still streams the photo.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/u.jpg"});
            return cursor;
        }
    }

    @Test public void aPickWhoseRotationCannotBeReadIsNotTurnedLikeThePickBefore() throws Exception {
        File turned = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"));
        GalleryProvider gallery = Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");
        gallery.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "u.jpg");
        // This photo is written without an orientation tag.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", gallery.photo);
        StartHomeActivity home = start();
        ShadowActivity shadow = shadowOf(home);
        int expected = 90;
        // The first pick is the tagged file and gives 90. The second is the gallery URI, whose
        // rotation cannot be read, and must give 0 rather than the 90 from the pick before.
        for (Uri photo : new Uri[]{Uri.fromFile(turned), Uri.parse("content://gallery.test/u.jpg")}) {
            home.findViewById(R.id.btn_home_frame).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
            assertEquals(expected, shadow.getNextStartedActivity().getIntExtra("orientationImage", -1));
            expected = 0;
        }
    }

    @Test public void cutAndCollagePicksOpenTheirEditors() throws Exception {
        File photo = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"));
        // Cut picks use request code 103 and collage picks 104, against 102 for Frames.
        Intent cut = pick(R.id.btn_home_cut, 103, photo);
        assertEquals("art.luxury.activity.CutActivity", cut.getComponent().getClassName());
        assertEquals(90, cut.getIntExtra("orientationImage", -1));
        Intent collage = pick(R.id.btn_home_collage, 104, photo);
        assertEquals("art.luxury.activity.CollageArtActivity", collage.getComponent().getClassName());
        // The collage takes a rotation per photo as an int array, and the single photo's rotation
        // is its first entry.
        assertEquals(90, collage.getIntArrayExtra("photo_orientation_list")[0]);
    }

    @Test public void cameraResultOpensEditorWithTempFileAndCancelOpensNothing() throws Exception {
        StartHomeActivity home = start();
        home.findViewById(R.id.btn_home_camera_frame).performClick();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // In Robolectric, starting for a result also records a plain start. Popping it here means
        // the later checks see only what the camera's answer starts.
        shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture file the home reads after the camera returns, filled with a tagged photo.
        File temp = DisplayUtils.createFile("tmppic141218.jpg", home, "", "");
        writePhoto(temp);

        // A cancelled capture opens nothing.
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A successful capture with no data intent opens the editor on the capture file, with its
        // rotation read from EXIF.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(temp.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(90, editor.getIntExtra("orientationImage", -1));
    }
}
