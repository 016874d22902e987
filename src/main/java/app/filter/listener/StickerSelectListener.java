/*
 * Callback giving the position of the sticker that was picked.
 */
package app.filter.listener;

public interface StickerSelectListener {
    void onStickerSelected(int position);
}
