/*
 * Holds one photo cell and everything needed to draw, hit-test and adjust it. updateShape turns
 * the layout points into the clip path and its bounds, and refresh and coverBounds derive the
 * photo matrix from those bounds. The shape must therefore be built before the matrix is reset.
 * mapDrawRect keeps drawRect in step with the matrix after every change. Grid cells draw with the
 * seven-argument draw and, when locked, keep the photo covering the cell; scrapbook pieces use the
 * five-argument draw and fit the whole photo instead. Border colour and width come from static
 * state shared by all cells.
 */
package collage.engine.core.data.grid.cell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;

import collage.engine.core.data.grid.config.CollageLayoutConfig;
import photo.editor.lib.core.collage.style.CollageStyle;

/**
 * One photo of a collage page: a polygon of the layout (grid mode) that clips its photo, or a free
 * piece with a frame and delete / scale handles (scrapbook mode). {@link #matrix} maps the photo's
 * pixels to view coordinates; the polygon's points are relative to the grid origin (offsetX,
 * offsetY).
 */
public class CellItem {
    /**
     * Zoom is capped at fillScale times this value and, unless the grid is locked, floored at
     * fillScale divided by it.
     */
    public static final float MAX_SCALE_FACTOR = 4f;
    public static final float ROTATE_STEP = 10f;
    public static final float ZOOM_STEP = 1.1f;
    /**
     * A move in applyEffect is this fraction of the cell's bounds, e.g. 20 px in a 400 px wide
     * cell.
     */
    public static final float MOVE_STEP = 0.05f;

    public PointF[] points;
    public Bitmap bitmap;
    public int[] neighbors;
    public int offsetX;
    public int offsetY;
    public boolean scrapbook;
    public int index;
    public Bitmap deleteIcon;
    public Bitmap scaleIcon;
    public int viewWidth;
    public boolean special;
    /**
     * Stays -1 unless set by the linking constructor.
     */
    public int linkTarget = -1;
    public int weight = 1;
    public int width;
    public int height;
    public float spacing;
    public float cornerRadius;
    public NinePatchDrawable frameDrawable;
    public final Matrix matrix = new Matrix();
    /**
     * Bounds of the clip path, filled by updateShape; refresh, fillScale and coverBounds size the
     * photo against it.
     */
    public final RectF bounds = new RectF();
    /**
     * Axis-aligned box of the photo after matrix, filled by mapDrawRect. When the photo is
     * rotated, this box is larger than the photo itself.
     */
    public final RectF drawRect = new RectF();
    /**
     * bounds rounded to whole pixels; contains uses it as the clip region when turning the path
     * into a region.
     */
    public final Rect touchRect = new Rect();
    public final Path path = new Path();
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** A cell whose photo is linked to another layout index (linkTarget). */
    public CellItem(PointF[] points, Bitmap bitmap, int[] neighbors, int offsetX, int offsetY, boolean scrapbook, int index,
                    boolean fromDelete, Bitmap deleteIcon, Bitmap scaleIcon, int viewWidth, boolean special, int linkTarget,
                    int width, int height, boolean keepInBounds) {
        // Weight is fixed at 1 here. linkTarget is set only after the delegate has built the shape
        // and matrix, neither of which reads it.
        this(points, bitmap, neighbors, offsetX, offsetY, scrapbook, index, fromDelete, deleteIcon, scaleIcon, viewWidth, 1,
                special, width, height, keepInBounds);
        this.linkTarget = linkTarget;
    }

    /** A cell of weight 4 (the layout's main cell) or 1. */
    public CellItem(PointF[] points, Bitmap bitmap, int[] neighbors, int offsetX, int offsetY, boolean scrapbook, int index,
                    boolean fromDelete, Bitmap deleteIcon, Bitmap scaleIcon, int viewWidth, int weight, boolean special,
                    int width, int height, boolean keepInBounds) {
        this.points = points;
        this.bitmap = bitmap;
        this.neighbors = neighbors;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scrapbook = scrapbook;
        this.index = index;
        this.deleteIcon = deleteIcon;
        this.scaleIcon = scaleIcon;
        this.viewWidth = viewWidth;
        this.weight = weight;
        this.special = special;
        this.width = width;
        this.height = height;
        linePaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStyle(Paint.Style.STROKE);
        // The selection outline width grows with the view: 1080 px wide gives 4.5 px, and below
        // 480 px it stays at 2 px.
        selectPaint.setColor(0xFFE53935);
        selectPaint.setStrokeWidth(Math.max(2f, viewWidth / 240f));
        // updateShape must come first, because refresh sizes the photo from bounds and only
        // updateShape computes them.
        updateShape(true, keepInBounds);
        refresh(keepInBounds);
    }

    /**
     * Size of the cell: the square root of the polygon's area (shoelace formula), the side of a
     * square of the same area. Spacing and handle sizes scale linearly with it.
     */
    public float getSize() {
        float sum = 0f;
        for (int i = 0; i < points.length; i++) {
            PointF a = points[i];
            PointF b = points[(i + 1) % points.length];
            // Shoelace terms; abs makes the result independent of winding order. Example: the
            // square (0,0), (100,0), (100,100), (0,100) sums to 20000, half of that is 10000, so
            // the size is 100.
            sum += a.x * b.y - b.x * a.y;
        }
        return (float) Math.sqrt(Math.abs(sum) / 2f);
    }

    /** Rounds the cell's corners, its photo's clip and its border line alike. */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        // Only the path is rebuilt; the photo's matrix is left as it is.
        updateShape(true, false);
    }

    public void setFrameDrawable(NinePatchDrawable drawable) {
        this.frameDrawable = drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Puts another photo in the cell; unless keepMatrix, the photo is fitted to fill the cell again. */
    public void setBitmap(Bitmap newBitmap, boolean keepMatrix, boolean keepInBounds) {
        this.bitmap = newBitmap;
        if (!keepMatrix) {
            // With keepMatrix neither matrix nor drawRect is touched, so drawRect describes the
            // old photo until the next mapDrawRect.
            refresh(keepInBounds);
        }
    }

    public void refresh() {
        refresh(false);
    }

    /** Resets the photo: it fills the cell (grid) or sits at the piece's place (scrapbook). */
    public void refresh(boolean keepInBounds) {
        matrix.reset();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Grid cells cover the cell (larger ratio, photo may be cropped); scrapbook pieces fit
        // (smaller ratio, whole photo shown). Example: a 600x600 photo in 300x200 bounds scales by
        // 0.5 to 300x300 in grid mode and by 1/3 to 200x200 in scrapbook mode. Either result is
        // then centred on bounds.
        float scale = scrapbook ? Math.min(bounds.width() / bw, bounds.height() / bh)
                : Math.max(bounds.width() / bw, bounds.height() / bh);
        matrix.postScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - bw * scale / 2f, bounds.centerY() - bh * scale / 2f);
        mapDrawRect();
    }

    /** Copies the photo's matrix values into values. */
    public void getMatrixValues(float[] values) {
        matrix.getValues(values);
    }

    public void setSpacing(float spacing, int width, int height) {
        // Stored only; the inset appears at the next updateShape call.
        this.spacing = spacing;
    }

    /** Rebuilds the clip polygon from the points, the offset, the spacing and the corner radius. */
    public void updateShape(boolean changed, boolean keepInBounds) {
        path.reset();
        RectF raw = new RectF();
        for (int i = 0; i < points.length; i++) {
            float x = points[i].x + offsetX;
            float y = points[i].y + offsetY;
            if (i == 0) {
                raw.set(x, y, x, y);
            } else {
                raw.union(x, y);
            }
        }
        // Centre of the box around the offset vertices, the point every vertex is pulled towards.
        float cx = raw.centerX();
        float cy = raw.centerY();
        float[] xy = new float[points.length * 2];
        // The pull is per axis and capped at the vertex's distance to the centre, so no vertex
        // passes it. Example: vertex (0, 0), centre (50, 30) and spacing 10 give (10, 10); spacing
        // 40 gives (40, 30).
        for (int i = 0; i < points.length; i++) {
            float x = points[i].x + offsetX;
            float y = points[i].y + offsetY;
            // each vertex moves towards the centre by the spacing
            xy[2 * i] = x + Math.signum(cx - x) * Math.min(spacing, Math.abs(cx - x));
            xy[2 * i + 1] = y + Math.signum(cy - y) * Math.min(spacing, Math.abs(cy - y));
        }
        for (int i = 0; i < points.length; i++) {
            // a corner is cut at up to cornerRadius along both sides and rounded through the vertex
            float x = xy[2 * i];
            float y = xy[2 * i + 1];
            // Indices of the previous and next vertex, wrapping around the polygon.
            int p = (i + points.length - 1) % points.length;
            int n = (i + 1) % points.length;
            float before = cornerStep(x, y, xy[2 * p], xy[2 * p + 1]);
            float after = cornerStep(x, y, xy[2 * n], xy[2 * n + 1]);
            // ax, ay is where the rounding starts on the side coming from the previous vertex. A
            // radius of 0 puts it on the vertex itself, giving sharp corners.
            float ax = x + (xy[2 * p] - x) * before;
            float ay = y + (xy[2 * p + 1] - y) * before;
            if (i == 0) {
                path.moveTo(ax, ay);
            } else {
                path.lineTo(ax, ay);
            }
            // The curve uses the vertex as control point and ends on the side towards the next
            // vertex; the next iteration's lineTo continues along that side.
            path.quadTo(x, y, x + (xy[2 * n] - x) * after, y + (xy[2 * n + 1] - y) * after);
        }
        path.close();
        // Exact bounds of the rounded, inset shape; the photo is fitted to these, not to the raw
        // points.
        path.computeBounds(bounds, true);
        bounds.round(touchRect);
    }

    /** The part of the side from (x, y) to (toX, toY) a corner of cornerRadius takes: at most half. */
    public float cornerStep(float x, float y, float toX, float toY) {
        float length = (float) Math.hypot(toX - x, toY - y);
        // Example: a side of 100 with radius 20 gives 0.2. Radius 80 is capped at half the side,
        // giving 0.5, so two neighbouring corners meet at most in the middle. A zero-length side
        // gives 0.
        return length == 0 ? 0 : Math.min(cornerRadius, length / 2f) / length;
    }

    /** After the shape changed, or while the grid is locked, the photo is brought back to cover its cell. */
    public void updateMatrix(boolean changed, boolean keepInBounds) {
        // Scrapbook pieces are never pushed back. Grid cells are covered again only when the shape
        // changed or the grid is locked.
        if ((changed || keepInBounds) && !scrapbook) {
            coverBounds();
        }
        mapDrawRect();
    }

    public void setPoints(PointF[] newPoints, boolean keepInBounds) {
        this.points = newPoints;
        // The shape is rebuilt first so that coverBounds in updateMatrix works against the new
        // bounds.
        updateShape(true, keepInBounds);
        updateMatrix(true, keepInBounds);
    }

    /** Places the cell in a rebuilt layout (ratio or size change). */
    public void layoutCell(PointF[] newPoints, int[] newNeighbors, int offsetX, int offsetY, boolean scrapbook, int index,
                           int width, int height, boolean keepInBounds) {
        this.points = newPoints;
        // null keeps the previous neighbors.
        if (newNeighbors != null) {
            this.neighbors = newNeighbors;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scrapbook = scrapbook;
        this.index = index;
        this.width = width;
        this.height = height;
        updateShape(true, keepInBounds);
        // refresh resets the matrix, so any zoom, turn or move the user made is lost.
        refresh(keepInBounds);
    }

    public void draw(Canvas canvas, int width, int height, int saveCount, boolean selected, boolean forExport, boolean single) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Path shape = path;
        // The clip is undone before the border is drawn, so the stroke, which is centred on the
        // path, is not cut in half.
        canvas.save();
        canvas.clipPath(shape);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        canvas.restore();
        // Border width and colour are static and shared by every cell; a width of 0 draws no
        // border.
        if (CollageLayoutConfig.borderSpacing > 0) {
            linePaint.setColor(CollageStyle.lineColor);
            linePaint.setStrokeWidth(CollageLayoutConfig.borderSpacing);
            canvas.drawPath(shape, linePaint);
        }
    }

    /** Scrapbook drawing: frame, photo, and for the selected piece its delete and scale handles. */
    public void draw(Canvas canvas, int width, int height, boolean selected, boolean snapped) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mapDrawRect();
        if (frameDrawable != null) {
            canvas.save();
            // Under the photo's matrix the frame is laid out in photo pixels and follows its scale
            // and turn. It is drawn before the photo so the photo covers its middle.
            canvas.concat(matrix);
            // The frame reaches 3 % of the longer side beyond each edge: a 1000x800 photo gives
            // pad 30 and frame bounds -30..1030 by -30..830.
            int pad = Math.round(Math.max(bitmap.getWidth(), bitmap.getHeight()) * 0.03f);
            frameDrawable.setBounds(-pad, -pad, bitmap.getWidth() + pad, bitmap.getHeight() + pad);
            frameDrawable.draw(canvas);
            canvas.restore();
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (selected) {
            // Mapped corners follow rotation and flips, so the outline is built as a path through
            // them.
            float[] corners = mappedCorners();
            Path outline = new Path();
            outline.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                outline.lineTo(corners[i], corners[i + 1]);
            }
            outline.close();
            // The outline takes one of two fixed colours depending on snapped.
            selectPaint.setColor(snapped ? 0xFF1E88E5 : 0xFFE53935);
            canvas.drawPath(outline, selectPaint);
            if (deleteIcon != null) {
                // Each icon is centred on its corner: delete on the mapped top-left, scale on the
                // mapped bottom-right. These are the same points the handle hit tests use.
                canvas.drawBitmap(deleteIcon, corners[0] - deleteIcon.getWidth() / 2f, corners[1] - deleteIcon.getHeight() / 2f, null);
            }
            if (scaleIcon != null) {
                canvas.drawBitmap(scaleIcon, corners[4] - scaleIcon.getWidth() / 2f, corners[5] - scaleIcon.getHeight() / 2f, null);
            }
        }
    }

    public boolean contains(float x, float y) {
        if (!scrapbook) {
            // Grid test: the path becomes a region clipped to touchRect, and the touch coordinates
            // are truncated to whole pixels.
            Region clip = new Region(touchRect);
            Region region = new Region();
            region.setPath(path, clip);
            return region.contains((int) x, (int) y);
        }
        if (bitmap == null) {
            return false;
        }
        // Scrapbook test: the touch is mapped back into photo pixels, so rotated and scaled pieces
        // are hit exactly. A matrix that can't be inverted, e.g. at zero scale, counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /**
     * The context menu's actions: 0 fit, 1 centre (fill), 2 rotate right, 3 rotate left, 4 flip
     * horizontally, 5 flip vertically, 6 / 7 rotate by -10 / +10 degrees, 8 / 9 zoom in / out, 10-13
     * move left / right / up / down. Returns the limit met: 1 max zoom, 2 min zoom, 3 left, 4 right,
     * 5 top, 6 bottom, else 0.
     */
    public int applyEffect(int action, boolean keepInBounds) {
        if (bitmap == null) {
            return 0;
        }
        // The pivot is taken once, from the matrix as it was before the action.
        float[] c = getCenter();
        int limit = 0;
        switch (action) {
            case 0: {
                // Fit uses the smaller ratio, so the whole photo is inside the bounds, and centres
                // it. It is the one action excluded from coverBounds below, so it can leave gaps
                // even in a locked grid.
                matrix.reset();
                float bw = bitmap.getWidth();
                float bh = bitmap.getHeight();
                float s = Math.min(bounds.width() / bw, bounds.height() / bh);
                matrix.postScale(s, s);
                matrix.postTranslate(bounds.centerX() - bw * s / 2f, bounds.centerY() - bh * s / 2f);
                break;
            }
            case 1:
                refresh(keepInBounds);
                break;
            case 2:
                matrix.postRotate(90, c[0], c[1]);
                break;
            case 3:
                matrix.postRotate(-90, c[0], c[1]);
                break;
            case 4:
                matrix.postScale(-1, 1, c[0], c[1]);
                break;
            case 5:
                matrix.postScale(1, -1, c[0], c[1]);
                break;
            case 6:
                matrix.postRotate(-ROTATE_STEP, c[0], c[1]);
                break;
            case 7:
                matrix.postRotate(ROTATE_STEP, c[0], c[1]);
                break;
            case 8:
                // Example: fillScale 0.5 caps the scale at 2.0. At 1.9 the next step would reach
                // 2.09, so nothing changes and 1 is returned.
                if (getScale() * ZOOM_STEP > fillScale() * MAX_SCALE_FACTOR) {
                    limit = 1;
                } else {
                    matrix.postScale(ZOOM_STEP, ZOOM_STEP, c[0], c[1]);
                }
                break;
            case 9:
                // A locked grid cell can't zoom below its fill scale; the 0.999 leaves room for
                // float error. Otherwise the floor is fillScale / 4.
                if (keepInBounds && !scrapbook && getScale() / ZOOM_STEP < fillScale() * 0.999f) {
                    limit = 2;
                } else if (getScale() / ZOOM_STEP < fillScale() / MAX_SCALE_FACTOR) {
                    limit = 2;
                } else {
                    matrix.postScale(1 / ZOOM_STEP, 1 / ZOOM_STEP, c[0], c[1]);
                }
                break;
            case 10:
                // translate returns false when coverBounds had to pull the photo back; that turns
                // into this side's limit code.
                limit = translate(-bounds.width() * MOVE_STEP, 0, keepInBounds) ? 0 : 3;
                break;
            case 11:
                limit = translate(bounds.width() * MOVE_STEP, 0, keepInBounds) ? 0 : 4;
                break;
            case 12:
                limit = translate(0, -bounds.height() * MOVE_STEP, keepInBounds) ? 0 : 5;
                break;
            case 13:
                limit = translate(0, bounds.height() * MOVE_STEP, keepInBounds) ? 0 : 6;
                break;
            default:
                break;
        }
        // Rotations and flips can uncover the cell, so a locked grid cell is covered again after
        // every action except fit.
        if (keepInBounds && !scrapbook && action != 0) {
            coverBounds();
        }
        mapDrawRect();
        return limit;
    }

    /** Centre of the photo in view coordinates. */
    public float[] getCenter() {
        // With no photo, the matrix maps the origin instead of a centre.
        float[] c = {0, 0};
        if (bitmap != null) {
            c[0] = bitmap.getWidth() / 2f;
            c[1] = bitmap.getHeight() / 2f;
        }
        matrix.mapPoints(c);
        return c;
    }

    /** The scale handle sits on the photo's bottom-right corner. */
    public boolean hitsRotateHandle(float x, float y) {
        float[] corners = mappedCorners();
        return near(x, y, corners[4], corners[5], scaleIcon);
    }

    /** The delete handle sits on the photo's top-left corner. */
    public boolean hitsDeleteHandle(float x, float y) {
        float[] corners = mappedCorners();
        return near(x, y, corners[0], corners[1], deleteIcon);
    }

    public float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Length of the matrix's first column, which rotation and flips leave unchanged, so it
        // gives the uniform zoom. Example: scale 2 then a 90 degree turn gives MSCALE_X 0 and
        // MSKEW_Y 2, so 2.
        return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
    }

    public void scale(float sx, float sy) {
        float[] c = getCenter();
        scale(sx, sy, c[0], c[1]);
    }

    public void scale(float sx, float sy, float px, float py) {
        // Unlike applyEffect and translate, scale and rotate never call coverBounds; updateMatrix
        // with keepInBounds brings a grid photo back afterwards.
        matrix.postScale(sx, sy, px, py);
        mapDrawRect();
    }

    public void rotate(float degrees) {
        float[] c = getCenter();
        matrix.postRotate(degrees, c[0], c[1]);
        mapDrawRect();
    }

    /** Moves the photo; a grid-locked photo stops where it would uncover its cell. Returns false when it was stopped. */
    public boolean translate(float dx, float dy, boolean keepInBounds) {
        matrix.postTranslate(dx, dy);
        boolean free = true;
        if (keepInBounds && !scrapbook) {
            // Example: the photo's left edge sits on bounds.left and is moved right by 20.
            // coverBounds shifts it back by 20, so false is returned and the photo stays put.
            free = !coverBounds();
        }
        mapDrawRect();
        return free;
    }

    public void recycle() {
        // Only the photo is recycled, not the icons. Both draw methods then skip this cell,
        // because they check isRecycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Scale at which the photo just fills the cell. */
    public float fillScale() {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return 1f;
        }
        // Same larger-ratio rule as refresh uses in grid mode, measured from the unscaled bitmap.
        // It is 1 when there is no usable photo.
        return Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
    }

    /** Scales up and moves the photo so its mapped rectangle covers the cell; true when anything had to change. */
    public boolean coverBounds() {
        if (bitmap == null) {
            return false;
        }
        boolean changed = false;
        mapDrawRect();
        // Scaling first makes drawRect at least as large as bounds in both directions, so
        // afterwards only one side per axis can lie inside the cell. Example: drawRect 150x300
        // against bounds 300x200 gives s = max(2, 0.67) = 2, which makes it 300x600 about its
        // centre.
        if (drawRect.width() < bounds.width() || drawRect.height() < bounds.height()) {
            float s = Math.max(bounds.width() / drawRect.width(), bounds.height() / drawRect.height());
            matrix.postScale(s, s, drawRect.centerX(), drawRect.centerY());
            mapDrawRect();
            changed = true;
        }
        float dx = 0;
        float dy = 0;
        // Example: drawRect.left 120 with bounds.left 100 gives dx = -20, moving the photo left
        // onto the edge.
        if (drawRect.left > bounds.left) {
            dx = bounds.left - drawRect.left;
        } else if (drawRect.right < bounds.right) {
            dx = bounds.right - drawRect.right;
        }
        if (drawRect.top > bounds.top) {
            dy = bounds.top - drawRect.top;
        } else if (drawRect.bottom < bounds.bottom) {
            dy = bounds.bottom - drawRect.bottom;
        }
        if (dx != 0 || dy != 0) {
            matrix.postTranslate(dx, dy);
            changed = true;
        }
        mapDrawRect();
        return changed;
    }

    public void mapDrawRect() {
        if (bitmap == null) {
            drawRect.setEmpty();
            return;
        }
        // The bitmap's full rectangle mapped through the matrix; for a turned photo, mapRect
        // yields the box around its rotated corners.
        drawRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(drawRect);
    }

    /** The photo's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    public float[] mappedCorners() {
        float w = bitmap == null ? 0 : bitmap.getWidth();
        float h = bitmap == null ? 0 : bitmap.getHeight();
        // Photo-space corners in the order top-left, top-right, bottom-right, bottom-left. With no
        // bitmap, all four map to the same point.
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        return corners;
    }

    public static boolean near(float x, float y, float cx, float cy, Bitmap icon) {
        // The hit radius is the icon's larger side, not half of it, or 24 px when there is no
        // icon. Squared distances avoid a square root. Example: a 48x48 icon accepts touches
        // within 48 px of the corner.
        float r = icon == null ? 24f : Math.max(icon.getWidth(), icon.getHeight());
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
    }
}
