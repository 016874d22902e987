/*
 * Pairs two cell indices of one Layout, kept in Layout.links; both are mutable ints with no range
 * check.
 */
package grid.collage.lib.core.piece.layout;

/** A layout cell (index) that shows the photo of another cell (target). */
public class PieceLink {
    public int index;
    public int target;

    public PieceLink(int index, int target) {
        this.index = index;
        this.target = target;
    }
}
