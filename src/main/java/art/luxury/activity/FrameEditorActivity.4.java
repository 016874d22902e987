package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import e.m.a.n_2;

import core.app.analytics.Analytics;
import core.app.feature.brush.BrushFragment;
import core.app.feature.crop.CropFragment;
import app.view.matrix.MatrixImageView;
import core.app.feature.echo.TextController;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import core.app.feature.frame.StickerController;
import core.app.feature.frame.StickerView;
import app.ui.watermark.WatermarkProvider;
import app.filter.ui.EffectFragment;
import app.filter.ui.FilterFragment;
import app.filter.ui.StickerFragment;
import core.app.save.SaveHelper;
import core.app.util.AdController;
import core.app.util.DisplayUtils;
import core.app.widget.text.InstanceStateHelper;
import luxury.art.baby.photo.art.R;
import sdk.common.core.base.ads.AdManager;
import sdk.common.core.base.sticker.effect.EffectParams;
import sdk.common.core.base.sticker.transform.TransformTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// This class places overlay graphics (such as frames, stickers, and watermarks)
// on existing Bitmap objects.

@TargetApi(13)
public class FrameEditorActivity extends e.m.a.c_2 implements ShopHostCallback {

    // Debugging
    public String logTag = "Editor";

    // When false, the save and cancel buttons never take the pending-edit path
    public boolean autoCloseEditor = true;

    /**
     * Both fields refer to this activity and are passed where a host or context is needed.
     */
    public e.m.a.c_2 hostActivity = this;
    public Context appContext = this;

    public StickerController stickerController;

    // Fragment in the effect container; receives clicks not handled here
    public EffectFragment blurEffectManager;

    // Passed to the echo effect views
    public AdController adManager;

    // Tool panels
    public ViewFlipper viewFlipper;
    public FrameLayout stickerLayer;

    // Blur eraser view
    public EditorView blurEraserView;

    public Bitmap blurBitmap, colorSplashBitmap, defaultBitmap, originalBitmap;
    /**
     * With the default value 2, tools use originalBitmap while it is not recycled.
     */
    public int bitmapSource = 2;

    public Matrix matrixB = new Matrix();

    public EffectParams currentEffect;

    // Container for the text fragment
    public int containerId = R.id.pip_text_view_fragment_container;

    // Index of the highlighted tool button, -1 when none
    public int noIndex = -1;

    public FrameLayout blurContainer;

    // Manages text editing and display
    public InstanceStateHelper mediaProcessor;

    // Fragment that manages bitmap crop selection
    public CropFragment overlayHelper;

    // Brush fragment
    public BrushFragment shapeController;

    public StickerFragment bottomToolBar;
    public Button[] toolButtons;

    // Watermark management
    public RecyclerView stickerRecycler2;
    public LinearLayoutManager stickerLayoutManager;
    public int selectedIndex;
    public List<ListItem> stickerList;
    /**
     * Kept index-aligned with editorLayers by selectFrameByName.
     */
    public List<String> assetNames = new ArrayList<>();
    public Bitmap pipBitmap;
    public View pipOverlayView, textOverlay, overlayView;

    public boolean isBusy = false;
    public boolean isProcessing = false;
    /**
     * layerMode and minLayers double as save request codes.
     */
    public int layerMode = 4;
    public int maxLayers = 5;
    public int minLayers = 3;

    // Echo effect list
    public TextController textController;
    public RecyclerView layerRecycler;

    public List<ListItem> editorLayers = new ArrayList<>();
    public RelativeLayout eraserEditLayout;
    public LinearLayout bottomPanel;
    public RelativeLayout adjustPanel;
    public FilterFragment adjustFragment;

    public RecyclerView layerRecycler2;

    // Frame List
    public List<ListItem> frameItems = new ArrayList<>();
    public boolean isSaved = false;

    public LinearLayout effectsPanel;

    // View flipper animations
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public Animation fadeAnimation;
    public Animation animation;

    public StickerView activeSticker;
    public StickerView lastSticker;

    public ArrayList<View> filterViews = new ArrayList<>();
    /**
     * Echo mode of the last clicked item, one more than its list position.
     */
    public int counter = 0;
    /**
     * Baseline sticker alpha; the echo callback changes it only around one addBitmapSticker call.
     */
    public float defaultAlpha = 0.4f;

    // Icons of the tool buttons when not selected
    public static final int[] frameColors;

    // Icons of the tool buttons when selected
    public static final int[] toolIconsSelected;

    /**
     * Both fields start from the same source. Later tools read originalBitmap while it is usable
     * and fall back to defaultBitmap.
     */
    public final void setSourceBitmap(Bitmap bitmap) {
        defaultBitmap = Bitmap.createBitmap(bitmap);
        originalBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * The first asset name that contains filterName wins, since contains is a substring test. An
     * empty filterName matches index 0. With no match, frameItems and the list stay unchanged.
     */
    public final void selectFrameByName(String filterName) {
        int selectedIndex = -1;

        for (int i = 0; i < assetNames.size(); i++) {
            if (assetNames.get(i).contains(filterName)) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex != -1) {
            // assetNames and editorLayers are read with the same index, so editorLayers must be at
            // least as long as the matched position.
            frameItems = loadFrames(assetNames.get(selectedIndex), editorLayers.get(selectedIndex).getData());
            loadPatternList(frameItems, false);
        }
    }

    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * Called when a new child is added to a parent view.
         *
         * @param parent the view in which a child was added
         * @param child  the new child view added in the hierarchy
         */
        @Override
        public void onChildViewAdded(View parent, View child) {

            if (child instanceof DecorateView) {
                DecorateView curTextView = (DecorateView) child;

                // Only DecorateView children get the listener. Each time a touch ends, the touched
                // target receives the current combined matrix so it stays aligned with the image.
                curTextView.setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                    @Override
                    public void onTouchUp(TransformTarget attacher) {
                        attacher.applyMatrix(getCombinedMatrix());
                    }
                });
            }
        }

        /**
         * Called when a child is removed from a parent view.
         *
         * @param parent the view from which the child was removed
         * @param child  the child removed from the hierarchy
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Do nothing
        }
    }

    /**
     * Asks the media scanner to scan a single file.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * connect is asynchronous; the scan starts in onMediaScannerConnected, and the connection
         * is closed once that single file is done.
         */
        public MediaScanner(Context context, File file, String bitmapType) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        // The mime type is left unset, so the scanner infers it
        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    // Sets up the watermark views and list
    public final void initViews() {
        pipOverlayView = findViewById(R.id.addTextWaterMarkView);
        stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // Watermark view container
        overlayView = findViewById(R.id.imvNone);
        textOverlay = findViewById(R.id.watermarkView);

        // Load watermark list
        stickerRecycler2 = findViewById(R.id.recyclerView_Watermark);
        stickerRecycler2.setLayoutManager(stickerLayoutManager);

        stickerList = WatermarkProvider.createWatermarkItems(hostActivity);

        setupWatermarkList();
    }

    // Opens the sticker panel, optionally on the page of the given sticker type
    public final void showStickerPanel(String stickerType) {

        // Determine which sticker page to load
        if (bottomToolBar != null && !DisplayUtils.isEmpty(stickerType)) {
            // The page index is read before the adapters are cleared, then that page is selected.
            int index = bottomToolBar.loadStickerList(stickerType);
            bottomToolBar.clearAdapters();
            bottomToolBar.selectPage(index);
        }

        // Bring sticker panel to front
        showPanel(3);

        // Update button selection
        selectedIndex = R.id.button_pip_sticker;

        // Analytics
        Analytics.logEvent(this, "Frame-Sticker");
    }

    public final void initEchoList() {
        // Echo mode list view
        layerRecycler = findViewById(R.id.reEcho);

        textController = new TextController();
        textController.setOnItemClickListener(position -> {
            textController.setSelectedPosition(position);

            // Without pipBitmap a click only moves the list selection.
            if (pipBitmap != null) {
                final MatrixImageView textView = new MatrixImageView(this, pipBitmap, adManager);
                stickerLayer.addView(textView);
                textView.bringToFront();

                // Modes start at 1, so list position 0 gives mode 1.
                counter = position + 1;
                textView.setMode(counter);
                // The callback removes the temporary view and the selected sticker. It then sets
                // defaultAlpha for the echo mode just before addBitmapSticker and restores 0.4
                // afterwards, so only this sticker gets the mode's alpha. For example, position 4
                // gives mode 5 and alpha 1, and position 19 gives mode 20 and alpha 0.3.
                textView.setListener(bitmap -> {

                    stickerLayer.removeView(textView);
                    stickerLayer.removeView(getSelectedSticker());
                    if (counter == 5 || counter == 13 || counter == 16 || counter == 17 || counter == 18 || counter == 19) {
                        defaultAlpha = 1f;
                    } else if (counter == 6 || counter == 7) {
                        defaultAlpha = 0.65f;
                    } else if (counter == 20) {
                        defaultAlpha = 0.3f;
                    } else {
                        defaultAlpha = 0.55f;
                    }
                    addBitmapSticker(bitmap, true);
                    defaultAlpha = 0.4f;
                });
            }
        });

        layerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        layerRecycler.setAdapter(textController);
    }

    public void pickImage(int requestCode) {

        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            // The chooser lets the user pick any image source; requestCode identifies the result
            // when it returns.
            startActivityForResult(Intent.createChooser(pickIntent,
                    "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {

            // Notify user that no suitable image picker is installed
            Toast toast = Toast.makeText(this,
                    getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    // Opens SaveAndShareActivity for the saved file
    public void openSaveAndShare(final String filePath) {

        // The share screen opens only after the ad callback runs, and only when filePath is
        // non-null.
        AdManager.showAd(this, () -> {
            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
            if (filePath != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", filePath);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    // Opens ShopActivity
    public void openShop(int requestCode) {

        // Launch shop with given request code
        Intent shopIntent = new Intent(this, ShopActivity.class);
        // The request code goes both into the extras and into the result routing.
        shopIntent.putExtra("request", requestCode);
        startActivityForResult(shopIntent, requestCode);
    }

    /**
     * The request code picks the analytics event. The current minLayers value (3) logs
     * "Frame-SaveNormal", layerMode (4) logs "Frame-SaveQuit", and any other code logs nothing.
     */
    public void onSaveClicked(int requestCode) {
        ImageLoadTask imageLoadTask = new ImageLoadTask(null);
        imageLoadTask.execute(new Object[]{Integer.valueOf(requestCode)});

        if (requestCode == minLayers) {
            Analytics.logEvent(this, "Frame-SaveNormal");
        } else if (requestCode == layerMode) {
            Analytics.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * Any index at or past the end wraps to 0, and a negative index is passed on unchanged.
     * frameItems must hold at least one item.
     */
    public final void applyFrameIndex(int index) {
        if (index >= frameItems.size()) {
            index = 0;
        }
        loadFrameAsync(frameItems.get(index), index);
    }

    /**
     * Views are added in list order, so the last one ends up on top. Each must have no parent yet,
     * or addView throws.
     */
    public final void addAllViews() {
        for (int i = 0; i < filterViews.size(); i++) {
            stickerLayer.addView(filterViews.get(i));
        }
    }

    /**
     * Indexes 0 to 9 highlight the matching tool button and show that flipper child. Index 10
     * clears the highlight and shows child 10. Other values do nothing, and a null flipper skips
     * even the highlight.
     */
    public void showPanel(int index) {
        if (viewFlipper == null) {
            return;
        }

        int currentIndex = viewFlipper.getDisplayedChild();

        // Re-requesting the current panel only refreshes the highlight, with no animation.
        if (index == 0) {

            // Update button selection
            selectTool(0);

            // If current panel, do not update
            if (currentIndex == 0) {
                return;
            }

            setFlipAnimations(slideInAnimation, animation);
            viewFlipper.setDisplayedChild(0);

        } else if (index == 1) {

            // Update button selection
            selectTool(1);

            // If current panel, do not update
            if (currentIndex == 1) {
                return;
            }

            // Moving from panel 0 to panel 1 fades in and slides out; from any other panel it
            // slides in.
            if (currentIndex == 0) {
                setFlipAnimations(fadeAnimation, slideOutAnimation);
            } else {
                setFlipAnimations(slideInAnimation, animation);
            }

            viewFlipper.setDisplayedChild(1);

        } else if (index == 2) {

            // Update button selection
            selectTool(2);

            // If current panel, do not update
            if (currentIndex == 2) {
                return;
            }

            if (currentIndex == 10) {
                setFlipAnimations(slideInAnimation, animation);
            } else {
                setFlipAnimations(fadeAnimation, slideOutAnimation);
            }

            viewFlipper.setDisplayedChild(2);

        } else if (index == 3) {

            // Update button selection
            selectTool(3);

            // If current panel, do not update
            if (currentIndex == 3) {
                return;
            }

            if (currentIndex == 10) {
                setFlipAnimations(slideInAnimation, animation);
            } else {
                setFlipAnimations(fadeAnimation, slideOutAnimation);
            }

            viewFlipper.setDisplayedChild(3);

        } else if (index == 4) {

            // Update button selection
            selectTool(4);

            // If current panel, do not update
            if (currentIndex == 4) {
                return;
            }

            if (currentIndex == 10) {
                setFlipAnimations(slideInAnimation, animation);
            } else {
                setFlipAnimations(fadeAnimation, slideOutAnimation);
            }

            viewFlipper.setDisplayedChild(4);

        } else if (index == 5) {

            // Update button selection
            selectTool(5);

            // If current panel, do not update
            if (currentIndex == 5) {
                return;
            }

            if (currentIndex == 10) {
                setFlipAnimations(slideInAnimation, animation);
            } else {
                setFlipAnimations(fadeAnimation, slideOutAnimation);
            }

            viewFlipper.setDisplayedChild(5);

        } else if (index == 6) {

            // Update button selection
            selectTool(6);

            // If current panel, do not update
            if (currentIndex == 6) {
                return;
            }

            if (currentIndex == 10) {
                setFlipAnimations(slideInAnimation, animation);
            } else {
                setFlipAnimations(fadeAnimation, slideOutAnimation);
            }

            viewFlipper.setDisplayedChild(6);
        } else if (index == 7) {

            // Update button selection
            selectTool(7);

            // If current panel, do not update
            if (currentIndex == 7) {
                return;
            }

            if (currentIndex == 10) {
                setFlipAnimations(slideInAnimation, animation);
            } else {
                setFlipAnimations(fadeAnimation, slideOutAnimation);
            }

            viewFlipper.setDisplayedChild(7);

        } else if (index == 8) {

            // Update button selection
            selectTool(8);

            // If current panel, do not update
            if (currentIndex == 8) {
                return;
            }

            setFlipAnimations(slideInAnimation, animation);

            viewFlipper.setDisplayedChild(8);

        } else if (index == 9) {

            // Update button selection
            selectTool(9);

            if (currentIndex == 8) {
                return;
            } else {
                setFlipAnimations(slideInAnimation, animation);
            }

            viewFlipper.setDisplayedChild(9);

        } else if (index == 10) {

            // Update button selection
            selectTool(-1);

            // Do not update if panel is current
            if (currentIndex == 10) {
                return;
            }

            // Transition toward no editor view
            setFlipAnimations(fadeAnimation, slideOutAnimation);
            viewFlipper.setDisplayedChild(10);
        }
    }

    public void setFragmentVisible(boolean visible) {
        // Each transaction runs only when the fragment's own check allows it. The effect container
        // is brought to front in either case.
        if (visible && blurEffectManager.R()) {
            n_2 ft = g().a();
            ft.e(blurEffectManager);
            ft.b();
        }
        if (!visible && blurEffectManager.Z()) {
            n_2 ft = g().a();
            ft.c(blurEffectManager);
            ft.b();
        }

        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public final void showBrushFragment() {
        FrameLayout motionContainer = findViewById(R.id.motion_fragment_container);
        motionContainer.bringToFront();

        // An existing fragment found by tag is reused. The listener is set again each time so
        // callbacks reach this activity.
        shapeController = (BrushFragment) g().a("brushFragment");
        if (shapeController == null) {
            shapeController = BrushFragment.newInstance();
        }
        shapeController.setListener(new BrushFragment.BrushListener() {
            @Override
            public void onApply(Bitmap newBitmap) {

                blurEraserView.setBlurEraserBitmap(newBitmap);

                n_2 trans = g().a();
                trans.d(shapeController);
                trans.a();

                refreshCanvas(FrameEditorActivity.this);
            }

            @Override
            public void onClose() {

                n_2 trans = g().a();
                trans.d(shapeController);
                trans.a();
            }
        });
        // originalBitmap is used only when it is non-null, not recycled, and bitmapSource is 0 or
        // 2. Otherwise defaultBitmap is passed.
        shapeController.setBitmap(originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2) ? originalBitmap : defaultBitmap);
        shapeController.setBitmap(originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2) ? originalBitmap : defaultBitmap);
        shapeController.m(getIntent().getExtras());

        n_2 trans = g().a();
        trans.a(R.id.motion_fragment_container, shapeController, "brushFragmemt");
        trans.b();
    }

    /**
     * toolButtons, frameColors and toolIconsSelected must stay index-aligned. The old highlight is
     * restored before the new one is set, and an index of -1 only clears the old highlight.
     */
    public final void selectTool(int index) {

        // Load button array if needed
        if (toolButtons == null) {
            initToolButtons();
        }

        // Disable previous selection (if necessary)
        if (noIndex >= 0) {
            toolButtons[noIndex].setCompoundDrawablesWithIntrinsicBounds(null, e.i.e.a.c(this, frameColors[noIndex]), null, null);
            toolButtons[noIndex].setTextColor(e.i.e.a.a(this, R.color.main_title_text));
        }

        // Enable current selection if in bounds
        if (index >= 0 && index < toolIconsSelected.length) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, e.i.e.a.c(this, toolIconsSelected[index]), null, null);
            toolButtons[index].setTextColor(e.i.e.a.a(this, R.color.colorAccent));
        }

        // Update the global index
        noIndex = index;
    }

    /**
     * The fragment is created, given the intent extras and added only once. Later calls reuse it
     * by tag and only refresh its listener and bitmap.
     */
    public void showCropFragment() {
        FrameLayout cropContainer = findViewById(R.id.crop_fragment_container);
        cropContainer.bringToFront();

        overlayHelper = (CropFragment) g().a("crop_fragment");
        if (overlayHelper == null) {
            overlayHelper = new CropFragment();
            overlayHelper.setListener(pipListener);
            overlayHelper.setBitmap(originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2) ? originalBitmap : defaultBitmap);
            overlayHelper.m(getIntent().getExtras());

            n_2 trans = g().a();
            trans.a(R.id.crop_fragment_container, overlayHelper, "crop_fragment");
            trans.b();
        } else {
            overlayHelper.setListener(pipListener);
            overlayHelper.setBitmap(originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2) ? originalBitmap : defaultBitmap);
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    public void myClickHandler(View view) {

        // Finish sticker editing
        finishStickerEdit(false);
        if (activeSticker != null) {
            activeSticker.setViewSelected(false);
        }

        int id = view.getId();

        // selectedIndex holds the view id of the button whose panel is open, or -1. Tapping that
        // same button again takes the else branch and closes the panel. Buttons that set -1 always
        // reopen on the next tap.
        if (selectedIndex != id) {
            if (id == R.id.button_frame_overlay) {
                showPanel(10);
                selectedIndex = -1;
                showFrameImageFragment();
                return;
            } else if (id == R.id.button_overlay) {
                showPanel(8);
                selectedIndex = id;
                return;
            } else if (id == R.id.button_pip_sticker) {
                setImages(0, null, null);
                showPanel(3);
                selectedIndex = id;
                Analytics.logEvent(this, "Frame-Sticker");
                blurEraserView.saveMatrix();
                return;
            } else if (id == R.id.button_pip_text) {
                // Hide children
                showPanel(10);
                selectedIndex = -1;

                // Launch text sticker fragment
                if (mediaProcessor != null) {
                    mediaProcessor.addText(hostActivity, stickerLayer, containerId);
                }

                Analytics.logEvent(this, "Frame-Text");
                return;
            } else if (id == R.id.button_pip_adj) {
                showPanel(10);
                applyStickerLayer();
                selectedIndex = -1;

                Analytics.logEvent(this, "Frame-Adjustment");
                return;
            } else if (id == R.id.button_pip) {
                // Bring first-level panel to front
                showPanel(1);
                selectedIndex = id;

                Analytics.logEvent(this, "Frame-FrameBtn");
                return;
            } else if (id == R.id.button_save_pip_image) {

                if (!autoCloseEditor) {
                    isBusy = false;
                }

                // Finish the pending edit instead of saving
                if (isBusy) {
                    // The matrix is reset before the flag is cleared and the views are removed.
                    blurEraserView.resetMatrix();
                    isBusy = false;

                    removeFilterViews();
                    refreshBlur(true);
                    return;
                }

                // minLayers is the same code that onSaveClicked maps to the normal-save event.
                SaveHelper.requestSave(this, minLayers);
                return;
            } else if (id == R.id.button_cancel_pip_image) {
                if (!autoCloseEditor) {
                    isBusy = false;
                }
                // A pending edit is reset in place. Only when nothing is pending does cancel ask
                // about discarding.
                if (isBusy) {
                    blurEraserView.resetMatrix();
                    resetEditor();
                } else {
                    showDiscardDialog();
                }
                return;
            } else if (id == R.id.button_pip_layout) {
                showPanel(2);
                selectedIndex = id;
                Analytics.logEvent(this, "Frame-Tool");
                return;
            } else if (id == R.id.button_straighten_rotate_left) {
                // The scale codes follow the buttons: 3 rotates left, 2 rotates right, 5 flips
                // horizontally and 4 flips vertically.
                blurEraserView.setScaleMatrix(3);
                return;
            } else if (id == R.id.button_straighten_rotate_right) {
                blurEraserView.setScaleMatrix(2);
                return;
            } else if (id == R.id.button_straighten_flip_horizontal) {
                blurEraserView.setScaleMatrix(5);
                return;
            } else if (id == R.id.button_straighten_flip_vertical) {
                blurEraserView.setScaleMatrix(4);
                return;
            } else if (id == R.id.button_pip_crop) {
                showPanel(10);
                showCropFragment();
                selectedIndex = -1;
                Analytics.logEvent(this, "Frame-Crop");
                return;
            } else if (id == R.id.button_pip_blur) {
                openBlurEffect();
                return;
            } else if (id == R.id.button_pip_brush) {
                showBrushFragment();
                return;
            } else if (id == R.id.button_pip_blender) {
                showPanel(4);
                selectedIndex = id;
                return;
            } else if (id == R.id.btn_sticker_shop) {
                // 2311 is the request code the shop result comes back with.
                openShop(2311);
                return;
            } else if (id == R.id.button_pip_cut) {
                showPanel(10);
                selectedIndex = -1;
                // Request code 9 marks the picked image for the cut result.
                pickImage(9);
                return;
            } else if (id == R.id.button_pip_dispersion) {
                showPanel(10);
                selectedIndex = -1;
                return;
            } else if (id == R.id.button_pip_motion) {
                resetPipSelection();
                return;
            } else if (id == R.id.button_pip_watermark) {
                showPanel(6);
                selectedIndex = id;
                return;
            } else if (id == R.id.button_pip_pip) {
                showPipFragment();
                return;
            } else if (id == R.id.button_pip_glitch) {
                showGlitchFragment();
                return;
            } else if (id == R.id.button_pip_color) {
                openColorSplash();
                return;
            } else if (id == R.id.button_pip_blur_effect) {
                showEffectFragment();
                return;
            } else if (id == R.id.btn_sticker_echo) {
                showPanel(9);
                selectedIndex = id;
                return;
            } else {

                // Let the visible effect fragment handle other clicks
                if (blurEffectManager != null && blurEffectManager.Z()) {
                    blurEffectManager.myClickHandler(view);
                }
                return;
            }
        } else {
            // Clicking the selected button again closes its panel
            showPanel(10);
            selectedIndex = -1;
        }
    }

}
