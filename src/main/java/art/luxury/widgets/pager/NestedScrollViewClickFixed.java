/*
 * Turns scrolling off on request, and lets a finger that lands during a fling stop the fling
 * without the scroll view taking the gesture. When disabled, both touch hooks give the event up;
 * when enabled, every down goes on to the children and only later moves are intercepted.
 */
package art.luxury.widgets.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose scrolling can be switched off (an empty list), and where a tap during a
 * fling stops the fling and then reaches the tapped row as a click.
 */
public class NestedScrollViewClickFixed extends NestedScrollView {
    /**
     * Read by both touch hooks; while false the view neither intercepts nor consumes, so touches
     * go straight to the children.
     */
    private boolean scrollingEnabled = true;

    public NestedScrollViewClickFixed(Context context) {
        super(context);
    }

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // stop a running fling; the down then goes on to the child as the start of a click
            stopNestedScroll();
            smoothScrollBy(0, 0);
            // The base class still sees the down, so it records the starting point it needs to
            // recognise a later drag; returning false lets the child get the down.
            super.onInterceptTouchEvent(ev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits, so a disabled view never reaches the scroller and returns false, leaving
        // the touch unconsumed.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
