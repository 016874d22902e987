package base.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import art.luxury.mainHome.AppController;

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

    /** The file {@code fileName + extension} in the folder {@code folder} of the app's files. */
    public static File resolveFile(String fileName, Context context, String folder, String extension) {
        return new File(new File(context.getFilesDir(), folder), fileName + extension);
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /** Deletes the folder at path with all it holds. */
    public static void deleteFolder(String path) {
        File folder = new File(path);
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getPath());
            }
        }
        folder.delete();
    }

    /** Whether the app with this package is installed on the device. */
    public static boolean isAppInstalled(String packageName) {
        try {
            AppController.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the package: the store app, else its web page. */
    public static void openStore(String packageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
