/*
 * Keeps one Typeface for the whole process, loaded from FONT_PATH in the assets on first request.
 */
package base.common.style.font;

import android.content.Context;
import android.graphics.Typeface;

/** Holds the app's own typeface, read from its font file in the assets. */
public class FontManager {
    public static final String FONT_PATH = "font_text/DejaVuSans.ttf";
    private static FontManager instance;
    public Typeface typeface;

    private FontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
    }

    /**
     * Synchronized lazy creation; it is built from the application context, so the singleton holds
     * no activity.
     */
    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }
}
