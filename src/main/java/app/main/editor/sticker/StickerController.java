package app.main.editor.sticker;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.core.tools.text.TextStickerView;

/**
 * Selection on an editor's sticker layer: one sticker (or text) selected at a time, the selected
 * one on top; back first clears the selection.
 */
public class StickerController {

    private FrameLayout layer;

    /**
     * The listener a StickerView reports its selection to: every other sticker and text on the
     * layer is deselected and the chosen one comes to the front.
     */
    public static StickerView.TextAndStickerSelectedListener attachListener(final FrameLayout layer) {
        return new StickerView.TextAndStickerSelectedListener() {
            @Override
            public void onStickerSelected(View sticker) {
                for (int i = 0; i < layer.getChildCount(); i++) {
                    View child = layer.getChildAt(i);
                    if (child == sticker) {
                        continue;
                    }
                    if (child instanceof StickerView) {
                        ((StickerView) child).setViewSelected(false);
                    } else if (child instanceof TextStickerView) {
                        ((TextStickerView) child).setTextSelected(false);
                    }
                }
                sticker.bringToFront();
            }
        };
    }

    /** After a recreation: the stickers on the layer report to this layer again. */
    public void restore(FragmentActivity activity, FrameLayout layer) {
        this.layer = layer;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setTextAndStickerSelectedListner(attachListener(layer));
            }
        }
    }

    /** Back with a selected sticker deselects it and is consumed (true). */
    public boolean handleBackPressed() {
        if (layer == null) {
            return false;
        }
        boolean consumed = false;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).isViewSelected()) {
                ((StickerView) child).setViewSelected(false);
                consumed = true;
            }
        }
        return consumed;
    }
}
