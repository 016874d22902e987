/*
 * Static helpers the editors share: paths under the app's files directory, URIs for those files,
 * EXIF rotation and photo scaling, conversions between slider positions, blur strengths, dp and
 * pixels, and a few device checks. Two static fields, density and handledClicks, are process-wide
 * state changed by init and onClickHandled. Nothing else keeps state, so the methods can be called
 * in any order. createFile builds its path through resolveFile, so the two always agree.
 */
package base.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.widget.SeekBar;


import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;

import luxury.art.baby.photo.art.R;
import art.luxury.mainHome.AppController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


/** Files, URIs and image orientation. */
public class DisplayUtils {
    /** The file {@code name + extension} in the folder {@code folder} of the app's files; the folder is created. */
    public static File createFile(String name, Context context, String folder, String extension) {
        File file = resolveFile(name, context, folder, extension);
        // resolveFile always gives a parent folder, so getParentFile is not null here; the mkdirs
        // result is ignored.
        file.getParentFile().mkdirs();
        return file;
    }

    /** A FileProvider URI when asked for and the system needs one, else a file URI. */
    public static Uri getUriForFile(Context context, File file, boolean useProvider) {
        // Below API 24 (N), or when not asked for, a plain file URI is returned. The authority
        // must match the one the FileProvider declares in the manifest, or getUriForFile throws.
        if (useProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /** The rotation in degrees that the image's EXIF orientation asks for. */
    public static int getExifRotation(String path) throws IOException {
        // A missing tag reads as ORIENTATION_NORMAL. Flipped and transposed orientations also fall
        // to the default, so only pure rotations give a non-zero result.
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
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Adds the adjust panel's three tabs (beauty, texture, light) in the app's colours. */
    public static void styleTabs(TabLayout tabLayout, Context context) {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_beauty));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_texture));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_light));
        // One colour serves both the selected tab text and the indicator underline.
        int selected = context.getResources().getColor(R.color.red_main);
        tabLayout.setTabTextColors(context.getResources().getColor(R.color.tab_text_normal), selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }

    /** Tints the bar's track and thumb with the app's accent colour. */
    public static void styleSeekBar(Activity activity, SeekBar seekBar) {
        ColorStateList tint = ColorStateList.valueOf(activity.getResources().getColor(R.color.red_main));
        seekBar.setProgressTintList(tint);
        seekBar.setThumbTintList(tint);
    }

    /** The screen density, read once a screen starts. */
    public static float density = 1f;
    /** Taps handled since start (the editors count them after each click). */
    public static int handledClicks;

    public static void init(Context context) {
        // Until this runs, density keeps its default of 1.
        density = context.getResources().getDisplayMetrics().density;
    }

    /** A slider's progress (0-100) as the sticker blur strength 0-25. */
    public static float toSize(int progress) {
        // There is no clamping here, unlike progressToBlur: 100 gives 25 and 50 gives 12.5.
        return progress / 4f;
    }

    /** Angle in degrees of the line from (cx, cy) to (x, y), measured like screen angles (y down). */
    public static float getAngle(float x, float y, float cx, float cy) {
        // atan2 returns -180 to 180 degrees; a point straight below the centre (larger y) gives
        // 90.
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /** The sticker blur strength 0-25 as a slider's progress (0-100). */
    public static int toProgress(int size) {
        // This is the exact inverse of toSize for whole strengths, e.g. 25 gives 100, and it is
        // not clamped.
        return size * 4;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void onClickHandled(Context context) {
        handledClicks++;
    }

    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase();
        // The name is lowered first, so ".PNG" and ".Jpg" also match.
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    /** The folder {@code sub + name} of the app's files (downloaded packs live in "/s/"), created when missing. */
    public static File getStickerDirectory(Context context, String sub, String name) {
        // sub and name are joined as one string, so sub needs its own separators, e.g. "/s/" +
        // "pack1".
        File dir = new File(context.getFilesDir(), sub + name);
        dir.mkdirs();
        return dir;
    }

    /** A pack folder name: not empty and not hidden. */
    public static boolean isValidName(String name) {
        // For example, ".nomedia" and "" are rejected.
        return name != null && !name.isEmpty() && !name.startsWith(".");
    }

    /** A downloaded pack is complete when it holds an image and none of its files is empty. */
    public static boolean isStickerComplete(File dir) {
        File[] files = dir.listFiles();
        boolean hasImage = false;
        // listFiles returns null for a path that is not a readable folder, and that counts as
        // incomplete.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // Only plain files are checked for zero length; subfolders are skipped here, but their
            // names still go through isImageFile.
            if (file.isFile() && file.length() == 0) {
                return false;
            }
            // |= keeps hasImage true once any image has been seen.
            hasImage |= isImageFile(file.getName());
        }
        return hasImage;
    }

    public static void deleteFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Depth-first: children go before their folder, because File.delete fails on a
                // folder that is not empty. Delete results are ignored.
                deleteFolder(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    /** Asset entries the editors' lists skip: hidden files and the build's own folders. */
    public static boolean isIgnoredAsset(String name) {
        // Exact, case-sensitive matches only.
        return name == null || name.startsWith(".") || name.equals("images") || name.equals("webkit");
    }

    /** A sticker's blur radius (0 to 25) as a 0..100 slider position. */
    public static int blurToProgress(int blur) {
        // Clamped, e.g. 30 gives 120, which becomes 100, and -1 gives 0.
        return Math.max(0, Math.min(100, blur * 4));
    }

    /** A slider position (0..100) as a sticker's blur radius (0 to 25). */
    public static int progressToBlur(int progress) {
        // Integer division rounds down, so 99 gives 24 and only 100 reaches 25.
        return Math.max(0, Math.min(25, progress / 4));
    }

    /** The photo scaled up to 500 px wide (narrow photos are hard to edit). */
    public static Bitmap scaleUp(Bitmap bitmap) {
        return scaleToWidth(bitmap, 500);
    }

    /** The photo scaled down to 1500 px wide (larger photos cost memory and add nothing). */
    public static Bitmap scaleDown(Bitmap bitmap) {
        return scaleToWidth(bitmap, 1500);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Height keeps the aspect ratio: 1000x750 scaled to width 500 gives round(750 * 0.5) =
        // 375. max(1) stops a very wide photo from rounding to height 0, which createScaledBitmap
        // rejects. The photo is scaled to exactly the given width whichever way that goes.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The photo turned clockwise by the given degrees (its EXIF rotation, a multiple of 90); 0
     * returns it as it is. The pixels are moved directly, so the result has the photo's pixels.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int degrees) {
        // Normalises any multiple of 90 to 0 to 3 quarter-turns, including negatives: -90 gives
        // (-1 % 4 + 4) % 4 = 3, and 450 gives 1.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        if (bitmap == null || turns == 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        // An odd number of turns swaps width and height; the pixel count, and so the buffer size,
        // stays w * h.
        int rw = turns == 2 ? w : h;
        int rh = turns == 2 ? h : w;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int tx;
                int ty;
                if (turns == 1) {
                    // A clockwise quarter turn maps (x, y) to (h-1-y, x). For a 3x2 photo,
                    // top-left (0, 0) lands at (1, 0), the top-right of the 2x3 result.
                    tx = h - 1 - y;
                    ty = x;
                } else if (turns == 2) {
                    tx = w - 1 - x;
                    ty = h - 1 - y;
                } else {
                    // Three turns, a counter-clockwise quarter, map (x, y) to (y, w-1-x), so
                    // top-left goes to bottom-left.
                    tx = y;
                    ty = w - 1 - x;
                }
                // Rows of the output use the rotated width rw as their stride.
                out[ty * rw + tx] = src[y * w + x];
            }
        }
        // The result is always ARGB_8888, matching the ARGB ints that getPixels produced, whatever
        // the source's config.
        Bitmap rotated = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
        rotated.setPixels(out, 0, rw, 0, 0, rw, rh);
        return rotated;
    }

    /** Asks the runtime to give back the memory of bitmaps just dropped. */
    public static void releaseMemory(Context context) {
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().isEmpty();
    }


    /**
     * The names of the folders in the assets folder path. Some asset managers (the test host's)
     * list the files below a folder by their relative paths; those are cut to their first part.
     */
    public static String[] listAssetFolders(AssetManager assets, String path) throws IOException {
        // LinkedHashSet keeps first-seen order and drops repeats, so "a/x.png" and "a/y.png" yield
        // "a" once.
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (String name : assets.list(path)) {
            names.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return names.toArray(new String[0]);
    }

    /** Copies the stream to the end into out. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at end of stream; neither stream is closed here, so
        // the caller owns both.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** The file {@code fileName + extension} in the folder {@code folder} of the app's files; nothing is created. */
    public static File resolveFile(String fileName, Context context, String folder, String extension) {
        // An empty folder resolves straight to the files directory itself.
        return new File(new File(context.getFilesDir(), folder), fileName + extension);
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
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
