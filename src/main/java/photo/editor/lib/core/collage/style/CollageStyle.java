/*
 * Two static values shared by every collage cell, starting at radius 0 and Color.WHITE.
 */
package photo.editor.lib.core.collage.style;

import android.graphics.Color;

/** Shared look of the collage cells: corner radius and the colour of the cell lines. */
public class CollageStyle {
    public static float cornerRadius = 0f;
    public static int lineColor = Color.WHITE;
}
