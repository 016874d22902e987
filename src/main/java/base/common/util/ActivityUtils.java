package base.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The screen size, read once the home starts. */
public class ActivityUtils {
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Width of a cell of the editors' colour grids, in pixels. */
    public static int getItemWidth() {
        return Math.max(1, screenWidth / 9);
    }

    /** The sticker panel's page height: two fifths of the screen. */
    public static int getContentHeight() {
        return height() * 2 / 5;
    }

    /** The sticker panel's strip of pack thumbnails: a twelfth of the screen. */
    public static int getHeaderHeight() {
        return height() / 12;
    }

    private static int height() {
        return screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
