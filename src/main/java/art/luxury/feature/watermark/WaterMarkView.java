package art.luxury.feature.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import base.common.style.font.FontManager;
import base.common.util.DisplayUtils;

import luxury.art.baby.photo.art.R;

/**
 * Custom view for draw a water mark in the image.
 */
public class WaterMarkView extends View {

    /**
     * Read by drawWaterMark; any other mode value draws no text.
     */
    public static final int TEXT_CENTER_MODE = 1;
    public static final int TEXT_BELOW_MODE = 2;
    /**
     * Field initializers run after the View constructor, so resources are available here and the
     * text is set before initSizes measures it.
     */
    public String text = getResources().getString(R.string.store_app_name);
    public int textMode = TEXT_BELOW_MODE;
    public boolean hidden;
    public Paint paint;
    /**
     * Matrix applied to the canvas before the mark is drawn.
     */
    public Matrix matrix;
    public Context context;
    public float offsetX, offsetY;
    public float bitmapHeight;

    /**
     * The initial 10 is read by initSizes as dp per character and then replaced with the total
     * text width in pixels.
     */
    public float markHeight, textWidth = 10f;
    public float positionX, positionY;
    public int viewWidth;

    /*-- touch attributes --*/
    public float rightBound = -1, leftBound = -1, topBound = -1, bottomBound = -1;
    public OnMarkClickListener listener;

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // this line is needed in order to update the view
        setWillNotDraw(false);
        this.context = context;
        initSizes();
    }

    /**
     * Only the bitmap's height is kept, scaled by scaleFactor; the offsets place the mark relative
     * to the bitmap's bottom edge and the screen's right edge.
     */
    public WaterMarkView(Context context, Bitmap bitmap, float offsetX,
                         float offsetY, float scaleFactor, boolean hidden, OnMarkClickListener listener) {
        super(context);

        // this line is needed in order to update the view
        setWillNotDraw(false);
        setFocusable(false);
        setFocusableInTouchMode(false);

        /*this line enable the cache for this view and all his childs*/
        setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        bitmapHeight = (bitmap.getHeight() * scaleFactor);
        this.listener = listener;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        // keeps the state of the view it replaces: with the flag set nothing is drawn
        this.hidden = hidden;
        initSizes();
    }

    /**
     * Method in charge to initialize paint object.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize((int) getResources().getDimension(R.dimen.text_size_normal));
        paint.setTypeface(Typeface.create(FontManager.getInstance(context).typeface, Typeface.BOLD));
    }

    /**
     * Method in charge to draw a water mark in the canvas received.
     * @param canvas {@link Canvas} which is in the image.
     * @param drawX point on axis X to draw the mark.
     * @param drawY point on axis Y to draw the mark.
     */
    public final void drawWaterMark(Canvas canvas, float drawX, float drawY){
        // One fourteenth of the screen width, e.g. 1080 px gives about 77 px, so below mode lifts
        // the baseline by about 38 px.
        float intervalSize = viewWidth / 14f;
        // setMatrix replaces the canvas's current matrix instead of concatenating with it.
        canvas.setMatrix(matrix);
        switch (textMode) {
            case TEXT_BELOW_MODE:
                positionX = drawX;
                positionY = (drawY + markHeight) - (intervalSize/2f);
                canvas.drawText(text, positionX, positionY, paint);
                break;
            case TEXT_CENTER_MODE:
                positionX = drawX - 5;
                // The fixed -5 and +15 are raw pixels and do not scale with density.
                positionY = (drawY + (markHeight / 2f)) + (intervalSize/2f)  + 15;
                canvas.drawText(text, positionX, positionY, paint);
                break;
        }
    }

    /**
     * Set the hidden flag of this view; the mark is drawn only while the flag is false.
     * @param hidden boolean - new value of the flag.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    /**
     * Check if x-coordinate received correspond to a touch inside
     * the view bounds.
     * @param x coordinate to check in axis X.
     * @return true if x is in view horizontal bounds, false otherwise.
     */
    public final boolean isInHorizontalBounds(float x) {
        // Both comparisons are strict, so the all-zero bounds set while the flag is true, and the
        // initial -1 bounds, match no x.
        return ((leftBound < x) && x < (rightBound));
    }

    /**
     * Method in charge to initialize the matrix, the paint and the sizes of the view.
     */
    public final void initSizes() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
        initPaint();
        // The mark is aligned to the screen width, not to this view's width.
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        markHeight = DisplayUtils.dpToPx(100, context);
        textWidth = text.length() * DisplayUtils.dpToPx(textWidth, context);
    }

    /**
     * Check if y-coordinate received correspond to a touch inside
     * the view bounds.
     * @param y coordinate to check in axis Y.
     * @return true if y is in view vertical bounds, false otherwise.
     */
    public final boolean isInVerticalBounds(float y) {
        // Only the lower half of the mark area accepts touches, because the top edge is moved down
        // by half of markHeight.
        return ((topBound + (markHeight / 2f)) < y) && (y < bottomBound);
    }

    /** True while the mark is hidden (the flag above), so it is not drawn into a saved image. */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Recover the original state of the water mark.
     */
    public void resetMatrix() {
        // The matrix is created in initSizes, which both constructors call.
        matrix.reset();
        invalidate();
    }

    /**
     * Setting the flag to true hides the mark and clears its touch bounds on the next draw.
     */
    public void hide() {
        this.hidden = true;
        invalidate();
    }

    public Matrix getWaterMarkMatrix() {
        return matrix;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public String getWaterMarkText() {
        return text;
    }

    public Paint getWaterMarkTextPaint() {
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are recomputed on every draw, so the touch area follows the offsets. Example:
        // width 1080, offsetX 20, textWidth 160 gives left 900 and right 1060.
        if (!hidden) {
            leftBound = viewWidth - offsetX - textWidth;
            rightBound = viewWidth - offsetX;
            topBound = (offsetY + bitmapHeight) - markHeight;
            bottomBound = offsetY + bitmapHeight;
            drawWaterMark(canvas, leftBound, topBound);
        } else {
            leftBound = 0f;
            rightBound = 0f;
            topBound = 0f;
            bottomBound = 0f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested; returning false there means the rest of that gesture is not
        // delivered to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInHorizontalBounds(event.getX())) {
                if (isInVerticalBounds(event.getY())) {
                    // The listener must be non-null by the time a touch lands inside the bounds.
                    listener.onMarkClick();
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnMarkClickListener {
        void onMarkClick();
    }
}
