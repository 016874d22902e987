package app.util;

import app.common.AdConfig;

/** The material config and shop data loaded from the server. */
public class AppCache {
    public static AdConfig adConfig;
}
