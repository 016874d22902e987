/*
 * Each opener packs a photo's path or ids and its orientation into extras and starts the target
 * activity from the given activity. Each editor uses its own extra key names, so callers must use
 * the matching method rather than build one shared intent. handleIntent has an empty body in this
 * class.
 */
package f.a.home;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import art.luxury.activity.CollageArtActivity;
import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;

/** The home's base: opens the three editors with a picked photo. */
public class BaseActivity extends AppCompatActivity {
    /** The frame editor; openMotion and openOverlay open its motion or overlay tool at once. */
    public void openEditor(Activity activity, String path, int orientation, boolean openMotion, boolean openOverlay) {
        Intent intent = new Intent(activity, FrameEditorActivity.class);
        // The path and orientation travel as string and int extras. Both flags are always set, so
        // the receiver sees an explicit false rather than a missing extra.
        intent.putExtra("selectedImagePath", path);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("openMotion", openMotion);
        intent.putExtra("openOverlay", openOverlay);
        activity.startActivity(intent);
    }

    /** The cut-out screen; the cut goes on in the frame editor. */
    public void openCutScreen(Activity activity, String path, int orientation) {
        Intent intent = new Intent(activity, CutActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        activity.startActivity(intent);
    }

    /** The collage editor (or its scrapbook) with one photo. */
    public void openCollageWithPath(Activity activity, String path, int orientation, boolean scrapbook) {
        Intent intent = new Intent(activity, CollageArtActivity.class);
        intent.putExtra("selected_image_path", path);
        // The single orientation is wrapped in a one-element array, so this call uses the same
        // orientation list key as openCollage.
        intent.putExtra("photo_orientation_list", new int[]{orientation});
        intent.putExtra("is_scrap_book", scrapbook);
        activity.startActivity(intent);
    }

    /** The collage editor (or its scrapbook) with several gallery photos: their MediaStore ids and orientations. */
    public void openCollage(Activity activity, long[] ids, int[] orientations, boolean scrapbook) {
        Intent intent = new Intent(activity, CollageArtActivity.class);
        // ids and orientations are parallel arrays: orientations[i] belongs to ids[i].
        intent.putExtra("photo_id_list", ids);
        intent.putExtra("photo_orientation_list", orientations);
        intent.putExtra("is_scrap_book", scrapbook);
        activity.startActivity(intent);
    }

    /** Handles the intent the app was started with; the home's delegate opens shared images. */
    public void handleIntent(Intent intent, Activity activity) {
    }
}
