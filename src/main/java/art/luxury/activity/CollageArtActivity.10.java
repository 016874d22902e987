package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.editor.fragment.CropFragment;
import app.shop.model.ShopHostCallback;
import app.collage.image.CollageBitmapHolder;
import app.collage.layout.CollageLayout;
import app.collage.util.AdManager;
import app.collage.util.DisplayUtils;
import lib.photo.grid.core.model.config.LayoutConfig;
import lib.photo.grid.core.model.effect.EffectParams;
import lib.photo.grid.core.model.shape.DragHandle;
import lib.photo.grid.core.model.shape.HandleGroup;
import lib.photo.grid.core.model.shape.PageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements ShopHostCallback,View.OnClickListener{
    public ArrayList<CollageItemView> collageViews = new ArrayList<CollageItemView>();
    public static boolean keepInBounds = false;
    public RecyclerView gridRecycler;
    public CollageLayout collageLayout;
    public CollageView collageView;
    public FrameLayout canvasContainer;
    public LinearLayout bottomBar2;
    public RelativeLayout bottomBar;
    public View overlayView;
    public RecyclerView filterList;
    public View centerView;
    public CropFragment bitmapCache;
    public EffectParams[] filters;
    public LinearLayout colorContainer;
    public ViewGroup contextMenu;
    public Animation inAnimation;
    public View dividerView;
    public View controlsView;
    public TextView titleText;
    public int bottomMenuColor;
    public int accentColor;
    public CollageBitmapHolder bitmapHolder;
    public AdManager adManager;

    public FrameLayout stickerContainer;

    public ImageView previewImage;
    public int stickerContainerId = luxury.art.baby.photo.art.R.id.sticker_grid_fragment_container;

    public Bitmap[] bitmaps;
    public float scaleX;
    public float scaleY;

    public NinePatchDrawable borderDrawable;
    public ViewFlipper viewFlipper;
    public SeekBar seekBar;
    public Button rotateButton;
    public Button moveButton;
    public Button flipButton;
    public Button undoButton;
    public ImageButton eraserRedoButton;
    public Button cancelButton2;
    public Button doneButton;
    public Button cancelButton3;
    public ImageButton eraseModeButton;
    public SeekBar borderSeekBar2;
    public SeekBar zoomSeekBar;
    public SeekBar cascadeNumberSeekBar;
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String filePath;
        public MediaScannerConnection scanner;
        public String mimeType;

        public MediaScanner(Context ctx, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            // The scan can only be requested once the connection reports it is connected, which
            // happens in onMediaScannerConnected.
            this.scanner = new MediaScannerConnection(ctx, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }


        @Override
        public void onScanCompleted(String s, Uri uri) {
            // The connection is released once its single scan finishes.
            this.scanner.disconnect();
        }
    }

    /**
     * -1 means nothing is selected.
     */
    public int selectedPosition = -1;
    public boolean started = false;
    public Paint paint = new Paint();
    public int defaultValue = 11;
    public Activity activity = this;
    public boolean isL = false;
    public int blurLevel = 14;
    public Bitmap sourceBitmap = null;

    public Context context = this;
    public DialogInterface.OnClickListener dialogListener = new DialogActionListener();
    public boolean busy = false;
    public Matrix canvasMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public float currentScale = 1.0F;
    public float previousScale = 1.0F;
    public boolean changed = false;

    /**
     * 重置
     */
    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Pieces are re-applied with canvasPadding on both axes, and the toggle button is
            // deselected.
            CollageView.applyPieces(collageView, collageView.activeCell, canvasPadding, canvasPadding);
            CollageArtActivity.getToggleButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Draws the selected page and routes touches. busy switches between editing a single cell and
     * dragging layout handles. layoutMode 0 fills a plain rect, 1 draws the background bitmap, and
     * 2 adds cascading copies of that bitmap.
     */
    public class CollageView extends View {
        public boolean hasInit;
        public RectF[] cellRects;
        public List<PageItem> pages;
        public RectF canvasRect;
        public RectF tempRect = new RectF();
        public Bitmap background;
        public Paint backgroundPaint;
        public Paint bitmapPaint;
        public Paint gridPaint;
        public Paint circlePaint;
        public Rect clipRect;
        public RectF bounds;

        public boolean isLocked;
        public RectF drawRect;
        public Bitmap handleBitmap;
        public Paint circleFillPaint;
        public int activeCell;
        public Matrix itemMatrix;
        public Paint framePaint;
        public Bitmap fullBitmap;
        public Paint borderPaint;
        public int level;
        public int layoutMode;
        public RectF outlineRect;
        public int cellWidth;
        public float cellHeight;
        public int cellHeight2;
        public int animationStep;
        public Matrix baseMatrix;
        public Matrix baseMatrix2;
        public boolean isAnimating;
        public int cellCount;
        public float lastTouchX;
        public float lastTouchY;
        public float dragOffsetX;
        public float[] floatBuffer;
        public PointF focusPoint;
        public float pivotX;
        public float pivotY;
        public float gapScale;

        public float[] activeMatrixValues;
        public ScaleGestureDetector scaleDetector;
        /**
         * 用于确定触摸点id
         */
        public int activePointerId;
        public RectF contentRect;

        public int lastSelected;
        public int selectedIndex;
        public float currentAngle;
        public float minScale = 0.1F;// 最小缩放
        public float rotation;
        public float fitWidth;
        public float fitHeight;
        public int rightEdge;
        public int bottomEdge;
        public int borderWidth = 5;
        public RectF bottomRect;
        public float cornerRadius;
        public ArrayList<HandleGroup> pageItems;
        public boolean isMoving;
        public RectF outerRect;
        public RectF innerRect;

        // 点击手势监听器
        public class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap selects the cell under it, unless the press is held on the delete
                // handle.
                if (!isLocked) {
                    CollageView.applyPivotTouch(CollageArtActivity.this.collageView, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLocked) {
                    CollageView.applyPivotTouch(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                // A double tap is consumed only when a page index is selected.
                if (collageView.selectedIndex < 0) {
                    return false;
                } else {
                    CollageView.computeIndex(collageView, 1);
                    return true;
                }
            }
        }

        public GestureDetectorCompat gestureDetector;

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn unless borderWidth is still 5.
            if (borderWidth != 5) {
                return;
            }
            final int width = getWidth();
            final int height = getHeight();
            // fitWidth and fitHeight are both multiplied by the view width, so the canvas is
            // width*fitWidth by width*fitHeight. For example, width 1080, fitWidth 1 and fitHeight
            // 0.75 give a 1080x810 canvas and pivots of 270 and 202.5.
            pivotX = width * fitWidth / 4;
            pivotY = width * fitHeight / 4;
            canvas.save();
            if (layoutMode == 2) {
                // The cascade layout steps each rect inward by a quarter of the canvas split into
                // cellCount + 1 parts. With 3 cells and pivotX 270 the insets are 67.5, 135 and
                // 202.5 per side. The deepest inset stays under a quarter, so every rect keeps
                // over half the canvas width.
                float lastX = pivotX / (cellCount + 1);
                float lastY = pivotY / (cellCount + 1);
                for (int i = 0; i < cellCount; ++i) {
                    RectF rect = cellRects[i];
                    rect.set(
                            (cellWidth) + lastX * (i + 1),
                            (cellHeight2) + lastY * (i + 1),
                            (cellWidth) + width * fitWidth - lastX * (i + 1),
                            (cellHeight2) + width * fitHeight - lastY * (i + 1)
                    );
                }
            }
            canvasRect.set(
                    cellWidth,
                    cellHeight2,
                    cellWidth + width * fitWidth,
                    cellHeight2 + width * fitHeight);
            canvas.drawPaint(backgroundPaint);
            if (layoutMode == 0) {
                canvas.drawRect(canvasRect, gridPaint);
            }
            if ((background != null) && !background.isRecycled()) {
                if ((layoutMode == 1) || (layoutMode == 2)) {
                    bounds.set(canvasRect);
                    canvas.drawBitmap(background, clipRect, bounds, bitmapPaint);
                    if (layoutMode == 2) {
                        for (int i = 0; i < cellCount; ++i) {
                            canvas.drawBitmap(background, clipRect, cellRects[i], bitmapPaint);
                        }
                    }
                }
            }
            if (!busy) {
                canvas.setMatrix(baseMatrix2);
            }
            // Outside editing, cells draw into a layer that reaches LayoutConfig.margin past each
            // side. Its save count is handed to each cell's draw call; in editing it is 0.
            int saveCount = (!busy) ? canvas.saveLayer(-LayoutConfig.margin, 0, LayoutConfig.margin + width, height, null, Canvas.ALL_SAVE_FLAG) : 0;
            for (int i = 0; i < pages.get(selectedIndex).cells.length; ++i) {
                boolean selected = (i == pages.get(selectedIndex).getActiveIndex());
                if (busy) {
                    pages.get(selectedIndex).cells[i].drawEditing(canvas, width, height, i == activeCell, isMoving);
                } else {
                    pages.get(selectedIndex).cells[i].draw(
                            canvas, width, height, saveCount, selected, false, pages.get(selectedIndex).cells.length == 1
                    );
                }
            }
            if (!busy) {
                if (activeCell >= 0) {// 当前存在选定的Cell，则绘制边框
                    // The selection border is skipped when the first page has a single cell.
                    if (pages.get(0).cells.length > 1) {
                        canvas.drawRect(pages.get(selectedIndex).cells[activeCell].bounds, borderPaint);
                    }
                }
            }
            // Draw Foreground
            if ((fullBitmap != null) && !fullBitmap.isRecycled()) {
                canvas.drawBitmap(fullBitmap, null, contentRect, this.bitmapPaint);
            }

            // Mask the area outside the canvas
            if (busy) {
                // In editing, cells may be dragged past the canvas, so the four bands around
                // canvasRect are repainted with the background after cells and foreground are
                // drawn.
                canvas.restore();
                tempRect.set(0, 0, canvas.getWidth(), canvasRect.top);
                drawRect.set(0, canvasRect.top, canvasRect.left, canvasRect.bottom);
                outlineRect.set(canvasRect.right, canvasRect.top, canvas.getWidth(), canvasRect.bottom);
                bottomRect.set(0, canvasRect.bottom, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(tempRect, backgroundPaint);
                canvas.drawRect(drawRect, backgroundPaint);
                canvas.drawRect(outlineRect, backgroundPaint);
                canvas.drawRect(bottomRect, backgroundPaint);
            } else if (cellWidth == 0) {
                canvas.restore();
                canvas.setMatrix(baseMatrix);
                canvas.drawRect(0, 0, rightEdge, cellHeight2, backgroundPaint);
                canvas.drawRect(cellWidth, cellHeight2 + width * fitHeight, rightEdge, bottomEdge, backgroundPaint);
            } else {
                // With both offsets non-zero, no bands are painted. With only cellHeight2 zero,
                // the left and right bands are painted.
                boolean z = cellHeight2 != 0;
                canvas.restore();
                if (!z) {
                    canvas.setMatrix(baseMatrix);
                    canvas.drawRect(0, 0, cellWidth, bottomEdge, backgroundPaint);
                    canvas.drawRect(cellWidth + width * fitWidth, cellHeight2, rightEdge, bottomEdge, backgroundPaint);
                }
            }
            // Draw the adjust handles
            if (pageItems != null) {
                if (!busy && pageItems.get(selectedIndex).enabled) {
                    canvas.setMatrix(baseMatrix2);
                    canvas.translate(cellWidth, cellHeight2);
                    ArrayList<DragHandle> items = pageItems.get(selectedIndex).handles;
                    if (items != null && !items.isEmpty()) {
                        for (int i = 0; i < items.size(); ++i) {
                            DragHandle item = items.get(i);
                            if (!item.locked) {
                                // The fill paint is shared by all handles, so it is reset to white
                                // before the selected handle gets its own colour.
                                circleFillPaint.setColor(0xFFFFFFFF);
                                if (pageItems.get(selectedIndex).activeHandle == i) {
                                    circleFillPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.context,
                                            luxury.art.baby.photo.art.R.color.collage_double_arrow_selected));
                                }
                                canvas.drawCircle(item.center.x, item.center.y, cornerRadius, circleFillPaint);
                                canvas.drawCircle(item.center.x, item.center.y, cornerRadius, circlePaint);
                                itemMatrix.reset();
                                itemMatrix.postTranslate(
                                        item.center.x - handleBitmap.getWidth() / 2,
                                        item.center.y - handleBitmap.getHeight() / 2);
                                // The bitmap is translated first so its centre is on the handle,
                                // then rotated about that centre by -atan(1/slope) in degrees. A
                                // slope of 1 gives -45. A slope of 0 gives float Infinity, so atan
                                // yields 90 and the bitmap turns -90.
                                itemMatrix.postRotate((float) -(180f / Math.PI * Math.atan(1f / item.slope)), item.center.x, item.center.y);
                                canvas.drawBitmap(handleBitmap, itemMatrix, circleFillPaint);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, including those the switch returns on early.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (busy) {
                CollageArtActivity.getTextEditor(CollageArtActivity.this).handleTouch(event);
            }
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    lastSelected = activeCell;
                    final float lastTouchX = event.getX();
                    final float lastTouchY = event.getY();
                    // Remember where we started (for dragging)
                    this.lastTouchX = lastTouchX;
                    this.lastTouchY = lastTouchY;
                    isMoving = false;
                    // Save the ID of this pointer
                    activePointerId = event.getPointerId(0);
                    // In editing, the touch start becomes the scale reference and the reference
                    // angle around the cell centre. A press on the rotate handle enables
                    // rotate-and-scale; a press on the delete handle blocks moves until release.
                    if (busy && activeCell >= 0) {
                        focusPoint.set(lastTouchX, lastTouchY);
                        activeMatrixValues = pages.get(selectedIndex).cells[activeCell].getCenter();
                        // When getCenter returns null, rotation keeps its previous value.
                        if (activeMatrixValues != null) {
                            rotation = -DisplayUtils.getAngle(
                                    lastTouchX,
                                    lastTouchY,
                                    activeMatrixValues[0],
                                    activeMatrixValues[1]
                            );
                        }
                        hasInit = pages.get(selectedIndex).cells[activeCell].hitsRotateHandle(lastTouchX, lastTouchY);
                        isLocked = pages.get(selectedIndex).cells[activeCell].hitsDeleteHandle(lastTouchX, lastTouchY);
                    } else {
                        handlePivot(lastTouchX, lastTouchY, false);
                    }
                    // Handle picking only happens outside editing and when the page's handle group
                    // is enabled.
                    if (busy || (pageItems == null) || pageItems.isEmpty() || !pageItems.get(selectedIndex).enabled) {
                        break;
                    }
                    // Pick the handle under the finger, in canvas coordinates
                    baseMatrix2.getValues(floatBuffer);
                    float scale = floatBuffer[Matrix.MSCALE_X];
                    float baseX = floatBuffer[Matrix.MTRANS_X];
                    float baseY = floatBuffer[Matrix.MTRANS_Y];
                    // dragOffsetX and cellHeight keep the previous touch relative to the canvas
                    // offset. In ACTION_MOVE, x - dragOffsetX - cellWidth is therefore the screen
                    // delta since the last event. For example, 310 after 300 gives 10.
                    dragOffsetX = (lastTouchX - cellWidth);
                    cellHeight = (lastTouchY - cellHeight2);
                    // Converts the screen touch into canvas coordinates by undoing baseMatrix2's
                    // translate and scale (MSCALE_X is used for both axes), then the canvas
                    // offset. For example, touch 240, translate 40, scale 0.5 and cellWidth 100
                    // give (240 - 40) / 0.5 - 100 = 300.
                    float clickX = (lastTouchX - baseX) / scale - cellWidth;
                    float clickY = (lastTouchY - baseY) / scale - cellHeight2;
                    pageItems.get(selectedIndex).activeHandle = -1;
                    for (int i = 0; i < pageItems.get(selectedIndex).handles.size(); ++i) {
                        DragHandle item = pageItems.get(selectedIndex).handles.get(i);
                        // Dividing by scale keeps the hit radius at twice the drawn circle's
                        // radius in screen pixels, whatever the zoom.
                        float radius = 2 * cornerRadius / scale;
                        // There is no break, so when handles overlap the last unlocked match wins.
                        if (item.contains(clickX, clickY, radius) && !item.locked) {
                            pageItems.get(selectedIndex).activeHandle = i;
                        }
                    }
                    // Grabbing a handle hides the controls. Returning here skips the sticker
                    // matrix update at the end.
                    if (pageItems.get(selectedIndex).activeHandle >= 0) {
                        hideControls();
                    }
                    return true;
                }
                // Pointer up
                case MotionEvent.ACTION_POINTER_UP: {
                    currentAngle = 0;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    // Only the lifting of the tracked pointer matters. Tracking passes to the
                    // other pointer (index 1 if 0 lifted, else 0), and the last position is
                    // reloaded so the next move does not jump.
                    if (pointerId == activePointerId) {
                        // 只要拿起手指，就切换活动指针
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (!busy) {
                        // A handle drag is committed on release: points are re-set on every cell,
                        // the gap scale is reapplied, and the active handle is cleared.
                        if (pageItems != null && !pageItems.isEmpty() && pageItems.get(selectedIndex).enabled && (pageItems.get(selectedIndex).activeHandle >= 0)) {
                            pageItems.get(selectedIndex).update();
                            for (int i = 0; i < pages.get(selectedIndex).cells.length; ++i) {
                                pages.get(selectedIndex).cells[i].setPoints(pages.get(selectedIndex).cells[i].points, CollageArtActivity.keepInBounds);
                                applyScale(selectedIndex, gapScale, true);
                            }
                            pageItems.get(selectedIndex).activeHandle = -1;
                        }
                    }
                    isMoving = false;
                    activePointerId = -1;
                    // The delete dialog opens only when the press began on the delete handle.
                    // Cancel clears the same flags without showing it.
                    if (isLocked) {
                        CollageArtActivity.this.showDeleteDialog();
                    }
                    hasInit = false;
                    isLocked = false;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    hasInit = false;
                    isLocked = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!isLocked) {
                        final int pi = event.findPointerIndex(activePointerId);
                        float x = event.getX(pi);
                        float y = event.getY(pi);
                        if (!busy) {
                            // With no active handle this branch falls through to cell selection
                            // and moving.
                            if (pageItems == null || pageItems.isEmpty() || !pageItems.get(selectedIndex).enabled || pageItems.get(selectedIndex).activeHandle < 0) {
                            } else {
                                if (pageItems != null && !pageItems.isEmpty()) {
                                    auto:
                                    {
                                        if (pageItems.get(selectedIndex).activeHandle < 0) {
                                            break auto;
                                        }
                                        baseMatrix2.getValues(floatBuffer);
                                        // After the move the handle group is rebuilt, and every
                                        // cell takes its new points before the gap scale is
                                        // reapplied.
                                        pageItems.get(selectedIndex).move(x - dragOffsetX - cellWidth, y - cellHeight - cellHeight2);
                                        dragOffsetX = x - cellWidth;
                                        cellHeight = y - cellHeight2;
                                        pageItems.get(selectedIndex).update();
                                        for (int i = 0; i < pages.get(selectedIndex).cells.length; ++i) {
                                            pages.get(selectedIndex).cells[i].setPoints(pages.get(selectedIndex).cells[i].points, CollageArtActivity.keepInBounds);
                                            applyScale(selectedIndex, gapScale, true);
                                        }
                                        invalidate();
                                    }
                                    // Handle drags consume the event here, so stickers are not
                                    // re-synced for them.
                                    return true;
                                }
                            }
                        }
                        // With no cell active, the finger first tries to select one under it; the
                        // move stops if none is found.
                        if (activeCell < 0) {
                            handlePivot(x, y, false);
                        }
                        if (activeCell < 0) {
                            break;
                        }
                        //移动和变换
                        boolean supportScale = false;
                        if (busy && hasInit) {
                            activeMatrixValues = pages.get(selectedIndex).cells[activeCell].getCenter();
                            float angle1 = -DisplayUtils.getAngle(x, y, activeMatrixValues[0], activeMatrixValues[1]);
                            // Rotation snaps to 0, 90, -90, 180 or -180 degrees. If the cell
                            // already sits exactly on one of those and the finger has turned less
                            // than 4 degrees from the reference angle, nothing rotates, so the
                            // cell holds at the snap until the finger leaves that 4-degree band.
                            float currentRotation = getRotationAngle(pages.get(selectedIndex).cells[activeCell].matrix);
                            // 调整角度: snap to multiples of 90 degrees within 4 degrees
                            if (currentRotation != 0 && currentRotation != 90 && currentRotation != 180 && currentRotation != -180 && currentRotation != -90
                                    || !(Math.abs(rotation - angle1) < 4)) {
                                // The sum currentRotation - rotation + angle1 is the angle the
                                // cell would reach. If it is within 4 degrees of a right angle,
                                // angle1 is replaced so the cell lands exactly there. For example,
                                // current 87, rotation 10 and angle1 12 give 89; angle1 becomes 10
                                // + 90 - 87 = 13, and rotate receives 10 - 13 = -3.
                                if (Math.abs(currentRotation - rotation + angle1) < 4) {
                                    angle1 = rotation;
                                    angle1 -= currentRotation;
                                    isMoving = true;
                                } else if (Math.abs(90 - (currentRotation - rotation + angle1)) < 4) {
                                    angle1 = rotation + 90;
                                    angle1 -= currentRotation;
                                    isMoving = true;
                                } else if (Math.abs(180 - (currentRotation - rotation + angle1)) < 4) {
                                    angle1 = rotation + 180;
                                    angle1 -= currentRotation;
                                    isMoving = true;
                                } else if (Math.abs(-180 - (currentRotation - rotation + angle1)) < 4) {
                                    angle1 = rotation - 180;
                                    angle1 -= currentRotation;
                                    isMoving = true;
                                } else if (!(Math.abs(-90 - (currentRotation - rotation + angle1)) < 4)) {
                                    // isMoving reports whether a snap happened; drawEditing
                                    // receives it.
                                    isMoving = false;
                                } else {
                                    angle1 = rotation - 90;
                                    angle1 -= currentRotation;
                                    isMoving = true;
                                }
                                pages.get(selectedIndex).cells[activeCell].rotate(rotation - angle1);
                                // The next move is measured from the angle that was applied, not
                                // from the raw finger angle.
                                rotation = angle1;
                            } else {
                                isMoving = true;
                            }
                            //调整比例
                            float distX = (float) Math.sqrt((x - activeMatrixValues[0]) * (x - activeMatrixValues[0])
                                    + (y - activeMatrixValues[1]) * (y - activeMatrixValues[1]));
                            float distY = (float) Math.sqrt((focusPoint.x - activeMatrixValues[0]) * (focusPoint.x - activeMatrixValues[0])
                                    + (focusPoint.y - activeMatrixValues[1]) * (focusPoint.y - activeMatrixValues[1]));
                            // Scale is the ratio of the finger's distance from the cell centre now
                            // to its distance at the last applied point. For example, 150 / 100
                            // gives 1.5.
                            float scale1 = distX / distY;
                            float currScale = pages.get(selectedIndex).cells[activeCell].getScale();
                            // Below minScale (0.1) only growing is accepted. Any ratio is accepted
                            // at or above it.
                            if (currScale >= minScale || currScale < minScale && scale1 > 1) {
                                supportScale = true;
                            }
                            if (supportScale) {
                                pages.get(selectedIndex).cells[activeCell].scale(scale1, scale1);
                                // focusPoint moves only when a scale is applied, so successive
                                // ratios compound from the last applied size.
                                focusPoint.set(x, y);
                            }
                        } else {
                            // Translation uses the delta since the last event. keepInBounds is
                            // static and shared by every instance.
                            pages.get(selectedIndex).cells[activeCell].translate(x - lastTouchX, y - lastTouchY, CollageArtActivity.keepInBounds);
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        invalidate();
                    }
                    break;
                }
            }
            // After any other event the stickers are re-aligned with the current canvas matrix.
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getStickerMatrix());
            return true;
        }
    }
}
