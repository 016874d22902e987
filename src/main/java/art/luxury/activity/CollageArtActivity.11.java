package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import app.ui.host.HostActivity;
import art.luxury.widgets.textsticker.DecorateView;
import collage.engine.core.data.grid.cell.CellData;
import collage.engine.core.data.grid.cell.CellItem;
import collage.engine.core.data.grid.cell.PageItem;
import collage.engine.core.data.grid.config.CollageLayoutConfig;
import collage.engine.core.data.grid.decor.DecorateItem;
import app.shop.model.ShopHostCallback;
import editor.core.sticker.view.StickerController;
import editor.core.touch.rotation.StickerLayer;
import editor.core.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends HostActivity implements ShopHostCallback, View.OnClickListener {

    /**
     * -1 means no position is selected.
     */
    public int selectedPosition = -1;
    public ArrayList<CollageItemView> collageViews = new ArrayList<CollageItemView>();
    public boolean hasChanges = false;
    public StickerController collageHelper2;
    public CollageView collageView;

    public Paint paint = new Paint();
    public int brushWidth = 11;
    public HostActivity activityRef = this;

    public Bitmap sourceBitmap = null;
    public Context appContext = this;

    public boolean busy = false;

    public float zoomFactor = 1.0f;
    public float minScale = 1.0f;

    public boolean animating = false;

    public Button catDeco;
    public Button cancelButton3;
    public Button backButton;

    public ViewGroup contextMenu;
    public Button undoButton;

    public int canvasPadding;

    public ImageButton blurModeButton;

    public Animation fadeOutAnim;
    public Animation inAnimation;
    public SeekBar borderSeekBar3;
    public SeekBar cascadeBlurSeekBar;
    public SeekBar blurSeekBar;
    public View panelView;
    public View overlayView;
    public ImageView previewImage;

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        SeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == luxury.art.baby.photo.art.R.id.seekbar_round) {

                if (collageView != null) {
                    CollageView.applyCornerRadius(collageView, (float) progress);
                }
            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_padding) {
                if (collageView != null) {
                    CollageView.applyScale(collageView, collageView.selectedIndex, progress, false);
                }

            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_size) {

                if (collageView != null) {
                    CollageView.applyMatrix(collageView, collageView.selectedIndex, collageView.baseMatrix2, progress, false);
                }
            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_collage_blur) {
            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_sticker_opacity) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    getSelectedSticker(CollageArtActivity.this).setBitmapAlpha(progress);
                }

            } else if (seekBar.getId() == luxury.art.baby.photo.art.R.id.seekbar_sticker_blur) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    int blurEffect = (int) DisplayUtils.toSize(progress);
                    getSelectedSticker(CollageArtActivity.this).setBlurSticker(blurEffect);
                }

            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_cascade_number) {
                if (collageView != null) {
                    // Adds 1 so progress 0 still draws one copy.
                    collageView.cascadeCount = progress + 1;
                    collageView.invalidate();
                }


            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_collage_border) {

                // A non-positive minScale would zero the spacing or flip its sign, so it is reset
                // to 1 first.
                if (minScale <= 0) {
                    minScale = 1f;
                }
                // CollageLayoutConfig.borderSpacing is accessed through the class, so the value is
                // shared by every collage. Spacing = (progress - 1) * minScale * 0.4. For example,
                // progress 11 with minScale 1 gives 4.0, and progress 0 gives -0.4.
                CollageLayoutConfig.borderSpacing = (progress - 1) * minScale * 0.4f;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }

            // The blur radius is progress / 4, clamped to 0..25. For example, progress 60 gives
            // 15, while progress 120 gives 30 and is capped at 25, so progress beyond 100 changes
            // nothing.
            float blurSliderValue = progress / 4f;
            if (blurSliderValue > 25) {
                blurSliderValue = 25f;
            }
            if (blurSliderValue < 0) {
                blurSliderValue = 0;
            }

            // Blur updates while dragging are throttled to one every 350 ms
            if (id == luxury.art.baby.photo.art.R.id.seekbar_collage_blur || id == luxury.art.baby.photo.art.R.id.seekbar_collage_blur_cascade) {
                // Each drag re-render needs 350 ms since the last recorded time.
                // onStartTrackingTouch also stamps that time, so changes in the first 350 ms of a
                // drag are skipped. onStopTrackingTouch re-renders without the throttle, so the
                // final position is always applied.
                if (System.currentTimeMillis() - getLastTouchTime(CollageArtActivity.this) > 350) {
                    setLastTouchTime(CollageArtActivity.this, System.currentTimeMillis());
                    boolean isCascade = id == luxury.art.baby.photo.art.R.id.seekbar_collage_blur_cascade;
                    if (isCascade) {
                        if (cascadeBlurSeekBar != null) {
                            cascadeBlurSeekBar.setProgress(progress);
                        }
                    } else {
                        if (blurSeekBar != null) {
                            blurSeekBar.setProgress(progress);
                        }
                    }
                    if (collageView != null) {
                        collageView.refreshBitmap((int) (blurSliderValue), isCascade);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starts the 350 ms throttle window used by onProgressChanged.
            setLastTouchTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id == luxury.art.baby.photo.art.R.id.seekbar_collage_blur
                    || id == luxury.art.baby.photo.art.R.id.seekbar_collage_blur_cascade) {
                int progress = seekBar.getProgress();
                float blurSliderValue = (float) progress / 4f;
                if (blurSliderValue > 25) {
                    blurSliderValue = 25f;
                }
                if (blurSliderValue < 0) {
                    blurSliderValue = 0;
                }

                boolean isCascade = id == luxury.art.baby.photo.art.R.id.seekbar_collage_blur_cascade;
                if (isCascade) {
                    if (cascadeBlurSeekBar != null) {
                        cascadeBlurSeekBar.setProgress(progress);
                    }
                } else {
                    if (blurSeekBar != null) {
                        blurSeekBar.setProgress(progress);
                    }
                }
                if (collageView != null) {
                    collageView.refreshBitmap((int) (blurSliderValue), isCascade);
                }
            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_sticker_motion_blur_distance
                    || id == luxury.art.baby.photo.art.R.id.seekbar_sticker_motion_blur_angle) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    // Both values are read from the two sliders whenever either one stops, so they
                    // are always applied together. Radius is progress / 10 and angle is progress *
                    // 0.45, so progress 200 gives 90.
                    float radius = (float) getEraserSizeSeekBar(CollageArtActivity.this).getProgress() / 10f;
                    float angle = (float) getOpacitySeekBar(CollageArtActivity.this).getProgress() * 0.45f;
                    getSelectedSticker(CollageArtActivity.this).setMotionBlur(
                            radius, angle
                    );
                }
            } else if (id == luxury.art.baby.photo.art.R.id.seekbar_sticker_focal_zoom_vertical
                    || id == luxury.art.baby.photo.art.R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    // Both focal zoom values are re-read together whenever either slider stops.
                    getSelectedSticker(CollageArtActivity.this).setFocalZoom(getAlphaSeekBar(CollageArtActivity.this).getProgress(),
                            getSpacingSeekBar(CollageArtActivity.this).getProgress()
                    );
                }
            }
        }
    }

    public class CollageView extends View {
        public float cellHeight;
        public Bitmap background;
        public ArrayList<CellData> pageItems;
        public int selectedIndex;
        public CellItem selectedCell;
        public float currentAngle;
        public int activeCell;
        public Matrix baseMatrix2;
        public Rect dirtyRect2;
        public RectF tempRect = new RectF();
        public int maxIndex;
        public Rect clipRect;
        public Matrix baseMatrix3;
        public List<PageItem> cellGrid;
        public int cellCount;
        public boolean isLocked;
        public int animationStep;
        public int frameDelay;
        public long lastFrameTime;
        public float lastValue;
        public boolean isAnimating;
        public float minScale = 0.1f;
        public boolean isMoving;

        public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
            SingleTapListener() {
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Taps do nothing to the pivot while the grid is locked.
                if (!isLocked) {
                    applyPivotTouch(collageView, event.getX(), event.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (!isLocked) {
                    applyPivotTouch(getActivity().collageView, event.getX(), event.getY(), false);
                }
                CollageView view = CollageArtActivity.this.collageView;
                // With no selected page, the double tap is left unconsumed by returning false.
                if (view.selectedIndex < 0) {
                    return false;
                }
                computeIndex(view, 1);
                return true;
            }
        }

        public class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            public PinchScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A negative activeCell means no cell is being touched, so pinch events are
                // ignored.
                if (activeCell >= 0) {
                    lastValue = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        // The per-event scale factor is clamped to 0.1..5 to bound a single jump.
                        lastValue = Math.max(0.1f, Math.min(lastValue, 5.0f));
                        selectedCell = cellGrid.get(selectedIndex).cells[activeCell];
                    } else {
                        lastValue = Math.max(0.1f, Math.min(lastValue, 5.0f));
                        selectedCell = cellGrid.get(selectedIndex).cells[activeCell];
                    }
                    // When busy, the cell scales about the origin; otherwise it scales about the
                    // centre of its bounds.
                    if (getActivity().busy) {
                        selectedCell.scale(lastValue, lastValue);
                    } else {
                        selectedCell.scale(lastValue, lastValue, selectedCell.bounds.centerX(), selectedCell.bounds.centerY());
                    }

                    invalidate();
                    requestLayout();
                }
                return true;
            }
        }

        public class AnimationRunner implements Runnable {
            AnimationRunner() {
            }

            @Override
            public void run() {
                long newFrameTime = System.nanoTime();
                // Elapsed milliseconds are divided by cellCount with integer division, so
                // cellCount must be non-zero or this throws. For example, 48 ms with cellCount 4
                // advances 12 steps.
                int diffFrames = (int) (((float) (newFrameTime - lastFrameTime)) / 1000000.0f) / cellCount;
                // Forces a step of at least 1 so the animation always makes progress toward
                // maxIndex.
                if (diffFrames <= 0) {
                    diffFrames = 1;
                }

                // The first frame advances by exactly 1, whatever lastFrameTime held from an
                // earlier run.
                animationStep = (animationStep == 0) ? animationStep + 1 : animationStep + diffFrames;
                applyMatrix(CollageView.this, 0, baseMatrix2, cellOffset(animationStep), false);

                boolean keepRunning = true;
                if (animationStep >= maxIndex) {
                    isAnimating = false;
                    keepRunning = false;
                }
                if (keepRunning) {
                    CollageView.this.postDelayed(this, frameDelay);
                } else {
                    // Restores baseMatrix2 from baseMatrix3 once the animation ends, rather than
                    // leaving the last interpolated matrix.
                    baseMatrix2.set(baseMatrix3);
                }

                // Only the first cell's rounded-out draw rect is invalidated, which limits each
                // frame's redraw to that area.
                cellGrid.get(selectedIndex).cells[0].drawRect.roundOut(dirtyRect2);
                invalidate(dirtyRect2);
                // Stamped after the frame's work, so the next delta includes the postDelayed wait.
                lastFrameTime = System.nanoTime();
            }
        }

        // Rotates the active cell and snaps its angle to the nearest right angle within 4 degrees
        public class AngleSnapListener implements StickerLayer.TouchListener {
            @Override
            public void onStickerChanged(StickerLayer stickerLayer) {
                // A negative activeCell means no cell is being touched, so rotation events are
                // ignored.
                if (activeCell >= 0) {
                    float newSlotRot = stickerLayer.getAngle();
                    CellItem[] slots = cellGrid.get(selectedIndex).cells;
                    selectedCell = slots[activeCell];
                    float candidateSnappedAngle = snapAngle(selectedCell.angle);
                    // If the cell already sits on a right angle and the gesture has moved less
                    // than 4 degrees, the event is swallowed without rotating. This keeps the snap
                    // sticky.
                    if (candidateSnappedAngle == 0 || candidateSnappedAngle == 90 || candidateSnappedAngle == 180
                            || candidateSnappedAngle == -180 || candidateSnappedAngle == -90) {
                        if (Math.abs(currentAngle - newSlotRot) < 4.0f) {
                            isMoving = true;
                            return;
                        }
                    }

                    // Each check below compares the resulting angle against a right angle. A later
                    // match overrides an earlier one.
                    if (Math.abs(candidateSnappedAngle - currentAngle + newSlotRot) < 4.0f) {
                        newSlotRot = currentAngle - candidateSnappedAngle;
                        isMoving = true;
                    }

                    if (Math.abs(90f - (candidateSnappedAngle - currentAngle + newSlotRot)) < 4.0f) {
                        newSlotRot = currentAngle + 90f - candidateSnappedAngle;
                        isMoving = true;
                    }

                    if (Math.abs(180f - (candidateSnappedAngle - currentAngle + newSlotRot)) < 4.0f) {
                        newSlotRot = currentAngle + 180f - candidateSnappedAngle;
                        isMoving = true;
                    }
                    if (Math.abs(-180f - (candidateSnappedAngle - currentAngle + newSlotRot)) < 4.0f) {
                        newSlotRot = currentAngle - 0.024902344f - candidateSnappedAngle;
                        isMoving = true;
                    }

                    if (Math.abs(-90f - (candidateSnappedAngle - currentAngle + newSlotRot)) < 4.0f) {
                        newSlotRot = currentAngle - 0.049804688f - candidateSnappedAngle;
                        isMoving = true;
                    } else {
                        isMoving = false;
                    }
                    // Rotates only by the change since the previous event, then stores the new
                    // angle as the baseline. For example, currentAngle 10 and new 7 rotate by 3.
                    selectedCell.rotate(currentAngle - newSlotRot);
                    currentAngle = newSlotRot;
                    invalidate();
                    requestLayout();
                }
            }
        }

        final CollageArtActivity getActivity() {
            return CollageArtActivity.this;
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        DecorateHierarchyListener() {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem sticker2) {
                    Matrix matrix = getStickerMatrix();
                    // When no matrix is available, the sticker keeps its current matrix.
                    if (matrix != null) {
                        sticker2.setMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        ResetClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageView collageView = CollageArtActivity.this.collageView;
            int padding = canvasPadding;
            // canvasPadding is applied to both values of the active cell.
            CollageView.applyPieces(collageView, collageView.activeCell, padding, padding);
            getToggleButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        ConfirmClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so only the positive button toggles the lock.
            if (which == -1) {
                toggleGridLock();
            }
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public MediaScannerConnection scanner;
        public String filePath;

        public MediaScanner(final Context context, final File file, final String mimeType) {
            this.filePath = file.getAbsolutePath();
            // The connection is asynchronous; the scan starts in onMediaScannerConnected.
            this.scanner = new MediaScannerConnection(context, (MediaScannerConnection.MediaScannerConnectionClient) this);
            (this.scanner).connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single requested scan completes, releasing the service
            // binding.
            this.scanner.disconnect();
        }
    }
}
