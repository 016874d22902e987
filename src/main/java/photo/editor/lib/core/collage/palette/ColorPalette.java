/*
 * One static array shared by all callers; it is neither final nor copied, so a change made
 * anywhere is seen everywhere.
 */
package photo.editor.lib.core.collage.palette;

/** Colours offered for the collage's cell lines. */
public class ColorPalette {
    public static int[] colors = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFFB8C00};
}
