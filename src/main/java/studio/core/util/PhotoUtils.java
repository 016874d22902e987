/*
 * Removes the cut-out image from the app's private files directory; if the file is already gone,
 * deleteFile only returns false.
 */
package studio.core.util;

import android.content.Context;

import art.luxury.activity.CutActivity;

/**
 * Clean-up when an edit is discarded.
 */
public class PhotoUtils {

    /** Deletes the cut-out photo that the cut screen hands to the editor (private file tmp191119). */
    public static void cleanUp(Context context) {
        context.deleteFile(CutActivity.CUT_FILE);
    }
}
