/*
 * Edits a copy of a bitmap's alpha by touch: touches are mapped through the inverse of the display
 * matrix into bitmap pixels and gathered into Stroke objects, and each Stroke stamps round dabs
 * into editBitmap, clearing alpha or copying pixels back from the untouched originalBitmap.
 * Finished strokes go on an undo list; undo rebuilds editBitmap from the original and replays what
 * is left, while redo applies one stroke again on top. The history listener hears the state of
 * both lists after each change. Zoom mode instead scales and moves this view and an optional
 * second view together.
 */
package app.main.editor.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import luxury.art.baby.photo.art.R;

/**
 * Erases a sticker's pixels with a round brush, or brings them back (redraw), or zooms and pans
 * the view (zoom). Each stroke can be undone and redone. The brush size is its diameter in bitmap
 * pixels; hardness (0-100) is the share of the radius erased fully, beyond which the effect fades
 * out to the rim.
 */
public class EraserView extends View {
    /**
     * Any mode but MODE_ZOOM starts a stroke, and a stroke with any mode but MODE_REDRAW erases.
     */
    public static final int MODE_ERASE = 2;
    public static final int MODE_REDRAW = 3;
    public static final int MODE_ZOOM = 4;

    /**
     * Never written here: replay starts from it and redraw strokes copy pixels from it.
     */
    private final Bitmap originalBitmap;
    private final Bitmap editBitmap;
    /**
     * Maps bitmap pixels to view pixels; the values are copied at construction, so later changes
     * to the caller's matrix don't move this view.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_ERASE;
    private int sizeEraser = 50;
    private int hardness = 50;
    /**
     * Finished strokes in order; undone holds the strokes taken off by undo, the last undone at
     * the end, and a new stroke empties it.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private EraserHistoryListener historyListener;
    private Matrix pipMatrix;
    private View pipView;
    /**
     * The last touch in view pixels; -1 until the first touch, so no brush circle is drawn before
     * it.
     */
    private float touchX = -1, touchY = -1;
    /**
     * Pan uses raw screen coordinates because the view's own translation and scale change the
     * local coordinates that getX and getY report.
     */
    private float lastRawX, lastRawY, startSpan, startScale;

    /** Erases the sticker's shown pixels, placed where the sticker stands. */
    public EraserView(Context context, StickerView sticker) {
        this(context, sticker.getShownBitmap(), sticker.getStickerData().getMatrix());
    }

    public EraserView(Context context, Bitmap bitmap, Matrix bitmapMatrix) {
        super(context);
        originalBitmap = bitmap;
        // a bitmap with alpha, given the pixels (a copy of a photo would stay opaque, and erased
        // pixels would hide what lies beneath)
        editBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        matrix.set(bitmapMatrix);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2.0F);
        brushPaint.setColor(0xFFFFFFFF);
        // strokes is empty here, so replay only copies the original pixels into editBitmap and
        // reports an empty history.
        replay();
    }

    public void setUndoRedoStateChangeListener(EraserHistoryListener listener) {
        this.historyListener = listener;
        // Reports at once, so the new listener starts from the current state instead of waiting
        // for the next change.
        reportHistory();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    /**
     * Takes effect from the next stroke: a Stroke keeps the size and hardness it was created with,
     * so replays use each stroke's own values.
     */
    public void setSizeEraser(int size) {
        this.sizeEraser = size;
    }

    public int getHardness() {
        return hardness;
    }

    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    /** The photo's matrix when the eraser works over the photo itself (picture in picture). */
    public void setPipMatrix(Matrix pipMatrix) {
        this.pipMatrix = pipMatrix;
    }

    /** The photo's view, zoomed and panned with this one. */
    public void setPipView(View pipView) {
        this.pipView = pipView;
    }

    /** The pixels as erased so far. */
    public Bitmap getSourceBitmap() {
        return editBitmap;
    }

    public void undo() {
        if (strokes.isEmpty()) {
            return;
        }
        // Erasing throws alpha away, so a stroke can't be subtracted; replay rebuilds the whole
        // bitmap from the original and the strokes that remain.
        undone.add(strokes.remove(strokes.size() - 1));
        replay();
    }

    public void redo() {
        if (undone.isEmpty()) {
            return;
        }
        Stroke stroke = undone.remove(undone.size() - 1);
        strokes.add(stroke);
        // The redone stroke was the last one applied before its undo, so applying it over the
        // current pixels gives the same result as a full replay.
        stroke.apply();
        reportHistory();
        invalidate();
    }

    /** Ends the session: drops the history and takes the zoom off the view and the photo's view. */
    public void release() {
        // current is dropped too, so an unfinished stroke is not added by a later ACTION_UP.
        strokes.clear();
        undone.clear();
        current = null;
        applyZoom(1.0F, 0.0F, 0.0F);
    }

    private void replay() {
        // One int per pixel, so the buffer takes width × height × 4 bytes; a 2000 × 2000 bitmap
        // needs about 16 MB on each replay.
        int[] pixels = new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
        originalBitmap.getPixels(pixels, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        editBitmap.setPixels(pixels, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        for (Stroke stroke : strokes) {
            stroke.apply();
        }
        reportHistory();
        invalidate();
    }

    private void reportHistory() {
        if (historyListener == null) {
            return;
        }
        if (strokes.isEmpty()) {
            historyListener.onUndoStackEmpty();
        } else {
            historyListener.onUndoAvailable();
        }
        if (undone.isEmpty()) {
            historyListener.onRedoStackEmpty();
        } else {
            historyListener.onRedoAvailable();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The bitmap is drawn through the matrix, while the brush circle below is drawn in view
        // pixels with its radius scaled by the matrix, so it covers the erased area on screen.
        canvas.concat(matrix);
        canvas.drawBitmap(editBitmap, 0.0F, 0.0F, bitmapPaint);
        canvas.restore();
        if (current != null && touchX >= 0) {
            canvas.drawCircle(touchX, touchY, matrix.mapRadius(sizeEraser / 2.0F), brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_ZOOM) {
            zoom(event);
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // If the matrix can't be inverted, invert leaves inverse as the identity and touches are
        // used as bitmap pixels unchanged.
        matrix.invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke takes the current mode, size and hardness and dabs its first point at
                // once.
                current = new Stroke(mode, sizeEraser, hardness);
                current.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel keeps the stroke as well, since its pixels are already in editBitmap.
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    strokes.add(current);
                    // A new stroke ends the redo branch.
                    undone.clear();
                    current = null;
                    reportHistory();
                }
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    /** One finger pans, two fingers scale, in screen pixels; the photo's view follows. */
    private void zoom(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Local distances shrink as the view scales up, so multiplying by getScaleX
                    // gives the span in screen pixels, comparable from event to event.
                    startSpan = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
                    startScale = getScaleX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startSpan > 0) {
                    float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
                    // Scale follows the finger span relative to its start, held to 1-8. Example:
                    // startScale 2 with the span going from 100 to 300 px gives 6; at 500 px it
                    // would be 10 and stays at 8.
                    float scale = Math.max(1.0F, Math.min(8.0F, startScale * span / startSpan));
                    applyZoom(scale, getTranslationX(), getTranslationY());
                } else if (event.getPointerCount() == 1) {
                    // Pans by the raw movement since the previous event; lastRaw is updated on
                    // every event, down included, so the first move measures from the touch down.
                    applyZoom(getScaleX(), getTranslationX() + rawX - lastRawX, getTranslationY() + rawY - lastRawY);
                }
                break;
        }
        lastRawX = rawX;
        lastRawY = rawY;
    }

    private void applyZoom(float scale, float translationX, float translationY) {
        // Both views get the same scale and translation so the photo stays under the sticker; a
        // null pipView is skipped.
        for (View view : new View[]{this, pipView}) {
            if (view != null) {
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setTranslationX(translationX);
                view.setTranslationY(translationY);
            }
        }
    }

    /** One drag of the brush, kept as its points in bitmap pixels so that it can be replayed. */
    private class Stroke {
        final int mode;
        final float radius;
        final float hardCore;
        final List<float[]> points = new ArrayList<>();

        Stroke(int mode, int size, int hardness) {
            this.mode = mode;
            // At least half a pixel, which also keeps the division by radius in dab away from
            // zero. Example: size 50 gives radius 25, size 0 gives 0.5.
            this.radius = Math.max(0.5F, size / 2.0F);
            // Hardness is clamped to 0-100 and turned into a fraction of the radius: 50 gives 0.5.
            this.hardCore = Math.max(0, Math.min(100, hardness)) / 100.0F;
        }

        /** Adds a point and brushes the way to it, one dab every quarter radius. */
        void lineTo(float x, float y) {
            // The first point gets a single dab; later points are brushed from the previous one,
            // whose own dab is already done.
            if (points.isEmpty()) {
                points.add(new float[]{x, y});
                dab(x, y);
                return;
            }
            float[] last = points.get(points.size() - 1);
            points.add(new float[]{x, y});
            brush(last[0], last[1], x, y);
        }

        void apply() {
            // The same dabs in the same order as when the stroke was drawn, so a replay gives the
            // same pixels.
            for (int i = 0; i < points.size(); i++) {
                float[] p = points.get(i);
                if (i == 0) {
                    dab(p[0], p[1]);
                } else {
                    float[] last = points.get(i - 1);
                    brush(last[0], last[1], p[0], p[1]);
                }
            }
        }

        private void brush(float x0, float y0, float x1, float y1) {
            // Dabs a quarter radius apart but at least one pixel. Example: radius 20 gives step 5,
            // and a 12 px segment needs ceil(2.4) = 3 dabs, at one third, two thirds and its end.
            // A zero-length segment gets none.
            float step = Math.max(1.0F, radius / 4.0F);
            int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / step);
            for (int i = 1; i <= steps; i++) {
                dab(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
            }
        }

        /** Erases (or redraws from the original) the pixels under a round brush centred at (x, y). */
        private void dab(float x, float y) {
            // The brush's bounding box, clipped to the bitmap; right and bottom are exclusive,
            // hence the + 1.
            int left = Math.max(0, (int) Math.floor(x - radius));
            int top = Math.max(0, (int) Math.floor(y - radius));
            int right = Math.min(editBitmap.getWidth(), (int) Math.ceil(x + radius) + 1);
            int bottom = Math.min(editBitmap.getHeight(), (int) Math.ceil(y + radius) + 1);
            int width = right - left;
            int height = bottom - top;
            // A dab wholly outside the bitmap leaves an empty box.
            if (width <= 0 || height <= 0) {
                return;
            }
            int[] pixels = new int[width * height];
            editBitmap.getPixels(pixels, 0, width, left, top, width, height);
            int[] original = null;
            if (mode == MODE_REDRAW) {
                original = new int[width * height];
                originalBitmap.getPixels(original, 0, width, left, top, width, height);
            }
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // Distance from the pixel's centre to the brush centre, in radii; pixels past
                    // 1 lie outside the circle.
                    float d = (float) Math.hypot(left + col + 0.5F - x, top + row + 0.5F - y) / radius;
                    if (d > 1.0F) {
                        continue;
                    }
                    // Full strength inside the hard core, then falling linearly to 0 at the rim.
                    // Example: hardCore 0.5 and d 0.75 give 0.25 / 0.5 = 0.5. With hardCore 1
                    // every d that gets here lies within the core, so the division by zero is
                    // never made.
                    float strength = d <= hardCore ? 1.0F : (1.0F - d) / (1.0F - hardCore);
                    int i = row * width + col;
                    int alpha = pixels[i] >>> 24;
                    if (mode == MODE_REDRAW) {
                        int target = original[i] >>> 24;
                        // Alpha moves toward the original's by strength and never drops, and the
                        // colour comes from the original. Example: alpha 0, original 255 and
                        // strength 0.5 give round(127.5) = 128.
                        int restored = Math.round(alpha + (target - alpha) * strength);
                        pixels[i] = (Math.max(alpha, restored) << 24) | (original[i] & 0xFFFFFF);
                    } else {
                        // Erasing scales alpha by 1 - strength and keeps the colour; overlapping
                        // dabs compound, so alpha 200 under two half-strength dabs becomes 100,
                        // then 50.
                        pixels[i] = (Math.round(alpha * (1.0F - strength)) << 24) | (pixels[i] & 0xFFFFFF);
                    }
                }
            }
            editBitmap.setPixels(pixels, 0, width, left, top, width, height);
        }
    }

    /** Tells the editor when undo and redo become possible or impossible. */
    public interface EraserHistoryListener {
        void onUndoAvailable();

        void onUndoStackEmpty();

        void onRedoAvailable();

        void onRedoStackEmpty();
    }

    /** Keeps the activity's eraser undo and redo buttons usable only while there is a step to take. */
    public static EraserHistoryListener undoRedoButtons(final Activity activity) {
        return new EraserHistoryListener() {
            @Override
            public void onUndoAvailable() {
                activity.findViewById(R.id.btn_eraser_undo).setEnabled(true);
            }

            @Override
            public void onUndoStackEmpty() {
                activity.findViewById(R.id.btn_eraser_undo).setEnabled(false);
            }

            @Override
            public void onRedoAvailable() {
                activity.findViewById(R.id.btn_eraser_redo).setEnabled(true);
            }

            @Override
            public void onRedoStackEmpty() {
                activity.findViewById(R.id.btn_eraser_redo).setEnabled(false);
            }
        };
    }
}
