package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;

import app.editor.adapter.CollageLayout;
import app.editor.helper.AppConfig;
import app.editor.helper.CollageBitmapHolder;
import app.editor.panel.popup.PopupHelper;
import app.editor.sticker.ui.EditorFragment;
import app.editor.sticker.view.FntCollageTextView;
import app.editor.sticker.view.StickerBackHandler;
import app.editor.sticker.view.StickerViewCallback;
import app.filter.ui.StickerFragment;
import app.editor.util.AdManager;
import app.editor.util.DisplayUtils;

import luxury.art.baby.photo.art.R;

import shared.lib.core.kit.ads.AdConfigProvider;
import shared.lib.core.kit.ads.SponsorLoader;
import shared.lib.core.kit.data.grid.GridTemplates;

import java.io.File;
import java.util.ArrayList;

/**
 * Editing screen for a photo collage. Many fields are public, so other classes can read and change
 * them, and the back-press order below relies on which of these views are shown.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2
        implements StickerViewCallback, View.OnClickListener {
    public LinearLayout stickerTransparentLayout;
    public SeekBar stickerOpacitySeekBar;
    public AdManager adManager;
    public StickerBackHandler stickerBackHandler;
    public FntCollageTextView selectedView;
    public FrameLayout stickerContainer;
    public RelativeLayout motionBlurLayout;
    public LinearLayout blurLayout;
    public PopupHelper popupHelper;
    public RelativeLayout focalZoomLayout;
    public float scaleX;
    public SeekBar motionBlurDistanceBar;
    public float scaleY;
    public SeekBar motionBlurAngleBar;
    public ViewFlipper viewFlipper;
    public SeekBar blurBar;
    public CollageLayout collageLayout;
    public int screenWidth;
    public SeekBar focalHorizontalBar;
    public RecyclerView gridRecycler;
    public SeekBar focalVerticalBar;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public int bottomMenuColor;
    public StickerFragment stickerFragment;
    public int accentColor;
    public ViewGroup contextMenu;
    public EditorFragment editorFragment;
    public TextView headerText;
    public RecyclerView colorList;
    public Button contextDeleteButton;
    public int screenHeight;
    public Button swapButton;
    public Button centerButton;
    public Button contextFitButton;
    public ColorListPicker colorPicker;
    public Button cropButton;
    public Button rotateLeftButton;
    public Button rotateRightButton;
    public Button flipHorizontalButton;
    public Button flipVerticalButton;
    public Button zoomInButton;
    public Button zoomOutButton;
    public Button moveButton;
    public Button cascadeButton;
    public Button screenModeButton;
    public CollageBitmapHolder bitmapHolder;
    public Button gridLockButton;
    public FrameLayout stickerEditFrame;
    public RecyclerView filterList;
    public FrameLayout eraserFrame;
    public LinearLayout stickerOptionLayout;
    public SeekBar borderSeekBar;
    public RelativeLayout stickerEraserLayout;
    public SeekBar paddingSeekBar;
    public SeekBar eraserSizeBar;
    public SeekBar roundSeekBar;
    public SeekBar eraserHardnessBar;
    public SeekBar collageBlurSeekBar;
    public TextView sizeCountText;
    public SeekBar sizeSeekBar;
    public TextView hardnessCountText;
    public SeekBar cascadeBlurSeekBar;
    public CircleSizePaint circleSizePaint;
    public SeekBar cascadeNumberSeekBar;
    public ImageButton eraserBackButton;
    public View overlayView;
    public LinearLayout eraserLayout;
    public View penTransparencyView;
    public LinearLayout redrawLayout;
    public View controlsView;
    public LinearLayout zoomLayout;
    public SeekBar seekBar;
    public ImageButton eraserButton;
    public TextView textView;
    public ImageButton redrawButton;
    public Animation animation;
    public ImageButton zoomButton;
    /**
     * Starts empty, never null.
     */
    public ArrayList<CollageItemView> collageViews = new ArrayList<>();
    public boolean isLoaded = false;
    /**
     * Starting brush width, kept as the field's initial value.
     */
    public int brushWidth = 11;
    /**
     * activity, hostActivity and context all point to this same instance.
     */
    public Activity activity = this;
    public e.m.a.c_2 hostActivity = this;
    /**
     * Starting blur level. When the blur button is first revealed, its bar is set to blurLevel *
     * 4, so 14 gives progress 56.
     */
    public int blurLevel = 14;
    public Context context = this;
    /**
     * One listener shared by many seek bars, so it must tell the bars apart by the bar it is
     * given.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    public float screenDensity = 1.0F;
    /**
     * overlayShown and controlsShown track the visibility of overlayView and controlsView.
     * onBackPressed changes each flag together with its view, so keep them in step.
     */
    public boolean overlayShown = false;
    public boolean controlsShown = false;

    /**
     * Scans one file into the media store. It connects on construction, scans once connected, and
     * disconnects when the scan finishes, so each instance handles a single file.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // scanFile may only be called after the connection is up, which is why it runs here
            // and not in the constructor.
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            // Disconnecting here ends this instance's work. Later calls on this scanner would need
            // a new connect.
            this.scanner.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isResultOk = resultCode == RESULT_OK;
        // Only a successful result is handled. A cancelled result is ignored for both request
        // codes.
        if (requestCode == 244 && isResultOk) {
            // The result can arrive before bitmapHolder has been built, so it is created first. It
            // is checked again below in case it is still null.
            if (this.bitmapHolder == null) {
                initPatternList();
            }
            CollageBitmapHolder holder = this.bitmapHolder;
            if (holder != null) {
                holder.handleResult(resultCode, data);
                View findViewById = findViewById(R.id.button_collage_blur);
                // The blur button is revealed only once. Its bar is seeded from blurLevel (14 * 4
                // = 56) just before it first becomes visible, so a later result does not reset
                // what the user chose.
                if (!(findViewById == null || findViewById.getVisibility() == View.VISIBLE)) {
                    this.collageBlurSeekBar.setProgress(this.blurLevel * 4);
                    findViewById.setVisibility(View.VISIBLE);
                }
                showPanel(5);
            }
        } else if (requestCode == 2311 && isResultOk && data != null) {
            String stringExtra = data.getStringExtra("is_use_sticker");
            // After a finished download, the sticker list is reloaded and the page index it
            // returns is selected. Otherwise the named sticker is selected, but only when the
            // extra is non-empty.
            if (data.getBooleanExtra("is_download_completed", false)) {
                if (this.stickerFragment != null) {
                    int i = this.stickerFragment.loadStickerList(stringExtra);
                    this.stickerFragment.clearAdapters();
                    this.stickerFragment.selectPage(i);
                }
            } else if (stringExtra != null && !stringExtra.equals("") && this.stickerFragment != null) {
                this.stickerFragment.selectSticker(stringExtra);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the eraser frame is shown, back only steps between its sub-layouts and always
        // returns, so none of the outer handling below runs. The motion blur, focal zoom, blur and
        // transparency layouts return to stickerOptionLayout. From the option layout itself, back
        // only deselects the view.
        if (this.eraserFrame.isShown()) {
            if (!this.stickerTransparentLayout.isShown()) {
                if (this.stickerEraserLayout.isShown()) {
                    closeStickerEraser(false);
                } else if (this.stickerOptionLayout.isShown()) {
                    if (this.selectedView != null) {
                        this.selectedView.setViewSelected(false);
                    }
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
        // Created on demand so that the null checks further down always pass once this point is
        // reached.
        if (this.stickerBackHandler == null) {
            this.stickerBackHandler = new StickerBackHandler();
        }
        if (this.popupHelper == null) {
            this.popupHelper = new PopupHelper();
        }
        // Short-circuit order: handleBackPressed runs only if no popup was closed.
        if (this.popupHelper.closePopup(this.hostActivity) || CollageBitmapHolder.handleBackPressed(this)) {
            return;
        }
        Fragment fragment = this.editorFragment;
        if (fragment != null && fragment.Z()) {
            this.editorFragment.dismissEditor();
            return;
        }
        PopupHelper helper = this.popupHelper;
        if (helper != null && helper.closeDialog(this.hostActivity)) {
            Log.e("onBackPressed", "onBackPressed");
            return;
        }
        if (this.stickerBackHandler != null && this.stickerBackHandler.handleBack()) {
            return;
        }
        if (this.stickerContainer != null && PopupHelper.closeOverlay(this.stickerContainer)) {
            return;
        }
        // The rest closes the nearest open layer first: the colour panel, controls, the active
        // cell's controls, the overlay, a non-default flipper panel, and the context menu. Only
        // when none of these are open does back leave the screen.
        if (this.colorContainer.getVisibility() == View.VISIBLE) {
            hideAllPanels();
        } else if (this.controlsShown) {
            this.controlsView.setVisibility(View.INVISIBLE);
            this.controlsShown = false;
        } else if (this.collageView != null && this.collageView.activeCell >= 0) {
            this.collageView.hideControls();
        } else if (this.overlayShown) {
            this.overlayView.setVisibility(View.INVISIBLE);
            this.overlayShown = false;
        } else if (this.viewFlipper != null && this.viewFlipper.getDisplayedChild() != 9) {
            setPanel(10, -1);
        } else if (this.contextMenu != null && this.contextMenu.getVisibility() == View.VISIBLE) {
            this.contextMenu.setVisibility(View.INVISIBLE);
        } else if (this.isLoaded) {
            this.activity.finish();
        } else {
            confirmDiscard();
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void onClickPent(View view) {
        if (view.getId() == R.id.btn_transparent_pen) {
            // The transparency view and colour list are toggled. Opening one hides the other, so
            // at most one shows at a time.
            if (this.penTransparencyView.getVisibility() == View.VISIBLE) {
                this.penTransparencyView.setVisibility(View.GONE);
                return;
            }
            this.penTransparencyView.setVisibility(View.VISIBLE);
            this.colorList.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_color) {
            if (findViewById(R.id.list_color).getVisibility() != View.VISIBLE) {
                findViewById(R.id.list_color).setVisibility(View.VISIBLE);
                this.penTransparencyView.setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.list_color).setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_left) {
            removeLastCollageView();
        } else if (view.getId() == R.id.btn_pen_right) {
            showNextCollageView();
        } else if (view.getId() == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv btn_ok_pent");
            setPanel(10, R.id.button_mirror_pen);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Screen size is taken from the default display before any layout pass, so these are
        // whole-display values.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        this.screenWidth = defaultDisplay.getWidth();
        this.screenHeight = defaultDisplay.getHeight();
        DisplayUtils.init(this.context);
        float density = getResources().getDisplayMetrics().density;
        // 92 and 140 are dp values turned into pixels. At density 2.0 they give 184 and 280.
        scaleX = 92.0F * density;
        scaleY = 140.0F * density;
        screenDensity = density;
        // Extras are read before setContentView. The view lookups below require setContentView to
        // run first.
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_collage_art);
        readWhereFrom();

        FrameLayout fml_collage_sponsor = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        SponsorLoader.load(this, fml_collage_sponsor, 1, AdConfigProvider.getInstance().getConfig(this));
        fml_collage_sponsor.bringToFront();
        adManager = new AdManager(this);

        // The image count picks the layout set at index i - 1, so it must be at least 1 and no
        // larger than the number of template sets. For example, 3 images selects layouts[2].
        int i = getImageCount(extras);
        this.headerText = (TextView) findViewById(R.id.textView_header);
        this.roundSeekBar = (SeekBar) findViewById(R.id.seekbar_round);
        this.roundSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.setupSeekBar(this, this.roundSeekBar);
        this.paddingSeekBar = (SeekBar) findViewById(R.id.seekbar_padding);
        this.paddingSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.setupSeekBar(this, this.paddingSeekBar);
        this.sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
        this.sizeSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.setupSeekBar(this, this.sizeSeekBar);
        this.collageBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur);
        this.collageBlurSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.setupSeekBar(this, this.collageBlurSeekBar);
        this.borderSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_border);
        this.borderSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.setupSeekBar(this, this.borderSeekBar);
        this.cascadeBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
        this.cascadeBlurSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.setupSeekBar(this, this.cascadeBlurSeekBar);
        this.cascadeNumberSeekBar = (SeekBar) findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(seekListener);
        DisplayUtils.setupSeekBar(this, this.cascadeNumberSeekBar);
        //recyclerview declarations
        this.gridRecycler = (RecyclerView) findViewById(R.id.recyclerView_grid);
        this.bottomMenuColor = getResources().getColor(R.color.main_bottom_menu_background);
        this.accentColor = getResources().getColor(R.color.red_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.j(0);
        this.gridRecycler.setLayoutManager(linearLayoutManager);
        //collage layouts
        this.collageLayout = new CollageLayout(GridTemplates.layouts[i - 1],
                new CollageLayout.LayoutSelectListener() {
                    @Override
                    public void onLayoutSelected(int position) {
                        // collageView is read when a layout is tapped, not when this listener is
                        // created.
                        CollageArtActivity.this.collageView.setPage(position);
                    }
                },
                this.bottomMenuColor, this.accentColor, false, true);
        this.gridRecycler.setAdapter(this.collageLayout);
        this.gridRecycler.setItemAnimator(new e.t.c.c_2());
        this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
        // Child 9 is the starting panel. onBackPressed treats any other child as a sub-panel to
        // close.
        viewFlipper.setDisplayedChild(9);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this.context);
        linearLayoutManager2.j(0);
        this.colorContainer = (LinearLayout) findViewById(R.id.color_container);
        recyclerView.setLayoutManager(linearLayoutManager2);
        // This must run before the next line, which reads patternAdapter from the bitmapHolder
        // built here.
        initPatternList();
        recyclerView.setAdapter(this.bitmapHolder.patternAdapter);
        recyclerView.setItemAnimator(new e.t.c.c_2());
        this.filterList = (RecyclerView) findViewById(R.id.recyclerView_color);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(this.context);
        linearLayoutManager3.j(0);
        this.filterList.setLayoutManager(linearLayoutManager3);
        if (AppConfig.isFooterEnabled(this)) {
            final HorizontalScrollView footerScrollView = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            footerScrollView.bringToFront();
            // Scrolls to the end after 350 ms, then back after 1500 ms. scrollTo is clamped to the
            // maximum scroll, so passing the child's full width lands on the right edge.
            footerScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScrollView.scrollTo(footerScrollView.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350L);
            footerScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 17 is View.FOCUS_LEFT, so this returns to the start.
                    footerScrollView.fullScroll(17);
                }
            }, 1500L);
        }
        PhotoLoadTask photoLoadTask = new PhotoLoadTask();
        photoLoadTask.setClickListener(this);
        // Receives both the launch extras and the saved-state bundle. The saved-state bundle is
        // null on a fresh start.
        photoLoadTask.execute(new Bundle[]{extras, bundle});
        this.contextDeleteButton = (Button) findViewById(R.id.button_collage_context_delete);
        this.swapButton = (Button) findViewById(R.id.button_collage_context_swap);
        this.cascadeButton = (Button) findViewById(R.id.button_collage_cascade);
        this.screenModeButton = (Button) findViewById(R.id.button_collage_screen_mode);
        this.centerButton = (Button) findViewById(R.id.button_collage_context_center);
        this.contextFitButton = (Button) findViewById(R.id.button_collage_context_fit);
        this.cropButton = (Button) findViewById(R.id.button_collage_context_crop);
        this.rotateLeftButton = (Button) findViewById(R.id.button_collage_context_rotate_left);
        this.rotateRightButton = (Button) findViewById(R.id.button_collage_context_rotate_right);
        this.flipHorizontalButton = (Button) findViewById(R.id.button_collage_context_flip_horizontal);
        this.flipVerticalButton = (Button) findViewById(R.id.button_collage_context_flip_vertical);
        this.zoomInButton = (Button) findViewById(R.id.button_collage_context_zoom_in);
        this.zoomOutButton = (Button) findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = (Button) findViewById(R.id.button_collage_move);
        this.gridLockButton = (Button) findViewById(R.id.button_collage_grid_lock);
        initContextMenu();

        this.stickerEditFrame = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserFrame = (FrameLayout) findViewById(R.id.fl_eraser_sticker);

        this.stickerOptionLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        stickerEraserLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        stickerTransparentLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);

        sizeCountText = (TextView) findViewById(R.id.tvSizeCount);
        hardnessCountText = (TextView) findViewById(R.id.tvHardnessCount);

        eraserSizeBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        eraserHardnessBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);

        // Starting eraser values. They are set before bindSeekBarListeners runs.
        this.eraserSizeBar.setProgress(25);
        this.eraserHardnessBar.setProgress(75);

        stickerOpacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        // The size preview circle starts hidden.
        circleSizePaint.setShow(false);

        eraserBackButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraserLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        redrawLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);

        zoomButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // The eraser tool starts selected.
        eraserButton.setSelected(true);

        redrawButton = (ImageButton) findViewById(R.id.btn_redraw_cut);

        bindSeekBarListeners();
        bindClickListeners();

        // Any listener that bindSeekBarListeners placed on these bars is replaced by seekListener
        // here, since a SeekBar holds a single change listener.
        this.stickerOpacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        DisplayUtils.setupSeekBar(this, this.stickerOpacitySeekBar);
        this.stickerOpacitySeekBar.setOnSeekBarChangeListener(seekListener);
        this.motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        this.blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        this.focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(seekListener);
        this.motionBlurAngleBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(seekListener);
        this.focalHorizontalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalHorizontalBar.setOnSeekBarChangeListener(seekListener);
        this.focalVerticalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalVerticalBar.setOnSeekBarChangeListener(seekListener);
        this.blurBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.blurBar.setOnSeekBarChangeListener(seekListener);
    }

}
