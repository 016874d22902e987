/*
 * A plain ViewPager given its own type; both constructors only pass through to ViewPager, so it
 * pages exactly like the base class.
 */
package art.luxury.widgets.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the shop's pack previews. */
public class PreviewViewPager extends ViewPager {
    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
