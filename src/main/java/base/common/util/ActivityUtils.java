package base.common.util;

import android.app.Activity;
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

    /** Height of the editors' bottom panels (the sticker shop's panel), in pixels. */
    public static int getPanelHeight() {
        return Math.max(1, screenHeight / 4);
    }
}
