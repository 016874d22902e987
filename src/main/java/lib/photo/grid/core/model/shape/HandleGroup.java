/*
 * layout scans the corners for interior x values, giving vertical dividers, and y values, giving
 * horizontal ones. It makes one DragHandle per distinct value, holding every corner within EPS of
 * it, then sets enabled and each centre. A caller sets activeHandle, calls move with the drag
 * delta, then update to recentre the handles. Cells and handles share PointF objects, so handles
 * go stale if the point objects in cells are replaced, until layout runs again.
 */
package lib.photo.grid.core.model.shape;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The draggable dividers of one grid page. It holds the cells' own corner points: moving a divider
 * moves those points, and the cells then rebuild their shapes from them.
 */
public class HandleGroup {
    /**
     * Pixel tolerance for treating two coordinates as one divider and for skipping the page
     * border.
     */
    public static final float EPS = 0.5f;
    /** A cell keeps at least this fraction of the page's width (or height) while a divider moves. */
    public static final float MIN_CELL = 0.1f;

    public final ArrayList<ArrayList<PointF>> cells;
    public final int width;
    public final int height;
    public final float extra;
    public ArrayList<DragHandle> handles = new ArrayList<>();
    public boolean enabled;
    /**
     * -1 means no divider is being dragged; move ignores any index outside the list.
     */
    public int activeHandle = -1;
    public float scale;

    public HandleGroup(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, float extra) {
        this.cells = cells;
        this.width = width;
        this.height = height;
        this.extra = extra;
    }

    /** Finds the interior dividers: corner points sharing an x (vertical) or a y (horizontal) inside the page. */
    public void layout() {
        handles.clear();
        // Vertical dividers are added first, so they take the lower indices.
        collect(true);
        collect(false);
        enabled = !handles.isEmpty();
        update();
    }

    public void collect(boolean vertical) {
        List<Float> seen = new ArrayList<>();
        for (ArrayList<PointF> cell : cells) {
            for (PointF p : cell) {
                float v = vertical ? p.x : p.y;
                float edge = vertical ? width : height;
                // Skips values within EPS of a page edge and values that already have a handle;
                // with width 600, x 0.3 and 599.8 are skipped and x 300 is kept once.
                if (v <= EPS || v >= edge - EPS || containsValue(seen, v)) {
                    continue;
                }
                seen.add(v);
                DragHandle handle = new DragHandle(vertical);
                // Searches every cell, the current one included, so two separate dividers that
                // share a coordinate become one handle.
                for (ArrayList<PointF> other : cells) {
                    for (PointF q : other) {
                        if (Math.abs((vertical ? q.x : q.y) - v) < EPS) {
                            handle.points.add(q);
                        }
                    }
                }
                handles.add(handle);
            }
        }
    }

    /**
     * A tolerance search; List.contains would need exact float equality.
     */
    public static boolean containsValue(List<Float> values, float v) {
        for (float f : values) {
            if (Math.abs(f - v) < EPS) {
                return true;
            }
        }
        return false;
    }

    public void update() {
        for (DragHandle handle : handles) {
            handle.update();
        }
    }

    /** Moves the active divider across its axis, keeping every cell it borders at least MIN_CELL wide. */
    public void move(float dx, float dy) {
        if (activeHandle < 0 || activeHandle >= handles.size()) {
            return;
        }
        DragHandle handle = handles.get(activeHandle);
        boolean vertical = handle.vertical;
        // The divider's position, read from its first point.
        float current = vertical ? handle.points.get(0).x : handle.points.get(0).y;
        float lower = 0f;
        float upper = vertical ? width : height;
        // Among cells with a corner on this divider, lower becomes the largest coordinate below it
        // and upper the smallest above it, starting from the page edges.
        for (ArrayList<PointF> cell : cells) {
            boolean borders = false;
            for (PointF p : cell) {
                // PointF.equals compares coordinates, so a corner with identical coordinates in
                // another cell also counts.
                if (handle.points.contains(p)) {
                    borders = true;
                    break;
                }
            }
            if (!borders) {
                continue;
            }
            for (PointF p : cell) {
                float v = vertical ? p.x : p.y;
                if (v < current - EPS) {
                    lower = Math.max(lower, v);
                } else if (v > current + EPS) {
                    upper = Math.min(upper, v);
                }
            }
        }
        float gap = MIN_CELL * (vertical ? width : height);
        float target = current + (vertical ? dx : dy);
        // Clamps so each neighbour keeps gap pixels. Width 1000, neighbours at 200 and 700,
        // current 400, dx 350: gap is 100, so 750 clamps to 600. When the neighbours are closer
        // than two gaps, the result is lower + gap.
        target = Math.max(lower + gap, Math.min(upper - gap, target));
        // Only the coordinate across the divider changes; the centre stays stale until update
        // runs.
        for (PointF p : handle.points) {
            if (vertical) {
                p.x = target;
            } else {
                p.y = target;
            }
        }
    }
}
