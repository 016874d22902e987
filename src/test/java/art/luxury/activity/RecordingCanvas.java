/*
 * Shadows Canvas so that drawing can be inspected: it keeps its own copy of the canvas matrix and
 * clip through save and restore. Every draw passes through record, which maps the drawn box into
 * canvas coordinates and appends it to the static drawn list. Bitmap draws then go to paint, which
 * copies the bitmap's opaque pixels into the target bitmap by nearest-pixel sampling through the
 * inverted matrix. Both static lists are shared by all canvases and threads and are never emptied
 * here; tests query them through drawn(...) or clear blends themselves.
 */
package art.luxury.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The legacy canvas (the test host draws no pixels and measures no text) following its matrix and
 * clip: bitmaps are painted through the matrix, and each bitmap, text, rectangle and path drawn is
 * recorded with its place on the canvas; a bitmap drawn through a matrix also leaves its centre
 * pixel and blend mode in {@link #blends}.
 */
@Implements(Canvas.class)
public class RecordingCanvas extends ShadowLegacyCanvas {
    /**
     * Filled from whichever thread draws; iterating it requires holding its lock, as drawn(...)
     * does.
     */
    static final List<Drawn> drawn = Collections.synchronizedList(new ArrayList<>());
    /**
     * Copy-on-write, so a test can print, stream or search it while render threads are still
     * adding entries.
     */
    static final List<String> blends = new CopyOnWriteArrayList<>();
    /**
     * Transform from drawing coordinates to target pixels, tracked here next to the legacy
     * shadow's own state.
     */
    Matrix matrix = new Matrix();
    /**
     * Clip path in canvas coordinates, null until clipPath is called; it is always replaced and
     * never edited in place.
     */
    Path clip;
    /**
     * One {matrix copy, clip} pair per save, popped by restore and restoreToCount.
     */
    final ArrayDeque<Object[]> saved = new ArrayDeque<>();

    /** One draw: on a canvas (its target of width x height) a bitmap, text or shape, its paint, its box on the canvas. */
    static class Drawn {
        Canvas canvas;
        Bitmap target;
        int width;
        int height;
        Bitmap bitmap;
        /**
         * Full bitmap-to-canvas matrix, set only for bitmap draws.
         */
        Matrix matrix;
        /**
         * Destination rectangle in canvas coordinates, set only by the rectangle-destination
         * bitmap draws.
         */
        RectF dst;
        Path clip;
        /**
         * Null for text and shapes, and for bitmaps whose pixels could not be read.
         */
        Integer centre;
        String text;
        int color;
        Paint.Align align;
        Typeface typeface;
        RectF box;
    }

    /** The draws on the canvas, of the bitmap, of the text (null: any). */
    static List<Drawn> drawn(Canvas canvas, Bitmap bitmap, String text) {
        List<Drawn> found = new ArrayList<>();
        // Holding the list's lock keeps concurrent adds from breaking the loop.
        synchronized (drawn) {
            for (Drawn d : drawn) {
                if ((canvas == null || d.canvas == canvas) && (bitmap == null || d.bitmap == bitmap)
                        && (text == null || text.equals(d.text))) {
                    found.add(d);
                }
            }
        }
        return found;
    }

    @Implementation
    protected void setMatrix(Matrix m) {
        // Stores a copy, so later changes to the caller's Matrix do not move later draws; null
        // resets to identity.
        matrix = m == null ? new Matrix() : new Matrix(m);
    }

    @Implementation
    protected void concat(Matrix m) {
        if (m != null) {
            // Pre-concatenation applies m to drawn points first and the existing transform after,
            // matching Canvas.concat.
            matrix.preConcat(m);
        }
    }

    @Implementation
    @Override
    protected void translate(float dx, float dy) {
        matrix.preTranslate(dx, dy);
        super.translate(dx, dy);
    }

    @Implementation
    @Override
    protected void scale(float sx, float sy) {
        matrix.preScale(sx, sy);
        super.scale(sx, sy);
    }

    @Implementation
    @Override
    protected int save() {
        // Saving the clip by reference is enough, because clipPath always assigns a new Path.
        saved.push(new Object[]{new Matrix(matrix), clip});
        return super.save();
    }

    @Implementation
    protected int saveLayer(float l, float t, float r, float b, Paint paint, int flags) {
        // Treated as a plain save: the layer and its paint are not modelled, only the matrix and
        // clip to restore.
        return save();
    }

    @Implementation
    @Override
    protected void restore() {
        pop();
        super.restore();
    }

    @Implementation
    @Override
    protected void restoreToCount(int count) {
        // Canvas.save returns the count to pass here; after two saves (returning 1 and 2), a count
        // of 1 pops while size ≥ 1, so both entries go, and a count of 2 pops only one.
        while (saved.size() >= count && !saved.isEmpty()) {
            pop();
        }
        super.restoreToCount(count);
    }

    void pop() {
        // An unmatched restore leaves the current matrix and clip as they are.
        if (!saved.isEmpty()) {
            Object[] top = saved.pop();
            matrix = (Matrix) top[0];
            clip = (Path) top[1];
        }
    }

    @Implementation
    protected boolean clipPath(Path path) {
        // The path is stored in canvas coordinates and replaces any earlier clip rather than
        // intersecting with it.
        clip = new Path();
        clip.addPath(path, matrix);
        return true;
    }

    Drawn record(Bitmap bitmap, String text, Paint paint, RectF box, Matrix through) {
        Drawn d = new Drawn();
        d.canvas = realCanvas;
        // The legacy shadow's private targetBitmap, read by reflection; it is null for a canvas
        // without a bitmap, which gives width and height 0.
        d.target = ReflectionHelpers.getField(this, "targetBitmap");
        d.width = d.target == null ? 0 : d.target.getWidth();
        d.height = d.target == null ? 0 : d.target.getHeight();
        d.bitmap = bitmap;
        d.text = text;
        d.clip = clip;
        // Without a paint, colour stays 0 and align and typeface stay null.
        if (paint != null) {
            d.color = paint.getColor();
            d.align = paint.getTextAlign();
            d.typeface = paint.getTypeface();
        }
        // A copy is mapped, so the caller's rectangle is untouched; mapRect yields axis-aligned
        // bounds in canvas coordinates.
        d.box = new RectF(box);
        through.mapRect(d.box);
        drawn.add(d);
        return d;
    }

    @Implementation
    @Override
    protected void drawText(String text, float x, float y, Paint paint) {
        // The host measures no text, so only the zero-size anchor point is recorded.
        record(null, text, paint, new RectF(x, y, x, y), matrix);
        super.drawText(text, x, y, paint);
    }

    @Implementation
    @Override
    protected void drawRect(float left, float top, float right, float bottom, Paint paint) {
        record(null, null, paint, new RectF(left, top, right, bottom), matrix);
        super.drawRect(left, top, right, bottom, paint);
    }

    @Implementation
    protected void drawRect(RectF rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    @Implementation
    @Override
    protected void drawPath(Path path, Paint paint) {
        RectF bounds = new RectF();
        // Exact bounds of the path in its own coordinates; record maps them.
        path.computeBounds(bounds, true);
        record(null, null, paint, bounds, matrix);
        super.drawPath(path, paint);
    }

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, Matrix m, Paint paint) {
        Matrix through = new Matrix(m);
        // postConcat applies the bitmap's matrix first and the canvas matrix after it.
        through.postConcat(matrix);
        Drawn d = paint(bitmap, paint, through);
        // Only bitmaps whose pixels could be read leave a blend entry, e.g. "ff00ff00 SCREEN", or
        // "null" in place of the mode when there is no paint.
        if (d.centre != null) {
            blends.add(Integer.toHexString(d.centre) + " " + (paint == null ? null : paint.getBlendMode()));
        }
    }

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        Matrix through = new Matrix(matrix);
        // Moves the bitmap's origin to (left, top) in drawing coordinates, before the canvas
        // matrix applies.
        through.preTranslate(left, top);
        paint(bitmap, paint, through);
    }

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        // A null src means the whole bitmap.
        Rect from = src != null ? src : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix through = new Matrix();
        // FILL stretches src onto dst in each axis separately: a 10 × 10 source drawn into (0, 0,
        // 20, 40) is scaled by 2 and 4.
        through.setRectToRect(new RectF(from), dst, Matrix.ScaleToFit.FILL);
        through.postConcat(matrix);
        Drawn d = paint(bitmap, paint, through);
        // dst is kept mapped through the canvas matrix alone, without the source-to-destination
        // scaling.
        d.dst = new RectF(dst);
        matrix.mapRect(d.dst);
    }

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        drawBitmap(bitmap, src, new RectF(dst), paint);
    }

    /** Records the bitmap and paints its opaque pixels (nearest) where the matrix puts them; with its centre pixel. */
    Drawn paint(Bitmap bitmap, Paint paint, Matrix through) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Drawn d = record(bitmap, null, paint, new RectF(0, 0, w, h), through);
        d.matrix = through;
        int[] from = new int[w * h];
        try {
            bitmap.getPixels(from, 0, w, 0, 0, w, h);
        } catch (NullPointerException e) {
            return d; // a legacy bitmap made through a matrix keeps no pixels
        }
        // Row h/2, column w/2: for 30 × 40 the index is 20 × 30 + 15 = 615, pixel (15, 20).
        d.centre = from[h / 2 * w + w / 2];
        Matrix inverse = new Matrix();
        // The mapped box is rounded outwards and cut to the target bitmap; with no target, width
        // and height are 0 and nothing gets painted.
        int x0 = Math.max(0, (int) Math.floor(d.box.left));
        int y0 = Math.max(0, (int) Math.floor(d.box.top));
        int x1 = Math.min(d.width, (int) Math.ceil(d.box.right));
        int y1 = Math.min(d.height, (int) Math.ceil(d.box.bottom));
        // Nothing is painted when the box misses the target or the matrix cannot be inverted.
        if (x1 <= x0 || y1 <= y0 || !through.invert(inverse)) {
            return d;
        }
        int[] to = new int[(x1 - x0) * (y1 - y0)];
        d.target.getPixels(to, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
        float[] v = new float[9];
        inverse.getValues(v);
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Each target pixel's centre goes back through the affine part of the inverse
                // (v[6] to v[8] are not used); under a scale of 2, target (5, 3) samples (2.75,
                // 1.75), floored to (2, 1).
                int sx = (int) Math.floor(v[0] * (x + 0.5f) + v[1] * (y + 0.5f) + v[2]);
                int sy = (int) Math.floor(v[3] * (x + 0.5f) + v[4] * (y + 0.5f) + v[5]);
                // Source pixels with alpha 128 or more are written fully opaque with no blending;
                // fainter or off-bitmap samples leave the target pixel as it was, and the clip is
                // not applied.
                if (sx >= 0 && sy >= 0 && sx < w && sy < h && (from[sy * w + sx] >>> 24) >= 128) {
                    to[(y - y0) * (x1 - x0) + x - x0] = from[sy * w + sx] | 0xFF000000;
                }
            }
        }
        d.target.setPixels(to, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
        return d;
    }
}
