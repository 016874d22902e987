/*
 * Holds plain fields filled from the server's JSON. The image getters pass their path through
 * ApiClient.resolve, which makes relative paths absolute server URLs.
 */
package f.a.ads;

import android.text.TextUtils;

import f.a.network.ApiClient;

/** A house ad: another app of the maker, with its store package, texts and images. */
public class AdApp {
    public String appName;
    public String description;
    public String packageName;
    public String icon;
    public String cover;
    public String actionText;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActionText() {
        return actionText;
    }

    public String getCover() {
        return ApiClient.resolve(cover);
    }

    /** The icon, or the cover when the app has no icon. */
    public String getIconOrCover() {
        // A null or empty icon falls back to cover, and resolve returns a null cover as null.
        return ApiClient.resolve(TextUtils.isEmpty(icon) ? cover : icon);
    }
}
