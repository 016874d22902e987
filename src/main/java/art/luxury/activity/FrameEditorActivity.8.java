package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.shop.model.ShopHostCallback;
import app.core.sticker.view.StickerController;
import app.core.sticker.view.StickerData;
import app.core.sticker.view.StickerView;
import app.core.tools.gesture.StickerLayer;
import app.core.tools.text.InstanceStateHelper;
import app.core.tools.text.TextData;
import app.core.tools.text.TextStickerView;
import app.core.util.DisplayUtils;
import art.luxury.widgets.customview.CircleSizePaint;
import luxury.art.baby.photo.art.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor screen that places a photo in a frame, adds stickers and text,
 * and saves the result.
 */
@TargetApi(13)
public class FrameEditorActivity extends e.m.a.c_2 implements ShopHostCallback {
    public String logTag = "Editor";
    public int stickerSpanCount = 4;
    public int frameSpanCount = 5;
    public int textSpanCount = 3;
    public StickerController stickerController;
    public e.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public int defaultFrameIndex = 2;
    public Matrix combinedMatrix = new Matrix();
    public int posX = 0;
    public int blurLevel = 0;
    public int frameMode = -1;
    public boolean isEdited = false;
    public boolean isProcessing = false;
    public static final int[] frameColors;

    public RelativeLayout rootLayout;

    public ImageView previewImage;

    public TextView headerText, footerText;

    public FrameLayout stickerLayer;

    public Bitmap frameBitmap = null, backgroundBitmap = null, defaultBitmap = null;

    public k.a.a.a.a.a eraserFilter;
    public SeekBar eraserSizeSeekBar;

    public CircleSizePaint circleSizePaint;

    public int selectedIndex = 0;
    public int selectedToolIndex;
    public int selectedFrameIndex;

    public float overlayAlpha = 0f;

    public Animation animation, fadeAnimation, slideInAnimation, slideOutAnimation;

    public HorizontalScrollView toolScroller;

    public Button[] toolButtons;

    public EditorView blurEraserView;

    public Matrix imageMatrix = null;
    public Matrix displayMatrix = null;

    public Matrix maskMatrix = null;

    public FrameLayout bottomLayer;

    /**
     * Canvas view that lays out the photo and frame, pans the photo and renders the output bitmap.
     */
    public class EditorView extends View {

        public Matrix savedMatrix = new Matrix();

        public float offsetX, offsetY;
        public int maxSize = 1280;
        public float drawableWidth, drawableHeight;
        public float containerWidth, containerHeight;
        public RectF imageBounds = new RectF();
        public Path dispersionPath = new Path();
        public Path horizontalGuide = new Path();
        public float scale, baseScale, alpha = 0, pinchY = 0;
        public float originX;
        public float originY;
        public GestureDetector gestureDetector;
        public float maxWidth, availableHeight;
        public float lastTouchX, lastTouchY;
        public RectF frameRect = new RectF();
        public ScaleGestureDetector scaleDetector;
        public int activePointerId = MotionEvent.INVALID_POINTER_ID;
        public RectF maskBounds = new RectF();
        public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG),
                bitmapPaint2 = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        public float[] maskCenterPoints = new float[2];
        public boolean ignoreTouch = true;
        public Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // to hold center point of image
        public float[] imageCenterPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path brushPath = new Path();
        public StickerLayer touchHelper;
        public boolean isPanning = false;
        public float pendingScroll = 0;
        public float zoomThreshold = 4.0f;
        public Paint guidePaint = new Paint();
        public int blurLevel = 0;
        public int gridRows = 0;

        @Override
        public void onDraw(Canvas canvas) {
            drawEditor(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before any branch returns.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // While the pinch lock is active, only the midpoint of the two fingers is recorded and
            // the event is consumed, so panning and sticker handling are skipped.
            if (isTouchLocked(FrameEditorActivity.this) && isPinchTracking(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    alpha = (event.getX(0) + event.getX(1)) / 2;
                    pinchY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            } else {
                // The sticker layer sees the event before the no-frame check, so stickers stay
                // movable when frameMode is -1.
                touchHelper.handleTouchEvent(event);
                final int action = event.getAction();
                if (frameMode == -1) return false;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        final float x = event.getX();
                        final float y = event.getY();
                        lastTouchX = x;
                        lastTouchY = y;
                        // Save the ID of this pointer.
                        activePointerId = event.getPointerId(0);
                        // A drag counts only if it starts inside the frame's on-screen rect.
                        // Otherwise every move is ignored until the next down.
                        if (x >= maskBounds.left && x <= maskBounds.right && y >= maskBounds.top && y <= maskBounds.bottom)
                            ignoreTouch = false;
                        else
                            ignoreTouch = true;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        isPanning = false;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        pendingScroll = 0;
                        isPanning = false;
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers and its position becomes the new reference, so the next
                        // move does not jump.
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == activePointerId) {
                            final int index = pointerIndex == 0 ? 1 : 0;
                            lastTouchX = event.getX(index);
                            lastTouchY = event.getY(index);
                            activePointerId = event.getPointerId(index);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (ignoreTouch)
                            return false;
                        // Moves by the tracked pointer's delta since the last event. The stored
                        // position is updated afterwards, so each move applies only its own step.
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);
                        imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                        updateBounds();
                        lastTouchX = x;
                        lastTouchY = y;
                        invalidate();
                        break;
                    }
                }
                // Sticker matrices are recomputed after every handled event so stickers follow the
                // photo.
                applyMatrixToStickers(getCombinedMatrix());
                postInvalidate();
                return true;
            }
        }

        /**
         * Matrix.set copies the values, so later changes to imageMatrix leave this snapshot
         * unchanged.
         */
        public void saveMatrix() {
            savedMatrix.set(imageMatrix);
        }

        /**
         * Renders photo, frame, stickers, text and watermark with the longer side at maxSize dp,
         * writes the file under external storage and returns its path.
         */
        public final String saveImage() {
            int outputMaxSize = DisplayUtils.dpToPx(appContext, maxSize);
            float imageOffsetX, offsetY, scaleVal;
            Canvas canvas;
            Bitmap bitmap;
            Matrix matrix;
            int width, height, outputWidth, outputHeight;
            if (frameMode == -1) {
                width = defaultBitmap.getWidth();
                height = defaultBitmap.getHeight();
                if (isBitmapTall(defaultBitmap)) {
                    scaleVal = maxWidth / defaultBitmap.getWidth();
                    imageOffsetX = (int) ((FrameEditorActivity.this.blurLevel - containerWidth) / 2);
                } else {
                    scaleVal = availableHeight / defaultBitmap.getHeight();
                    imageOffsetX = FrameEditorActivity.this.blurLevel / 2.0f - defaultBitmap.getWidth() * scaleVal / 2;
                }
                // Same vertical centring as setupMatrices, so the output matches the screen
                // layout.
                offsetY = (posX + getAdHeight(FrameEditorActivity.this)) / 2 - defaultBitmap.getHeight() * scaleVal / 2;
                width = (int) (width * scaleVal);
                height = (int) (height * scaleVal);
                // Rescales so the longer displayed side becomes outputMaxSize pixels. Example: a
                // photo shown at 800x600 with outputMaxSize 2560 gets scale 3.2 and a 2560x1920
                // output.
                scaleVal = (float) outputMaxSize / (Math.max(height, width));
                outputWidth = (int) (width * scaleVal);
                outputHeight = (int) (height * scaleVal);
                // If truncation leaves a side at 0, that side falls back to its displayed size.
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : width, outputHeight > 0 ? outputHeight : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix = new Matrix();
                matrix.reset();
                // Translate before scale: a screen point p lands at (p - offset) * scale, so the
                // photo's on-screen top-left becomes the output origin.
                matrix.postTranslate(-imageOffsetX, -offsetY);
                matrix.postScale(scaleVal, scaleVal);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            } else {
                imageOffsetX = offsetX;
                offsetY = this.offsetY;
                width = backgroundBitmap.getWidth();
                height = backgroundBitmap.getHeight();
                // With a frame, output size comes from backgroundBitmap at its on-screen scale.
                if (isBitmapTall(backgroundBitmap))
                    scaleVal = Math.min(containerWidth / width, containerHeight / height);
                else
                    scaleVal = baseScale;

                width = (int) (width * scaleVal);
                height = (int) (height * scaleVal);
                scaleVal = (float) outputMaxSize / (Math.max(height, width));
                outputWidth = (int) (width * scaleVal);
                outputHeight = (int) (height * scaleVal);
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : width, outputHeight > 0 ? outputHeight : height, Bitmap.Config.ARGB_8888);

                canvas = new Canvas(bitmap);
                matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-imageOffsetX, -offsetY);
                matrix.postScale(scaleVal, scaleVal);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            }
            int stickerCount = stickerLayer.getChildCount();
            for (int i = 0; i < stickerCount; i++) {
                matrix = new Matrix();
                View childView = stickerLayer.getChildAt(i);
                if (childView instanceof StickerView) {
                    StickerView stickerView = (StickerView) childView;
                    StickerData stickerData = stickerView.getStickerData();
                    // Each sticker keeps its on-screen matrix, then gets the photo's offset and
                    // scale so it keeps its place relative to the photo.
                    matrix.set(stickerData.getMatrix());
                    matrix.postTranslate(-imageOffsetX, -offsetY);
                    matrix.postScale(scaleVal, scaleVal);
                    canvas.setMatrix(matrix);

                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();

                    // Stickers whose bitmap is missing or recycled are skipped.
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }

                } else if (childView instanceof TextStickerView) {
                    TextData textData = ((TextStickerView) childView).getTextData();
                    // With an empty text matrix the identity stays, so only the shared offset and
                    // scale apply.
                    if (!textData.isMatrixEmpty())
                        matrix.set(textData.getMatrix());
                    matrix.postTranslate(-imageOffsetX, -offsetY);
                    matrix.postScale(scaleVal, scaleVal);
                    canvas.setMatrix(matrix);
                    InstanceStateHelper.draw(canvas, textData, FrameEditorActivity.this.blurLevel);
                }
            }
            // Returns to the transform saved after drawing the editor, so the watermark uses the
            // photo's screen-to-output mapping rather than the last sticker's matrix.
            canvas.restore();


            if (getWatermarkView(FrameEditorActivity.this) != null) {
                if (!getWatermarkView(FrameEditorActivity.this).isHidden()) {
                    canvas.drawText(getWatermarkView(FrameEditorActivity.this).getWaterMarkText(),
                            getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                            getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                            getWatermarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
                }
            }

            // A translucent photo paint or frame paint switches output to PNG to keep alpha.
            // Otherwise JPEG at quality 90 is used.
            boolean isTransparent = blurEraserView.bitmapPaint.getAlpha() < 255 || blurEraserView.framePaint.getAlpha() < 255;

            // Files are named by millisecond timestamp, and the extension follows the chosen
            // format.
            String imagePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + (isTransparent ? ".png" : ".jpg");
            File imageFile = new File(imagePath);
            File parentDir = imageFile.getParentFile();
            parentDir.mkdirs();
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(imagePath);
                if (isTransparent) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The output bitmap is recycled here, so only the path leaves this method.
            bitmap.recycle();
            return imagePath;

        }

        /**
         * Uses the same layout as saveImage but draws only image stickers, with no text or
         * watermark. The bitmap is not recycled, and the caller owns it.
         */
        public Bitmap renderBitmap() {
            int minSize = DisplayUtils.dpToPx(appContext, EditorView.this.maxSize);
            float translateX, translateY, scale;
            Bitmap resultBitmap;
            Matrix matrix;
            Canvas canvas;
            int bitmapWidth, bitmapHeight, outputWidth, outputHeight;

            if (frameMode == -1) {
                bitmapWidth = defaultBitmap.getWidth();
                bitmapHeight = defaultBitmap.getHeight();
                if (isBitmapTall(defaultBitmap)) {
                    scale = maxWidth / defaultBitmap.getWidth();
                    translateX = (int) ((FrameEditorActivity.this.blurLevel - containerWidth) / 2);
                } else {
                    scale = availableHeight / defaultBitmap.getHeight();
                    translateX = FrameEditorActivity.this.blurLevel / 2.0f - defaultBitmap.getWidth() * scale / 2;
                }
                translateY = (posX + getAdHeight(FrameEditorActivity.this)) / 2 - defaultBitmap.getHeight() * scale / 2;
                bitmapWidth = (int) (bitmapWidth * scale);
                bitmapHeight = (int) (bitmapHeight * scale);
                scale = (float) minSize / (Math.max(bitmapHeight, bitmapWidth));
                outputWidth = (int) (bitmapWidth * scale);
                outputHeight = (int) (bitmapHeight * scale);
                resultBitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : bitmapWidth, outputHeight > 0 ? outputHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(resultBitmap);
                matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-translateX, -translateY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            } else {
                translateX = offsetX;
                translateY = offsetY;
                bitmapWidth = backgroundBitmap.getWidth();
                bitmapHeight = backgroundBitmap.getHeight();
                if (isBitmapTall(backgroundBitmap))
                    scale = Math.min(containerWidth / bitmapWidth, containerHeight / bitmapHeight);
                else
                    scale = baseScale;

                bitmapWidth = (int) (bitmapWidth * scale);
                bitmapHeight = (int) (bitmapHeight * scale);
                scale = (float) minSize / (Math.max(bitmapHeight, bitmapWidth));
                outputWidth = (int) (bitmapWidth * scale);
                outputHeight = (int) (bitmapHeight * scale);
                resultBitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : bitmapWidth, outputHeight > 0 ? outputHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(resultBitmap);
                matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-translateX, -translateY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            }
            int stickerCount = stickerLayer.getChildCount();
            for (int stickerIndex = 0; stickerIndex < stickerCount; stickerIndex++) {
                matrix = new Matrix();
                View childView = stickerLayer.getChildAt(stickerIndex);
                if (childView instanceof StickerView) {
                    StickerView stickerView = (StickerView) childView;
                    StickerData stickerData = stickerView.getStickerData();
                    matrix.set(stickerData.getMatrix());
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(scale, scale);
                    canvas.setMatrix(matrix);

                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();

                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }

                }
            }
            canvas.restore();
            return resultBitmap;
        }

        // Initialize matrices with scaling and centering to keep aspect ratio
        public void setupMatrices() {
            // Nothing is laid out without the photo, and the matrices keep their previous values.
            if (defaultBitmap == null) return;

            // Must run first, because containerWidth feeds offsetX below.
            initDimensions();
            gridRows = 0;

            maxWidth = FrameEditorActivity.this.blurLevel;

            float imageWidth, imageHeight, maskWidth, maskHeight;
            if (frameBitmap == null) {
                imageWidth = defaultBitmap.getWidth();
                imageHeight = defaultBitmap.getHeight();
            } else {
                imageWidth = frameBitmap.getWidth();
                imageHeight = frameBitmap.getHeight();
            }
            maskWidth = defaultBitmap.getWidth();
            maskHeight = defaultBitmap.getHeight();
            float scaleX = imageWidth / maskWidth;
            float scaleY = imageHeight / maskHeight;
            // Cover fit: the larger ratio makes the photo fill the frame in both directions.
            // Example: frame 1000x1000 and photo 500x800 give ratios 2 and 1.25, so 2, and the
            // photo becomes 1000x1600.
            float maskToImageRatio = Math.max(scaleX, scaleY);

            // On tab 0 the header height serves as the banner height. Otherwise the tab value
            // itself is subtracted.
            float bannerHeight = getCurrentTab(FrameEditorActivity.this) == 0 ? getResources().getDimension(R.dimen.header_height) : getCurrentTab(FrameEditorActivity.this);
            availableHeight = posX - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - getAdHeight(FrameEditorActivity.this) - getResources().getDimension(R.dimen.header_height) - bannerHeight;

            int maskWidthInt, maskHeightInt;
            boolean isTall;
            if (backgroundBitmap == null) {
                isTall = isBitmapTall(defaultBitmap);
                maskWidthInt = defaultBitmap.getWidth();
                maskHeightInt = defaultBitmap.getHeight();
            } else {
                isTall = isBitmapTall(backgroundBitmap);
                maskWidthInt = backgroundBitmap.getWidth();
                maskHeightInt = backgroundBitmap.getHeight();
            }
            // Tall images fit the width and others fit availableHeight. offsetY then centres the
            // scaled height on (posX + ad height) / 2.
            if (isTall) {
                baseScale = maxWidth / maskWidthInt;
                offsetX = (int) ((FrameEditorActivity.this.blurLevel - containerWidth) / 2);
            } else {
                baseScale = availableHeight / maskHeightInt;
                offsetX = FrameEditorActivity.this.blurLevel / 2.0f - maskWidthInt * baseScale / 2;
            }
            offsetY = (posX + getAdHeight(FrameEditorActivity.this)) / 2 - maskHeightInt * baseScale / 2;

            // frameMode -1 is the no-frame case: the photo alone is scaled and placed at originX
            // and originY.
            if (frameMode == -1) {
                if (imageMatrix == null) imageMatrix = new Matrix();

                imageMatrix.reset();
                if (isBitmapTall(defaultBitmap)) {
                    scale = maxWidth / defaultBitmap.getWidth();
                    originX = (int) ((FrameEditorActivity.this.blurLevel - containerWidth) / 2);
                } else {
                    scale = availableHeight / defaultBitmap.getHeight();
                    originX = FrameEditorActivity.this.blurLevel / 2.0f - defaultBitmap.getWidth() * scale / 2;
                }
                originY = (posX + getAdHeight(FrameEditorActivity.this)) / 2 - defaultBitmap.getHeight() * scale / 2;
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(originX, originY);
            } else {
                if (imageMatrix == null) imageMatrix = new Matrix();
                scale = baseScale;
                imageMatrix.reset();
                imageMatrix.postScale(maskToImageRatio, maskToImageRatio);
            }

            float scaledWidth = maskWidth * maskToImageRatio;
            float scaledHeight = maskHeight * maskToImageRatio;
            // Centres the overflow. For the example above, translateY = -(1600 - 1000) / 2 = -300
            // and translateX = 0.
            float translateX = -(scaledWidth - imageWidth) / 2;
            float translateY = -(scaledHeight - imageHeight) / 2;

            displayMatrix = new Matrix();
            displayMatrix.reset();
            displayMatrix.postScale(baseScale, baseScale);
            displayMatrix.postTranslate(offsetX, offsetY);

            maskMatrix = new Matrix();
            maskMatrix.reset();
            maskMatrix.postScale(baseScale, baseScale);
            // This scale has to come before the translate below, or the offsets would be scaled
            // too.
            if (frameMode != -1) imageMatrix.postScale(baseScale, baseScale);
            maskMatrix.postTranslate(offsetX, offsetY);

            if (frameMode != -1) {
                imageMatrix.postTranslate(offsetX + translateX, offsetY + translateY);
                // maskBounds is the frame in screen coordinates. The ACTION_DOWN hit test depends
                // on it, and this method refreshes it only when a frame is active.
                maskBounds.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                maskMatrix.mapRect(maskBounds);
            }
            applyMatrixToStickers(getCombinedMatrix());
        }


        public final void updateGuides() {
            dispersionPath.reset();
            horizontalGuide.reset();
            // The guides pass through the centre and reach one fifth past each edge. Example: a
            // height of 500 gives a vertical line from y = -100 to 600.
            dispersionPath.moveTo(drawableWidth / 2.0f, (-drawableHeight) / 5.0f);
            dispersionPath.lineTo(drawableWidth / 2.0f, (drawableHeight * 6.0f) / 5.0f);
            horizontalGuide.moveTo((-drawableWidth) / 5.0f, drawableHeight / 2.0f);
            horizontalGuide.lineTo((drawableWidth * 6.0f) / 5.0f, drawableHeight / 2.0f);
        }

        /**
         * Returns a shared PointF that the next call overwrites, so copy it to keep the value.
         */
        public PointF getCenterOfImage() {
            if (centerPoint == null) centerPoint = new PointF();

            if (imageCenterPoints == null) imageCenterPoints = new float[2];

            imageCenterPoints[1] = drawableHeight / 2;
            imageCenterPoints[0] = drawableWidth / 2;
            imageMatrix.mapPoints(imageCenterPoints);
            centerPoint.set(imageCenterPoints[0], imageCenterPoints[1]);
            return centerPoint;
        }

        /**
         * Needs frameBitmap and maskMatrix to be set. The returned array is reused on every call.
         */
        public float[] getCenterOfMask() {

            maskCenterPoints[0] = frameBitmap.getWidth() / 2.0f;
            maskCenterPoints[1] = frameBitmap.getHeight() / 2.0f;
            maskMatrix.mapPoints(maskCenterPoints);
            return maskCenterPoints;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        // Store initial dimensions and create guide paths
        public void initDimensions() {
            containerWidth = FrameEditorActivity.this.blurLevel;
            // containerHeight is posX minus overlayAlpha, and containerWidth takes the activity's
            // blurLevel.
            containerHeight = posX - overlayAlpha;
            updateGuides();
        }

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous minus the current position, hence the
                // negation.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                EditorView.refreshBounds(EditorView.this);
                EditorView.this.invalidate();
                return true;
            }

        }
    }

    /**
     * Asks the media scanner to index a saved file.
     */
    public final class MediaScanner implements
            MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection mConnection;
        public String mPath;
        public String mimeType;

        /**
         * Connects here, and the scan starts only once the connection is up.
         */
        public MediaScanner(Context context, File f, String type) {
            mPath = f.getAbsolutePath();
            mConnection = new MediaScannerConnection(context, this);
            mConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mConnection.scanFile(mPath, mimeType);

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single scan to release the service binding.
            mConnection.disconnect();
        }
    }
}
