package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textview.TextViewMainFont;
import common.support.app.util.async.AsyncTaskBase;
import common.support.app.util.image.effect.EffectParams;
import core.editor.adapter.AdapterCallbacks;
import core.editor.adapter.OverlayAdapter;
import app.filter.ui.FilterFragment;
import core.editor.sticker.view.EraserView;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import core.editor.sticker.view.StickerController;
import core.editor.sticker.view.StickerView;
import core.editor.util.DisplayUtils;
import core.editor.widget.gesture.StickerLayer;
import core.editor.widget.text.TextStickerView;
import luxury.art.baby.photo.art.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for placing a photo inside a frame mask, adjusting it and saving or sharing the
 * result; the save and share flow runs through ImageLoadTask.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends e.m.a.c_2 implements ShopHostCallback {
    /**
     * These three values double as action codes for ImageLoadTask (4 saves and closes, 5 shares to
     * a fixed package, 3 opens the save-and-share screen), so they must stay distinct.
     */
    public int layerMode = 4, maxLayers = 5, minLayers = 3;
    public e.m.a.c_2 hostActivity = FrameEditorActivity.this;
    public Context appContext = FrameEditorActivity.this;
    public int bitmapSource = 2;
    public Bitmap originalBitmap, frameBitmap = null, backgroundBitmap = null;
    public boolean autoCloseEditor = true;
    public TextView textViewCount;
    public List<ListItem> editorLayers = new ArrayList<ListItem>();
    public ArrayList<View> filterViews = new ArrayList<View>();
    public String logTag = "Editor";
    public Button[] toolButtons;
    public Animation slideInAnimation;
    public OverlayAdapter overlayAdapter;
    public FilterFragment adjustFragment;
    public Animation animation;
    public Bitmap defaultBitmap;
    public CircleSizePaint brushPaint;
    public EditorView editorView;
    public RelativeLayout rootLayout;
    public RecyclerView overlayRecycler;
    public RecyclerView filterRecycler;
    public TextView headerText;
    public AdapterCallbacks frameAdapter;
    public AdapterCallbacks backgroundAdapter;
    public StickerView draftSticker;
    public ImageView previewImage;

    public boolean showStartingMsg = false;
    public EraserView eraserView;
    public FrameLayout stickerLayer;
    public k.a.a.a.a.a imageProcessor;
    public Matrix combinedMatrix = new Matrix();

    public Matrix matrixB = new Matrix();
    public Matrix imageMatrix;
    public Matrix displayMatrix;
    public Matrix maskMatrix;
    public StickerController stickerController;

    public int posX = 0;

    public int blurLevel = 0;

    public int frameMode = -1;

    /**
     * Matching children are collected first and removed afterwards, because removing while walking
     * by index would shift later children down and skip some. Only StickerView children are
     * removed.
     */
    public final void removeLayerViews() {
        int s = stickerLayer.getChildCount();
        List<View> images = new ArrayList<View>();
        for (int i = 0; i < s; i++) {
            View v1 = stickerLayer.getChildAt(i);
            if (v1 instanceof StickerView) {
                images.add(v1);
            }
        }
        for (int i = 0; i < images.size(); i++) {
            View v = images.get(i);
            stickerLayer.removeView(v);
        }
    }

    public final void updateSaveButton() {

        // Nothing changes unless autoCloseEditor is set.
        if (!autoCloseEditor) {
        } else {
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText(logTag);
            hideWatermark();

        }
    }

    public final void saveCurrentBitmap() {
        Bitmap b = null;
        // A frameMode of -1 means no frame, so the plain photo is used. Any other negative value,
        // or a missing adapter, returns without updating the watermark.
        if (frameMode == -1) {
            b = defaultBitmap;
        } else {
            if (frameAdapter == null) {
                return;
            }
            if (frameMode >= 0) {
                ListItem item = frameAdapter.getItem(frameMode);
                b = BitmapFactory.decodeResource(getResources(), item.resId);
            } else {
                return;
            }
        }

        updateWatermark(b);
    }

    /**
     * finish() only schedules the close, so the caller keeps running after this returns and must
     * not rely on defaultBitmap being set.
     */
    public final void checkLoadError() {
        if (defaultBitmap == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,
                    toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            finish();
        }
    }

    public int selectedIndex;

    public int activeId, counter = 0;
    public float defaultAlpha = 0.4f;

    /**
     * The scan can only start once the connection is up, and the connection is released as soon as
     * that one scan completes.
     */
    public final class MediaScanner implements
            MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String mimeType) {
            filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * filterViews is cleared first so it holds only the text stickers found in this call.
     * Collection and removal are separate passes for the same index-shift reason as
     * removeLayerViews.
     */
    public final void removeFilterViews() {
        filterViews.clear();
        for (int filterIndex = 0; filterIndex < stickerLayer.getChildCount(); filterIndex++) {
            View v = stickerLayer.getChildAt(filterIndex);
            if (v instanceof TextStickerView) {
                filterViews.add(v);
            }
        }
        for (int i = 0; i < filterViews.size(); i++) {
            View v = filterViews.get(i);
            for (int j = 0; j < stickerLayer.getChildCount(); j++) {
                if (v == stickerLayer.getChildAt(j)) {
                    stickerLayer.removeView(v);
                }
            }

        }

    }

    /**
     * Renders the editor off the UI thread, then rebuilds the sticker layer and hands the rendered
     * bitmap to the editor view for the blur eraser.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... params) {
            return editorView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            getAdManager(FrameEditorActivity.this).dismiss();
            // The layer is emptied before saved stickers are restored, so restoring cannot add a
            // second copy of any sticker.
            stickerLayer.removeAllViews();
            if (!getSavedStickers(FrameEditorActivity.this).isEmpty()) {
                restoreStickers(FrameEditorActivity.this);
            }

            setDraftSticker(FrameEditorActivity.this, null);
            editorView.setBlurEraserBitmap(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            getAdManager(FrameEditorActivity.this).show();
        }

    }

    /**
     * params[0] selects what happens after the file is written. With null params doAction stays 0,
     * matches no branch, and the file is only scanned.
     */
    public class ImageLoadTask extends AsyncTaskBase<Object, Object, Object> {
        public long startTime;
        public int doAction = 0;
        public String path = null;

        public ImageLoadTask() {}

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // The cast unboxes an Integer, and any other type in params[0] throws
                // ClassCastException on the background thread.
                doAction = (int) params[0];
            }
            path = EditorView.saveBitmapOf(editorView);

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The progress indicator stays up for at least one second. The delay is a flat 1000 ms
            // rather than the time remaining: a save taking 300 ms hides the indicator 1300 ms
            // after it appeared.
            long progressTime = System.currentTimeMillis() - startTime;
            if (progressTime < 1000) {
                // keep the progress indicator visible for at least one second
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The save branch below finishes the activity, so the delayed runnable checks
                    // isFinishing() before touching views. Any exception from the view lookups is
                    // swallowed.
                    if (!isFinishing()) {
                        try {
                            (findViewById(R.id.pgb_frame_save)).setVisibility(View.GONE);
                            (findViewById(R.id.button_save_pip_image)).setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
            } else {
                (findViewById(R.id.pgb_frame_save)).setVisibility(View.GONE);
                (findViewById(R.id.button_save_pip_image)).setVisibility(View.VISIBLE);
            }

            // The toast and the scan are started before finish(), because both run on the
            // application context and outlive this screen.
            if (doAction == layerMode) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanner(getApplicationContext(), new File(path), null);
                finish();
            } else if (doAction == maxLayers) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // This grants the receiving app read access to the stream URI, which a content
                    // URI needs on API 24 and later.
                    if (Build.VERSION.SDK_INT >= 24) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, DisplayUtils.getUriForFile(FrameEditorActivity.this, new File(path), false));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // Restricting the intent to one package makes startActivity throw when that
                    // app is absent. The catch then tells the user and falls back to the
                    // save-and-share screen.
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    openSaveAndShare(path);
                }
            } else if (doAction == minLayers) {
                openSaveAndShare(path);
            }
            new MediaScanner(getApplicationContext(), new File(path), null);
        }

        @Override
        public void onPreExecute() {
            (findViewById(R.id.pgb_frame_save)).setVisibility(View.VISIBLE);
            (findViewById(R.id.button_save_pip_image)).setVisibility(View.GONE);

            // startTime is taken on the UI thread before the background work starts, so the
            // measured time includes the whole save.
            startTime = System.currentTimeMillis();

        }
    }

    /**
     * Draws the photo, an optional frame mask with its background, and dashed alignment guides.
     * Pan, pinch and rotate gestures all edit imageMatrix.
     */
    public class EditorView extends View {

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public GestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous position minus current position, so they are
                // negated to make the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                updateBounds();
                invalidate();
                return true;
            }
        }

        public float availableHeight;
        public float scaleFactor;
        public float lastX;
        public float lastY;
        public float startX;
        public float startY;
        public float offsetX;
        public float offsetY;
        public float containerHeight;
        public float containerWidth;
        public float minScale;
        public int maxSize = 1280;
        public RectF imageBounds = new RectF();
        public RectF frameRect = new RectF();
        public int activePointerId;
        public RectF cropRect = new RectF();
        public Paint bitmapPaint;
        public Paint bitmapPaint2;
        public float[] maskCenterPoints;
        public RectF clipRect = new RectF();
        public boolean ignoreTouch = true;
        public Paint framePaint;
        public float[] imageCenterPoints;
        public PointF centerPoint;
        public Path brushPath;
        public Path eraserPath;
        public boolean isPanning;
        public RectF visibleRect;
        public float pendingScroll;
        public float zoomThreshold;
        public StickerLayer.TouchListener touchListener;
        public Paint guidePaint;
        public int blurLevel;
        public int gridRows;
        public float alpha;
        public float pivotY;
        public Matrix savedMatrix;
        public Path dispersionPath;
        public Path horizontalGuide;
        public float maxWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float drawableWidth;
        public float drawableHeight;
        public StickerLayer stickerLayer;

        public EditorView(Context context) {
            super(context);
            activePointerId = -1;
            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            bitmapPaint2 = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            maskCenterPoints = new float[2];
            framePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            imageCenterPoints = new float[2];
            centerPoint = new PointF();
            brushPath = new Path();
            eraserPath = new Path();
            isPanning = false;
            visibleRect = new RectF();
            pendingScroll = 0.0f;
            zoomThreshold = 4f;
            // Rotation is applied as a delta from pendingScroll, the gesture angle seen at the
            // last event. isPanning here only toggles the guide overlay.
            touchListener = new StickerLayer.TouchListener() {
                @Override
                public void onRotate(StickerLayer detector) {
                    float f = detector.getAngle();
                    float f2 = getRotationDegrees(imageMatrix);
                    // show the guides when the image is close to a right angle
                    if ((f2 == 0.0F) || (f2 == 90.0F) || (f2 == 180.0F) || (f2 == -180.0F) || (f2 == -90.0F)) {
                        float f3 = pendingScroll;
                        if (Math.abs(f3 - f) < zoomThreshold) {
                            isPanning = true;
                            return;
                        }
                    }
                    float f1 = pendingScroll;
                    if (Math.abs(f2 - f1 + f) < zoomThreshold)
                        isPanning = true;

                    if (Math.abs(90.0F - (f2 - f1 + f)) < zoomThreshold)
                        isPanning = true;

                    if (Math.abs(180.0F - (f2 - f1 + f)) < zoomThreshold)
                        isPanning = true;

                    if (Math.abs(-180.0F - (f2 - f1 + f)) < zoomThreshold)
                        isPanning = true;

                    if (Math.abs(-90.0F - (f2 - f1 + f)) < zoomThreshold) {
                        isPanning = true;
                    } else {
                        isPanning = false;
                    }

                    PointF pointF = getCenterOfImage();
                    // Example: pendingScroll 10 and angle 15 rotate by -5 degrees about the image
                    // centre. Storing 15 then makes the next event apply only its own change.
                    imageMatrix.postRotate(pendingScroll - f, pointF.x, pointF.y);
                    pendingScroll = f;
                    invalidate();
                }
            };
            guidePaint = new Paint();
            blurLevel = 0;
            gridRows = 0;
            alpha = 0.0F;
            pivotY = 0.0F;
            savedMatrix = new Matrix();
            dispersionPath = new Path();
            horizontalGuide = new Path();
            // SRC_IN keeps the photo only where the frame mask already drew pixels inside the
            // saved layer.
            bitmapPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maxWidth = FrameEditorActivity.this.blurLevel;
            initDimensions();
            setupMatrices();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            gestureDetector = new GestureDetector(context, new GestureListener());
            // defaultBitmap must be non-null before this view is built, or construction throws.
            drawableWidth = defaultBitmap.getWidth();
            drawableHeight = defaultBitmap.getHeight();
            stickerLayer = new StickerLayer(touchListener);
            visibleRect.set(0.0F, 0.0F, drawableWidth, drawableHeight);
            // Dash length follows the activity's blurLevel: 1080 gives 27 px dashes with a 4.5 px
            // stroke. Zero or less falls back to 5 px dashes.
            float f = FrameEditorActivity.this.blurLevel / 40.0F;
            if (f <= 0.0F)
                f = 5.0F;

            float strokeWidth = f / 6.0F;
            if (strokeWidth <= 0.0F)
                strokeWidth = 5.0F;

            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{f, f}, 0.0F));
            guidePaint.setStyle(Paint.Style.STROKE);
            updateGuides();
        }

        public static float alphaOf(EditorView view) {
            return view.alpha;
        }

        public static float pivotYOf(EditorView view) {
            return view.pivotY;
        }

        public static void refreshBounds(EditorView view) {
            view.updateBounds();
        }

        public static String saveBitmapOf(EditorView view) {
            return view.saveToFile();
        }

        public static float scaleFactorOf(EditorView view) {
            return view.scaleFactor;
        }

        public float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // Reads the angle from the matrix's scale and skew entries and converts radians to
            // degrees. The result is rounded to a whole number in the range -180 to 180.
            return (float) Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232D);
        }

        /**
         * imageBounds ends up in screen coordinates, while frameRect stays in bitmap coordinates.
         * Stickers are then moved with the combined matrix so they track the image.
         */
        public final void updateBounds() {
            imageBounds.set(0.0F, 0.0F, defaultBitmap.getWidth(), defaultBitmap.getHeight());

            imageMatrix.mapRect(imageBounds);

            frameRect.set(0.0F, 0.0F, defaultBitmap.getWidth(), defaultBitmap.getHeight());
            applyMatrixToStickers(getCombinedMatrix());
        }

        /**
         * Only right and bottom are clamped to the bitmap size; left and top are used as given. An
         * empty or negative width or height leaves everything unchanged.
         */
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap bitmap1 = defaultBitmap;

            if (right > drawableWidth) {
                right = (int) drawableWidth;
            }
            if (bottom > drawableHeight) {
                bottom = (int) drawableHeight;
            }
            int i = right - left;
            if (i > 0) {
                // From here on, bottom holds the crop height rather than the bottom edge.
                bottom -= top;
                if (bottom > 0) {
                    FrameEditorActivity.this.defaultBitmap = Bitmap.createBitmap(bitmap1, left, top, i, bottom);
                    originalBitmap = FrameEditorActivity.this.defaultBitmap;
                    if (getAdjustFragment(FrameEditorActivity.this) != null) {
                        getAdjustFragment(FrameEditorActivity.this).setSourceBitmap(FrameEditorActivity.this.defaultBitmap);
                        if (getSelectedEffect(FrameEditorActivity.this).brightness != 0 || getSelectedEffect(FrameEditorActivity.this).contrast != 0)
                            getAdjustFragment(FrameEditorActivity.this).applyAdjustments(getSelectedEffect(FrameEditorActivity.this));
                        getAdjustFragment(FrameEditorActivity.this).applyFilter(getEffectIndex(FrameEditorActivity.this), getSelectedEffect(FrameEditorActivity.this));
                        if (getEffectLevel(FrameEditorActivity.this) > 0) {
                            getAdjustFragment(FrameEditorActivity.this).applyLevel(getAdjustFragment(FrameEditorActivity.this).isUpdatePending(), getEffectLevel(FrameEditorActivity.this));
                            getAdjustFragment(FrameEditorActivity.this).startRender();
                        }
                    }
                    editorView.bitmapPaint.setAlpha(getImageAlpha(FrameEditorActivity.this));
                    // createBitmap can hand back its source unchanged, so the old bitmap is
                    // recycled only when it is no longer the current one.
                    if (bitmap1 != FrameEditorActivity.this.defaultBitmap)
                        bitmap1.recycle();
                    drawableHeight = defaultBitmap.getHeight();
                    drawableWidth = defaultBitmap.getWidth();
                    visibleRect.set(0.0F, 0.0F, drawableWidth, drawableHeight);
                    initDimensions();
                    updateGuides();
                    // Size-dependent state is rebuilt after the swap because the cropped bitmap
                    // has new dimensions.
                    setScaleMatrix(0);
                }
            }
        }

        /**
         * In frame mode the photo is composited inside its own layer so SRC_IN masks against the
         * frame alone, not against whatever is already on the canvas. The background is drawn
         * afterwards, on top of the layer.
         */
        public final void drawEditor(Canvas canvas) {
            Bitmap bitmap1;
            Matrix matrix;
            if (frameMode != -1) {
                Bitmap bitmap2;
                clipRect.set(0.0F, 0.0F, FrameEditorActivity.this.blurLevel, posX);
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    // the frame mask is drawn first, the photo is clipped to it with SRC_IN
                    int i = canvas.saveLayer(clipRect, null, 31);
                    canvas.drawBitmap(frameBitmap, maskMatrix, framePaint);
                    if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                        if (originalBitmap != null && !originalBitmap.isRecycled()) {
                            // bitmapSource 0 or 2 prefers originalBitmap while it is alive; any
                            // other value, or a recycled original, draws defaultBitmap.
                            if (bitmapSource == 0 || bitmapSource == 2) {
                                bitmap2 = originalBitmap;
                            } else {
                                bitmap2 = defaultBitmap;
                            }
                        } else {
                            bitmap2 = defaultBitmap;
                        }
                        canvas.drawBitmap(bitmap2, imageMatrix, bitmapPaint2);
                    }
                    canvas.restoreToCount(i);
                }
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    bitmap1 = backgroundBitmap;
                    matrix = displayMatrix;
                    canvas.drawBitmap(bitmap1, matrix, bitmapPaint);
                }
            } else if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    if (bitmapSource == 0 || bitmapSource == 2) {
                        bitmap1 = originalBitmap;
                    } else {
                        bitmap1 = defaultBitmap;
                    }
                } else {
                    bitmap1 = defaultBitmap;
                }
                matrix = imageMatrix;
                canvas.drawBitmap(bitmap1, matrix, bitmapPaint);
            }
            if (isPanning) {
                // Guides are stored in bitmap coordinates and transformed on every draw, so they
                // turn and move with the image.
                dispersionPath.transform(imageMatrix, brushPath);
                horizontalGuide.transform(imageMatrix, eraserPath);
                canvas.drawPath(brushPath, guidePaint);
                canvas.drawPath(eraserPath, guidePaint);
            }
        }

        /**
         * Centre-crop fit: the larger ratio makes the bitmap cover the container. For a 1000x800
         * container and a 500x500 bitmap the scale is 2, giving 1000x1000, shifted by offsetX + 0
         * and offsetY - 100.
         */
        public void fitMatrixToView(Matrix matrix, float width, float height) {
            matrix.reset();
            float f1 = containerWidth;
            float f2 = Math.max((containerWidth / width), (containerHeight / height));
            float f4 = containerHeight;
            float f5 = offsetX + (f1 - width * f2) / 2.0F;
            float f3 = offsetY + (f4 - height * f2) / 2.0F;
            matrix.postScale(f2, f2);
            matrix.postTranslate(f5, f3);
        }

        public void pushState(EffectParams params) {
            setCurrentEffect(FrameEditorActivity.this, new EffectParams(params));
        }

        /**
         * Scales the bitmap to maxWidth and returns true when the scaled height fits
         * availableHeight. Example: maxWidth 1000 and a 500x800 bitmap give a height of 1600.
         */
        public boolean isBitmapTall(Bitmap bitmap) {
            boolean tall = false;
            float f = maxWidth / bitmap.getWidth();
            if (availableHeight >= (bitmap.getHeight() * f))
                tall = true;

            return tall;
        }

        public void resetMatrix() {
            imageMatrix.set(savedMatrix);
            updateBounds();
            invalidate();
        }

        public void applyMatrix(Matrix matrix) {
            Bitmap source = defaultBitmap;
            // Filtering smooths the pixels when the matrix scales or rotates.
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), defaultBitmap.getHeight(), matrix, true);
            applyBitmapToCanvas(FrameEditorActivity.this, bitmap);
        }
    }

}
