/*
 * Resolves an image URI to a filesystem path in three steps: a file URI's own path, then the
 * MediaStore DATA column, then a copy of the stream into the app's files. copyToFile is the last
 * step and returns null on failure, so getPath falls back to the URI's raw path.
 */
package base.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns an image URI into a file path; an image with no file of its own is copied into the app's files. */
public class UriPathUtils {
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks for the single DATA column, which the platform's media provider fills with a file
        // path.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A row whose DATA value is null returns null here rather than going on to the
                // copy.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // no _data (another app's provider): the image's stream is copied into the app's files
        String copy = copyToFile(context, uri, "shared");
        return copy != null ? copy : uri.getPath();
    }

    /** Copies the image behind the URI to the app's file {@code name}.jpg; its path, or null when it can't be read. */
    public static String copyToFile(Context context, Uri uri, String name) {
        // An empty folder puts the file straight in the app's files directory, e.g. "shared.jpg".
        File file = DisplayUtils.createFile(name, context, "", ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            DisplayUtils.copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
