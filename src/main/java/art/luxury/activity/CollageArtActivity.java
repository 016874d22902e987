package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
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
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;

import luxury.art.baby.photo.art.R;
import photo.editor.adapter.CollageLayout;
import photo.editor.adapter.ColorAdapter;
import photo.editor.collage.CollageBitmapHolder;
import app.filter.ui.StickerFragment;
import f.a.ads.ThemeItem;
import photo.editor.tools.crop.CropFragment;
import photo.editor.tools.sticker.EraserView;
import app.shop.model.ShopHostCallback;
import photo.editor.tools.sticker.StickerController;
import photo.editor.tools.sticker.StickerView;
import photo.editor.util.AdManager;
import photo.editor.util.AppUtils;
import photo.editor.widget.layer.StickerLayer;
import photo.editor.widget.state.InstanceStateHelper;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements ShopHostCallback, View.OnClickListener {

    /**
     * Dialog button handler that reapplies the active cell's pieces, using canvasPadding for both
     * padding arguments, then turns the toggle button off.
     */
    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The cell index is read when the button is clicked, not when the dialog opened, so a
            // selection change in between decides which cell is reset.
            int activeCell = collageView.activeCell;
            CollageCanvasView.applyPieces(collageView, activeCell, canvasPadding,
                    canvasPadding);
            // getToggleButton returns contextDeleteButton; clearing its selected state shows the
            // toggle as off after the reset.
            getToggleButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Does nothing beyond the dialog's own handling of the click.
     */
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button toggles the grid lock; negative and neutral clicks fall
            // through and change nothing.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    toggleGridLock();
                    return;
                default:
                    break;
            }
        }}

    /**
     * Static and not final, so a change is seen by every instance of this activity in the process.
     */
    public static int fromRequestCode = 123;

    /**
     * Runs parallel to selectedToolIcons: index i in both arrays is the same tool, so both must
     * keep the same order and length (10). The last tool uses the same drawable in both states.
     */
    public static final int[] toolIcons = {R.drawable.columns, R.drawable.like, R.drawable.background,
            R.drawable.customer, R.drawable.ratio, R.drawable.blur_white, R.drawable.cascade,
            R.drawable.square, R.drawable.pen, R.drawable.edit};

    public static final int[] selectedToolIcons = {R.drawable.columns_blue, R.drawable.like_blue, R.drawable.background_blue,
            R.drawable.customer_blue, R.drawable.ratio_blue, R.drawable.blur_blue, R.drawable.cascade_blue,
            R.drawable.square_blue, R.drawable.pen_blur, R.drawable.edit};

    /**
     * Static, so the lock state is shared by all instances and outlives a recreated activity
     * within the same process.
     */
    public static boolean isGridLocked = false;

    public StrokeView drawView;
    public Animation fadeInAnim;
    public LinearLayout stickerTransparentLayout;
    public SeekBar opacitySeekBar;
    public AdManager collageHelper;
    public StickerController collageHelper2;
    public EraserView eraserController;
    public StickerView selectedView;
    public Button[] collageButtons;
    public StickerView newSticker;
    public FrameLayout stickerContainer;
    public RelativeLayout motionBlurLayout;
    public LinearLayout blurLayout;
    public Bitmap[] bitmaps;
    public InstanceStateHelper instanceStateHelper;
    public RelativeLayout focalZoomLayout;
    public float scaleX;
    public SeekBar motionBlurAngleBar;
    public float scaleY;
    public SeekBar alphaSeekBar;
    public ViewFlipper viewFlipper;
    public SeekBar cascadeSeekBar;
    public CollageLayout collageLayout;
    public int canvasPadding;
    public SeekBar focalVerticalBar;
    public RecyclerView gridRecycler;
    public SeekBar eraserSizeSeekBar;
    public CollageCanvasView collageView;
    public e.b.k.a titleBar;
    public boolean hasChanges;
    public LinearLayout colorContainer;
    public LinearLayout colorFooter;
    public int canvasWidth;
    public StickerFragment stickerFragment;
    public int canvasHeight;
    public int currentMode;
    public Bitmap deleteIcon;
    public int bottomMenuColor;
    public ViewGroup contextMenu;
    public Bitmap maskBitmap;
    public int accentColor;
    public CropFragment bitmapCache;
    public TextView titleText;
    public RecyclerView colorList;
    public ColorAdapter colorAdapter;
    public Button contextDeleteButton;
    public String[] colorNames;
    public int selectedButtonId;
    public Button cascadeButton;
    public ArrayList<ThemeItem> colorItems;
    public Button rotateButton;
    public Button centerButton;
    public ColorListPicker colorPicker;
    public Button flipButton;
    public Button undoButton;
    public StickerLayer photoOverlay;
    public Button backButton;
    public Button doneButton;
    public RelativeLayout bottomBar;
    public Button colorButton;
    public Button moveButton;
    public Button contextFitButton;
    public NinePatchDrawable borderDrawable;
    public Button brushButton;
    public Button saveButton;
    public Button flipVerticalButton;
    public h.c.a.d.d.e.d_2[] filters;
    public Button matchParentButton;
    public CollageBitmapHolder bitmapHolder;
    public Button moveUpButton;
    public Button[] colorButtons;
    public FrameLayout eraserContainer;
    public RecyclerView filterList;
    public FrameLayout eraserFrame;
    public LinearLayout bottomBar2;
    public SeekBar zoomSeekBar;
    public RelativeLayout cropMenu;
    public SeekBar blurSeekBar;
    public SeekBar eraserSizeBar;
    public SeekBar borderSeekBar;
    public SeekBar eraserHardnessBar;
    public SeekBar rotationSeekBar;
    public TextView sizeCountText;
    public SeekBar cascadeBlurSeekBar;
    public TextView hardnessCountText;
    public FrameLayout stickerContainer2;
    public SeekBar cascadeNumberSeekBar;
    public CircleSizePaint circleSizePaint;
    public SeekBar borderSeekBar2;
    public ImageButton backButton2;
    public View overlayView;
    public LinearLayout eraseModeLayout;
    public View centerView;
    public LinearLayout redrawLayout;
    public View controlsView;
    public View dividerView;
    public LinearLayout blurModeLayout;
    public SeekBar blurBar;
    public Animation fadeOutAnim;
    public ImageButton eraseModeButton;
    public TextView headerText;
    public Animation slideOutAnim;
    public ImageButton redrawModeButton;
    public ImageView previewImage;
    public Animation slideInAnim;
    public ImageButton blurModeButton;
    public int selectedPosition = -1;
    public ArrayList<StrokeView> collageViews = new ArrayList<>();
    public boolean animating = false;
    public Paint paint = new Paint();
    public int brushWidth = 11;
    /**
     * These fields only hold a reference to this activity. Calling Context methods through them
     * before the activity is attached would fail.
     */
    public Activity activity = this;
    public e.m.a.c_2 activityRef = this;
    public boolean isLocked = false;
    public int blurLevel = 14;
    public Bitmap currentBitmap = null;
    public Bitmap bitmap = null;
    public Context context = this;

    public CropFragment.EditorCallback cropListener
            = new CropFragment.EditorCallback() {
        // The four ints go to applyCrop in the order they arrive. Apply and cancel then run the
        // same transaction steps on bitmapCache; only apply changes the collage.
        @Override
        public void onApply(int i, int i2, int i3, int i4) {
            collageView.applyCrop(i, i2, i3, i4);
            // Drops the fragment's bitmap reference before the transaction steps below.
            bitmapCache.setBitmap((Bitmap) null);
            e.m.a.n_2 d2 = g().a();
            d2.d(bitmapCache);
            d2.b();
        }

        @Override
        public void onCancel() {
            e.m.a.n_2 d2 = g().a();
            d2.d(bitmapCache);
            d2.b();
        }
    };

    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public boolean flagFitted = false;
    public boolean flagPortrait = false;
    public Matrix transformMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekListener = new ScaleSeekListener();
    public float zoomFactor = 1f;
    public float aspectRatio = 1f;
    public float scaleFactor = 1f;
    public boolean busy = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public boolean stickerAdded = false;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public int lastSelectedIndex = -1;
    public long lastTouchTime = 0L;

    // Keeps the eraser's undo and redo buttons in step with its history
    public EraserView.HistoryListener eraserHistoryListener = new EraserView.HistoryListener() {
        @Override
        public void onUndoDisabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }
    };

    public StickerView.StickerEventListener stickerEditListener = new StickerView.StickerEventListener() {

        @Override
        public void onDuplicate(Bitmap bitmap, Matrix matrix) {
            // The copy is built from the passed bitmap plus the activity's deleteIcon and
            // maskBitmap. getOriginalBitmap returns deleteIcon.
            setNewSticker(CollageArtActivity.this,
                    new StickerView(activity, bitmap, null,
                            getOriginalBitmap(CollageArtActivity.this), getMaskBitmap(CollageArtActivity.this), "", ""));

            // Uses the container's selection listener, so the copy reports selection the same way
            // as stickers already in the container.
            getNewSticker(CollageArtActivity.this).setTextAndStickerSelectedListner(
                    StickerController.getSelectedListener(stickerContainer));
            getNewSticker(CollageArtActivity.this)
                    .setStickerViewEditModeListener(getStickerListener(CollageArtActivity.this));
            // Shifts the copy 100 units right so it does not sit exactly over its source. The
            // passed matrix is changed in place.
            matrix.postTranslate(100, 0);
            getNewSticker(CollageArtActivity.this).setMatix(matrix);
            // Listeners and matrix are all set before addView, so the sticker is fully wired when
            // it first enters the container.
            prepareSticker(getNewSticker(CollageArtActivity.this));
            stickerContainer.addView(
                    getNewSticker(CollageArtActivity.this));

            // The new duplicate becomes the selected sticker.
            setSelectedSticker(CollageArtActivity.this,
                    getNewSticker(CollageArtActivity.this));
        }

        @Override
        public void onEdit(StickerView stickerView) {
            showPanel(10);
            setCurrentMode(CollageArtActivity.this, -1);
            setSelectedSticker(CollageArtActivity.this, stickerView);
            // The eraser container is shown and brought to the front of its parent's drawing order
            // before the sibling panels are hidden.
            getEraserContainer(CollageArtActivity.this).setVisibility(View.VISIBLE);
            getTabBar(CollageArtActivity.this).setVisibility(View.VISIBLE);
            getToolPanel(CollageArtActivity.this).setVisibility(View.GONE);
            getTextPanel(CollageArtActivity.this).setVisibility(View.GONE);

            getEraserContainer(CollageArtActivity.this).bringToFront();
            getEraserPanel(CollageArtActivity.this).setVisibility(View.GONE);
            getStickerOptionsPanel(CollageArtActivity.this).setVisibility(View.GONE);
            getExtraPanel(CollageArtActivity.this).setVisibility(View.GONE);

        }

        @Override
        public void onEditEnd(StickerView stickerView) {
            setSelectedSticker(CollageArtActivity.this, null);
            getEraserContainer(CollageArtActivity.this).setVisibility(View.GONE);
        }
    };

    /**
     * Read through getTouchCount on each ACTION_DOWN. A positive value calls restoreDrawingViews;
     * zero or below calls addDrawingView.
     */
    public int pendingRemovals = 0;

    public View.OnTouchListener touchListener
            = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float f = motionEvent.getX();
            float f2 = motionEvent.getY();

            // Compared against getAction(), so secondary-pointer events and ACTION_CANCEL match
            // none of the branches, and only the first finger drives drawView.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The drawing views are switched before onTouchDown, so they are in place before
                // the stroke starts.
                if(getTouchCount(CollageArtActivity.this) > 0){
                startPanning(CollageArtActivity.this);
                }
                else{
                   stopPanning(CollageArtActivity.this);
                }
                drawView.onTouchDown(f,f2);

            }

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                drawView.onTouchMove(f,f2);

            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                drawView.onTouchUp(f,f2);

            }


            return true;
        }
    };

    /**
     * Static accessors for the inner and anonymous classes. Several return fields with other
     * names: getToggleButton returns contextDeleteButton, getEraserPanel returns motionBlurLayout
     * and getTabBar returns bottomBar2.
     */
    public static ImageView getPreviewImage(CollageArtActivity collageActivity){
        return collageActivity.previewImage;
    }

    public static TextView getHeaderText(CollageArtActivity instance) {
        return instance.headerText;
    }

    public static int getTouchCount(CollageArtActivity instance) {
        return instance.pendingRemovals;
    }

    public static void startPanning(CollageArtActivity instance) {
       instance.restoreDrawingViews();
    }

    public static void stopPanning( CollageArtActivity instance) {
        instance.addDrawingView();
    }

    public static RelativeLayout getEraserPanel(CollageArtActivity instance) {
        return instance.motionBlurLayout;
    }

    public static LinearLayout getStickerOptionsPanel(CollageArtActivity instance) {
        return instance.blurLayout;
    }

    public static RelativeLayout getExtraPanel(CollageArtActivity instance) {
        return instance.focalZoomLayout;
    }

    public static StickerView getNewSticker(CollageArtActivity instance) {
        return instance.newSticker;
    }

    /**
     * Setters return the value they store, so a call can sit inside an expression.
     */
    public static int setCurrentMode( CollageArtActivity instance, int mode){
        instance.currentMode = mode;
        return  mode;
    }

    public static long setLastTouchTime( CollageArtActivity instance, long time){
        instance.lastTouchTime = time;
        return time;
    }

    public static Animation setFadeOutAnim( CollageArtActivity instance, Animation animation){
        instance.fadeOutAnim = animation;
        return animation;
    }

    public static FrameLayout setStageFrame( CollageArtActivity instance, FrameLayout frame){
        instance.stickerContainer2 = frame;
        return  frame;
    }

    public static StickerView getSelectedSticker(CollageArtActivity instance) {
        return instance.selectedView;
    }

    public static StickerView setSelectedSticker(CollageArtActivity instance, StickerView sticker) {
        instance.selectedView = sticker;
        return sticker;
    }

    public static StickerLayer setPhotoOverlay(CollageArtActivity instance, StickerLayer layer) {
        instance.photoOverlay = layer;
        return layer;
    }

    public static boolean setHasChanges(CollageArtActivity instance, boolean hasChanges){
        instance.hasChanges = hasChanges;
        return hasChanges;
    }

    /**
     * Writes blurLevel (default 14), the same field getTextDefaultSize reads.
     */
    public static int setTextDefaultSize( CollageArtActivity instance, int size){
        instance.blurLevel = size;
        return size;
    }

    public static Bitmap getOriginalBitmap(CollageArtActivity instance) {
        return instance.deleteIcon;
    }

    public static Animation setSlideOutAnim( CollageArtActivity instance, Animation animation){
        instance.slideOutAnim = animation;
        return animation;
    }

    public static StickerView setNewSticker(CollageArtActivity instance, StickerView sticker) {
        instance.newSticker = sticker;
        return sticker;
    }

    public static Bitmap getMaskBitmap(CollageArtActivity instance) {
        return instance.maskBitmap;
    }

    public static Animation setSlideInAnim( CollageArtActivity instance, Animation animation){
        instance.slideInAnim = animation;
        return animation;
    }

    public static Animation setFadeInAnim( CollageArtActivity instance, Animation animation){
        instance.fadeInAnim = animation;
        return animation;
    }

    public static StickerView.StickerEventListener getStickerListener(CollageArtActivity instance) {
        return instance.stickerEditListener;
    }

    public static SeekBar getMotionBlurAngleBar(CollageArtActivity instance) {
        return instance.motionBlurAngleBar;
    }

    public static SeekBar getAlphaSeekBar(CollageArtActivity instance) {
        return instance.alphaSeekBar;
    }

    public static SeekBar getFocalVerticalBar(CollageArtActivity instance) {
        return instance.focalVerticalBar;
    }

    public static SeekBar getEraserSizeSeekBar(CollageArtActivity instance) {
        return instance.eraserSizeSeekBar;
    }

    public static long getLastTouchTime(CollageArtActivity instance) {
        return instance.lastTouchTime;
    }

    public static FrameLayout getEraserContainer(CollageArtActivity instance) {
        return instance.eraserContainer;
    }

    public static Button getToggleButton(CollageArtActivity instance) {
        return instance.contextDeleteButton;
    }

    public static StickerLayer getTextEditor(CollageArtActivity instance) {
        return instance.photoOverlay;
    }

    public static int getTextDefaultSize(CollageArtActivity instance) {
        return instance.blurLevel;
    }

    public static FrameLayout getStageFrame(CollageArtActivity instance) {
        return instance.stickerContainer2;
    }

    public static void refreshCollage(CollageArtActivity instance) {
        instance.showCollageOptions();
    }

    public static LinearLayout getTabBar(CollageArtActivity instance) {
        return instance.bottomBar2;
    }

    public static AdManager getStickerManager(CollageArtActivity instance) {
        return instance.collageHelper;
    }

    public static boolean getHasChanges(CollageArtActivity instance) {
        return instance.hasChanges;
    }

    public static void resetLayout(CollageArtActivity instance) {
        instance.hideContextButtons();
    }

    public static RelativeLayout getToolPanel(CollageArtActivity instance) {
        return instance.cropMenu;
    }

    public static EraserView getEraserController(CollageArtActivity instance) {
        return instance.eraserController;
    }

    public static TextView getSizeValueText(CollageArtActivity instance) {
        return instance.sizeCountText;
    }

    public static CircleSizePaint getSizePreview(CollageArtActivity instance) {
        return instance.circleSizePaint;
    }

    public static TextView getHardnessValueText(CollageArtActivity instance) {
        return instance.hardnessCountText;
    }

    public static Paint getPaint(CollageArtActivity instance) {
        return instance.paint;
    }

    public static LinearLayout getTextPanel(CollageArtActivity instance) {
        return instance.stickerTransparentLayout;
    }

    /**
     * Each layout sets its own eraser mode: erase 2, redraw 3, blur 4. It also marks only its own
     * button as selected.
     */
    public final void bindClickListeners() {

        backButton2.setOnClickListener(view -> {
            onBackPressed();
        });


        eraseModeLayout.setOnClickListener(view -> {
            // The button states are updated even when eraserController is null, so the buttons can
            // show a mode the controller never received.
            if (eraserController != null) eraserController.setMode(2);

            eraseModeButton.setSelected(true);
            redrawModeButton.setSelected(false);
            blurModeButton.setSelected(false);
        });

        redrawLayout.setOnClickListener(view -> {
            if (eraserController != null) eraserController.setMode(3);

            eraseModeButton.setSelected(false);
            blurModeButton.setSelected(false);
            redrawModeButton.setSelected(true);
        });

        blurModeLayout.setOnClickListener(view -> {
            eraseModeButton.setSelected(false);
            blurModeButton.setSelected(true);
            redrawModeButton.setSelected(false);
            if (eraserController != null) {
                eraserController.setMode(4);
            }
        });

    }

    /**
     * Both bars work only while an eraser controller exists, except for hiding the size preview,
     * which needs no controller.
     */
    public final void bindSeekBarListeners() {

        eraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // bitmap.getWidth() / 5 is integer division; a 503 px wide bitmap gives 100.
                if (getEraserController(CollageArtActivity.this) != null) {
                    // progress is 0..100, mapped onto a fifth of the sticker's width
                    getEraserController(CollageArtActivity.this).setSizeEraser(
                            (int) interpolate(progress, 0.0f, getSelectedSticker(CollageArtActivity.this).bitmap.getWidth() / 5));
                    // The label and the preview take the raw progress value, not the size handed
                    // to the controller.
                    getSizeValueText(CollageArtActivity.this).setText("" + progress);
                    getSizePreview(CollageArtActivity.this).setSize(progress);
                    // Saved under this key on every change, dragging included. A reader of the
                    // setting must use the same string.
                    AppUtils.putInt(CollageArtActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Seeds the preview with the controller's current hardness and size, so it is
                // correct before the first progress change.
                if (getEraserController(CollageArtActivity.this) != null) {
                    getSizePreview(CollageArtActivity.this).setShow(true);
                    getSizePreview(CollageArtActivity.this).setHardness(getEraserController(CollageArtActivity.this).getHardness());
                    getSizePreview(CollageArtActivity.this).setSize(getEraserController(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides the preview without checking the controller; hiding does not depend on it.
                getSizePreview(CollageArtActivity.this).setShow(false);
            }
        });

        eraserHardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getEraserController(CollageArtActivity.this) != null) {
                    // Hardness goes to the controller as the raw progress, with no mapping, unlike
                    // the size bar.
                    getEraserController(CollageArtActivity.this).setHardnessEraser(progress);
                    getHardnessValueText(CollageArtActivity.this).setText("" + progress);
                    getSizePreview(CollageArtActivity.this).setHardness(progress);
                    // Saved under the key "hardnessEraser" on every change.
                    AppUtils.putInt(CollageArtActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (getEraserController(CollageArtActivity.this) != null) {
                    getSizePreview(CollageArtActivity.this).setShow(true);
                    getSizePreview(CollageArtActivity.this).setHardness(getEraserController(CollageArtActivity.this).getHardness());
                    getSizePreview(CollageArtActivity.this).setSize(getEraserController(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getSizePreview(CollageArtActivity.this).setShow(false);
            }
        });

    }
}
