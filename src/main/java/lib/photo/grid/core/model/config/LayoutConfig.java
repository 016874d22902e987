/*
 * One static float shared by every caller, starting at 0.
 */
package lib.photo.grid.core.model.config;

/** Margin around the cells' drawing layer; the screen modes save and restore it. */
public class LayoutConfig {
    public static float margin = 0f;
}
