package app.common.editor.motion.listener;

import android.graphics.Bitmap;

/**
 * Result of a tool fragment opened over the editor: the edited bitmap, or the tool closed.
 */
public interface EditResultListener {

    void onBitmapReady(Bitmap bitmap);

    void onFinish(boolean finished);
}
