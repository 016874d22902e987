/*
 * Four static slots, each replaced by its setter. AdConfigProvider reads the first three to build
 * the interstitial, app-wide and native-ad settings. Every slot is null until its setter runs, so
 * settings built earlier carry a null id.
 */
package lib.photo.kit.core.ads;

/** The app's four protected ad keys, kept as given; the ad SDK receives them as they are. */
public class ProtectedKeys {
    private static String primaryKey;
    private static String secondaryKey;
    private static String tertiaryKey;
    private static String quaternaryKey;

    public static void setPrimaryKey(String key) {
        primaryKey = key;
    }

    public static void setSecondaryKey(String key) {
        secondaryKey = key;
    }

    public static void setTertiaryKey(String key) {
        tertiaryKey = key;
    }

    public static void setQuaternaryKey(String key) {
        quaternaryKey = key;
    }

    public static String getPrimaryKey() {
        return primaryKey;
    }

    public static String getSecondaryKey() {
        return secondaryKey;
    }

    public static String getTertiaryKey() {
        return tertiaryKey;
    }
}
