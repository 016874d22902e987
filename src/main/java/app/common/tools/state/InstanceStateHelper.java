package app.common.tools.state;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import app.main.editor.sticker.StickerView;
import lib.common.text.style.font.helper.FontUtils;

/**
 * The editors' texts: asks for a text and places it over the picture, and keeps the texts across a
 * recreation of the screen (saved in the state bundle, put back once the container exists).
 */
public class InstanceStateHelper {
    public static final String KEY_TEXTS = "instance_state_texts";
    public static final String KEY_COLORS = "instance_state_text_colors";
    public static final String KEY_SIZES = "instance_state_text_sizes";
    public static final String KEY_MATRICES = "instance_state_text_matrices";
    public static final String KEY_FONTS = "instance_state_text_fonts";
    public static final String KEY_BACKGROUNDS = "instance_state_text_backgrounds";
    public static final String KEY_ALIGNS = "instance_state_text_aligns";
    /** Texts read from a saved state and not yet put back in a container. */
    public static final ArrayList<TextData> pending = new ArrayList<>();
    public static final String TAG_TEXT_EDITOR = "text_edit_fragment";

    /** Adds text in white, centred in the container; returns the view, or null for an empty text. */
    public TextStickerView addText(FrameLayout container, String text) {
        float density = container.getResources().getDisplayMetrics().density;
        TextData data = new TextData(text, Color.WHITE, 32 * density);
        if (data.isEmpty()) {
            return null;
        }
        float width = new Paint().measureText(text) * data.textSize / new Paint().getTextSize();
        data.matrix.setTranslate((container.getWidth() - width) / 2f, container.getHeight() / 2f);
        return add(container, data);
    }

    public static TextStickerView add(FrameLayout container, TextData data) {
        TextStickerView view = new TextStickerView(container.getContext(), data);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void saveState(Bundle outState, FrameLayout container, Object extra) {
        if (container == null) {
            return;
        }
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> fonts = new ArrayList<>();
        ArrayList<Integer> backgrounds = new ArrayList<>();
        ArrayList<Integer> aligns = new ArrayList<>();
        float[] sizes = new float[container.getChildCount()];
        float[] matrices = new float[container.getChildCount() * 9];
        int n = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView) {
                TextData data = ((TextStickerView) child).getTextData();
                texts.add(data.text);
                colors.add(data.color);
                fonts.add(data.fontPath);
                backgrounds.add(data.backgroundColor);
                aligns.add(data.align.ordinal());
                sizes[n] = data.textSize;
                float[] values = new float[9];
                data.matrix.getValues(values);
                System.arraycopy(values, 0, matrices, n * 9, 9);
                n++;
            }
        }
        outState.putStringArrayList(KEY_TEXTS, texts);
        outState.putIntegerArrayList(KEY_COLORS, colors);
        outState.putStringArrayList(KEY_FONTS, fonts);
        outState.putIntegerArrayList(KEY_BACKGROUNDS, backgrounds);
        outState.putIntegerArrayList(KEY_ALIGNS, aligns);
        outState.putFloatArray(KEY_SIZES, sizes);
        outState.putFloatArray(KEY_MATRICES, matrices);
    }

    /** Reads the saved texts; they go into the container now when it exists, else at restoreTexts. */
    public void restoreState(FragmentActivity activity, Bundle savedState, FrameLayout container, int containerId, Object extra) {
        if (savedState == null || savedState.getStringArrayList(KEY_TEXTS) == null) {
            return;
        }
        ArrayList<String> texts = savedState.getStringArrayList(KEY_TEXTS);
        ArrayList<Integer> colors = savedState.getIntegerArrayList(KEY_COLORS);
        float[] sizes = savedState.getFloatArray(KEY_SIZES);
        float[] matrices = savedState.getFloatArray(KEY_MATRICES);
        pending.clear();
        for (int i = 0; i < texts.size(); i++) {
            TextData data = new TextData(texts.get(i), colors.get(i), sizes[i]);
            data.fontPath = savedState.getStringArrayList(KEY_FONTS).get(i);
            data.typeface = data.fontPath == null ? null : FontUtils.getTypeface(activity, data.fontPath);
            data.backgroundColor = savedState.getIntegerArrayList(KEY_BACKGROUNDS).get(i);
            data.align = Paint.Align.values()[savedState.getIntegerArrayList(KEY_ALIGNS).get(i)];
            float[] values = new float[9];
            System.arraycopy(matrices, i * 9, values, 0, 9);
            data.matrix.setValues(values);
            pending.add(data);
        }
        if (container != null) {
            restoreTexts(activity, container, containerId);
        }
    }

    public void restoreTexts(FragmentActivity activity, FrameLayout container, int containerId) {
        for (TextData data : pending) {
            add(container, data);
        }
        pending.clear();
    }

    /**
     * Draws a text, on screen and in the saves, on a canvas whose matrix the caller has set to the
     * text's transform: its background box, then its lines in its font, aligned in the box.
     */
    public static void drawText(Canvas canvas, TextData data, int width) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF box = TextStickerView.textBounds(data, paint);
        Paint background = new Paint();
        background.setColor(data.backgroundColor);
        canvas.drawRect(box, background);
        paint.setColor(data.color);
        paint.setTextAlign(data.align);
        float x = data.align == Paint.Align.CENTER ? box.width() / 2 : data.align == Paint.Align.RIGHT ? box.width() : 0;
        String[] lines = data.text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, i * paint.getFontSpacing(), paint);
        }
    }

    /**
     * Opens the text editor (TextEditFragment) in the editor's text container; its OK puts the
     * text, in the chosen colour, size, font, background and alignment, centred over the picture
     * and closes the editor.
     */
    public void addText(final FragmentActivity activity, final FrameLayout container, int containerId) {
        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(new Bundle());
        fragment.setListener(new TextEditFragment.TextSaveListener() {
            @Override
            public void onTextSaved(TextSticker sticker) {
                TextData data = new TextData(sticker.text, sticker.paint.getColor(), sticker.paint.getTextSize());
                data.fontPath = sticker.getFontPath();
                data.typeface = sticker.paint.getTypeface();
                data.backgroundColor = sticker.getBackgroundColor();
                data.align = sticker.paint.getTextAlign();
                if (!data.isEmpty()) {
                    float width = TextStickerView.textBounds(data, new Paint()).width();
                    data.matrix.setTranslate((container.getWidth() - width) / 2f, container.getHeight() / 2f);
                    add(container, data);
                }
                closeTextEditor(activity);
            }
        });
        activity.findViewById(containerId).bringToFront();
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, TAG_TEXT_EDITOR).commitAllowingStateLoss();
    }

    /** Closes the text editor when it is open; true when it was. */
    public static boolean closeTextEditor(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_TEXT_EDITOR);
        if (fragment != null && fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /** Back closes an open text editor (true) before anything else. */
    public boolean consumeBackPress(FragmentActivity activity) {
        return closeTextEditor(activity);
    }

    /** Leaving the editor closes an open text editor first (true), as back does. */
    public boolean consumeExitPress(FragmentActivity activity) {
        return closeTextEditor(activity);
    }

    /** True while a sticker on the layer is selected (being edited). */
    public static boolean hasActiveSticker(FrameLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).isViewSelected()) {
                return true;
            }
        }
        return false;
    }
}
