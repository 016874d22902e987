package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;
import f.a.g.f.h_2;
import app.filter.ui.n0;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends e.m.a.c_2 implements f.a.g.f.a {
    public RecyclerView filterRecycler;
    public int minLayers = 3;
    public FrameLayout bottomLayer;
    public HorizontalScrollView toolScroller;
    public n0 bottomToolBar;
    public Bitmap originalBitmap;
    public Bitmap defaultBitmap;
    public Bitmap backgroundBitmap;
    public Bitmap frameBitmap;
    public ImageView previewImage;
    public android.graphics.Matrix imageMatrix;
    public Animation animation;
    public k.a.a.a.a.a eraserFilter;
    public h_2 activeSticker2;
    public int blurLevel = 0;
    public String logTag = "Editor";
    public Context appContext = this;
    public int frameMode = -1;

    public class EditorView extends View {
        public float containerWidth;
        public float containerHeight;
        public int maxSize = 1280;
        public float drawableHeight;
        public float drawableWidth;
        public RectF imageBounds = new RectF();
        public RectF frameRect = new RectF();

        public int activePointerId = MotionEvent.INVALID_POINTER_ID;

        public Paint bitmapPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public RectF clipRect = new RectF();
        public Path brushPath = new Path();
        public Path eraserPath = new Path();
        public float pendingScroll = 0f;

        public int blurLevel = 0;
        public int gridRows = 0;
        public float alpha = 0.0f;
        public Path dispersionPath = new Path();

        public void setBlurBitmap(int level) {
            // Negative levels are treated as 0, i.e. no blur.
            if (level < 0) level = 0;
            // This is the view's own blurLevel, not the activity field of the same name; the blur
            // is only rebuilt when the level changes.
            if (this.blurLevel != level) {

                k.b.a.a.b blurEffect = new k.b.a.a.b();
                blurEffect.a = defaultBitmap.getWidth();
                blurEffect.b = defaultBitmap.getHeight();
                blurEffect.c = level;
                // The blur is always taken from defaultBitmap at full size, and the result
                // replaces originalBitmap.
                originalBitmap = k.b.a.a.a.a(appContext, defaultBitmap, blurEffect);
                this.blurLevel = level;

                postInvalidate();
            }
        }

        public void setBlurEraserBitmap(Bitmap bitmap) {
            // The blurred copy came from the previous bitmap, so it is dropped here.
            originalBitmap = null;
            defaultBitmap = bitmap;
            FrameEditorActivity.getImagePanel(FrameEditorActivity.this).setImage(defaultBitmap);
            // The size is refreshed before setScaleMatrix(0), so the reset runs against the new
            // bitmap.
            drawableHeight = defaultBitmap.getHeight();
            drawableWidth = defaultBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap bitmap) {
            defaultBitmap = bitmap;
            FrameEditorActivity.getImagePanel(FrameEditorActivity.this).setImage(defaultBitmap);
            FrameEditorActivity.getImagePanel(FrameEditorActivity.this).refresh();
            drawableHeight = defaultBitmap.getHeight();
            drawableWidth = defaultBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {
            defaultBitmap = bitmap;
            FrameEditorActivity.getImagePanel(FrameEditorActivity.this).setImage(defaultBitmap);
            FrameEditorActivity.getImagePanel(FrameEditorActivity.this).refresh();
            drawableHeight = defaultBitmap.getHeight();
            drawableWidth = defaultBitmap.getWidth();
            setScaleMatrix(0);
        }

        // Mode 0 resets, 1 fits the frame, 2 and 3 rotate by 90 degrees, 4 and 5 flip.
        public void setScaleMatrix(int mode) {
            getCenterOfImage();
            Matrix tempMatrix = new Matrix();

            if (mode == 0) {
                if (FrameEditorActivity.getActiveSticker(FrameEditorActivity.this) != null) {
                    // Turns the sticker back by the accumulated rotation; after two mode-2 calls
                    // gridRows is 180, so the sticker gets -180.
                    FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).a(-gridRows);
                }
                setupMatrices();
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).update();
            } else if (mode == 1) {
                // frameBitmap must be set before mode 1 is used.
                fitMatrixToView(FrameEditorActivity.this.imageMatrix, FrameEditorActivity.this.frameBitmap.getWidth(), FrameEditorActivity.this.frameBitmap.getHeight());
            } else if (mode == 3) {
                // gridRows holds the accumulated rotation in degrees and is never wrapped, so four
                // mode-3 calls leave -360, not 0.
                gridRows = gridRows - 90;
                // Rotation pivots on the bitmap centre in bitmap pixels; a 1000x800 bitmap turns
                // about (500, 400).
                tempMatrix.postRotate(-90, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.getActiveSticker(FrameEditorActivity.this) != null) {
                    // The sticker turns the opposite way to the image (a(90) here for the image's
                    // -90), so keep the two signs opposite.
                    FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).a(90f);
                }
            } else if (mode == 2) {
                gridRows = gridRows + 90;
                tempMatrix.postRotate(90, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.getActiveSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).a(-90f);
                }
            } else if (mode == 4) {
                // Flips are their own inverse; applying the same flip twice restores the image.
                tempMatrix.postScale(-1F, 1F, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.getActiveSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).k();
                }
            } else if (mode == 5) {
                tempMatrix.postScale(1F, -1F, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.getActiveSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).k();
                }
            }

            // Every mode, including unknown ones, re-syncs the stickers with the combined matrix
            // and redraws.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getCombinedMatrix());
            postInvalidate();
        }

        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector gestureDetector) {
                float scaleFactor = gestureDetector.getScaleFactor();

                if (FrameEditorActivity.isEditing(FrameEditorActivity.this) && FrameEditorActivity.isFirstLaunch(FrameEditorActivity.this)) {

                    // In this state the scale pivots on the view centre and is not clamped.
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, EditorView.centerX(EditorView.this), EditorView.centerY(EditorView.this));
                } else {
                    if (gestureDetector.isInProgress()) {
                        float[] p = getCenterOfMask();
                        // The clamp applies to each event's factor, not the total zoom, so two
                        // events at 5.0 in a row give 25x.
                        FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1F, Math.min(scaleFactor, 5.0F)), Math.max(0.1F, Math.min(scaleFactor, 5.0F)), p[0], p[1]);
                    } else {
                        float[] p = getCenterOfMask();
                        FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1F, Math.min(scaleFactor, 5.0F)), Math.max(0.1F, Math.min(scaleFactor, 5.0F)), p[0], p[1]);
                    }
                }
                EditorView.refreshState(EditorView.this);
                invalidate();
                return true;
            }
        }

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                EditorView.refreshState(EditorView.this);
                invalidate();
                return true;
            }
        }

    }

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection scanner;
        public String mimeType;
        public String filePath;

        public MediaScanner(Context context, File file, String mimeType) {
            super();
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            // Scanning starts only in onMediaScannerConnected, once the connection is up.
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each scanner handles a single file and disconnects once that scan completes.
            scanner.disconnect();
        }
    }

    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View view, View view2) {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only DecorateView children get the touch-up hook.
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override
                    public void onTouchUp(h.c.a.d.d.h.a stickerModel) {
                        // When a touch ends, the sticker takes the image's current combined
                        // matrix.
                        stickerModel.a(getCombinedMatrix());
                    }
                });
            }
        }
    }
}
