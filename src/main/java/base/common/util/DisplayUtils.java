package base.common.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/** Files, URIs and image orientation. */
public class DisplayUtils {
    /** The file {@code name + extension} in the folder {@code folder} of the app's files. */
    public static File createFile(String name, Context context, String folder, String extension) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        return new File(dir, name + extension);
    }

    /** A FileProvider URI when asked for and the system needs one, else a file URI. */
    public static Uri getUriForFile(Context context, File file, boolean useProvider) {
        if (useProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /** The rotation in degrees that the image's EXIF orientation asks for. */
    public static int getExifRotation(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** dp in pixels at the screen's density. */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
