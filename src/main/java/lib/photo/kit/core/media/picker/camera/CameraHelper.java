/*
 * The caller sets a callback, then hands a picker's result Intent to handleResult, which copies
 * the image through UriPathUtils and stores the returned path in imagePath. onBegin and onEnd
 * bracket the copy, and onImageReady follows only when a path came back.
 */
package lib.photo.kit.core.media.picker.camera;

import android.app.Activity;
import android.content.Intent;

import base.common.util.UriPathUtils;

/** Copies a picked image into the app's files and reports when it is ready. */
public class CameraHelper {
    public interface CameraCallback {
        void onImageReady();

        void onBegin();

        void onEnd();
    }

    private final Activity activity;
    private CameraCallback callback;
    public String imagePath;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    /** Copies the image of a gallery result to the file named by {@code index}, then onImageReady. */
    public void handleResult(Intent data, int index) {
        // A cancelled pick gives no Intent or no Uri; no callback fires then.
        if (data == null || data.getData() == null) {
            return;
        }
        // A callback must be set first; a null one throws NullPointerException here.
        callback.onBegin();
        // Runs on the calling thread. Index 2 gives the name "picked2", so a repeated index reuses
        // the same name.
        imagePath = UriPathUtils.copyToFile(activity, data.getData(), "picked" + index);
        callback.onEnd();
        if (imagePath != null) {
            callback.onImageReady();
        }
    }
}
