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
}
