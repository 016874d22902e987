/*
 * Applies the shared typeface from FontManager to an AppCompatTextView as it is built.
 */
package art.luxury.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import base.common.style.font.FontManager;

/** A text view in the app's own typeface. */
public class TextViewProximaRegular extends AppCompatTextView {
    public TextViewProximaRegular(Context context) {
        // Chains to the two-argument constructor, so the typeface is set whichever constructor is
        // used.
        this(context, null);
    }

    public TextViewProximaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance(context).typeface);
    }
}
