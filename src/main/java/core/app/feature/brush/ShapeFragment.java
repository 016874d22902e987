/*
 * Keeps the strokes in two parallel lists, paths and paints, both in photo pixel coordinates.
 * BrushView draws the bitmap fitted into the view and draws the strokes over it through the same
 * matrix. Touch points are mapped back through the inverse matrix: a down starts a stroke and each
 * move extends the last one. render paints the same strokes onto a full-size copy. Each stroke's
 * Paint is made when the stroke starts, so colour and width changes affect only later strokes.
 */
package core.app.feature.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.common.editor.ToolPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Brush: free strokes painted on the photo in the chosen colour and size. Apply hands on the
 * photo with the strokes; close or back drops them.
 */
public class ShapeFragment extends Fragment {

    public interface BrushListener {
        void onApply(Bitmap bitmap);

        void onClose();
    }

    public static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5};

    private Bitmap bitmap;
    private BrushListener listener;
    /**
     * paths.get(i) is drawn with paints.get(i). addStroke is the only place either list grows, so
     * their sizes stay equal.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private int color = COLORS[0];
    private float strokeWidth = 20f;
    private BrushView brushView;

    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (brushView != null) {
            brushView.invalidate();
        }
    }

    public void setListener(BrushListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /** Adds a stroke through the given points of the photo (x0, y0, x1, y1 ...). */
    public void addStroke(float... points) {
        Path path = new Path();
        // Needs at least two values; an empty or one-value call throws
        // ArrayIndexOutOfBoundsException here.
        path.moveTo(points[0], points[1]);
        // The i + 1 bound drops a trailing unpaired value. For example, five values give a move to
        // (x0, y0) and a line to (x1, y1) only.
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        paths.add(path);
        paints.add(newPaint());
    }

    public int getStrokeCount() {
        return paths.size();
    }

    /** The photo with every stroke painted on it. */
    public Bitmap render() {
        // Draws onto a mutable ARGB_8888 copy, so render leaves bitmap as it was. bitmap must have
        // been set before the call.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        return result;
    }

    public void onBackPressed() {
        if (listener != null) {
            listener.onClose();
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = ToolPanel.column(getContext(), 0xFF202020);
        brushView = new BrushView(getContext());
        root.addView(brushView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout swatches = new LinearLayout(getContext());
        for (final int c : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(v -> setColor(c));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 80, 1f);
            params.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, params);
        }
        root.addView(swatches);
        // The slider value becomes the stroke width in photo pixels, floored at 1, so position 0
        // still gives a width of 1.
        ToolPanel.addSlider(root, 100, (int) strokeWidth, progress -> setStrokeWidth(Math.max(1, progress)));
        ToolPanel.addButtons(root, v -> onBackPressed(), v -> {
            if (listener != null) {
                listener.onApply(render());
            }
        });
        return root;
    }

    /** Shows the photo fitted in the view; a drag draws a stroke in the photo's coordinates. */
    private class BrushView extends View {
        private final Matrix toView = new Matrix();
        private final Matrix toPhoto = new Matrix();

        BrushView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            // Recomputed on every draw, so it follows view size changes. CENTER keeps the aspect
            // ratio: a 2000x1000 photo in a 1000x1000 view scales by 0.5 and sits 250 px down.
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // toPhoto is set only on a draw with a bitmap. Touches before that map through the
            // identity matrix.
            toView.invert(toPhoto);
            canvas.save();
            canvas.concat(toView);
            canvas.drawBitmap(bitmap, 0, 0, null);
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
            canvas.restore();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            // View coordinates become photo pixels, so strokes line up with the photo in render at
            // any view size.
            toPhoto.mapPoints(p);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Each down starts a new stroke with the current colour and width.
                addStroke(p[0], p[1]);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
                paths.get(paths.size() - 1).lineTo(p[0], p[1]);
            }
            invalidate();
            return true;
        }
    }
}
