/*
 * Holds at most one back action and runs it once.
 */
package app.editor.sticker.view;

/** Lets an open sticker tool take the back press first; true when it used it. */
public class StickerBackHandler {
    public Runnable onBack;

    public boolean handleBack() {
        if (onBack != null) {
            Runnable run = onBack;
            // Cleared before running, so the action fires once and may set a new action for the
            // next press.
            onBack = null;
            run.run();
            return true;
        }
        return false;
    }
}
