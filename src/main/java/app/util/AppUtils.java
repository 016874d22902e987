/*
 * Wraps toasts, hiding the soft keyboard, dp-to-pixel rounding, and int settings kept in one
 * private preferences file.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import base.common.util.DisplayUtils;

/** Small screen, keyboard and settings helpers. */
public class AppUtils {
    private static final String PREFS = "app_settings";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies a window token, so the keyboard
            // can be hidden.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds the helper's float result to the nearest whole pixel.
        return Math.round(DisplayUtils.dpToPx(dp, context));
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // A key that was never stored gives defaultValue.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() saves in the background, but a getInt right after it already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
