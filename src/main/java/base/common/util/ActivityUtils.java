/*
 * Holds the screen size in static fields and derives the editors' panel sizes from it as
 * whole-pixel integer fractions.
 */
package base.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The screen size: the system's until the home starts, then the home's. */
public class ActivityUtils {
    /**
     * Starts from the system display metrics so sizes work before init is called; init replaces
     * both fields with the activity's metrics.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Width of a cell of the editors' colour grids, in pixels. */
    public static int getItemWidth() {
        // Integer division, e.g. 1080 / 9 = 120; max(1) keeps a cell from being 0 px wide on a
        // screen narrower than 9 px.
        return Math.max(1, screenWidth / 9);
    }

    /** The sticker panel's page height: two rows of its grid (which scrolls), a sixth of the screen. */
    public static int getContentHeight() {
        // For example, a 1920 px screen gives 320.
        return screenHeight / 6;
    }

    /** The sticker panel's strip of pack thumbnails: a twelfth of the screen. */
    public static int getHeaderHeight() {
        // For example, 1920 / 12 = 160.
        return screenHeight / 12;
    }

    /**
     * The editors' sticker panel: its strip and a page of its grid. A sticker picked is placed at
     * the screen's middle, so the panel stays in the part of the screen below it.
     */
    public static int getAvailableHeight() {
        // On a 1920 px screen this is 160 + 320 = 480, a quarter of the height.
        return getHeaderHeight() + getContentHeight();
    }
}
