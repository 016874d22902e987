package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textsticker.DecorateView;

import e.m.a.c_2;
import e.m.a.n_2;

import f.a.a.PermissionHelper;
import f.a.b.FrameAdapter;
import f.a.b.OverlayAdapter;
import f.a.g.a.BackgroundEraserFragment;
import f.a.g.b.ShapeFragment;
import f.a.g.c.CropFragment;
import f.a.g.f.EraserView;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import f.a.g.f.SkewView;
import f.a.g.f.StickerController;
import f.a.g.f.StickerView;
import f.a.g.g.GlitchFragment;
import app.crop.ImageCropFragment;
import app.overlay.editor.BrushFragment;
import app.filter.ui.EffectFragment;
import app.filter.ui.FilterFragment;
import app.filter.ui.FrameImageFragment;
import app.filter.ui.FullEffectFragment;
import app.filter.ui.PipFragment;
import app.filter.ui.PlaceholderFragment;
import app.filter.ui.StickerFragment;
import f.a.p.e.InstanceStateHelper;

import h.c.a.d.c.AsyncTaskBase;
import h.c.a.d.d.e.EffectParams;
import h.c.a.d.d.e.f.CameraHelper;
import h.c.a.d.d.h.StickerItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends c_2 implements ShopHostCallback {
    /**
     * Replaced by filter and effect results. onDestroy does not recycle it.
     */
    public Bitmap originalBitmap; // current working image used by adjustment fragments
    public LinearLayout bottomPanel;
    public RelativeLayout rootLayout;
    public Matrix maskMatrix;
    public Matrix imageMatrix;
    public Matrix displayMatrix;
    public EraserView eraserView;
    public StickerView activeSticker;
    public BlurEraserView blurEraserView;
    public RelativeLayout blurControlPanel;
    public Animation slideOutAnimation;
    public RelativeLayout focalZoomPanel;
    public Animation fadeAnimation;
    public SeekBar motionBlurDistanceBar;
    public SeekBar motionBlurAngleBar;
    public StickerController stickerController;
    public SeekBar focalZoomHorizontalSeekBar;
    public FrameLayout stickerLayer;
    public SeekBar focalZoomVerticalBar;
    public FrameLayout watermarkLayer;
    public CameraHelper cameraHelper;
    public Bitmap filteredBitmap;
    public InstanceStateHelper mediaProcessor;
    public BrushFragment brushController;
    public ViewFlipper viewFlipper;
    public StickerFragment bottomToolBar;
    public ImageView frameImageView;
    public FullEffectFragment blurEffectManager;
    public StickerView activeSticker2;
    public FilterFragment filterFragment;
    public SkewView skewView;
    public PlaceholderFragment effectRenderer;
    public OverlayAdapter overlayAdapter;
    public WaterMarkView watermarkView;
    public AsyncTaskBase runningTask;
    public String currentText;
    public int selectedIndex;
    public FrameImageFragment frameImageFragment;
    public GlitchFragment glitchFragment;
    public EffectFragment effectFragment;
    public CropFragment cropFragment;
    public PipFragment pipFragment;
    public ShapeFragment shapeController;
    public ImageCropFragment imageCropFragment;
    public BackgroundEraserFragment backgroundEraserController;
    public LinearLayout bottomToolPanel;
    public int activeId;
    public EffectParams currentEffect;
    public Bitmap frameBitmap;
    public Bitmap backgroundBitmap;
    public FrameAdapter frameAdapter;
    public Bitmap defaultBitmap;
    /**
     * layerMode starts between minLayerMode 3 and maxLayerMode 5.
     */
    public int layerMode = 4;
    public int maxLayerMode = 5;
    public int minLayerMode = 3;
    /**
     * Passed to mediaProcessor for back presses and state restore.
     */
    public c_2 hostActivity = this;
    /**
     * Starts at 2, which lets showEffectFragment use originalBitmap when that bitmap is usable.
     */
    public int bitmapSource = 2;
    public Matrix combinedMatrix = new Matrix();
    public int blurLevel = 0;
    public int currentPosition = 0;
    public int frameMode = -1;
    public int textFragmentContainerId = luxury.art.baby.photo.art.R.id.pip_text_view_fragment_container;
    public int selectedFrameIndex = -1;
    public boolean isBusy = false;
    public boolean skewVisible = false;
    public boolean eraserVisible = false;
    public boolean pipVisible = false;
    public boolean alphaVisible = false;
    public boolean blurVisible = false;
    public boolean autoCloseEditor = true;
    public List<ListItem> editorLayers = new ArrayList<>();
    public float defaultAlpha = 0.4F;

    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            getLoadingView(FrameEditorActivity.this).showLoading();
        }

        @Override
        public Bitmap doInBackground(Void[] voidArr) {

            // Runs on the AsyncTask worker thread, so renderBitmap must not touch views; the
            // loading indicator is shown and hidden on the UI thread in the callbacks around it.
            return blurEraserView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            super.onPostExecute(bitmap);

            getLoadingView(FrameEditorActivity.this).hideLoading();

            FrameEditorActivity.this.stickerLayer.removeAllViews();


            // refreshEditor runs only when pending views remain after the sticker layer has been
            // emptied.
            if (!getPendingViews(FrameEditorActivity.this).isEmpty()) {

                refreshEditor(FrameEditorActivity.this);
            }

            setDraftSticker(FrameEditorActivity.this, null);

            blurEraserView.setBlurEraserBitmap(bitmap);

        }

    }

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection scanner;
        public String mimeType, filePath;

        public MediaScanner(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            // Connection is asynchronous; the scan is issued from onMediaScannerConnected, and the
            // connection is closed once that scan completes.
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            this.scanner.disconnect();
        }
    }

    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {

            // Only DecorateView children get the touch-up hook. Other children added to the layer
            // are ignored.
            if (child instanceof DecorateView) {

                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {

                    @Override
                    public void onTouchUp(StickerItem sticker) {

                        // The combined matrix is read when the touch ends, not when the view is
                        // added, so later matrix changes still apply.
                        sticker.applyMatrix(getCombinedMatrix());
                    }

                });
            }
        }

        @Override
        public void onChildViewRemoved(View view, View view1) {
        }

    }

    // Shows the effect fragment, feeding it the edited bitmap when that one is usable.
    public final void showEffectFragment() {
        ((FrameLayout) findViewById(luxury.art.baby.photo.art.R.id.motion_fragment_container)).bringToFront();
        // An existing fragment under the "effect_fragment" tag is reused, for example after the
        // activity is recreated, so a second instance is not added.
        EffectFragment fragment = (EffectFragment) g().a("effect_fragment");
        this.effectFragment = fragment;
        if (fragment == null) {
            (this.effectFragment = EffectFragment.newInstance()).setListener(effectListener);
            Bitmap source;
            // originalBitmap is used only when present, not recycled and bitmapSource is 0 or 2.
            // Otherwise defaultBitmap is passed. Both the new and the reused fragment get the same
            // choice.
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                source = originalBitmap;
            } else {
                source = defaultBitmap;
            }
            this.effectFragment.setBitmap(source);
            this.effectFragment.m(getIntent().getExtras());
            n_2 beginTransaction = g().a();
            beginTransaction.a(luxury.art.baby.photo.art.R.id.motion_fragment_container, this.effectFragment, "effect_fragment");
            beginTransaction.b();
            return;
        }
        fragment.setListener(effectListener);
        Bitmap source;
        if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
            source = originalBitmap;
        } else {
            source = defaultBitmap;
        }
        this.effectFragment.setBitmap(source);
    }

    public final void initFilterFragment() {
        // Built once. Later calls keep the first instance and the listener that goes with it.
        if (filterFragment == null) {
            (filterFragment = FilterFragment.newInstance()).setBitmap(defaultBitmap);
            filterFragment.setEmbedded(true);
            filterFragment.setHost(this);
            filterFragment.setListener(new FilterFragment.FilterListener() {
                @Override
                public void onFilterChanged(Bitmap bitmap) {
                    // Both filter callbacks replace the working image. postInvalidate redraws
                    // blurEraserView even when the call does not come from the UI thread.
                    originalBitmap = bitmap;
                    blurEraserView.postInvalidate();
                }

                @Override
                public void onFilterApplied(Bitmap bitmap) {
                    originalBitmap = bitmap;
                    blurEraserView.postInvalidate();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 2311 && resultCode == RESULT_OK) {

            if (intent != null) {

                String assetName = intent.getStringExtra("is_use_sticker");

                if (intent.getBooleanExtra("is_download_completed", false)) {

                    if (bottomToolBar != null) {

                        // The index is looked up before reload() and reselected after it, so the
                        // reload does not lose the chosen entry.
                        int position = bottomToolBar.indexOf(assetName);

                        bottomToolBar.reload();

                        bottomToolBar.select(position);
                    }

                } else {

                    if (assetName != null && !assetName.equals("")) {

                        if (bottomToolBar != null) {

                            bottomToolBar.useSticker(assetName);
                        }
                    }
                }
            }


        } else if (requestCode == 9 && resultCode == RESULT_OK) {

            final Uri dataUri = intent.getData();

            // The rotation is read from the picked uri up front and carried to CutActivity, whose
            // result comes back as request 10.
            final int orientation = getImageRotation(dataUri);

            final CameraHelper picker = new CameraHelper(this);

            picker.setCallback(new CameraHelper.CameraCallback() {

                @Override
                public void onImageReady() {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", picker.imagePath);
                    intent.putExtra("orientationImage", orientation);
                    intent.putExtra("from", -2);
                    startActivityForResult(intent, 10);
                }

                @Override
                public void onLoadFinished() {

                    getLoadingView(FrameEditorActivity.this).hideLoading();
                }

                @Override
                public void onLoadStarted() {

                    getLoadingView(FrameEditorActivity.this).showLoading();
                }
            });

            picker.handleResult(intent, 9);

        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                // CutActivity's result is read back from the private file "tmp191119"; if that
                // file is missing, the error is only logged and no sticker is added.
                this.addBitmapSticker(BitmapFactory.decodeStream(openFileInput("tmp191119")), true);
            } catch (FileNotFoundException e6) {
                e6.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (this.cameraHelper != null) {
                this.cameraHelper.handleResult(intent, 1);
            }
        } else if (requestCode == 216 && resultCode == RESULT_OK) {

            // A new base image replaces the current one. The active sticker is reapplied and the
            // frame selection is cleared to -1. The matrices are rebuilt before invalidate so the
            // view draws with the new size.
            final Bitmap bitmap = loadBitmapFromIntent(intent);

            this.copyBitmaps(bitmap);

            if (activeSticker2 != null) {

                applySticker(activeSticker2);
            }

            if (frameAdapter != null) {

                frameAdapter.setSelectedPosition(-1);
            }

            if (blurEraserView != null) {

                blurEraserView.setupMatrices();

                blurEraserView.invalidate();
            }

            setTransparentMode(true);

            this.updateWatermark(bitmap);


        } else if (requestCode == 2312 && resultCode == RESULT_OK) {

            if (intent == null) return;

            frameImageFragment = (FrameImageFragment) g().a("frameImageFragment");

            // Frame results are applied only when frameImageFragment exists under its tag and Z()
            // holds; otherwise the result is dropped.
            if (frameImageFragment != null && frameImageFragment.Z()) {

                boolean completed = intent.getBooleanExtra("is_download_completed", false);

                if (completed) {

                    frameImageFragment.reload();
                }

                String title = intent.getStringExtra("is_use_sticker");

                if (title != null && !title.equals("")) {

                    frameImageFragment.useFrame(title);
                }
            }

        } else if (requestCode == 2313 && resultCode == RESULT_OK) {

            if (intent == null) return;

            if (intent.getBooleanExtra("is_download_completed", false)) {

                // The background list is rebuilt only after a download completes, before selecting
                // by name, so a new asset can be found.
                editorLayers = loadAssetBackgrounds();
            }

            String fileName = intent.getStringExtra("is_use_sticker");

            if (fileName != null && !fileName.equals("")) {

                selectFrameByName(fileName);
            }

        } else if (requestCode == 8181 && resultCode == RESULT_OK) {

            if (brushController != null) {

                brushController.updateSourceBitmap(loadBitmapFromIntent(intent));
            }

        } else if (requestCode == 8228 && resultCode == RESULT_OK) {

            if (brushController != null) {

                brushController.addSticker(loadBitmapFromIntent(intent), null);
            }
        }
    }

    // Closes the innermost open tool or panel before leaving the editor.
    @Override
    public void onBackPressed() {
        // With autoCloseEditor off, one press closes at most one panel, checked in the order skew,
        // eraser, pip, alpha, blur. isBusy is cleared first, so the busy branch below never runs
        // on this path.
        if (!autoCloseEditor) {
            isBusy = false;
            if (this.skewVisible) {
                if (this.skewView != null) {
                    this.finishSticker(false);
                }
                return;
            }
            if (this.eraserVisible) {
                this.eraserVisible = false;
                if (this.eraserView != null) {
                    this.finishStickerEdit(false);
                }
                return;
            }
            if (this.pipVisible) {
                this.pipVisible = false;
                this.hidePipPanel();
                return;
            }
            if (this.alphaVisible) {
                this.alphaVisible = false;
                this.hideAlphaPanel();
                return;
            }
            if (this.blurVisible) {
                this.blurVisible = false;
                this.hideBlurPanel();
                return;
            }
        }
        if (isBusy) {

            // In the busy state the matrix is reset first, then one panel closes. The order here
            // is eraser before skew. With no panel open, the editor is reset.
            blurEraserView.resetMatrix();

            if (this.eraserVisible) {
                this.eraserVisible = false;

                this.finishStickerEdit(false);
            } else if (this.skewVisible) {

                this.finishSticker(false);
            } else if (this.pipVisible) {

                this.pipVisible = false;

                this.hidePipPanel();
            } else if (this.alphaVisible) {

                this.alphaVisible = false;

                this.hideAlphaPanel();
            } else if (this.blurVisible) {

                this.blurVisible = false;

                this.hideBlurPanel();
            } else {

                resetEditor();
            }

        } else {

            // Both helpers are created on demand, so mediaProcessor is never null past this point
            // and the null checks below always fall through to the method calls.
            if (stickerController == null) {

                stickerController = new StickerController();

            }

            if (mediaProcessor == null) {

                mediaProcessor = new InstanceStateHelper();

            }

            // Open tool fragments take the press in priority order. Only the first fragment whose
            // Z() holds is handled.
            if (cropFragment != null && cropFragment.Z()) {

                cropFragment.onBackPressed();

            } else if (imageCropFragment != null && imageCropFragment.Z()) {

                imageCropFragment.finishEditing();

            } else if (pipFragment != null && pipFragment.Z()) {

                pipFragment.onBackPressed();

            } else if (glitchFragment != null && glitchFragment.Z()) {

                glitchFragment.onBackPressed();

            } else if (frameImageFragment != null && frameImageFragment.Z()) {

                frameImageFragment.onBackPressed();

            } else if (backgroundEraserController != null && backgroundEraserController.Z()) {

                backgroundEraserController.onBackPressed();

            } else if (mediaProcessor == null || !mediaProcessor.consumeBackPress(hostActivity)) {

                if (effectFragment != null && effectFragment.Z()) {

                    effectFragment.finishEditing();

                } else if (shapeController != null && shapeController.Z()) {

                    shapeController.onBackPressed();

                } else if (effectRenderer != null && effectRenderer.Z()) {

                    effectRenderer.onBackPressed();
                    throw null;
                } else if (brushController != null && brushController.Z()) {

                    brushController.onBackClicked();

                } else if (blurEffectManager != null && blurEffectManager.Z()) {

                    if (!blurEffectManager.hasOpenPanel()) {

                        setFragmentVisible(false);

                    } else if (blurEffectManager != null && blurEffectManager.Z()) {

                        blurEffectManager.closePanel();
                    }

                } else if (viewFlipper.getDisplayedChild() != 10) {

                    showPanel(10);

                    selectedIndex = -1;

                } else if (mediaProcessor == null || !mediaProcessor.consumeExitPress(hostActivity)) {


                    // stickerController gets the first chance to consume the exit press.
                    if (stickerController != null && stickerController.handleBackPressed()) {

                        return;
                    }

                    // While a sticker is active, a press hides bottomPanel if it is visible.
                    // Either way it returns without the discard dialog.
                    if (mediaProcessor != null && (stickerLayer != null && InstanceStateHelper.hasActiveSticker(stickerLayer))) {

                        if (bottomPanel.getVisibility() == View.VISIBLE) {

                            bottomPanel.setVisibility(View.GONE);

                            return;
                        }

                        return;
                    }

                    showDiscardDialog();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {

        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstance);

        setContentView(luxury.art.baby.photo.art.R.layout.activity_frame);

        setupViews();

        initStickerEditViews();

        readIntentExtras();

        initMotionBlurControls();

        setupViews2();

        loadInitialBitmap();
        initPipView();
        initFilterFragment();

        setupViewContainers();
        setupOverlayList();

        loadFrameButtons();

        initViews();

        initEchoList();
        initUi(savedInstance);
        handleIntentExtras();
    }

    @Override
    public void onDestroy() {

        // Owned bitmaps are recycled and their fields nulled, so later code sees null rather than
        // a recycled bitmap. This happens before super.onDestroy.
        if (this.frameBitmap != null) {

            this.frameBitmap.recycle();
        }

        this.frameBitmap = null;

        if (this.backgroundBitmap != null) {

            this.backgroundBitmap.recycle();
        }

        this.backgroundBitmap = null;


        if (this.defaultBitmap != null) {

            this.defaultBitmap.recycle();
        }

        this.defaultBitmap = null;


        if (this.filteredBitmap != null) {

            this.filteredBitmap.recycle();
        }

        super.onDestroy();
    }

    public void onEditStickerBtnClick(final View v) {

        switch (v.getId()) {

            case luxury.art.baby.photo.art.R.id.btn_eraser_undo:

                this.eraserView.undo();

                return;

            case luxury.art.baby.photo.art.R.id.btn_eraser_redo:

                this.eraserView.redo();

                return;
            case luxury.art.baby.photo.art.R.id.btn_frame_hair_color_none: {

                StickerView part = this.activeSticker;

                // Resets the colour overlay to the sticker's own source bitmap.
                part.setColorBitmap(part.sourceBitmap);

                return;
            }

            case luxury.art.baby.photo.art.R.id.btn_sticker_skew:

                this.startStickerEditing();

                return;
            case luxury.art.baby.photo.art.R.id.resetSkew:

                this.skewView.reset();

                return;
            case luxury.art.baby.photo.art.R.id.apply_skew:

                this.finishSticker(true);

                return;
            case luxury.art.baby.photo.art.R.id.btn_eraser_sticker_done:

                this.finishStickerEdit(true);

                return;
            case luxury.art.baby.photo.art.R.id.btn_sticker_eraser:

                showEraserPanel();

                return;
            case luxury.art.baby.photo.art.R.id.btn_frame_hair_color:

                showPipPanel();

                return;
            case luxury.art.baby.photo.art.R.id.btn_sticker_motion_blur:

                final StickerView stickerPart = this.activeSticker;

                // 8 is View.GONE and 0 is View.VISIBLE: the tool panel swaps with the blur
                // controls, and the matching done button swaps them back.
                this.bottomPanel.setVisibility(8);
                this.blurControlPanel.setVisibility(0);

                // The float distance and angle are truncated toward zero, e.g. 37.8 becomes 37.
                // The bars open at the sticker's current values.
                int distance = (int) (stickerPart.getMotionBlurDistance() * 1.0f);


                this.motionBlurDistanceBar.setProgress(distance);
                this.motionBlurDistanceBar.setMax(100);

                int angle = (int) (stickerPart.getMotionBlurAngle() * 1.0f);

                this.motionBlurAngleBar.setProgress(angle);
                this.motionBlurAngleBar.setMax(100);

                return;
            case luxury.art.baby.photo.art.R.id.btn_motion_blur_sticker_done:

                this.bottomPanel.setVisibility(0);
                this.blurControlPanel.setVisibility(8);

                return;
            case luxury.art.baby.photo.art.R.id.btn_sticker_focal_zoom:

                this.bottomPanel.setVisibility(8);
                this.focalZoomPanel.setVisibility(0);

                final StickerView focalZoomPart = this.activeSticker;

                this.focalZoomHorizontalSeekBar.setProgress(focalZoomPart.getFocalZoomHorizontal());


                this.focalZoomVerticalBar.setProgress(focalZoomPart.getFocalZoomVertical());

                return;
            case luxury.art.baby.photo.art.R.id.btn_focal_zoom_sticker_done:

                this.bottomPanel.setVisibility(0);
                this.focalZoomPanel.setVisibility(8);

                return;
            case luxury.art.baby.photo.art.R.id.btn_transparent_sticker_done:

                hideAlphaPanel();
                break;
            case luxury.art.baby.photo.art.R.id.btn_sticker_transparent:

                showAlphaPanel();

                break;
            case luxury.art.baby.photo.art.R.id.btn_blur_sticker_done:

                hideBlurPanel();

                break;
            case luxury.art.baby.photo.art.R.id.btn_sticker_blur:

                this.showBlurPanel();

                break;
            case luxury.art.baby.photo.art.R.id.btn_frame_hair_color_back:
                hidePipPanel();
                break;
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to PermissionHelper after the platform callback.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstance) {
        super.onRestoreInstanceState(savedInstance);
        if (mediaProcessor == null) {
            mediaProcessor = new InstanceStateHelper();
        }
        if (stickerController == null) {
            stickerController = new StickerController();
        }
        // Restore can run before these layers are looked up, so they are found by id and raised
        // before state is rebuilt into stickerLayer.
        if (stickerLayer == null) {
            (stickerLayer = (FrameLayout) findViewById(luxury.art.baby.photo.art.R.id.sticker_view_container)).bringToFront();
        }
        if (watermarkLayer == null) {
            (watermarkLayer = (FrameLayout) findViewById(luxury.art.baby.photo.art.R.id.watermark_view_container)).bringToFront();
        }
        if (mediaProcessor != null) {
            // Rebuilds the saved sticker views into stickerLayer. This pairs with saveState in
            // onSaveInstanceState.
            mediaProcessor.restoreState(hostActivity, savedInstance, stickerLayer, textFragmentContainerId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mediaProcessor != null) {
            // Writes sticker state from stickerLayer into outState. restoreState reads it back on
            // recreation.
            mediaProcessor.saveState(outState, stickerLayer, null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any background work when the activity leaves the screen, so a result is not
        // delivered to a stopped editor.
        if (runningTask != null) {
            runningTask.cancelTask(true);
        }
    }

    public void showFullFragment() {

        // Builds or refreshes the fragment only while no reference is held. Once set, later calls
        // do nothing.
        if (this.blurEffectManager == null) {


            // A fragment already attached under "FULL_FRAGMENT", for example after recreation, is
            // reused and updated with defaultBitmap and currentEffect instead of being added
            // again.
            this.blurEffectManager = (FullEffectFragment) g().a("FULL_FRAGMENT");

            if (this.blurEffectManager == null) {

                this.blurEffectManager = new FullEffectFragment();

                this.blurEffectManager.m(getIntent().getExtras());

                this.blurEffectManager.setBitmap(this.defaultBitmap);

                try {

                    n_2 beginTransaction = g().a();

                    beginTransaction.a(luxury.art.baby.photo.art.R.id.pip_effect_fragment_container, this.blurEffectManager, "FULL_FRAGMENT");

                    beginTransaction.b();

                } catch (Exception e) {
                }
            } else {
                this.blurEffectManager.update(defaultBitmap, currentEffect);
            }

            try {

                n_2 beginTransaction = g().a();
                beginTransaction.c(this.blurEffectManager);
                beginTransaction.b();

            } catch (Exception e2) {
            }

            this.blurEffectManager.setListener(new FullEffectFragment.EventListener() {
                @Override
                public void onClose() {
    
                    setFragmentVisible(false);
    
                    blurEraserView.postInvalidate();
                }

                @Override
                public void onLayerSelected(int index) {
    
                    setSelectedLayer(FrameEditorActivity.this, index);
                }

                @Override
                public void onEffectApplied(Bitmap bitmap, EffectParams parameters) {
                    // An applied effect becomes the new working image, deactivates the frame
                    // adapter, and pushes its parameters onto blurEraserView before the redraw.
                    originalBitmap = bitmap;

                    if (getFrameAdapter(FrameEditorActivity.this) != null) {
                        getFrameAdapter(FrameEditorActivity.this).setActive(false);
                    }
    
                    blurEraserView.pushState(parameters);
    
                    blurEraserView.postInvalidate();
    
    
                    n_2 beginTransaction = g().a();
    
                    beginTransaction.c(getAdjustmentController(FrameEditorActivity.this));
    
                    beginTransaction.b();
                }
            });

            // The container is raised on the UI thread so it draws above the other layers once the
            // fragment is attached.
            runOnUiThread(new Runnable() {
                public void run() {


                    findViewById(luxury.art.baby.photo.art.R.id.pip_effect_fragment_container).bringToFront();
                }

            });
        }

    }


}
