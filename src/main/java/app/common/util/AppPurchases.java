package app.common.util;

import android.content.Context;

/**
 * The in-app purchase check. Billing is a stand-in here: no purchase can be made, so the app
 * answers unpaid; only a test's own call to setPremium changes that.
 */
public class AppPurchases {

    private static boolean premium = false;

    public static boolean isPremium(Context context) {
        return premium;
    }

    /** For tests only: the billing stand-in has no purchase flow. */
    public static void setPremium(boolean value) {
        premium = value;
    }
}
