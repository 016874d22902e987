/*
 * Holds references to cell corner points, not copies, so moving them moves the cells. update
 * recomputes the centre that contains hit-tests against. vertical fixes the axis: a vertical
 * divider's points share x and span y.
 */
package lib.photo.grid.core.model.shape;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/** One divider of a grid page: the cell corners that lie on it move together along one axis. */
public class DragHandle {
    public final PointF center = new PointF();
    public boolean locked;
    /** Slope of the divider: 0 for a horizontal one, infinite for a vertical one. */
    public float slope;
    public final boolean vertical;
    public final List<PointF> points = new ArrayList<>();

    public DragHandle(boolean vertical) {
        this.vertical = vertical;
        this.slope = vertical ? Float.POSITIVE_INFINITY : 0f;
    }

    /**
     * Inclusive circle test that compares squares to avoid a square root; with centre (100,50),
     * point (103,54) and radius 5, 9+16=25 <= 25 is a hit.
     */
    public boolean contains(float x, float y, float radius) {
        float dx = x - center.x;
        float dy = y - center.y;
        return dx * dx + dy * dy <= radius * radius;
    }

    /** Centre of the divider's extent. */
    public void update() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (PointF p : points) {
            // Only the coordinate along the divider sets its extent; vertical points at y 0, 200
            // and 400 put the centre at y 200.
            float along = vertical ? p.y : p.x;
            min = Math.min(min, along);
            max = Math.max(max, along);
        }
        // The fixed coordinate comes from the first point, since all points share it; an empty
        // points list throws IndexOutOfBoundsException here.
        PointF first = points.get(0);
        if (vertical) {
            center.set(first.x, (min + max) / 2f);
        } else {
            center.set((min + max) / 2f, first.y);
        }
    }
}
