package base.common.config;

/** App-wide settings filled at start. */
public class AppConfig {
    /** The store name of the app, set by AppController; the watermark shows it. */
    public static String appName;
}
