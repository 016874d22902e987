package art.luxury.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import base.common.style.font.FontManager;

/** A title text view (the editors' headers) in the app's own typeface. */
public class TextViewMainFont extends AppCompatTextView {
    public TextViewMainFont(Context context) {
        this(context, null);
    }

    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance(context).typeface);
    }
}
