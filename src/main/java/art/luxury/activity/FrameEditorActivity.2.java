package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textsticker.DecorateView;
import deco.kit.app.draw.data.decorate.DecorateData;
import deco.kit.app.draw.data.decorate.DecorateMatrix;
import deco.kit.app.draw.data.effect.EffectParams;
import deco.kit.app.draw.data.effect.file.StorageUtils;
import editor.core.adapter.ColorPickerAdapter;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import editor.core.sticker.base.StickerController;
import editor.core.sticker.base.StickerView;
import editor.core.text.state.InstanceStateHelper;
import editor.core.utils.ActivityUtils;
import editor.core.utils.AppCache;
import editor.core.utils.DisplayUtils;
import editor.core.utils.FileUtils;
import editor.core.utils.MatrixUtils;
import editor.core.utils.UriPathUtils;
import k.a.a.a.a.q;
import luxury.art.baby.photo.art.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends e.m.a.c_2 implements ShopHostCallback {

    public Bitmap originalBitmap;
    public LinearLayout bottomPanel;
    public LinearLayout effectsPanel;
    public Matrix imageMatrix;
    public LinearLayout alphaPanel;
    public LinearLayout effectsRowPanel;
    public int imageOrientation;
    public ColorPickerAdapter colorStickerAdapter;
    public Bundle intentExtras;
    public StickerView activeSticker;
    public EditorView blurEraserView;
    public LinearLayout blurLayout;
    public Animation slideOutAnimation;
    public boolean hasAssets;
    public boolean frameOverlayDisabled;
    public StickerController stickerController;
    public View addBackgroundButton;
    public Button[] tabButtons;
    public FrameLayout stickerLayer;
    public FrameLayout bottomLayer;
    public Bitmap filteredBitmap;
    public InstanceStateHelper mediaProcessor;
    public k.a.a.a.a.a brushFilter;
    public float imageScale;
    public ViewFlipper viewFlipper;
    public String[] fontNames;
    public ImageView backButton;
    public ImageView previewImage;
    public StickerView activeSticker2;
    public HorizontalScrollView toolScroller;
    public k.a.a.a.a.a eraserFilter;
    public WaterMarkView watermarkView;
    public String currentText;
    public boolean isTextMode;
    public TextView blurTextView;
    public Bitmap blurBitmap;
    public Bitmap colorSplashBitmap;
    public int frameStyle;
    public int activeId;
    public EffectParams currentEffect;
    public SeekBar eraserSizeSeekBar;
    public LinearLayout layoutFooter;
    public Bitmap frameBitmap;
    public TextView textViewCount;
    public Bitmap backgroundBitmap;
    public Bitmap defaultFrameBitmap;
    public String logTag = "Editor";
    public e.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public Matrix combinedMatrix = new Matrix();
    public Matrix matrixB = new Matrix();
    public int frameMode = -1;
    public int containerId = R.id.pip_text_view_fragment_container;
    public int selectedPosition = -1;
    public boolean isFirtLoadHairColor = true;
    public List<String> assetNames = new ArrayList<>();
    public boolean isBusy = false;
    public boolean isProcessing = false;
    public boolean autoCloseEditor = true;
    public List<ListItem> editorLayers = new ArrayList<>();
    public List<ListItem> frameItems = new ArrayList<>();
    public boolean singleCategory = false;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * Connecting starts at construction; the scan itself waits for onMediaScannerConnected, so
         * the file is not indexed when this returns.
         */
        public MediaScanner(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each instance scans one file and disconnects once that scan completes.
            this.scanner.disconnect();
        }
    }

    /**
     * Uses the first entry under "cut" and the first file inside it. Only an IOException is
     * caught, and it leaves the result null.
     */
    public final Bitmap loadCutAsset() {
        Bitmap bm = null;
        String[] list = null;
        try {
            list = this.getAssets().list("cut");
            bm = BitmapFactory.decodeStream(this.getAssets().open("cut/" + list[0] + "/" + this.getAssets().list("cut/" + list[0])[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Each subfolder of "frames" becomes one type 3 item pointing at its first file. The folder
     * names are kept in fontNames.
     */
    public final List<ListItem> loadFrameStickers() {
        previewImage.setVisibility(View.GONE);
        List<ListItem> pips = new ArrayList<>();
        try {
            fontNames = this.getAssets().list("frames");
            if (fontNames != null && fontNames.length > 0) {
                for (int j = 0; j < fontNames.length; j++) {
                    // A subfolder whose listing throws IOException is skipped and the scan goes
                    // on.
                    try {
                        String[] morePics = getAssets().list("frames/" + fontNames[j]);
                        ListItem item = new ListItem(-1, "frames/" + fontNames[j] + "/" + morePics[0]);
                        item.setType(3);
                        pips.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
        }
        return pips;
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        intentExtras = intent.getExtras();
        // frameStyle falls back to 0 when "fromFrame" is absent. onItemSelected treats -3
        // specially.
        frameStyle = intentExtras.getInt("fromFrame", 0);
        // currentText holds the selected image path.
        currentText = intentExtras.getString("selectedImagePath");
        intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        frameOverlayDisabled = intentExtras.getBoolean("hideFrame", false);
        autoCloseEditor = true;
    }

    public final boolean hasStickerChild() {
        int count = this.stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (this.stickerLayer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    public final void updateStickers() {
        int count = this.stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View sticker = this.stickerLayer.getChildAt(i);
            if (sticker instanceof StickerView) {
                ((StickerView) sticker).deselect();
            }
        }
    }

    public final void toggleWatermark() {
        // isTextMode becomes true only when the watermark was hidden, and only then is it shown. A
        // visible watermark stays visible and isTextMode becomes false.
        if (watermarkView != null && (isTextMode = !watermarkView.isVisible())) {
            watermarkView.show();
        }
    }

    public final void hideBottomPanels() {
        toolScroller.animate().translationY((float) toolScroller.getHeight()).setDuration(200).start();
        // The flipper slides by the footer's height, not its own, so both panels move the same
        // distance over the same 200 ms.
        viewFlipper.animate().translationY((float) toolScroller.getHeight()).setDuration(200).start();
    }

    public final void setupViews2() {
        FileUtils.initialize();
        addBackgroundButton = findViewById(R.id.btnAddBackground);
        addBackgroundButton.setOnClickListener(view -> openShop(2313));
        backButton = (ImageView) findViewById(R.id.back_frame);
        // Going back reloads the full category list with buttons enabled.
        backButton.setOnClickListener((View view) -> {
            loadPatternList(loadAssetBackgrounds(), true);
        });

        editorLayers = loadAssetBackgrounds();
        boolean enableButtons = true;
        List<ListItem> items;
        if (editorLayers.size() == 1) {
            // A single category opens its frames directly, without the way back
            singleCategory = true;
            backButton.setVisibility(View.GONE);
            enableButtons = false;
            // The only layer is paired with the first name in assetNames.
            items = loadFrames(assetNames.get(0), editorLayers.get(0).getType());
            frameItems = items;
        } else {
            items = editorLayers;
        }
        loadPatternList(items, enableButtons);
    }

    public final void setupHairColorList() {
        eraserFilter = new k.a.a.a.a.a(this);
        brushFilter = new k.a.a.a.a.a(this);
        // Priming runs on a worker thread. The flag is cleared only when defaultFrameBitmap
        // exists, so a call made before that bitmap is set tries again.
        if (isFirtLoadHairColor) {
            new Thread() {
                @Override
                public void run() {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    if (activity.defaultFrameBitmap != null) {
                        FrameEditorActivity.getBrushFilter(activity).b(FrameEditorActivity.this.defaultFrameBitmap);
                        FrameEditorActivity.this.isFirtLoadHairColor = false;
                    }
                }
            }.start();
        }
        // eraserFilter must exist before applyColorFilter runs, so this setup has to come first.
        RecyclerView rcv = (RecyclerView) findViewById(R.id.rcv_frame_hair_color);
        colorStickerAdapter = new ColorPickerAdapter(this, rcv, AppCache.listColor);
        colorStickerAdapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                StickerView sv = FrameEditorActivity.getActiveSticker(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sv.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.getActiveSticker(activity).stickerBitmap, color));
            }

            @Override
            public void onColorSelectedAt(int points, int originalColor) {
                FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).setColorStickerIndex(points);
                // The index is one-based: points 1 picks listColor[0].
                int mColor = AppCache.listColor[points - 1];
                StickerView sv = FrameEditorActivity.getActiveSticker(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sv.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.getActiveSticker(activity).stickerBitmap, mColor));
            }
        });
        // Clipping is off so items can draw past the padding and their own bounds.
        rcv.setClipToPadding(false);
        rcv.setClipChildren(false);
        rcv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rcv.setAdapter(colorStickerAdapter);
    }

    /**
     * Maps a 0..100 progress onto from..to. Progress 25 with from 0 and to 8 gives 2.0. Values
     * outside 0..100 extrapolate past the ends.
     */
    public float interpolate(int progress, float from, float to) {
        return from + (((to - from) * ((float) progress)) / 100.0f);
    }

    /**
     * Returns 0 for a null uri, or when the rotation cannot be read.
     */
    public final int getImageRotation(Uri uri) {
        if (uri != null) {
            String imagePath = UriPathUtils.getPath(this, uri);
            try {
                return DisplayUtils.getRotationDegrees(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public final Bitmap loadBitmapFromIntent(Intent data) {
        String imagePath = UriPathUtils.getPath(this, data.getData());
        // Stays 0 when the file's rotation cannot be read.
        int orientation = 0;
        try {
            orientation = DisplayUtils.getRotationDegrees(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = StorageUtils.decodeSampledBitmap(imagePath, 1000);
        return DisplayUtils.rotateBitmap(bitmap, imagePath, orientation);
    }

    /**
     * Only the size is taken from the source. The result is opaque black and none of its pixels
     * are copied.
     */
    public Bitmap createBlankBitmap(Bitmap original) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        mCanvas.drawColor(Color.BLACK);
        return result;
    }

    /**
     * Requires eraserFilter from setupHairColorList. filteredBitmap is replaced on every call, and
     * its canvas is filled with newColor.
     */
    public Bitmap applyColorFilter(Bitmap source, int newColor) {
        eraserFilter.b(source);
        filteredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(filteredBitmap);
        q filterTarget = new k.a.a.a.a.f_2();
        filterTarget.a(filteredBitmap);
        eraserFilter.a(filterTarget);
        c.drawColor(newColor);
        // The chain result is copied into a mutable ARGB_8888 bitmap before the final filter.
        Bitmap temp = eraserFilter.b().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        h.k.a.e.a filters = new h.k.a.e.a();
        filters.a(new h.k.a.e.d.a(50));
        return filters.a(temp.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * The first image directly under "cut" whose name contains assetName wins. Otherwise the first
     * file of the subfolder "cut/assetName" is used. Returns null if neither exists or listing
     * fails.
     */
    public final String findCutAsset(String assetName) {
        try {
            String[] parent = this.getAssets().list("cut");
            for (int i = 0; i < parent.length; i++) {
                if (DisplayUtils.isImageFile(parent[i]) && parent[i].contains(assetName)) {
                    return parent[i];
                }
            }
            String[] childs = this.getAssets().list("cut/" + assetName);
            if (childs.length > 0) {
                // Both returned forms are relative to "cut": a bare file name above, "folder/file"
                // here.
                return assetName + "/" + childs[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final List<ListItem> loadFrames(String name, int type) {
        // The way back is never shown in single-category mode.
        if (!singleCategory) {
            backButton.setVisibility(View.VISIBLE);
        }
        List<ListItem> morePics = new ArrayList<>();
        // Type 3 lists packaged assets and type 0 lists files saved under the app's bg folder. Any
        // other type yields an empty list.
        if (type == 3) {
            try {
                for (String morePic : getAssets().list("cut/" + name)) {
                    ListItem item = new ListItem(-1, "cut/" + name + "/" + morePic);
                    item.setType(3);
                    morePics.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            for (String file : new File("/data/data/luxury.art.baby.photo.art/files/bg/" + name).list()) {
                // Names containing ".io" are skipped.
                if (!file.contains(".io")) {
                    ListItem item = new ListItem(-1,
                            "/data/data/luxury.art.baby.photo.art/files/bg/" + name + "/" + file);
                    item.setType(0);
                    morePics.add(item);
                }
            }
        }
        return morePics;
    }

    /**
     * The same margins go to all five panels. Panels without MarginLayoutParams are left
     * unchanged.
     */
    public final void setLayoutMargins(int left, int top, int right, int bottom) {
        setViewMargins(effectsPanel, left, top, right, bottom);
        setViewMargins(bottomPanel, left, top, right, bottom);
        setViewMargins(alphaPanel, left, top, right, bottom);
        setViewMargins(blurLayout, left, top, right, bottom);
        setViewMargins(effectsRowPanel, left, top, right, bottom);
    }

    public final void setImages(int index, Bitmap bg, Bitmap activeFrame) {
        // A negative index is treated as 0.
        if (index < 0) {
            index = 0;
        }
        // Both bitmaps are needed. With either one null, the current pair is cleared and frameMode
        // returns to -1.
        if (bg != null && activeFrame != null) {
            frameMode = index;
            // Release the previous bitmaps before taking the new ones
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = bg;
            if (frameBitmap != null) {
                frameBitmap.recycle();
            }
            frameBitmap = activeFrame;
            // Matrices are rebuilt after the swap so drawing uses the new bitmaps' sizes.
            if (blurEraserView != null) {
                blurEraserView.setupMatrices();
                blurEraserView.invalidate();
            }
            DisplayUtils.releaseMemory(appContext);
            return;
        }
        // In this branch the references are dropped, not recycled.
        backgroundBitmap = null;
        frameBitmap = null;
        frameMode = -1;
        if (blurEraserView != null) {
            blurEraserView.setupMatrices();
            blurEraserView.invalidate();
        }
    }

    /**
     * Type 3 routes the bitmap through onItemSelected's in-memory branch, which sets
     * activeSticker2. With z true, that sticker is committed right away.
     */
    public final void addBitmapSticker(Bitmap bitmap, boolean z) {
        ListItem item = new ListItem();
        item.setBitmap(bitmap);
        item.setType(3);
        onItemSelected(item, 0);
        if (z) {
            this.activeSticker2.commitChanges();
            updateStickerButtonVisibility();
        }
        if (this.hasAssets) {
            deselectAllStickers();
        }
    }

    public void applyMatrixToStickers(Matrix matrix) {
        // The argument only has to be non-null. The transform actually applied is combinedMatrix.
        if (matrix != null && stickerLayer != null && stickerLayer.getChildCount() > 0) {
            int len = stickerLayer.getChildCount();
            for (int i = 0; i < len; i++) {
                // Every child of stickerLayer must be a DecorateView, or this cast throws.
                DecorateView view = (DecorateView) stickerLayer.getChildAt(i);
                DecorateData info = view.getData();
                DecorateMatrix stickerMatrix = info.getMatrix();
                if (stickerMatrix != null) {
                    view.setMatrix(stickerMatrix);
                    // Starts from the sticker's source matrix and applies combinedMatrix after it,
                    // so repeated calls do not compound.
                    DecorateMatrix newMatrix = new DecorateMatrix(info.getSourceMatrix());
                    newMatrix.postConcat(combinedMatrix);
                    view.setMatrix(newMatrix);
                    view.postInvalidate();
                }
            }
        }
    }

    public final void initUi(Bundle savedInstanceState) {

        // Get container for stickers
        FrameLayout cl = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = cl.getLayoutParams();
        // The sticker shop container takes the available height and full width.
        layoutParams.height = ActivityUtils.getAvailableHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cl.setLayoutParams(layoutParams);
        // Each bringToFront puts that view above the others, so the last call here ends on top.
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        // get footer
        toolScroller = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // The footer's height is known only after layout. The listener removes itself so the
        // height is recorded once.
        toolScroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16. Older releases only have the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= 16) {
                    FrameEditorActivity.getToolScroller(FrameEditorActivity.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    FrameEditorActivity.getToolScroller(FrameEditorActivity.this).getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
                FrameEditorActivity activity = FrameEditorActivity.this;
                FrameEditorActivity.setFooterHeight(activity, FrameEditorActivity.getToolScroller(activity).getHeight());
            }
        });
        toolScroller.bringToFront();
        // get header
        findViewById(R.id.pip_header).bringToFront();
        // get collage header
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(containerId).bringToFront();

        this.mediaProcessor = new InstanceStateHelper();
        this.stickerController = new StickerController();
        // Stickers and text are restored into stickerLayer only when recreating from saved state.
        if (savedInstanceState != null) {
            if (this.mediaProcessor != null) {
                this.mediaProcessor.restoreState(this.hostActivity, this.stickerLayer, this.containerId);
            }
            if (this.stickerController != null) {
                this.stickerController.restore(this.hostActivity, this.stickerLayer);
            }
        }

        layoutFooter = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        textViewCount = (TextView) findViewById(R.id.txt_frame_transparent_frame);
        SeekBar alphaSeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        // All three seek bars share one listener.
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.tintSeekBar(this, alphaSeekBar);

        SeekBar alphaBackgroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_background);
        alphaBackgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.tintSeekBar(this, alphaBackgroundSeekBar);

        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.tintSeekBar(this, blurSeekBar);

        blurTextView = (TextView) findViewById(R.id.pip_blur_text_view);

        this.currentEffect = new EffectParams();

        new Thread(() -> {
            showStickerShop();
            showFullFragment();
        }).start();

        // Runs after the worker thread starts, so the two may overlap.
        setupHairColorList();

        initToolbar();
    }

    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public final void setFlipAnimations(Animation inAnimation, Animation outAnimation) {
        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.setOutAnimation(outAnimation);
    }

    /**
     * Fits the saved sticker bitmap to the screen, then scales it about the screen position of the
     * bitmap's centre. A factor of 0.5 halves it around that point.
     */
    public final void scaleSticker(StickerView sticker, float scaleFactor) {
        sticker.setInitialMatrix(imageMatrix, defaultFrameBitmap);
        Matrix mMatrix = MatrixUtils.fitMatrix(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float mappedPoints[] = {sticker.getSavedStickerBitmap().getWidth() / 2.0f, sticker.getSavedStickerBitmap().getHeight() / 2.0f};
        mMatrix.mapPoints(mappedPoints);
        mMatrix.postScale(scaleFactor, scaleFactor, mappedPoints[0], mappedPoints[1]);
        sticker.setMatix(mMatrix);
    }

    @Override
    public void onItemSelected(ListItem item, int position) {
        // The two control icons are decoded once and reused by every sticker.
        if (blurBitmap == null) {
            blurBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_delete);
        }
        if (colorSplashBitmap == null) {
            colorSplashBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_zoom);
        }
        Bitmap stickerBitmap2;
        // Type 0 loads a stored sticker, type 2 decodes item.filePath, and any other type uses the
        // bitmap already held by the item. A failed load shows a toast and adds nothing.
        if (item.getType() == 0) {
            stickerBitmap2 = StorageUtils.loadStickerBitmap(this, item.assetPath, -1);
            if (stickerBitmap2 == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                activeSticker2 = new StickerView(this, stickerBitmap2, null, blurBitmap, colorSplashBitmap, item.label, null);
                activeSticker2.setTextAndStickerSelectedListner(StickerController.attachListener(this.stickerLayer));
                activeSticker2.setStickerViewEditModeListener(this.stickerListener);
                selectSticker(activeSticker2);
                stickerLayer.addView(activeSticker2);
                applySticker(activeSticker2);
            }
        } else if (item.getType() != 2) {
            stickerBitmap2 = item.getBitmap();
            if (stickerBitmap2 != null) {
                activeSticker2 = new StickerView(this, stickerBitmap2, null, blurBitmap, colorSplashBitmap, item.label, null);
                activeSticker2.setTextAndStickerSelectedListner(StickerController.attachListener(this.stickerLayer));
                activeSticker2.setStickerViewEditModeListener(this.stickerListener);
                // A frameStyle of -3 adds the sticker without selecting it.
                if (this.frameStyle != -3) {
                    selectSticker(activeSticker2);
                }
                applySticker(activeSticker2);
                stickerLayer.addView(activeSticker2);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            stickerBitmap2 = StorageUtils.decodeSampledBitmap(item.filePath, -1);
            if (stickerBitmap2 == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                activeSticker2 = new StickerView(this, stickerBitmap2, null, blurBitmap, colorSplashBitmap, item.label, item.filePath);
                activeSticker2.setTextAndStickerSelectedListner(StickerController.attachListener(this.stickerLayer));
                activeSticker2.setStickerViewEditModeListener(this.stickerListener);
                // An activeId of -1 or -2 adds the sticker without selecting it.
                if (this.activeId != -1 && this.activeId != -2) {
                    selectSticker(activeSticker2);
                }
                stickerLayer.addView(activeSticker2);
                applySticker(activeSticker2);
            }
        }
        // Set even when the sticker failed to load.
        this.isBusy = true;
        refreshStickerViews();
    }

    /**
     * Deselects every sticker in the layer first, so at most one stays selected. The given view is
     * selected even if it is not in the layer.
     */
    public void selectSticker(StickerView view) {
        if (stickerLayer != null && stickerLayer.getChildCount() > 0) {
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                View child = stickerLayer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    sticker.setViewSelected(false);
                }
            }
        }
        view.setViewSelected(true);
    }
}
