/*
 * Process-wide settings kept in static fields, plus a premium check that asks PurchaseStore for
 * the PREMIUM purchase each time it is called.
 */
package base.common.config;

import android.content.Context;

import billing.PurchaseStore;

/** App-wide settings filled at start. */
public class AppConfig {
    /** The store name of the app, set by AppController; the watermark shows it. */
    public static String appName;

    /** Whether the editors' tool footers scroll once at start to show there are more tools. */
    public static boolean footerHint = true;

    /**
     * Ignores the context and returns the static flag, so a change to footerHint takes effect on
     * the next call.
     */
    public static boolean isFooterEnabled(Context context) {
        return footerHint;
    }

    /** Whether the user bought the premium upgrade (the purchase check of the store's billing). */
    public static boolean isPremiumUser(Context context) {
        return PurchaseStore.isPurchased(context, PurchaseStore.PREMIUM);
    }
}
