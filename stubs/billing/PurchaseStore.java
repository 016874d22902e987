/*
 * Stand-in for the store's billing service (not served here): no purchase can be made through it,
 * so it answers unpaid. Only a test's own call to setPurchased records a purchase.
 */
package billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PurchaseStore {
    public static final String PREMIUM = "premium";

    private static final Set<String> purchased = new HashSet<>();

    public static synchronized boolean isPurchased(Context context, String product) {
        return purchased.contains(product);
    }

    public static synchronized void setPurchased(String product, boolean bought) {
        if (bought) {
            purchased.add(product);
        } else {
            purchased.remove(product);
        }
    }
}
