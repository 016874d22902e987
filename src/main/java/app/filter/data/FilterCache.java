/*
 * Collects source images with their filters in a static pending list; getHolders turns each one
 * into a filtered thumbnail and moves it to a static result list. Both lists are shared app-wide
 * and clear empties them. Each getHolders call handles only what was added since the last call,
 * but returns every result made so far.
 */
package app.filter.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import f.a.ads.ImageHolder;
import luxury.art.baby.photo.art.R;

/** The filter strip's entries: each source image is turned into a filtered thumbnail. */
public class FilterCache {
    private static final List<ImageHolder> holders = new ArrayList<>();
    private static final List<ImageHolder> processed = new ArrayList<>();

    public static void clear() {
        holders.clear();
        processed.clear();
    }

    public static void add(ImageHolder holder) {
        holders.add(holder);
    }

    /** Scales each added image to the thumbnail size and applies its filter to that copy. */
    public static List<ImageHolder> getHolders(Context context) {
        int size = (int) context.getResources().getDimension(R.dimen.thumb_save_size);
        for (ImageHolder holder : holders) {
            Bitmap thumb = Bitmap.createScaledBitmap(holder.bitmap, size, size, false);
            // createScaledBitmap can hand back the source itself when it is already that size, and
            // its result may be immutable; both cases get a mutable ARGB_8888 copy, so the filter
            // never works on the holder's original bitmap.
            if (thumb == holder.bitmap || !thumb.isMutable()) {
                thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
            }
            // The holder's bitmap is replaced by the filtered thumbnail, so the holder no longer
            // refers to its full-size source.
            holder.bitmap = holder.filter.processFilter(thumb);
            processed.add(holder);
        }
        holders.clear();
        return processed;
    }
}
