package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import com.flask.colorpicker.ColorPickerView;
import decor.canvas.core.sticker.common.config.ScaleConfig;
import decor.canvas.core.sticker.common.io.bitmap.StorageUtils;
import decor.canvas.core.sticker.common.model.StickerData;
import decor.canvas.core.sticker.common.model.StickerMatrix;
import java.util.ArrayList;
import luxury.art.baby.photo.art.R;
import photo.collage.editor.crop.CropFragment;
import photo.collage.editor.sticker.EraserView;
import app.shop.model.ListItem;
import photo.collage.editor.sticker.StickerController;
import photo.collage.editor.sticker.StickerItemListener;
import photo.collage.editor.sticker.StickerView;
import photo.collage.layout.CollageLayout;
import photo.collage.pattern.CollageBitmapHolder;
import photo.collage.util.MatrixUtils;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements StickerItemListener, View.OnClickListener {

    public Context context = this;
    public Activity activity = this;
    public e.m.a.c_2 activityRef = this;
    public int brushPreview;
    /**
     * Count of collageViews entries currently added to canvasContainer.
     */
    public int drawingCount;
    public Animation fadeOutAnim;
    public Animation fadeAnimation;
    public Animation inAnimation;
    public Animation fadeInAnimation;
    /**
     * Number of collage views removed by removeLastCollageView that showNextCollageView may still
     * add back.
     */
    public int pendingRemovals = 0;
    public Paint paint = new Paint();
    public Button colorButton;
    public ArrayList<StrokeView> collageViews = new ArrayList<>();

    public int accentColor;
    public CollageCanvasView collageView;
    public Bitmap deleteIcon;
    public Bitmap maskBitmap;
    public Bitmap currentBitmap = null;
    public Bitmap sourceBitmap = null;
    public RelativeLayout cropMenu;
    public FrameLayout eraserFrame;
    public LinearLayout bottomBar2;
    public Button cancelButton3;
    public int blurLevel = 14;
    public FrameLayout canvasContainer;
    public FrameLayout stickerContainer;
    public ImageView previewImage;
    public boolean flagFitted = false;
    public boolean flagPortrait;
    public boolean isLocked = false;
    public boolean busy = false;
    public float minScale = 1.0F;
    public SeekBar rotationSeekBar;
    public EraserView eraserController;
    public StickerView selectedView;
    public SeekBar zoomSeekBar;
    public LinearLayout colorFooter;
    public LinearLayout colorContainer;
    public RecyclerView filterList;
    public ViewFlipper viewFlipper;
    public CropFragment bitmapCache;

    public void initPatternList() {
        // The recycler view and its layout manager are set up only once. The pattern container and
        // bitmapHolder are rebuilt on every call.
        if (this.filterList == null) {
            this.filterList = findViewById(R.id.recyclerView_color);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
            layoutManager.j(0);
            this.filterList.setLayoutManager(layoutManager);
        }
        this.colorFooter = findViewById(R.id.pattern_container);
        this.bitmapHolder = new CollageBitmapHolder(this, new StickerSelectListener(), this.colorFooter, this.colorContainer, this.filterList, this.getResources().getColor(R.color.main_bottom_menu_background), this.accentColor);
        this.bitmapHolder.setup(this, this.getResources().getColor(R.color.main_bottom_menu_background), this.accentColor);
    }

    /**
     * Redo step matching removeLastCollageView. It acts only while pendingRemovals is positive, so
     * it never adds more views than were removed.
     */
    public final void showNextCollageView() {
        if (this.pendingRemovals > 0) {
            // A negative count is treated as zero, so the redo restarts with the first view in
            // collageViews.
            if (this.drawingCount < 0) {
                this.drawingCount = 0;
            }
            if (this.drawingCount < this.collageViews.size()) {
                this.canvasContainer.addView(this.collageViews.get(this.drawingCount));
                this.canvasContainer.invalidate();
                ++this.drawingCount;
            }

            // The counter drops even when drawingCount is already at the end of the list and no
            // view was added.
            this.pendingRemovals--;
        }
    }

    public void updateLockButton() {
        // The fit button is hidden while the grid is locked. isGridLocked is static, so this state
        // is shared by all instances of this activity.
        if (isGridLocked) {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            colorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    public final void hideContextButtons() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        colorButton.setVisibility(View.GONE);
    }

    public final void showCollageOptions() {
        findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
        findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!busy) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }

        if (!busy) {
            // Rotation passed to applyMatrix and mirrored on the rotation seek bar: 45 normally, 0
            // when flagPortrait is set. The whole step is skipped while busy.
            int n = 45;
            if (flagPortrait) {
                n = 0;
            }
            CollageCanvasView.applyMatrix(collageView, 0, collageView.baseMatrix2, n, false);
            if (rotationSeekBar != null) {
                rotationSeekBar.setProgress(n);
            }
        }
        collageView.refreshBitmap(blurLevel, false);
        // flagFitted opens panel 0. Otherwise panel 3 opens only when not busy, and the current
        // panel stays as it is.
        if (flagFitted) {
            showPanel(0);
        } else if (!busy)
            showPanel(3);
        // A zero or negative minScale is reset to 1 so the division below stays finite and
        // positive.
        if (minScale <= 0)
            minScale = 1;
        // Stroke width scales inversely with minScale, e.g. minScale 1.5 gives 9 / 1.5 = 6.
        ScaleConfig.strokeWidth = 9.0f / minScale;
    }

    public final void resetStickerViews() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); ++i) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).reset();
            }
        }
    }

    @Override
    public void onItemClick(ListItem item, int position) {
        // The delete and zoom icons are decoded once and shared by every sticker created
        // afterwards.
        if (this.deleteIcon == null) {
            this.deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
        }
        if (this.maskBitmap == null) {
            this.maskBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
        }
        StickerView stickerLayout;
        // Type 0 loads a bitmap from assetPath and type 2 loads one by assetId. Other types add
        // nothing. A failed load shows a toast and adds no sticker.
        if (item.getType() == 0) {
            Bitmap bitmap = StorageUtils.loadBitmap(this, item.assetPath, -1);
            if (bitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerLayout = new StickerView(activity, bitmap, null, deleteIcon, maskBitmap, item.assetPath, null);
        } else if (item.getType() == 2) {
            Bitmap bitmap = StorageUtils.loadAsset(item.assetId, -1);
            if (bitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerLayout = new StickerView(activity, bitmap, null, deleteIcon, maskBitmap, item.name, item.assetId);
        } else {
            return;
        }
        stickerLayout.setTextAndStickerSelectedListner(StickerController.create(this.stickerContainer));
        stickerLayout.setStickerViewEditModeListener(stickerEditListener);
        this.stickerContainer.addView(stickerLayout);
        // Centering runs after addView, and the selectSticker call inside it deselects every other
        // sticker.
        this.centerNewSticker(stickerLayout);
    }

    @Override
    public void onItemLongClick(ListItem item, int position) {

    }

    /**
     * Deselects every StickerView in the container, then selects the given one; stickerView must
     * not be null.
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
     * is copied to selectedView and its view is removed. selectedView must be set whenever
     * eraserController is.
     */
    public final void closeCrop(boolean applyChanges) {
        if (this.eraserController == null) {
            return;
        }

        if (applyChanges) {
            this.selectedView.setStickerSource(this.eraserController.getSourceBitmap());
            this.selectedView.setTransform(0.0f, 0.0f, 0, 0, 0);
        }

        this.eraserController.commit();
        resetStickerViews();
        this.selectedView.setBitmapAlpha(this.eraserController.getBitmapAlpha());
        this.eraserFrame.removeView(this.eraserController);
        // Clearing the field makes a second call return early.
        this.eraserController = null;
        cropMenu.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.VISIBLE);
    }

    public final void centerNewSticker(StickerView stickerView) {
        // The sticker is fitted to the screen size, then scaled to 40% around the mapped center of
        // its bitmap. It therefore stays centered in its fitted area at 0.4 of that size; a fitted
        // width of 1000 px becomes 400 px.
        Matrix matrix = MatrixUtils.fitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Bitmap center in bitmap coordinates. It is mapped into screen coordinates below to serve
        // as the scale pivot.
        float[] matrixValues = {stickerView.getSavedStickerBitmap().getWidth() / 2.0f, stickerView.getSavedStickerBitmap().getHeight() / 2.0f};
        matrix.mapPoints(matrixValues);
        matrix.postScale(0.4f, 0.4f, matrixValues[0], matrixValues[1]);
        stickerView.setMatix(matrix);
        selectSticker(stickerView);
    }

    public Button[] colorButtons;

    /**
     * The array is built once with brushWidth slots and exactly eleven buttons, so brushWidth must
     * stay 11. A larger value leaves null slots that fail in the loop, and a smaller one fails at
     * the assignments. position must lie in 0..brushWidth-1.
     */
    public final void selectColorButton(int position) {
        if (this.colorButtons == null) {
            this.colorButtons = new Button[brushWidth];
            this.colorButtons[0] = findViewById(R.id.button11);
            this.colorButtons[1] = findViewById(R.id.button21);
            this.colorButtons[2] = findViewById(R.id.button12);
            this.colorButtons[3] = findViewById(R.id.button32);
            this.colorButtons[4] = findViewById(R.id.button23);
            this.colorButtons[5] = findViewById(R.id.button43);
            this.colorButtons[6] = findViewById(R.id.button34);
            this.colorButtons[7] = findViewById(R.id.button45);
            this.colorButtons[8] = findViewById(R.id.button57);
            this.colorButtons[9] = findViewById(R.id.button169);
            this.colorButtons[10] = findViewById(R.id.button916);
        }
        for (int i = 0; i < brushWidth; i++) {
            // Every button gets the normal text color before the chosen one is marked red, so
            // exactly one stays highlighted.
            this.colorButtons[i].setTextColor(e.i.e.a.a(this, R.color.main_title_text));
        }
        this.colorButtons[position].setTextColor(e.i.e.a.a(this, R.color.red_main));
    }

    /**
     * With no "photo_id_list" array in the bundle the count is 1.
     */
    public int countPhotos(Bundle bundle) {
        final long[] photos = bundle.getLongArray("photo_id_list");
        return photos == null ? 1 : photos.length;
    }

    /**
     * Used by selectColorButton as the array size and loop bound; it must match the eleven buttons
     * assigned there.
     */
    public int brushWidth = 11;

    public void showColorPicker() {
        h.b.a.j.b builder = h.b.a.j.b.a(this);
        builder.a("Choose color");
        builder.b(Color.WHITE);
        builder.a(ColorPickerView.c_2.FLOWER);
        builder.a(12);
        builder.a(color -> {
        });
        // Only OK applies the color: it goes to brushPreview and paint, tints previewImage and
        // requests a new layout of the sticker container. Cancel and live color changes do
        // nothing.
        builder.a("OK", (dialog, selectedColor, allColors) -> {
            brushPreview = selectedColor;
            paint.setColor(selectedColor);
            previewImage.setColorFilter(selectedColor);
            stickerContainer.requestLayout();
        });
        builder.a("Cancel", (dialog, which) -> {
        });
        builder.b().show();
    }

    /**
     * Undo step for the collage views. drawingCount is how many entries of collageViews are on
     * canvasContainer; each removal raises pendingRemovals so showNextCollageView can add the same
     * view back later.
     */
    public final void removeLastCollageView() {
        // Clamping first keeps the get below inside the list if drawingCount ran past its size.
        // With an empty list nothing is removed and pendingRemovals stays unchanged.
        if (this.drawingCount > this.collageViews.size()) {
            this.drawingCount = this.collageViews.size();
        }

        if (this.drawingCount > 0) {
            --this.drawingCount;
            this.canvasContainer.removeView(this.collageViews.get(this.drawingCount));
            this.canvasContainer.invalidate();
            ++this.pendingRemovals;
        }

    }

    /**
     * Linear map of a 0 to 100 progress onto start..end, e.g. progress 25 with start 2 and end 10
     * gives 2 + 25 * 8 / 100 = 4. The math is in float because end - start is a float. Progress
     * outside 0 to 100 extrapolates past the ends.
     */
    public float interpolate(int progress, float start, float end) {
        return (start + ((progress) * (end - start) / (100)));
    }

    /**
     * Mode 10 always stores -1 in currentMode; any other mode stores the visibility argument. The
     * panel switch follows in both cases.
     */
    public void setPanel(int mode, int visibility) {
        currentMode = mode == 10 ? -1 : visibility;
        showPanel(mode);
    }

    public void showCrop(Bitmap bitmap) {

        FrameLayout fragmentContainer = findViewById(R.id.crop_fragment_container);
        fragmentContainer.bringToFront();
        // A fragment found under the "crop_fragment" tag is reused and only given the new callback
        // and bitmap. Otherwise a new one is created and added with the same tag, so both uses of
        // the tag must match.
        bitmapCache = (CropFragment) this.g().a("crop_fragment");
        if (bitmapCache == null) {
            bitmapCache = new CropFragment();
            bitmapCache.setCallback(this.cropListener);
            bitmapCache.setBitmap(bitmap);
            bitmapCache.m(this.getIntent().getExtras());
            e.m.a.n_2 transaction = this.g().a();
            transaction.a(R.id.crop_fragment_container, bitmapCache, "crop_fragment");
            transaction.b();
        } else {
            bitmapCache.setCallback(this.cropListener);
            bitmapCache.setBitmap(bitmap);
        }
    }

    /**
     * Each DecorateView's matrix is rebuilt from its original matrix with the given matrix
     * concatenated after it. Repeated calls therefore replace the earlier transform instead of
     * stacking on it.
     */
    public void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int childCount = stickerContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (stickerContainer.getChildAt(i) instanceof DecorateView) {
                    DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                    StickerData cachedData = decorateView.getData();
                    StickerMatrix challengeState = cachedData.getMatrix();
                    // Only stickers whose data already holds a matrix are moved; the rest keep
                    // their current position.
                    if (challengeState != null) {
                        decorateView.setMatrix(challengeState);
                        StickerMatrix originalState = new StickerMatrix(cachedData.getOriginalMatrix());
                        originalState.postConcat(matrix);
                        decorateView.setMatrix(originalState);
                        decorateView.postInvalidate();
                    }
                }
            }
        }
    }

    // Switches the flipper to the page of the given mode; the slide direction depends on the page shown now.
    public void showPanel(int mode) {
        if (viewFlipper != null) {
            // highlightButton(0) runs first. Modes 1 to 8 then call it again with their own
            // number, and mode 10 calls it with -1.
            highlightButton(0);
            int current = viewFlipper.getDisplayedChild();
            // hideAllPanels is skipped while page 1 is showing.
            if (current != 1) {
                hideAllPanels();
            }
            if (mode == 0) {
                if (current == 0) {
                } else {
                    viewFlipper.setInAnimation(inAnimation);
                    viewFlipper.setOutAnimation(fadeInAnimation);
                    viewFlipper.setDisplayedChild(0);
                }
            } else if (mode == 1) {
                highlightButton(1);
                if (current == 1) {
                } else {
                    if (current == 0) {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    } else {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    }
                    viewFlipper.setDisplayedChild(1);
                }
            } else if (mode == 2) {
                highlightButton(2);
                if (current == 2) {
                } else {
                    if (current == 0 || current == 1) {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    } else {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    }
                    viewFlipper.setDisplayedChild(2);
                }
            } else if (mode == 3) {
                highlightButton(3);
                if (current == 3) {
                } else {
                    if (current == 10) {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    }
                    viewFlipper.setDisplayedChild(3);
                }
            } else if (mode == 4) {
                highlightButton(4);
                if (current == 4) {
                } else {
                    if (current == 0) {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    } else {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    }
                    viewFlipper.setDisplayedChild(4);
                }
            } else if (mode == 5) {
                highlightButton(5);
                if (current == 5) {
                } else {
                    if (current < 5) {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    } else {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    }
                    viewFlipper.setDisplayedChild(5);
                }
            } else if (mode == 6) {
                highlightButton(6);
                if (current == 6) {
                } else {
                    if (current < 6) {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    } else {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    }
                    viewFlipper.setDisplayedChild(6);
                }
            } else if (mode == 7) {
                highlightButton(7);
                if (current == 7) {
                } else {
                    if (current < 7) {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    } else {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    }
                    viewFlipper.setDisplayedChild(7);
                }
            } else if (mode == 8) {
                highlightButton(8);
                if (current == 8) {
                } else {
                    if (current < 8) {
                        viewFlipper.setInAnimation(fadeAnimation);
                        viewFlipper.setOutAnimation(this.fadeOutAnim);
                    } else {
                        viewFlipper.setInAnimation(inAnimation);
                        viewFlipper.setOutAnimation(fadeInAnimation);
                    }
                    viewFlipper.setDisplayedChild(8);
                }
            }
            // Mode 10 is shown on flipper page 9.
            if (mode == 10) {
                highlightButton(-1);
                if (current == 10) {
                } else {
                    viewFlipper.setInAnimation(fadeAnimation);
                    viewFlipper.setOutAnimation(this.fadeOutAnim);
                    viewFlipper.setDisplayedChild(9);
                }
            }
        }
    }
    public static boolean isGridLocked = false;
    public Bitmap bitmaps[];
    public CollageBitmapHolder bitmapHolder;
    public CollageLayout collageLayout;
    public int currentMode;

}
