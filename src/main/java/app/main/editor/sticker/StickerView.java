/*
 * Keeps its bitmaps in a chain: getShownBitmap picks the colour version or stickerBitmap,
 * renderSticker draws the effects on it into savedBitmap and sets the offset in stickerData, and
 * onDraw draws savedBitmap through stickerData's matrix. The bitmap and effect setters call
 * refresh, so savedBitmap follows their settings. Touches run as a small state machine (NONE,
 * DRAG, ZOOM, PINCH) that rebuilds the matrix from startMatrix, the matrix as the gesture began;
 * hit tests, border and handles use the shown bitmap's size, not the saved one's.
 */
package app.main.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.editor.util.PaintDefaults;

/**
 * A bitmap sticker over the photo: moved by dragging it, scaled and turned by its zoom handle or
 * by two fingers, removed by its delete handle, duplicated by a double tap. It fills its parent
 * and answers only touches that land on it or, while selected, on its handles.
 *
 * Its pixels: stickerBitmap, as given or as set by setBitmapSticker, an optional colour version
 * (setColorBitmap), and the saved bitmap, which is
 * the shown pixels with the sticker's effects (edge blur, motion blur, focal zoom) drawn in. The
 * saved bitmap is what is drawn, at (left, top) of getStickerData() through its matrix.
 */
public class StickerView extends View {
    /**
     * When false the sticker takes no touches and draws no border or handles.
     */
    public boolean touchEnabled = true;
    public Bitmap stickerBitmap;
    public Bitmap colorBitmap;
    /**
     * Rebuilt by renderSticker from the shown bitmap; null when there is none.
     */
    public Bitmap savedBitmap;
    public final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public String label;
    public String filePath;
    /** The photo's matrix and frame bitmap the sticker was placed against (setInitialMatrix). */
    public Matrix initialMatrix;
    public Bitmap initialFrame;

    /**
     * left and top are reset to 0 on each render and then moved by the effects that spread the
     * bitmap.
     */
    private final StickerData stickerData = new StickerData();
    private boolean viewSelected;
    private StickerEventListener editModeListener;
    private TextAndStickerSelectedListener selectedListener;
    private int blurSticker;
    private float motionBlurDistance;
    private float motionBlurAngle;
    private int focalZoomHorizontal;
    private int focalZoomVertical;
    private int colorStickerIndex = -1;

    /**
     * DRAG moves by one finger, ZOOM follows the zoom handle, PINCH follows two fingers.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, PINCH = 3;
    private int touchMode = NONE;
    private float lastX, lastY;
    private float startDistance, startAngle;
    /**
     * The matrix as a gesture, rotate or flip began; ZOOM and PINCH rebuild the matrix from it on
     * each move, so rounding doesn't build up, and center() maps through it.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public StickerView(Context context, Bitmap bitmap, Bitmap colorBitmap, Bitmap deleteIcon, Bitmap zoomIcon, String label, String filePath) {
        super(context);
        this.stickerBitmap = bitmap;
        this.colorBitmap = colorBitmap;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.label = label;
        this.filePath = filePath;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3.0F);
        borderPaint.setColor(PaintDefaults.strokeColor);
        borderPaint.setPathEffect(PaintDefaults.createDashEffect());
        // Fed only the down and up of a DRAG, which is enough to spot a double tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (editModeListener != null) {
                    // The plain stickerBitmap, not the colour version, goes with a copy of the
                    // matrix, so the new sticker moves apart from this one.
                    editModeListener.onAddSticker(stickerBitmap, new Matrix(stickerData.matrix));
                }
                return true;
            }
        });
        renderSticker();
    }

    /** Fills the parent, so that the sticker can be moved anywhere in it. */
    public void setupView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        renderSticker();
        invalidate();
    }

    public void setStickerViewEditModeListener(StickerEventListener listener) {
        this.editModeListener = listener;
    }

    public void setTextAndStickerSelectedListener(TextAndStickerSelectedListener listener) {
        this.selectedListener = listener;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    /** The cut-out photo of the cut mode, once committed: the frame editor edits it as the photo. */
    private boolean editable;

    public void commitChanges() {
        editable = true;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Drops the selection and any touch in progress. */
    public void clearState() {
        touchMode = NONE;
        setViewSelected(false);
    }

    /** Places the sticker with a copy of the given matrix. */
    public void setMatrix(Matrix matrix) {
        // The values are copied; the caller's matrix stays its own.
        stickerData.matrix.set(matrix);
        invalidate();
    }

    /** Turns the sticker about its centre, by degrees clockwise. */
    public void rotate(float degrees) {
        // center() maps through startMatrix, so it is brought up to date first to turn about the
        // current centre.
        startMatrix.set(stickerData.matrix);
        float[] center = center();
        stickerData.matrix.postRotate(degrees, center[0], center[1]);
        invalidate();
    }

    /** Mirrors the sticker left to right about its centre. */
    public void flip() {
        // As in rotate, startMatrix first so the centre is the current one.
        startMatrix.set(stickerData.matrix);
        float[] center = center();
        stickerData.matrix.postScale(-1.0F, 1.0F, center[0], center[1]);
        invalidate();
    }

    public void setInitialMatrix(Matrix photoMatrix, Bitmap frame) {
        this.initialMatrix = photoMatrix;
        this.initialFrame = frame;
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    public void setViewSelected(boolean selected) {
        this.viewSelected = selected;
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    /** New pixels for the sticker (an erased or warped result); the colour version is dropped. */
    public void setBitmapSticker(Bitmap bitmap) {
        this.stickerBitmap = bitmap;
        // Dropped so that the new pixels, not an old colour version, are shown.
        this.colorBitmap = null;
        refresh();
    }

    /** The sticker shown in colour; the uncoloured stickerBitmap takes the colour off again. */
    public void setColorBitmap(Bitmap bitmap) {
        // Passing stickerBitmap itself stores null, so getShownBitmap falls back to stickerBitmap
        // and colorBitmap never holds the plain pixels.
        this.colorBitmap = bitmap == stickerBitmap ? null : bitmap;
        refresh();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        this.colorStickerIndex = index;
    }

    public Bitmap getSavedStickerBitmap() {
        return savedBitmap;
    }

    /** The pixels shown before the effects: the colour version if any, else stickerBitmap. */
    public Bitmap getShownBitmap() {
        return colorBitmap != null ? colorBitmap : stickerBitmap;
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    /** Softens the sticker's edges over blur × (larger side) / 400 px; 0 keeps them sharp. */
    public void setBlurSticker(int blur) {
        this.blurSticker = blur;
        refresh();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /** Fading copies trail behind the sticker over distance × width / 20 px, at angle degrees. */
    public void setMotionBlur(float distance, float angle) {
        this.motionBlurDistance = distance;
        this.motionBlurAngle = angle;
        refresh();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /** Fading copies grow from the centre, by up to horizontal % and vertical % of the size. */
    public void setFocalZoom(int horizontal, int vertical) {
        this.focalZoomHorizontal = horizontal;
        this.focalZoomVertical = vertical;
        refresh();
    }

    /** Sets all effects at once: motion blur, focal zoom and edge blur (0s take them off). */
    public void resetTransform(float distance, float angle, int focalHorizontal, int focalVertical, int blur) {
        this.motionBlurDistance = distance;
        this.motionBlurAngle = angle;
        this.focalZoomHorizontal = focalHorizontal;
        this.focalZoomVertical = focalVertical;
        this.blurSticker = blur;
        refresh();
    }

    /** Draws the effects into the saved bitmap again and redraws. */
    public void refresh() {
        renderSticker();
        invalidate();
    }

    private void renderSticker() {
        // Effects run in a fixed order, each on the previous one's output: edge blur, motion blur,
        // then focal zoom; with none of them savedBitmap is the shown bitmap itself.
        Bitmap shown = getShownBitmap();
        stickerData.left = 0;
        stickerData.top = 0;
        if (shown == null) {
            savedBitmap = null;
            return;
        }
        Bitmap result = shown;
        if (blurSticker > 0) {
            // Integer arithmetic: blur 10 on an 800 px side gives radius 20, while blur 1 on a 300
            // px side gives 0 and leaves the edges as they are.
            result = softenEdges(result, blurSticker * Math.max(result.getWidth(), result.getHeight()) / 400);
        }
        if (motionBlurDistance > 0) {
            result = drawMotionBlur(result);
        }
        if (focalZoomHorizontal > 0 || focalZoomVertical > 0) {
            result = drawFocalZoom(result);
        }
        savedBitmap = result;
    }

    /**
     * Each pixel keeps at most the alpha of its neighbourhood's mean (a box blur of the alpha,
     * run twice), so the edges fade inwards over about the radius and no colour spills outside.
     */
    public static Bitmap softenEdges(Bitmap bitmap, int radius) {
        // Below 1 the input itself is returned, not a copy.
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] alpha = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            alpha[i] = pixels[i] >>> 24;
        }
        // Rows first, then columns over the row result: two one-dimensional passes make a square
        // box mean.
        int[] blurred = boxBlur(boxBlur(alpha, width, height, radius, true), width, height, radius, false);
        for (int i = 0; i < pixels.length; i++) {
            // Taking the minimum only lowers alpha: transparent pixels stay transparent and opaque
            // pixels near a transparent edge fade, while the colour channels stay as they were.
            int a = Math.min(alpha[i], blurred[i]);
            pixels[i] = (a << 24) | (pixels[i] & 0xFFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Mean over 2·radius+1 values along rows or columns; outside the bitmap counts as 0. */
    private static int[] boxBlur(int[] values, int width, int height, int radius, boolean rows) {
        int[] out = new int[values.length];
        int lines = rows ? height : width;
        int length = rows ? width : height;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int sum = 0;
            // The window for position 0 covers values 0 to radius; then at each position the next
            // value enters and the one leaving drops out. Example: radius 1 over 255, 255, 255
            // gives 170, 255, 170, since the sum is always divided by 3.
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                sum += values[index(line, i, width, rows)];
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, rows)] = sum / window;
                int next = i + radius + 1;
                int last = i - radius;
                if (next < length) {
                    sum += values[index(line, next, width, rows)];
                }
                if (last >= 0) {
                    sum -= values[index(line, last, width, rows)];
                }
            }
        }
        return out;
    }

    private static int index(int line, int i, int width, boolean rows) {
        return rows ? line * width + i : i * width + line;
    }

    private Bitmap drawMotionBlur(Bitmap bitmap) {
        double radians = Math.toRadians(motionBlurAngle);
        // The trail is distance twentieths of the width long. Example: distance 2, width 400 and
        // angle 0 give a 40 px trail with dx 40 and dy 0.
        float length = motionBlurDistance * bitmap.getWidth() / 20.0F;
        float dx = (float) (Math.cos(radians) * length);
        float dy = (float) (Math.sin(radians) * length);
        // left and top are 0 or negative; the bitmap is drawn at -left, -top and stickerData's
        // offset moves back by the same amount, so the sticker stays where it was. In the example
        // left is -40, the copies land at x 0 to 35 and the sticker itself at 40.
        float left = Math.min(0, -dx);
        float top = Math.min(0, -dy);
        // The + 1 covers the fraction lost when the size is truncated to int.
        Bitmap result = Bitmap.createBitmap((int) (bitmap.getWidth() + Math.abs(dx)) + 1, (int) (bitmap.getHeight() + Math.abs(dy)) + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int copies = 8;
        // Farthest and faintest copy first so nearer ones cover it: alpha 255 × (9 - i) / 9 / 2,
        // from 14 at i = 8 up to 113 at i = 1.
        for (int i = copies; i > 0; i--) {
            paint.setAlpha(255 * (copies - i + 1) / (copies + 1) / 2);
            canvas.drawBitmap(bitmap, -left - dx * i / copies, -top - dy * i / copies, paint);
        }
        canvas.drawBitmap(bitmap, -left, -top, null);
        // Added, not set, so the offset builds on what earlier effects gave.
        stickerData.left += left;
        stickerData.top += top;
        return result;
    }

    private Bitmap drawFocalZoom(Bitmap bitmap) {
        // Example: horizontal 20 on a 200 px wide bitmap gives maxX 1.2, width 241 and left -20.5,
        // which centres the original.
        float maxX = 1.0F + focalZoomHorizontal / 100.0F;
        float maxY = 1.0F + focalZoomVertical / 100.0F;
        int width = (int) (bitmap.getWidth() * maxX) + 1;
        int height = (int) (bitmap.getHeight() * maxY) + 1;
        float left = (bitmap.getWidth() - width) / 2.0F;
        float top = (bitmap.getHeight() - height) / 2.0F;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        int copies = 6;
        for (int i = copies; i > 0; i--) {
            // Each copy is scaled about the bitmap's centre, from the full maximum at i = 6 down
            // to one sixth of the extra size at i = 1, then moved into the result.
            matrix.setScale(1.0F + (maxX - 1.0F) * i / copies, 1.0F + (maxY - 1.0F) * i / copies, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
            matrix.postTranslate(-left, -top);
            paint.setAlpha(255 * (copies - i + 1) / (copies + 1) / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.drawBitmap(bitmap, -left, -top, null);
        stickerData.left += left;
        stickerData.top += top;
        return result;
    }

    /** The corners of the sticker's bitmap on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        // The shown bitmap's size, not savedBitmap's, so border, handles and hit tests frame the
        // sticker without its effects' spread; with no bitmap all corners map from the origin.
        Bitmap shown = getShownBitmap();
        float w = shown == null ? 0 : shown.getWidth();
        float h = shown == null ? 0 : shown.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        stickerData.matrix.mapPoints(points);
        return points;
    }

    private boolean isInside(float x, float y) {
        Bitmap shown = getShownBitmap();
        Matrix inverse = new Matrix();
        // No bitmap, or a matrix that can't be inverted (such as a zero scale), counts as a miss.
        if (shown == null || !stickerData.matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= shown.getWidth() && point[1] <= shown.getHeight();
    }

    private boolean isOnHandle(Bitmap icon, float cx, float cy, float x, float y) {
        // A square hit box of half the icon's larger side plus 10 px, or 30 px with no icon.
        // Example: a 48 px icon reaches 34 px either side of its corner.
        float half = icon == null ? 30 : Math.max(icon.getWidth(), icon.getHeight()) / 2.0F + 10;
        return Math.abs(x - cx) <= half && Math.abs(y - cy) <= half;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a recycled bitmap would throw, so nothing is drawn then.
        if (savedBitmap == null || savedBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(stickerData.matrix);
        canvas.drawBitmap(savedBitmap, stickerData.left, stickerData.top, stickerPaint);
        canvas.restore();
        // Border and icons are drawn after restore, in view pixels, so line width and icon size
        // stay the same at any sticker scale.
        if (viewSelected && touchEnabled) {
            float[] c = corners();
            Path border = new Path();
            border.moveTo(c[0], c[1]);
            border.lineTo(c[2], c[3]);
            border.lineTo(c[4], c[5]);
            border.lineTo(c[6], c[7]);
            border.close();
            canvas.drawPath(border, borderPaint);
            if (deleteIcon != null) {
                // Delete sits on the top-left corner and zoom on the bottom-right, where
                // onTouchEvent looks for them.
                canvas.drawBitmap(deleteIcon, c[0] - deleteIcon.getWidth() / 2.0F, c[1] - deleteIcon.getHeight() / 2.0F, null);
            }
            if (zoomIcon != null) {
                canvas.drawBitmap(zoomIcon, c[4] - zoomIcon.getWidth() / 2.0F, c[5] - zoomIcon.getHeight() / 2.0F, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // The delete handle is tested first and only while selected; the sticker takes
                // itself off its parent before the editor is told.
                if (viewSelected && isOnHandle(deleteIcon, c[0], c[1], x, y)) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        parent.removeView(this);
                    }
                    if (editModeListener != null) {
                        editModeListener.onRemoveSticker(this);
                    }
                    return true;
                }
                // Set before the zoom handle test because center() maps through startMatrix.
                startMatrix.set(stickerData.matrix);
                if (viewSelected && isOnHandle(zoomIcon, c[4], c[5], x, y)) {
                    touchMode = ZOOM;
                    float[] center = center();
                    startDistance = distance(center[0], center[1], x, y);
                    startAngle = angle(center[0], center[1], x, y);
                    return true;
                }
                // The view fills its parent, so a down outside the sticker returns false and the
                // parent offers it to the views beneath.
                if (!isInside(x, y)) {
                    return false;
                }
                touchMode = DRAG;
                lastX = x;
                lastY = y;
                // Selects first, then feeds the detector the down, which it pairs with a later up
                // to spot a double tap.
                select();
                gestureDetector.onTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to PINCH from the matrix at that moment; further
                // fingers change nothing.
                if (event.getPointerCount() == 2) {
                    touchMode = PINCH;
                    startMatrix.set(stickerData.matrix);
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    stickerData.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (touchMode == ZOOM) {
                    float[] center = center();
                    // Scales by the finger's distance from the centre and turns by its change of
                    // angle. Example: from 100 px at 45° to 150 px at 90° gives 1.5 times and 45°
                    // clockwise.
                    transformFrom(startMatrix, distance(center[0], center[1], x, y), angle(center[0], center[1], x, y), center[0], center[1]);
                } else if (touchMode == PINCH && event.getPointerCount() >= 2) {
                    float[] center = center();
                    // The pinch scales and turns about the sticker's centre, not the fingers'
                    // midpoint.
                    transformFrom(startMatrix, distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)), angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)), center[0], center[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting any finger ends the gesture, so the finger left down doesn't drag until a
            // new touch starts.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == DRAG) {
                    gestureDetector.onTouchEvent(event);
                }
                touchMode = NONE;
                break;
        }
        return true;
    }

    /**
     * Order: this sticker selects itself, then the shared listener deselects the others, then the
     * editor hears of it.
     */
    private void select() {
        setViewSelected(true);
        if (selectedListener != null) {
            selectedListener.onStickerSelected(this);
        }
        if (editModeListener != null) {
            editModeListener.onSelectSticker(this);
        }
    }

    private void transformFrom(Matrix start, float distance, float angle, float px, float py) {
        stickerData.matrix.set(start);
        // A finger exactly on the centre gives startDistance 0; scaling is then skipped to avoid
        // dividing by zero.
        if (startDistance > 0) {
            float scale = distance / startDistance;
            stickerData.matrix.postScale(scale, scale, px, py);
        }
        // Angles wrap at ±180°, so a change from 170° to -170° gives -340°, the same turn as +20°.
        stickerData.matrix.postRotate(angle - startAngle, px, py);
    }

    private float[] center() {
        Bitmap shown = getShownBitmap();
        // The centre of the shown bitmap, mapped through startMatrix; during ZOOM that matrix is
        // fixed, so the pivot stays put.
        float[] point = {shown == null ? 0 : shown.getWidth() / 2.0F, shown == null ? 0 : shown.getHeight() / 2.0F};
        startMatrix.mapPoints(point);
        return point;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** What a sticker reports to its editor. */
    public interface StickerEventListener {
        /** A copy is asked for (double tap): the bitmap and a copy of the sticker's matrix. */
        void onAddSticker(Bitmap bitmap, Matrix matrix);

        void onSelectSticker(StickerView stickerView);

        /** The sticker took itself off its parent (delete handle). */
        void onRemoveSticker(StickerView stickerView);
    }

    /** Lets the layer holding text and bitmap stickers keep one of them selected. */
    public interface TextAndStickerSelectedListener {
        void onStickerSelected(View sticker);
    }
}
