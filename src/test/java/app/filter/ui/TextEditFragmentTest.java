/*
 * Robolectric tests for the text editor dialog. open() hands a TextSticker in the arguments under
 * "text_data" and captures in saved whatever the OK button passes to the listener. The first test
 * edits text, font, colours, opacities and alignment, then checks the returned sticker while the
 * original stays unchanged. The second checks that an empty text is refused with a toast and that
 * alignment cycles.
 */
package app.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.filter.sticker.model.TextSticker;
import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class TextEditFragmentTest {
    TextSticker saved;

    TextEditFragment open(TextSticker sticker) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextEditFragment f = new TextEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("text_data", sticker);
        f.setArguments(args);
        f.setListener(s -> saved = s);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    static void pick(GridView grid, int position) {
        // Calls the grid's item-click listener directly, with no child view and the position as
        // the id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void editsTextFontColoursOpacityAlignmentAndReturnsThem() {
        TextSticker start = new TextSticker(30f);
        start.text = "Hello";
        start.paint.setTextAlign(Paint.Align.CENTER);
        TextEditFragment f = open(start);
        assertEquals("Hello", f.editText.getText().toString());
        // A centred paint maps to alignMode 1.
        assertEquals(1, f.alignMode);

        f.editText.setText("Happy day");
        pick(f.fontGrid, 0);
        pick(f.colorGrid, 3);
        ((SeekBar) f.getView().findViewById(R.id.seekbar_text_color_opacity)).setProgress(128);
        f.bgColorButton.performClick();
        assertEquals(0xFFE53935, ((GradientDrawable) f.bgColorButton.getDrawable()).getColor().getDefaultColor()); // selected icon
        pick(f.bgColorGrid, 2);
        ((SeekBar) f.getView().findViewById(R.id.seekbar_text_background_color_opacity)).setProgress(51);
        f.alignButton.performClick();
        f.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Happy day", saved.text);
        assertEquals("font_text/DejaVuSans.ttf", saved.getFontPath());
        int textColor = (Integer) f.colorGrid.getItemAtPosition(3);
        // Only the RGB bits are compared, because the opacity slider sets alpha separately.
        assertEquals(textColor & 0xFFFFFF, saved.paint.getColor() & 0xFFFFFF);
        assertEquals(128, saved.paint.getAlpha());
        int bg = (Integer) f.bgColorGrid.getItemAtPosition(2);
        // The background keeps the picked RGB, with the slider's 51 as alpha.
        assertEquals(Color.argb(51, Color.red(bg), Color.green(bg), Color.blue(bg)), saved.getBackgroundColor());
        // One click moves from centre to right.
        assertEquals(Paint.Align.RIGHT, saved.paint.getTextAlign());
        assertEquals("Hello", start.text); // the editor works on a copy
    }

    @Test
    public void placeholderIsNotShownAsTextAndEmptyTextIsRefused() {
        TextSticker start = new TextSticker(30f);
        TextEditFragment f = open(start);
        // A sticker built without text shows an empty field, not its placeholder.
        assertEquals("", f.editText.getText().toString());
        f.okButton.performClick();
        // Nothing reaches the listener, so saved is still null.
        assertNull(saved);
        assertEquals(f.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        f.alignButton.performClick();
        f.alignButton.performClick();
        f.alignButton.performClick();
        assertEquals(0, f.alignMode); // left -> center -> right -> left
    }
}
