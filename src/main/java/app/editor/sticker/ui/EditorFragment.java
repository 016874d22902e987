/*
 * Takes a fragment out of its parent manager on request.
 */
package app.editor.sticker.ui;

import androidx.fragment.app.Fragment;

/** A sticker editor shown over the screen; back dismisses it. */
public class EditorFragment extends Fragment {
    public void dismissEditor() {
        // A fragment that is not added has no parent manager to ask, so nothing happens then.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
