/*
 * Coordinates selection across the StickerView children of one FrameLayout. Each sticker holds the
 * same selection listener, which deselects every other sticker when one is selected, and the
 * controller remembers the container so that back can deselect. restoreStickers must run before
 * handleBackPressed, which otherwise has no container and returns false.
 */
package app.main.editor.sticker;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/** Keeps one sticker of a container selected: selecting one deselects the others. */
public class StickerController {

    /** The container restoreStickers looked after; back deselects its stickers. */
    private FrameLayout container;

    /** The selection listener the container's stickers share. */
    public static StickerView.TextAndStickerSelectedListener getSelectedListener(final FrameLayout container) {
        // The listener only deselects the others; the touched sticker has already selected itself
        // before calling it. Children that aren't a StickerView are left alone.
        return sticker -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != sticker && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        };
    }

    /** After a recreation: the stickers still in the container get the shared selection listener again. */
    public void restoreStickers(FragmentActivity activity, FrameLayout container) {
        // Kept for handleBackPressed; a later call replaces it.
        this.container = container;
        StickerView.TextAndStickerSelectedListener listener = getSelectedListener(container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setTextAndStickerSelectedListener(listener);
            }
        }
    }

    /** Back with a selected sticker deselects it and is taken (true); otherwise false. */
    public boolean handleBackPressed() {
        boolean consumed = false;
        if (container != null) {
            // Every selected sticker is deselected, not only the first, and one is enough to take
            // the back press.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof StickerView && ((StickerView) child).isViewSelected()) {
                    ((StickerView) child).setViewSelected(false);
                    consumed = true;
                }
            }
        }
        return consumed;
    }
}
