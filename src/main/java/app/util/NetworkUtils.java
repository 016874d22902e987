/*
 * Asks through the application instance, so callers need no Context of their own.
 */
package app.util;

import art.luxury.mainHome.AppController;
import base.common.util.DisplayUtils;

/** The device's network state. */
public class NetworkUtils {
    public static boolean isConnected() {
        return DisplayUtils.isNetworkAvailable(AppController.getInstance());
    }
}
