/*
 * One static, mutable width shared across the process; it starts at 9 until something assigns it.
 */
package decor.canvas.core.sticker.common.config;

/** Stroke width of the single-photo collage's outline, set from the screen density. */
public class ScaleConfig {
    public static float strokeWidth = 9f;
}
