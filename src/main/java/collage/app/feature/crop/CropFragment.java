/*
 * Lets the user pick a rectangle of a photo and reports it in the photo's own pixel coordinates.
 * The layout is built in code: a CropView filling the space above a Cancel/OK bar. CropView fits
 * the bitmap into itself with a matrix on the first draw or crop request and keeps the frame in
 * view coordinates while dragging. apply maps the frame back through the inverse matrix before
 * passing rounded edges to the callback. After setBitmap, reset only clears the fit, and the next
 * draw or apply rebuilds it for the new photo.
 */
package collage.app.feature.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * The collage's rectangle crop: the photo with a frame whose corners are dragged; Apply reports the
 * frame in the photo's pixels (left, top, right, bottom), Cancel reports nothing.
 */
public class CropFragment extends Fragment {
    /**
     * Exactly one of these is called per button press, and only when a callback is set.
     */
    public interface EditorCallback {
        void onApply(int left, int top, int right, int bottom);

        void onCancel();
    }

    public EditorCallback callback;
    public Bitmap bitmap;
    public CropView cropView;

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing the view's layout makes the next layoutImage fit the new photo and reset the
        // frame to cover all of it.
        if (cropView != null) {
            cropView.reset();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        // A clickable root consumes taps, so they don't fall through to views beneath the
        // fragment.
        root.setClickable(true);
        cropView = new CropView(context);
        // Zero height with weight 1 gives the crop view all the height the button bar leaves.
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        Button apply = new Button(context);
        apply.setText(android.R.string.ok);
        apply.setOnClickListener(v -> apply());
        bar.addView(cancel);
        bar.addView(apply);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** Reports the frame in photo pixels. */
    public void apply() {
        // Nothing is reported before a photo and view exist.
        if (callback == null || bitmap == null || cropView == null) {
            return;
        }
        RectF r = cropView.cropInBitmap();
        // Edges are rounded to whole pixels, e.g. 99.6 becomes 100.
        callback.onApply(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** Shows the photo fitted in the view and the crop frame, whose nearest corner follows the finger. */
    public class CropView extends View {
        /**
         * Maps photo pixels to view pixels; set once by layoutImage.
         */
        public final Matrix matrix = new Matrix();
        /**
         * The crop rectangle in view coordinates, always kept inside image.
         */
        public final RectF frame = new RectF();
        /**
         * The photo's bounds after fitting, in view coordinates; empty means not laid out yet.
         */
        public final RectF image = new RectF();
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint shade = new Paint();
        /**
         * 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 no drag in progress.
         */
        public int corner = -1;

        public CropView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3f);
            shade.setColor(0x88000000);
        }

        public void reset() {
            matrix.reset();
            image.setEmpty();
            frame.setEmpty();
            invalidate();
        }

        public void layoutImage() {
            // Runs only once per photo, and only after the view has a size; a non-empty image
            // means the fit is already done.
            if (bitmap == null || getWidth() == 0 || !image.isEmpty()) {
                return;
            }
            // Fit-centre: a 1000x500 photo in an 800x800 view gives s = min(0.8, 1.6) = 0.8, a
            // 800x400 image moved down by 200.
            float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.setScale(s, s);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2f, (getHeight() - bitmap.getHeight() * s) / 2f);
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
            // The frame starts out covering the whole photo.
            frame.set(image);
        }

        /** The frame mapped back to photo pixels, inside the photo. */
        public RectF cropInBitmap() {
            layoutImage();
            // An untouched or cleared frame falls back to the whole image.
            RectF r = new RectF(frame.isEmpty() ? image : frame);
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapRect(r);
            // Clipping removes float drift at the edges; an untouched frame on the example above
            // maps back to (0, 0, 1000, 500).
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            layoutImage();
            canvas.drawBitmap(bitmap, matrix, null);
            // Four shade strips fill the image outside the frame: above, below, left and right.
            canvas.drawRect(image.left, image.top, image.right, frame.top, shade);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shade);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shade);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The finger is clamped to the image, so the frame can't leave the photo.
            float x = Math.max(image.left, Math.min(image.right, event.getX()));
            float y = Math.max(image.top, Math.min(image.bottom, event.getY()));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    boolean left = Math.abs(x - frame.left) < Math.abs(x - frame.right);
                    boolean top = Math.abs(y - frame.top) < Math.abs(y - frame.bottom);
                    // The nearer horizontal and vertical edges pick the corner, e.g. nearer the
                    // top and right gives 0 + 1 = 1.
                    corner = (top ? 0 : 2) + (left ? 0 : 1);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The moved edge stays at least 24 view px from the opposite one, so the frame
                    // never turns inside out.
                    float min = 24f;
                    // Corners 0 and 2 drag the left edge, and 1 and 3 drag the right.
                    if (corner == 0 || corner == 2) {
                        frame.left = Math.min(x, frame.right - min);
                    } else {
                        frame.right = Math.max(x, frame.left + min);
                    }
                    if (corner == 0 || corner == 1) {
                        frame.top = Math.min(y, frame.bottom - min);
                    } else {
                        frame.bottom = Math.max(y, frame.top + min);
                    }
                    invalidate();
                    break;
                default:
                    // Up, cancel and any other action end the drag.
                    corner = -1;
                    break;
            }
            return true;
        }
    }
}
