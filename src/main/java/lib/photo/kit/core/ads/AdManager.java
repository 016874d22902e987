package lib.photo.kit.core.ads;

import android.content.Context;

/** The app-wide ad settings. */
public class AdManager {
    public static class Config {
        public final String adUnitId;

        public Config(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    public static Config config;

    public static void init(Context context, Config managerConfig) {
        config = managerConfig;
    }

    /** An editor's ad manager; it knows when a long render runs (no ad is shown meanwhile). */
    public final Context context;
    public boolean rendering;

    public AdManager(Context context) {
        this.context = context;
    }

    public void onRenderStart() {
        rendering = true;
    }

    public void onRenderFinish() {
        rendering = false;
    }
}
