package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textview.TextViewMainFont;

import com.google.android.gms.ads.AdSize;

import e.m.a.n_2;
import app.common.adapter.ColorStickerAdapter;
import app.common.editor.glitch.GlitchFragment;
import app.common.editor.motion.listener.EditResultListener;
import app.common.editor.sticker.EraserView;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import app.common.editor.sticker.StickerController;
import app.common.editor.sticker.StickerEditView;
import app.common.editor.sticker.StickerView;
import app.common.fragment.FrameImageFragment;
import app.common.fragment.PipFragment;
import app.common.tools.state.InstanceStateHelper;
import app.common.util.AdManager;
import app.common.util.AppPurchases;
import app.common.util.AppUtils;
import app.common.util.DisplayUtils;
import app.common.util.MatrixUtils;
import app.common.util.NetworkUtils;

import luxury.art.baby.photo.art.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen state. The panel helpers hide bottomPanel while their own panel shows and bring it
 * back when it closes, paired with the matching visibility flag.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends e.m.a.c_2 implements ShopHostCallback {

    public RecyclerView stickerRecycler;
    public FrameLayout overlayContainer;
    public Bitmap originalBitmap;
    public FrameLayout stickerContainer;
    public LinearLayout bottomPanel;
    public LinearLayout effectsPanel;
    public ImageButton buttonModeOne;
    public RelativeLayout rootLayout;
    public RelativeLayout eraserEditLayout;
    public ImageButton buttonModeTwo;
    public Matrix imageMatrix;
    public LinearLayout alphaPanel;
    public ImageButton buttonModeThree;
    public Matrix maskMatrix;
    public LinearLayout effectsRowPanel;
    public int imageOrientation;
    public Matrix displayMatrix;
    public ColorStickerAdapter colorStickerAdapter;
    public Bundle intentExtras;
    public SeekBar alphaSeekBar;
    public EraserView eraserView;
    public StickerView activeSticker;
    public EditorView blurEraserView;
    public Animation slideOutAnimation;
    public LinearLayout blurLayout;
    public Animation slideInAnimation;
    public boolean hasAssets;
    public Animation fadeAnimation;
    public Animation animation;
    public boolean frameOverlayDisabled;
    public StickerController stickerController;
    public SeekBar blurSeekBar;
    public Button[] toolButtons;
    public FrameLayout stickerLayer;
    public InstanceStateHelper mediaProcessor;
    public float menuHeight;
    public ViewFlipper viewFlipper;
    public ImageView backButton;
    public Bitmap pipBitmap;
    public ImageView previewImage;
    public StickerEditView stickerEditView;
    public HorizontalScrollView toolScroller;
    public WaterMarkView watermarkView;
    public String currentText;
    public boolean isTextMode;
    public int selectedIndex;
    public FrameImageFragment frameImageFragment;
    public AdManager adManager;
    public GlitchFragment glitchFragment;
    public PipFragment pipFragment;
    public float adHeight;
    public int frameStyle;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public Bitmap defaultBitmap;
    public String logTag = "Editor";
    public Context appContext = this;
    public int bitmapSource = 2;
    public Matrix combinedMatrix = new Matrix();
    public Matrix matrixB = new Matrix();
    public int posX = 0;
    public int screenWidth = 0;
    public int frameMode = -1;
    public int containerId = R.id.pip_text_view_fragment_container;
    public List<String> assetNames = new ArrayList<>();
    public boolean isStickerEditing = false;
    public boolean isProcessing = false;
    public boolean pipPanelVisible = false;
    public boolean alphaVisible = false;
    public boolean blurVisible = false;
    public boolean autoCloseEditor = true;
    public boolean isInitialized = false;
    public int counter = 0;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        /**
         * The scan request waits for onMediaScannerConnected because scanFile needs a live
         * connection. Each instance scans one path and disconnects after that scan completes.
         */
        public MediaScanner(Context context, File path, String mimeType) {
            this.filePath = path.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri content) {
            connection.disconnect();
        }
    }

    public static float getAdHeight(FrameEditorActivity editor) {
        return editor.adHeight;
    }

    public final void noOp() {
    }

    public final void selectFrameOverlay() {
        selectedIndex = R.id.button_frame_overlay;
        showPanel(0);
    }

    /**
     * True only when the "cut" asset folder lists at least one entry. An IOException gives false.
     */
    public final boolean hasCutAssets() {
        boolean hasImage = false;
        try {
            String[] cutImages = getAssets().list("cut");
            if (cutImages.length > 0) {
                return true;
            }
            return hasImage;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void resetPipSelection() {
        showPanel(10);
        selectedIndex = -1;
        showMotionFragment();
    }

    /**
     * The sticker button shows if either sticker asset folder has entries, or a valid storage
     * folder holds more than one file. It is hidden otherwise. On IOException its visibility is
     * left unchanged.
     */
    public final void updateStickerButtonVisibility() {
        try {
            String[] stickers = getAssets().list("stickers");
            String[] stickerDefault = getAssets().list("stickerDefault");
            File[] bgFiles = DisplayUtils.getStorageDir(this, "/s/", "").listFiles();

            if (stickers != null && stickers.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (stickerDefault != null && stickerDefault.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (bgFiles != null && bgFiles.length > 0) {
                boolean flag = false;
                for (int i = 0; i < bgFiles.length; ++i) {
                    if (bgFiles[i].isDirectory() && DisplayUtils.isValidStickerFolder(bgFiles[i].getName())
                            && bgFiles[i].listFiles().length > 1) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    public final void showStickerPanel() {
        blurEraserView.clearSelection();
        showPanel(3);
        selectedIndex = R.id.button_pip_sticker;
    }

    public final void setupViews() {
        autoCloseEditor = true;
        adManager = new AdManager(this);
        adManager.setAutoShow(false);
        // 140 dp in pixels. At density 3.0 this is 420.
        menuHeight = getResources().getDisplayMetrics().density * 140.0F;
        int defaultDisplayWidth;
        int defaultDisplayHeight;
        WindowManager windowManager = getWindowManager();
        // Display.getSize is available from API 13. Older devices fall back to getWidth/getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            defaultDisplayWidth = point.x;
            defaultDisplayHeight = point.y;
        } else {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplayWidth = defaultDisplay.getWidth();
            defaultDisplayHeight = defaultDisplay.getHeight();
        }
        screenWidth = defaultDisplayWidth;
        // posX receives the display height and screenWidth the width.
        posX = defaultDisplayHeight;
        rootLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
        if (NetworkUtils.isNetworkAvailable()) {
            adHeight = AdSize.g.a(this);
        } else {
            adHeight = 0.0F;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }
        // Premium users never get the sponsored frame, even when online.
        if (AppPurchases.isPremium(appContext)) {
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        } else if (NetworkUtils.isNetworkAvailable()) {
            h.c.a.d.b.c_2.a(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1,
                    h.c.a.d.b.e_2.a().a(this));
        }

        // logTag is reused as the visible header text.
        logTag = "Baby Editor";
        ((TextViewMainFont) findViewById(R.id.textView_header)).setText(logTag);
    }

    public final void showFrameImageFragment() {
        // A ready result is handed to blurEraserView, then the fragment is removed and the editor
        // refreshed. onFinish removes it without refreshing.
        FrameImageFragment.Listener finishListener = new FrameImageFragment.Listener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                FrameEditorActivity.this.blurEraserView.setBlurEraserBitmap(bitmap);
                n_2 transaction = FrameEditorActivity.this.g().a();
                transaction.d(FrameEditorActivity.getFrameImageFragment(FrameEditorActivity.this));
                transaction.a();
                FrameEditorActivity.refreshAfterEdit(FrameEditorActivity.this);
            }

            @Override
            public void onFinish(boolean finished) {
                n_2 transaction = FrameEditorActivity.this.g().a();
                transaction.d(FrameEditorActivity.getFrameImageFragment(FrameEditorActivity.this));
                transaction.a();
            }
        };

        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();

        Bitmap bitmap;
        // Looks the fragment up by tag first so a second open reuses it instead of adding another.
        // On reuse, the listener and bitmap are set again because they may be stale.
        frameImageFragment = (FrameImageFragment) this.g().a("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
            // Same rule in all three fragment launchers: originalBitmap is used only when it is
            // non-null, not recycled and bitmapSource is 0 or 2. Otherwise defaultBitmap is used.
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            frameImageFragment.setBitmap(bitmap);
            frameImageFragment.setListener(finishListener);
            frameImageFragment.m(getIntent().getExtras());

            n_2 transaction = this.g().a();
            transaction.a(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment");
            transaction.b();
        } else {
            frameImageFragment.setListener(finishListener);
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            frameImageFragment.setBitmap(bitmap);
        }
    }

    public final void initToolButtons() {
        toolButtons = new Button[10];
        toolButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
        toolButtons[1] = (Button) findViewById(R.id.button_pip);
        toolButtons[2] = (Button) findViewById(R.id.button_pip_layout);
        toolButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
        toolButtons[4] = (Button) findViewById(R.id.button_pip_blender);
        toolButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        toolButtons[6] = (Button) findViewById(R.id.button_pip_watermark);
        toolButtons[7] = (Button) findViewById(R.id.button_pip_cartoon);
        toolButtons[8] = (Button) findViewById(R.id.button_overlay);
        toolButtons[9] = (Button) findViewById(R.id.btn_sticker_echo);
    }

    public final void showGlitchFragment() {
        EditResultListener listener = new EditResultListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                FrameEditorActivity.this.blurEraserView.setBlurEraserBitmap(bitmap);
                n_2 transaction = FrameEditorActivity.this.g().a();
                transaction.d(FrameEditorActivity.getGlitchFragment(FrameEditorActivity.this));
                transaction.a();
                FrameEditorActivity.refreshAfterEdit(FrameEditorActivity.this);
            }

            @Override
            public void onFinish(boolean finished) {
                n_2 transaction = FrameEditorActivity.this.g().a();
                transaction.d(FrameEditorActivity.getGlitchFragment(FrameEditorActivity.this));
                transaction.a();
            }
        };

        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        Bitmap bitmap;
        glitchFragment = (GlitchFragment) g().a("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            glitchFragment.setBitmap(bitmap);
            glitchFragment.setListener(listener);
            glitchFragment.m(getIntent().getExtras());

            n_2 transaction = g().a();
            transaction.a(R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            transaction.b();
        } else {
            glitchFragment.setListener(listener);
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            glitchFragment.setBitmap(bitmap);
        }
    }

    public final void hideBlurPanel() {
        blurVisible = false;
        bottomPanel.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike the glitch launcher, this resets the panel with showPanel(10) and clears
     * selectedIndex to -1 before opening.
     */
    public final void showPipFragment() {
        showPanel(10);
        selectedIndex = -1;
        EditResultListener listener = new EditResultListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                FrameEditorActivity.this.blurEraserView.setBlurEraserBitmap(bitmap);
                n_2 transaction = FrameEditorActivity.this.g().a();
                transaction.d(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
                transaction.a();
                FrameEditorActivity.refreshAfterEdit(FrameEditorActivity.this);
            }

            @Override
            public void onFinish(boolean finished) {
                n_2 transaction = FrameEditorActivity.this.g().a();
                transaction.d(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
                transaction.a();
            }
        };

        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        Bitmap bitmap;
        pipFragment = (PipFragment) g().a("pip_fragment");
        if (pipFragment == null) {
            pipFragment = new PipFragment();
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            pipFragment.setBitmap(bitmap);
            pipFragment.setListener(listener);
            pipFragment.m(getIntent().getExtras());

            n_2 transaction = g().a();
            transaction.a(R.id.motion_fragment_container, pipFragment, "pip_fragment");
            transaction.b();
        } else {
            pipFragment.setListener(listener);
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            pipFragment.setBitmap(bitmap);
        }
    }

    public final void hidePipPanel() {
        bottomPanel.setVisibility(View.VISIBLE);
        effectsRowPanel.setVisibility(View.GONE);
        pipPanelVisible = false;
    }

    /**
     * Does nothing unless both the sticker and the adapter exist.
     */
    public final void applyColorStickerIndex() {
        if (activeSticker != null && colorStickerAdapter != null) {
            colorStickerAdapter.setSelectedPosition(
                    activeSticker.getColorStickerIndex());
        }
    }

    public final void hideAlphaPanel() {
        alphaVisible = false;
        bottomPanel.setVisibility(View.VISIBLE);
        alphaPanel.setVisibility(View.GONE);
    }

    /**
     * Only StickerView children are cleared. Other children of the layer are left alone.
     */
    public final void clearAllStickerStates() {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof StickerView) {
                ((StickerView) childView).clearState();
            }
        }
    }

    /**
     * Needs a non-null activeSticker. Its blur value is converted into a seek bar position.
     */
    public final void showBlurPanel() {
        blurVisible = true;
        bottomPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        blurSeekBar.setProgress(DisplayUtils.blurToProgress(activeSticker.getBlurSticker()));
    }

    public final void animateTopBars() {
        // The first call jumps the scroller down by its own height instantly. The second slides it
        // back to 0 over 200 ms. viewFlipper only gets the slide back.
        toolScroller.animate().translationY((float) toolScroller
                .getHeight()).setDuration(0).start();
        toolScroller.animate().translationY(0.0F).setDuration(200L).start();
        viewFlipper.animate().translationY(0.0F).setDuration(200L).start();
    }

    public final void showPipPanel() {
        pipPanelVisible = true;
        bottomPanel.setVisibility(View.GONE);
        effectsRowPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the eraser. When frameStyle is -3 and the sticker is selected, the eraser works on
     * pipBitmap fitted to the screen. Otherwise it works on the active sticker. activeSticker must
     * be non-null in both cases.
     */
    public final void startPipEditing() {
        isProcessing = true;
        eraserView = null;
        if (frameStyle == -3 && activeSticker.isViewSelected()) {
            Matrix newMatrix = MatrixUtils.getFitMatrix(pipBitmap, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            // The bitmap centre is mapped through the fit matrix so the 0.7 shrink stays centred
            // on screen. For example, a 1000x800 bitmap has centre (500,400). After mapping, the
            // image is scaled to 70% about that mapped point.
            float[] center = new float[]{
                    ((float) pipBitmap.getWidth()) / 2.0f,
                    ((float) pipBitmap.getHeight()) / 2.0f};
            newMatrix.mapPoints(center);
            newMatrix.postScale(0.7f, 0.7f, center[0], center[1]);
            eraserView = new EraserView(this, pipBitmap, newMatrix);
        } else {
            eraserView = new EraserView(this, activeSticker);
        }
        eraserView.setBitmapAlpha(activeSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(blurEraserView);
        // Seek bars and brush settings are applied 50 ms after posting instead of immediately.
        // Size and hardness come from saved prefs, defaulting to 50.
        eraserView.postDelayed(() -> {
            buttonModeOne.setSelected(true);
            buttonModeThree.setSelected(false);
            buttonModeTwo.setSelected(false);
            int selectedSize = AppUtils.getInt(FrameEditorActivity.this, "sizeEraserSticker", 50);
            int selectedHardness = AppUtils.getInt(FrameEditorActivity.this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(selectedSize);
            eraserHardnessSeekBar.setProgress(selectedHardness);
            eraserView.setSizeEraser((int) interpolate(
                    selectedSize, 0.0F, activeSticker.stickerBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(selectedHardness);
        }, 50);
        stickerContainer.addView(eraserView);
        updateStickers();
        eraserEditLayout.setVisibility(View.VISIBLE);
        eraserEditLayout.bringToFront();
        bottomPanel.setVisibility(View.INVISIBLE);
        if (!autoCloseEditor) {
            toggleWatermark();
        }
    }

    public final void hideWatermark() {
        if (isTextMode && watermarkView != null) {
            watermarkView.setWatermarkVisible(false);
        }
    }

    /**
     * The sticker's alpha drops to 0 so only the edit view's copy is visible while editing.
     */
    public final void startStickerEditing() {
        isStickerEditing = true;
        stickerEditView = new StickerEditView(this, activeSticker, activeSticker.getSavedStickerBitmap());
        activeSticker.setBitmapAlpha(0);
        stickerContainer.addView(stickerEditView);
        effectsPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
    }

    public final void deselectAllStickers() {
        // Tolerates a null stickerLayer, unlike the other sticker loops.
        if (stickerLayer != null && stickerLayer.getChildCount() > 0) {
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                View child = stickerLayer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }

    public final void showAlphaPanel() {
        alphaVisible = true;
        bottomPanel.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        // Needs a non-null activeSticker. The seek bar shows its current alpha.
        alphaSeekBar.setProgress(activeSticker.getBitmapAlpha());
    }

    /**
     * Returns the first selected StickerView in child order, or null if none is selected.
     */
    public final StickerView getSelectedSticker() {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof StickerView) {
                if (((StickerView) childView).isViewSelected()) {
                    return (StickerView) childView;
                }
            }
        }
        return null;
    }

    /**
     * Builds the background list from two sources: "cut" assets (type 3) and folders under the bg
     * directory (type 0). assetNames is cleared and filled in the same order, so index i in both
     * lists refers to the same entry.
     */
    public final List<ListItem> loadAssetBackgrounds() {
        backButton.setVisibility(View.GONE);
        assetNames.clear();
        List<ListItem> backgrounds = new ArrayList<>();

        try {
            String[] cutFiles = getAssets().list("cut");
            if (cutFiles != null && cutFiles.length > 0) {
                for (String cutFile : cutFiles) {
                    if (!DisplayUtils.isIgnoredAsset(cutFile)) {
                        try {
                            // An IOException here skips only this entry. A failure listing "cut"
                            // itself is swallowed and the stored entries are still added.
                            if (getAssets().list("cut/" + cutFile) != null) {
                                String assetName = findCutAsset(cutFile);
                                ListItem item = new ListItem(-1, "cut/" + assetName);
                                item.setType(3);
                                backgrounds.add(item);
                                assetNames.add(cutFile);
                            }
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        File bgDir = new File("/data/data/luxury.art.baby.photo.art/files/bg/");
        String[] bgFiles = bgDir.list();
        if (bgFiles != null && bgFiles.length > 0) {
            for (String bgFile : bgFiles) {
                // File.list() is non-null only for readable directories, so plain files in bg are
                // skipped. The item path is the folder path with ".dat" appended.
                if (new File(bgDir, bgFile).list() != null) {
                    ListItem item = new ListItem(-1, bgDir.getAbsolutePath() + "/" + bgFile + ".dat");
                    item.setType(0);
                    backgrounds.add(item);
                    assetNames.add(bgFile);
                }
            }
        }

        return backgrounds;
    }

    /**
     * Loads the starting image and then always calls checkLoadError, even when decoding failed and
     * defaultBitmap was left unchanged.
     */
    public final void loadInitialBitmap() {

        hasAssets = hasCutAssets();

        // "typeItem" is read only when "shop" is true, because && short-circuits. When shop is
        // true, typeItem must be present or equals() throws.
        boolean isShopBackground = intentExtras.getBoolean("shop", false) && intentExtras.getString("typeItem").equals("background");

        if (frameStyle == -3) {
            if (hasAssets) {
                // A shop background starts from a blank 500x500 ARGB_8888 bitmap instead of the
                // default one.
                Bitmap bitmap = isShopBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : getDefaultBitmap();
                copyBitmaps(bitmap);
                autoCloseEditor = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            frameOverlayDisabled = true;

            try {
                final Bitmap readedBitmap = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                // The Handler is bound to the calling thread's looper. The sticker is added on a
                // later pass, not inside this call, so pipBitmap stays unset until then.
                new Handler().post(() -> {
                    addBitmapSticker(readedBitmap, true);
                    pipBitmap = Bitmap.createBitmap(readedBitmap);
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(currentText, options);
                // The two size checks run in sequence, so the second one sees the result of
                // scaleUp. Widths from 500 to 1500 are kept as decoded.
                if (bitmap.getWidth() < 500) {
                    bitmap = DisplayUtils.scaleUp(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = DisplayUtils.scaleDown(bitmap);
                }
                // Rotation comes after scaling, so it works on the resized bitmap.
                bitmap = DisplayUtils.rotateBitmap(bitmap, currentText, imageOrientation);
                defaultBitmap = bitmap;
            } catch (Exception errBitmap) {
                errBitmap.printStackTrace();
            }
        }

        checkLoadError();
    }

    /**
     * Returns the shared combinedMatrix instance, overwritten on every call. Callers that keep it
     * must copy it. matrixB is reset to identity right before the concat, so the result equals
     * imageMatrix.
     */
    public Matrix getCombinedMatrix() {
        combinedMatrix.reset();
        matrixB.reset();
        combinedMatrix.set(imageMatrix);
        combinedMatrix.postConcat(matrixB);
        return combinedMatrix;
    }
}
