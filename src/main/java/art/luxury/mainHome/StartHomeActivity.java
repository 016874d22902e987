/*
 * Home screen activity that routes picture results to editing screens. onCreate builds the
 * permission and camera helpers, then creates a HomeOption3Activity as a delegate. It passes the
 * delegate the init, launch-intent, new-intent and image-result calls; the empty hooks here do
 * nothing unless overridden. Results 509 and 510 are read from a fixed temporary file. Results 100
 * to 199 store their code and EXIF rotation, then hand the intent to the camera helper, whose
 * onImageReady callback picks the screen from the stored code.
 */
package art.luxury.mainHome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import f.a.home.BaseActivity;
import f.a.home.HomeOption3Activity;
import base.common.util.ActivityUtils;
import base.common.util.DisplayUtils;
import base.common.util.PermissionHelper;
import base.common.util.UriPathUtils;

import lib.photo.kit.core.media.picker.camera.CameraHelper;

import java.io.File;
import java.io.IOException;

public class StartHomeActivity extends BaseActivity {

    /**
     * Must be set before onActivityResult or onNewIntent run, since both call it without a null
     * check.
     */
    public StartHomeActivity activityDelegate;

    /**
     * EXIF rotation of the last 100–199 result, read later by the camera callback when the image
     * is ready.
     */
    public int rotation = 0;

    public CameraHelper cameraHelper;
    public PermissionHelper permissionHelper;

    /**
     * Starts at -1, which the callback treats like any unmatched code, opening the plain editor.
     */
    public int requestCode = -1;

    public void onInit(Bundle savedInstanceState) {
    }

    public void onImageResult(int requestCode, int resultCode, Intent data) {
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityDelegate.onImageResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Rebuilt if absent so that the handleResult call below has a helper with its callback
            // attached.
            if (cameraHelper == null) {
                initCameraHelper();
            }
            // 509 and 510 deliver the picture through the shared temp file
            if (requestCode == 509 || requestCode == 510) {
                File file;
                // Both branches use the same file name, so codes 509 and 510 always read one fixed
                // file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    file = DisplayUtils.createFile("tmppic141218.jpg", this, "", "");
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
                }
                Uri uri = DisplayUtils.getUriForFile(this, file, true);

                // Stays 0 if reading EXIF throws, so the screen opened below receives an unrotated
                // image.
                int orientation = 0;
                try {
                    orientation = DisplayUtils.getExifRotation(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (requestCode == 509) {
                    openEditor(this, file.getAbsolutePath(), orientation, false, false);
                } else if (requestCode == 510) {
                    openCutScreen(this, file.getAbsolutePath(), orientation);
                }
            } else {
                // Codes outside 100–199, other than 509 and 510, do nothing here beyond the
                // delegate call above.
                if ((requestCode >= 100) && (requestCode < 200)) {
                    // A missing URI or a failed EXIF read leaves the image unrotated, not turned by
                    // the previous result's rotation.
                    rotation = 0;
                    if (data != null && data.getData() != null) {
                        String picturePath = UriPathUtils.getPath(this, data.getData());
                        try {
                            rotation = DisplayUtils.getExifRotation(picturePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Stored before handleResult because onImageReady reads this field to choose
                    // the screen; for example, 103 with a rotation of 90 opens the cut screen
                    // turned by 90.
                    this.requestCode = requestCode;
                    cameraHelper.handleResult(data, 0);
                }
            }
        }
    }

    public void onNewIntentHandled(Intent intent) {}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.init(this);
        permissionHelper = new PermissionHelper(this);
        initCameraHelper();
        // The delegate is handed this activity, then receives onInit and the launch intent, in
        // that order.
        activityDelegate = new HomeOption3Activity(this);
        activityDelegate.onInit(savedInstanceState);
        activityDelegate.handleIntent(getIntent(), this);
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        activityDelegate.onNewIntentHandled(intent);
    }

    /**
     * Replaces any previous helper; the callback reads requestCode and rotation when it fires, not
     * when it is created.
     */
    public void initCameraHelper() {
        cameraHelper = new CameraHelper(this);
        cameraHelper.setCallback(new CameraHelper.CameraCallback() {
            @Override public void onImageReady() {
                // 103 opens the cut screen, 104 the collage editor (106 its scrapbook), and 101
                // and 105 set one of the two editor flags; any other code, including 102, opens the
                // plain editor.
                if (requestCode == 103) {
                    openCutScreen(StartHomeActivity.this, cameraHelper.imagePath, rotation);
                } else if (requestCode == 101) {
                    openEditor(StartHomeActivity.this, cameraHelper.imagePath, rotation, true, false);
                } else if (requestCode == 104 || requestCode == 106) {
                    openCollageWithPath(StartHomeActivity.this, cameraHelper.imagePath, rotation, requestCode == 106);
                } else if (requestCode == 105) {
                    openEditor(StartHomeActivity.this, cameraHelper.imagePath, rotation, false, true);
                } else {
                    openEditor(StartHomeActivity.this, cameraHelper.imagePath, rotation, false,
                            false);
                }
            }

            @Override public void onBegin() {
                // onBegin and onEnd forward to the permission helper's begin and end.
                permissionHelper.begin();
            }

            @Override public void onEnd() {
                permissionHelper.end();
            }
        });
    }
}
