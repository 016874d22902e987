/*
 * Both decoders read the image size first with inJustDecodeBounds, pick a power-of-two
 * inSampleSize from it and then decode for real. The asset path opens a second stream because the
 * bounds pass has consumed the first. getStorageDir builds the save folder under app-specific
 * external pictures storage, or under internal files when that is unavailable.
 */
package deco.kit.app.draw.data.effect.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes sticker and photo files, scaled down by powers of two to a longest side of at most
 * maxSize pixels (maxSize <= 0: full size).
 */
public class StorageUtils {

    /** A sticker from the app's assets (path relative to assets) or, failing that, from a file. */
    public static Bitmap loadStickerBitmap(Context context, String path, int maxSize) {
        if (path == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            try (InputStream again = context.getAssets().open(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
                return BitmapFactory.decodeStream(again, null, options);
            }
        } catch (IOException notAnAsset) {
            return decodeSampledBitmap(path, maxSize);
        }
    }

    public static Bitmap decodeSampledBitmap(String filePath, int maxSize) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
        return BitmapFactory.decodeFile(filePath, options);
    }

    static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        if (maxSize > 0) {
            // Doubles sample until the longest side fits: 4000x3000 with maxSize 1024 tries 4000,
            // 2000, then 1000 and returns 4. An undecodable file leaves the bounds at -1, so the
            // loop does not run and the sample stays 1.
            while (Math.max(width, height) / sample > maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** The folder the editors save their pictures in (created when missing), with a trailing separator. */
    public static String getStorageDir(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            // getExternalFilesDir returns null when shared storage is unavailable.
            base = context.getFilesDir();
        }
        File dir = new File(base, "Collage");
        // mkdirs does nothing when the folder already exists, so repeated calls return the same
        // path.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
