/*
 * Runs a photo collage editor. A load task decodes the chosen photos, a CollageView lays them out
 * as cells on several template pages, and a stage frame and a sticker container above it hold pen
 * layers, stickers and text. Tool buttons go through myClickHandler to setPanel and showPanel,
 * which flip the bottom ViewFlipper and decide whether pen touches reach the stage frame; one
 * shared SeekBarListener routes slider changes by bar id. bitmaps, filters and each page's cells
 * stay index-aligned, and activeCell indexes all of them. collageView, stageFrame and
 * stickerContainer are assigned only in the load task's onPostExecute, and ExportTask renders
 * through saveCollage.
 */
package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.common.DialogUtils;
import app.common.tools.state.InstanceStateHelper;
import app.editor.panel.popup.PopupHelper;
import app.editor.sticker.ui.EditorFragment;
import app.editor.sticker.view.StickerBackHandler;
import app.filter.ui.StickerFragment;
import app.main.editor.sticker.EraserView;
import app.main.editor.sticker.StickerView;
import app.main.util.MatrixUtils;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import app.util.AppCache;
import app.util.AppUtils;
import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import base.common.config.AppConfig;
import base.common.util.ActivityUtils;
import base.common.util.DisplayUtils;
import collage.app.background.CollageBitmapHolder;
import collage.app.decor.color.ColorChangeCallback;
import app.core.tools.text.TextData;
import app.core.tools.text.TextStickerView;
import collage.app.feature.crop.CropFragment;
import collage.app.grid.CollageLayout;
import app.main.editor.sticker.StickerController;
import collage.app.util.BitmapLoader;
import collage.engine.core.data.grid.cell.CellItem;
import collage.engine.core.data.grid.cell.PageItem;
import collage.engine.core.data.grid.config.CollageLayoutConfig;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import common.support.app.util.async.AsyncTaskBase;
import core.app.adapter.ColorAdapter;
import decor.canvas.core.sticker.common.config.ScaleConfig;
import editor.core.common.ClickTracker;
import deco.kit.app.draw.data.effect.file.StorageUtils;
import app.main.editor.sticker.StickerData;
import app.core.tools.gesture.StickerLayer;
import f.a.ads.ThemeItem;
import grid.collage.lib.core.piece.layout.CollageLayoutFactory;
import grid.collage.lib.core.piece.layout.PieceLink;
import lib.image.edit.core.data.effect.EffectParams;
import lib.photo.grid.core.model.config.LayoutConfig;
import lib.photo.grid.core.model.shape.DragHandle;
import lib.photo.grid.core.model.shape.HandleGroup;
import lib.photo.kit.core.ads.AdDisplayListener;
import lib.photo.kit.core.ads.AdConfigProvider;
import lib.photo.kit.core.ads.AdManager;
import luxury.art.baby.photo.art.R;
import deco.kit.app.draw.data.decorate.DecorateItem;
import photo.editor.lib.core.collage.effect.BitmapUtils;
import photo.editor.lib.core.collage.palette.ColorPalette;
import photo.editor.lib.core.collage.style.CollageStyle;
import shared.lib.core.kit.ads.SponsorLoader;
import shared.lib.core.kit.data.grid.GridTemplates;

/**
 * Acts as the sticker shop host through ShopHostCallback, so picks from the sticker list arrive in
 * onItemSelected. Its View.OnClickListener onClick is empty. Button routing runs through the
 * public View handlers myClickHandler, onClickPent and onEditStickerBtnClick, which the framework
 * calls with the tapped view.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends AppCompatActivity implements ShopHostCallback, View.OnClickListener {


    /**
     * Dialog button handler that removes the active cell's piece, using screenWidth for both
     * size arguments, then turns the delete button off.
     */
    public class DeletePieceConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The cell index is read when the button is clicked, not when the dialog opened, so a
            // selection change in between decides which cell is removed.
            int activeCell = collageView.activeCell;
            CollageView.accessRemoveTile(collageView, activeCell, screenWidth,
                    screenWidth);
            // getContextDeleteButton returns contextDeleteButton; clearing its selected state shows the
            // button as off after the removal.
            getContextDeleteButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Negative button of the delete dialog. It does nothing, so contextDeleteButton keeps the
     * selected state myClickHandler gave it; only DeletePieceConfirmListener clears that state.
     */
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Serves both buttons of the grid unlock dialog, since myClickHandler passes this one instance
     * as the positive and the negative listener. Only BUTTON_POSITIVE toggles the lock. Any other
     * button value falls to the default case, and the grid stays locked.
     */
    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    toggleGridLock();
                    return;
                default:
                    break;
            }
        }}

    /**
     * Marker value for the "wherefrom" intent extra. readWhereFrom hides the layout tool button
     * when the extra equals it. The field is static and not final, so a change affects every
     * instance.
     */
    public static int fromRequestCode = 123;

    /**
     * Normal icon for each tool button, indexed in the same order that highlightButton fills
     * toolButtons, from 0 for layout to 9 for text. highlightButton puts a button back to this
     * icon when the highlight moves away from it.
     */
    public static final int[] toolIcons = {R.drawable.columns, R.drawable.like, R.drawable.background,
            R.drawable.customer, R.drawable.ratio, R.drawable.blur_white, R.drawable.cascade,
            R.drawable.square, R.drawable.pen, R.drawable.edit};

    /**
     * Highlighted icon for each tool button, in the same order as toolIcons. highlightButton never
     * reads entry 9, because position 9 is recorded as highlighted without its icon changing.
     */
    public static final int[] selectedToolIcons = {R.drawable.columns_blue, R.drawable.like_blue, R.drawable.background_blue,
            R.drawable.customer_blue, R.drawable.ratio_blue, R.drawable.blur_blue, R.drawable.cascade_blue,
            R.drawable.square_blue, R.drawable.pen_blur, R.drawable.edit};

    /**
     * Static, so all instances of the activity share one lock state. toggleGridLock flips it,
     * onPause saves it under "is_grid_locked2", and the load task reads it back for non-scrapbook
     * collages. Most CellItem calls in CollageView receive it as an argument, so a change reaches
     * the cells only when they are next laid out or refreshed.
     */
    public static boolean isGridLocked = false;

    /**
     * Pen layer that receives the current stroke. Each ACTION_DOWN in penTouchListener replaces it
     * with a new CollageItemView through addDrawingView or restoreDrawingViews, and the MOVE and
     * UP events that follow go to that new view.
     */
    public CollageItemView drawView;
    public Animation slideTopBottomStartAnim;
    public LinearLayout stickerTransparentLayout;
    public SeekBar stickerOpacitySeekBar;
    public AdManager adManager;
    public StickerController stickerController;
    public EraserView eraserController;
    public StickerView selectedSticker;
    public Button[] toolButtons;
    public StickerView newSticker;
    public FrameLayout stickerContainer;
    public RelativeLayout motionBlurLayout;
    public LinearLayout blurLayout;
    /**
     * Decoded source photos. Position i lines up with filters[i] and with cells[i] on the pages.
     * selectTileAt and swapTiles reorder the arrays together, removeTile shrinks them together,
     * and cropAndApply may replace an entry with its cropped copy.
     */
    public Bitmap[] bitmaps;
    public InstanceStateHelper textHelper;
    public RelativeLayout focalZoomLayout;
    /**
     * Top bar height in pixels, 92 dp times the display density, set in onCreate. centerLayout
     * adds it to offsetY and, together with bottomBarHeight, centers the canvas in the height left
     * between the two bars.
     */
    public float topBarHeight;
    public SeekBar motionBlurAngleBar;
    public float bottomBarHeight;
    public SeekBar focalHorizontalBar;
    public ViewFlipper viewFlipper;
    public SeekBar cascadeSeekBar;
    public CollageLayout collageLayout;
    /**
     * Display width in pixels, taken in onCreate. CollageView uses it as the side of the square
     * the layout factory fills, as the base that fitWidth and fitHeight scale, and as the size
     * passed to removeTile and saveCollage.
     */
    public int screenWidth;
    public SeekBar focalVerticalBar;
    public RecyclerView gridRecycler;
    public SeekBar motionBlurDistanceBar;
    public CollageView collageView;
    public AlertDialog alertDialog;
    /**
     * Set when the save button is pressed, before ExportTask has finished. Once it is set,
     * onBackPressed finishes without asking; until then, leaving goes through confirmDiscard.
     */
    public boolean isSaved;
    public LinearLayout colorContainer;
    public LinearLayout patternContainer;
    public StickerFragment stickerFragment;
    public int screenHeight;
    /**
     * Button id of the open tool panel, or -1. setPanel stores it, and myClickHandler compares
     * each clicked id with it so that a second tap on the same tool button closes the panel.
     */
    public int openToolId;
    public Bitmap deleteIcon;
    public int bottomMenuColor;
    public ViewGroup contextMenu;
    public Bitmap zoomIcon;
    public int accentColor;
    public CropFragment cropFragment;
    public TextView penAlphaText;
    public RecyclerView penColorList;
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
    public StickerLayer rotationDetector;
    public Button backButton;
    public Button screenModeButton;
    public RelativeLayout mainLayout;
    public Button gridLockButton;
    public Button moveButton;
    public Button contextFitButton;
    public NinePatchDrawable borderDrawable;
    public Button brushButton;
    public Button saveButton;
    public Button flipVerticalButton;
    /**
     * One EffectParams per photo, in bitmaps order. doInBackground sizes it to the final photo
     * count, and applyCrop gives the cropped cell's entry a new seed from EffectParams.counter.
     */
    public EffectParams[] filters;
    public Button matchParentButton;
    public CollageBitmapHolder bitmapHolder;
    public Button moveUpButton;
    public Button[] ratioButtons;
    public FrameLayout stickerEditFrame;
    public RecyclerView colorRecycler;
    public FrameLayout eraserFrame;
    public LinearLayout stickerOptionLayout;
    public SeekBar penAlphaSeekBar;
    public RelativeLayout stickerEraserLayout;
    public SeekBar collageBlurSeekBar;
    public SeekBar eraserSizeBar;
    public SeekBar borderSeekBar;
    public SeekBar eraserHardnessBar;
    public SeekBar sizeSeekBar;
    public TextView sizeCountText;
    public SeekBar cascadeBlurSeekBar;
    public TextView hardnessCountText;
    public FrameLayout stageFrame;
    public SeekBar cascadeNumberSeekBar;
    public CircleSizePaint circleSizePaint;
    public SeekBar borderSeekBar2;
    public ImageButton eraserBackButton;
    public View penTransparencyView;
    public LinearLayout eraserLayout;
    public View penOkButton;
    public LinearLayout redrawLayout;
    public View swapWarningView;
    public View filterWarningView;
    public LinearLayout zoomLayout;
    public SeekBar blurBar;
    public Animation slideTopBottomExitAnim;
    public ImageButton eraserButton;
    public TextView headerText;
    public Animation slideBottomTopStartAnim;
    public ImageButton redrawButton;
    public ImageView penPreview;
    public Animation slideBottomTopExitAnim;
    public ImageButton zoomButton;
    public int whereFrom = -1;
    /**
     * Pen layers in stroke order. drawingCount says how many of them, counted from the start, are
     * on stageFrame; undoDrawView removes from the end of that prefix and redoDrawView adds the
     * next one back.
     */
    public ArrayList<CollageItemView> drawViews = new ArrayList<>();
    public boolean filterWarningShown = false;
    /**
     * A single paint shared by every CollageItemView. Each view draws its live stroke with it, and
     * finishPath commits strokes to the cache with it. addDrawingView and restoreDrawingViews set
     * color, style, a 12 px width and alpha on it at the start of each stroke.
     */
    public Paint penPaint = new Paint();
    public int ratioButtonCount = 11;
    public Activity activity = this;
    public AppCompatActivity activityRef = this;
    /**
     * Set when ImageSourceListener receives an image before collageView exists. The CollageView
     * constructor checks it and, if the holder bitmap is still usable, builds the background and
     * clears the flag.
     */
    public boolean pendingBackgroundImage = false;
    /**
     * Blur level handed to refreshBackground, 14 until set otherwise. refreshBackground writes
     * back the processor's radius, or 0 when it uses the holder bitmap unfiltered.
     * onActivityResult shows it on the blur bar as blurLevel * 4, the inverse of the progress / 4
     * in SeekBarListener: 14 becomes 56, and 56 / 4 gives 14 again.
     */
    public int blurLevel = 14;
    /**
     * Decoded in onPostExecute only for scrapbooks, together with deleteIconBitmap; for grids both
     * stay null when buildPages and removeTile pass them to each CellItem.
     */
    public Bitmap scaleIconBitmap = null;
    public Bitmap deleteIconBitmap = null;
    public Context context = this;

    public CropFragment.EditorCallback cropListener
            = new CropFragment.EditorCallback() {
        // The four ints go to applyCrop in the order they arrive. Apply and cancel then run the
        // same transaction steps on cropFragment; only apply changes the collage.
        @Override
        public void onApply(int left, int top, int right, int bottom) {
            // applyCrop reads collageView.activeCell when apply arrives, not when showCrop opened
            // the fragment, so the crop lands on whichever cell is active at that moment. With
            // activeCell at -1 nothing changes, but the fragment is still removed.
            collageView.applyCrop(left, top, right, bottom);
            // Clears the fragment's bitmap before removal; showCrop sets a new one on the next
            // open.
            cropFragment.setBitmap(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }

        @Override
        public void onCancel() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }
    };

    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public boolean isShapeCollage = false;
    public boolean isSquareCollage = false;
    /**
     * Reused by every getStickerMatrix call, which returns this same object, so a caller that
     * holds the result sees it change on the next call.
     */
    public Matrix transformMatrix = new Matrix();
    /**
     * One listener for all collage and sticker bars. It branches on the bar's view id, so each bar
     * that should act needs a branch in SeekBarListener.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    /**
     * Together with ratioWidth, the canvas aspect as two parts. The ratio buttons set both, screen
     * mode 1 sets ratioWidth to the first photo's width over its height, and computeAspect and
     * fitRect read them.
     */
    public float ratioHeight = 1f;
    public float ratioWidth = 1f;
    public float scaleFactor = 1f;
    /**
     * Read from the "is_scrap_book" extra in doInBackground. It sends taps to selectTileAt, turns
     * drags into free move, rotate and scale, skips the zoom matrix and drag handles in onDraw,
     * and keeps piece matrices across removeTile.
     */
    public boolean isScrapbook = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public boolean stickerAdded = false;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public int lastSelectedIndex = -1;
    /**
     * Time of the last blur update that was applied; SeekBarListener skips blur refreshes that
     * come within 350 ms of it.
     */
    public long lastTouchTime = 0L;

    // Keeps the eraser's undo and redo buttons in step with its history
    public EraserView.EraserHistoryListener eraserHistoryListener = EraserView.undoRedoButtons(this);

    /**
     * Callbacks from each StickerView. A copy request builds a new StickerView from the given
     * bitmap and selects it; a selection opens the sticker option bar on flipper page 9; a removal
     * clears the selection and hides the edit frame.
     */
    public StickerView.StickerEventListener stickerEditListener = new StickerView.StickerEventListener() {

        @Override
        public void onAddSticker(Bitmap bitmap, Matrix matrix) {
            // The copy is built from the passed bitmap plus the activity's deleteIcon and
            // zoomIcon. getDeleteIcon returns deleteIcon.
            setNewSticker(CollageArtActivity.this,
                    new StickerView(activity, bitmap, null,
                            getDeleteIcon(CollageArtActivity.this), getZoomIcon(CollageArtActivity.this), "", ""));

            // Wires the copy into the same selection and edit callbacks that a sticker from the
            // list gets in onItemSelected, this listener included, so the copy can itself be
            // copied.
            getNewSticker(CollageArtActivity.this).setTextAndStickerSelectedListener(
                    StickerController.getSelectedListener(stickerContainer));
            getNewSticker(CollageArtActivity.this)
                    .setStickerViewEditModeListener(getStickerListener(CollageArtActivity.this));
            // Changes the caller's matrix in place, moving the copy 100 px to the right of its
            // source before the matrix is applied.
            matrix.postTranslate(100, 0);
            getNewSticker(CollageArtActivity.this).setMatrix(matrix);
            // Deselects every sticker already in the container and marks the copy selected; the
            // copy is added only after that loop, so the loop does not touch it.
            selectSticker(getNewSticker(CollageArtActivity.this));
            stickerContainer.addView(
                    getNewSticker(CollageArtActivity.this));

            setSelectedSticker(CollageArtActivity.this,
                    getNewSticker(CollageArtActivity.this));
        }

        @Override
        public void onSelectSticker(StickerView stickerView) {
            // Closes any tool panel by showing flipper page 9, then clears openToolId so the next
            // tool tap opens that tool instead of being taken as a second tap.
            showPanel(10);
            setOpenToolId(CollageArtActivity.this, -1);
            setSelectedSticker(CollageArtActivity.this, stickerView);
            // Leaves the option layout as the only visible sticker sub-layout, hiding the eraser,
            // transparency and the three blur sub-layouts.
            getStickerEditFrame(CollageArtActivity.this).setVisibility(View.VISIBLE);
            getStickerOptionLayout(CollageArtActivity.this).setVisibility(View.VISIBLE);
            getStickerEraserLayout(CollageArtActivity.this).setVisibility(View.GONE);
            getStickerTransparentLayout(CollageArtActivity.this).setVisibility(View.GONE);

            getStickerEditFrame(CollageArtActivity.this).bringToFront();
            getMotionBlurLayout(CollageArtActivity.this).setVisibility(View.GONE);
            getBlurLayout(CollageArtActivity.this).setVisibility(View.GONE);
            getFocalZoomLayout(CollageArtActivity.this).setVisibility(View.GONE);

        }

        @Override
        public void onRemoveSticker(StickerView stickerView) {
            // Clearing selectedSticker makes the opacity, blur, motion blur and focal zoom
            // branches of SeekBarListener skip their work until another sticker is chosen.
            setSelectedSticker(CollageArtActivity.this, null);
            getStickerEditFrame(CollageArtActivity.this).setVisibility(View.GONE);
        }
    };

    /**
     * Read through getPendingRemovals on each ACTION_DOWN. A positive value calls restoreDrawingViews;
     * zero or below calls addDrawingView.
     */
    public int pendingRemovals = 0;

    /**
     * Attached to stageFrame only while the pen tool is highlighted, that is highlightButton
     * position 8. It forwards down, move and up to the current drawView and ignores every other
     * action.
     */
    public View.OnTouchListener penTouchListener
            = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            // Each touch-down starts a new layer, so one stroke is one CollageItemView and undo
            // removes one stroke at a time.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A positive pendingRemovals means strokes were undone; restoreDrawingViews then
                // drops those undone layers from drawViews instead of appending after them.
                if(getPendingRemovals(CollageArtActivity.this) > 0){
                restoreDrawingViews(CollageArtActivity.this);
                }
                else{
                   addDrawingView(CollageArtActivity.this);
                }
                // Starts the stroke on the layer just created above.
                drawView.onTouchDown(x,y);

            }

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                drawView.onTouchMove(x,y);

            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                drawView.onTouchUp(x,y);

            }


            // Consuming every event keeps the MOVE and UP of the same gesture coming to this
            // listener.
            return true;
        }
    };

    /**
     * Static accessors for the inner and anonymous classes. Several return fields with other
     * names: getContextDeleteButton returns contextDeleteButton, getMotionBlurLayout returns motionBlurLayout
     * and getStickerOptionLayout returns stickerOptionLayout.
     */
    public static ImageView getPenPreview(CollageArtActivity collageActivity){
        return collageActivity.penPreview;
    }

    public static TextView getHeaderText(CollageArtActivity instance) {
        return instance.headerText;
    }

    public static int getPendingRemovals(CollageArtActivity instance) {
        return instance.pendingRemovals;
    }

    public static void restoreDrawingViews(CollageArtActivity instance) {
       instance.restoreDrawingViews();
    }

    public static void addDrawingView( CollageArtActivity instance) {
        instance.addDrawingView();
    }

    public static RelativeLayout getMotionBlurLayout(CollageArtActivity instance) {
        return instance.motionBlurLayout;
    }

    public static LinearLayout getBlurLayout(CollageArtActivity instance) {
        return instance.blurLayout;
    }

    public static RelativeLayout getFocalZoomLayout(CollageArtActivity instance) {
        return instance.focalZoomLayout;
    }

    public static StickerView getNewSticker(CollageArtActivity instance) {
        return instance.newSticker;
    }

    /**
     * Returns the value it stored, so the call can stand where an assignment expression would. -1
     * means no tool is open.
     */
    public static int setOpenToolId( CollageArtActivity instance, int mode){
        instance.openToolId = mode;
        return  mode;
    }

    public static long setLastTouchTime( CollageArtActivity instance, long time){
        instance.lastTouchTime = time;
        return time;
    }

    public static Animation setSlideTopBottomExitAnim( CollageArtActivity instance, Animation animation){
        instance.slideTopBottomExitAnim = animation;
        return animation;
    }

    public static FrameLayout setStageFrame( CollageArtActivity instance, FrameLayout frame){
        instance.stageFrame = frame;
        return  frame;
    }

    public static StickerView getSelectedSticker(CollageArtActivity instance) {
        return instance.selectedSticker;
    }

    /**
     * null clears the selection; the sticker branches of SeekBarListener, onEditStickerBtnClick
     * and closeStickerEraser read this field.
     */
    public static StickerView setSelectedSticker(CollageArtActivity instance, StickerView sticker) {
        instance.selectedSticker = sticker;
        return sticker;
    }

    public static StickerLayer setRotationDetector(CollageArtActivity instance, StickerLayer layer) {
        instance.rotationDetector = layer;
        return layer;
    }

    public static boolean setSaved(CollageArtActivity instance, boolean isSaved){
        instance.isSaved = isSaved;
        return isSaved;
    }

    /**
     * Writes blurLevel (default 14), the same field getBlurLevel reads.
     */
    public static int setBlurLevel( CollageArtActivity instance, int size){
        instance.blurLevel = size;
        return size;
    }

    public static Bitmap getDeleteIcon(CollageArtActivity instance) {
        return instance.deleteIcon;
    }

    public static Animation setSlideBottomTopStartAnim( CollageArtActivity instance, Animation animation){
        instance.slideBottomTopStartAnim = animation;
        return animation;
    }

    public static StickerView setNewSticker(CollageArtActivity instance, StickerView sticker) {
        instance.newSticker = sticker;
        return sticker;
    }

    public static Bitmap getZoomIcon(CollageArtActivity instance) {
        return instance.zoomIcon;
    }

    public static Animation setSlideBottomTopExitAnim( CollageArtActivity instance, Animation animation){
        instance.slideBottomTopExitAnim = animation;
        return animation;
    }

    public static Animation setSlideTopBottomStartAnim( CollageArtActivity instance, Animation animation){
        instance.slideTopBottomStartAnim = animation;
        return animation;
    }

    public static StickerView.StickerEventListener getStickerListener(CollageArtActivity instance) {
        return instance.stickerEditListener;
    }

    public static SeekBar getMotionBlurAngleBar(CollageArtActivity instance) {
        return instance.motionBlurAngleBar;
    }

    public static SeekBar getFocalHorizontalBar(CollageArtActivity instance) {
        return instance.focalHorizontalBar;
    }

    public static SeekBar getFocalVerticalBar(CollageArtActivity instance) {
        return instance.focalVerticalBar;
    }

    public static SeekBar getMotionBlurDistanceBar(CollageArtActivity instance) {
        return instance.motionBlurDistanceBar;
    }

    public static long getLastTouchTime(CollageArtActivity instance) {
        return instance.lastTouchTime;
    }

    public static FrameLayout getStickerEditFrame(CollageArtActivity instance) {
        return instance.stickerEditFrame;
    }

    public static Button getContextDeleteButton(CollageArtActivity instance) {
        return instance.contextDeleteButton;
    }

    public static StickerLayer getRotationDetector(CollageArtActivity instance) {
        return instance.rotationDetector;
    }

    public static int getBlurLevel(CollageArtActivity instance) {
        return instance.blurLevel;
    }

    public static FrameLayout getStageFrame(CollageArtActivity instance) {
        return instance.stageFrame;
    }

    public static void showCollageOptions(CollageArtActivity instance) {
        instance.showCollageOptions();
    }

    public static LinearLayout getStickerOptionLayout(CollageArtActivity instance) {
        return instance.stickerOptionLayout;
    }

    public static AdManager getAdManager(CollageArtActivity instance) {
        return instance.adManager;
    }

    public static boolean getSaved(CollageArtActivity instance) {
        return instance.isSaved;
    }

    public static void hideContextButtons(CollageArtActivity instance) {
        instance.hideContextButtons();
    }

    public static RelativeLayout getStickerEraserLayout(CollageArtActivity instance) {
        return instance.stickerEraserLayout;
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

    public static Paint getPenPaint(CollageArtActivity instance) {
        return instance.penPaint;
    }

    public static TextView getPenAlphaText(CollageArtActivity instance) {
        return instance.penAlphaText;
    }

    public static boolean setSquareCollage(CollageArtActivity instance, boolean squareCollage) {
        instance.isSquareCollage = squareCollage;
        return squareCollage;
    }

    public static boolean getSquareCollage(CollageArtActivity instance) {
        return instance.isSquareCollage;
    }

    public static LinearLayout getStickerTransparentLayout(CollageArtActivity instance) {
        return instance.stickerTransparentLayout;
    }

    /**
     * Attaches the eraser tool buttons. Eraser, redraw and zoom map to EraserView modes 2, 3 and
     * 4, and exactly one of the three buttons is left selected to match. The views must already be
     * looked up, as onCreate does before calling this.
     */
    public final void bindClickListeners() {

        // With the eraser frame and the eraser layout showing, onBackPressed closes the eraser
        // without applying the changes.
        eraserBackButton.setOnClickListener(view -> {
            onBackPressed();
        });


        eraserLayout.setOnClickListener(view -> {
            // The null check lets these layouts be tapped while no eraser is open; only the
            // selected states change then.
            if (eraserController != null) eraserController.setMode(2);

            eraserButton.setSelected(true);
            redrawButton.setSelected(false);
            zoomButton.setSelected(false);
        });

        redrawLayout.setOnClickListener(view -> {
            if (eraserController != null) eraserController.setMode(3);

            eraserButton.setSelected(false);
            zoomButton.setSelected(false);
            redrawButton.setSelected(true);
        });

        zoomLayout.setOnClickListener(view -> {
            eraserButton.setSelected(false);
            zoomButton.setSelected(true);
            redrawButton.setSelected(false);
            if (eraserController != null) {
                eraserController.setMode(4);
            }
        });

    }

    /**
     * Attaches the size and hardness listeners for the sticker eraser. Both act only while
     * eraserController exists and save the new value so openStickerEraser can restore it next
     * time. onCreate sets the starting progress before this runs, so those first values are not
     * saved.
     */
    public final void bindSeekBarListeners() {

        eraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getEraserController(CollageArtActivity.this) != null) {
                    // progress is 0..100, mapped onto a fifth of the sticker's width
                    getEraserController(CollageArtActivity.this).setSizeEraser(
                            (int) interpolate(progress, 0.0f, getSelectedSticker(CollageArtActivity.this).stickerBitmap.getWidth() / 5));
                    // The label and the preview show the raw progress, not the pixel size given to
                    // the eraser. With a 500 px sticker, width / 5 is 100 by integer division, so
                    // progress 25 gives an eraser size of 0 + 25 * 100 / 100 = 25.
                    getSizeValueText(CollageArtActivity.this).setText("" + progress);
                    getSizePreview(CollageArtActivity.this).setSize(progress);
                    // Saved under "sizeEraserSticker"; openStickerEraser reads it back with 50 as
                    // the default.
                    AppUtils.putInt(CollageArtActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the circle preview starts from the eraser's current size and
                // hardness.
                if (getEraserController(CollageArtActivity.this) != null) {
                    getSizePreview(CollageArtActivity.this).setShow(true);
                    getSizePreview(CollageArtActivity.this).setHardness(getEraserController(CollageArtActivity.this).getHardness());
                    getSizePreview(CollageArtActivity.this).setSize(getEraserController(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides the preview even when no eraser is open, in which case the show step above
                // was skipped.
                getSizePreview(CollageArtActivity.this).setShow(false);
            }
        });

        eraserHardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getEraserController(CollageArtActivity.this) != null) {
                    getEraserController(CollageArtActivity.this).setHardnessEraser(progress);
                    getHardnessValueText(CollageArtActivity.this).setText("" + progress);
                    getSizePreview(CollageArtActivity.this).setHardness(progress);
                    // Saved under "hardnessEraser" and restored by openStickerEraser with 50 as
                    // default. Unlike the size, the hardness goes to the eraser unchanged.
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

    /**
     * Current pen color as an ARGB int. initPenControls sets it to the first listed color, and the
     * color list and the picker dialog change it; each new layer copies it into penPaint.
     */
    public int penColor;
    /**
     * Count of drawViews entries currently added to stageFrame.
     */
    public int drawingCount;
    public Button cancelButton3;
    /**
     * Display density, 1 until onCreate stores the real value. showCollageOptions and
     * SeekBarListener reset it to 1 when it is zero or negative before dividing or multiplying by
     * it.
     */
    public float screenDensity = 1.0F;

    /**
     * Builds the background pattern and color holder. colorContainer is passed in as it is at the
     * time of the call, so onCreate assigns it just before calling this. Each call creates a new
     * CollageBitmapHolder with ImageSourceListener as its callback and replaces any earlier one.
     */
    public void initPatternList() {
        // Creates and configures colorRecycler only if it has not been looked up yet.
        if (this.colorRecycler == null) {
            this.colorRecycler = findViewById(R.id.recyclerView_color);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.colorRecycler.setLayoutManager(layoutManager);
        }
        this.patternContainer = findViewById(R.id.pattern_container);
        this.bitmapHolder = new CollageBitmapHolder(this, new ImageSourceListener(), this.patternContainer, this.colorContainer, this.colorRecycler, this.getResources().getColor(R.color.main_bottom_menu_background), this.accentColor);
        this.bitmapHolder.setup(this, this.getResources().getColor(R.color.main_bottom_menu_background), this.accentColor);
    }

    /**
     * Redo step matching undoDrawView. It acts only while pendingRemovals is positive, so
     * it never adds more views than were removed.
     */
    public final void redoDrawView() {
        if (this.pendingRemovals > 0) {
            // A negative count is treated as zero, so the redo restarts with the first view in
            // drawViews.
            if (this.drawingCount < 0) {
                this.drawingCount = 0;
            }
            // After restoreDrawingViews has trimmed drawViews, drawingCount already equals its
            // size, so nothing is added; pendingRemovals still drops below, and repeated redo taps
            // use up the count without effect.
            if (this.drawingCount < this.drawViews.size()) {
                this.stageFrame.addView(this.drawViews.get(this.drawingCount));
                this.stageFrame.invalidate();
                ++this.drawingCount;
            }

            this.pendingRemovals--;
        }
    }

    /**
     * Shows the lock state on gridLockButton with the _sel icons and hides the fit button while
     * locked. The next highlightButton call replaces the icon with the plain locked or unlocked
     * one.
     */
    public void updateLockButton() {
        if (isGridLocked) {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrapbook mode calls this after loading to hide the grid tools: layout, custom, swap, fit,
     * center, delete and the lock button.
     */
    public final void hideContextButtons() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        gridLockButton.setVisibility(View.GONE);
    }

    /**
     * Runs when a collage holds one photo, after loading or after removeTile leaves one piece. It
     * hides the corner and space bars and the delete and swap buttons, and shows blur, cascade,
     * screen mode and, outside scrapbooks, border.
     */
    public final void showCollageOptions() {
        findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
        findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!isScrapbook) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }

        if (!isScrapbook) {
            // Size passed to accessApplyZoomMatrix and mirrored on the size seek bar: 45 normally, 0
            // when isSquareCollage is set. The whole step is skipped for scrapbooks.
            int size = 45;
            if (isSquareCollage) {
                size = 0;
            }
            // With shouldScale false, spacingScale gives 1 - size / 200, so 45 shrinks the page to
            // 0.775 about the canvas center and 0 leaves it at 1. Page index 0 is passed whatever
            // page is current.
            CollageView.accessApplyZoomMatrix(collageView, 0, collageView.zoomMatrix, size, false);
            if (sizeSeekBar != null) {
                // setProgress fires seekListener when the value changes, and that applies the same
                // zoom again on the current page.
                sizeSeekBar.setProgress(size);
            }
        }
        // Builds a blurred background from the holder's bitmap, or from bitmaps[0] when the holder
        // has none, and switches the view to background mode 1.
        collageView.refreshBackground(blurLevel, false);
        // isShapeCollage opens panel 0. Otherwise panel 3 opens only outside scrapbook mode, and the current
        // panel stays as it is.
        if (isShapeCollage) {
            showPanel(0);
        } else if (!isScrapbook)
            showPanel(3);
        // A zero or negative screenDensity is reset to 1 so the division below stays finite and
        // positive.
        if (screenDensity <= 0)
            screenDensity = 1;
        // Stroke width scales inversely with screenDensity, e.g. screenDensity 1.5 gives 9 / 1.5 = 6.
        ScaleConfig.strokeWidth = 9.0f / screenDensity;
    }

    /**
     * Clears the selection mark on every StickerView in the container; text and pen views are
     * skipped. closeStickerEraser calls it.
     */
    public final void resetStickerViews() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); ++i) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setViewSelected(false);
            }
        }
    }

    /**
     * Turns a list pick into a StickerView. The delete and zoom icons are decoded once and shared
     * by all later stickers. Type 0 loads from item.assetPath and type 2 from item.filePath. Any
     * other type adds nothing, and a bitmap that fails to decode adds nothing and shows a toast.
     */
    @Override
    public void onItemSelected(ListItem item, int position) {
        if (this.deleteIcon == null) {
            this.deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
        }
        if (this.zoomIcon == null) {
            this.zoomIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
        }
        StickerView stickerView;
        if (item.getType() == 0) {
            Bitmap bitmap = StorageUtils.loadStickerBitmap(this, item.assetPath, -1);
            if (bitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView(activity, bitmap, null, deleteIcon, zoomIcon, item.assetPath, null);
        } else if (item.getType() == 2) {
            Bitmap bitmap = StorageUtils.decodeSampledBitmap(item.filePath, -1);
            if (bitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView(activity, bitmap, null, deleteIcon, zoomIcon, item.name, item.filePath);
        } else {
            return;
        }
        // Same selection and edit callbacks as the copies made in onAddSticker.
        stickerView.setTextAndStickerSelectedListener(StickerController.getSelectedListener(this.stickerContainer));
        stickerView.setStickerViewEditModeListener(stickerEditListener);
        // Added before centering, so the selectSticker call in centerNewSticker finds it in the
        // container, deselects everything and then selects it.
        this.stickerContainer.addView(stickerView);
        this.centerNewSticker(stickerView);
    }

    /**
     * Downloads need nothing here; the shop result path in onActivityResult reloads the sticker
     * list.
     */
    @Override
    public void onItemDownloaded(ListItem item, int position) {

    }

    /**
     * Keeps at most one sticker selected: every StickerView in the container is deselected, then
     * the given one is selected. stickerView must be non-null but need not be in the container
     * yet.
     */
    public void selectSticker(StickerView stickerView) {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); ++i) {
                View child = this.stickerContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }

        stickerView.setViewSelected(true);
    }

    /**
     * Returns at once when no eraser is open. When applyChanges is set, the sticker takes the
     * eraser's bitmap and its transform is reset. In both cases the eraser is committed, its alpha
     * is copied to selectedSticker and its view is removed. selectedSticker must be set whenever
     * eraserController is.
     */
    public final void closeStickerEraser(boolean applyChanges) {
        if (this.eraserController == null) {
            return;
        }

        if (applyChanges) {
            this.selectedSticker.setBitmapSticker(this.eraserController.getSourceBitmap());
            this.selectedSticker.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }

        this.eraserController.release();
        resetStickerViews();
        // The eraser's alpha goes back to the sticker even when the erasing is discarded, so a
        // transparency set while erasing survives a cancel.
        this.selectedSticker.setBitmapAlpha(this.eraserController.getBitmapAlpha());
        this.eraserFrame.removeView(this.eraserController);
        // With the field null, later calls return at the top and the eraser seek listeners skip
        // their work.
        this.eraserController = null;
        stickerEraserLayout.setVisibility(View.GONE);
        stickerOptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Places a new sticker at 40% of the fit matrix's size. The fit matrix maps the bitmap center
     * to a screen point, and the 0.4 scale pivots on that point, so the sticker shrinks in place
     * around where the fit put its center.
     */
    public final void centerNewSticker(StickerView stickerView) {
        Matrix matrix = MatrixUtils.getFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float[] matrixValues = {stickerView.getSavedStickerBitmap().getWidth() / 2.0f, stickerView.getSavedStickerBitmap().getHeight() / 2.0f};
        matrix.mapPoints(matrixValues);
        matrix.postScale(0.4f, 0.4f, matrixValues[0], matrixValues[1]);
        stickerView.setMatrix(matrix);
        selectSticker(stickerView);
    }

    /**
     * The array is built once with ratioButtonCount slots and exactly eleven buttons, so ratioButtonCount must
     * stay 11. A larger value leaves null slots that fail in the loop, and a smaller one fails at
     * the assignments. position must lie in 0..ratioButtonCount-1.
     */
    public final void highlightRatioButton(int position) {
        if (this.ratioButtons == null) {
            this.ratioButtons = new Button[ratioButtonCount];
            this.ratioButtons[0] = findViewById(R.id.button11);
            this.ratioButtons[1] = findViewById(R.id.button21);
            this.ratioButtons[2] = findViewById(R.id.button12);
            this.ratioButtons[3] = findViewById(R.id.button32);
            this.ratioButtons[4] = findViewById(R.id.button23);
            this.ratioButtons[5] = findViewById(R.id.button43);
            this.ratioButtons[6] = findViewById(R.id.button34);
            this.ratioButtons[7] = findViewById(R.id.button45);
            this.ratioButtons[8] = findViewById(R.id.button57);
            this.ratioButtons[9] = findViewById(R.id.button169);
            this.ratioButtons[10] = findViewById(R.id.button916);
        }
        // Every ratio button goes back to the title color before the chosen one turns red, so only
        // one stays highlighted.
        for (int i = 0; i < ratioButtonCount; i++) {
            this.ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        this.ratioButtons[position].setTextColor(ContextCompat.getColor(this, R.color.red_main));
    }

    /**
     * Returns the length of the "photo_id_list" extra, or 1 when it is absent, which is the single
     * "selected_image_path" case the load task handles. An empty array returns 0. onCreate uses
     * the result to choose the layout set.
     */
    public int countPhotos(Bundle bundle) {
        final long[] photos = bundle.getLongArray("photo_id_list");
        return photos == null ? 1 : photos.length;
    }

    /**
     * Opens a flower-style color wheel starting at white; the live selection listener is empty.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
        builder.setTitle("Choose color");
        builder.initialColor(Color.WHITE);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setOnColorSelectedListener(color -> {
        });
        // Only OK applies the color: it goes to penColor and penPaint, tints penPreview and
        // requests a new layout of the sticker container. Cancel and live color changes do
        // nothing.
        builder.setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
            penColor = selectedColor;
            penPaint.setColor(selectedColor);
            penPreview.setColorFilter(selectedColor);
            stickerContainer.requestLayout();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.build().show();
    }

    /**
     * Undo step for the collage views. drawingCount is how many entries of drawViews are on
     * stageFrame; each removal raises pendingRemovals so redoDrawView can add the same
     * view back later.
     */
    public final void undoDrawView() {
        // The count is clamped to the list size first, so the get() below stays in range.
        if (this.drawingCount > this.drawViews.size()) {
            this.drawingCount = this.drawViews.size();
        }

        if (this.drawingCount > 0) {
            --this.drawingCount;
            this.stageFrame.removeView(this.drawViews.get(this.drawingCount));
            this.stageFrame.invalidate();
            ++this.pendingRemovals;
        }

    }

    /**
     * Maps a 0..100 progress linearly onto start..end in floats: progress 50 with 0 and 80 gives
     * 40. Values outside 0..100 go past end or below start.
     */
    public float interpolate(int progress, float start, float end) {
        return (start + ((progress) * (end - start) / (100)));
    }

    /**
     * Mode 10 always stores -1 in openToolId; any other mode stores the toolId argument. The
     * panel switch follows in both cases.
     */
    public void setPanel(int mode, int toolId) {
        openToolId = mode == 10 ? -1 : toolId;
        showPanel(mode);
    }

    /**
     * Opens the crop tool for the given bitmap. A fragment still attached under the tag
     * "crop_fragment" is reused and only gets the callback and the bitmap; otherwise a new one is
     * added with the intent extras as arguments. onApply and onCancel in cropListener remove it
     * again.
     */
    public void showCrop(Bitmap bitmap) {

        FrameLayout fragmentContainer = findViewById(R.id.crop_fragment_container);
        // Brings the fragment container above the collage and the overlays before anything is
        // added to it.
        fragmentContainer.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCallback(this.cropListener);
            cropFragment.setBitmap(bitmap);
            cropFragment.setArguments(this.getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            transaction.commit();
        } else {
            cropFragment.setCallback(this.cropListener);
            cropFragment.setBitmap(bitmap);
        }
    }

    /**
     * Moves every DecorateView in the sticker container with the collage: each gets its data's
     * source matrix followed by the given matrix. Views whose data has no saved matrix, other
     * child types and a null matrix are left alone. Callers pass getStickerMatrix(), which is null
     * unless the page has one cell, so decorations follow only single-cell collages.
     */
    public void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int childCount = stickerContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (stickerContainer.getChildAt(i) instanceof DecorateView) {
                    DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                    DecorateItem data = decorateView.getData();
                    Matrix savedMatrix = data.getMatrix();
                    if (savedMatrix != null) {
                        decorateView.setMatrix(savedMatrix);
                        Matrix newMatrix = new Matrix(data.getSourceMatrix());
                        newMatrix.postConcat(matrix);
                        decorateView.setMatrix(newMatrix);
                        decorateView.postInvalidate();
                    }
                }
            }
        }
    }

    // Switches the flipper to the page of the given mode; the slide direction depends on the page shown now.
    public void showPanel(int mode) {
        if (viewFlipper != null) {
            // Tool 0 is highlighted first on every call; modes 1 to 8 and 10 then highlight their
            // own tool, so any other mode leaves tool 0 marked. highlightButton also sets the
            // stage touch listener, so mode 8 is the only mode that leaves pen drawing on.
            highlightButton(0);
            int current = viewFlipper.getDisplayedChild();
            // hideColorPanel is skipped while page 1 is showing.
            if (current != 1) {
                hideColorPanel();
            }
            if (mode == 0) {
                // Page 0 always slides in bottom to top, whatever page was showing; the empty
                // branch means no flip when it is already shown.
                if (current == 0) {
                } else {
                    viewFlipper.setInAnimation(slideBottomTopStartAnim);
                    viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    viewFlipper.setDisplayedChild(0);
                }
            } else if (mode == 1) {
                highlightButton(1);
                if (current == 1) {
                } else {
                    // Coming from page 0, page 1 slides in top to bottom; from any other page,
                    // page 9 included, it slides bottom to top.
                    if (current == 0) {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    }
                    viewFlipper.setDisplayedChild(1);
                }
            } else if (mode == 2) {
                highlightButton(2);
                if (current == 2) {
                } else {
                    // From pages 0 and 1, page 2 slides in top to bottom; from any later page it
                    // slides bottom to top.
                    if (current == 0 || current == 1) {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    }
                    viewFlipper.setDisplayedChild(2);
                }
            } else if (mode == 3) {
                highlightButton(3);
                if (current == 3) {
                } else {
                    // Page 3 slides bottom to top only when leaving page 9; from every other page
                    // it slides top to bottom.
                    if (current == 9) {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    }
                    viewFlipper.setDisplayedChild(3);
                }
            } else if (mode == 4) {
                highlightButton(4);
                if (current == 4) {
                } else {
                    // Page 4 slides top to bottom only from page 0; from pages 1 to 3 and from
                    // higher ones it slides bottom to top.
                    if (current == 0) {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    }
                    viewFlipper.setDisplayedChild(4);
                }
            } else if (mode == 5) {
                highlightButton(5);
                if (current == 5) {
                } else {
                    // For modes 5 to 8 the rule goes by index: from a lower page the panel slides
                    // top to bottom, and from a higher one, page 9 included, bottom to top.
                    if (current < 5) {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    }
                    viewFlipper.setDisplayedChild(5);
                }
            } else if (mode == 6) {
                highlightButton(6);
                if (current == 6) {
                } else {
                    if (current < 6) {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    }
                    viewFlipper.setDisplayedChild(6);
                }
            } else if (mode == 7) {
                highlightButton(7);
                if (current == 7) {
                } else {
                    if (current < 7) {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    }
                    viewFlipper.setDisplayedChild(7);
                }
            } else if (mode == 8) {
                highlightButton(8);
                if (current == 8) {
                } else {
                    if (current < 8) {
                        viewFlipper.setInAnimation(slideTopBottomStartAnim);
                        viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    } else {
                        viewFlipper.setInAnimation(slideBottomTopStartAnim);
                        viewFlipper.setOutAnimation(slideBottomTopExitAnim);
                    }
                    viewFlipper.setDisplayedChild(8);
                }
            }
            // Mode 10 is shown on flipper page 9.
            if (mode == 10) {
                // No tool is highlighted for page 9, and highlightButton(-1) also detaches the pen
                // touch listener.
                highlightButton(-1);
                if (current == 9) {
                } else {
                    // Page 9 always enters top to bottom.
                    viewFlipper.setInAnimation(slideTopBottomStartAnim);
                    viewFlipper.setOutAnimation(this.slideTopBottomExitAnim);
                    viewFlipper.setDisplayedChild(9);
                }
            }
        }
    }


    /**
     * Set by myClickHandler when swap is tapped on a page that does not have exactly two cells.
     * handleGridTap then swaps the next cell tapped with the one selected before it and clears the
     * flag; back and the hide button also clear it.
     */
    public boolean swapWarningShown = false;

    /**
     * Index into toolButtons of the highlighted tool, or -1. It can be 9 even though the text
     * button keeps its plain icon.
     */
    public int highlightedTool = -1;

    /**
     * Moves the tool highlight: the old button gets back its icon and color, the new one is marked
     * unless position is -1 or 9, and the lock icon is refreshed. position must lie in -1..9, as
     * toolButtons holds ten entries. The array is filled on first use, so setContentView must have
     * run.
     */
    public final void highlightButton(int position) {
        if (toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = this.findViewById(R.id.button_collage_layout);
            toolButtons[1] = this.findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = this.findViewById(R.id.button_collage_background);
            toolButtons[3] = this.findViewById(R.id.button_collage_custom);
            toolButtons[4] = this.findViewById(R.id.button_collage_ratio);
            toolButtons[5] = this.findViewById(R.id.button_collage_blur);
            toolButtons[6] = this.findViewById(R.id.button_collage_cascade);
            toolButtons[7] = this.findViewById(R.id.button_collage_border);
            toolButtons[8] = this.findViewById(R.id.button_mirror_pen);
            toolButtons[9] = this.findViewById(R.id.button_mirror_text);
        }
        // Restores the previously highlighted button to its normal icon and colour before the new
        // one is marked. Indices follow the order of toolButtons, which must match
        // toolIcons and selectedToolIcons.
        if (highlightedTool >= 0) {
            toolButtons[highlightedTool].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIcons[highlightedTool]), null, null);
            toolButtons[highlightedTool].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        if (position >= 0 && position != 9) {
            toolButtons[position].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedToolIcons[position]), null, null);
            toolButtons[position].setTextColor(ContextCompat.getColor(this, R.color.red_main));
        }
        this.highlightedTool = position;

        // Uses the plain lock icons; updateLockButton uses the _sel variants, so the last caller
        // decides which icon shows.
        if (isGridLocked) {
            this.gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            this.gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }
        // Only the pen tool (position 8) attaches penTouchListener to the canvas container. Every
        // other call, including -1, detaches it, so drawing on the canvas stops as soon as any
        // other tool is highlighted.
        if (position == 8) {
            stageFrame.setOnTouchListener(penTouchListener);
            Log.e("pentouch", "pentouch");
        } else {
            stageFrame.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    /**
     * Shows the appropriate toasts when a limit has been met
     */
    public void showLimitToast(int limit) {
        Toast toast = null;
        String text = null;
        // Codes from applyTileAction: 1 maximum zoom, 2 minimum zoom, 3 left, 4 right, 5 top and 6
        // bottom limit. Any other value, such as -1 for no selected cell, shows nothing.
        if (limit == 1) {
            text = this.getString(R.string.collage_lib_maximum_zoom);
        } else if (limit == 2) {
            text = this.getString(R.string.collage_lib_minimum_zoom);
        } else if (limit == 6) {
            text = this.getString(R.string.collage_lib_max_bottom);
        } else if (limit == 5) {
            text = this.getString(R.string.collage_lib_max_top);
        } else if (limit == 4) {
            text = this.getString(R.string.collage_lib_max_right);
        } else if (limit == 3) {
            text = this.getString(R.string.collage_lib_max_left);
        }
        if (text != null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Gets instance of ShopFragment
     */
    public void showShopFragment() {
        // Checks the field and then the fragment manager under "ShopFragmentTab", so a fragment
        // restored after recreation is reused instead of a second one being added.
        if (stickerFragment == null && (stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
            stickerFragment = StickerFragment.newInstance(getIntent().getExtras(), true);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fml_collage_sticker_shop_container, stickerFragment, "ShopFragmentTab");
            fragmentTransaction.commit();
        }
    }

    /**
     * Asks before leaving with unsaved changes; confirming runs AdManager.showAndRun and then
     * finish.
     */
    public final void confirmDiscard() {
        String msg = getString(R.string.discard_unsave_change);
        DialogUtils.showConfirmDialog(this, null, msg, getString(R.string.discard), true, true, (dialog, which) -> AdManager.showAndRun(this, CollageArtActivity.this::finish));
    }

    /**
     * setPanel(10, -1) already shows page 9 and clears the highlight; the two lines after it do
     * the same again. The text button branch then highlights tool 9.
     */
    public void showTextPanel() {
        setPanel(10, -1);
        viewFlipper.setDisplayedChild(9);
        CollageArtActivity.this.highlightButton(-1);
    }

    public void myClickHandler(View clickedView) {
        // Any tap first closes an open sticker eraser without applying it and deselects the
        // sticker, so no tool acts while the eraser is still open.
        closeStickerEraser(false);

        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

        int clickId = clickedView.getId();
        // openToolId holds the id of the open tool's button. Tapping that button again is caught
        // here before any tool branch, so it goes to setPanel(10, ...) instead of reopening the
        // tool.
        if (openToolId == clickId) {
            this.setPanel(10, clickId);
        } else if (clickId == R.id.button_collage_layout) {
            this.setPanel(0, clickId);
        } else if (clickId == R.id.button_collage_ratio) {
            this.setPanel(4, clickId);
        } else if (clickId == R.id.button_collage_blur) {
            // Blur redraws the background at the current level before the panel opens, then
            // startAutoScroll plays the zoom animation on page 0.
            this.collageView.refreshBackground(this.blurLevel, false);
            this.setPanel(5, clickId);
            this.collageView.startAutoScroll();
        } else if (clickId == R.id.button_collage_cascade) {
            // Cascade switches to background mode 2, which also moves the size bar to its maximum
            // outside screen mode 2.
            this.collageView.refreshBackground(blurLevel, true);
            this.setPanel(6, clickId);
        } else if (clickId == R.id.button_collage_background) {
            this.setPanel(2, clickId);
        } else if (clickId == R.id.button_collage_custom) {
            this.setPanel(3, clickId);
        } else if (clickId == R.id.button_collage_border) {
            this.setPanel(7, clickId);
        } else if (clickId == R.id.button_collage_context_swap) {
            // A cell with exactly two cells swaps them directly. Otherwise the selection warning
            // is shown and swapWarningShown is set; both are reset by hide_select_image_warning.
            if (collageView.pages.get(collageView.currentPage).cells.length == 2) {
                // With two cells there is no target to pick, so they swap at once.
                CollageView.accessSwapTiles(this.collageView, 0, 1);
            } else {
                this.swapWarningView.setVisibility(View.VISIBLE);
                swapWarningShown = true;
            }
        } else if (clickId == R.id.button_collage_context_delete) {
            // The button stays selected while the confirm dialog is up; the delete confirmation
            // clears it.
            this.contextDeleteButton.setSelected(true);
            this.showDeleteDialog();
        } else if (clickId == R.id.button_collage_context_crop) {
            if (this.collageView != null) {
                if (this.collageView.activeCell >= 0) {
                    // The crop source is page 0's cell bitmap at activeCell; applyCrop later
                    // writes the result to that index on every page.
                    showCrop(collageView.pages.get(0).cells[collageView.activeCell].getBitmap());
                }
            }
        } else if (clickId == R.id.button_save_collage_image) {
            // isSaved is set before the export finishes, so back finishes without asking even if
            // the write fails.
            this.isSaved = true;
            this.setPanel(10, clickId);
            // Action 3 saves, shows an ad, then opens the share screen with the saved path.
            new ExportTask().execute(3);
        } else if (clickId == R.id.button_cancel_collage_image) {
            this.confirmDiscard();
        } else if (clickId == R.id.button11) {
            // The ratio buttons store the ratio as two parts, ratioWidth by ratioHeight. For
            // example, button169 gives 16 by 9 and button12 gives 1 by 2. The highlightRatioButton
            // index follows button order from 0 to 10.
            this.ratioWidth = 1.0F;
            this.ratioHeight = 1.0F;
            // rebuildLayout reads the new ratio through computeAspect, so both fields must be set
            // before it runs.
            CollageView.accessRebuildLayout(collageView, screenWidth, screenHeight);
            this.highlightRatioButton(0);
        } else if (clickId == R.id.button21) {
            this.ratioWidth = 2.0F;
            this.ratioHeight = 1.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(1);
        } else if (clickId == R.id.button12) {
            this.ratioWidth = 1.0F;
            this.ratioHeight = 2.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(2);
        } else if (clickId == R.id.button32) {
            this.ratioWidth = 3.0F;
            this.ratioHeight = 2.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(3);
        } else if (clickId == R.id.button23) {
            this.ratioWidth = 2.0F;
            this.ratioHeight = 3.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(4);
        } else if (clickId == R.id.button43) {
            this.ratioWidth = 4.0F;
            this.ratioHeight = 3.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(5);
        } else if (clickId == R.id.button34) {
            this.ratioWidth = 3.0F;
            this.ratioHeight = 4.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(6);
        } else if (clickId == R.id.button45) {
            this.ratioWidth = 4.0F;
            this.ratioHeight = 5.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(7);
        } else if (clickId == R.id.button57) {
            this.ratioWidth = 5.0F;
            this.ratioHeight = 7.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(8);
        } else if (clickId == R.id.button169) {
            this.ratioWidth = 16.0F;
            this.ratioHeight = 9.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(9);
        } else if (clickId == R.id.button916) {
            this.ratioWidth = 9.0F;
            this.ratioHeight = 16.0F;
            CollageView.accessRebuildLayout(this.collageView, this.screenWidth, this.screenHeight);
            this.highlightRatioButton(10);
        } else if (clickId == R.id.hide_select_image_warning) {
            this.swapWarningView.setVisibility(View.INVISIBLE);
            this.swapWarningShown = false;
        } else if (clickId == R.id.hide_select_image_warning_filter) {
            this.filterWarningView.setVisibility(View.INVISIBLE);
            this.filterWarningShown = false;
        } else if (clickId == R.id.hide_color_container) {
            hideColorPanel();
        } else if (clickId == R.id.btn_sticker_shop) {
            if (DisplayUtils.isNetworkAvailable(this)) {
                // The shop needs a network and loaded shop data; its result comes back to
                // onActivityResult under request 2311.
                if (AppCache.shopData != null && AppCache.shopData.getItems() != null) {
                    Intent in = new Intent(this, ShopActivity.class);
                    in.putExtra("is_frame_shop", false);
                    in.putExtra("request", 2311);
                    startActivityForResult(in, 2311);
                } else {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        } else if (clickId == R.id.button_mirror_text) {
            if (textHelper == null) {
                textHelper = new InstanceStateHelper();
            }
            // textHelper is created on first use and adds a text view into stickerContainer, using
            // textContainerId as its container id.
            textHelper.addText(activityRef, stickerContainer, textContainerId);
            showTextPanel();
            highlightButton(9);
        } else if (clickId == R.id.button_mirror_pen) {
            this.setPanel(8, clickId);
        } else if (clickId == R.id.button_mirror_sticker) {
            this.setPanel(1, clickId);
        }
        if (clickId == R.id.button_collage_context_fit) {
            // These context buttons pass an action code to the active cell: 0 fit, 1 center, 2
            // rotate right, 3 rotate left, 4 and 5 horizontal and vertical flip, 6 and 7 negative
            // and positive rotation, 8 and 9 zoom in and out, 10 to 13 moves. With no active cell
            // the code is -1 and nothing changes.
            CollageView.accessApplyTileAction(collageView, 0);
        } else if (clickId == R.id.button_collage_context_center) {
            this.centerButton.setSelected(true);
            CollageView.accessApplyTileAction(collageView, 1);
        } else if (clickId == R.id.button_collage_context_rotate_left) {
            CollageView.accessApplyTileAction(collageView, 3);
        } else if (clickId == R.id.button_collage_context_rotate_right) {
            CollageView.accessApplyTileAction(collageView, 2);
        } else if (clickId == R.id.button_collage_context_flip_horizontal) {
            CollageView.accessApplyTileAction(collageView, 4);
        } else if (clickId == R.id.button_collage_context_flip_vertical) {
            CollageView.accessApplyTileAction(collageView, 5);
        } else if (clickId == R.id.button_collage_context_rotate_negative) {
            CollageView.accessApplyTileAction(collageView, 6);
        } else if (clickId == R.id.button_collage_context_rotate_positive) {
            CollageView.accessApplyTileAction(collageView, 7);
        } else if (clickId == R.id.button_collage_context_zoom_in) {
            // accessApplyTileAction returns a limit code for zoom and move actions, and showLimitToast
            // turns it into a message.
            int r = CollageView.accessApplyTileAction(collageView, 8);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_zoom_out) {
            int r = CollageView.accessApplyTileAction(collageView, 9);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_move) {
            // Toggles the move arrows panel and switches the move icon to match.
            int vis = this.findViewById(R.id.layout_move).getVisibility();
            if (vis == View.VISIBLE) {
                this.findViewById(R.id.layout_move).setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_unpress, 0, 0);
            } else {
                this.findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if (clickId == R.id.button_collage_context_move_left) {
            int r = CollageView.accessApplyTileAction(collageView, 10);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_move_right) {
            int r = CollageView.accessApplyTileAction(collageView, 11);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_move_up) {
            int r = CollageView.accessApplyTileAction(collageView, 12);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_move_down) {
            int r = CollageView.accessApplyTileAction(collageView, 13);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_grid_lock) {
            if (isGridLocked) {
                // Unlocking asks first through confirmListener; locking applies at once.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.collage_lib_unlock_message);
                builder.setPositiveButton("Ok", confirmListener);
                builder.setNegativeButton("cancel", confirmListener);
                builder.show();
            } else {
                this.toggleGridLock();
            }
        } else if (clickId == R.id.button_collage_pattern_image) {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            // The holder is cleared before the picker opens; the chosen image comes back to
            // onActivityResult under request 244.
            bitmapHolder.clear();
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 244);
        } else if (clickId == R.id.button_collage_screen_mode) {
            // Modes cycle 0, 1, 2, 0; the label and icon below show the mode just entered.
            collageView.cycleScreenMode();
            if (screenModeButton == null)
                screenModeButton = this.findViewById(R.id.button_collage_screen_mode);
            // The label follows the mode after cycleScreenMode. Mode 1 also resets the ratio selection
            // to index 0, and any value other than 0 or 1 shows square.
            switch (collageView.screenMode) {
                case 0:
                    screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                    screenModeButton.setText(R.string.instagram);
                    break;
                case 1:
                    screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                    screenModeButton.setText(R.string.hdr_fx_original);
                    this.highlightRatioButton(0);
                    break;
                default:
                    screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                    screenModeButton.setText(R.string.square);
                    break;
            }
            screenModeButton.setTextColor(ContextCompat.getColor(this, R.color.red_main));
        }
        // These two calls run after every click, ids that no branch matched included.
        ClickTracker.track();
        DisplayUtils.onClickHandled(context);
    }

    // Returns the first drawingCount item views followed by the drawing view, and counts one more drawing.
    public final ArrayList<CollageItemView> snapshotDrawViews() {
        // Clamped so the copy loop never reads past the end of drawViews.
        if (drawingCount > drawViews.size()) {
            drawingCount = drawViews.size();
        }
        ArrayList<CollageItemView> snapshot = new ArrayList<>();
        for (int i = 0; i < drawingCount; i++) {
            snapshot.add(drawViews.get(i));
        }
        snapshot.add(snapshot.size(), drawView);
        drawingCount++;
        return snapshot;
    }

    /**
     * Refuses to delete the last photo, with the cell count taken from page 0. Apart from the
     * context delete button, releasing a scrapbook delete handle in onTouchEvent also opens this
     * dialog.
     */
    public void showDeleteDialog() {
        if (collageView.pages.get(0).cells.length == 1) {
            Toast toast = Toast.makeText(context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.delete_image_message);
            builder.setCancelable(true);
            builder.setPositiveButton(this.getString(R.string.positive_dialog_button), new DeletePieceConfirmListener());
            builder.setNegativeButton(this.getString(R.string.negative_dialog_button), new CancelClickListener());
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Asks the system media scanner to index one saved file: the constructor connects, the
     * connected callback scans filePath, and the completion callback disconnects. ExportTask
     * passes null as the mime type.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String mime) {
            mimeType = mime;
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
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

    public StickerBackHandler stickerBackHandler;
    public PopupHelper popupHelper;
    public EditorFragment editorFragment;
    public Button swapButton;
    public Button cropButton;
    public Button rotateLeftButton;
    public Button rotateRightButton;
    public Button flipHorizontalButton;
    public Button zoomInButton;
    public Button zoomOutButton;
    public SeekBar paddingSeekBar;
    public SeekBar roundSeekBar;
    public SeekBar seekBar;
    public TextView textView;
    public Animation animation;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isResultOk = resultCode == RESULT_OK;
        // Request 244 is the background image picked from the gallery; non-OK results and other
        // request codes are ignored.
        if (requestCode == 244 && isResultOk) {
            if (this.bitmapHolder == null) {
                // The holder is rebuilt if it is missing, so the result has somewhere to go.
                initPatternList();
            }
            if (bitmapHolder != null) {
                bitmapHolder.handleResult(resultCode, data);
                View blurButton = findViewById(R.id.button_collage_blur);
                if (!(blurButton == null || blurButton.getVisibility() == View.VISIBLE)) {
                    // Shows the blur button if it was hidden and sets the blur bar to blurLevel *
                    // 4, the inverse of progress / 4 in SeekBarListener.
                    this.collageBlurSeekBar.setProgress(this.blurLevel * 4);
                    blurButton.setVisibility(View.VISIBLE);
                }
                // Opens the blur panel so the new background can be adjusted at once.
                showPanel(5);
            }
        } else if (requestCode == 2311 && isResultOk && data != null) {
            String stickerName = data.getStringExtra("is_use_sticker");
            // A finished download reloads the sticker list and jumps to the page that holds the
            // new sticker; otherwise a non-empty name just selects that sticker.
            if (data.getBooleanExtra("is_download_completed", false)) {
                if (this.stickerFragment != null) {
                    int page = this.stickerFragment.loadStickerList(stickerName);
                    this.stickerFragment.notifyAdapters();
                    this.stickerFragment.selectPage(page);
                }
            } else if (stickerName != null && !stickerName.equals("") && this.stickerFragment != null) {
                this.stickerFragment.selectSticker(stickerName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the eraser frame is shown, back only steps between its sub-layouts and always
        // returns, so none of the outer handling below runs. The motion blur, focal zoom, blur and
        // transparency layouts return to stickerOptionLayout. From the option layout itself, back
        // deselects the view and closes the sticker bar.
        if (this.eraserFrame.isShown()) {
            if (!this.stickerTransparentLayout.isShown()) {
                if (this.stickerEraserLayout.isShown()) {
                    closeStickerEraser(false);
                } else if (this.stickerOptionLayout.isShown()) {
                    if (this.selectedSticker != null) {
                        this.selectedSticker.setViewSelected(false);
                    }
                    this.stickerEditFrame.setVisibility(View.GONE);
                } else if (this.motionBlurLayout.isShown()) {
                    this.stickerOptionLayout.setVisibility(View.VISIBLE);
                    this.motionBlurLayout.setVisibility(View.GONE);
                } else if (this.focalZoomLayout.isShown()) {
                    this.stickerOptionLayout.setVisibility(View.VISIBLE);
                    this.focalZoomLayout.setVisibility(View.GONE);
                } else if (this.blurLayout.isShown()) {
                    this.stickerOptionLayout.setVisibility(View.VISIBLE);
                    this.blurLayout.setVisibility(View.GONE);
                }
            } else {
                this.stickerOptionLayout.setVisibility(View.VISIBLE);
                this.stickerTransparentLayout.setVisibility(View.GONE);
            }
            return;
        }
        // The helpers are created on the first back press that gets past the eraser check.
        if (this.stickerBackHandler == null) {
            this.stickerBackHandler = new StickerBackHandler();
        }
        if (this.popupHelper == null) {
            this.popupHelper = new PopupHelper();
        }
        // Popups and the pattern holder get the first chance to take the back press.
        if (this.popupHelper.closePopup(this.activityRef) || CollageBitmapHolder.handleBackPressed(this)) {
            return;
        }
        if (editorFragment != null && editorFragment.isVisible()) {
            this.editorFragment.dismissEditor();
            return;
        }
        if (popupHelper != null && popupHelper.closeDialog(this.activityRef)) {
            Log.e("onBackPressed", "onBackPressed");
            return;
        }
        if (this.stickerBackHandler != null && this.stickerBackHandler.handleBack()) {
            return;
        }
        if (this.stickerContainer != null && PopupHelper.closeOverlay(this.stickerContainer)) {
            return;
        }
        // Each press undoes only the first state that applies, in this order: color panel, swap
        // warning, cell selection, filter warning, open tool panel, context menu. Only when none
        // applies does back finish, after a save, or ask to discard.
        if (this.colorContainer.getVisibility() == View.VISIBLE) {
            hideColorPanel();
        } else if (this.swapWarningShown) {
            this.swapWarningView.setVisibility(View.INVISIBLE);
            this.swapWarningShown = false;
        } else if (this.collageView != null && this.collageView.activeCell >= 0) {
            this.collageView.hideControls();
        } else if (this.filterWarningShown) {
            this.filterWarningView.setVisibility(View.INVISIBLE);
            this.filterWarningShown = false;
        } else if (this.viewFlipper != null && this.viewFlipper.getDisplayedChild() != 9) {
            setPanel(10, -1);
        } else if (this.contextMenu != null && this.contextMenu.getVisibility() == View.VISIBLE) {
            this.contextMenu.setVisibility(View.INVISIBLE);
        } else if (this.isSaved) {
            this.activity.finish();
        } else {
            confirmDiscard();
        }
    }

    /**
     * Receives collage view clicks, as the load task registers the activity as that view's click
     * listener. It does nothing, so cell taps are handled in CollageView.onTouchEvent.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Handles the pen panel buttons. The transparency bar and the color list hide each other; left
     * and right are undo and redo; OK closes the panel through setPanel(10, ...), which also
     * detaches the pen touch listener.
     */
    public void onClickPent(View view) {
        if (view.getId() == R.id.btn_transparent_pen) {
            if (this.penTransparencyView.getVisibility() == View.VISIBLE) {
                this.penTransparencyView.setVisibility(View.GONE);
                return;
            }
            this.penTransparencyView.setVisibility(View.VISIBLE);
            this.penColorList.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_color) {
            if (findViewById(R.id.list_color).getVisibility() != View.VISIBLE) {
                findViewById(R.id.list_color).setVisibility(View.VISIBLE);
                this.penTransparencyView.setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.list_color).setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_left) {
            undoDrawView();
        } else if (view.getId() == R.id.btn_pen_right) {
            redoDrawView();
        } else if (view.getId() == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv btn_ok_pent");
            setPanel(10, R.id.button_mirror_pen);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // Width and height of the whole display in pixels; CollageView sizes and the save size are
        // based on them.
        this.screenWidth = defaultDisplay.getWidth();
        this.screenHeight = defaultDisplay.getHeight();
        DisplayUtils.init(this.context);
        float density = getResources().getDisplayMetrics().density;
        topBarHeight = 92.0F * density;
        bottomBarHeight = 140.0F * density;
        screenDensity = density;
        Bundle extras = getIntent().getExtras();
        // The layout must be set before readWhereFrom and initPenControls look up their views.
        setContentView(R.layout.activity_collage_art);
        readWhereFrom();
        initPenControls();

        FrameLayout sponsorFrame = findViewById(R.id.fml_collage_sponsor);
        SponsorLoader.load(this, sponsorFrame, 1, AdConfigProvider.getInstance().getManagerConfig(this));
        sponsorFrame.bringToFront();
        // Created before the load task starts, because its onPreExecute calls show() on it.
        adManager = new AdManager(this);

        // The image count picks the layout set at index photoCount - 1, so it must be at least 1 and no
        // larger than the number of template sets. For example, 3 images selects layouts[2].
        int photoCount = countPhotos(extras);
        this.headerText = findViewById(R.id.textView_header);
        this.roundSeekBar = findViewById(R.id.seekbar_round);
        // All these bars share seekListener, which branches on their ids.
        this.roundSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.styleSeekBar(this, this.roundSeekBar);
        this.paddingSeekBar = findViewById(R.id.seekbar_padding);
        this.paddingSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.styleSeekBar(this, this.paddingSeekBar);
        this.sizeSeekBar = findViewById(R.id.seekbar_size);
        this.sizeSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.styleSeekBar(this, this.sizeSeekBar);
        this.collageBlurSeekBar = findViewById(R.id.seekbar_collage_blur);
        this.collageBlurSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.styleSeekBar(this, this.collageBlurSeekBar);
        this.borderSeekBar = findViewById(R.id.seekbar_collage_border);
        this.borderSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.styleSeekBar(this, this.borderSeekBar);
        this.cascadeBlurSeekBar = findViewById(R.id.seekbar_collage_blur_cascade);
        this.cascadeBlurSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.styleSeekBar(this, this.cascadeBlurSeekBar);
        this.cascadeNumberSeekBar = findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.styleSeekBar(this, this.cascadeNumberSeekBar);
        //recyclerview declarations
        this.gridRecycler = findViewById(R.id.recyclerView_grid);
        this.bottomMenuColor = getResources().getColor(R.color.main_bottom_menu_background);
        this.accentColor = getResources().getColor(R.color.red_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.gridRecycler.setLayoutManager(linearLayoutManager);
        //collage layouts
        this.collageLayout = new CollageLayout(GridTemplates.layouts[photoCount - 1],
                new CollageLayout.LayoutSelectListener() {
                    @Override
                    public void onLayoutSelected(int position) {
                        // Picking a layout switches collageView to that page; setPage wraps values
                        // past either end.
                        CollageArtActivity.this.collageView.setPage(position);
                    }
                },
                this.bottomMenuColor, this.accentColor, false, true);
        this.gridRecycler.setAdapter(this.collageLayout);
        this.gridRecycler.setItemAnimator(new DefaultItemAnimator());
        this.viewFlipper = findViewById(R.id.collage_view_flipper);
        // Starts on page 9, the state that setPanel(10, ...) returns to.
        viewFlipper.setDisplayedChild(9);
        RecyclerView patternRecycler = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(this.context);
        patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.colorContainer = findViewById(R.id.color_container);
        patternRecycler.setLayoutManager(patternLayoutManager);
        // colorContainer is assigned just above because initPatternList hands it to the holder.
        initPatternList();
        patternRecycler.setAdapter(this.bitmapHolder.patternAdapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());
        this.colorRecycler = findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this.context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.colorRecycler.setLayoutManager(colorLayoutManager);
        if (AppConfig.isFooterEnabled(this)) {
            final HorizontalScrollView footerScrollView = findViewById(R.id.collage_footer_scrollview);
            footerScrollView.bringToFront();
            // When the footer is enabled, it scrolls fully right after 350 ms and back to the left
            // edge at 1500 ms.
            footerScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScrollView.scrollTo(footerScrollView.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350L);
            footerScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScrollView.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500L);
        }
        // The load task decodes the photos and builds collageView, stageFrame and the sticker
        // container; the lookups below finish within this onCreate.
        PhotoLoadTask photoLoadTask = new PhotoLoadTask();
        photoLoadTask.setClickListener(this);
        photoLoadTask.execute(extras, savedInstanceState);
        this.contextDeleteButton = findViewById(R.id.button_collage_context_delete);
        this.swapButton = findViewById(R.id.button_collage_context_swap);
        this.cascadeButton = findViewById(R.id.button_collage_cascade);
        this.screenModeButton = findViewById(R.id.button_collage_screen_mode);
        this.centerButton = findViewById(R.id.button_collage_context_center);
        this.contextFitButton = findViewById(R.id.button_collage_context_fit);
        this.cropButton = findViewById(R.id.button_collage_context_crop);
        this.rotateLeftButton = findViewById(R.id.button_collage_context_rotate_left);
        this.rotateRightButton = findViewById(R.id.button_collage_context_rotate_right);
        this.flipHorizontalButton = findViewById(R.id.button_collage_context_flip_horizontal);
        this.flipVerticalButton = findViewById(R.id.button_collage_context_flip_vertical);
        this.zoomInButton = findViewById(R.id.button_collage_context_zoom_in);
        this.zoomOutButton = findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = findViewById(R.id.button_collage_move);
        this.gridLockButton = findViewById(R.id.button_collage_grid_lock);
        initContextMenu();

        this.stickerEditFrame = findViewById(R.id.fl_sticker_edit);
        eraserFrame = findViewById(R.id.fl_eraser_sticker);

        this.stickerOptionLayout = findViewById(R.id.ll_sticker_edit_option);
        stickerEraserLayout = findViewById(R.id.ll_sticker_edit_eraser);
        stickerTransparentLayout = findViewById(R.id.ll_sticker_edit_transparent);

        sizeCountText = findViewById(R.id.tvSizeCount);
        hardnessCountText = findViewById(R.id.tvHardnessCount);

        eraserSizeBar = findViewById(R.id.seekbar_size_cut);
        eraserHardnessBar = findViewById(R.id.seekbar_hardness_cut);

        // Set before bindSeekBarListeners, so these starting values are not saved to preferences.
        this.eraserSizeBar.setProgress(25);
        this.eraserHardnessBar.setProgress(75);

        stickerOpacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        blurBar = findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);

        eraserBackButton = findViewById(R.id.btnBackEraser);
        eraserLayout = findViewById(R.id.layout_eraser);
        redrawLayout = findViewById(R.id.layout_redraw);
        zoomLayout = findViewById(R.id.layout_zoom);

        zoomButton = findViewById(R.id.btn_zoom_cut);
        eraserButton = findViewById(R.id.btn_eraser_cut);
        // The eraser button starts selected, matching the default eraser mode shown.
        eraserButton.setSelected(true);

        redrawButton = findViewById(R.id.btn_redraw_cut);

        // Binding needs every eraser view looked up above.
        bindSeekBarListeners();
        bindClickListeners();

        this.stickerOpacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        DisplayUtils.styleSeekBar(this, this.stickerOpacitySeekBar);
        this.stickerOpacitySeekBar.setOnSeekBarChangeListener(seekListener);
        this.motionBlurLayout = findViewById(R.id.ll_sticker_edit_motion_blur);
        this.blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        this.focalZoomLayout = findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(seekListener);
        this.motionBlurAngleBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(seekListener);
        this.focalHorizontalBar = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalHorizontalBar.setOnSeekBarChangeListener(seekListener);
        this.focalVerticalBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalVerticalBar.setOnSeekBarChangeListener(seekListener);
        this.blurBar = findViewById(R.id.seekbar_sticker_blur);
        this.blurBar.setOnSeekBarChangeListener(seekListener);
    }


    public Button cancelButton2;
    public boolean editFlag = false;
    public boolean doneFlag = false;
    public Bitmap cachedBitmap = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text state is written before super, so it is in the bundle that onRestoreInstanceState
        // later receives.
        if (textHelper != null) {
            textHelper.saveState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a new pen layer at the end of the history. penPaint gets the current color, a round
     * 12 px stroke and the alpha from the transparency bar. The layer goes on stageFrame and into
     * drawViews, and drawingCount becomes the list size, so nothing is left to redo.
     */
    public final void addDrawingView() {
        drawView = new CollageItemView(this);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setColor(penColor);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(12);
        // Alpha is the bar progress times getAlphaScale() (2.55). The bar's 0..100 range gives
        // 0..255, so full progress is opaque, as the preview shows it.
        penPaint.setAlpha((int) (penAlphaSeekBar.getProgress() * getAlphaScale()));

        Log.e("pentouch", " int " + (int) (penAlphaSeekBar.getProgress() * getAlphaScale()));
        stageFrame.addView(drawView);
        drawViews.add(drawView);
        drawingCount = drawViews.size();
    }

    /**
     * Starts a new pen layer after undo. penPaint is set up as in addDrawingView and the layer is
     * added to stageFrame; the undone layers are already off the frame.
     */
    public final void restoreDrawingViews() {
        drawView = new CollageItemView(this);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setColor(penColor);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(12);
        penPaint.setAlpha((int) (penAlphaSeekBar.getProgress() * getAlphaScale()));


        Log.e("pentouch", " int " + (int) (penAlphaSeekBar.getProgress() * getAlphaScale()));
        stageFrame.addView(drawView);
        // The snapshot is read before clear() and then copied back in. Unlike addDrawingView, the
        // new drawView goes into the container but not into drawViews, and drawingCount is left
        // unchanged.
        ArrayList<CollageItemView> snapshot = snapshotDrawViews();
        // Afterwards drawViews holds the kept layers followed by the new one, and drawingCount
        // equals its size. With five strokes and two undone, drawingCount 3 becomes 4 and the list
        // is v0, v1, v2, new; the two undone layers are gone for good while pendingRemovals stays
        // 2.
        drawViews.clear();
        drawViews.addAll(snapshot);
    }

    // Freehand pen layer drawn on top of the collage.
    public class CollageItemView extends View {

        /**
         * strokePath holds the stroke being drawn; circlePath holds a 30 px ring at the finger,
         * cleared when the stroke ends.
         */
        public Path strokePath, circlePath;
        /**
         * Last point added to strokePath; the next segment starts from it.
         */
        public float lastX, lastY;

        public Paint bitmapPaint, strokePaint;
        public Canvas cacheCanvas;
        /**
         * Holds the finished strokes. onSizeChanged creates it, so onDraw depends on the view
         * having been laid out.
         */
        public Bitmap cacheBitmap;
        /**
         * Horizontal offset that saveCollage uses when it copies this layer's drawing cache; 0
         * unless setxLeft changes it.
         */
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
            // strokePaint draws only the blue cursor ring; strokes themselves use the activity's
            // penPaint.
            strokePaint.setColor(Color.BLUE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.MITER);
            strokePaint.setStrokeWidth(4);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Finished strokes first, then the live stroke in penPaint, then the cursor ring on
            // top.
            canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            canvas.drawPath(strokePath, getPenPaint(CollageArtActivity.this));
            canvas.drawPath(circlePath, strokePaint);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // Each size change starts from an empty, view-sized ARGB_8888 cache, so strokes drawn
            // before it are not kept.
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
            // Moves under 4 px on both axes are ignored, which also keeps lastX and lastY at the
            // old point. A larger move adds a curve with the last point as control and the
            // midpoint as end: from 100, 100 to 110, 100 the segment ends at 105, 100.
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                circlePath.reset();
                circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        public final void finishPath() {
            // Ends the curve at the last point, commits it to the cache with penPaint as it is
            // now, and clears the live path, so later color or alpha changes leave committed
            // strokes alone.
            strokePath.lineTo(lastX, lastY);
            circlePath.reset();
            if (cacheCanvas != null) {
                cacheCanvas.drawPath(strokePath, getPenPaint(CollageArtActivity.this));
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


    /**
     * Registered on stickerContainer. Each DecorateView added gets a touch-up hook that stores the
     * current single-cell sticker matrix in its item.
     */
    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Stickers share this container, so only DecorateViews take the touch-up callback.
            if (!(child instanceof DecorateView)) {
                return;
            }
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // null on pages with several cells; the item then keeps its matrix.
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

    /**
     * Frees bitmap memory: the source photos, every cell on every page, the pattern holder's
     * bitmap and the background processor. The second pass over bitmaps also sets each slot to
     * null.
     */
    @Override
    public void onDestroy() {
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
            if (collageView.pages != null) {
                for (i = 0; i < collageView.pages.size(); i++) {
                    for (int j = 0; j < collageView.pages.get(i).cells.length; j++) {
                        if (collageView.pages.get(i).cells[j] != null) {
                            // Null slots are skipped; removeTile sizes cell arrays by the layout's
                            // point count and fills only newCount of them.
                            collageView.pages.get(i).cells[j].recycle();
                        }
                    }
                }
            }
            if (bitmaps != null) {
                for (i = 0; i < bitmaps.length; i++) {
                    if (bitmaps[i] != null) {
                        if (!(bitmaps[i] == null || bitmaps[i].isRecycled())) {
                            bitmaps[i].recycle();
                        }
                        bitmaps[i] = null;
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

    /**
     * Saves the lock with commit(), which writes before returning, so the value is stored by the
     * time the next load task reads it.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("is_grid_locked2", isGridLocked);
        editor.commit();
    }


    /**
     * Runs after onCreate. If stickerContainer is not yet assigned, it is looked up here, given
     * the hierarchy listener, and the overlay views are stacked in the same order onPostExecute
     * uses. Text views are then restored into the container.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (textHelper == null) {
            textHelper = new InstanceStateHelper();
        }
        if (this.stickerController == null) {
            this.stickerController = new StickerController();
        }
        // A non-null container means onPostExecute has already done this setup.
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
                contextMenu = findViewById(R.id.collage_context_menu);
            }
            if (contextMenu != null) {
                contextMenu.bringToFront();
            }

            swapWarningView = findViewById(R.id.select_image_swap);
            if (swapWarningView != null) {
                swapWarningView.bringToFront();
                swapWarningView.setVisibility(View.INVISIBLE);

            }
            filterWarningView = findViewById(R.id.select_image_filter);
            if (filterWarningView != null) {
                filterWarningView.bringToFront();
                filterWarningView.setVisibility(View.INVISIBLE);

            }

        }
        // textHelper is always non-null here because it is created above when missing.
        if (textHelper != null) {
            textHelper.restoreState(activityRef, savedInstanceState, stickerContainer, textContainerId, null);
        }
    }

    /**
     * Handles the sticker option buttons. Each sub-layout takes the place of stickerOptionLayout
     * and its bars are loaded from the selected sticker, so selectedSticker must be non-null; the
     * eraser buttons open, apply or step through the eraser's history.
     */
    public void onEditStickerBtnClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btn_sticker_transparent:
                stickerOptionLayout.setVisibility(View.GONE);
                stickerTransparentLayout.setVisibility(View.VISIBLE);
                // The alpha panel reuses stickerOpacitySeekBar to show the sticker's bitmap alpha.
                stickerOpacitySeekBar.setProgress(selectedSticker.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                stickerOptionLayout.setVisibility(View.VISIBLE);
                stickerTransparentLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                stickerOptionLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.VISIBLE);
                // setProgress fires seekListener when the value changes, which writes the blur
                // back through DisplayUtils.toSize.
                blurBar.setProgress(DisplayUtils.toProgress(selectedSticker.getBlurSticker()));
                break;
            case R.id.btn_blur_sticker_done:
                stickerOptionLayout.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_motion_blur:
                stickerOptionLayout.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);
                // Distance 2.5 becomes progress 25. setMax(50) runs after setProgress, and a
                // SeekBar clamps its progress to a new maximum, so distances above 5 show as 50.
                // These bars apply the blur only when released, so loading them changes nothing.
                int progress = (int) (selectedSticker.getMotionBlurDistance() * 10);
                this.motionBlurDistanceBar.setProgress(progress);
                this.motionBlurDistanceBar.setMax(50);
                // The angle bar counts steps of 0.45 degrees, the step the slider reads back, so
                // 90 becomes 200.
                progress = (int) (this.selectedSticker.getMotionBlurAngle() / 0.45f);
                this.motionBlurAngleBar.setProgress(progress);


                break;
            case R.id.btn_motion_blur_sticker_done:
                stickerOptionLayout.setVisibility(View.VISIBLE);
                motionBlurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_focal_zoom:
                stickerOptionLayout.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                // As with motion blur, focal zoom applies only when a bar is released, so setting
                // progress here only shows the current values.
                focalHorizontalBar.setProgress(selectedSticker.getFocalZoomHorizontal());
                focalVerticalBar.setProgress(selectedSticker.getFocalZoomVertical());
                break;
            case R.id.btn_focal_zoom_sticker_done:
                stickerOptionLayout.setVisibility(View.VISIBLE);
                focalZoomLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_eraser_sticker_done:
                closeStickerEraser(true);
                break;
            case R.id.btn_sticker_eraser:
                openStickerEraser();
                break;
            case R.id.btn_eraser_undo:
                // Undo and redo need an open eraser; openStickerEraser disables both buttons when
                // it opens one.
                eraserController.undo();
                break;
            case R.id.btn_eraser_redo:
                eraserController.redo();
                break;
            default: {
            }
        }
    }

    // The context menu is looked up here so back can close it before the photos are loaded.
    public final void initContextMenu() {
        contextMenu = findViewById(R.id.collage_context_menu);
    }

    /**
     * Hides the solid color list and shows the pattern list in its place. showPanel calls it
     * whenever page 1 is not showing, and back and the hide button call it too.
     */
    public final void hideColorPanel() {
        if (colorContainer == null) {
            colorContainer = findViewById(R.id.color_container);
        }
        // colorContainer is looked up lazily, but patternContainer must already be assigned.
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * showPanel(10) runs highlightButton, which paints the lock icon for the old state; then the
     * flag flips and updateLockButton paints the new one. Cells on every page are refreshed with
     * the new value, and stickers follow the single-cell matrix.
     */
    public void toggleGridLock() {
        showPanel(10);
        isGridLocked = !isGridLocked;
        updateLockButton();
        CollageView.accessResetTiles(collageView);
        applyMatrixToStickers(getStickerMatrix());
        collageView.invalidate();
    }

    /**
     * Reads the caller marker, -1 when absent, and hides the layout tool for the marked caller.
     */
    public final void readWhereFrom() {
        Intent intent = getIntent();
        this.whereFrom = intent.getIntExtra("wherefrom", -1);

        if (this.whereFrom == fromRequestCode) {

            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Scale from the 0..100 transparency bar to the 0..255 paint alpha.
     */
    public final float getAlphaScale() {
        return 2.55f;
    }

    /**
     * Opens the eraser over the selected sticker, which must be non-null. The EraserView starts
     * with the sticker's alpha and reports its undo and redo state through eraserHistoryListener.
     */
    public final void openStickerEraser() {
        this.eraserController = new EraserView(this, selectedSticker);
        eraserController.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserController.setUndoRedoStateChangeListener(eraserHistoryListener);
        this.eraserFrame.addView(this.eraserController);

        stickerEraserLayout.setVisibility(View.VISIBLE);
        stickerOptionLayout.setVisibility(View.GONE);

        // Runs 50 ms later, after the view is added. Saved values default to 50. setProgress fires
        // the size and hardness listeners only when the value changes, so the eraser is also set
        // directly below.
        this.eraserController.postDelayed(() -> {
            this.eraserButton.setSelected(true);
            this.zoomButton.setSelected(false);
            this.redrawButton.setSelected(false);

            int storedEraserSize = AppUtils.getInt(context, "sizeEraserSticker", 50);
            int storedHardness = AppUtils.getInt(context, "hardnessEraser", 50);
            this.eraserSizeBar.setProgress(storedEraserSize);
            this.eraserHardnessBar.setProgress(storedHardness);
            eraserController.setSizeEraser((int) interpolate(storedEraserSize, 0.0f, this.selectedSticker.stickerBitmap.getWidth() / 5));
            eraserController.setHardnessEraser(storedHardness);
        }, 50L);

        refreshStickerViews();
        // Undo and redo start disabled, as the new eraser has no history yet.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);

        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    public Matrix getStickerMatrix() {
        // Returns null when there is no grid, the selected cell has no cells, or its first piece
        // is missing.
        if (collageView == null || collageView.pages == null || collageView.pages.get(collageView.currentPage).cells == null || collageView.pages.get(collageView.currentPage).cells[0] == null) {
            return null;
        }
        // Only a cell holding exactly one piece yields a matrix; cells with several cells return
        // null.
        if (collageView.pages.get(collageView.currentPage).cells.length > 1) {
            return null;
        }
        // The result is the cell transform followed by the view's zoomMatrix, the same order in
        // which onDraw applies them.
        transformMatrix.set(collageView.pages.get(collageView.currentPage).cells[0].matrix);
        transformMatrix.postConcat(collageView.zoomMatrix);
        return transformMatrix;
    }

    /**
     * Asks every StickerView in the container to refresh; openStickerEraser calls it.
     */
    public final void refreshStickerViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).refresh();
            }
        }
    }

    /**
     * Sets up the pen panel: transparency bar at 100, fully opaque, the color grid from the
     * list_colors_pen strings, and a preview dot. Each string must be accepted by
     * Color.parseColor, and the first becomes the starting pen color.
     */
    public final void initPenControls() {
        penTransparencyView = findViewById(R.id.view_transparent);
        penOkButton = findViewById(R.id.btn_ok_pent);
        penAlphaText = findViewById(R.id.tv_pecent_transparent_pen);
        penPreview = findViewById(R.id.img_point_pent);
        penAlphaSeekBar = findViewById(R.id.seek_bar);
        penAlphaSeekBar.setMax(100);
        penAlphaSeekBar.setProgress(100);
        penAlphaText.setText(String.valueOf(100));
        this.colorNames = getResources().getStringArray(R.array.list_colors_pen);
        this.colorItems = new ArrayList<>();
        for (int i = 0; i < this.colorNames.length; i++) {
            colorItems.add(i, new ThemeItem(this.colorNames[i], false));
        }


        penColor = Color.parseColor(this.colorItems.get(0).getName());
        penPreview.setColorFilter(penColor);
        // Columns in the color grid: screen width divided by item width.
        int columnCount = ActivityUtils.screenWidth / ActivityUtils.getItemWidth();
        this.penColorList = findViewById(R.id.list_color);
        this.colorAdapter = new ColorAdapter(this.colorItems, this, index -> {
            // Negative indexes are ignored. A pick changes penColor, penPaint and the preview, so
            // the live stroke shows it at once and the next layer copies it.
            if (index >= 0) {
                CollageArtActivity.this.penColor = Color.parseColor(CollageArtActivity.this.colorItems.get(index).getName());
                penPaint.setColor(CollageArtActivity.this.penColor);
                CollageArtActivity.this.penPreview.setColorFilter(CollageArtActivity.this.penColor);

                stickerContainer.requestLayout();

            }
        });
        // The list's more item opens the full color picker dialog.
        this.colorAdapter.setOnMoreClickListener(() -> {
            CollageArtActivity.this.showColorPicker();
        });

        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        this.penColorList.setLayoutManager(manager);
        this.penColorList.setAdapter(this.colorAdapter);

        this.penAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the preview and label follow the bar; penPaint's alpha is read from the bar
                // when the next stroke starts.
                CollageArtActivity.getPenPreview(CollageArtActivity.this).setAlpha(progress / 100.0f);
                CollageArtActivity.getPenAlphaText(CollageArtActivity.this).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getPenPreview(CollageArtActivity.this).setAlpha(seekBar.getProgress() / 100.0f);
                CollageArtActivity.getPenAlphaText(CollageArtActivity.this).setText(String.valueOf(seekBar.getProgress()));
            }
        });

    }


    /**
     * Saves the collage: doInBackground renders and writes the JPEG through saveCollage, and
     * onPostExecute calls dismiss() on the ad manager and then acts on actionType. A null path
     * means the write failed.
     */
    public class ExportTask extends AsyncTaskBase<Object, Object, Object> {

        public String finalPath = null;
        // 0 = save, 1 = share, 3 = open the share screen, 4 = save and close
        public int actionType = 0;


        @Override
        public Object doInBackground(Object... params) {
            // The first argument is the action type; myClickHandler passes 3.
            if (params != null)
                actionType = (int) params[0];
            finalPath = CollageView.accessSaveCollage(collageView, screenWidth, screenHeight);
            return null;
        }

        @Override
        public void onPreExecute() {
            // show() here and dismiss() in onPostExecute bracket the save.
            getAdManager(CollageArtActivity.this).show();

        }

        @Override
        public void onPostExecute(Object result) {
            getAdManager(CollageArtActivity.this).dismiss();
            // With a null path, types 0 and 4 skip this branch, and the later checks match
            // neither, so nothing is shown.
            if ((actionType == 0 || actionType == 4) && finalPath != null) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanner(getApplicationContext(), new File(finalPath), null);

                // Type 4 closes the editor once the file is saved.
                if (actionType == 4) {
                    finish();
                }
            } else if (actionType == 1) {
                super.onPostExecute(result);
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The send intent grants read access to the content URI from
                    // DisplayUtils.getUriForFile; any exception while building or starting it,
                    // such as no app to receive it, shows a toast.
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setType("image/jpeg");
                    if (finalPath != null) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, DisplayUtils.getUriForFile(context, new File(finalPath), true));
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(sendIntent);
                    }
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            } else if (actionType == 3) {
                // Type 3 opens the share screen after the ad closes, with the path under
                // KEY_CHOOSE and request code 1543; with a null path nothing opens.
                AdManager.showAd(CollageArtActivity.this, new AdDisplayListener() {
                    @Override
                    public void onAdDismissed() {
                        Intent shareScreenIntent = new Intent(context, SaveAndShareActivity.class);
                        if (finalPath != null) {
                            Bundle extras = new Bundle();
                            extras.putString("KEY_CHOOSE", finalPath);
                            shareScreenIntent.putExtras(extras);
                            startActivityForResult(shareScreenIntent, 1543);
                        }
                    }
                });
            }
            // This scan runs for every action type that saved a file, after the branch-specific
            // work above.
            if (finalPath != null)
                new MediaScanner(getApplicationContext(), new File(finalPath), null);
        }
    }

    

    /**
     * Loads the photos named in the extras. doInBackground decodes them and fills bitmaps and
     * filters; onPostExecute builds collageView and the overlay frames, or shows an error and
     * finishes when no photo loaded. The scrapbook, shape and square flags read here decide much
     * of the later behavior.
     */
    public class PhotoLoadTask extends AsyncTaskBase<Bundle, Void, Void> {
        public Bundle options;
        public int photoCount;
        public Bundle savedState;

        public View.OnClickListener clickListener;

        public PhotoLoadTask setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        @Override
        public Void doInBackground(Bundle... args) {

            options = args[0];
            savedState = args[1];
            // These flags are set before any view is built, so the CollageView constructor and
            // buildPages see them.
            isScrapbook = options.getBoolean("is_scrap_book", false);
            isShapeCollage = options.getBoolean("is_shape", false);
            setSquareCollage(CollageArtActivity.this, options.getBoolean("is_square_collage", false));
            long[] photoIds = options.getLongArray("photo_id_list");
            int[] imageOrientations = options.getIntArray("photo_orientation_list");
            photoCount = 0;
            if (photoIds != null) {
                photoCount = photoIds.length;
                int orientation;
                bitmaps = new Bitmap[photoCount];
                // Counts below 3 are treated as 3 for sizing, so one or two photos decode at the
                // same target size as three.
                int gridSize = photoCount < 3 ? 3 : photoCount;
                int imageDimension = BitmapLoader.getTargetSize(context, gridSize, 1500f);
                int errorCount = 0;
                for (int i = 0; i < photoCount; i++) {
                    // photo_orientation_list must hold one entry for each id.
                    orientation = imageOrientations[i];
                    Bitmap photo = BitmapLoader.loadPhoto(context, photoIds[i], orientation, imageDimension, isScrapbook);
                    if (photo != null) {
                        bitmaps[i] = photo;
                    } else {
                        errorCount++;
                    }

                }
                // drop the photos that could not be decoded
                if (errorCount > 0) {
                    // Surviving photos keep their relative order; for example 4 requested with 1
                    // failure gives an array of 3. If every photo fails, photoCount becomes 0
                    // and onPostExecute shows the error and finishes.
                    Bitmap[] validPhotos = new Bitmap[(photoCount - errorCount)];
                    int j = 0;
                    for (int i = 0; i < photoCount; i++) {
                        if (bitmaps[i] != null) {
                            validPhotos[j] = bitmaps[i];
                            j++;
                        }
                    }
                    photoCount = validPhotos.length;
                    bitmaps = validPhotos;
                }
            } else {
                String imagePath = options.getString("selected_image_path");
                if (imagePath != null) {
                    photoCount = 1;
                    bitmaps = new Bitmap[photoCount];
                    int gridSize = photoCount < 3 ? 3 : photoCount;
                    int imageDimension = BitmapLoader.getTargetSize(context, gridSize, 1500f);
                    bitmaps[0] = BitmapLoader.loadFile(imagePath, imageDimension, isScrapbook);
                    // Rotation is applied only when an orientation list came with the path.
                    if (imageOrientations != null) {
                        bitmaps[0] = BitmapLoader.rotate(bitmaps[0], imagePath, imageOrientations[0]);
                    }
                    // an undecodable file counts as no photo, like a failed id above
                    if (bitmaps[0] == null) {
                        photoCount = 0;
                    }
                }
            }
            // Sized to the final count so filters lines up with bitmaps.
            filters = new EffectParams[photoCount];
            for (int i = 0; i < filters.length; i++) {
                filters[i] = new EffectParams();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            getAdManager(CollageArtActivity.this).dismiss();
            if (photoCount > 0) {
                if (!isScrapbook) {
                    // Scrapbooks keep the lock state as it is; grids restore the saved one and
                    // show it.
                    isGridLocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_grid_locked2", isGridLocked);
                    updateLockButton();
                }
                int[][] layouts = GridTemplates.layouts;
                // GridTemplates.layouts is indexed by photo count minus one, so it needs an entry
                // for every count that can reach here; 4 photos use patterns[3].
                int[] layout = layouts[bitmaps.length - 1];
                // Compared by reference: the pattern is replaced only when the layout set for this
                // count is not the one already shown.
                if (layout != collageLayout.currentPattern) {
                    collageLayout.setPattern(layouts[bitmaps.length - 1]);
                    collageLayout.refresh();
                }
                if (isScrapbook) {
                    deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                    scaleIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
                }
                if (isScrapbook)
                    borderDrawable = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.shadow_7);

                // The constructor builds pages from bitmaps at once, so it must come after
                // doInBackground has filled them.
                collageView = new CollageView(context, screenWidth, screenHeight);
                mainLayout = findViewById(R.id.collage_main_layout);
                // stageFrame is a screen-sized frame added after collageView, so pen layers draw
                // above the collage.
                setStageFrame(CollageArtActivity.this, new FrameLayout(context));
                getStageFrame(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
                getStageFrame(CollageArtActivity.this).setDrawingCacheEnabled(true);
                getStageFrame(CollageArtActivity.this).bringToFront();
                mainLayout.addView(collageView);
                mainLayout.addView(getStageFrame(CollageArtActivity.this));

                // showPanel uses these four animations for the flipper.
                setSlideTopBottomStartAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_top_bottom_for_start));
                setSlideTopBottomExitAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_top_bottom_for_exit));
                setSlideBottomTopStartAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_top_for_start));
                setSlideBottomTopExitAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_top_for_exit));

                collageView.setOnClickListener(clickListener);
                // One photo opens the single-photo options; with several, the blur level starts at
                // 0.
                if (photoCount == 1) {
                    showCollageOptions(CollageArtActivity.this);
                } else {
                    setBlurLevel(CollageArtActivity.this, 0);
                }
                if (isScrapbook) {
                    hideContextButtons(CollageArtActivity.this);
                }

                if (getSquareCollage(CollageArtActivity.this)) {
                    // Square collages use sharp corners, a static value shared by all collages,
                    // and start on layout page 1.
                    CollageStyle.cornerRadius = 0.0F;
                    collageView.setPage(1);
                }
                FrameLayout shopSticker = findViewById(R.id.fml_collage_sticker_shop_container);
                ViewGroup.LayoutParams layoutParams = shopSticker.getLayoutParams();
                // The shop container takes the available height and the full width before the
                // sticker fragment is added.
                layoutParams.height = ActivityUtils.getAvailableHeight();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                shopSticker.setLayoutParams(layoutParams);
                showShopFragment();
                // stickerContainer is looked up here even if onRestoreInstanceState already
                // assigned it.
                stickerContainer = findViewById(R.id.sticker_view_container);
                stickerContainer.bringToFront();

                findViewById(R.id.collage_footer_container).bringToFront();

                if (viewFlipper == null) {
                    viewFlipper = findViewById(R.id.collage_view_flipper);
                }
                viewFlipper.bringToFront();

                findViewById(R.id.collage_header).bringToFront();
                findViewById(R.id.rlt_collage_decoration).bringToFront();

                contextMenu = findViewById(R.id.collage_context_menu);
                contextMenu.bringToFront();
                swapWarningView = findViewById(R.id.select_image_swap);
                swapWarningView.bringToFront();
                swapWarningView.setVisibility(View.INVISIBLE);
                filterWarningView = findViewById(R.id.select_image_filter);
                filterWarningView.bringToFront();
                filterWarningView.setVisibility(View.INVISIBLE);

                // The hierarchy listener is set here as in onRestoreInstanceState.
                stickerContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());

                // The line color picker starts at white and writes to CollageStyle.lineColor
                // through ColorChangeListener.
                colorPicker = findViewById(R.id.line_color_picker);
                colorPicker.setColors(ColorPalette.colors);
                colorPicker.setSelectedColor(Color.WHITE);
                colorPicker.setOnColorChangedListener(new ColorChangeListener());
                findViewById(textContainerId).bringToFront();
                // A new helper replaces any made in onRestoreInstanceState.
                textHelper = new InstanceStateHelper();
                findViewById(stickerContainerId).bringToFront();
                stickerController = new StickerController();

                // restore the text and sticker fragments after a recreation
                if (savedState != null) {
                    textHelper.restoreTexts(activityRef, stickerContainer, textContainerId);
                    stickerController.restoreStickers(activityRef, stickerContainer);
                }

            } else {
                Toast toast = Toast.makeText(context, R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
            }


        }

        @Override
        public void onPreExecute() {
            // The ad manager shows before decoding starts; onPostExecute dismisses it first.
            getAdManager(CollageArtActivity.this).show();

        }


        public class ColorChangeListener implements ColorChangeCallback {
            @Override
            public void onColorChanged(int color) {
                // CollageStyle.lineColor is static, so the color applies to every collage; the
                // view redraws if it exists.
                CollageStyle.lineColor = color;
                if (collageView != null)
                    collageView.invalidate();
            }
        }
    }


    public class ImageSourceListener implements CollageBitmapHolder.PatternSelectListener {
        @Override
        public void onPatternCleared() {
            // Mode 0 fills the canvas with gridPaint; a color or texture pick below changes that
            // paint.
            collageView.backgroundMode = 0;
        }


        @Override
        public void onColorSelected(int color) {
            collageView.setGridColor(color);
        }

        @Override
        public void onTextureSelected(int index, Bitmap texture) {
            collageView.setTexture(index, texture);
        }

        @Override
        public void onImageSelected(Bitmap image) {
            // A null bitmap is ignored, and pendingBackgroundImage records whether the collage view existed when
            // an image arrived.
            if (image != null) {
                if (collageView == null) {
                    pendingBackgroundImage = true;
                } else {
                    pendingBackgroundImage = false;
                }
                // The old background is recycled before refreshBackground builds a new one from
                // the holder's bitmap; the image argument itself is only checked for null.
                if (collageView != null && collageView.backgroundBitmap != null) {
                    collageView.backgroundBitmap.recycle();

                }
                if (collageView != null) {
                    collageView.refreshBackground(getBlurLevel(CollageArtActivity.this), false);
                    collageView.backgroundMode = 1;
                    collageView.invalidate();
                }
            }

        }
    }


	public FrameLayout contentFrame;
	public RecyclerView mainRecyclerView;
	public LinearLayout bottomLayout;
	public int currentPosition;
	public Button stickerArrowLeft;
	public Button stickerArrowRight;
	public Button toggleButton;
	public RecyclerView extraRecyclerView;
	public SeekBar cascadeSize;
	public SeekBar quality;
	public SeekBar radiusSeekBar;
	public SeekBar defineSize;
	public FrameLayout posterFrame;
	public SeekBar shadowDetectionLimit;
	public View headerView;
	public View footerView;
	public View overlayPanel;
	public Animation outAnimation;
	public Matrix matrix = new Matrix();
	public boolean showingSticker = false;
	public int lastPosition = -1;


	public Button cancelButton;
	public boolean toggled = false;


    public boolean started = false;
    public int defaultValue = 11;
    public boolean isL = false;
    public Matrix canvasMatrix = new Matrix();
    public float currentScale = 1.0F;
    public float previousScale = 1.0F;
    public boolean changed = false;


    public Button catDeco;
    public SeekBar borderSeekBar3;
    public View panelView;

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        SeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_round) {

                if (collageView != null) {
                    // Corner radius goes to the current page's cells and is kept for setScale.
                    CollageView.accessSetCornerRadius(collageView, progress);
                }
            } else if (id == R.id.seekbar_padding) {
                if (collageView != null) {
                    // Spacing per cell is that page's smallest cell size / 500 * progress.
                    CollageView.accessApplyCellSpacing(collageView, collageView.currentPage, progress, false);
                }

            } else if (id == R.id.seekbar_size) {

                if (collageView != null) {
                    // With shouldScale false the scale is 1 - progress / 200, so 0 gives 1 and 100
                    // gives 0.5.
                    CollageView.accessApplyZoomMatrix(collageView, collageView.currentPage, collageView.zoomMatrix, progress, false);
                }
            } else if (id == R.id.seekbar_collage_blur) {
            } else if (id == R.id.seekbar_sticker_opacity) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    getSelectedSticker(CollageArtActivity.this).setBitmapAlpha(progress);
                }

            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    // DisplayUtils.toSize turns progress into the sticker's blur size;
                    // onEditStickerBtnClick uses toProgress for the reverse.
                    int blurEffect = (int) DisplayUtils.toSize(progress);
                    getSelectedSticker(CollageArtActivity.this).setBlurSticker(blurEffect);
                }

            } else if (id == R.id.seekbar_cascade_number) {
                if (collageView != null) {
                    // progress + 1 keeps cascadeCount at least 1, and AnimationRunner divides by
                    // it. onDraw and saveCollage fill cascadeRects up to cascadeCount - 1, and
                    // that array has four entries, so progress needs to stay within 0..3.
                    collageView.cascadeCount = progress + 1;
                    collageView.invalidate();
                }


            } else if (id == R.id.seekbar_collage_border) {

                // A non-positive screenDensity would zero the spacing or flip its sign, so it is reset
                // to 1 first.
                if (screenDensity <= 0) {
                    screenDensity = 1f;
                }
                // CollageLayoutConfig.borderSpacing is accessed through the class, so the value is
                // shared by every collage. Spacing = (progress - 1) * screenDensity * 0.4. For example,
                // progress 11 with screenDensity 1 gives 4.0, and progress 0 gives -0.4.
                CollageLayoutConfig.borderSpacing = (progress - 1) * screenDensity * 0.4f;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }

            // Computed for every bar but used only by the blur bars: progress 60 gives 15, and
            // anything from 100 up gives the cap of 25.
            float blurRadius = progress / 4f;
            if (blurRadius > 25) {
                blurRadius = 25f;
            }
            if (blurRadius < 0) {
                blurRadius = 0;
            }

            // Blur updates while dragging are throttled to one every 350 ms
            if (id == R.id.seekbar_collage_blur || id == R.id.seekbar_collage_blur_cascade) {
                if (System.currentTimeMillis() - getLastTouchTime(CollageArtActivity.this) > 350) {
                    setLastTouchTime(CollageArtActivity.this, System.currentTimeMillis());
                    boolean isCascade = id == R.id.seekbar_collage_blur_cascade;
                    if (isCascade) {
                        if (cascadeBlurSeekBar != null) {
                            cascadeBlurSeekBar.setProgress(progress);
                        }
                    } else {
                        if (collageBlurSeekBar != null) {
                            collageBlurSeekBar.setProgress(progress);
                        }
                    }
                    if (collageView != null) {
                        collageView.refreshBackground((int) (blurRadius), isCascade);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting a drag resets the clock, so blur updates in the first 350 ms of a drag are
            // skipped.
            setLastTouchTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            // Release always applies the final blur, so the throttle never loses the last
            // position.
            if (id == R.id.seekbar_collage_blur
                    || id == R.id.seekbar_collage_blur_cascade) {
                int progress = seekBar.getProgress();
                float blurRadius = progress / 4f;
                if (blurRadius > 25) {
                    blurRadius = 25f;
                }
                if (blurRadius < 0) {
                    blurRadius = 0;
                }

                boolean isCascade = id == R.id.seekbar_collage_blur_cascade;
                if (isCascade) {
                    if (cascadeBlurSeekBar != null) {
                        cascadeBlurSeekBar.setProgress(progress);
                    }
                } else {
                    if (collageBlurSeekBar != null) {
                        collageBlurSeekBar.setProgress(progress);
                    }
                }
                if (collageView != null) {
                    collageView.refreshBackground((int) (blurRadius), isCascade);
                }
            } else if (id == R.id.seekbar_sticker_motion_blur_distance
                    || id == R.id.seekbar_sticker_motion_blur_angle) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    // Both bars are read whichever one was released, so the sticker gets the pair:
                    // progress 25 and 200 give distance 2.5 and angle 90.
                    float radius = getMotionBlurDistanceBar(CollageArtActivity.this).getProgress() / 10f;
                    float angle = getMotionBlurAngleBar(CollageArtActivity.this).getProgress() * 0.45f;
                    getSelectedSticker(CollageArtActivity.this).setMotionBlur(
                            radius, angle
                    );
                }
            } else if (id == R.id.seekbar_sticker_focal_zoom_vertical
                    || id == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (getSelectedSticker(CollageArtActivity.this) != null) {
                    // Horizontal and vertical progress go to the sticker together, raw.
                    getSelectedSticker(CollageArtActivity.this).setFocalZoom(getFocalHorizontalBar(CollageArtActivity.this).getProgress(),
                            getFocalVerticalBar(CollageArtActivity.this).getProgress()
                    );
                }
            }
        }
    }


    /**
     * Draws and edits the collage. pages holds one PageItem per layout, each with cells lined up
     * with bitmaps; currentPage picks the page drawn and activeCell the selected cell. zoomMatrix
     * scales grid pages about the canvas center, and offsetX and offsetY place the canvas on
     * screen. onTouchEvent feeds the tap, pinch and rotation detectors, then moves handles or
     * cells.
     */
    public class CollageView extends View {


        public Bitmap fullBitmap;
        public RectF contentRect;
        /**
         * Last size progress given to applyZoomMatrix; setPage applies it again.
         */
        public int sizeValue;
        public float lastHandleX;
        public float dragOffsetY;
        public float lastTouchX;
        public float lastHandleY;
        /**
         * Top-left corner of the canvas in view pixels, set by centerLayout; cells, masking bands
         * and saveCollage all shift by it.
         */
        public int offsetX;
        public int offsetY;
        public boolean isAnimating;
        public Bitmap textureBitmap;
        public Bitmap backgroundBitmap;
        /**
         * activeCell as it was at the last ACTION_DOWN; a second single tap on the same cell hides
         * the controls.
         */
        public int lastSelected;
        /**
         * Created by refreshBackground when first needed; onDestroy releases it.
         */
        public BitmapUtils bitmapProcessor;
        public float[] cellCenter;
        public CellItem selectedCell;


    

		public RectF boundsRect;
		public int touchMode;
		public float lastTouchY;
		public Bitmap[] thumbBitmaps;
		public boolean moved;

		/**
		 * Detects taps on top of onTouchEvent. Taps select a cell unless a delete handle is held;
		 * a double tap also applies the center action, 1, to the selection.
		 */
		public class TapListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (!deleteHandlePressed) {
					CollageView.accessHandleTap(collageView, event.getX(), event.getY(), false);
				}
				// Checks currentPage, not activeCell; with no selection, applyTileAction returns
				// -1 and nothing moves.
				if (collageView.currentPage < 0) {
					return false;
				}
				CollageView.accessApplyTileAction(collageView, 1);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				// In grid mode ACTION_DOWN has already selected with singleTap false; passing true
				// here lets a second tap on the same cell hide the controls.
				if (!deleteHandlePressed) {
					CollageView.accessHandleTap(collageView, event.getX(), event.getY(), true);
				}
				return true;
			}
		}
		public Matrix savedMatrix;
		public int borderStep = 5;
		/**
		 * Scale below which the rotate handle may only enlarge a cell.
		 */
		public float minScale = 0.1F;
		public RectF dirtyRect = new RectF();
		/**
		 * halfCount, maxIndex and baseOffset shape the auto-scroll zoom; with maxIndex 31,
		 * halfCount is 16.
		 */
		public int halfCount;
		public int baseOffset;
		public int animationStep;
		/**
		 * Delay between animation frames, in ms.
		 */
		public int frameDelay;
		public int maxIndex;
		public Runnable redrawTask;
		/**
		 * 0 fills the canvas with gridPaint, 1 draws backgroundBitmap, and 2 draws it plus nested
		 * cascade copies.
		 */
		public int backgroundMode;
		public RectF selectionRect;
		/**
		 * Source rect in backgroundBitmap from fitRect, cropped to the canvas ratio.
		 */
		public Rect clipRect;
		public Paint circlePaint;
		public RectF cropRect;
		/**
		 * Number of nested background copies in mode 2, and the divisor of AnimationRunner's frame
		 * step.
		 */
		public int cascadeCount;
		public float pivotX;
		public float pivotY;
		public RectF[] cascadeRects;
		public float cornerRadius;
		/**
		 * Index into pages of the layout shown.
		 */
		public int currentPage;
		public RectF topBandRect;
		public float rotation;
		public int touchSlop;
		public Matrix baseMatrix;
		public boolean isDragging;
		/**
		 * Held while a scrapbook delete handle is pressed; moves and taps are ignored, and release
		 * opens the delete dialog.
		 */
		public boolean deleteHandlePressed;
		public RectF pieceBounds;
		public Paint borderPaint;
		/**
		 * One HandleGroup per page, in pages order, built by rebuildHandleGroups outside
		 * scrapbooks.
		 */
		public ArrayList<HandleGroup> handleGroups;
		public int swapIndex;
		public float currentScale;
		public Matrix tempMatrix;
		public float[] matrixValues;
		public int touchCount;
		public boolean isScaling;
		public float startAngle;
		public Paint bitmapPaint;
		public Paint backgroundPaint;
		public Paint shadowPaint;
		public Paint circleFillPaint;
		/**
		 * Replaced in the constructor by viewWidth / 29: a 1080 px view gives about 37.
		 */
		public float handleRadius;
		public Rect srcRect;
		public RectF dstRect;
		public StickerLayer.TouchListener angleSnapListener;
		/**
		 * Selected cell on the current page, or -1.
		 */
		public int activeCell;
		public List<PageItem> pages;
		/**
		 * Canvas transform for grid pages; applyZoomMatrix rebuilds it from scratch.
		 */
		public Matrix zoomMatrix;
		public float lastScale;
		/**
		 * Smallest cell size per page, in pages order; spacing and handle scale derive from it.
		 */
		public ArrayList<Float> areas;
		public float lastRotation;
		public long lastFrameTime;
		public float[] savedValues;
		public float[] rotationValues;
		public int stepCount;
		/**
		 * Canvas width as a fraction of screenWidth, set by computeAspect; fitHeight is the same
		 * for the height.
		 */
		public float fitWidth;
		public float fitHeight;
		public PointF midPoint;
		public int pointerCount;
		public float lastDistance;
		public int viewWidth;
		public int viewHeight;
		public Paint redPaint;
		public RectF topLeftRect;
		public RectF topRightRect;
		public RectF bottomLeftRect;
		public RectF bottomRightRect;
		public GestureDetectorCompat gestureDetector;
		public ScaleGestureDetector scaleDetector;
		public Bitmap handleBitmap;

		@SuppressLint("NewApi")
		public CollageView(Context context, int width, int height) {
			super(context);
			baseOffset = 0;
			animationStep = 0;
			frameDelay = 50;
			maxIndex = 31;
			halfCount = maxIndex / 2 + 1;
			// The auto-scroll runner that startAutoScroll posts.
			redrawTask = new AnimationRunner();
			backgroundMode = 0;
			selectionRect = new RectF();
			clipRect = new Rect();
			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			cropRect = new RectF();
			cascadeCount = 4;
			pivotX = 120.0F;
			pivotY = 120.0F;
			cascadeRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
			cornerRadius = 0.0F;
			currentPage = 0;
			topBandRect = new RectF();
			rotation = 0.0F;
			touchSlop = 10;
			baseMatrix = new Matrix();
			isDragging = false;
			deleteHandlePressed = false;
			pieceBounds = new RectF();
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			handleGroups = new ArrayList<>();
			new PointF();
			swapIndex = -1;
			currentScale = 1.0F;
			tempMatrix = new Matrix();
			matrixValues = new float[9];
			touchCount = 0;
			isScaling = false;
			startAngle = 0.0F;
			bitmapPaint = new Paint();
			backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			handleRadius = 45.0F;
			srcRect = new Rect();
			dstRect = new RectF();
			// Receives rotation from the StickerLayer built below.
			angleSnapListener = new AngleSnapListener();
			activeCell = -1;
			pages = new ArrayList<>();
			zoomMatrix = new Matrix();
			lastScale = 1.0F;
			areas = new ArrayList<>();
			lastRotation = 0.0F;
			new Matrix();
			// AnimationRunner measures frame gaps from this time.
			lastFrameTime = System.nanoTime();
			new Matrix();
			savedValues = new float[9];
			rotationValues = new float[9];
			stepCount = 0;
			fitWidth = 1.0F;
			fitHeight = 1.0F;
			midPoint = new PointF();
			pointerCount = 0;
			lastDistance = 0.0F;
			circlePaint.setColor(ContextCompat.getColor(context, R.color.red_main));
			circlePaint.setStyle(Paint.Style.STROKE);
			this.viewWidth = width;
			this.viewHeight = height;
			// Ring outline width is width / 144: 7.5 px on a 1080 px view.
			circlePaint.setStrokeWidth(width / 144.0F);
			handleRadius = this.viewWidth / 29.0F;
			redPaint = new Paint();
			redPaint.setColor(Color.RED);
			baseMatrix.reset();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
			// Selection border is 1/240 of the view width, 4.5 px at 1080.
			borderPaint.setStrokeWidth(this.viewWidth / 240.0F);

			// split the view into four quarters
			float left = width * 0;
			float fullWidth = width;
			float fullHeight = height;
			float midX = fullWidth * 0.5F;
			float midY = 0.5F * fullHeight;
			float right = fullWidth * 1.0F;
			float bottom = fullHeight * 1.0F;
			topLeftRect = new RectF(left, height * 0, midX, midY);
			topRightRect = new RectF(midX, 0.0F * fullHeight, right, midY);
			bottomLeftRect = new RectF(left, midY, midX, bottom);
			bottomRightRect = new RectF(midX, midY, right, bottom);

			Path path1 = new Path();
			Path path2 = new Path();
			Path path3 = new Path();
			Path path4 = new Path();
			path1.addRect(topLeftRect, Path.Direction.CCW);
			path2.addRect(topRightRect, Path.Direction.CCW);
			path3.addRect(bottomLeftRect, Path.Direction.CCW);
			path4.addRect(bottomRightRect, Path.Direction.CCW);

			gestureDetector = new GestureDetectorCompat(context, new TapListener());
			scaleDetector = new ScaleGestureDetector(context, new PinchScaleListener());
			// Rotation gestures go to AngleSnapListener; onTouchEvent feeds this detector only for
			// scrapbooks.
			CollageArtActivity.setRotationDetector(CollageArtActivity.this, new StickerLayer(angleSnapListener));

			// Must run before buildPages, which passes offsetX and offsetY into every cell.
			centerLayout();

			circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circleFillPaint.setColor(Color.WHITE);
			buildPages(bitmaps.length, width, height);

			backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.main_background));
			// An image picked before this view existed is applied now if the holder bitmap is
			// still usable; otherwise the flag stays set.
			if (pendingBackgroundImage) {
				if (bitmapHolder != null) {
					Bitmap bitmap = bitmapHolder.bitmap;
					if (bitmap != null && !bitmap.isRecycled()) {
						refreshBackground(CollageArtActivity.getBlurLevel(CollageArtActivity.this), false);
						backgroundMode = 1;
						invalidate();
						pendingBackgroundImage = false;
					}
				}
			}

			// Arrow image drawn on each drag handle.
			handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
			// the drawing and touch buffers onDraw and onTouchEvent reuse
			canvasRect = new RectF();
			backgroundRect = new RectF();
			leftBandRect = new RectF();
			rightBandRect = new RectF();
			bottomBandRect = new RectF();
			contentRect = new RectF();
			clipRect2 = new RectF();
			animationDirtyRect = new Rect();
			focusPoint = new PointF();
			floatBuffer = new float[9];
			itemMatrix = new Matrix();
			framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			frameBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			if (gridPaint == null) {
				gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				gridPaint.setColor(Color.WHITE);
			}
		}

		/**
		 * Static forwarders to the instance methods below.
		 */
		public static int accessApplyTileAction(CollageView view, int index) {
			return view.applyTileAction(index);
		}

		public static String accessSaveCollage(CollageView view, int width, int height) {
			return view.saveCollage(width, height);
		}

		public static void accessResetTiles(CollageView view) {
			view.resetTiles();
		}

		public static void accessSetCornerRadius(CollageView view, float radius) {
			view.setCornerRadius(radius);
		}

		public static void accessHandleTap(CollageView view, float x, float y, boolean singleTap) {
			view.handleTap(x, y, singleTap);
		}

		public static void accessApplyCellSpacing(CollageView view, int index, float value, boolean shouldScale) {
			view.applyCellSpacing(index, value, shouldScale);
		}

		public static void accessRemoveTile(CollageView view, int index, int width, int height) {
			view.removeTile(index, width, height);
		}

		public static void accessApplyZoomMatrix(CollageView view, int index, Matrix matrix, int progress, boolean isBackground) {
			view.applyZoomMatrix(index, matrix, progress, isBackground);
		}

		public static void accessRebuildLayout(CollageView view, int width, int height) {
			view.rebuildLayout(width, height);
		}

		public static void accessSwapTiles(CollageView view, int first, int second) {
			view.swapTiles(first, second);
		}

		/**
		 * Gives the page scale for a size progress. Without shouldScale it is 1 - value / 200.
		 * With it, v = value * 2 * area / 500, and the result is S / (S + v) for S = screenWidth:
		 * value 20, area 2500 and S 1000 give v = 200 and 1000 / 1200, about 0.83.
		 */
		public float spacingScale(int index, float value, boolean shouldScale) {
			if (!shouldScale) {
				return 1.0F - value / 200.0F;
			}
			float v = value * 2.0F * (areas.get(index).floatValue() / 500.0F);
			int size = screenWidth;
			return (size - size * v / (size + v)) / size;
		}

		/**
		 * Rounded angle, in whole degrees, from atan2 of matrix entries 1 and 0 (MSKEW_X over
		 * MSCALE_X); the snapping code compares it with 0, ±90 and ±180.
		 */
		public float extractRotation(Matrix matrix) {
			matrix.getValues(rotationValues);
			return Math.round(Math.toDegrees(Math.atan2(rotationValues[1], rotationValues[0])));
		}

		/**
		 * Smallest size among the cells; the array must be non-empty and every entry non-null.
		 */
		public float minArea(CellItem[] cells) {
			float min = cells[0].getSize();
			for (CellItem cell : cells) {
				float area = cell.getSize();
				if (area < min) {
					min = area;
				}
			}
			return min;
		}

		/**
		 * Indexes below halfCount count up from the start and the others count back from
		 * maxIndex, so the offset rises and falls again over one animation (0, 2, ... 30, ... 0).
		 */
		public int animationProgress(int index) {
			int distance = index >= halfCount ? maxIndex - index : index;
			return baseOffset + Math.round(distance * 2);
		}

		/**
		 * offsetX centers the canvas width; offsetY adds topBarHeight and centers the canvas in
		 * the height left after both bars. With S 1080, fitWidth 0.625, fitHeight 1, H 2280 and
		 * bars of 276 and 420, offsetX is 202 and offsetY is 276 + (2280 - 420 - 1080) / 2 = 666.
		 */
		public final void centerLayout() {
			PointF aspect = computeAspect();
			CollageArtActivity activity = CollageArtActivity.this;
			int size = activity.screenWidth;
			offsetX = (int) ((size - aspect.x * size) / 2.0F);
			offsetY = (int) (activity.topBarHeight + (activity.screenHeight - activity.bottomBarHeight - aspect.y * size) / 2.0F);
		}

		/**
		 * Applies only to the current page; the value is kept so that setScale and setPage apply
		 * it to the page they show.
		 */
		public final void setCornerRadius(float radius) {
			cornerRadius = radius;
			CellItem[] cells = pages.get(currentPage).cells;
			for (CellItem cell : cells) {
				cell.setCornerRadius(radius);
			}
			postInvalidate();
		}

		/**
		 * Keeps the scale and gives the current page's cells the corner effect again (setCornerRadius
		 * only reaches the page shown when it ran).
		 */
		public void setScale(float scale) {
			currentScale = scale;
			setCornerRadius(cornerRadius);
		}

		/**
		 * Finds the largest rect of ratio ratioWidth : ratioHeight centered in a width by height
		 * bitmap and stores it in clipRect, the source of the background draw. A 1000 x 800 bitmap
		 * at 16:9 gives height 562.5 and top 118, so clipRect is 0, 118, 1000, 680.
		 */
		public void fitRect(float width, float height) {
			CollageArtActivity activity = CollageArtActivity.this;
			float ratioHeight = activity.ratioHeight;
			float ratioWidth = activity.ratioWidth;
			float fittedHeight;
			float fittedWidth;
			if (ratioHeight * width / ratioWidth < height) {
				fittedHeight = ratioHeight * width / ratioWidth;
				fittedWidth = width;
			} else {
				fittedWidth = ratioWidth * height / ratioHeight;
				fittedHeight = height;
			}
			int left = (int) ((width - fittedWidth) / 2.0F);
			int top = (int) ((height - fittedHeight) / 2.0F);
			clipRect.set(left, top, (int) (left + fittedWidth), (int) (top + fittedHeight));
		}

		/**
		 * For scrapbooks, taps select a tile. Otherwise they go to the regular touch handling.
		 */
		public final void handleTap(float x, float y, boolean singleTap) {
			if (isScrapbook) {
				selectTileAt(x, y, singleTap);
			} else {
				handleGridTap(x, y, singleTap);
			}
		}

		/**
		 * Builds one HandleGroup per page, in pages order. areas must already hold an entry for
		 * every page, as buildPages leaves it. The point lists hold the cells' own PointF
		 * objects, not copies.
		 */
		public void rebuildHandleGroups(int width, int height) {
			if (handleGroups == null) {
				handleGroups = new ArrayList<>();
			}
			handleGroups.clear();
			for (int i = 0; i < pages.size(); i++) {
				PageItem page = pages.get(i);
				ArrayList<ArrayList<PointF>> piecePts = new ArrayList<>();
				for (int j = 0; j < page.cells.length; j++) {
					piecePts.add(new ArrayList<PointF>());
					for (PointF p : page.cells[j].points) {
						piecePts.get(j).add(p);
					}
				}
				HandleGroup piece = new HandleGroup(CollageArtActivity.this, piecePts, width, height, pages.get(i).extra);
				piece.layout();
				// Handle scale is half the page's smallest cell size.
				piece.scale = areas.get(i).floatValue() / 2.0F;
				handleGroups.add(piece);
			}
		}

		/**
		 * Rebuilds every layout page for count images. The factory is given width twice, so the
		 * layouts are square. count must not exceed bitmaps.length or the cell array size taken
		 * from the first layout. Fills pages and areas in step, one entry per page.
		 */
		public final void buildPages(int count, int width, int height) {
			pages.clear();
			areas.clear();
			CollageLayoutFactory factory = CollageLayoutFactory.create(CollageArtActivity.this, count, width, width, isScrapbook);
			// Every page's cell array takes its size from the first layout's point list.
			int size = factory.layouts.get(0).pointLists.size();
			for (int page = 0; page < factory.layouts.size(); page++) {
				CellItem[] cells = new CellItem[size];
				for (int index = 0; index < count; index++) {
					int target = -1;
					boolean linked;
					// A linked cell gets its link target and no neighbor list; an unlinked one
					// gets its neighbors and weight 4 if it is the page's main cell, 1 otherwise.
					// With several links for one index, the last one wins.
					if (factory.layouts.get(page).links != null && !factory.layouts.get(page).links.isEmpty()) {
						linked = false;
						for (PieceLink link : factory.layouts.get(page).links) {
							if (index == link.index) {
								target = link.target;
								linked = true;
							}
						}
					} else {
						linked = false;
						target = -1;
					}
					if (linked) {
						PointF[] points = factory.layouts.get(page).pointLists.get(index);
						Bitmap bitmap = bitmaps[index];
						boolean special = factory.layouts.get(page).isSpecial();
						cells[index] = new CellItem(points, bitmap, null, this.offsetX, this.offsetY, isScrapbook, index, false,
								deleteIconBitmap, scaleIconBitmap, this.viewWidth, special,
								target, width, width, isGridLocked);
						if (isScrapbook) {
							cells[index].setFrameDrawable(borderDrawable);
						}
					} else {
						int weight = index == factory.layouts.get(page).getMainIndex() ? 4 : 1;
						PointF[] points = factory.layouts.get(page).pointLists.get(index);
						Bitmap bitmap = bitmaps[index];
						int[] neighbors = factory.layouts.get(page).getNeighbors(index);
						boolean special = factory.layouts.get(page).isSpecial();
						cells[index] = new CellItem(points, bitmap, neighbors, this.offsetX, this.offsetY, isScrapbook, index, false,
								deleteIconBitmap, scaleIconBitmap, this.viewWidth, weight,
								special, width, width, isGridLocked);
						if (isScrapbook) {
							cells[index].setFrameDrawable(borderDrawable);
						}
					}
				}
				// areas grows in step with pages, so areas.get(page) matches pages.get(page).
				areas.add(Float.valueOf(minArea(cells)));
				PageItem pageItem = new PageItem(cells);
				pageItem.extra = factory.layouts.get(page).extra;
				pageItem.setMainIndex(factory.layouts.get(page).getMainIndex());
				pages.add(pageItem);
			}
			// Default spacing and zoom apply only outside scrapbook mode. With several images every page
			// gets the default space and page 0 gets a background zoom. A single image gets the
			// zoom without the background flag.
			if (!isScrapbook) {
				if (count != 1) {
					for (int page = 0; page < pages.size(); page++) {
						// default_space_value and default_ssize_value are integer resources used
						// as default progress values.
						applyCellSpacing(page, getResources().getInteger(R.integer.default_space_value), false);
					}
					applyZoomMatrix(0, zoomMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
				} else if (bitmaps.length == 1) {
					applyZoomMatrix(0, zoomMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
				}
			}
			if (!isScrapbook) {
				float fullWidth = width;
				// Pieces use width for both sides, scaled by fitWidth and fitHeight.
				rebuildHandleGroups((int) (fitWidth * fullWidth), (int) (fullWidth * fitHeight));
			}
		}

		public void applyCrop(int left, int top, int right, int bottom) {
			int selected = this.activeCell;
			// activeCell indexes bitmaps, the cells of page 0 and filters alike,
			// so it must be valid for all three. -1 means nothing is selected and nothing is
			// drawn.
			if (selected >= 0) {
				Bitmap bitmap = bitmaps[selected];
				// the cell holds another bitmap than the source image
				boolean changed = bitmap != pages.get(0).cells[this.activeCell].getBitmap();
				boolean isRevert = false;
				if (changed) {
					// A cell whose bitmap differs from its source is cropped twice: first the
					// source, with the result stored in bitmaps and the cells untouched; then the
					// cell's bitmap, as a preview so bitmaps keeps the first result, with the crop
					// set on every page. Otherwise the source is cropped once, stored in bitmaps
					// and set on every page.
					cropAndApply(left, top, right, bottom, bitmap, false, false);
					bitmap = pages.get(0).cells[this.activeCell].getBitmap();
					isRevert = true;
				}
				cropAndApply(left, top, right, bottom, bitmap, isRevert, true);
				if (changed) {
					EffectParams[] filtered = filters;
					if (filtered != null) {
						int index = this.activeCell;
						if (filtered[index] != null) {
							filtered[index].setSeed(EffectParams.counter.getAndIncrement());
						}
					}
				}
				invalidate();
			}
		}
	
		public float downX;
		public float downY;
		public int borderWidth = 5;
		/**
		 * First value of the active cell's matrix after a tap, or the pinch factor while scaling.
		 */
		public float lastValue;
		/**
		 * Last spacing progress; setPage and rebuildLayout apply it again.
		 */
		public float gapScale;
		public Paint framePaint;
		public Paint gridPaint;
		/**
		 * Scale last computed by applyZoomMatrix; saveCollage applies it around the output center.
		 */
		public float zoom = 1f;
		public float[] floatBuffer;
		/**
		 * 0, 1 or 2; cycleScreenMode steps it and applyScreenMode sets layout and ratio to match.
		 */
		public int screenMode;
		/**
		 * Page saved on entering mode 1 and restored in mode 0.
		 */
		public int savedPage;
		public RectF backgroundRect;
		public RectF clipRect2;

		public void cropAndApply(int left, int top, int right, int bottom,
                                  final Bitmap input, boolean isPreview, boolean forceCrop) {
			int maxWidth = input.getWidth();
			int maxHeight = input.getHeight();
			if (right > maxWidth)
				right = maxWidth;
			if (bottom > maxHeight)
				bottom = maxHeight;

			// right and bottom mark far edges of the crop, not widths. With left 100, right 500
			// and a 400 px wide input, right is clamped to 400 and the crop is 300 px wide. An
			// empty or inverted region leaves everything unchanged.
			int diffX = right - left;
			int diffY = bottom - top;
			if (diffX > 0 && diffY > 0) {
				final Bitmap output;
				// Below API 12 the crop goes through BitmapUtils.cropBitmap.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
					output = BitmapUtils
							.cropBitmap(input, left, top, diffX, diffY, false);
				else
					output = Bitmap.createBitmap(input, left, top, diffX, diffY);

				// Bitmap.createBitmap can return the input itself for a full-size region; the
				// input is recycled only when a new bitmap came back.
				if (input != output)
					input.recycle();
				if (!isPreview)
					bitmaps[activeCell] = output;

				// forceCrop puts the result into this index on every page; scrapbook cells are
				// refreshed after it.
				if (forceCrop) {
					for (int i = 0; i < pages.size(); i++) {
						pages.get(i).cells[activeCell].setBitmap(output, false, isGridLocked);

						if(isScrapbook) pages.get(i).cells[activeCell].refresh();
					}
				}
			}
		}

		/**
		 * Sets the canvas fill for background mode 0. -1 clears it to white, a usable bitmap
		 * becomes a repeating texture, and anything else returns without a redraw.
		 */
		public void setTexture(int paletteIndex, Bitmap bmp) {
			if (gridPaint == null) {
				gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				gridPaint.setColor(Color.WHITE);
			}

			// Index -1 drops any texture and paints plain white.
			if (paletteIndex == -1) {
				gridPaint.setShader(null);
				gridPaint.setColor(Color.WHITE);
			} else if (bmp != null && !bmp.isRecycled()) {
				textureBitmap = bmp;
				gridPaint.setShader(new BitmapShader(textureBitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			} else {
				return;
			}

			postInvalidate();
		}

		public final void applyZoomMatrix(int pageIndex, Matrix matrix, int progress, boolean shouldScale) {
			// Stored so that setPage can apply the same progress to another page.
			sizeValue = progress;

			// Reset first, so the zoom never piles up: progress 45 applied twice is still one
			// scale of 0.775.
			matrix.reset();
			zoom = spacingScale(pageIndex, progress, shouldScale);
            // The pivot is offsetX plus half of screenWidth times fitWidth. With offsetX 20,
            // screenWidth 2 and fitWidth 300 that is 320.
            float centerX = (offsetX + offsetX + screenWidth
				* fitWidth) / 2.0f;
            float centerY = (offsetY + offsetY + screenWidth
                    * fitHeight) / 2.0f;
			matrix.postScale(zoom, zoom, centerX, centerY);
			invalidate();
			// Stickers follow because the zoom changes the single-cell sticker matrix.
			applyMatrixToStickers(getStickerMatrix());
		}

		/**
		 * Rebuilds the background bitmap and picks mode 1, or 2 for cascade. The input is the
		 * holder's bitmap when it is usable, else bitmaps[0]; the resulting blur radius becomes
		 * blurLevel.
		 */
		public void refreshBackground(int level, boolean cascade) {
			// Mode 2 always takes the non-cascade path.
			if(collageView.screenMode == 2)
				cascade = false;
			if(bitmapProcessor == null)
				bitmapProcessor = new BitmapUtils();

			if (cascade) {
				backgroundMode = 2;
				if (!isScrapbook && screenMode != 2) {
					// setProgress runs seekListener, which zooms the current page to the bar's
					// maximum, the smallest scale that bar allows.
					sizeSeekBar.setProgress(sizeSeekBar.getMax());
				}
			} else {
				backgroundMode = 1;
			}

			// Level 0 with a live holder bitmap uses it unfiltered. Otherwise the filter runs on
			// the holder bitmap, or on bitmaps[0] when the holder or its bitmap is null or
			// recycled.
			if (bitmapHolder != null && bitmapHolder.bitmap != null && !bitmapHolder.bitmap.isRecycled()
					&& level == 0) {
				backgroundBitmap = bitmapHolder.bitmap;
				setBlurLevel(CollageArtActivity.this, 0);
			} else {
				backgroundBitmap = bitmapProcessor.applyFilter(
						CollageArtActivity.this,
						(bitmapHolder == null
                                || bitmapHolder.bitmap == null
                                || bitmapHolder.bitmap.isRecycled())
                                ? bitmaps[0] : bitmapHolder.bitmap,
                        level
				);
				setBlurLevel(CollageArtActivity.this, bitmapProcessor.getBlurRadius());
			}

			if(backgroundBitmap != null)
				fitRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

			postInvalidate();
		}

		// Renders the collage with its stickers and texts into a JPEG file and returns the file path,
		// or null when the file could not be written.
		public final String saveCollage(int width, int height) {
			// ratio is the screen width, the side that fitWidth and fitHeight scale.
			float ratio = width;
			int outWidth = (int) (collageView.fitWidth*ratio);
			int outHeight = (int) (collageView.fitHeight*ratio);
			// The output is scaled so its larger side is 1500 dp in pixels. On a 1080 px screen
			// with a square canvas and density 3 that is 4500 / 1080, about 4.17, giving a 4500 x
			// 4500 image.
			float targetResolution = DisplayUtils.dpToPx(1500.0f, context)
			/ Math.max(outWidth, outHeight);
			float targetBackgroundWidth = outWidth, targetBackgroundHeight = outHeight;
			int tentativeWidth = (int) (targetBackgroundWidth*targetResolution);
			int tentativeHeight = (int) (targetBackgroundHeight*targetResolution);
			if (tentativeWidth > 0)
				outWidth = tentativeWidth;
			if (tentativeHeight > 0)
				outHeight = tentativeHeight;

			Bitmap result = Bitmap.createBitmap(outWidth, outHeight,
                    Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			PageItem page = this.pages.get(currentPage);

			Matrix matrix = new Matrix();

			matrix.reset();
			// The background draws in canvas units scaled by targetResolution.
			matrix.preScale(targetResolution, targetResolution);
			canvas.setMatrix(matrix);

			// Mode 0 fills the whole output with gridPaint's color or texture.
			if (backgroundMode == 0)
				canvas.drawRect(0, 0, targetBackgroundWidth,
						targetBackgroundHeight, this.gridPaint);

			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()
					&& (backgroundMode == 1 || backgroundMode == 2)) {
				if (backgroundMode == 2) {
					// Each nested frame is inset by one more step of a quarter side divided by
					// cascadeCount + 1. With width 400 and three frames the insets are 25, 50 and
					// 75. The innermost inset stays under a quarter of the side, so no rectangle
					// inverts.
					float sx = targetBackgroundWidth / 4 / (this.cascadeCount + 1);
					float sy = targetBackgroundHeight / 4 / (this.cascadeCount + 1);
					for (int i = 0; i < this.cascadeCount; i++)
						this.cascadeRects[i].set((i + 1) * sx, (i + 1) * sy,
								targetBackgroundWidth - (i + 1) * sx,
								targetBackgroundHeight - (i + 1) * sy);
				}

				RectF clipRect = new RectF(0, 0, targetBackgroundWidth, targetBackgroundHeight);

				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()){

					canvas.drawBitmap(backgroundBitmap, this.clipRect, clipRect,
			                bitmapPaint);
				}
				if (backgroundMode == 2) {
					for (int i = 0; i < this.cascadeCount; i++) {
						if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
							canvas.drawBitmap(backgroundBitmap, this.clipRect, this.cascadeRects[i],
									bitmapPaint);
						}
					}
				}
			}

			// Zoom pivots on the output center. The pre-translate moves the grid origin at
			// offsetX, offsetY to zero.
			matrix.postScale(zoom, zoom, outWidth / 2.0f, outHeight / 2.0f);
			matrix.preTranslate(-this.offsetX, -this.offsetY);
			canvas.setMatrix(matrix);

			// Cells draw into a layer, and its save count goes to each cell's draw call.
			int count = canvas.saveLayer(-width/zoom, -height/zoom,
					this.offsetX + ratio/zoom, this.offsetY + height/zoom, null, Canvas.ALL_SAVE_FLAG);

			for (int i = 0; i < page.cells.length; i++) {
				boolean isFrameSelected = i == page.getMainIndex();
				// Scrapbook cells draw without a selection mark or snap flag.
				if (isScrapbook)
					page.cells[i].draw(canvas, outWidth, outHeight,
							false, false);
				else
					page.cells[i].draw(canvas, outWidth, outHeight, count,
							isFrameSelected, true, page.cells.length == 1);
			}

			if (stickerContainer != null) {
                Matrix stickerMatrix;
				// Each child gets a fresh matrix: its own matrix, shifted by -offsetX, -offsetY to
				// the canvas origin, then scaled to the output.
				for (int i = 0; i < stickerContainer.getChildCount(); i++) {
					stickerMatrix = new Matrix();
					View child = stickerContainer.getChildAt(i);

					if (child instanceof StickerView) {
						StickerView stickerView = (StickerView) child;
						StickerData data = stickerView.getStickerData();
						stickerMatrix.set(data.getMatrix());

						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);
						Bitmap overlay = stickerView.getSavedStickerBitmap();
						if(overlay != null && !overlay.isRecycled())
							canvas.drawBitmap(overlay, data.left, data.top, stickerView.stickerPaint);
					} else if (child instanceof CollageItemView)
					{
						CollageItemView collageItemView = (CollageItemView) child;

						collageItemView.setDrawingCacheEnabled(true);
						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);

						canvas.drawBitmap(collageItemView.getDrawingCache(), collageItemView.getxLeft(), 0, collageItemView.bitmapPaint);

						Log.e("position", "left " + collageItemView.getxLeft() + " top " + collageItemView.getLeft());
					}else if (child instanceof TextStickerView) {
						TextStickerView textStickerView = (TextStickerView) child;
						TextData data = textStickerView.getTextData();
						// An empty text keeps the identity matrix before the shift and scale.
						if (!data.isEmpty()) {
							stickerMatrix.set(data.getMatrix());
						}
						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);
						InstanceStateHelper.drawText(canvas, data, viewWidth);
					}
				}
			}
			// Pen layers on stageFrame are drawn from their drawing caches; undone layers are off
			// the frame and are not saved.
			if (getStageFrame(CollageArtActivity.this) != null) {
				for (int i = 0; i < getStageFrame(CollageArtActivity.this).getChildCount(); i++) {
					Matrix stickerMatrix = new Matrix();
					View child = getStageFrame(CollageArtActivity.this).getChildAt(i);

					if (child instanceof CollageItemView)
					{
						CollageItemView collageItemView = (CollageItemView) child;

						collageItemView.setDrawingCacheEnabled(true);
						stickerMatrix.postTranslate(-offsetX, -offsetY);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);

						canvas.drawBitmap(collageItemView.getDrawingCache(), collageItemView.getxLeft(), 0, collageItemView.bitmapPaint);

						Log.e("position", "left " + collageItemView.getxLeft() + " top " + collageItemView.getLeft());
					}
				}
			}

			canvas.restoreToCount(count);

			// The file name is the current time in ms plus .jpg, in the app's storage directory.
			String outputPath = StorageUtils.getStorageDir(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis()) + ".jpg";

			new File(outputPath).getParentFile().mkdirs();
			// Write failures are logged and give null, the path of no file.
			try (OutputStream outStream = new FileOutputStream(outputPath)) {
				// JPEG quality 90; a false return from compress counts as a failed write.
				if (!result.compress(Bitmap.CompressFormat.JPEG, 90, outStream))
					outputPath = null;
				outStream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				outputPath = null;
			} catch (IOException e) {
				e.printStackTrace();
				outputPath = null;
			}
			// The rendered bitmap is freed whether or not the write worked.
			result.recycle();
			return outputPath;
		}

		/**
		 * Steps 0 to 1 to 2 and back to 0. Entering mode 2 also runs resetTile, which applies
		 * action 0 to the first cell.
		 */
		public void cycleScreenMode() {
			if(screenMode == 0)
				setScreenMode(1);
			else if(screenMode == 1){
				setScreenMode(2);
				resetTile();
			}
			else
				setScreenMode(0);
		}

		/**
		 * Selects the last cell on the current page whose touchRect holds the point; if none does,
		 * activeCell keeps its old value.
		 */
		public final void handleGridTap(float x, float y, boolean singleTap) {
			int previousCell = activeCell;
			for(int i = 0; i < pages.get(currentPage).cells.length; i++) {
				CellItem item = pages.get(currentPage).cells[i];
				if(item.touchRect.contains((int) x, (int) y))
					activeCell = i;
			}

			// While swapWarningShown is set, a tap on another cell swaps it with the previous one and
			// clears the flag. A tap on the same cell leaves the flag set.
			if(swapWarningShown) {
				if(previousCell != activeCell && previousCell > -1 && activeCell > -1) {
					swapTiles(activeCell, previousCell);
					swapWarningShown = false;
				}
			}
			// a second tap on the selected cell hides the controls
			else if (lastSelected == activeCell && singleTap) {
				hideControls();
			} else if(activeCell >= 0 && pages.get(0).cells.length > 0) {
				contextMenu.setVisibility(View.VISIBLE);
				setPanel(10, -1);
			}

			// matrixValues takes the active cell's matrix, and lastValue keeps its first
			// entry.
			if(activeCell >= 0) {
				pages.get(currentPage).cells[activeCell].getMatrixValues(matrixValues);
				lastValue = matrixValues[0];
			}

			postInvalidate();
		}

		/**
		 * Sets the mode, rebuilds the layout for it and moves stickers to the new single-cell
		 * matrix.
		 */
		public final void setScreenMode(int mode) {
			this.screenMode = mode;
			applyScreenMode();
			applyMatrixToStickers(getStickerMatrix());
		}

		/**
		 * Spacing for each cell is the page's area / 500 * gapScale: area 2500 and gap 20 give
		 * 100. updateShape is true only after a handle drag.
		 */
		public final void applyCellSpacing(int pageIndex, float gapScale, boolean updateShape) {
			this.gapScale = gapScale;
			for (int i = 0; i < pages.get(pageIndex).cells.length; i++) {
				CellItem cell = pages.get(pageIndex).cells[i];
				float spacing = areas.get(pageIndex).floatValue() / 500.0f * gapScale;
				cell.setSpacing(spacing, viewWidth, viewWidth);
				// For scrapbooks only the spacing is stored, and shape and matrix are not updated.
				if (!isScrapbook) {
					pages.get(pageIndex).cells[i].updateShape(updateShape, isGridLocked);
					pages.get(pageIndex).cells[i].updateMatrix(updateShape, isGridLocked);
				}
			}
			postInvalidate();
		}
	

        public float savedMargin;

        public boolean animating;

        public Matrix autoScrollStartMatrix;

        public int savedSizeProgress;

        public Paint frameBorderPaint;
        public RectF leftBandRect;
        public Bitmap[] patternBitmaps;

        public float cellRatio;


        /**
         * Selects the piece under the given point. The selected piece is moved to
         * the end of the piece order so that it is drawn last.
         */
        public final void selectTileAt(float x, float y, boolean justSelect) {

            // Cells, bitmaps and filters must all hold cellCount entries for the reordering below.
            int cellCount = pages.get(this.currentPage).cells.length;
            boolean isValid = false;
            int i;
            // Searches from the last cell, which draws on top, so overlapping cells resolve to the
            // visible one.
            for (i = cellCount - 1; i >= 0; i--) {
                if (pages.get(this.currentPage).cells[i].contains(x, y)) {
                    this.activeCell = i;
                    isValid = true;
                    break;
                }
            }
            if ((this.lastSelected == this.activeCell && justSelect) || !isValid) {
                hideControls();
            } else if (this.activeCell >= 0 && this.activeCell < cellCount) {

                CellItem currentCell = pages.get(this.currentPage).cells[this.activeCell];
                Bitmap currentBmp = bitmaps[this.activeCell];
                EffectParams currentEffect = filters[this.activeCell];

                // Cells from activeCell on shift left by one and the selected one goes last, with
                // bitmaps and filters moved in step: selecting 1 of 0..3 gives the order 0, 2, 3,
                // 1.
                for (i = 0; i < cellCount; i++) {
                    if (i >= this.activeCell) {
                        if (i < cellCount - 1) {
                            this.pages.get(this.currentPage).cells[i] = this.pages.get(this.currentPage).cells[i + 1];
                            bitmaps[i] = bitmaps[i + 1];
                            filters[i] = filters[i + 1];
                        } else {
                            this.pages.get(this.currentPage).cells[i] = currentCell;
                            bitmaps[i] = currentBmp;
                            filters[i] = currentEffect;
                        }
                    }
                }

                // lastSelected is moved to keep naming the same cell: the selected one is now
                // last, and any cell after it moved down by one.
                if (this.lastSelected == this.activeCell) {
                    this.lastSelected = cellCount - 1;

                } else if (this.lastSelected > this.activeCell) {
                    this.lastSelected--;

                }

                this.activeCell = cellCount - 1;


                if (this.activeCell >= 0 && pages.get(0).cells.length > 0) {
                    contextMenu.setVisibility(View.VISIBLE);
                    setPanel(10, -1);
                }
            }

            if (this.activeCell >= 0) {
                pages.get(this.currentPage).cells[this.activeCell].getMatrixValues(this.matrixValues);
                this.lastValue = this.matrixValues[0];

            }
            postInvalidate();
        }


        /**
         * Switches to a layout page and applies corner radius, spacing and zoom to it again. The
         * zoom passes shouldScale only when sizeValue equals the default size.
         */
        public void setPage(int page) {
            this.currentPage = page;
            // Wraps the page index, so stepping by one past either end cycles. With 3 layouts, 3
            // becomes 0 and -1 becomes 2.
            if (this.currentPage >= this.pages.size()) {
                this.currentPage = 0;
            }
            if (this.currentPage < 0) {
                this.currentPage = this.pages.size() - 1;
            }
            setScale(this.currentScale);
            applyCellSpacing(this.currentPage, this.gapScale, false);
            applyZoomMatrix(this.currentPage, this.zoomMatrix, this.sizeValue, this.sizeValue == getResources().getInteger(R.integer.default_ssize_value));
            applyMatrixToStickers(getStickerMatrix());
        }


        /**
         * Removes cell index by rebuilding all pages for one photo fewer from a new factory
         * layout; bitmaps and filters lose that entry. Afterwards page 0 is shown and the controls
         * hide; grids also rebuild their layout and handles.
         */
        public final void removeTile(int index, int width, int height) {
            // Holds page 0's old pieces before pages is cleared, so their matrices can still be
            // copied into the rebuilt layouts below.
            CellItem[] oldCells = this.pages.get(0).cells;
            if (index >= 0 && index < this.pages.get(0).cells.length) {
                // newCount is one less than page 0's cell count.
                int newCount = this.pages.get(0).cells.length - 1;
                Bitmap[] cellBitmaps = new Bitmap[newCount];
                Bitmap[] sourceBitmaps = new Bitmap[newCount];
                EffectParams[] newFilters = new EffectParams[newCount];
                int kept = 0;
                // Copies every piece except index and keeps their order. Old index k maps to k for k <
                // index and to k - 1 for k > index, so removing piece 1 of 4 maps 0, 2, 3 to 0, 1, 2.
                for (int old = 0; old < newCount + 1; old++) {
                    if (old != index) {
                        cellBitmaps[kept] = this.pages.get(0).cells[old].getBitmap();
                        sourceBitmaps[kept] = bitmaps[old];
                        newFilters[kept] = filters[old];
                        kept++;
                    }
                }
                // The removed source and cell bitmaps are recycled before the pages are cleared.
                bitmaps[index].recycle();
                this.pages.get(0).cells[index].getBitmap().recycle();
                this.pages.clear();
                this.areas.clear();
                CollageLayoutFactory factory = CollageLayoutFactory.create(CollageArtActivity.this, newCount, width, width, isScrapbook);
                int slotCount = factory.layouts.get(0).pointLists.size();
                bitmaps = sourceBitmaps;
                filters = newFilters;
                int page = 0;
                while (true) {
                    if (page >= factory.layouts.size()) {
                        break;
                    }
                    // Sized by the layout's point count, but only the first newCount slots are
                    // filled here.
                    CellItem[] cells = new CellItem[slotCount];
                    // Only newCount slots are filled; slotCount comes from the new layout.
                    for (int piece = 0; piece < newCount; piece++) {
                        int target = -1;
                        boolean linked = false;
                        if (factory.layouts.get(page).links != null && !factory.layouts.get(page).links.isEmpty()) {
                            for (PieceLink link : factory.layouts.get(page).links) {
                                if (piece == link.index) {
                                    target = link.target;
                                    linked = true;
                                }
                            }
                        }
                        if (linked) {
                            // Linked cells take the source bitmap and no neighbor list; unlinked
                            // cells take the bitmap the cell showed before.
                            cells[piece] = new CellItem(factory.layouts.get(page).pointLists.get(piece), bitmaps[piece], null, this.offsetX, this.offsetY, isScrapbook, piece, false, deleteIconBitmap, scaleIconBitmap, this.viewWidth, factory.layouts.get(page).isSpecial(), target, width, width, isGridLocked);
                            if (isScrapbook) {
                                cells[piece].setFrameDrawable(borderDrawable);
                            }
                        } else {
                            int weight = 1;
                            if (piece == factory.layouts.get(page).getMainIndex()) {
                                weight = 4;
                            }
                            cells[piece] = new CellItem(factory.layouts.get(page).pointLists.get(piece), cellBitmaps[piece], factory.layouts.get(page).getNeighbors(piece), this.offsetX, this.offsetY, isScrapbook, piece, true, deleteIconBitmap, scaleIconBitmap, this.viewWidth, weight, factory.layouts.get(page).isSpecial(), width, width, isGridLocked);
                            if (isScrapbook) {
                                cells[piece].setFrameDrawable(borderDrawable);
                            }
                        }
                    }
                    if (isScrapbook) {
                        // keep the old piece matrices, shifted past the removed piece
                        for (int old = 0; old < oldCells.length; old++) {
                            if (old < index) {
                                cells[old].matrix.set(oldCells[old].matrix);
                            }
                            if (old > index) {
                                cells[old - 1].matrix.set(oldCells[old].matrix);
                            }
                        }
                    }
                    PageItem pageItem = new PageItem(cells);
                    pageItem.extra = factory.layouts.get(page).extra;
                    pageItem.setMainIndex(factory.layouts.get(page).getMainIndex());
                    this.pages.add(pageItem);
                    this.areas.add(Float.valueOf(minArea(cells)));
                    page++;
                }
                this.currentPage = 0;
                // The layout list goes back to its first entry for the new count.
                collageLayout.index = 0;
                // GridTemplates.layouts is indexed by piece count minus one. The layout index is reset
                // together with currentPage.
                collageLayout.setPattern(GridTemplates.layouts[newCount - 1]);
                collageLayout.refresh();
                if (!isScrapbook) {
                    rebuildLayout(width, height);
                }
                hideControls();
                invalidate();
                // With one piece left, the single-photo options open and spacing becomes 0.
                if (newCount == 1) {
                    CollageArtActivity.showCollageOptions(CollageArtActivity.this);
                }
                if (newCount == 1) {
                    applyCellSpacing(0, 0.0f, false);
                    // With one piece left, the zoom matrix is reset to the default size only when
                    // zoom is 1 and scrapbook is off.
                    if (this.zoom == 1.0f && !isScrapbook) {
                        applyZoomMatrix(0, this.zoomMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                    }
                }

                if (!isScrapbook) {
                    rebuildHandleGroups((int) (this.fitWidth * width), (int) (this.fitHeight * width));
                }
            }

        }


        public void hideControls() {
            contextMenu.setVisibility(View.INVISIBLE);

            // -1 marks that no piece is selected; applyTileAction returns -1 while this holds.
            this.activeCell = -1;
            postInvalidate();
        }

        public void setGridColor(int color) {
            if (this.gridPaint == null) {
                this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // A shader on a Paint overrides its color, so it is cleared for the solid color to
            // show.
            this.gridPaint.setShader(null);
            this.gridPaint.setColor(color);
            postInvalidate();
        }


        /**
         * Refreshes every cell on every page with the current lock state.
         */
        public final void resetTiles() {
            for (PageItem pageItem : this.pages) {
                for (CellItem cellItem : pageItem.cells) {
                    cellItem.refresh(isGridLocked);
                }
            }
        }

        /**
         * Applies action 0 to the first cell of the current page, then moves stickers.
         */
        public final void resetTile() {
            this.pages.get(this.currentPage).cells[0].applyEffect(0, isGridLocked);
            invalidate();
            applyMatrixToStickers(getStickerMatrix());
        }


        /**
         * Returns the code from CellItem.applyEffect, which showLimitToast turns into a message,
         * or -1 with no selection.
         */
        public final int applyTileAction(int action) {
            if (this.activeCell < 0) {
                return -1;
            }
            int limitCode = this.pages.get(this.currentPage).cells[this.activeCell].applyEffect(action, isGridLocked);
            invalidate();
            applyMatrixToStickers(getStickerMatrix());
            return limitCode;
        }


        public void applyScreenMode() {
            // Restores what mode 1 saved in savedMargin, savedPage and savedSizeProgress. The saved
            // progress is reapplied only if the seek bar is still at 0.
            if (this.screenMode == 0) {
                LayoutConfig.margin = this.savedMargin;
                ratioWidth = 1.0f;
                ratioHeight = 1.0f;
                rebuildLayout(screenWidth, screenHeight);
                setPage(this.savedPage);
                if (sizeSeekBar.getProgress() == 0) {
                    applyZoomMatrix(0, this.zoomMatrix, this.savedSizeProgress, true);
                    sizeSeekBar.setProgress(this.savedSizeProgress);
                }
            } else if (this.screenMode == 1) {
                // ratioWidth follows the first photo: 1200 x 800 gives 1.5. Mode 1 saves the
                // margin, the page and the seek progress before resetting them, so mode 0 can put
                // them back.
                ratioWidth = ((float) bitmaps[0].getWidth()) / bitmaps[0].getHeight();
                ratioHeight = 1.0f;
                this.savedMargin = LayoutConfig.margin;
                this.savedPage = this.currentPage;
                rebuildLayout(screenWidth, screenHeight);
                this.savedSizeProgress = sizeSeekBar.getProgress();
                applyZoomMatrix(0, this.zoomMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                // setProgress(0) runs seekListener when the bar was not already at 0, which zooms
                // the current page again at progress 0, a scale of 1.
                sizeSeekBar.setProgress(0);
            } else if (this.screenMode == 2) {
                LayoutConfig.margin = 0.0f;
                refreshBackground(CollageArtActivity.getBlurLevel(CollageArtActivity.this), false);
                ratioWidth = 1.0f;
                ratioHeight = 1.0f;
                rebuildLayout(screenWidth, screenHeight);
                applyZoomMatrix(0, this.zoomMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                sizeSeekBar.setProgress(0);
                setPage(0);
            }
            invalidate();
        }

        /**
         * Rebuilds the pieces of every page for the given canvas size.
         */
        public final void rebuildLayout(int width, int height) {
            // The cell count is read from page 0; buildPages gives every page the same array
            // length.
            int count = this.pages.get(0).cells.length;
            // Sets fitWidth and fitHeight; centerLayout on the next line reads them again.
            PointF aspect = computeAspect();
            centerLayout();
            // Both sides are derived from the single size width, scaled by the fractions from
            // aspect.
            CollageLayoutFactory factory = CollageLayoutFactory.create(CollageArtActivity.this, count, (int) (aspect.x * width), (int) (aspect.y * width), isScrapbook);
            this.areas.clear();
            int page = 0;
            // Each page of pages takes the factory page at the same index, so the factory must
            // return at least as many layouts. areas is rebuilt with one entry per page, in page
            // order.
            while (page < this.pages.size()) {
                // A single-cell page lays out only cell 0.
                if (count == 1) {
                    this.pages.get(page).cells[0].layoutCell(factory.layouts.get(page).pointLists.get(0), null, this.offsetX, this.offsetY, isScrapbook, 0, (int) (aspect.x * width), (int) (aspect.y * width), isGridLocked);
                } else {
                    for (int index = 0; index < count; index++) {
                        this.pages.get(page).cells[index].layoutCell(factory.layouts.get(page).pointLists.get(index), null, this.offsetX, this.offsetY, isScrapbook, index, (int) (aspect.x * width), (int) (aspect.y * width), isGridLocked);
                    }
                }
                // areas is rebuilt in page order, one entry per page.
                this.areas.add(Float.valueOf(minArea(this.pages.get(page).cells)));
                applyCellSpacing(page, this.gapScale, false);
                if (!isScrapbook) {
                    for (CellItem cellItem : this.pages.get(page).cells) {
                        // Action 1 recenters each cell in its new shape.
                        cellItem.applyEffect(1, isGridLocked);
                    }
                }
                page++;
            }
            setScale(this.currentScale);
            if (this.backgroundBitmap != null) {
                fitRect(this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
            }
            if (!isScrapbook) {
                rebuildHandleGroups((int) (width * aspect.x), (int) (width * aspect.y));
            }
            // Mode 2 ends with resetTile, which also redraws and moves stickers.
            if (this.screenMode == 2) {
                resetTile();
            } else {
                postInvalidate();
                applyMatrixToStickers(getStickerMatrix());
            }
        }

        /**
         * Swaps the photos of two pieces on every page.
         */
        public final void swapTiles(int first, int second) {
            // Bitmaps come from page 0 and both are set on every page, each cell then recentered
            // with action 1. bitmaps and filters swap in step, and the swap warning and controls
            // hide.
            Bitmap firstBitmap = this.pages.get(0).cells[first].getBitmap();
            Bitmap secondBitmap = this.pages.get(0).cells[second].getBitmap();
            for (int page = 0; page < this.pages.size(); page++) {
                this.pages.get(page).cells[first].setBitmap(secondBitmap, false, isGridLocked);
                // Recenters the cell after its bitmap changes.
                this.pages.get(page).cells[first].applyEffect(1, isGridLocked);
                this.pages.get(page).cells[second].setBitmap(firstBitmap, false, isGridLocked);
                this.pages.get(page).cells[second].applyEffect(1, isGridLocked);
            }
            Bitmap bitmap = bitmaps[first];
            bitmaps[first] = bitmaps[second];
            bitmaps[second] = bitmap;
            EffectParams filter = filters[first];
            filters[first] = filters[second];
            filters[second] = filter;
            swapWarningView.setVisibility(View.INVISIBLE);
            hideControls();
        }

        public void startAutoScroll() {
            if (sizeSeekBar != null) {
                // Starts from the seek bar's current progress, or from 0 when there is no seek
                // bar. It also takes a copy of zoomMatrix, so later changes to that matrix don't
                // move the starting point.
                this.baseOffset = sizeSeekBar.getProgress();
            } else {
                this.baseOffset = 0;
            }
            this.autoScrollStartMatrix = new Matrix(this.zoomMatrix);
            this.animationStep = 0;
            removeCallbacks(this.redrawTask);
            // The first frame runs 150 ms later; a pending run is removed first, so only one
            // animation is active.
            postDelayed(this.redrawTask, 150);
        }

        public PointF computeAspect() {
            // heightRatio is the canvas height as a fraction of its width. With ratioWidth 1.5 and
            // ratioHeight 1, heightRatio is about 0.667 and the width stays 1.
            float heightRatio = ratioHeight / ratioWidth;
            this.fitHeight = 1.0f;
            this.fitWidth = 1.0f;
            this.fitHeight = heightRatio;
            // Unless scrapbooking, heights above 1.25 are capped at 1.25 and the width is shrunk by the
            // same factor, which keeps the ratio. ratioWidth 0.5 gives heightRatio = 2, so fitWidth is
            // 0.625 and fitHeight is 1.25.
            if (!isScrapbook && heightRatio > 1.25f) {
                this.fitWidth = 1.25f / heightRatio;
                this.fitHeight = 1.25f;
            }
            return new PointF(this.fitWidth, this.fitHeight);
        }

    

        public boolean rotateHandlePressed;
        public RectF canvasRect;
        public Matrix itemMatrix;
        public int level;
        public RectF rightBandRect;
        public PointF focusPoint;
        /**
         * 用于确定触摸点id
         */
        public int activePointerId;
        public float currentAngle;
        public RectF bottomBandRect;
        public boolean snapped;
        public RectF outerRect;
        public RectF innerRect;

        /**
         * Draws in this order: background color, canvas fill or background bitmap with cascade
         * copies, zoomed cells, selection border, foreground bitmap, masking bands, drag handles.
         */
        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn unless borderWidth is 5.
            if (borderWidth != 5) {
                return;
            }
            final int width = getWidth();
            final int height = getHeight();
            // Cascade insets use a quarter of the canvas sides.
            pivotX = width * fitWidth / 4;
            pivotY = width * fitHeight / 4;
            canvas.save();
            if (backgroundMode == 2) {
                // The cascade layout steps each rect inward by a quarter of the canvas split into
                // cascadeCount + 1 parts. With 3 cells and pivotX 270 the insets are 67.5, 135 and
                // 202.5 per side. The deepest inset stays under a quarter, so every rect keeps
                // over half the canvas width.
                float lastX = pivotX / (cascadeCount + 1);
                float lastY = pivotY / (cascadeCount + 1);
                for (int i = 0; i < cascadeCount; ++i) {
                    RectF rect = cascadeRects[i];
                    rect.set(
                            (offsetX) + lastX * (i + 1),
                            (offsetY) + lastY * (i + 1),
                            (offsetX) + width * fitWidth - lastX * (i + 1),
                            (offsetY) + width * fitHeight - lastY * (i + 1)
                    );
                }
            }
            // Canvas rect on screen, from the offsets and the fitted sides.
            canvasRect.set(
                    offsetX,
                    offsetY,
                    offsetX + width * fitWidth,
                    offsetY + width * fitHeight);
            // Fills the whole view, including the area outside the canvas.
            canvas.drawPaint(backgroundPaint);
            if (backgroundMode == 0) {
                canvas.drawRect(canvasRect, gridPaint);
            }
            // Modes 1 and 2 need a usable background bitmap; otherwise only the fill shows.
            if ((backgroundBitmap != null) && !backgroundBitmap.isRecycled()) {
                if ((backgroundMode == 1) || (backgroundMode == 2)) {
                    backgroundRect.set(canvasRect);
                    canvas.drawBitmap(backgroundBitmap, clipRect, backgroundRect, bitmapPaint);
                    if (backgroundMode == 2) {
                        for (int i = 0; i < cascadeCount; ++i) {
                            canvas.drawBitmap(backgroundBitmap, clipRect, cascadeRects[i], bitmapPaint);
                        }
                    }
                }
            }
            // Grid pages draw through zoomMatrix; scrapbook pieces keep screen coordinates.
            if (!isScrapbook) {
                canvas.setMatrix(zoomMatrix);
            }
            // Outside scrapbooks, cells draw into a layer that reaches LayoutConfig.margin past each
            // side. Its save count is handed to each cell's draw call; in scrapbooks it is 0.
            int saveCount = (!isScrapbook) ? canvas.saveLayer(-LayoutConfig.margin, 0, LayoutConfig.margin + width, height, null, Canvas.ALL_SAVE_FLAG) : 0;
            for (int i = 0; i < pages.get(currentPage).cells.length; ++i) {
                // In grid mode the page's main cell is drawn as selected.
                boolean selected = (i == pages.get(currentPage).getMainIndex());
                if (isScrapbook) {
                    pages.get(currentPage).cells[i].draw(canvas, width, height, i == activeCell, snapped);
                } else {
                    pages.get(currentPage).cells[i].draw(
                            canvas, width, height, saveCount, selected, false, pages.get(currentPage).cells.length == 1
                    );
                }
            }
            // The selection border appears only in grid mode.
            if (!isScrapbook) {
                if (activeCell >= 0) {// 当前存在选定的Cell，则绘制边框
                    // The selection border is skipped when the page has a single cell.
                    if (pages.get(currentPage).cells.length > 1) {
                        canvas.drawRect(pages.get(currentPage).cells[activeCell].bounds, borderPaint);
                    }
                }
            }
            // Draw Foreground
            if ((fullBitmap != null) && !fullBitmap.isRecycled()) {
                // Foreground bitmap, scaled into contentRect.
                canvas.drawBitmap(fullBitmap, null, contentRect, this.bitmapPaint);
            }

            // Mask the area outside the canvas
            if (isScrapbook) {
                // In scrapbooks, cells may be dragged past the canvas, so the four bands around
                // canvasRect are repainted with the backgroundPaint after cells and foreground are
                // drawn.
                canvas.restore();
                topBandRect.set(0, 0, canvas.getWidth(), canvasRect.top);
                leftBandRect.set(0, canvasRect.top, canvasRect.left, canvasRect.bottom);
                rightBandRect.set(canvasRect.right, canvasRect.top, canvas.getWidth(), canvasRect.bottom);
                bottomBandRect.set(0, canvasRect.bottom, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(topBandRect, backgroundPaint);
                canvas.drawRect(leftBandRect, backgroundPaint);
                canvas.drawRect(rightBandRect, backgroundPaint);
                canvas.drawRect(bottomBandRect, backgroundPaint);
            } else if (offsetX == 0) {
                canvas.restore();
                canvas.setMatrix(baseMatrix);
                // With offsetX 0, the bands above and below the canvas are repainted.
                canvas.drawRect(0, 0, viewWidth, offsetY, backgroundPaint);
                canvas.drawRect(offsetX, offsetY + width * fitHeight, viewWidth, viewHeight, backgroundPaint);
            } else {
                // With both offsets non-zero, no bands are painted. With only offsetY zero,
                // the left and right bands are painted.
                boolean hasOffsetY = offsetY != 0;
                canvas.restore();
                if (!hasOffsetY) {
                    canvas.setMatrix(baseMatrix);
                    canvas.drawRect(0, 0, offsetX, viewHeight, backgroundPaint);
                    canvas.drawRect(offsetX + width * fitWidth, offsetY, viewWidth, viewHeight, backgroundPaint);
                }
            }
            // Draw the adjust handles
            if (handleGroups != null) {
                // Handles draw in canvas units: zoomMatrix, then shifted to the canvas origin.
                if (!isScrapbook && handleGroups.get(currentPage).enabled) {
                    canvas.setMatrix(zoomMatrix);
                    canvas.translate(offsetX, offsetY);
                    ArrayList<DragHandle> items = handleGroups.get(currentPage).handles;
                    if (items != null && !items.isEmpty()) {
                        for (int i = 0; i < items.size(); ++i) {
                            DragHandle item = items.get(i);
                            if (!item.locked) {
                                circleFillPaint.setColor(Color.WHITE);
                                // The handle being dragged is drawn in the selected color.
                                if (handleGroups.get(currentPage).activeHandle == i) {
                                    circleFillPaint.setColor(ContextCompat.getColor(context,
                                            R.color.collage_double_arrow_selected));
                                }
                                canvas.drawCircle(item.center.x, item.center.y, handleRadius, circleFillPaint);
                                canvas.drawCircle(item.center.x, item.center.y, handleRadius, circlePaint);
                                itemMatrix.reset();
                                itemMatrix.postTranslate(
                                        item.center.x - handleBitmap.getWidth() / 2,
                                        item.center.y - handleBitmap.getHeight() / 2);
                                // Turns the arrow perpendicular to the edge slope: slope 1 gives
                                // -45 degrees, and slope 0 gives 1 / 0 = infinity and -90.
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
            // The detectors see every event first, so taps, pinches and rotation work alongside
            // the switch below.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (isScrapbook) {
                CollageArtActivity.getRotationDetector(CollageArtActivity.this).handleTouchEvent(event);
            }
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Kept so the tap on release can tell a second tap on the same cell.
                    lastSelected = activeCell;
                    final float lastTouchX = event.getX();
                    final float lastTouchY = event.getY();
                    // Remember where we started (for dragging)
                    this.lastTouchX = lastTouchX;
                    this.lastTouchY = lastTouchY;
                    // Snap state starts over with each touch.
                    snapped = false;
                    // Save the ID of this pointer
                    activePointerId = event.getPointerId(0);
                    // In scrapbooks, the touch start becomes the scale reference and the reference
                    // angle around the cell centre. A press on the rotate handle enables
                    // rotate-and-scale; a press on the delete handle blocks moves until release.
                    if (isScrapbook && activeCell >= 0) {
                        focusPoint.set(lastTouchX, lastTouchY);
                        cellCenter = pages.get(currentPage).cells[activeCell].getCenter();
                        if (cellCenter != null) {
                            rotation = -DisplayUtils.getAngle(
                                    lastTouchX,
                                    lastTouchY,
                                    cellCenter[0],
                                    cellCenter[1]
                            );
                        }
                        rotateHandlePressed = pages.get(currentPage).cells[activeCell].hitsRotateHandle(lastTouchX, lastTouchY);
                        deleteHandlePressed = pages.get(currentPage).cells[activeCell].hitsDeleteHandle(lastTouchX, lastTouchY);
                    } else {
                        // Grid mode, or a scrapbook with no selection, selects under the finger at
                        // once; the tap detector may change it on release.
                        handleTap(lastTouchX, lastTouchY, false);
                    }
                    // Handle picking only happens outside scrapbooks and when the page's handle group
                    // is enabled.
                    if (isScrapbook || (handleGroups == null) || handleGroups.isEmpty() || !handleGroups.get(currentPage).enabled) {
                        break;
                    }
                    // Pick the handle under the finger, in canvas coordinates
                    zoomMatrix.getValues(floatBuffer);
                    float scale = floatBuffer[Matrix.MSCALE_X];
                    float baseX = floatBuffer[Matrix.MTRANS_X];
                    float baseY = floatBuffer[Matrix.MTRANS_Y];
                    // lastHandleX and lastHandleY keep the previous touch relative to the canvas
                    // offset. In ACTION_MOVE, x - lastHandleX - offsetX is therefore the screen
                    // delta since the last event. For example, 310 after 300 gives 10.
                    lastHandleX = (lastTouchX - offsetX);
                    lastHandleY = (lastTouchY - offsetY);
                    // Converts the screen touch into canvas coordinates by undoing zoomMatrix's
                    // translate and scale (MSCALE_X is used for both axes), then the canvas
                    // offset. For example, touch 240, translate 40, scale 0.5 and offsetX 100
                    // give (240 - 40) / 0.5 - 100 = 300.
                    float clickX = (lastTouchX - baseX) / scale - offsetX;
                    float clickY = (lastTouchY - baseY) / scale - offsetY;
                    // No handle is active unless one is hit below.
                    handleGroups.get(currentPage).activeHandle = -1;
                    for (int i = 0; i < handleGroups.get(currentPage).handles.size(); ++i) {
                        DragHandle item = handleGroups.get(currentPage).handles.get(i);
                        // The hit radius is twice the drawn radius, in canvas units: handleRadius
                        // 37 at scale 0.775 gives about 95. With overlapping handles, the last one
                        // hit wins.
                        float radius = 2 * handleRadius / scale;
                        if (item.contains(clickX, clickY, radius) && !item.locked) {
                            handleGroups.get(currentPage).activeHandle = i;
                        }
                    }
                    if (handleGroups.get(currentPage).activeHandle >= 0) {
                        // Picking a handle hides the context menu and clears the cell selection.
                        hideControls();
                    }
                    return true;
                }
                // Pointer up
                case MotionEvent.ACTION_POINTER_UP: {
                    // The rotation reference starts again from 0.
                    currentAngle = 0;
                    // Pointer index from the action bits; if it was the tracked pointer, tracking
                    // moves to the other one, index 1 or 0.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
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
                    if (!isScrapbook) {
                        // After a handle drag the new points go to the cells and spacing is
                        // applied again with updateShape true; then the handle is released.
                        if (handleGroups != null && !handleGroups.isEmpty() && handleGroups.get(currentPage).enabled && (handleGroups.get(currentPage).activeHandle >= 0)) {
                            handleGroups.get(currentPage).update();
                            for (int i = 0; i < pages.get(currentPage).cells.length; ++i) {
                                pages.get(currentPage).cells[i].setPoints(pages.get(currentPage).cells[i].points, isGridLocked);
                                applyCellSpacing(currentPage, gapScale, true);
                            }
                            handleGroups.get(currentPage).activeHandle = -1;
                        }
                    }
                    // Snap state and pointer tracking end with the gesture.
                    snapped = false;
                    activePointerId = -1;
                    if (deleteHandlePressed) {
                        // Releasing a scrapbook delete handle opens the delete dialog.
                        showDeleteDialog();
                    }
                    rotateHandlePressed = false;
                    deleteHandlePressed = false;
                    invalidate();
                    break;
                }
                // Cancel clears tracking and handle flags without committing a handle drag or
                // opening a dialog.
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    rotateHandlePressed = false;
                    deleteHandlePressed = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // While the delete handle is held, moves are ignored.
                    if (!deleteHandlePressed) {
                        // activePointerId picks the pointer to follow.
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        if (!isScrapbook) {
                            if (handleGroups == null || handleGroups.isEmpty() || !handleGroups.get(currentPage).enabled || handleGroups.get(currentPage).activeHandle < 0) {
                            } else {
                                if (handleGroups != null && !handleGroups.isEmpty()) {
                                    auto:
                                    {
                                        if (handleGroups.get(currentPage).activeHandle < 0) {
                                            break auto;
                                        }
                                        zoomMatrix.getValues(floatBuffer);
                                        // Handle moves use the screen delta since the last event.
                                        handleGroups.get(currentPage).move(x - lastHandleX - offsetX, y - lastHandleY - offsetY);
                                        lastHandleX = x - offsetX;
                                        lastHandleY = y - offsetY;
                                        handleGroups.get(currentPage).update();
                                        // Each cell takes its updated points, and spacing is
                                        // applied again.
                                        for (int i = 0; i < pages.get(currentPage).cells.length; ++i) {
                                            pages.get(currentPage).cells[i].setPoints(pages.get(currentPage).cells[i].points, isGridLocked);
                                            applyCellSpacing(currentPage, gapScale, true);
                                        }
                                        invalidate();
                                    }
                                    return true;
                                }
                            }
                        }
                        // With nothing selected, a drag tries to select the cell under the finger;
                        // if there is still none, the move ends.
                        if (activeCell < 0) {
                            handleTap(x, y, false);
                        }
                        if (activeCell < 0) {
                            break;
                        }
                        //移动和变换
                        boolean supportScale = false;
                        // Rotate-handle drags in scrapbooks rotate and scale around the cell
                        // center; every other drag translates.
                        if (isScrapbook && rotateHandlePressed) {
                            // The center is read again, as rotation and scaling move it.
                            cellCenter = pages.get(currentPage).cells[activeCell].getCenter();
                            float fingerAngle = -DisplayUtils.getAngle(x, y, cellCenter[0], cellCenter[1]);
                            float currentRotation = extractRotation(pages.get(currentPage).cells[activeCell].matrix);
                            // 调整角度: snap to multiples of 90 degrees within 4 degrees
                            if (currentRotation != 0 && currentRotation != 90 && currentRotation != 180 && currentRotation != -180 && currentRotation != -90
                                    || !(Math.abs(rotation - fingerAngle) < 4)) {
                                // The sum currentRotation - rotation + fingerAngle is the angle the
                                // cell would reach. If it is within 4 degrees of a right angle,
                                // fingerAngle is replaced so the cell lands exactly there. For example,
                                // current 87, rotation 10 and fingerAngle 12 give 89; fingerAngle becomes 10
                                // + 90 - 87 = 13, and rotate receives 10 - 13 = -3.
                                if (Math.abs(currentRotation - rotation + fingerAngle) < 4) {
                                    fingerAngle = rotation;
                                    fingerAngle -= currentRotation;
                                    snapped = true;
                                } else if (Math.abs(90 - (currentRotation - rotation + fingerAngle)) < 4) {
                                    fingerAngle = rotation + 90;
                                    fingerAngle -= currentRotation;
                                    snapped = true;
                                } else if (Math.abs(180 - (currentRotation - rotation + fingerAngle)) < 4) {
                                    fingerAngle = rotation + 180;
                                    fingerAngle -= currentRotation;
                                    snapped = true;
                                } else if (Math.abs(-180 - (currentRotation - rotation + fingerAngle)) < 4) {
                                    fingerAngle = rotation - 180;
                                    fingerAngle -= currentRotation;
                                    snapped = true;
                                } else if (!(Math.abs(-90 - (currentRotation - rotation + fingerAngle)) < 4)) {
                                    // snapped reports whether a snap happened; draw
                                    // receives it.
                                    snapped = false;
                                } else {
                                    fingerAngle = rotation - 90;
                                    fingerAngle -= currentRotation;
                                    snapped = true;
                                }
                                pages.get(currentPage).cells[activeCell].rotate(rotation - fingerAngle);
                                rotation = fingerAngle;
                            } else {
                                snapped = true;
                            }
                            //调整比例
                            float distance = (float) Math.sqrt((x - cellCenter[0]) * (x - cellCenter[0])
                                    + (y - cellCenter[1]) * (y - cellCenter[1]));
                            float lastAppliedDistance = (float) Math.sqrt((focusPoint.x - cellCenter[0]) * (focusPoint.x - cellCenter[0])
                                    + (focusPoint.y - cellCenter[1]) * (focusPoint.y - cellCenter[1]));
                            // Ratio of the finger's distance from the cell center now to its
                            // distance at the last applied step: 120 after 100 scales by 1.2.
                            float scaleRatio = distance / lastAppliedDistance;
                            float currScale = pages.get(currentPage).cells[activeCell].getScale();
                            // At or above minScale any ratio applies; below it only growth is
                            // allowed.
                            if (currScale >= minScale || currScale < minScale && scaleRatio > 1) {
                                supportScale = true;
                            }
                            if (supportScale) {
                                // The focus point moves only when a scale is applied, so a refused
                                // shrink keeps its old reference.
                                pages.get(currentPage).cells[activeCell].scale(scaleRatio, scaleRatio);
                                focusPoint.set(x, y);
                            }
                        } else {
                            // Translation uses the delta since the last event. isGridLocked is
                            // static and shared by every instance.
                            pages.get(currentPage).cells[activeCell].translate(x - lastTouchX, y - lastTouchY, isGridLocked);
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        invalidate();
                    }
                    break;
                }
            }
            // Runs after every event, moving stickers with the single-cell matrix.
            applyMatrixToStickers(getStickerMatrix());
            return true;
        }
    
        public Rect animationDirtyRect;

        public class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            public PinchScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch scales the selected cell by this event's factor, clamped to 0.1..5.
                if (activeCell >= 0) {
                    // Stores the factor in lastValue, replacing the matrix value a tap stored.
                    lastValue = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        lastValue = Math.max(0.1f, Math.min(lastValue, 5.0f));
                        selectedCell = pages.get(currentPage).cells[activeCell];
                    } else {
                        lastValue = Math.max(0.1f, Math.min(lastValue, 5.0f));
                        selectedCell = pages.get(currentPage).cells[activeCell];
                    }
                    // For scrapbooks, the cell scales about the origin; otherwise it scales about the
                    // centre of its bounds.
                    if (getActivity().isScrapbook) {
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
                // Elapsed milliseconds are divided by cascadeCount with integer division, so
                // cascadeCount must be non-zero or this throws. For example, 48 ms with cascadeCount 4
                // advances 12 steps.
                int diffFrames = (int) (((float) (newFrameTime - lastFrameTime)) / 1000000.0f) / cascadeCount;
                // At least one step per frame, even when frames come faster than cascadeCount ms.
                if (diffFrames <= 0) {
                    diffFrames = 1;
                }

                // The first frame always moves one step; later frames move by elapsed time.
                animationStep = (animationStep == 0) ? animationStep + 1 : animationStep + diffFrames;
                // The zoom progress rises and falls: with baseOffset 45, step 10 gives 65 and step
                // 20 gives 67.
                accessApplyZoomMatrix(CollageView.this, 0, zoomMatrix, animationProgress(animationStep), false);

                boolean keepRunning = true;
                // The run stops once the step reaches maxIndex, 31.
                if (animationStep >= maxIndex) {
                    isAnimating = false;
                    keepRunning = false;
                }
                if (keepRunning) {
                    CollageView.this.postDelayed(this, frameDelay);
                } else {
                    // Restores zoomMatrix from autoScrollStartMatrix once the animation ends, rather than
                    // leaving the last interpolated matrix, and the zoom the save scales by with it.
                    zoomMatrix.set(autoScrollStartMatrix);
                    zoom = autoScrollStartMatrix.mapRadius(1f);
                }

                // Only the first cell's area is invalidated each frame.
                pages.get(currentPage).cells[0].drawRect.roundOut(animationDirtyRect);
                invalidate(animationDirtyRect);
                // Measured after the frame's work, so the next gap excludes it.
                lastFrameTime = System.nanoTime();
            }
        }

        // Rotates the active cell and snaps its angle to the nearest right angle within 4 degrees
        public class AngleSnapListener implements StickerLayer.TouchListener {
            @Override
            public void onRotate(StickerLayer stickerLayer) {
                // Acts only with a selected cell; only scrapbook touches feed the detector.
                if (activeCell >= 0) {
                    // Angle reported by the StickerLayer for this event.
                    float angle = stickerLayer.getAngle();
                    CellItem[] cells = pages.get(currentPage).cells;
                    selectedCell = cells[activeCell];
                    // Current cell angle in whole degrees, compared with the right angles below.
                    float cellRotation = extractRotation(selectedCell.matrix);
                    if (cellRotation == 0 || cellRotation == 90 || cellRotation == 180
                            || cellRotation == -180 || cellRotation == -90) {
                        // Already at a right angle and within 4 degrees of the last angle, the
                        // cell holds still and counts as snapped.
                        if (Math.abs(currentAngle - angle) < 4.0f) {
                            snapped = true;
                            return;
                        }
                    }

                    // Each check below compares the resulting angle against a right angle. The
                    // first match wins; with none, snapped is cleared.
                    if (Math.abs(cellRotation - currentAngle + angle) < 4.0f) {
                        angle = currentAngle - cellRotation;
                        snapped = true;
                    } else if (Math.abs(90f - (cellRotation - currentAngle + angle)) < 4.0f) {
                        angle = currentAngle + 90f - cellRotation;
                        snapped = true;
                    } else if (Math.abs(180f - (cellRotation - currentAngle + angle)) < 4.0f) {
                        angle = currentAngle + 180f - cellRotation;
                        snapped = true;
                    } else if (Math.abs(-180f - (cellRotation - currentAngle + angle)) < 4.0f) {
                        angle = currentAngle - 180f - cellRotation;
                        snapped = true;
                    } else if (Math.abs(-90f - (cellRotation - currentAngle + angle)) < 4.0f) {
                        angle = currentAngle - 90f - cellRotation;
                        snapped = true;
                    } else {
                        snapped = false;
                    }
                    // Rotates by the change since the last event, then keeps the new angle as the
                    // reference.
                    selectedCell.rotate(currentAngle - angle);
                    currentAngle = angle;
                    invalidate();
                    requestLayout();
                }
            }
        }

        /**
         * Lets nested listeners reach the activity's fields, such as isScrapbook.
         */
        final CollageArtActivity getActivity() {
            return CollageArtActivity.this;
        }
    
    }
}
