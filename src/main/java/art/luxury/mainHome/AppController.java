/*
 * Application subclass that keeps itself in a static field and prepares shared services when the
 * process starts. Before onCreate, the static block registers four key strings. onCreate then
 * starts mobile ads, sets the network base address, begins loading the sticker configuration,
 * fills the shared app name, configures and loads ads, and readies the font manager. Remaining
 * startup work runs on a new thread.
 */
package art.luxury.mainHome;

import android.os.StrictMode;

import com.google.android.gms.ads.MobileAds;

import base.common.config.AppConfig;
import base.common.config.StartupTask;
import f.a.network.ApiClient;
import f.a.sticker.StickerLoader;
import base.common.style.font.FontManager;

import lib.photo.kit.core.ads.AdConfigProvider;
import lib.photo.kit.core.ads.AdLoader;
import lib.photo.kit.core.ads.AdManager;
import lib.photo.kit.core.ads.ProtectedKeys;

import luxury.art.baby.photo.art.R;

import support.app.BaseApplication;

public class AppController extends BaseApplication {
    public static AppController instance;

    static {
        // The static block runs once when the class loads, so these keys are set before onCreate
        // runs.
        ProtectedKeys.setPrimaryKey("DW4GhFBMcmo5AGvwxT31iet6+aUhPm/qePFQFfFyS4QTY9kMqws7IxqhGQ2DPcaO");
        ProtectedKeys.setSecondaryKey("DW4GhFBMcmo5AGvwxT31iQlKDkq2widMqdG/c7yYK2MMq3WpsxjP3aOyza9yY99b");
        ProtectedKeys.setTertiaryKey("DW4GhFBMcmo5AGvwxT31iSjfQ814d6UZwOw9KH9Q6Wh+o3h2Alnqv21JIGfUAJl+");
        ProtectedKeys.setQuaternaryKey("DW4GhFBMcmo5AGvwxT31ickxJxBrVvfQiS1e69L68AoYvCDkWnzaKSgPb3EoULdd");
    }

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so that getInstance returns this object for every later
        // step; until then the field holds null.
        instance = this;
        // replaces the default VM policy with an empty one
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        MobileAds.initialize(this);
        ApiClient.setBaseUrl("https://config.example/ads/");
        new StickerLoader(getApplicationContext()).loadConfigAsync();
        AppConfig.appName = getString(R.string.store_app_name);
        // The loader gets its config from the provider before load is called on the same shared
        // instance.
        AdLoader.getInstance(getApplicationContext()).setConfig(AdConfigProvider.getInstance().getLoaderConfig(getApplicationContext()));
        AdLoader.getInstance(getApplicationContext()).load();
        AdManager.init(getApplicationContext(),
                AdConfigProvider.getInstance().getManagerConfig(getApplicationContext()));
        FontManager.getInstance(getApplicationContext());
        // StartupTask runs off the main thread, so its work may still be running after onCreate
        // returns.
        new Thread(() -> StartupTask.execute(this)).start();
    }
}
