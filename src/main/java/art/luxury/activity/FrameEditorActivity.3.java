package art.luxury.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import app.core.adapter.AdapterCallbacks;
import app.core.adapter.OptionAdapter;
import app.core.adapter.OverlayAdapter;
import app.core.editor.blur.EditorActions;
import app.view.matrix.MatrixImageView;
import app.core.editor.sticker.EraserView;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import app.core.editor.sticker.SkewStickerView;
import app.core.editor.sticker.StickerController;
import app.core.editor.sticker.StickerView;
import app.filter.ui.FilterFragment;
import app.filter.ui.StickerFragment;
import app.core.util.AdManager;
import app.core.util.DisplayUtils;
import e.m.a.c_2;
import e.m.a.n_2;
import lib.image.edit.core.data.effect.EffectParams;
import lib.image.edit.core.data.sticker.DecorateItem;
import luxury.art.baby.photo.art.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends c_2 implements ShopHostCallback {

    public RecyclerView stickerRecycler;
    public LinearLayout eraserLayout;
    public Bitmap originalBitmap;
    public FrameLayout stickerContainer;
    public OptionAdapter optionAdapter;
    public EditorView blurEraserView;
    public StickerController stickerController;
    public SeekBar blurSeekBar;
    public View addBackgroundButton;
    public Button[] toolButtons;
    public FrameLayout stickerLayer;
    public FrameLayout bottomLayer;
    public String[] frameFolders;
    public StickerFragment stickerFragment;
    public StickerView activeSticker2;
    public FilterFragment adjustFragment;
    public SkewStickerView activeSticker3;
    public AdapterCallbacks categoryAdapter;
    public WaterMarkView watermarkView;
    public AdManager adManager;
    public float scaleValue;
    public int positionValue;
    public EditorActions backgroundEraserController;
    public int frameStyle;
    public EffectParams currentEffect;
    public TextView textViewCount;
    public Bitmap defaultBitmap;
    public c_2 hostActivity = this;
    public Context appContext = this;
    public List<String> assetNames = new ArrayList<>();
    public boolean skewEditing = false;
    public List<ListItem> frameItems = new ArrayList<>();
    public List<ListItem> assetFrameItems = new ArrayList<>();
    public int selectedIndex2 = -1;
    public int lastIndex = -1;
    public int counter = 0;

    public Bitmap backgroundBitmap;
    public Bitmap pipBitmap;
    public RelativeLayout rootLayout;
    public FrameLayout blurContainer;
    public EraserView eraserView;
    public LinearLayout bottomPanel;
    public LinearLayout blurPanel;
    public LinearLayout effectsRowPanel;
    public ViewFlipper viewFlipper;
    public Animation fadeAnimation;
    public Animation animation;

    public int selectedIndex;

    // Renders the blur eraser bitmap off the main thread.
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... params) {
            return FrameEditorActivity.this.blurEraserView.renderBitmap();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before rendering starts and dismissed in onPostExecute, so it covers the whole
            // render.
            FrameEditorActivity.getTextLayerController(FrameEditorActivity.this).show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.getTextLayerController(FrameEditorActivity.this).dismiss();
            // The sticker layer is cleared before the new bitmap is set. refreshEditor runs only
            // when views are pending, and the draft sticker is dropped before the bitmap is handed
            // over.
            FrameEditorActivity.this.stickerLayer.removeAllViews();
            if (!FrameEditorActivity.getPendingViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.refreshEditor(FrameEditorActivity.this);
            }
            FrameEditorActivity.setDraftSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.this.blurEraserView.setBlurEraserBitmap(bitmap);
        }
    }

    /**
     * Gives every DecorateView added to the group a touch-up hook that applies the editor's
     * combined matrix to its item. Other children are left alone, and removal leaves the hook in
     * place.
     */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View view, View view2) {
            if (view2 instanceof DecorateView) {
                ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override
                    public void onTouchUp(DecorateItem item) {
                        item.applyMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View view, View view2) {
        }
    }

    /**
     * applyDefaultScale passes this to scaleSticker as the scale factor.
     */
    public float defaultAlpha = 0.4f;

    // Scans a file so that it shows up in the media store.
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public String mimeType;
        public MediaScannerConnection scannerConnection;

        /**
         * Connecting starts here; the scan itself runs once the connection reports ready, and the
         * connection is closed after the scan completes.
         */
        public MediaScanner(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scannerConnection = new MediaScannerConnection(context, this);
            this.scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scannerConnection.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            this.scannerConnection.disconnect();
        }
    }

    /**
     * Reuses the fragment tagged "blur_fragment" when one exists. In that case the passed bitmaps
     * are ignored and the eraser gets originalBitmap or defaultBitmap, chosen from bitmapSource.
     * The sticker, offset and callback are wired only when the fragment is first created in
     * "eraser_sticker" mode.
     */
    public void showBlurFragment(String str, Bitmap bitmap, Bitmap bitmap2) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.blur_fragment_container);
        frameLayout.bringToFront();
        this.backgroundEraserController = (EditorActions) g().a("blur_fragment");
        if (this.backgroundEraserController == null) {
            this.backgroundEraserController = EditorActions.newInstance(str);
            this.backgroundEraserController.setBackgroundListener(this.backgroundEraserListener);
            if (str.equalsIgnoreCase("eraser_sticker")) {
                this.backgroundEraserController.setSticker(this.activeSticker);
                // The offset lets the eraser line up with where the image is drawn in the editor
                // view.
                this.backgroundEraserController.setOffset(this.blurEraserView.getOffsetX(), this.blurEraserView.getOffsetY());
                this.backgroundEraserController.setEraserCallback(new EditorActions.EditorCallback() {
                    @Override
                    public void onDone(Bitmap bitmap) {
                        // On done the erased bitmap replaces the sticker's bitmap before the
                        // fragment drops its bitmap and is removed.
                        FrameEditorActivity.setSavePending(FrameEditorActivity.this, false);
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        n_2 transaction = FrameEditorActivity.this.g().a();
                        transaction.d(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        transaction.a();
                    }

                    @Override
                    public void onCancel(boolean z) {
                        // Cancel removes the fragment without touching the sticker.
                        FrameEditorActivity.getBlurFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        n_2 transaction = FrameEditorActivity.this.g().a();
                        transaction.d(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
                        transaction.a();
                    }
                });
            }
            // The overlay is optional and is set only when given.
            if (bitmap2 != null) {
                this.backgroundEraserController.setOverlayBitmap(bitmap2);
            }
            this.backgroundEraserController.setBitmap(bitmap);
            n_2 transaction = g().a();
            transaction.a(R.id.blur_fragment_container, this.backgroundEraserController, "blur_fragment");
            transaction.b();
            // Returning here keeps the reuse branch below from running right after a fresh
            // fragment was added.
            return;
        }
        this.backgroundEraserController.setBackgroundListener(this.backgroundEraserListener);
        Bitmap bitmap3 = this.originalBitmap;
        // A recycled bitmap cannot be drawn, so a missing or recycled original falls back to
        // defaultBitmap.
        if (bitmap3 == null || bitmap3.isRecycled()) {
            this.backgroundEraserController.setBitmap(this.defaultBitmap);
        } else if (this.bitmapSource == 0 || this.bitmapSource == 2) {
            this.backgroundEraserController.setBitmap(this.originalBitmap);
        } else {
            this.backgroundEraserController.setBitmap(this.defaultBitmap);
        }
    }

    /**
     * z true lists frame folders in the item_frame_03 layout; clicking one loads that folder's
     * frames and calls back with z false. z false lists frames, and clicking one loads it through
     * loadFrameAsync.
     */
    public final void loadPatternList(List<ListItem> list, final boolean z) {
        this.layoutOverlay = (LinearLayout) findViewById(R.id.pattern_container);
        int i = R.layout.item_frame_02;
        if (z) {
            i = R.layout.item_frame_03;
        }
        this.adapter = new OverlayAdapter(list, this.hostActivity, z, i);
        if (z) {
            this.adapter.setFolderNames(this.assetNames);
        }
        this.adapter.setOnItemClickListener(new AdapterCallbacks.OnItemClickListener() {
            @Override
            public void onItemClick(ListItem item, int position) {
                if (z) {
                    // The loaded list is stored in frameItems before it is passed on.
                    FrameEditorActivity.this.loadPatternList(FrameEditorActivity.this.frameItems = FrameEditorActivity.this.loadFrames(FrameEditorActivity.this.assetNames.get(position), item.getType()), false);
                    return;
                }
                FrameEditorActivity.this.loadFrameAsync(item, position);
            }
        });
        this.adapter.setOnSelectionChangedListener(new OverlayAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int oldPosition, int newPosition) {
                // A holder is null when its row is off screen, so only visible rows have their
                // indicator changed here.
                OverlayAdapter.ItemHolder oldHolder = (OverlayAdapter.ItemHolder) FrameEditorActivity.this.filterRecycler.c(oldPosition);
                if (oldHolder != null) {
                    oldHolder.selectedIndicator.setVisibility(4);
                }
                OverlayAdapter.ItemHolder newHolder = (OverlayAdapter.ItemHolder) FrameEditorActivity.this.filterRecycler.c(newPosition);
                if (newHolder != null) {
                    newHolder.selectedIndicator.setVisibility(0);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
        linearLayoutManager.j(0);
        LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        (z ? this.addBackgroundButton : findViewById(R.id.btnAddBackground)).setVisibility(8);
        this.filterRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        this.filterRecycler.setLayoutManager(linearLayoutManager);
        this.filterRecycler.setLayoutAnimation(loadLayoutAnimation);
        this.filterRecycler.setAdapter(this.adapter);
        this.filterRecycler.setItemAnimator(new e.t.c.c_2());
    }

    /**
     * Not cancelable, so the request is always resolved through one of the two buttons.
     */
    public void showPermissionDialog(final n.a.b request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        request.a();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        request.cancel();
                    }
                })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_write_storage_rationale)
                .show();
    }

    public Animation slideInAnimation;
    public LinearLayout blurLayout;
    public Animation slideOutAnimation;

    /**
     * Hiding the blender button is one-way: false shows the footer again but leaves that button as
     * it is.
     */
    public final void setTransparentMode(boolean z) {
        if (z) {
            this.textViewCount.setText(getString(R.string.transparent_photo));
            findViewById(R.id.button_pip_blender).setVisibility(8);
            this.layoutFooter.setVisibility(8);
            return;
        }
        this.layoutFooter.setVisibility(0);
        this.textViewCount.setText(getString(R.string.transparent_frame));
    }

    /**
     * The editor view wraps its content and is centered in rootLayout.
     */
    public final void initPipView() {
        this.blurEraserView = new EditorView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(13, -1);
        this.rootLayout.addView(this.blurEraserView, layoutParams);
        this.viewFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        this.fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        this.animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    public RelativeLayout adjustPanel;
    public View pipOverlayView;
    public LinearLayout effectsPanel;
    /**
     * showBlurFragment gives the eraser originalBitmap only for values 0 and 2, so this starting
     * value selects the original.
     */
    public int bitmapSource = 2;

    @Override
    public void onItemSelected(ListItem item, int i) {

    }

    public final void applyDefaultScale(StickerView sticker) {
        scaleSticker(sticker, this.defaultAlpha);
    }

    public SeekBar motionBlurAngleBar;
    public SeekBar motionBlurDistanceBar;
    public SeekBar focalZoomVerticalBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public Bitmap loadedFrameBitmap;

    /**
     * Selection is marked at once on the main thread; decoding runs on a new thread and the result
     * is posted back, since views may only be touched on the main looper. Type 3 paths are asset
     * paths, type 0 paths are files. Any other type leaves loadedFrameBitmap as it was after the
     * previous load, so that bitmap is applied again.
     */
    public final void loadFrameAsync(final ListItem item, final int i) {
        this.adapter.setSelectedPosition(i);
        new Thread(new Runnable() {
            public void run() {
                if (item.getType() == 3) {
                    FrameEditorActivity.this.loadedFrameBitmap = FrameEditorActivity.this.loadAssetBitmap(item.getPath());
                } else if (item.getType() == 0) {
                    FrameEditorActivity.this.loadedFrameBitmap = BitmapFactory.decodeFile(item.getPath());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        FrameEditorActivity.this.applyBackgroundBitmap(FrameEditorActivity.this.loadedFrameBitmap);
                        FrameEditorActivity.this.setImages(i, null, null);
                        FrameEditorActivity.this.setTransparentMode(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public final Bitmap loadAssetBitmap(String str) {
        AssetManager assets = this.appContext.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(assets.open(str));
        } catch (IOException unused) {
        }
        return bitmap;
    }

    /**
     * i is the adapter position and i2 the drawable resource id of the frame.
     */
    public final void applyFrameResource(int i, int i2) {
        if (this.frameAdapter != null) {
            this.frameAdapter.setSelectedPosition(i);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), i2);
        applyFrameBitmap(bitmap, i);
    }

    /**
     * The current effect is reapplied to the new bitmap before the editor view is rebuilt.
     */
    public final void applyBackgroundBitmap(Bitmap bitmap) {
        copyBitmaps(bitmap);
        if (this.adjustFragment != null) {
            this.adjustFragment.setBitmap(this.defaultBitmap);
            // Params are pushed only when strength or level is nonzero; the effect itself is
            // always reapplied.
            if (!(this.currentEffect.strength == 0 && this.currentEffect.level == 0)) {
                this.adjustFragment.applyParams(this.currentEffect);
            }
            this.adjustFragment.applyEffect(this.selectedIndex2, this.currentEffect);
            // The filter is reapplied and rendered only for lastIndex above 0.
            if (this.lastIndex > 0) {
                this.adjustFragment.applyFilter(this.adjustFragment.getSelectedFilter(), this.lastIndex);
                this.adjustFragment.startRender();
            }
        }
        // The editor view is replaced rather than updated. It is inserted at child index 0 so it
        // draws beneath every other child of rootLayout, and it carries blurOpacity over as its
        // paint alpha.
        this.rootLayout.removeView(this.blurEraserView);
        this.blurEraserView = new EditorView(this.hostActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(13, -1);
        this.blurEraserView.bitmapPaint.setAlpha(this.blurOpacity);
        this.rootLayout.addView(this.blurEraserView, 0, layoutParams);
        saveCurrentBitmap();
    }

    public SeekBar eraserSizeSeekBar;
    public CircleSizePaint brushPaint;
    public ImageButton buttonModeOne;
    public TextView footerText;
    public LinearLayout layoutFooter;
    public ImageButton buttonModeThree;
    public ImageButton buttonModeTwo;
    public LinearLayout layoutModeTwo;

    public LinearLayout alphaPanel;

    public SeekBar alphaSeekBar;

    public TextView headerText;

    public SeekBar eraserHardnessSeekBar;

    public final void showFrameList(List<ListItem> list, boolean z) {
    }

    public StickerView activeSticker;

    public ImageView previewImage;
    public AdapterCallbacks frameAdapter;
    public OverlayAdapter adapter;

    /**
     * z commits the erased bitmap; either way the eraser session is torn down. Does nothing when
     * no eraser view is open.
     */
    public final void finishStickerEdit(boolean z) {
        if (this.eraserView == null) {
            return;
        }
        if (z) {
            // With frameStyle -3 and an editable sticker, the erased bitmap goes through a
            // MatrixImageView first. Its result replaces the selected sticker with a new bitmap
            // sticker scaled by 0.8.
            if (this.frameStyle == -3 && this.activeSticker.isEditable()) {
                this.pipBitmap = this.eraserView.getSourceBitmap();
                final MatrixImageView matrixImageView = new MatrixImageView(this, this.pipBitmap, this.adManager);
                this.stickerLayer.addView(matrixImageView);
                matrixImageView.bringToFront();
                matrixImageView.setMode(this.counter);
                matrixImageView.setListener(bitmap -> {
                    FrameEditorActivity.this.stickerLayer.removeView(matrixImageView);
                    FrameEditorActivity.this.stickerLayer.removeView(FrameEditorActivity.this.getSelectedSticker());
                    FrameEditorActivity.this.addBitmapSticker(bitmap, true);
                    FrameEditorActivity.this.scaleSticker(FrameEditorActivity.this.activeSticker2, 0.8f);
                });
            } else {
                this.activeSticker.setBitmapSticker(this.eraserView.getSourceBitmap());
                this.activeSticker.resetTransform(0.0f, 0.0f, 0, 0, 0);
            }
        }
        this.eraserView.release();
        clearAllStickerStates();
        // The sticker keeps the alpha chosen inside the eraser view, whether or not the edit was
        // committed.
        this.activeSticker.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.stickerContainer.removeView(this.eraserView);
        this.eraserView = null;
        this.eraserEditLayout.setVisibility(8);
        this.bottomPanel.setVisibility(0);
        // The watermark is hidden here only when autoCloseEditor is false.
        if (!this.autoCloseEditor) {
            hideWatermark();
        }
    }

    public List<ListItem> localFrameItems = new ArrayList<>();

    public ImageButton addFrameButton;

    public boolean hasLocalFrames;
    public boolean frameOverlayDisabled;
    public LinearLayout layoutOverlay;
    public RecyclerView filterRecycler;

    /**
     * hasLocalFrames is true when either loadFrameStickers returns items or the "/f/" directory
     * holds at least one file. The frame button is shown only then.
     */
    public final void loadFrameButtons() {
        this.previewImage = (ImageView) findViewById(R.id.back_frame1);
        Button button = (Button) findViewById(R.id.button_frame_overlay);
        boolean z = this.frameOverlayDisabled;
        if (z) {
            button.setVisibility(8);
        } else {
            this.localFrameItems = loadFrameStickers();
            File frameDir = DisplayUtils.getDirectory(this, "/f/", "");
            boolean z2 = true;
            // listFiles returns null when the path is not a readable directory, so both null
            // checks guard the length test.
            boolean z3 = frameDir != null && frameDir.listFiles() != null && frameDir.listFiles().length > 0;
            if (this.localFrameItems.size() <= 0 && !z3) {
                z2 = false;
            }
            this.hasLocalFrames = z2;
            if (this.hasLocalFrames) {
                button.setVisibility(0);
                findViewById(R.id.button_pip_blender).setVisibility(8);
                this.previewImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        FrameEditorActivity.this.showFrameList(FrameEditorActivity.this.loadFrameStickers(), true);
                    }
                });
                // With exactly one frame group the folder level is skipped and the assets of
                // frameFolders[0] are listed directly, so frameFolders needs at least one entry
                // here.
                if (this.localFrameItems.size() == 1) {
                    this.previewImage.setVisibility(8);
                    this.assetFrameItems = listFramesFromAssets(this.frameFolders[0]);
                    showFrameList(this.assetFrameItems, false);
                } else {
                    showFrameList(this.localFrameItems, true);
                }
            }
        }
    }

    public final List<ListItem> listFramesFromAssets(String str) {
        this.previewImage.setVisibility(0);
        List<ListItem> arrayList = new ArrayList<>();
        try {
            for (String str2 : getAssets().list("frames/" + str)) {
                StringBuilder sb = new StringBuilder();
                sb.append("frames/");
                sb.append(str);
                sb.append("/");
                sb.append(str2);
                ListItem item = new ListItem(-1, sb.toString());
                item.setType(3);
                arrayList.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * No-op unless a skew session is open. Alpha is reset to 255 (fully opaque) whether or not the
     * skew is committed.
     */
    public final void finishSticker(boolean z) {
        SkewStickerView skewView = this.activeSticker3;
        if (skewView != null) {
            if (z) {
                this.activeSticker.setStickerSource(skewView.getSourceBitmap());
                this.activeSticker.resetTransform(0.0f, 0.0f, 0, 0, 0);
            }
            this.activeSticker.setBitmapAlpha(255);
            this.stickerContainer.removeView(this.activeSticker3);
            this.activeSticker3 = null;
            this.effectsPanel.setVisibility(8);
            this.bottomPanel.setVisibility(0);
            this.skewEditing = false;
        }
    }

    public int blurOpacity = 255;

    public RelativeLayout blurControlPanel;

    public final void initMotionBlurControls() {
        this.blurControlPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        this.adjustPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurAngleBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomVerticalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    public View textOverlay;
    public RelativeLayout eraserEditLayout;
    public boolean autoCloseEditor = true;

    /**
     * Moves to position i + 1. The list is scrolled only when the new position is beyond 4.
     */
    public final void selectNextFrame(int i) {
        if (this.frameAdapter != null) {
            int i2 = i + 1;
            ListItem item = this.frameAdapter.getItem(i2);
            this.frameAdapter.setSelectedPosition(i2);
            applyFrameResource(i2, item.resourceId);
            if (i2 > 4) {
                this.stickerRecycler.getLayoutManager().h(i2);
            }
        }
    }

    /**
     * The watermark view is rebuilt for each bitmap and keeps the visibility of the one it
     * replaces; with no previous view it starts not visible.
     */
    public final void updateWatermark(Bitmap bitmap) {
        boolean z;
        if (this.watermarkView == null) {
            z = false;
        } else {
            z = this.watermarkView.isVisible();
        }
        this.bottomLayer.removeView(this.watermarkView);
        this.watermarkView = null;
        this.watermarkView = new WaterMarkView(this.hostActivity, bitmap, this.blurEraserView.offsetX, this.blurEraserView.offsetY, EditorView.getImageRect(this.blurEraserView), z, () -> {
            // Taps are ignored while pipOverlayView is showing. Otherwise each tap toggles
            // textOverlay, switching to panel 10 when hiding and panel 6 when showing.
            // selectedIndex becomes -1 or the watermark button id to match.
            if (FrameEditorActivity.this.pipOverlayView == null || FrameEditorActivity.this.pipOverlayView.getVisibility() != 0) {
                int i = -1;
                if (FrameEditorActivity.this.textOverlay.getVisibility() == 0) {
                    FrameEditorActivity.this.textOverlay.setVisibility(4);
                    FrameEditorActivity.this.showPanel(10);
                } else {
                    FrameEditorActivity.this.textOverlay.setVisibility(0);
                    FrameEditorActivity.this.showPanel(6);
                    i = R.id.button_pip_watermark;
                }
                FrameEditorActivity.this.selectedIndex = i;
            }
        });
        this.bottomLayer.addView(this.watermarkView);
        this.watermarkView.invalidate();
    }

    /**
     * A null bitmap clears both images and switches to transparent mode. A real bitmap is paired
     * with a blank bitmap from createBlankBitmap and gets a fresh watermark.
     */
    public final void applyFrameBitmap(Bitmap bitmap, int i) {
        if (bitmap == null) {
            setImages(i, null, null);
            setTransparentMode(true);
            saveCurrentBitmap();
            return;
        }
        setImages(i, bitmap, createBlankBitmap(bitmap));
        setTransparentMode(false);
        updateWatermark(bitmap);
    }

    /**
     * The blur bitmap is re-rendered only when z is true; the save button is updated either way.
     */
    public final void refreshBlur(boolean z) {
        animateTopBars();
        if (z) {
            new BlurBitmapTask().execute(new Void[0]);
        }
        updateSaveButton();
    }

    public final void initStickerEditViews() {
        this.blurContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        this.stickerContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        this.bottomPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        this.eraserEditLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        this.alphaPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        this.effectsPanel = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        this.blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        this.effectsRowPanel = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        this.headerText = (TextView) findViewById(R.id.tvSizeCount);
        this.footerText = (TextView) findViewById(R.id.tvHardnessCount);
        this.eraserSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        this.eraserHardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Starting values: size 25 and hardness 75, with the eraser mode button selected.
        this.eraserSizeSeekBar.setProgress(25);
        this.eraserHardnessSeekBar.setProgress(75);
        this.alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.brushPaint = (CircleSizePaint) findViewById(R.id.circleSize);
        this.brushPaint.setShow(false);
        this.addFrameButton = (ImageButton) findViewById(R.id.btnBackEraser);
        this.eraserLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        this.layoutModeTwo = (LinearLayout) findViewById(R.id.layout_redraw);
        this.blurPanel = (LinearLayout) findViewById(R.id.layout_zoom);
        this.buttonModeThree = (ImageButton) findViewById(R.id.btn_zoom_cut);
        this.buttonModeOne = (ImageButton) findViewById(R.id.btn_eraser_cut);
        this.buttonModeOne.setSelected(true);
        this.buttonModeTwo = (ImageButton) findViewById(R.id.btn_redraw_cut);
        // Listeners are wired only after every view above has been looked up.
        setupSeekBars();

        setupModeListeners();

        DisplayUtils.styleSeekBar(this, this.alphaSeekBar);
    }


}
