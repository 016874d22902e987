/*
 * Memoizes Typeface.createFromAsset per asset path in one static map, guarded by the map's own
 * lock, so concurrent first requests for a path read it once.
 */
package lib.common.text.style.font.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces read from the app's assets, each read once. */
public class FontUtils {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** The typeface at assetPath, or null when it can't be read. */
    public static Typeface getTypeface(Context context, String assetPath) {
        // The lock also covers the read itself, so threads asking for other fonts wait while one
        // font loads.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return typeface;
        }
    }
}
