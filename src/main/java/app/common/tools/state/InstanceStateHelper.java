package app.common.tools.state;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.core.tools.text.TextData;
import app.core.tools.text.TextStickerView;
import app.filter.sticker.model.TextSticker;
import app.filter.ui.TextEditFragment;

/**
 * The editors' text stickers: opens the text editor (TextEditFragment) in the editor's text
 * container, puts each saved text on the sticker layer as a TextStickerView, keeps them across a
 * recreation, and draws a text into the saved image.
 */
public class InstanceStateHelper {

    public static final String TAG_TEXT_EDITOR = "text_edit_fragment";
    public static final String KEY_TEXTS = "text_stickers";

    /** Opens the text editor on a new text; OK adds the text to the layer. */
    public void addText(FragmentActivity activity, FrameLayout layer, int containerId) {
        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(new Bundle());
        fragment.setListener(textSaveListener(activity, layer));
        activity.findViewById(containerId).bringToFront();
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, TAG_TEXT_EDITOR).commitAllowingStateLoss();
    }

    /** After a recreation: an editor still open gets its listener back. */
    public void restoreState(FragmentActivity activity, FrameLayout layer, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_TEXT_EDITOR);
        if (fragment instanceof TextEditFragment) {
            ((TextEditFragment) fragment).setListener(textSaveListener(activity, layer));
        }
    }

    /** After a recreation: the texts saved by saveState go back on the layer. */
    public void restoreState(FragmentActivity activity, Bundle state, FrameLayout layer, int containerId, Object unused) {
        if (state != null) {
            @SuppressWarnings("unchecked")
            ArrayList<TextData> texts = (ArrayList<TextData>) state.getSerializable(KEY_TEXTS);
            if (texts != null) {
                for (TextData text : texts) {
                    layer.addView(new TextStickerView(activity, text));
                }
            }
        }
        restoreState(activity, layer, containerId);
    }

    public void saveState(Bundle outState, FrameLayout layer, Object unused) {
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof TextStickerView) {
                texts.add(((TextStickerView) child).getTextData());
            }
        }
        outState.putSerializable(KEY_TEXTS, texts);
    }

    /** Back closes the text editor when it is open; true when it did. */
    public boolean consumeBackPress(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_TEXT_EDITOR);
        if (fragment != null && fragment.isVisible()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /** Leaving the editor: an open text editor is closed first (true), as with back. */
    public boolean consumeExitPress(FragmentActivity activity) {
        return consumeBackPress(activity);
    }

    /** True when a text sticker on the layer is selected. */
    public static boolean hasActiveSticker(FrameLayout layer) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof TextStickerView && ((TextStickerView) child).isTextSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the text at its own position (line by line, from the top left); the canvas' matrix
     * places and scales it.
     */
    public static void draw(Canvas canvas, TextData textData, int screenWidth) {
        TextSticker sticker = textData.sticker;
        Paint paint = sticker.paint;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        String[] lines = sticker.text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], sticker.x, sticker.y - metrics.ascent + i * lineHeight, paint);
        }
    }

    /** The text's bounds before its matrix. */
    public static RectF measure(TextData textData) {
        TextSticker sticker = textData.sticker;
        Paint paint = sticker.paint;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        String[] lines = sticker.text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new RectF(sticker.x, sticker.y, sticker.x + width, sticker.y + lines.length * (metrics.descent - metrics.ascent));
    }

    private TextEditFragment.TextSaveListener textSaveListener(final FragmentActivity activity, final FrameLayout layer) {
        return new TextEditFragment.TextSaveListener() {
            @Override
            public void onTextSaved(TextSticker sticker) {
                layer.addView(new TextStickerView(activity, new TextData(sticker)));
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_TEXT_EDITOR);
                if (fragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        };
    }
}
