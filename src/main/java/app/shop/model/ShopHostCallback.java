/*
 * Host activities implement this to receive chosen entries, and finished downloads when they need
 * them.
 */
package app.shop.model;

/**
 * What the shop's lists and the editors' panels tell their host activity: an entry was chosen to
 * be used, or a shop pack finished downloading.
 */
public interface ShopHostCallback {
    void onItemSelected(ListItem item, int position);

    /** A shop pack was downloaded and unpacked; hosts that keep no record of it ignore this. */
    default void onItemDownloaded(ListItem item, int position) {
    }
}
