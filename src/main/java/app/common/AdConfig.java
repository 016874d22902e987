package app.common;

import app.util.AppCache;

/** The ad settings of the material config. */
public class AdConfig {
    private String adAppsUrl;
    private String color;
    private int adInterval = 5;
    private int firstAdPosition = 2;

    public String getAdAppsUrl() {
        return adAppsUrl;
    }

    public String getColor() {
        return color;
    }

    /** The number of shop rows between two native ads. */
    public static int getAdInterval() {
        return AppCache.adConfig != null ? AppCache.adConfig.adInterval : new AdConfig().adInterval;
    }

    /** The shop row of the first native ad. */
    public static int getFirstAdPosition() {
        return AppCache.adConfig != null ? AppCache.adConfig.firstAdPosition : new AdConfig().firstAdPosition;
    }
}
