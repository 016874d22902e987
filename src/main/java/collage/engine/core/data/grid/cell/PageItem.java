/*
 * Holds one page's cell array and a spacing value. mainIndex marks the main cell; it stays -1
 * until setMainIndex is called.
 */
package collage.engine.core.data.grid.cell;

/** One layout page of a collage: its cells, the layout's extra spacing and its main cell. */
public class PageItem {
    public CellItem[] cells;
    public float extra;
    public int mainIndex = -1;

    public PageItem(CellItem[] cells) {
        this.cells = cells;
    }

    public void setMainIndex(int index) {
        this.mainIndex = index;
    }

    public int getMainIndex() {
        return mainIndex;
    }
}
