/*
 * Static fields shared across the app; each is null or 0 until code assigns it, so readers must
 * allow for that.
 */
package app.util;

import app.common.AdConfig;
import app.shop.model.ShopData;

/** The material config and shop data loaded from the server. */
public class AppCache {
    public static AdConfig adConfig;
    /** The shop's packs, with each one's download status (ListItem type 1 or 2). */
    public static ShopData shopData;
    /** The colours of the editors' colour pickers, from the material config. */
    public static int[] listColor;
    /** The width of the preview pager, 0 until one is known. */
    public static int previewWidth;
}
