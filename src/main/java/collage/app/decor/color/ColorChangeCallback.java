/*
 * One method taking the picked colour as an ARGB int.
 */
package collage.app.decor.color;

/** Told the colour a colour picker now has. */
public interface ColorChangeCallback {
    void onColorChanged(int color);
}
