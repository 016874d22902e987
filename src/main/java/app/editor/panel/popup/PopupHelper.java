/*
 * Each helper closes at most one thing and reports whether it did, so the back handler can try
 * them in turn and stop at the first true.
 */
package app.editor.panel.popup;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Back-press helpers: close an open popup fragment or dialog, or deselect a decoration. */
public class PopupHelper {

    /** Closes the topmost popup fragment (a fragment on the back stack); true when one was closed. */
    public boolean closePopup(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The pop is queued on the fragment manager, so the count has not dropped when this
            // returns.
            activity.getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /** Dismisses a shown dialog fragment; true when one was dismissed. */
    public boolean closeDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first visible dialog in the manager's list is dismissed. Others, and hidden
            // ones, stay.
            if (fragment instanceof DialogFragment && fragment.isVisible()) {
                ((DialogFragment) fragment).dismiss();
                return true;
            }
        }
        return false;
    }

    /** Deselects a selected decoration of the container; true when one was selected. */
    public static boolean closeOverlay(FrameLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only the first selected child, by child order, is deselected. A second selected
            // child waits for the next call.
            if (child.isSelected()) {
                child.setSelected(false);
                return true;
            }
        }
        return false;
    }
}
