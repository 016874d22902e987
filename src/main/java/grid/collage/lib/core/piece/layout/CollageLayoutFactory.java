/*
 * create takes the template codes GridTemplates lists for a photo count and turns each into a
 * Layout through build. build splits the unit square into bands, rows or, for a negative code,
 * columns, with a cell count per band. Each cell is stored as fractions in rects and as four pixel
 * corners in pointLists, in the same index order, which getNeighbors relies on. links, extra,
 * mainIndex and special keep their defaults here.
 */
package grid.collage.lib.core.piece.layout;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import shared.lib.core.kit.data.grid.GridTemplates;

/**
 * Builds the cell polygons of every layout offered for a photo count, at a given size. In scrapbook
 * mode the cells are free pieces: smaller rectangles around the grid cells' centres.
 */
public class CollageLayoutFactory {
    /**
     * Each scrapbook piece keeps this fraction of its cell's width and height, centred in the
     * cell; a 500x400 cell gives a 400x320 piece.
     */
    public static final float SCRAPBOOK_PIECE = 0.8f;

    /**
     * One entry per template code, in the order GridTemplates lists them.
     */
    public final List<Layout> layouts = new ArrayList<>();

    /** One layout: a polygon per cell, optional links, its main cell and its extra spacing. */
    public static class Layout {
        public final List<PointF[]> pointLists = new ArrayList<>();
        public final List<PieceLink> links = new ArrayList<>();
        public final List<RectCell> rects = new ArrayList<>();
        public float extra = 0f;
        /**
         * -1 means no main cell; build leaves it at that.
         */
        public int mainIndex = -1;
        public boolean special = false;

        public boolean isSpecial() {
            return special;
        }

        public int getMainIndex() {
            return mainIndex;
        }

        /** Indices of the cells that share an edge with cell index. */
        public int[] getNeighbors(int index) {
            // Linear scan over all cells; adjacency comes only from touches, so cells that meet at
            // a single corner are not neighbours.
            List<Integer> found = new ArrayList<>();
            RectCell a = rects.get(index);
            for (int i = 0; i < rects.size(); i++) {
                if (i != index && rects.get(i).touches(a)) {
                    found.add(i);
                }
            }
            // Filled in scan order, so neighbours come back in ascending index; a cell with no
            // neighbours gives an empty array.
            int[] result = new int[found.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = found.get(i);
            }
            return result;
        }
    }

    /** A grid cell as fractions of the layout (0..1). */
    public static class RectCell {
        public final float left;
        public final float top;
        public final float right;
        public final float bottom;

        public RectCell(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public boolean touches(RectCell o) {
            // A shared vertical edge: one cell's right matches the other's left within 1e-4, and
            // their vertical spans overlap by a positive amount. The tolerance absorbs rounding
            // between fractions computed with different divisors, as in bands with 2 and 4 cells.
            boolean vertical = (Math.abs(right - o.left) < 1e-4f || Math.abs(left - o.right) < 1e-4f)
                    && top < o.bottom && o.top < bottom;
            // The same test across a horizontal edge, with horizontal overlap required.
            boolean horizontal = (Math.abs(bottom - o.top) < 1e-4f || Math.abs(top - o.bottom) < 1e-4f)
                    && left < o.right && o.left < right;
            return vertical || horizontal;
        }
    }

    public static CollageLayoutFactory create(Context context, int count, int width, int height, boolean scrapbook) {
        CollageLayoutFactory factory = new CollageLayoutFactory();
        // The count is clamped to 1..layouts.length, so 0 or a negative count uses the one-photo
        // templates and a larger count uses the last entry; with 9 entries, count 12 reads index
        // 8.
        int[] codes = GridTemplates.layouts[Math.max(1, Math.min(count, GridTemplates.layouts.length)) - 1];
        for (int code : codes) {
            factory.layouts.add(build(code, width, height, scrapbook));
        }
        return factory;
    }

    public static Layout build(int code, int width, int height, boolean scrapbook) {
        Layout layout = new Layout();
        int[] rows = GridTemplates.rows(code);
        // The sign only chooses the orientation here; rows receives the signed code.
        boolean columns = code < 0;
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r]; c++) {
                // a spans the bands (rows.length of them), and b spans the cells inside band r
                // (rows[r] of them). For rows {1, 2}, band 1 holds cells with b 0..0.5 and 0.5..1,
                // both with a 0.5..1.
                float a0 = (float) r / rows.length;
                float a1 = (float) (r + 1) / rows.length;
                float b0 = (float) c / rows[r];
                float b1 = (float) (c + 1) / rows[r];
                // For columns the band fraction becomes x and the in-band fraction y, swapping the
                // axes.
                RectCell cell = columns ? new RectCell(a0, b0, a1, b1) : new RectCell(b0, a0, b1, a1);
                layout.rects.add(cell);
                // Pixel corners are the fractions scaled by the size; in a 1000x800 layout, cell
                // (0.5, 0, 1, 0.5) spans 500,0 to 1000,400.
                float l = cell.left * width;
                float t = cell.top * height;
                float rr = cell.right * width;
                float b = cell.bottom * height;
                // Shrinks about the centre: the cell 500,0..1000,400 becomes 550,40..950,360.
                // rects keeps the full cell.
                if (scrapbook) {
                    float cx = (l + rr) / 2f;
                    float cy = (t + b) / 2f;
                    float hw = (rr - l) * SCRAPBOOK_PIECE / 2f;
                    float hh = (b - t) * SCRAPBOOK_PIECE / 2f;
                    l = cx - hw;
                    rr = cx + hw;
                    t = cy - hh;
                    b = cy + hh;
                }
                // Corners go top-left, top-right, bottom-right, bottom-left.
                layout.pointLists.add(new PointF[]{new PointF(l, t), new PointF(rr, t), new PointF(rr, b), new PointF(l, b)});
            }
        }
        return layout;
    }
}
