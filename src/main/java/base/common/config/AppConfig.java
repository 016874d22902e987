package base.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import billing.PurchaseStore;

/** App-wide settings filled at start. */
public class AppConfig {
    /** The store name of the app, set by AppController; the watermark shows it. */
    public static String appName;

    /**
     * Whether the editors' tool bars still show their scroll hint: true until the first time it
     * is asked, so the hint shows once per install.
     */
    public static boolean isToolHintEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        boolean enabled = !prefs.getBoolean("tool_hint_shown", false);
        if (enabled) {
            prefs.edit().putBoolean("tool_hint_shown", true).apply();
        }
        return enabled;
    }

    /** Whether the user bought the premium upgrade (the purchase check of the store's billing). */
    public static boolean isPremiumUser(Context context) {
        return PurchaseStore.isPurchased(context, PurchaseStore.PREMIUM);
    }
}
