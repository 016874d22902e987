package app.common;

/** The ad settings of the material config. */
public class AdConfig {
    private String adAppsUrl;
    private String color;

    public String getAdAppsUrl() {
        return adAppsUrl;
    }

    public String getColor() {
        return color;
    }
}
