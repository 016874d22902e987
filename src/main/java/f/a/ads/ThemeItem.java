/*
 * The name is fixed at construction, while selected is a public flag that any holder can change.
 */
package f.a.ads;

/** An entry of a colour list: the colour as a string (#RRGGBB) and whether it is chosen. */
public class ThemeItem {
    public final String name;
    public boolean selected;

    public ThemeItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
