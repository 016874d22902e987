/*
 * Keeps the icon and text colour of its direct ImageView and TextView children in step with the
 * selected state. setSelected and each setter call refreshState, which picks the selected or plain
 * value for each child by type.
 */
package art.luxury.widgets.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A menu entry of an icon and a label: selected, it shows the selected icon and label colour,
 * else the plain ones.
 */
public class MenuConstrainLayout extends ConstraintLayout {
    private int resDrawableImv;
    private int resDrawableSelect;
    private int colorText;
    private int colorTextSelect;
    /**
     * False until a setter is called, so the icons and colours from the layout stay untouched
     * until then.
     */
    private boolean styled;

    public MenuConstrainLayout(Context context) {
        super(context);
    }

    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResDrawableImv(int resId) {
        this.resDrawableImv = resId;
        styled = true;
        refreshState();
    }

    public void setResDrawableSelect(int resId) {
        this.resDrawableSelect = resId;
        styled = true;
        refreshState();
    }

    public void setColorText(int color) {
        this.colorText = color;
        styled = true;
        refreshState();
    }

    public void setColorTextSelect(int color) {
        this.colorTextSelect = color;
        styled = true;
        refreshState();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshState();
    }

    /**
     * Only direct children are changed. A resource or colour of 0 counts as unset and leaves that
     * child as it is.
     */
    private void refreshState() {
        if (!styled) {
            return;
        }
        boolean selected = isSelected();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                int resId = selected ? resDrawableSelect : resDrawableImv;
                if (resId != 0) {
                    ((ImageView) child).setImageResource(resId);
                }
            } else if (child instanceof TextView) {
                int color = selected ? colorTextSelect : colorText;
                if (color != 0) {
                    ((TextView) child).setTextColor(color);
                }
            }
        }
    }
}
