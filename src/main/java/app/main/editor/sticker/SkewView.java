/*
 * Holds four corner points in the bitmap's own pixels and derives from them a perspective warp of
 * the bitmap's rectangle. onDraw shows the warped bitmap through the sticker's matrix and offset;
 * a touch moves the corner it lands on, found by mapping the finger back through the same
 * transforms; getSourceBitmap renders the warp into a new bitmap. The corners start on the
 * bitmap's edges, and reset puts them back there.
 */
package app.main.editor.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Perspective (skew) editing of a sticker: the sticker's bitmap drawn where the sticker is, with
 * a handle on each corner; dragging a corner warps the bitmap. getSourceBitmap() is the warped
 * bitmap, to become the sticker's new source.
 */
public class SkewView extends View {

    /**
     * Handles are drawn with half this radius (12 px) and can be grabbed within twice it (48 px)
     * of a corner, in screen pixels.
     */
    private static final float HANDLE_RADIUS = 24f;

    private final Bitmap source;
    private final Matrix stickerMatrix = new Matrix();
    /**
     * The offset at which StickerView draws its saved bitmap, copied once so the warp lines up
     * with the sticker on screen.
     */
    private final float left;
    private final float top;
    /** Corners in the bitmap's own coordinates: top left, top right, bottom right, bottom left. */
    private final float[] corners = new float[8];
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the corner being dragged, 0-3 in the order of corners, or -1 for none.
     */
    private int dragged = -1;

    public SkewView(Context context, StickerView sticker, Bitmap bitmap) {
        super(context);
        this.source = bitmap;
        StickerData data = sticker.getStickerData();
        stickerMatrix.set(data.getMatrix());
        left = data.left;
        top = data.top;
        handlePaint.setColor(0xFFE91E63);
        reset();
    }

    public void reset() {
        float w = source.getWidth();
        float h = source.getHeight();
        // The corners of the unwarped rectangle, so the warp starts as the identity.
        float[] start = {0, 0, w, 0, w, h, 0, h};
        System.arraycopy(start, 0, corners, 0, 8);
        invalidate();
    }

    /** The warp from the bitmap's rectangle to the dragged corners. */
    public Matrix getWarpMatrix() {
        float w = source.getWidth();
        float h = source.getHeight();
        Matrix warp = new Matrix();
        // Four point pairs give a perspective mapping that sends each rectangle corner to its
        // dragged position.
        warp.setPolyToPoly(new float[]{0, 0, w, 0, w, h, 0, h}, 0, corners, 0, 4);
        return warp;
    }

    /** The warped bitmap, cut to the corners' bounds. */
    public Bitmap getSourceBitmap() {
        RectF bounds = new RectF();
        Matrix warp = getWarpMatrix();
        // Dragged corners can leave the rectangle, so the bounds may start below 0; translating by
        // -left and -top moves the warped image into the result. Example: a top-left corner
        // dragged to (-20, 0) gives bounds.left -20 and shifts the drawing 20 px right.
        warp.mapRect(bounds, new RectF(0, 0, source.getWidth(), source.getHeight()));
        // At least 1 px each way, since Bitmap.createBitmap rejects a zero size, as when all
        // corners meet.
        int width = Math.max(1, Math.round(bounds.width()));
        int height = Math.max(1, Math.round(bounds.height()));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        warp.postTranslate(-bounds.left, -bounds.top);
        new Canvas(result).drawBitmap(source, warp, bitmapPaint);
        return result;
    }

    /** Screen coordinates of the bitmap's own point (x, y). */
    private float[] toScreen(float x, float y) {
        // The offset first, then the sticker's matrix: the same order onDraw uses, so the handles
        // sit on the drawn corners.
        float[] point = {x + left, y + top};
        stickerMatrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(stickerMatrix);
        canvas.translate(left, top);
        canvas.drawBitmap(source, getWarpMatrix(), bitmapPaint);
        canvas.restore();
        for (int i = 0; i < 4; i++) {
            float[] p = toScreen(corners[2 * i], corners[2 * i + 1]);
            canvas.drawCircle(p[0], p[1], HANDLE_RADIUS / 2, handlePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                // No break: where handles overlap, the highest index in range wins.
                for (int i = 0; i < 4; i++) {
                    float[] p = toScreen(corners[2 * i], corners[2 * i + 1]);
                    if (Math.hypot(p[0] - event.getX(), p[1] - event.getY()) <= HANDLE_RADIUS * 2) {
                        dragged = i;
                    }
                }
                // Returning false for a touch away from the handles means the rest of that gesture
                // is not delivered to this view.
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    Matrix inverse = new Matrix();
                    stickerMatrix.invert(inverse);
                    float[] p = {event.getX(), event.getY()};
                    inverse.mapPoints(p);
                    // The inverse of toScreen: undo the sticker's matrix, then take off the
                    // offset.
                    corners[2 * dragged] = p[0] - left;
                    corners[2 * dragged + 1] = p[1] - top;
                    invalidate();
                }
                return true;
            // Up, cancel and any other action end the drag.
            default:
                dragged = -1;
                return true;
        }
    }
}
