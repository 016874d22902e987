/*
 * A static helper with one method: callers pass any context and event string, and nothing is sent
 * off the device.
 */
package core.app.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Usage events of the editors ("Frame-Sticker", "Frame-SaveNormal" ...). No analytics service is
 * linked into this build, so each event goes to the log under the tag "Analytics".
 */
public class Analytics {

    public static void logEvent(Context context, String event) {
        Log.i("Analytics", event);
    }
}
