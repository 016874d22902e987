package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.textsticker.DecorateView;

import collage.app.background.CollageBitmapHolder;
import collage.app.decor.color.ColorChangeCallback;
import collage.app.decor.text.InstanceStateHelper;
import collage.app.grid.CollageLayout;
import app.shop.model.ShopHostCallback;
import collage.app.sticker.shop.StickerController;
import collage.app.util.ActivityUtils;
import collage.app.util.BitmapLoader;
import luxury.art.baby.photo.art.R;
import photo.editor.lib.core.ads.AdCallback;
import photo.editor.lib.core.ads.AdManager;
import photo.editor.lib.core.collage.cell.CellItem;
import photo.editor.lib.core.collage.effect.BitmapUtils;
import photo.editor.lib.core.collage.effect.EffectParams;
import photo.editor.lib.core.collage.layout.GridPatterns;
import photo.editor.lib.core.collage.palette.ColorPalette;
import photo.editor.lib.core.collage.sticker.StickerItem;
import photo.editor.lib.core.collage.style.CollageStyle;
import photo.editor.lib.core.task.AsyncTaskBase2;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements ShopHostCallback, View.OnClickListener {

    public LinearLayout bottomBar2;
    public Button cancelButton3;


    public boolean isLocked = false;
    public Bitmap sourceBitmap = null, currentBitmap = null;
    public NinePatchDrawable borderDrawable;
    public EffectParams[] filters;
    public Context context = this;
    public ColorListPicker colorPicker;
    public CollageView collageView;
    public RelativeLayout bottomBar;


    public int selectedPosition = -1;
    public CollageLayout collageLayout;
    public Bitmap[] bitmaps;
    public int canvasPadding;
    public int canvasHeight;
    public ViewGroup contextMenu;
    public View controlsView, dividerView;
    /**
     * Static, so the lock state is shared across instances and kept while the process lives.
     */
    public static boolean isGridLocked = false;
    public FrameLayout stageFrame;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public InstanceStateHelper dialogHelper;
    public FrameLayout stickerContainer;
    public StickerController collageHelper2;
    public ArrayList<CollageItemView> collageViews = new ArrayList<CollageItemView>();
    public Activity activity = this;
    public e.m.a.c_2 activityRef = this;
    public ViewFlipper viewFlipper;
    public boolean busy = false;
    public boolean flagFitted = false;
    public SeekBar eraserSizeBar;
    public Button backButton;

    /**
     * Confirming the reset re-applies the pieces to the active cell and clears the toggle button's
     * selected state.
     */
    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int iFilterWidth = collageView.activeCell;
            CollageView.applyPieces(collageView, iFilterWidth, canvasPadding, canvasPadding);
            getToggleButton(CollageArtActivity.this).setSelected(false);
        }
    }


    /**
     * Does nothing beyond the dialog's own dismissal on a button press.
     */
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

    }


    public class CollageView extends View {

        public Bitmap fullBitmap;
        public RectF contentRect;
        public int activeIndex;
        public float dragOffsetX;
        public float dragOffsetY;
        public float lastTouchX;
        public float cellHeight;
        public Bitmap[] bitmaps;
        public int cellWidth;
        public int cellHeight2;
        public boolean isAnimating;
        public Bitmap overlayBitmap;
        public Bitmap background;
        public int lastSelected;
        public BitmapUtils bitmapProcessor;
        public float[] activeMatrixValues;
        public CellItem selectedCell;


    }

    /**
     * Writes the collage to a file in the background, then saves, shares, opens the share screen
     * or closes, depending on the action code.
     */
    public class ExportTask extends AsyncTaskBase2<Object, Object, Object> {

        public String finalPath = null;
        // 0 = save, 1 = share, 3 = open the share screen, 4 = save and close
        public int actionType = 0;


        @Override
        public Object doInBackground(Object... params) {
            if (params != null)
                actionType = (int) params[0];
            finalPath = CollageView.formatCell(collageView, canvasPadding, canvasHeight);
            return null;
        }

        @Override
        public void onPreExecute() {
            // This is paired with the dismiss call that opens onPostExecute, which runs on every
            // branch.
            getStickerManager(CollageArtActivity.this).show();

        }

        @Override
        public void onPostExecute(Object aVoid) {
            getStickerManager(CollageArtActivity.this).dismiss();
            if (actionType == 0 || actionType == 4) {
                super.onPostExecute(aVoid);
                Toast t = Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                t.show();
                new MediaScanner(getApplicationContext(), new File(finalPath), null);

                // Save-and-close finishes only after the toast and the scan have been started.
                if (actionType == 4) {
                    finish();
                }
            } else if (actionType == 1) {
                super.onPostExecute(aVoid);
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The send intent is started as a new task.
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setType("image/jpeg");
                    // Nothing is started when the export produced no path.
                    if (finalPath != null) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(finalPath)));
                        startActivity(sendIntent);
                    }
                } catch (Exception e) {
                    Toast t = Toast.makeText(context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
            } else if (actionType == 3) {
                // The save-and-share screen is opened only after the ad is closed, with request
                // code 1543 and the file path under "KEY_CHOOSE".
                AdManager.showAd(CollageArtActivity.this, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent shopActivity = new Intent(context, SaveAndShareActivity.class);
                        if (finalPath != null) {
                            Bundle dataBd = new Bundle();
                            dataBd.putString("KEY_CHOOSE", finalPath);
                            shopActivity.putExtras(dataBd);
                            startActivityForResult(shopActivity, 1543);
                        }
                    }
                });
            }
            // This scan runs for every action type, after the branch-specific work above.
            new MediaScanner(getApplicationContext(), new File(finalPath), null);
        }
    }

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection scanner;
        public String filePath;
        public String mimeType;

        public MediaScanner(Context context, File imageFile, String mimeType) {
            filePath = imageFile.getAbsolutePath();

            scanner = new MediaScannerConnection(context, this);
            // The connection is asynchronous; construction only starts it.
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
     * Decodes the chosen photos off the main thread, then builds the collage stage, panels and
     * restored decorations on the main thread.
     */
    public class PhotoLoadTask extends AsyncTaskBase2<Bundle, Void, Void> {
        public Bundle params;
        public int photosAmount;
        public Bundle bundle;

        public View.OnClickListener clickListener;

        public PhotoLoadTask setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        @Override
        public Void doInBackground(Bundle... args) {

            // Two bundles are expected: the first holds the launch options, the second may be null
            // and decides below whether texts and stickers are restored.
            params = args[0];
            bundle = args[1];
            busy = params.getBoolean("is_scrap_book", false);
            flagFitted = params.getBoolean("is_shape", false);
            setEditingText(CollageArtActivity.this, params.getBoolean("is_square_collage", false));
            long[] selectedImages = params.getLongArray("photo_id_list");
            int[] imageOrientations = params.getIntArray("photo_orientation_list");
            photosAmount = 0;
            if (selectedImages != null) {
                photosAmount = selectedImages.length;
                int orientation;
                bitmaps = new Bitmap[photosAmount];
                // The target size is computed as if there were at least three photos, so one or
                // two photos decode no larger than three would; for example 2 photos use gridSize
                // 3 and 5 photos use 5.
                int gridSize = photosAmount < 3 ? 3 : photosAmount;
                int imageDimension = BitmapLoader.getTargetSize(context, gridSize, 1500f);
                int errorCount = 0;
                for (int i = 0; i < photosAmount; i++) {
                    // When photo_id_list is present, photo_orientation_list must be too, with at
                    // least as many entries, or this indexing fails.
                    orientation = imageOrientations[i];
                    Bitmap bitmapMatrix = BitmapLoader.loadPhoto(context, selectedImages[i], orientation, imageDimension, busy);
                    if (bitmapMatrix != null) {
                        bitmaps[i] = bitmapMatrix;
                    } else {
                        errorCount++;
                    }

                }
                // drop the photos that could not be decoded
                if (errorCount > 0) {
                    // Surviving photos keep their relative order; for example 4 requested with 1
                    // failure gives an array of 3. If every photo fails, photosAmount becomes 0
                    // and onPostExecute shows the error and finishes.
                    Bitmap[] validPhotos = new Bitmap[(photosAmount - errorCount)];
                    int j = 0;
                    for (int i = 0; i < photosAmount; i++) {
                        if (bitmaps[i] != null) {
                            validPhotos[j] = bitmaps[i];
                            j++;
                        }
                    }
                    photosAmount = validPhotos.length;
                    bitmaps = validPhotos;
                }
            } else {
                String imagePath = params.getString("selected_image_path");
                if (imagePath != null) {
                    photosAmount = 1;
                    bitmaps = new Bitmap[photosAmount];
                    int gridSize = photosAmount < 3 ? 3 : photosAmount;
                    int initialPreviewSize = BitmapLoader.getTargetSize(context, gridSize, 1500f);
                    bitmaps[0] = BitmapLoader.loadFile(imagePath, initialPreviewSize, busy);
                    if (imageOrientations != null) {
                        bitmaps[0] = BitmapLoader.rotate(bitmaps[0], imagePath, imageOrientations[0]);
                    }
                }
            }
            // One EffectParams per photo, index-aligned with bitmaps; when no photo was loaded
            // this array is empty.
            filters = new EffectParams[photosAmount];
            for (int i = 0; i < filters.length; i++) {
                filters[i] = new EffectParams();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            getStickerManager(CollageArtActivity.this).dismiss();
            // Zero photos covers both an empty load and the case where neither an id list nor a
            // path was given.
            if (photosAmount > 0) {
                if (!busy) {
                    // The saved lock state is only read outside scrapbook mode; the current static
                    // value is the fallback when nothing is stored.
                    isGridLocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_grid_locked2", isGridLocked);
                    updateLockButton();
                }
                int[][] layouts = GridPatterns.patterns;
                // GridPatterns.patterns is indexed by photo count minus one, so it needs an entry
                // for every count that can reach here; 4 photos use patterns[3].
                int[] layout = layouts[bitmaps.length - 1];
                // This compares array references, not contents, so the pattern is only replaced
                // and the layout only refreshed when a different pattern array is chosen.
                if (layout != collageLayout.currentPattern) {
                    collageLayout.setPattern(layouts[bitmaps.length - 1]);
                    collageLayout.refresh();
                }
                // Scrapbook mode alone loads the two control icons and the shadow nine-patch.
                if (busy) {
                    sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                    currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
                }
                if (busy)
                    borderDrawable = (NinePatchDrawable) e.i.e.a.c(context, R.drawable.shadow_7);

                collageView = new CollageView(context, canvasPadding, canvasHeight);
                bottomBar = (RelativeLayout) findViewById(R.id.collage_main_layout);
                setStageFrame(CollageArtActivity.this, new FrameLayout(context));
                getStageFrame(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(canvasPadding, canvasHeight));
                getStageFrame(CollageArtActivity.this).setDrawingCacheEnabled(true);
                // Each bringToFront call lifts a view above its siblings, so the order of these
                // calls sets the final stacking: views brought forward later end up covering
                // earlier ones.
                getStageFrame(CollageArtActivity.this).bringToFront();
                bottomBar.addView(collageView);
                bottomBar.addView(getStageFrame(CollageArtActivity.this));

                setFadeInAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_top_bottom_for_start));
                setFadeOutAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_top_bottom_for_exit));
                setSlideOutAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_top_for_start));
                setSlideInAnim(CollageArtActivity.this, AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_top_for_exit));

                collageView.setOnClickListener(clickListener);
                if (photosAmount == 1) {
                    refreshCollage(CollageArtActivity.this);
                } else {
                    setTextDefaultSize(CollageArtActivity.this, 0);
                }
                if (busy) {
                    resetLayout(CollageArtActivity.this);
                }

                // The flag read here was stored from is_square_collage in doInBackground.
                if (isEditingText(CollageArtActivity.this)) {
                    CollageStyle.cornerRadius = 0.0F;
                    collageView.setPage(1);
                }
                FrameLayout shopSticker = (FrameLayout) findViewById(R.id.fml_collage_sticker_shop_container);
                ViewGroup.LayoutParams layoutParams = shopSticker.getLayoutParams();
                // The shop container gets its height before showShopFragment runs, so the fragment
                // is attached to an already-sized panel.
                layoutParams.height = ActivityUtils.getPanelHeight();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                shopSticker.setLayoutParams(layoutParams);
                showShopFragment();
                stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
                stickerContainer.bringToFront();

                findViewById(R.id.collage_footer_container).bringToFront();

                if (viewFlipper == null) {
                    viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
                }
                viewFlipper.bringToFront();

                findViewById(R.id.collage_header).bringToFront();
                findViewById(R.id.rlt_collage_decoration).bringToFront();

                contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
                contextMenu.bringToFront();
                controlsView = findViewById(R.id.select_image_swap);
                controlsView.bringToFront();
                // INVISIBLE rather than GONE keeps these views' space in the layout while they are
                // hidden.
                controlsView.setVisibility(View.INVISIBLE);
                dividerView = findViewById(R.id.select_image_filter);
                dividerView.bringToFront();
                dividerView.setVisibility(View.INVISIBLE);

                // The listener is registered before the restore at the end of this method, so
                // DecorateViews re-added from the saved state also get the touch-up callback.
                stickerContainer.setOnHierarchyChangeListener(new HierarchyListener());

                colorPicker = (ColorListPicker) findViewById(R.id.line_color_picker);
                colorPicker.setColors(ColorPalette.colors);
                colorPicker.setSelectedColor(Color.WHITE);
                colorPicker.setOnColorChangedListener(new ColorChangeListener());
                findViewById(textContainerId).bringToFront();
                dialogHelper = new InstanceStateHelper();
                findViewById(stickerContainerId).bringToFront();
                collageHelper2 = new StickerController();

                // restore the text and sticker fragments after a recreation
                if (bundle != null) {
                    dialogHelper.restoreTexts(activityRef, stickerContainer, textContainerId);
                    collageHelper2.restoreStickers(activityRef, stickerContainer);
                }

            } else {
                Toast t = Toast.makeText(context, R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                t.show();
                finish();
            }


        }

        @Override
        public void onPreExecute() {
            getStickerManager(CollageArtActivity.this).show();

        }

        public class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {

            @Override
            public void onChildViewAdded(View baseView, View child) {
                if (child instanceof DecorateView) {
                    ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUp() {
                        @Override
                        public void onTouchUp(StickerItem stickerItem) {
                            Matrix m = getStickerMatrix();
                            if (m != null) {
                                stickerItem.setMatrix(m);

                            }
                        }
                    });
                }

            }

            @Override
            public void onChildViewRemoved(View baseView, View child) {

            }
        }


        public class ColorChangeListener implements ColorChangeCallback {
            @Override
            public void onColorChanged(int color) {
                // The line color is a static shared by every collage drawn in the process; the
                // view is redrawn only if it has been created.
                CollageStyle.lineColor = color;
                View view = collageView;
                if (view != null)
                    view.invalidate();
            }
        }
    }




    public class ImageSourceListener implements CollageBitmapHolder.PatternSelectListener {
        @Override
        public void onPatternCleared() {
            // Mode 0 is set when the pattern is cleared, and mode 1 after an image has been
            // applied.
            collageView.layoutMode = 0;
        }


        @Override
        public void onColorSelected(int color) {
            collageView.applyBackgroundColor(color);
        }

        @Override
        public void onTextureSelected(int bgres, Bitmap bg) {
            collageView.setTexture(bgres, bg);
        }

        @Override
        public void onImageSelected(Bitmap stickerBm) {
            // A null bitmap is ignored, and isLocked records whether the collage view existed when
            // an image arrived.
            if (stickerBm != null) {
                if (collageView == null) {
                    isLocked = true;
                } else {
                    isLocked = false;
                }
                if (collageView != null && collageView.background != null) {
                    // The previous background bitmap is recycled before the view is refreshed, so
                    // it must not be used after this point.
                    collageView.background.recycle();

                }
                if (collageView != null) {
                    collageView.refreshBitmap(getTextDefaultSize(CollageArtActivity.this), false);
                    collageView.layoutMode = 1;
                    collageView.invalidate();
                }
            }

        }
    }


}
