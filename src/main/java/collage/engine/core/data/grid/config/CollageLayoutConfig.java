/*
 * Keeps one static, mutable border width that the whole process shares.
 */
package collage.engine.core.data.grid.config;

/** The border slider's value: width of the line drawn around every cell (0 draws none). */
public class CollageLayoutConfig {
    public static float borderSpacing = 0f;
}
