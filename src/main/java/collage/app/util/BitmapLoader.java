/*
 * Turns a photo reference into a Bitmap in two decodes. A bounds-only pass reads the stored width
 * and height, and sampleSize picks a power-of-two step from them and the target size. A second
 * pass then decodes at that step. getTargetSize derives the target from screen density and photo
 * count, and the rotate methods turn the result upright, replacing and recycling the decoded
 * bitmap when a turn is needed.
 */
package collage.app.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import base.common.util.DisplayUtils;
import java.io.InputStream;

/** Decodes the collage's photos, by MediaStore id or by file, scaled down and turned upright. */
public class BitmapLoader {

    /** The longest side a photo is decoded to: maxDp of the screen shared by count photos, at least a third of it. */
    public static int getTargetSize(Context context, int count, float maxDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: maxDp 360 at density 2 gives 720 px. Four photos give max(240, 360) = 360, nine
        // give max(240, 160) = 240, and one gives 1440. Math.max(1, count) keeps a count of 0 from
        // dividing by zero.
        int longest = Math.round(maxDp * density);
        return Math.max(longest / 3, Math.round(longest * 2f / Math.max(1, count)));
    }

    /** The photo with this MediaStore id, turned by orientation degrees; null when it can't be read. */
    public static Bitmap loadPhoto(Context context, long id, int orientation, int size, boolean scrapbook) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // With inJustDecodeBounds only outWidth and outHeight are filled; no pixel memory is
            // allocated.
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
        Bitmap bitmap;
        // The first stream was consumed, so the content is opened again for the real decode. A
        // missing stream, a read error or a permission error yields null instead of an exception.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        return rotate(bitmap, orientation);
    }

    /** The photo at path, its longest side brought down to about size. */
    public static Bitmap loadFile(String path, int size, boolean scrapbook) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // There is no null check here. When the file can't be decoded, the sizes stay at -1,
        // sampleSize returns 1 and the second decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
        return BitmapFactory.decodeFile(path, options);
    }

    /** Turns the photo by orientation degrees, or by its EXIF orientation when orientation is 0. */
    public static Bitmap rotate(Bitmap bitmap, String path, int orientation) {
        int degrees = orientation;
        if (degrees == 0 && path != null) {
            try {
                // The EXIF lookup runs only when no angle was given; a read failure means no turn.
                degrees = DisplayUtils.getExifRotation(path);
            } catch (IOException ignored) {
                degrees = 0;
            }
        }
        return rotate(bitmap, degrees);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The input is recycled whenever createBitmap returned a new bitmap, so callers must use
        // only the returned bitmap afterwards. Multiples of 360, including 0, return the input
        // untouched.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static int sampleSize(int width, int height, int size) {
        int sample = 1;
        if (size > 0) {
            // Doubles the step while the longest side divided by the next step still reaches size,
            // so the decoded side stays at least size. Example: 4000 px with size 1000 gives 2,
            // then 4 (4000 / 4 = 1000), and stops before 8. 3000 px stops at 2, decoding at 1500.
            // A size of 0 or less keeps 1.
            while (Math.max(width, height) / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        return sample;
    }
}
