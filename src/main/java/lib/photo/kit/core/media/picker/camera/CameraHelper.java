package lib.photo.kit.core.media.picker.camera;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import base.common.util.DisplayUtils;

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
        if (data == null || data.getData() == null) {
            return;
        }
        callback.onBegin();
        File file = DisplayUtils.createFile("picked" + index, activity, "", ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            DisplayUtils.copy(in, out);
            imagePath = file.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            imagePath = null;
        }
        callback.onEnd();
        if (imagePath != null) {
            callback.onImageReady();
        }
    }
}
