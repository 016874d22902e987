/*
 * Declares the callback an editor tool fragment uses to hand back a finished bitmap with onSave or
 * to report closing with onBack.
 */
package app.main.editor.callback;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/** A tool screen of the editor, which reports through an EditorCallback. */
public class EditorActions extends Fragment {
    public interface EditorCallback {
        /** The tool closed; saved tells whether a result was handed on before. */
        void onBack(boolean saved);

        void onSave(Bitmap bitmap);
    }
}
