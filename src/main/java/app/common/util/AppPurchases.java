/*
 * Asks AppConfig whether the premium upgrade was bought and passes its answer on unchanged.
 */
package app.common.util;

import android.content.Context;

import base.common.config.AppConfig;

/**
 * The frame editor's purchase check: whether the premium upgrade was bought, as the store's
 * billing (AppConfig.isPremiumUser) answers it.
 */
public class AppPurchases {

    public static boolean isPremium(Context context) {
        return AppConfig.isPremiumUser(context);
    }
}
