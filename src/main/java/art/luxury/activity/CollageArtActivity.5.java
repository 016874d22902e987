package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;
import core.app.adapter.ColorAdapter;
import core.app.decor.state.InstanceStateHelper;
import core.app.image.CollageBitmapHolder;
import f.a.ads.ThemeItem;
import core.app.sticker.view.EraserView;
import app.shop.model.ShopHostCallback;
import core.app.sticker.view.StickerController;
import core.app.sticker.view.StickerView;
import core.app.util.ActivityUtils;
import core.app.util.AppUtils;
import core.app.util.DisplayUtils;
import luxury.art.baby.photo.art.R;
import photo.editor.kit.base.widget.decorate.DecorateItem;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements ShopHostCallback, View.OnClickListener {

    public Context context = this;
    public ImageButton blurModeButton, eraseModeButton, eraserRedoButton;
    public Bitmap[] bitmaps;
    public Button backButton;

    /**
     * This is static and mutable, and it is compared against the "wherefrom" extra.
     */
    public static int fromRequestCode = 123;
    public InstanceStateHelper dialogHelper;
    public FrameLayout stickerContainer;
    public Animation inAnimation;
    public FrameLayout eraserFrame;
    public Matrix transformMatrix = new Matrix();
    public ViewFlipper viewFlipper;
    public CollageBitmapHolder bitmapHolder;
    public StickerController collageHelper2;
    public StickerView selectedView;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    /**
     * -1 means the "wherefrom" extra was absent.
     */
    public int selectedPosition = -1;
    public ViewGroup contextMenu;
    public LinearLayout stickerTransparentLayout, colorContainer, colorFooter, bottomBar2;
    public SeekBar brushSizeSeekBar, alphaSeekBar, focalVerticalBar, eraserSizeBar, eraserHardnessBar, eraserSizeSeekBar, blurBar, motionBlurAngleBar;
    public RelativeLayout motionBlurLayout, focalZoomLayout, cropMenu;
    public LinearLayout blurLayout;

    public int brushPreview;
    public static boolean isGridLocked = false;

    public ArrayList<ThemeItem> colorItems;
    public ColorAdapter colorAdapter;

    public ImageView previewImage;
    public TextView titleText;
    public View overlayView, centerView, controlsView, dividerView;

    public SeekBar zoomSeekBar;
    public String[] colorNames;
    public RecyclerView colorList;
    public Button rotateButton, cancelButton3, cascadeButton, flipVerticalButton, colorButton, cancelButton2;
    public EraserView eraserController;
    public FrameLayout canvasContainer;
    public CollageItemView drawView;
    public ArrayList<CollageItemView> collageViews = new ArrayList<CollageItemView>();
    public CollageView collageView;
    public Paint paint = new Paint();
    public boolean editFlag = false;
    public boolean doneFlag = false;
    public Bitmap cachedBitmap = null;

    public int canvasHeight;
    public int drawingCount;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sticker state is written before super so it lands in the same bundle.
        if (dialogHelper != null) {
            dialogHelper.saveState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    public final void addDrawingView() {
        drawView = new CollageItemView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(brushPreview);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        // Alpha is the bar progress times getStrokeScale() (2.0). The bar's 0..100 range gives
        // 0..200, so full progress is 200, not 255.
        paint.setAlpha((int) (zoomSeekBar.getProgress() * getStrokeScale()));

        Log.e("pentouch", " int " + (int) (zoomSeekBar.getProgress() * getStrokeScale()));
        canvasContainer.addView(drawView);
        collageViews.add(drawView);
        // drawingCount mirrors the list size after each add.
        drawingCount = collageViews.size();
    }

    public final void restoreDrawingViews() {
        drawView = new CollageItemView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(brushPreview);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        paint.setAlpha((int) (zoomSeekBar.getProgress() * getStrokeScale()));


        Log.e("pentouch", " int " + (int) (zoomSeekBar.getProgress() * getStrokeScale()));
        canvasContainer.addView(drawView);
        // The snapshot is read before clear() and then copied back in. Unlike addDrawingView, the
        // new drawView goes into the container but not into collageViews, and drawingCount is left
        // unchanged.
        ArrayList<CollageItemView> SnapshotViews = getCollageViews();
        collageViews.clear();
        collageViews.addAll(SnapshotViews);
    }

    // Freehand pen layer drawn on top of the collage.
    public class CollageItemView extends View {

        public Path strokePath, circlePath;
        public float lastX, lastY;

        public Paint bitmapPaint, strokePaint;
        public Canvas cacheCanvas;
        public Bitmap cacheBitmap;
        public int xLeft;

        public int getxLeft() {
            return xLeft;
        }

        public void setxLeft(int xLeft) {
            this.xLeft = xLeft;
        }

        public CollageItemView(Context context) {
            super(context);

            strokePath = new Path();
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
            strokePaint = new Paint();
            circlePath = new Path();

            strokePaint.setAntiAlias(true);
            strokePaint.setColor(0xff0000ff);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.MITER);
            strokePaint.setStrokeWidth(4);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Drawing order matters: committed strokes from the cache first, then the live stroke,
            // then the cursor circle on top. cacheBitmap must exist, so this relies on
            // onSizeChanged having run.
            canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            canvas.drawPath(strokePath, getPaint(CollageArtActivity.this));
            canvas.drawPath(circlePath, strokePaint);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // A new ARGB_8888 bitmap is made on every size change, so strokes committed before a
            // resize are dropped. It costs 4 bytes per pixel; 1080 x 1920 is about 8.3 MB.
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }

        public final void startPath(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        public final void quadraticTo(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under 4 px on both axes are ignored. The previous point becomes the control
            // point and the midpoint becomes the end, which smooths the line. From (10,10) to
            // (20,14) the segment ends at (15,12).
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                circlePath.reset();
                // The radius-30 cursor circle follows the last accepted point and is cleared in
                // finishPath.
                circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        public final void finishPath() {
            // The final lineTo closes the gap left by ending segments at midpoints. If layout has
            // not yet made cacheCanvas, the stroke is discarded rather than committed.
            strokePath.lineTo(lastX, lastY);
            circlePath.reset();
            if (cacheCanvas != null) {
                cacheCanvas.drawPath(strokePath, getPaint(CollageArtActivity.this));
            }
            strokePath.reset();

        }

        public void onTouchDown(float x, float y) {
            startPath(x, y);
            invalidate();
        }

        public void onTouchMove(float x, float y) {
            quadraticTo(x, y);
            invalidate();
        }

        public void onTouchUp(float x, float y) {
            finishPath();
            invalidate();
        }

    }


    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // When a touch ends, the item takes the selected piece's matrix combined with
                    // baseMatrix2. With a null matrix the item keeps its own.
                    Matrix stickerMatrix = getStickerMatrix();
                    if (stickerMatrix != null) {
                        item.setMatrix(stickerMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

    }

    @Override
    public void onDestroy() {
        // Bitmaps are recycled after super.onDestroy(), so views must not draw them afterwards.
        super.onDestroy();
        int i;
        if (bitmaps != null) {
            for (i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                }
            }
        }
        if (collageView != null) {
            if (collageView.cellGrid != null) {
                for (i = 0; i < collageView.cellGrid.size(); i++) {
                    for (int j = 0; j < collageView.cellGrid.get(i).pieces.length; j++) {
                        if (collageView.cellGrid.get(i).pieces[j] != null) {
                            collageView.cellGrid.get(i).pieces[j].recycle();
                        }
                    }
                }
            }
            if (collageView.bitmaps != null) {
                for (i = 0; i < collageView.bitmaps.length; i++) {
                    if (collageView.bitmaps[i] != null) {
                        // Bitmaps that are already recycled are skipped; the slot is nulled either
                        // way.
                        if (!(collageView.bitmaps[i] == null || collageView.bitmaps[i].isRecycled())) {
                            collageView.bitmaps[i].recycle();
                        }
                        collageView.bitmaps[i] = null;
                    }
                }
            }
        }

        if (bitmapHolder != null && bitmapHolder.bitmap != null) {
            bitmapHolder.bitmap.recycle();
        }
        if (collageView != null && collageView.bitmapProcessor != null) {
            collageView.bitmapProcessor.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit() writes synchronously. isGridLocked is static, so every instance shares the
        // stored value.
        editor.putBoolean("is_grid_locked2", isGridLocked);
        editor.commit();
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Helpers and views are created only if missing, so this is safe to run after onCreate has
        // set them. Each bringToFront puts its view above the earlier ones, so the last call here
        // ends up topmost.
        if (dialogHelper == null) {
            dialogHelper = new InstanceStateHelper();
        }
        if (this.collageHelper2 == null) {
            this.collageHelper2 = new StickerController();
        }
        if (stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            stickerContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());
            findViewById(R.id.collage_footer_container).bringToFront();

            if (viewFlipper == null) {
                viewFlipper = findViewById(R.id.collage_view_flipper);
            }
            if (viewFlipper != null) {
                viewFlipper.bringToFront();
            }

            View collageHeader = findViewById(R.id.collage_header);
            if (collageHeader != null) {
                collageHeader.bringToFront();
            }
            findViewById(R.id.rlt_collage_decoration).bringToFront();

            if (contextMenu == null) {
                contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            }
            if (contextMenu != null) {
                contextMenu.bringToFront();
            }

            controlsView = findViewById(R.id.select_image_swap);
            if (controlsView != null) {
                controlsView.bringToFront();
                controlsView.setVisibility(View.INVISIBLE);

            }
            dividerView = findViewById(R.id.select_image_filter);
            if (dividerView != null) {
                dividerView.bringToFront();
                dividerView.setVisibility(View.INVISIBLE);

            }

        }
        // dialogHelper is always non-null here because it is created above when missing.
        if (dialogHelper != null) {
            dialogHelper.restoreState(activityRef, savedInstanceState, stickerContainer, textContainerId, null);
        }
    }

    public void onEditStickerBtnClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btn_sticker_transparent:
                bottomBar2.setVisibility(View.GONE);
                stickerTransparentLayout.setVisibility(View.VISIBLE);
                // The alpha panel reuses brushSizeSeekBar to show the sticker's bitmap alpha.
                brushSizeSeekBar.setProgress(selectedView.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                bottomBar2.setVisibility(View.VISIBLE);
                stickerTransparentLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                bottomBar2.setVisibility(View.GONE);
                blurLayout.setVisibility(View.VISIBLE);
                blurBar.setProgress(DisplayUtils.toProgress(selectedView.getBlurSticker()));
                break;
            case R.id.btn_blur_sticker_done:
                bottomBar2.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_motion_blur:
                bottomBar2.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);
                // The blur distance is shown as tenths on the bar, so 2.5 becomes 25, and a max of
                // 50 covers up to 5.0.
                int progress = (int) (selectedView.getMotionBlurDistance() * 10);
                this.eraserSizeSeekBar.setProgress(progress);
                this.eraserSizeSeekBar.setMax(50);
                // The angle uses the same tenths scaling, so 9.0 becomes 90.
                progress = (int) (this.selectedView.getMotionBlurAngle() * 10.0f);
                this.motionBlurAngleBar.setProgress(progress);


                break;
            case R.id.btn_motion_blur_sticker_done:
                bottomBar2.setVisibility(View.VISIBLE);
                motionBlurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_focal_zoom:
                bottomBar2.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(selectedView.getFocalZoomHorizontal());
                focalVerticalBar.setProgress(selectedView.getFocalZoomVertical());
                break;
            case R.id.btn_focal_zoom_sticker_done:
                bottomBar2.setVisibility(View.VISIBLE);
                focalZoomLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_eraser_sticker_done:
                closeCrop(true);
                break;
            case R.id.btn_sticker_eraser:
                refreshCollage();
                break;
            case R.id.btn_eraser_undo:
                eraserController.undo();
                break;
            case R.id.btn_eraser_redo:
                eraserController.redo();
                break;
            default: {
            }
        }
    }

    public final void hideAllPanels() {
        if (colorContainer == null) {
            colorContainer = (LinearLayout) findViewById(R.id.color_container);
        }
        // colorContainer is looked up lazily, but colorFooter must already be assigned.
        colorContainer.setVisibility(View.INVISIBLE);
        colorFooter.setVisibility(View.VISIBLE);
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            // The active cell is reset with equal padding on both axes, then the toggle is
            // deselected.
            CollageView.applyPieces(collageView, collageView.activeCell, canvasPadding, canvasPadding);
            getToggleButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {

        }
    }

    public void toggleGridLock() {
        showPanel(10);
        isGridLocked = !isGridLocked;
        updateLockButton();
        // Order matters: the flag flips first so the button and the reset see the new state, then
        // sticker matrices are reapplied before redraw.
        CollageView.resetState(collageView);
        applyMatrixToStickers(getStickerMatrix());
        collageView.invalidate();
    }

    public final void readWhereFrom() {
        Intent intent = getIntent();
        this.selectedPosition = intent.getIntExtra("wherefrom", -1);

        // The layout button is hidden only when the "wherefrom" extra equals fromRequestCode. The
        // default of -1 never matches.
        if (this.selectedPosition == fromRequestCode) {

            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    public final float getStrokeScale() {
        return 2.0f;
    }

    public final void refreshCollage() {
        this.eraserController = new EraserView(this, selectedView);
        eraserController.setBitmapAlpha(selectedView.getBitmapAlpha());
        eraserController.setUndoRedoStageChangeListener(undoRedoListener);
        this.eraserFrame.addView(this.eraserController);

        cropMenu.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);

        // This runs 50 ms later on the eraser view's queue. The eraser size bound is the sticker
        // content width divided by 5 in integer arithmetic, for example 500 becomes 100. Both
        // stored values default to 50.
        this.eraserController.postDelayed(() -> {
            this.eraseModeButton.setSelected(true);
            this.blurModeButton.setSelected(false);
            this.eraserRedoButton.setSelected(false);

            int storedEraserSize = AppUtils.getInt(context, "sizeEraserSticker", 50);
            int storedHardness = AppUtils.getInt(context, "hardnessEraser", 50);
            this.eraserSizeBar.setProgress(storedEraserSize);
            this.eraserHardnessBar.setProgress(storedHardness);
            eraserController.setSizeEraser((int) interpolate(storedEraserSize, 0.0f, this.selectedView.contentView.getWidth() / 5));
            eraserController.setHardnessEraser(storedHardness);
        }, 50L);

        refreshStickerViews();
        // Both history buttons start disabled for each new eraser.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);

        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    public Matrix getStickerMatrix() {
        // Returns null when there is no grid, the selected cell has no pieces, or its first piece
        // is missing.
        if (collageView == null || collageView.cellGrid == null || collageView.cellGrid.get(collageView.selectedIndex).pieces == null || collageView.cellGrid.get(collageView.selectedIndex).pieces[0] == null) {
            return null;
        }
        // Only a cell holding exactly one piece yields a matrix; cells with several pieces return
        // null.
        if (collageView.cellGrid.get(collageView.selectedIndex).pieces.length > 1) {
            return null;
        }
        // This returns the shared transformMatrix field, which is overwritten on every call, so a
        // caller that keeps the result must copy it before the next call.
        transformMatrix.set(collageView.cellGrid.get(collageView.selectedIndex).pieces[0].matrix);
        transformMatrix.postConcat(collageView.baseMatrix2);
        return transformMatrix;
    }

    public final void refreshStickerViews() {
        // Only StickerView children are refreshed; other children are skipped.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).refresh();
            }
        }
    }

    public final void initPenControls() {
        overlayView = findViewById(R.id.view_transparent);
        centerView = findViewById(R.id.btn_ok_pent);
        titleText = (TextView) findViewById(R.id.tv_pecent_transparent_pen);
        previewImage = (ImageView) findViewById(R.id.img_point_pent);
        zoomSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The bar starts full at 100, matching the label text.
        zoomSeekBar.setMax(100);
        zoomSeekBar.setProgress(100);
        titleText.setText(String.valueOf(100));
        this.colorNames = getResources().getStringArray(R.array.list_colors_pen);
        this.colorItems = new ArrayList<>();
        // Colours come from a resource array and are parsed with Color.parseColor, which throws on
        // a string it cannot parse. The array must be non-empty for get(0) below.
        for (int i = 0; i < this.colorNames.length; i++) {
            colorItems.add(i, new ThemeItem(this.colorNames[i], false));
        }


        previewImage.setColorFilter(Color.parseColor(this.colorItems.get(0).getName()));
        // The column count uses integer division, for example 1080 / 120 = 9. A result of 0 makes
        // GridLayoutManager throw, since its span count must be at least 1.
        int itemXCont = ActivityUtils.screenWidth / ActivityUtils.getItemWidth();
        this.colorList = (RecyclerView) findViewById(R.id.list_color);
        this.colorAdapter = new ColorAdapter(this.colorItems, this, index -> {
            // A negative index leaves the current colour unchanged.
            if (index >= 0) {
                CollageArtActivity.this.brushPreview = Color.parseColor(CollageArtActivity.this.colorItems.get(index).getName());
                paint.setColor(CollageArtActivity.this.brushPreview);
                CollageArtActivity.this.previewImage.setColorFilter(CollageArtActivity.this.brushPreview);

                stickerContainer.requestLayout();

            }
        });
        this.colorAdapter.setOnMoreClickListener(() -> {
            CollageArtActivity.this.showColorPicker();
        });

        GridLayoutManager manager = new GridLayoutManager(this, itemXCont);
        manager.j(1);
        this.colorList.setLayoutManager(manager);
        this.colorList.setAdapter(this.colorAdapter);

        this.zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Only the preview changes here, for example 40 gives 0.4. Paint alpha is taken
                // from this bar only in addDrawingView and restoreDrawingViews.
                CollageArtActivity.getPreviewImage(CollageArtActivity.this).setAlpha(((float) arg1) / 100.0f);
                CollageArtActivity.getTitleText(CollageArtActivity.this).setText(String.valueOf(arg1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // This repeats the last value once tracking stops.
                CollageArtActivity.getPreviewImage(CollageArtActivity.this).setAlpha(((float) arg0.getProgress()) / 100.0f);
                CollageArtActivity.getTitleText(CollageArtActivity.this).setText(String.valueOf(arg0.getProgress()));
            }
        });

    }

    /**
     * This is passed to dialogHelper.restoreState when sticker state is restored.
     */
    public e.m.a.c_2 activityRef = this;

}
