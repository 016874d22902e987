/*
 * A static counter that track raises by one; nothing here resets it.
 */
package editor.core.common;

/** Counts the editors' taps, the count the interstitial frequency is read from. */
public class ClickTracker {
    public static int clicks;

    public static void track() {
        clicks++;
    }
}
