/*
 * A singleton over ProtectedKeys: each getter builds its result from the key current at call time,
 * so keys set later are picked up on the next call, and a key not yet set gives a null unit id.
 */
package lib.photo.kit.core.ads;

import android.content.Context;

/** Hands the ad wrappers their settings. */
public class AdConfigProvider {
    private static final AdConfigProvider INSTANCE = new AdConfigProvider();

    public static AdConfigProvider getInstance() {
        return INSTANCE;
    }

    public AdLoader.Config getLoaderConfig(Context context) {
        return new AdLoader.Config(ProtectedKeys.getPrimaryKey());
    }

    public AdManager.Config getManagerConfig(Context context) {
        return new AdManager.Config(ProtectedKeys.getSecondaryKey());
    }

    /** The ad unit of the shop's native ads. */
    public String getAdUnitId(Context context) {
        return ProtectedKeys.getTertiaryKey();
    }
}
