/*
 * An AppCompatEditText that adds nothing but the two constructors, one used from code and one used
 * by layout inflation.
 */
package art.luxury.widgets.collage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The text editor's input field. */
public class TextStickerEditText extends AppCompatEditText {
    public TextStickerEditText(Context context) {
        super(context);
    }

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
