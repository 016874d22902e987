/*
 * Decides whether to save now or to request the storage permission first. The save code is kept in
 * a static field while the request is open. The activity must forward its
 * onRequestPermissionsResult here; only a grant under REQUEST_SAVE then resumes the save with the
 * remembered code.
 */
package core.app.save;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import art.luxury.activity.FrameEditorActivity;
import permissions.dispatcher.PermissionRequest;

/**
 * Runs the frame editor's save behind the storage permission, as a PermissionsDispatcher
 * dispatcher would: saves at once when WRITE_EXTERNAL_STORAGE is granted, shows the editor's
 * rationale first when Android asks for one, else asks for the permission and saves once it is
 * granted.
 */
public final class SaveHelper {

    public static final int REQUEST_SAVE = 4;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Only one save can wait at a time; a second request before the result overwrites the first
     * code.
     */
    private static int pendingCode;

    private SaveHelper() {
    }

    public static void requestSave(FrameEditorActivity activity, int code) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.onSaveClicked(code);
            return;
        }
        pendingCode = code;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS[0])) {
            activity.showPermissionDialog(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_SAVE);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_SAVE);
        }
    }

    public static void onRequestPermissionsResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        // A denial, an empty result array (an interrupted request) or another request code leaves
        // the save undone.
        if (requestCode == REQUEST_SAVE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.onSaveClicked(pendingCode);
        }
    }
}
