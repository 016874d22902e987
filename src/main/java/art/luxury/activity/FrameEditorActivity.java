package art.luxury.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AdapterCallbacks;
import app.common.DialogUtils;
import app.common.adapter.ColorStickerAdapter;
import app.common.editor.glitch.GlitchFragment;
import app.common.editor.motion.listener.EditResultListener;
import app.common.tools.state.InstanceStateHelper;
import app.common.util.AppPurchases;
import app.core.editor.blur.BackgroundEraserFragment;
import app.core.tools.gesture.StickerLayer;
import app.core.tools.text.TextData;
import app.core.tools.text.TextStickerView;
import app.crop.CropFragment;
import app.filter.ui.EffectFragment;
import app.filter.ui.FilterFragment;
import app.filter.ui.FrameImageFragment;
import app.filter.ui.FullEffectFragment;
import app.filter.ui.PipFragment;
import app.filter.ui.StickerFragment;
import app.main.adapter.OverlayAdapter;
import app.main.editor.callback.EditorActions;
import app.main.editor.sticker.EraserView;
import app.main.editor.sticker.SkewView;
import app.main.editor.sticker.StickerController;
import app.main.editor.sticker.StickerData;
import app.main.editor.sticker.StickerView;
import app.main.util.MatrixUtils;
import app.overlay.editor.OverlayFragment;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import app.ui.watermark.WatermarkAdapter;
import app.ui.watermark.WatermarkProvider;
import app.util.AppCache;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.view.matrix.MatrixImageView;
import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import art.luxury.widgets.textview.TextViewProximaRegular;
import base.common.config.AppConfig;
import base.common.util.ActivityUtils;
import base.common.util.DisplayUtils;
import base.common.util.UriPathUtils;
import com.google.android.gms.ads.AdSize;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import common.support.app.util.async.AsyncTaskBase;
import core.app.analytics.Analytics;
import core.app.feature.brush.ShapeFragment;
import core.app.feature.echo.TextController;
import core.app.save.SaveHelper;
import deco.kit.app.draw.data.decorate.DecorateItem;
import deco.kit.app.draw.data.effect.file.StorageUtils;
import editor.core.utils.FileUtils;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import lib.image.edit.core.data.effect.EffectParams;
import lib.photo.kit.core.ads.AdConfigProvider;
import lib.photo.kit.core.ads.AdManager;
import lib.photo.kit.core.media.picker.camera.CameraHelper;
import permissions.dispatcher.PermissionRequest;
import shared.lib.core.kit.ads.SponsorLoader;
import studio.core.data.OverlayStore;
import studio.core.util.PhotoUtils;

import luxury.art.baby.photo.art.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen for one photo. It hosts the blur, motion, overlay, sticker, frame and watermark
 * tools, each shown as a fragment in its own container or as a child of a ViewFlipper panel.
 * The photo sits inside a frame mask and is adjusted, then saved or shared; the save and share
 * flow runs through SaveImageTask.
 * <p>
 * The panel helpers hide stickerEditBar while their own panel shows and bring it back when it
 * closes, paired with the matching visibility flag.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements ShopHostCallback, EffectFragment.EraserHost, OverlayFragment.OverlayHost {
    /**
     * Horizontal list of panel 0's frames. showFrameList gives it a new adapter each time it runs,
     * and selectNextFrame scrolls it so the chosen frame is in view.
     */
    public RecyclerView frameListRecycler;
    public FrameLayout overlayContainer;
    /**
     * Drawn in place of defaultBitmap whenever it is non-null, not recycled and bitmapSource is 0
     * or 2. setBlurEraserBitmap and the overlay list's first item set it back to null, so the base
     * picture shows again.
     */
    public Bitmap originalBitmap; // current working image used by adjustment fragments
    public FrameLayout stickerContainer;
    /**
     * Button row for the selected sticker. Each sticker sub-panel (eraser, skew, transparency,
     * blur, hair colour, motion blur, focal zoom) hides it while it is open and shows it again
     * when it closes.
     */
    public LinearLayout stickerEditBar;
    public LinearLayout skewPanel;
    public ImageButton eraseModeButton;
    public RelativeLayout rootLayout;
    public RelativeLayout eraserEditLayout;
    public ImageButton redrawModeButton;
    /**
     * Maps photo pixels to screen pixels. setupMatrices rebuilds it; drag, scroll, pinch and
     * rotate gestures post changes onto it; resetMatrix copies savedMatrix back into it, and
     * getCombinedMatrix copies it for the texts.
     */
    public Matrix imageMatrix;
    public LinearLayout alphaPanel;
    public ImageButton zoomModeButton;
    /**
     * Maps the frame mask's pixels to the screen: scaled by baseScale, then moved by offsetX and
     * offsetY. Frame-mode drags are hit-tested against maskBounds, which this matrix produces, and
     * pinches pivot on the mask centre it maps.
     */
    public Matrix maskMatrix;
    public LinearLayout hairColorPanel;
    /**
     * EXIF orientation passed in the "orientationImage" extra and handed to
     * DisplayUtils.rotateBitmap when the photo is decoded.
     */
    public int imageOrientation;
    /**
     * Draws backgroundBitmap (the frame's picture) in frame mode. setupMatrices gives it the same
     * scale and offset as maskMatrix, so the picture and the mask line up exactly.
     */
    public Matrix displayMatrix;
    public ColorStickerAdapter colorStickerAdapter;
    /**
     * Extras of the start intent. readIntentExtras, loadInitialBitmap and handleIntentExtras read
     * from it without a null check, so the screen has to be started with extras.
     */
    public Bundle intentExtras;
    public SeekBar alphaSeekBar;
    /**
     * Non-null only while a sticker eraser session is open. finishStickerEraser treats null as no
     * session and returns at once, which is why myClickHandler can call it on every click.
     */
    public EraserView eraserView;
    /**
     * The sticker last tapped, set by stickerListener.onSelectSticker and cleared when that same
     * sticker is deleted. The eraser, skew, transparency and blur actions read it without a null
     * check, so they need a selected sticker.
     */
    public StickerView activeSticker;
    // Blur eraser view
    public EditorView editorView;
    public Animation slideDownOutAnimation;
    public LinearLayout stickerBlurPanel;
    // View flipper animations
    public Animation slideDownInAnimation;
    /**
     * True when the "cut" asset folder lists any entry. addBitmapSticker then deselects every
     * sticker after adding one, so no edit bar opens for it.
     */
    public boolean hasAssets;
    public Animation slideUpInAnimation;
    public Animation slideUpOutAnimation;
    /**
     * From the "hideFrame" extra, and forced true in cut-out mode (frameStyle -3). When true,
     * loadFrameButtons hides the frame overlay button and builds no frame list.
     */
    public boolean frameOverlayDisabled;
    public StickerController stickerController;
    public SeekBar blurSeekBar;
    /**
     * Tool bar buttons, index-aligned with toolIconsNormal and toolIconsSelected and with the
     * numbers showPanel passes to selectTool, so panel 3 highlights toolButtons[3], the sticker
     * button.
     */
    public Button[] toolButtons;
    public FrameLayout stickerLayer;
    // Manages text editing and display
    public InstanceStateHelper textStateHelper;
    /**
     * Height of the bottom tool bar in pixels. setupViews sets a provisional 140 dp, and initUi's
     * layout listener replaces it with toolScroller's measured height; setupMatrices subtracts it
     * when working out availableHeight.
     */
    public float menuHeight;
    // Tool panels
    public ViewFlipper viewFlipper;
    public ImageView backButton;
    /**
     * Cut-out picture in cut-out mode. It stays null until the runnable posted in
     * loadInitialBitmap runs; the cut-out eraser and the echo list read it, and
     * finishStickerEraser replaces it with the erased bitmap.
     */
    public Bitmap cutOutBitmap;
    public ImageView frameBackButton;
    public SkewView skewView;
    public HorizontalScrollView toolScroller;
    /**
     * Watermark overlay inside bottomLayer. updateWatermark rebuilds it for every new base
     * picture, and saveImage draws its text into the output unless it is hidden.
     */
    public WaterMarkView watermarkView;
    /**
     * Path from the "selectedImagePath" extra; decoded as the starting photo outside cut-out mode.
     */
    public String selectedImagePath;
    /**
     * True only while a sticker edit has hidden a watermark that was showing. restoreWatermark
     * acts only then, so a mark the user chose to hide stays hidden.
     */
    public boolean watermarkHiddenForEdit;
    /**
     * View id of the tool button whose panel is open, or -1. It starts at 0, which no resource id
     * equals, so the first tap on any tool opens it.
     */
    public int openPanelButtonId = 0;
    public FrameImageFragment frameImageFragment;
    // Passed to the echo effect views
    public AdManager adManager;
    public GlitchFragment glitchFragment;
    public PipFragment pipFragment;
    /**
     * Height in pixels kept for the banner: the smart banner height when online, otherwise 0 with
     * the sponsor container collapsed. Centring adds it to screenHeight, and availableHeight
     * subtracts it.
     */
    public float adHeight;
    /**
     * The "fromFrame" extra. -3 selects cut-out mode: a cut asset becomes the photo, the cut-out
     * is added as a sticker, and the eraser and echo tools work on cutOutBitmap.
     */
    public int frameStyle;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    /**
     * Base picture every tool reads. The EditorView constructor and setupMatrices read its size,
     * and checkLoadError finishes the screen when it is still null after loading.
     */
    public Bitmap defaultBitmap;
    // Shown in the screen header
    public String headerTitle = "Editor";
    public Context appContext = this;
    /**
     * Every bitmap choice in this class uses originalBitmap when this is 0 or 2 and that bitmap is
     * usable; at the initial value 2 that means whenever originalBitmap is non-null and not
     * recycled.
     */
    public int bitmapSource = 2;
    /**
     * Returned by getCombinedMatrix and reset on each call, so all callers share one instance and
     * must use the result before the next call changes it.
     */
    public Matrix combinedMatrix = new Matrix();
    /**
     * Reset to identity before getCombinedMatrix concatenates it, so it adds no transform there.
     */
    public Matrix matrixB = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * -1 when no frame is applied; otherwise the position passed to setImages. Drawing, saving and
     * touch handling all branch on it, and it is non-negative only while frameBitmap and
     * backgroundBitmap are both set.
     */
    public int frameMode = -1;
    // Container for the text fragment
    public int containerId = R.id.pip_text_view_fragment_container;
    /**
     * Kept index-aligned with backgroundCategories by selectFrameByName.
     */
    public List<String> assetNames = new ArrayList<>();
    /**
     * Each of these five flags is true while its sticker sub-panel is open; onBackPressed closes
     * the first one set instead of leaving the screen, and the matching hide or finish method
     * clears it.
     */
    public boolean skewVisible = false;
    public boolean eraserVisible = false;
    public boolean hairColorPanelVisible = false;
    public boolean alphaVisible = false;
    public boolean blurVisible = false;
    // When false, the save and cancel buttons never take the pending-edit path
    public boolean autoCloseEditor = true;
    public boolean isInitialized = false;
    // Read by the photo's pinch gesture; nothing sets them, so the pinch pivots on the mask centre.
    public boolean touchLocked = false;
    public boolean pinchTracking = false;
    /**
     * 0 until an echo list item is picked, then that item's position plus 1. finishStickerEraser
     * sends the erased cut-out through the echo view whenever this is above 0.
     */
    public int echoMode = 0;

    /**
     * Scans one saved file so it shows in the media store: the constructor connects, the connected
     * callback starts the scan, and the completion callback disconnects. Instances are not kept;
     * the connection holds the callback until it finishes.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        /**
         * path must be non-null; its absolute path is what gets scanned, and mimeType is passed
         * through unchanged (SaveImageTask passes null).
         */
        public MediaScanner(Context context, File path, String mimeType) {
            this.filePath = path.getAbsolutePath();
            this.mimeType = mimeType;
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

    public final void noOp() {
    }

    /**
     * Opens panel 0 (built-in frames) and records its button as open, so a second tap on the frame
     * overlay button closes the panel.
     */
    public final void selectFrameOverlay() {
        openPanelButtonId = R.id.button_frame_overlay;
        showPanel(0);
    }

    /**
     * True when the "cut" asset folder has at least one entry; a listing error counts as none and
     * is only logged.
     */
    public final boolean hasCutAssets() {
        try {
            String[] cutImages = getAssets().list("cut");
            if (cutImages.length > 0) {
                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes any open panel first and clears openPanelButtonId, so the motion button opens the
     * tool again on every tap instead of toggling.
     */
    public final void openMotionTool() {
        showPanel(10);
        openPanelButtonId = -1;
        showMotionFragment();
    }

    /**
     * The sticker button shows when either sticker asset folder has entries, or when the "/s/"
     * sticker directory holds a valid-named subfolder with more than one entry. A listing error
     * leaves the button as it was.
     */
    public final void updateStickerButtonVisibility() {
        try {
            String[] stickers = getAssets().list("stickers");
            String[] stickerDefault = getAssets().list("stickerDefault");
            File[] bgFiles = DisplayUtils.getStickerDirectory(this, "/s/", "").listFiles();

            if (stickers != null && stickers.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (stickerDefault != null && stickerDefault.length > 0) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (bgFiles != null && bgFiles.length > 0) {
                boolean flag = false;
                for (int i = 0; i < bgFiles.length; ++i) {
                    if (bgFiles[i].isDirectory() && DisplayUtils.isValidName(bgFiles[i].getName())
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

    /**
     * The matrix is saved before the panel opens, so resetMatrix on cancel or back returns the
     * photo to this position.
     */
    public final void showStickerPanel() {
        editorView.saveMatrix();
        showPanel(3);
        openPanelButtonId = R.id.button_pip_sticker;
    }

    /**
     * Measures the screen, reserves banner space, loads the sponsor view and sets the header. It
     * runs first in onCreate, because screenWidth and screenHeight feed the EditorView built
     * later.
     */
    public final void setupViews() {
        autoCloseEditor = true;
        adManager = new AdManager(this);
        adManager.setAutoShow(false);
        // Provisional tool bar height: 140 dp in pixels, so a density of 3 gives 420 until initUi
        // measures the real bar.
        menuHeight = getResources().getDisplayMetrics().density * 140.0F;
        int defaultDisplayWidth;
        int defaultDisplayHeight;
        WindowManager windowManager = getWindowManager();
        // Display.getSize exists from this API level on; older systems take the deprecated width
        // and height getters instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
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
        // screenHeight receives the display height and screenWidth the width.
        screenHeight = defaultDisplayHeight;
        rootLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
        // Offline, no banner is loaded and its container is collapsed to height 0, so adHeight 0
        // keeps the photo centred on the full screen.
        if (NetworkUtils.isConnected()) {
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0.0F;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }
        // Premium users get the sponsor container hidden; everyone else gets the sponsor view
        // loaded only when connected.
        if (AppPurchases.isPremium(appContext)) {
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        } else if (NetworkUtils.isConnected()) {
            SponsorLoader.load(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1,
                    AdConfigProvider.getInstance().getManagerConfig(this));
        }

        headerTitle = "Baby Editor";
        ((TextViewProximaRegular) findViewById(R.id.textView_header)).setText(headerTitle);
    }

    /**
     * Opens the frame image tool over the photo. A fragment found under its tag is reused and only
     * gets the listener and picture again; otherwise a new one is added with the start intent's
     * extras. Its result becomes the photo and refreshes the watermark.
     */
    public final void showFrameImageFragment() {
        // A ready result is handed to editorView, then the fragment is removed and the editor
        // refreshed. onFinish removes it without refreshing.
        FrameImageFragment.Listener finishListener = new FrameImageFragment.Listener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.frameImageFragment);
                transaction.commit();
                FrameEditorActivity.this.saveCurrentBitmap();
            }

            @Override
            public void onFinish(boolean finished) {
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.frameImageFragment);
                transaction.commit();
            }
        };

        // The container is raised so the tool sits above the photo and the other fragment
        // containers.
        findViewById(R.id.frame_image_fragment_container).bringToFront();

        Bitmap bitmap;
        frameImageFragment = (FrameImageFragment) this.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
            // The tool gets originalBitmap when it is usable and bitmapSource is 0 or 2, otherwise
            // defaultBitmap, so it starts from the picture the user sees.
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            frameImageFragment.setBitmap(bitmap);
            frameImageFragment.setListener(finishListener);
            frameImageFragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment");
            // commitAllowingStateLoss lets the add go through even after the state was saved, at
            // the cost of losing it if the activity is then recreated.
            transaction.commitAllowingStateLoss();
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

    /**
     * Fills toolButtons in the order selectTool and showPanel use: 0 frame overlay, 1 frame, 2
     * layout, 3 sticker, 4 blender, 5 blur, 6 watermark, 7 cartoon, 8 overlay, 9 echo. Changing
     * the order moves the highlight to the wrong button.
     */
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

    /**
     * Same pattern as showFrameImageFragment for the glitch tool in the motion container; unlike
     * showPipFragment it leaves the panel and openPanelButtonId as they are.
     */
    public final void showGlitchFragment() {
        EditResultListener listener = new EditResultListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.glitchFragment);
                transaction.commit();
                FrameEditorActivity.this.saveCurrentBitmap();
            }

            @Override
            public void onFinish(boolean finished) {
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.glitchFragment);
                transaction.commit();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();

        Bitmap bitmap;
        // Looked up by tag first, so a fragment restored after recreation is reused rather than
        // added a second time.
        glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            glitchFragment.setBitmap(bitmap);
            glitchFragment.setListener(listener);
            glitchFragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            transaction.commitAllowingStateLoss();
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

    /**
     * Closes the sticker blur panel and brings back the sticker edit bar; the blur already set on
     * the sticker is kept.
     */
    public final void hideBlurPanel() {
        blurVisible = false;
        stickerEditBar.setVisibility(View.VISIBLE);
        stickerBlurPanel.setVisibility(View.GONE);
    }

    /**
     * Unlike the glitch launcher, this resets the panel with showPanel(10) and clears
     * openPanelButtonId to -1 before opening.
     */
    public final void showPipFragment() {
        showPanel(10);
        openPanelButtonId = -1;
        EditResultListener listener = new EditResultListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.pipFragment);
                transaction.commit();
                FrameEditorActivity.this.saveCurrentBitmap();
            }

            @Override
            public void onFinish(boolean finished) {
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(FrameEditorActivity.this.pipFragment);
                transaction.commit();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();

        Bitmap bitmap;
        pipFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (pipFragment == null) {
            pipFragment = new PipFragment();
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
            pipFragment.setBitmap(bitmap);
            pipFragment.setListener(listener);
            pipFragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, pipFragment, "pip_fragment");
            transaction.commitAllowingStateLoss();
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

    /**
     * Closes the hair colour panel; the colour already applied to the sticker stays on it.
     */
    public final void hideHairColorPanel() {
        stickerEditBar.setVisibility(View.VISIBLE);
        hairColorPanel.setVisibility(View.GONE);
        hairColorPanelVisible = false;
    }

    /**
     * Moves the colour list's highlight to the colour index stored on the selected sticker, so
     * switching stickers shows each one's own choice. Does nothing without a sticker or an
     * adapter.
     */
    public final void applyColorStickerIndex() {
        if (activeSticker != null && colorStickerAdapter != null) {
            colorStickerAdapter.setSelectedPosition(
                    activeSticker.getColorStickerIndex());
        }
    }

    /**
     * Closes the transparency panel; the alpha set through the slider stays on the sticker.
     */
    public final void hideAlphaPanel() {
        alphaVisible = false;
        stickerEditBar.setVisibility(View.VISIBLE);
        alphaPanel.setVisibility(View.GONE);
    }

    /**
     * Clears the state of every StickerView in stickerLayer; other children, such as text views,
     * are skipped.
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
     * Opens the blur panel for the selected sticker, which must be non-null, in place of the edit
     * bar.
     */
    public final void showBlurPanel() {
        blurVisible = true;
        stickerEditBar.setVisibility(View.GONE);
        stickerBlurPanel.setVisibility(View.VISIBLE);
        stickerBlurPanel.bringToFront();
        // The slider starts at the sticker's current blur converted with blurToProgress; if
        // setting it changes the progress, seekBarListener writes the value back through
        // progressToBlur.
        blurSeekBar.setProgress(DisplayUtils.blurToProgress(activeSticker.getBlurSticker()));
    }

    /**
     * Counterpart of hideBottomPanels: slides toolScroller and viewFlipper back to translation 0
     * over 200 ms.
     */
    public final void animateTopBars() {
        toolScroller.animate().translationY(toolScroller
                .getHeight()).setDuration(0).start();
        toolScroller.animate().translationY(0.0F).setDuration(200L).start();
        viewFlipper.animate().translationY(0.0F).setDuration(200L).start();
    }

    /**
     * Opens the hair colour list for the selected sticker in place of the edit bar; a colour pick
     * recolours the sticker straight away.
     */
    public final void showHairColorPanel() {
        hairColorPanelVisible = true;
        stickerEditBar.setVisibility(View.GONE);
        hairColorPanel.setVisibility(View.VISIBLE);
        hairColorPanel.bringToFront();
    }

    /**
     * Opens the eraser. When frameStyle is -3 and the sticker is selected, the eraser works on
     * cutOutBitmap fitted to the screen. Otherwise it works on the active sticker. activeSticker must
     * be non-null in both cases.
     */
    public final void startStickerEraser() {
        // The flag lets onBackPressed close the eraser before anything else, and the old view
        // reference is dropped before a new view is built.
        eraserVisible = true;
        eraserView = null;
        if (frameStyle == -3 && activeSticker.isViewSelected()) {
            // Fits the cut-out to the screen, then shrinks it to 70% about its mapped centre.
            // Example: a cut-out whose fitted centre maps to (540, 900) is scaled by 0.7 around
            // that point, so it stays centred where the fit put it.
            Matrix newMatrix = MatrixUtils.getFitMatrix(cutOutBitmap, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            float[] center = new float[]{
                    cutOutBitmap.getWidth() / 2.0f,
                    cutOutBitmap.getHeight() / 2.0f};
            newMatrix.mapPoints(center);
            newMatrix.postScale(0.7f, 0.7f, center[0], center[1]);
            eraserView = new EraserView(this, cutOutBitmap, newMatrix);
        } else {
            eraserView = new EraserView(this, activeSticker);
        }
        // The eraser copy takes the sticker's opacity before the sticker is hidden;
        // finishStickerEraser hands this value back to the sticker, so the opacity survives the
        // session.
        eraserView.setBitmapAlpha(activeSticker.getBitmapAlpha());
        // The sticker is hidden while the eraser view draws its copy; finishStickerEraser restores
        // it.
        activeSticker.setBitmapAlpha(0);
        eraserView.setUndoRedoStateChangeListener(undoRedoListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(editorView);
        // The mode buttons and sliders are set 50 ms later, with size and hardness from saved
        // preferences (50 when none was saved). Size is mapped to pixels: progress 50 on a 1000 px
        // wide sticker gives interpolate(50, 0, 200) = 100.
        eraserView.postDelayed(() -> {
            eraseModeButton.setSelected(true);
            zoomModeButton.setSelected(false);
            redrawModeButton.setSelected(false);
            int selectedSize = AppUtils.getInt(FrameEditorActivity.this, "sizeEraserSticker", 50);
            int selectedHardness = AppUtils.getInt(FrameEditorActivity.this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(selectedSize);
            eraserHardnessSeekBar.setProgress(selectedHardness);
            eraserView.setSizeEraser((int) interpolate(
                    selectedSize, 0.0F, activeSticker.stickerBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(selectedHardness);
        }, 50);
        stickerContainer.addView(eraserView);
        stickerContainer.bringToFront();
        // Stickers are deselected so their handles do not sit over the eraser view; the eraser
        // layout is then raised and the edit bar hidden.
        deselectStickerChildren();
        eraserEditLayout.setVisibility(View.VISIBLE);
        eraserEditLayout.bringToFront();
        stickerEditBar.setVisibility(View.INVISIBLE);
        // In cut-out mode (autoCloseEditor false) the watermark is hidden while erasing;
        // finishStickerEraser brings it back.
        if (!autoCloseEditor) {
            hideWatermarkForEdit();
        }
    }

    /**
     * Shows the watermark again only if hideWatermarkForEdit hid it, then clears the flag so a
     * later call does nothing.
     */
    public final void restoreWatermark() {
        if (watermarkHiddenForEdit && watermarkView != null) {
            watermarkView.setHidden(false);
            watermarkHiddenForEdit = false;
        }
    }

    /**
     * Opens the skew tool on the selected sticker's saved bitmap. The sticker is made invisible
     * and stops taking touches so gestures reach the skew view; finishStickerSkew undoes both.
     */
    public final void startStickerSkew() {
        skewVisible = true;
        skewView = new SkewView(this, activeSticker, activeSticker.getSavedStickerBitmap());
        activeSticker.setBitmapAlpha(0);
        activeSticker.touchEnabled = false;
        stickerContainer.addView(skewView);
        stickerContainer.bringToFront();
        skewPanel.setVisibility(View.VISIBLE);
        skewPanel.bringToFront();
        stickerEditBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Deselects every StickerView in stickerLayer; does nothing when stickerLayer is null or
     * empty.
     */
    public final void deselectAllStickers() {
        if (stickerLayer != null && stickerLayer.getChildCount() > 0) {
            for (int i = 0; i < stickerLayer.getChildCount(); i++) {
                View child = stickerLayer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }

    /**
     * Opens the transparency panel with the slider starting at the selected sticker's alpha; the
     * sticker must be non-null.
     */
    public final void showAlphaPanel() {
        alphaVisible = true;
        stickerEditBar.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        alphaPanel.bringToFront();
        alphaSeekBar.setProgress(activeSticker.getBitmapAlpha());
    }

    /**
     * Returns the first selected StickerView in child order, or null when none is selected.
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
     * Builds the top-level background list: one type 3 item per cut asset subfolder (thumbnail
     * from findCutAsset), then one type 0 item per downloaded folder under files/bg. assetNames
     * gets each folder name at the same index, so a click position can be looked up there.
     */
    public final List<ListItem> loadAssetBackgrounds() {
        // This is the top level, so there is nothing to go back to.
        backButton.setVisibility(View.GONE);
        assetNames.clear();
        List<ListItem> backgrounds = new ArrayList<>();

        try {
            // Any error while listing the cut folders is swallowed and the list keeps whatever was
            // added before it.
            String[] cutFiles = DisplayUtils.listAssetFolders(getAssets(), "cut");
            if (cutFiles != null && cutFiles.length > 0) {
                for (String cutFile : cutFiles) {
                    if (!DisplayUtils.isIgnoredAsset(cutFile)) {
                        try {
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

        // Downloaded backgrounds: a folder under files/bg counts only if it can be listed, and its
        // item points at "<name>.dat" beside it.
        File bgDir = new File(getFilesDir(), "bg");
        String[] bgFiles = bgDir.list();
        if (bgFiles != null && bgFiles.length > 0) {
            for (String bgFile : bgFiles) {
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
     * Loads the starting picture. Cut-out mode uses a cut asset (or a blank 500x500 for a shop
     * background) and adds the cut-out as a sticker; otherwise the file at selectedImagePath is
     * decoded, resized and rotated. Needs readIntentExtras first.
     */
    public final void loadInitialBitmap() {

        hasAssets = hasCutAssets();

        // typeItem is read only when the "shop" flag is set, because && stops at the first false.
        boolean isShopBackground = intentExtras.getBoolean("shop", false) && intentExtras.getString("typeItem").equals("background");

        if (frameStyle == -3) {
            if (hasAssets) {
                // setSourceBitmap fills both defaultBitmap and originalBitmap. Turning
                // autoCloseEditor off makes save, cancel and back skip their pending-sticker path
                // in this mode.
                Bitmap bitmap = isShopBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadCutAsset();
                setSourceBitmap(bitmap);
                autoCloseEditor = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            // Cut-out mode never shows the frame overlay button.
            frameOverlayDisabled = true;

            try (InputStream input = openFileInput("tmp191119")) {
                // The cut-out is read from a private app file; a read error only skips the
                // sticker, while the picture above still loads.
                final Bitmap cutBitmap = BitmapFactory.decodeStream(input);
                // The Handler is bound to the calling thread's looper. The sticker is added on a
                // later pass, not inside this call, so cutOutBitmap stays unset until then.
                new Handler().post(() -> {
                    addBitmapSticker(cutBitmap, true);
                    cutOutBitmap = Bitmap.createBitmap(cutBitmap);
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Decoded mutable. Widths under 500 are scaled up and widths over 1500 scaled
                // down, the second check seeing the result of the first; EXIF rotation comes last.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
                if (bitmap.getWidth() < 500) {
                    bitmap = DisplayUtils.scaleUp(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = DisplayUtils.scaleDown(bitmap);
                }
                bitmap = DisplayUtils.rotateBitmap(bitmap, selectedImagePath, imageOrientation);
                defaultBitmap = bitmap;
            } catch (Exception errBitmap) {
                // Any decode error leaves defaultBitmap null, so checkLoadError below finishes the
                // screen.
                errBitmap.printStackTrace();
            }
        }

        checkLoadError();
    }

    /**
     * matrixB is reset to identity before it is concatenated, so the result equals imageMatrix.
     * The shared combinedMatrix field is returned, and applyMatrixToStickers reads that field
     * directly.
     */
    public Matrix getCombinedMatrix() {
        combinedMatrix.reset();
        matrixB.reset();
        combinedMatrix.set(imageMatrix);
        combinedMatrix.postConcat(matrixB);
        return combinedMatrix;
    }
    /**
     * Add-background button; it opens the shop with request code 2313 and is hidden each time
     * loadPatternList runs.
     */
    public View addBackgroundButton;
    public Button[] tabButtons;
    /**
     * Container holding the watermark view; updateWatermark swaps the view inside it.
     */
    public FrameLayout bottomLayer;
    /**
     * Last colour overlay made by applyColorFilter; replaced on each call and recycled in
     * onDestroy.
     */
    public Bitmap filteredBitmap;
    /**
     * Separate GPUImage that only receives defaultBitmap once, on a worker thread in
     * setupHairColorList.
     */
    public GPUImage primingImage;
    public float imageScale;
    public String[] frameFolders;
    /**
     * The sticker most recently created by onItemSelected; addBitmapSticker, the duplicate handler
     * and the echo callback act on it right after adding.
     */
    public StickerView addedSticker;
    public GPUImage hairColorImage;
    public TextView blurTextView;
    /**
     * Delete and zoom handle icons, decoded once on first use in onItemSelected and shared by
     * every sticker.
     */
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    /**
     * Checked when a file-path sticker (type 2) is added: -1 or -2 leave it unselected.
     * handleIntentExtras sets -2 for frame type 0.
     */
    public int activeId;
    /**
     * Parameters of the last applied adjustment, replaced through EditorView.pushState and
     * reapplied to filterFragment whenever the photo changes.
     */
    public EffectParams currentEffect;
    public LinearLayout photoTransparencyRow;
    /**
     * Frame mask drawn under the photo with SRC_IN. It is owned here and recycled when setImages
     * replaces it and in onDestroy.
     */
    public Bitmap frameBitmap;
    public TextView transparencyLabel;
    /**
     * Frame picture drawn over the masked photo, owned here like frameBitmap. In frame mode its
     * size also sets the output size of saveImage and renderBitmap.
     */
    public Bitmap backgroundBitmap;
    /**
     * Passed to textStateHelper for back presses and state restore.
     */
    public FragmentActivity hostActivity = this;
    public int selectedPosition = -1;
    /**
     * Cleared by the priming thread once defaultBitmap exists, so setupHairColorList primes only
     * once.
     */
    public boolean isFirstLoadHairColor = true;
    /**
     * True from the moment onItemSelected adds a sticker until the sticker session ends. While it
     * is true and autoCloseEditor is on, save bakes the stickers, and cancel and back discard them
     * instead of leaving.
     */
    public boolean isBusy = false;
    /**
     * Top-level background list from loadAssetBackgrounds, index-aligned with assetNames.
     */
    public List<ListItem> backgroundCategories = new ArrayList<>();
    // Frame List
    public List<ListItem> frameItems = new ArrayList<>();
    /**
     * True when only one background category exists; the back button then stays hidden because
     * there is no folder level to return to.
     */
    public boolean singleCategory = false;

    /**
     * Decodes the first file of the first cut subfolder; an IOException returns null.
     */
    public final Bitmap loadCutAsset() {
        Bitmap bm = null;
        String[] list = null;
        try {
            list = DisplayUtils.listAssetFolders(this.getAssets(), "cut");
            try (InputStream input = this.getAssets().open("cut/" + list[0] + "/" + this.getAssets().list("cut/" + list[0])[0])) {
                bm = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Each subfolder of "frames" becomes one type 3 item pointing at its first file. The folder
     * names are kept in frameFolders.
     */
    public final List<ListItem> loadFrameFolders() {
        // The folder level has no way back, so the back button is hidden.
        frameBackButton.setVisibility(View.GONE);
        List<ListItem> frames = new ArrayList<>();
        try {
            frameFolders = DisplayUtils.listAssetFolders(this.getAssets(), "frames");
            if (frameFolders != null && frameFolders.length > 0) {
                for (int j = 0; j < frameFolders.length; j++) {
                    // A subfolder whose listing throws IOException, or that holds no file, is
                    // skipped and the scan goes on.
                    try {
                        String[] files = getAssets().list("frames/" + frameFolders[j]);
                        if (files.length == 0) {
                            continue;
                        }
                        ListItem item = new ListItem(-1, "frames/" + frameFolders[j] + "/" + files[0]);
                        item.setType(3);
                        frames.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
        }
        return frames;
    }

    /**
     * Reads the start intent's settings. It runs before setupBackgroundList and loadInitialBitmap,
     * which read frameStyle, selectedImagePath and imageOrientation; autoCloseEditor is set true
     * here and may be turned off by loadInitialBitmap.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        intentExtras = intent.getExtras();
        frameStyle = intentExtras.getInt("fromFrame", 0);
        selectedImagePath = intentExtras.getString("selectedImagePath");
        intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        frameOverlayDisabled = intentExtras.getBoolean("hideFrame", false);
        autoCloseEditor = true;
    }

    /**
     * True when stickerLayer holds at least one StickerView; text views do not count.
     */
    public final boolean hasStickerChild() {
        int count = this.stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (this.stickerLayer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as deselectAllStickers but without its null and empty checks, so stickerLayer must
     * already exist.
     */
    public final void deselectStickerChildren() {
        int count = this.stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View sticker = this.stickerLayer.getChildAt(i);
            if (sticker instanceof StickerView) {
                ((StickerView) sticker).setViewSelected(false);
            }
        }
    }

    public final void hideWatermarkForEdit() {
        // The view's flag is true while hidden: watermarkHiddenForEdit becomes true when the
        // mark is shown, and hide() then sets the flag, hiding it for the edit; restoreWatermark
        // clears the flag again. A hidden mark stays hidden, and watermarkHiddenForEdit stays as it
        // was: true when this edit hid it (a second sticker), else false.
        if (watermarkView != null && (watermarkHiddenForEdit |= !watermarkView.isHidden())) {
            watermarkView.hide();
        }
    }

    /**
     * Slides toolScroller and viewFlipper down by toolScroller's height over 200 ms while a
     * sticker is edited; animateTopBars brings them back.
     */
    public final void hideBottomPanels() {
        toolScroller.animate().translationY(toolScroller.getHeight()).setDuration(200).start();
        viewFlipper.animate().translationY(toolScroller.getHeight()).setDuration(200).start();
    }

    /**
     * Sets up the background list. FileUtils.initialize runs first. With one category its frames
     * show directly; otherwise the category list shows and a click opens that category.
     */
    public final void setupBackgroundList() {
        FileUtils.initialize();
        addBackgroundButton = findViewById(R.id.btnAddBackground);
        // The shop result comes back to onActivityResult under 2313, which reloads the categories
        // and opens the chosen one by name.
        addBackgroundButton.setOnClickListener(view -> openShop(2313));
        backButton = (ImageView) findViewById(R.id.back_frame);
        // Back returns from a category's frames to the category list, rebuilt from assets and
        // files.
        backButton.setOnClickListener((View view) -> {
            loadPatternList(loadAssetBackgrounds(), true);
        });

        backgroundCategories = loadAssetBackgrounds();
        boolean enableButtons = true;
        List<ListItem> items;
        if (backgroundCategories.size() == 1) {
            // A single category opens its frames directly, without the way back
            singleCategory = true;
            backButton.setVisibility(View.GONE);
            enableButtons = false;
            items = loadFrames(assetNames.get(0), backgroundCategories.get(0).getType());
            frameItems = items;
        } else {
            items = backgroundCategories;
        }
        loadPatternList(items, enableButtons);
    }

    /**
     * Prepares the hair colour list and its GPU images. A colour pick recolours the selected
     * sticker's bitmap through applyColorFilter and stores the result as the sticker's colour
     * bitmap.
     */
    public final void setupHairColorList() {
        hairColorImage = new GPUImage(this);
        primingImage = new GPUImage(this);
        // Priming runs on a worker thread. The flag is cleared only when defaultBitmap
        // exists, so a call made before that bitmap is set tries again.
        if (isFirstLoadHairColor) {
            new Thread() {
                @Override
                public void run() {
                    if (FrameEditorActivity.this.defaultBitmap != null) {
                        FrameEditorActivity.this.primingImage.setImage(FrameEditorActivity.this.defaultBitmap);
                        FrameEditorActivity.this.isFirstLoadHairColor = false;
                    }
                }
            }.start();
        }
        // hairColorImage must exist before applyColorFilter runs, so this setup has to come first.
        RecyclerView colorList = (RecyclerView) findViewById(R.id.rcv_frame_hair_color);
        colorStickerAdapter = new ColorStickerAdapter(this, colorList, AppCache.listColor);
        colorStickerAdapter.setOnColorSelectListener(new ColorStickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                activeSticker.setColorBitmap(applyColorFilter(activeSticker.stickerBitmap, color));
            }

            @Override
            public void onColorSelectedAt(int position, int originalColor) {
                FrameEditorActivity.this.activeSticker.setColorStickerIndex(position);
                // The index is one-based: position 1 picks listColor[0].
                int color = AppCache.listColor[position - 1];
                activeSticker.setColorBitmap(applyColorFilter(activeSticker.stickerBitmap, color));
            }
        });
        colorList.setClipToPadding(false);
        colorList.setClipChildren(false);
        colorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(colorStickerAdapter);
    }

    /**
     * Linear map of a 0 to 100 progress onto [from, to]. Example: progress 25 from 0 to 200 gives
     * 0 + 200 * 25 / 100 = 50.
     */
    public float interpolate(int progress, float from, float to) {
        return from + (((to - from) * progress) / 100.0f);
    }

    /**
     * EXIF rotation of the picture behind uri, or 0 when uri is null or the file cannot be read.
     */
    public final int getImageRotation(Uri uri) {
        if (uri != null) {
            String imagePath = UriPathUtils.getPath(this, uri);
            try {
                return DisplayUtils.getExifRotation(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Decodes a picked picture through decodeSampledBitmap with 1000 and turns it upright by its
     * EXIF rotation; data.getData() must be non-null. A rotation read error leaves the rotation at
     * 0.
     */
    public final Bitmap loadBitmapFromIntent(Intent data) {
        String imagePath = UriPathUtils.getPath(this, data.getData());
        int orientation = 0;
        try {
            orientation = DisplayUtils.getExifRotation(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = StorageUtils.decodeSampledBitmap(imagePath, 1000);
        return DisplayUtils.rotateBitmap(bitmap, imagePath, orientation);
    }

    /**
     * Returns an opaque black bitmap of the same size. Used as the frame mask: with SRC_IN the
     * photo then shows over the whole mask rectangle.
     */
    public Bitmap createBlankBitmap(Bitmap original) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        return result;
    }

    /**
     * Requires hairColorImage from setupHairColorList. filteredBitmap is replaced on every call, and
     * its canvas is filled with newColor.
     */
    public Bitmap applyColorFilter(Bitmap source, int newColor) {
        // The source goes into the GPU image, and a same-size bitmap filled with newColor is set
        // as the blend filter's second input.
        hairColorImage.setImage(source);
        filteredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(filteredBitmap);
        GPUImageTwoInputFilter blendFilter = new GPUImageColorBlendFilter();
        blendFilter.setBitmap(filteredBitmap);
        hairColorImage.setFilter(blendFilter);
        canvas.drawColor(newColor);
        // The filtered result is copied to a mutable ARGB_8888 bitmap before the brightness filter
        // processes it.
        Bitmap temp = hairColorImage.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        Filter filters = new Filter();
        filters.addSubFilter(new BrightnessSubFilter(50));
        return filters.processFilter(temp.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Finds a thumbnail for a cut folder: first an image file directly in "cut" whose name
     * contains assetName, else the folder's first entry as "name/entry". Returns null when neither
     * exists or listing fails.
     */
    public final String findCutAsset(String assetName) {
        try {
            String[] files = this.getAssets().list("cut");
            for (int i = 0; i < files.length; i++) {
                if (DisplayUtils.isImageFile(files[i]) && files[i].contains(assetName)) {
                    return files[i];
                }
            }
            String[] children = this.getAssets().list("cut/" + assetName);
            if (children.length > 0) {
                return assetName + "/" + children[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the frames of one category. Type 3 lists the asset folder "cut/<name>"; type 0 lists
     * files/bg/<name>, skipping names containing ".io". Any other type gives an empty list.
     */
    public final List<ListItem> loadFrames(String name, int type) {
        // Inside a category the back button leads to the category list, unless there is only one
        // category.
        if (!singleCategory) {
            backButton.setVisibility(View.VISIBLE);
        }
        List<ListItem> frames = new ArrayList<>();
        if (type == 3) {
            try {
                for (String fileName : getAssets().list("cut/" + name)) {
                    ListItem item = new ListItem(-1, "cut/" + name + "/" + fileName);
                    item.setType(3);
                    frames.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            for (String file : new File(getFilesDir(), "bg/" + name).list()) {
                if (!file.contains(".io")) {
                    ListItem item = new ListItem(-1,
                            getFilesDir() + "/bg/" + name + "/" + file);
                    item.setType(0);
                    frames.add(item);
                }
            }
        }
        return frames;
    }

    /**
     * Gives the five sticker edit panels the same margins so they line up.
     */
    public final void setLayoutMargins(int left, int top, int right, int bottom) {
        setViewMargins(skewPanel, left, top, right, bottom);
        setViewMargins(stickerEditBar, left, top, right, bottom);
        setViewMargins(alphaPanel, left, top, right, bottom);
        setViewMargins(stickerBlurPanel, left, top, right, bottom);
        setViewMargins(hairColorPanel, left, top, right, bottom);
    }

    /**
     * Applies a frame (bg drawn on top, activeFrame as mask) or clears it. A negative index
     * becomes 0, so setImages(-5, bg, mask) sets frameMode 0.
     */
    public final void setImages(int index, Bitmap bg, Bitmap activeFrame) {
        if (index < 0) {
            index = 0;
        }
        // Both bitmaps are needed for frame mode. The previous ones are recycled here, so callers
        // must not keep using them.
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
            if (editorView != null) {
                editorView.setupMatrices();
                editorView.invalidate();
            }
            DisplayUtils.releaseMemory(appContext);
            return;
        }
        // Clearing only drops the references, without recycling, and returns to plain-photo mode.
        backgroundBitmap = null;
        frameBitmap = null;
        frameMode = -1;
        if (editorView != null) {
            editorView.setupMatrices();
            editorView.invalidate();
        }
    }

    /**
     * Type 3 routes the bitmap through onItemSelected's in-memory branch, which sets
     * addedSticker. With commit true, that sticker is committed right away.
     */
    public final void addBitmapSticker(Bitmap bitmap, boolean commit) {
        // An in-memory item (type 3) takes onItemSelected's default branch; position 0 is not used
        // there.
        ListItem item = new ListItem();
        item.setBitmap(bitmap);
        item.setType(3);
        onItemSelected(item, 0);
        // Committing fixes the new sticker's state; the sticker button's visibility is then
        // checked again.
        if (commit) {
            this.addedSticker.commitChanges();
            updateStickerButtonVisibility();
        }
        // When cut assets exist the new sticker ends up deselected, so no edit bar opens for it.
        if (this.hasAssets) {
            deselectAllStickers();
        }
    }

    /**
     * Only the null check uses the argument; each text's new transform is its source matrix
     * followed by the combinedMatrix field, which callers fill with getCombinedMatrix just before.
     */
    public void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerLayer != null && stickerLayer.getChildCount() > 0) {
            int len = stickerLayer.getChildCount();
            for (int i = 0; i < len; i++) {
                // Only DecorateViews (texts) follow the matrix; image stickers and echo views keep
                // their own, as onChildViewAdded leaves them alone.
                if (!(stickerLayer.getChildAt(i) instanceof DecorateView)) {
                    continue;
                }
                DecorateView view = (DecorateView) stickerLayer.getChildAt(i);
                DecorateItem info = view.getData();
                Matrix stickerMatrix = info.getMatrix();
                // Texts that have no stored matrix yet are left where they are.
                if (stickerMatrix != null) {
                    view.setMatrix(stickerMatrix);
                    Matrix newMatrix = new Matrix(info.getSourceMatrix());
                    newMatrix.postConcat(combinedMatrix);
                    view.setMatrix(newMatrix);
                    view.postInvalidate();
                }
            }
        }
    }

    /**
     * Finishes the UI after the views exist: sizes the sticker shop container, orders the layers,
     * restores texts and stickers, wires the blend sliders, creates the sticker shop and
     * adjustment fragments on a worker thread, then sets up the hair colour list and tool buttons.
     */
    public final void initUi(Bundle savedInstanceState) {

        // Get container for stickers
        FrameLayout shopContainer = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        // The shop container takes the full available height and the full width.
        ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
        layoutParams.height = ActivityUtils.getAvailableHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        shopContainer.setLayoutParams(layoutParams);
        // Each bringToFront moves a view to the top of its parent, so of these calls the last one
        // ends uppermost.
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        // get footer
        toolScroller = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // Runs once: the listener removes itself on the first layout, when toolScroller has its
        // real height.
        toolScroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    FrameEditorActivity.this.toolScroller.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    FrameEditorActivity.this.toolScroller.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
                FrameEditorActivity.this.menuHeight = FrameEditorActivity.this.toolScroller.getHeight();
            }
        });
        toolScroller.bringToFront();
        // get header
        findViewById(R.id.pip_header).bringToFront();
        // get collage header
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(containerId).bringToFront();

        this.textStateHelper = new InstanceStateHelper();
        this.stickerController = new StickerController();
        // Text is restored into stickerLayer only when recreating from saved state. The sticker
        // controller always takes the layer: back deselects its stickers.
        if (savedInstanceState != null) {
            if (this.textStateHelper != null) {
                this.textStateHelper.restoreTexts(this.hostActivity, this.stickerLayer, this.containerId);
            }
        }
        if (this.stickerController != null) {
            this.stickerController.restoreStickers(this.hostActivity, this.stickerLayer);
        }

        photoTransparencyRow = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        transparencyLabel = (TextView) findViewById(R.id.txt_frame_transparent_frame);
        // Photo transparency inside the frame (foreground) and frame picture transparency
        // (background) share seekBarListener, which tells them apart by id.
        SeekBar alphaSeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.styleSeekBar(this, alphaSeekBar);

        SeekBar alphaBackgroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_background);
        alphaBackgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.styleSeekBar(this, alphaBackgroundSeekBar);

        // Whole-photo blur slider; seekBarListener shows its value and blurs the photo.
        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.styleSeekBar(this, blurSeekBar);

        blurTextView = (TextView) findViewById(R.id.pip_blur_text_view);

        this.currentEffect = new EffectParams();

        // The sticker shop and adjustment fragments are created off the main thread;
        // showFullFragment posts its container raise back to the UI thread.
        new Thread(() -> {
            showStickerShop();
            showFullFragment();
        }).start();

        // setupHairColorList must run before any colour pick, since applyColorFilter uses
        // hairColorImage.
        setupHairColorList();

        initToolButtons();
    }

    /**
     * Sets margins only when the view's layout params support them, then asks for a new layout.
     */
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
     * Places a sticker: it first gets the photo matrix and defaultBitmap as its base, then a
     * matrix fitting its bitmap to the screen, scaled by scaleFactor about the fitted centre.
     * Example: scaleFactor 0.4 keeps the sticker centred but at 40% of the fitted size.
     */
    public final void scaleSticker(StickerView sticker, float scaleFactor) {
        sticker.setInitialMatrix(imageMatrix, defaultBitmap);
        Matrix matrix = MatrixUtils.getFitMatrix(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float center[] = {sticker.getSavedStickerBitmap().getWidth() / 2.0f, sticker.getSavedStickerBitmap().getHeight() / 2.0f};
        matrix.mapPoints(center);
        matrix.postScale(scaleFactor, scaleFactor, center[0], center[1]);
        sticker.setMatrix(matrix);
    }

    @Override
    public void onItemSelected(ListItem item, int position) {
        // The handle icons are decoded once and then shared.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_zoom);
        }
        Bitmap stickerBitmap;
        // Type 0 loads by asset path and is always selected; type 2 decodes a file path; every
        // other type uses the item's own bitmap. A load failure shows a message and adds nothing.
        if (item.getType() == 0) {
            stickerBitmap = StorageUtils.loadStickerBitmap(this, item.assetPath, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                addedSticker = new StickerView(this, stickerBitmap, null, deleteIcon, zoomIcon, item.label, null);
                // Each sticker gets the layer's selection listener and stickerListener for tap,
                // delete and duplicate events.
                addedSticker.setTextAndStickerSelectedListener(StickerController.getSelectedListener(this.stickerLayer));
                addedSticker.setStickerViewEditModeListener(this.stickerListener);
                selectSticker(addedSticker);
                stickerLayer.addView(addedSticker);
                applyDefaultScale(addedSticker);
            }
        } else if (item.getType() != 2) {
            stickerBitmap = item.getBitmap();
            if (stickerBitmap != null) {
                addedSticker = new StickerView(this, stickerBitmap, null, deleteIcon, zoomIcon, item.label, null);
                addedSticker.setTextAndStickerSelectedListener(StickerController.getSelectedListener(this.stickerLayer));
                addedSticker.setStickerViewEditModeListener(this.stickerListener);
                // In cut-out mode a new in-memory sticker is not selected, so its edit bar does
                // not open.
                if (this.frameStyle != -3) {
                    selectSticker(addedSticker);
                }
                applyDefaultScale(addedSticker);
                stickerLayer.addView(addedSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            stickerBitmap = StorageUtils.decodeSampledBitmap(item.filePath, -1);
            if (stickerBitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                addedSticker = new StickerView(this, stickerBitmap, null, deleteIcon, zoomIcon, item.label, item.filePath);
                addedSticker.setTextAndStickerSelectedListener(StickerController.getSelectedListener(this.stickerLayer));
                addedSticker.setStickerViewEditModeListener(this.stickerListener);
                // -1 and -2 in activeId keep a file-path sticker unselected.
                if (this.activeId != -1 && this.activeId != -2) {
                    selectSticker(addedSticker);
                }
                stickerLayer.addView(addedSticker);
                applyDefaultScale(addedSticker);
            }
        }
        // Marks a pending sticker edit and switches the header to sticker mode, even when loading
        // failed and nothing was added.
        this.isBusy = true;
        showStickerHeader();
    }

    /**
     * Deselects every StickerView, then selects view, which must be non-null, so only view stays
     * selected afterwards.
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
    public LinearLayout eraseModeLayout;
    public AdapterCallbacks optionAdapter;
    public StickerFragment stickerFragment;
    public FilterFragment filterFragment;
    public AdapterCallbacks categoryAdapter;
    public float scaleValue;
    public int positionValue;
    /**
     * Fragment for blur, colour splash and sticker erasing, under tag "blur_fragment".
     */
    public BackgroundEraserFragment backgroundEraserFragment;
    /**
     * Frames of the only asset folder, when loadFrameButtons finds just one.
     */
    public List<ListItem> assetFrameItems = new ArrayList<>();
    /**
     * Layer chosen in the adjustment fragment; reapplied to filterFragment when the photo changes.
     */
    public int selectedLayerIndex = -1;
    /**
     * Number of the last overlay chosen from the list (its position, 1 for OverlayStore's first
     * item); -1 until one is picked.
     */
    public int lastIndex = -1;
    public FrameLayout stickerEditContainer;
    public LinearLayout zoomModeLayout;

    // Renders the photo with its stickers off the main thread.
    public class BakeStickersTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Renders off the main thread; onPreExecute shows the ad manager's view for the wait and
         * onPostExecute dismisses it.
         */
        @Override
        public Bitmap doInBackground(Void... params) {
            return FrameEditorActivity.this.editorView.renderBitmap();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.this.adManager.show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.this.adManager.dismiss();
            // All children go, baked stickers included; the texts taken out before baking are then
            // put back.
            FrameEditorActivity.this.stickerLayer.removeAllViews();
            if (!FrameEditorActivity.this.heldTextViews.isEmpty()) {
                FrameEditorActivity.this.restoreTextViews();
            }
            FrameEditorActivity.this.draftSticker = null;
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
        }
    }

    /**
     * Registered on stickerLayer in setupViewContainers. Each added text (DecorateView) stores the
     * current combined matrix in its item when a touch ends, which is the matrix
     * applyMatrixToStickers later checks for.
     */
    public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override
                    public void onTouchUp(DecorateItem item) {
                        item.setMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Baseline sticker scale, which applyDefaultScale passes to scaleSticker; the echo callback
     * changes it only around one addBitmapSticker call.
     */
    public float stickerScale = 0.4f;

    /**
     * Opens the blur, colour splash or sticker eraser tool. With no fragment under "blur_fragment"
     * a new one is built for mode; a restored one is reused and mode, bitmap and overlayBitmap are
     * ignored, which is how onCreate can pass nulls.
     */
    public void openEraser(String mode, Bitmap bitmap, Bitmap overlayBitmap) {
        findViewById(R.id.blur_fragment_container).bringToFront();
        this.backgroundEraserFragment = (BackgroundEraserFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (this.backgroundEraserFragment == null) {
            this.backgroundEraserFragment = BackgroundEraserFragment.newInstance(mode);
            this.backgroundEraserFragment.setBackgroundListener(this.backgroundEraserListener);
            // Sticker erasing works on the selected sticker and needs the editor's offsets to
            // place it; its own callback replaces the sticker's bitmap instead of the photo.
            if (mode.equalsIgnoreCase("eraser_sticker")) {
                this.backgroundEraserFragment.setSticker(this.activeSticker);
                this.backgroundEraserFragment.setOffset(this.editorView.getOffsetX(), this.editorView.getOffsetY());
                this.backgroundEraserFragment.setEraserCallback(new EditorActions.EditorCallback() {
                    @Override
                    public void onSave(Bitmap bitmap) {
                        FrameEditorActivity.this.eraserVisible = false;
                        FrameEditorActivity.this.activeSticker.setBitmapSticker(bitmap);
                        // The fragment's bitmap reference is cleared before the fragment is
                        // removed.
                        FrameEditorActivity.this.backgroundEraserFragment.setBitmap(null);
                        FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.remove(FrameEditorActivity.this.backgroundEraserFragment);
                        transaction.commit();
                    }

                    @Override
                    public void onBack(boolean isBackPressed) {
                        FrameEditorActivity.this.backgroundEraserFragment.setBitmap(null);
                        FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.remove(FrameEditorActivity.this.backgroundEraserFragment);
                        transaction.commit();
                    }
                });
            }
            if (overlayBitmap != null) {
                this.backgroundEraserFragment.setOverlayBitmap(overlayBitmap);
            }
            this.backgroundEraserFragment.setBitmap(bitmap);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.blur_fragment_container, this.backgroundEraserFragment, "blur_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        // A reused fragment picks its picture the same way as the other tools.
        this.backgroundEraserFragment.setBackgroundListener(this.backgroundEraserListener);
        Bitmap original = this.originalBitmap;
        if (original == null || original.isRecycled()) {
            this.backgroundEraserFragment.setBitmap(this.defaultBitmap);
        } else if (this.bitmapSource == 0 || this.bitmapSource == 2) {
            this.backgroundEraserFragment.setBitmap(this.originalBitmap);
        } else {
            this.backgroundEraserFragment.setBitmap(this.defaultBitmap);
        }
    }

    /**
     * showFolders true lists frame folders in the item_frame_03 layout; clicking one loads that
     * folder's frames and calls back with showFolders false. showFolders false lists frames, and
     * clicking one loads it through loadFrameAsync.
     */
    public final void loadPatternList(List<ListItem> list, final boolean showFolders) {
        // Rebuilds the background list adapter for either level; the two levels use different item
        // layouts.
        this.patternContainer = (LinearLayout) findViewById(R.id.pattern_container);
        int itemLayout = R.layout.item_frame_02;
        if (showFolders) {
            itemLayout = R.layout.item_frame_03;
        }
        this.patternAdapter = new OverlayAdapter(list, this.hostActivity, showFolders, itemLayout);
        if (showFolders) {
            this.patternAdapter.setFolderNames(this.assetNames);
        }
        // A folder click opens that folder's frames, looked up in assetNames by position; a frame
        // click loads it as the new photo.
        this.patternAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<ListItem>() {
            @Override
            public void onItemClicked(ListItem item, int position) {
                if (showFolders) {
                    FrameEditorActivity.this.loadPatternList(FrameEditorActivity.this.frameItems = FrameEditorActivity.this.loadFrames(FrameEditorActivity.this.assetNames.get(position), item.getType()), false);
                    return;
                }
                FrameEditorActivity.this.loadFrameAsync(item, position);
            }
        });
        // findViewHolderForAdapterPosition returns null for rows not laid out, and those rows are
        // skipped.
        this.patternAdapter.setOnSelectionChangedListener(new OverlayAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int oldPosition, int newPosition) {
                AdapterCallbacks.ViewHolder oldHolder = (AdapterCallbacks.ViewHolder) FrameEditorActivity.this.patternRecycler.findViewHolderForAdapterPosition(oldPosition);
                if (oldHolder != null) {
                    oldHolder.selectedIndicator.setVisibility(View.INVISIBLE);
                }
                AdapterCallbacks.ViewHolder newHolder = (AdapterCallbacks.ViewHolder) FrameEditorActivity.this.patternRecycler.findViewHolderForAdapterPosition(newPosition);
                if (newHolder != null) {
                    newHolder.selectedIndicator.setVisibility(View.VISIBLE);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Either branch of the ternary below yields the btnAddBackground view, so the add button
        // is hidden at both levels.
        LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        (showFolders ? this.addBackgroundButton : findViewById(R.id.btnAddBackground)).setVisibility(View.GONE);
        this.patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        this.patternRecycler.setLayoutManager(linearLayoutManager);
        this.patternRecycler.setLayoutAnimation(loadLayoutAnimation);
        this.patternRecycler.setAdapter(this.patternAdapter);
        this.patternRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Explains the storage permission before asking. The dialog cannot be cancelled, so the
     * request gets proceed or cancel from one of its buttons.
     */
    public void showPermissionDialog(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        request.proceed();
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

    /**
     * true means no frame: the label reads transparent photo, and the blender button and photo
     * transparency row are hidden. false shows the row and the frame label; it does not show the
     * blender button again.
     */
    public final void setTransparentMode(boolean transparent) {
        if (transparent) {
            this.transparencyLabel.setText(getString(R.string.transparent_photo));
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            this.photoTransparencyRow.setVisibility(View.GONE);
            return;
        }
        this.photoTransparencyRow.setVisibility(View.VISIBLE);
        this.transparencyLabel.setText(getString(R.string.transparent_frame));
    }

    /**
     * Creates the EditorView centred in rootLayout. It must run after loadInitialBitmap, because
     * the constructor reads defaultBitmap's size, and it also loads the four slide animations
     * showPanel uses.
     */
    public final void initEditorView() {
        this.editorView = new EditorView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.rootLayout.addView(this.editorView, layoutParams);
        this.viewFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        this.slideDownInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        this.slideDownOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        this.slideUpInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        this.slideUpOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    public RelativeLayout focalZoomPanel;
    public View addWatermarkTextView;

    public final void applyDefaultScale(StickerView sticker) {
        scaleSticker(sticker, this.stickerScale);
    }

    public SeekBar motionBlurAngleBar;
    public SeekBar motionBlurDistanceBar;
    public SeekBar focalZoomVerticalBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public Bitmap loadedFrameBitmap;

    /**
     * Decodes the chosen background on a worker thread (asset for type 3, file for type 0) and
     * applies it on the main thread. Other types decode nothing and reuse the last
     * loadedFrameBitmap.
     */
    public final void loadFrameAsync(final ListItem item, final int position) {
        this.patternAdapter.setSelectedPosition(position);
        new Thread(new Runnable() {
            public void run() {
                if (item.getType() == 3) {
                    FrameEditorActivity.this.loadedFrameBitmap = FrameEditorActivity.this.loadAssetBitmap(item.getPath());
                } else if (item.getType() == 0) {
                    FrameEditorActivity.this.loadedFrameBitmap = BitmapFactory.decodeFile(item.getPath());
                }
                // View and bitmap changes are posted back to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // The background becomes the new photo, the frame is cleared, and the
                        // transparency controls switch to no-frame mode.
                        FrameEditorActivity.this.applyBackgroundBitmap(FrameEditorActivity.this.loadedFrameBitmap);
                        FrameEditorActivity.this.setImages(position, null, null);
                        FrameEditorActivity.this.setTransparentMode(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes an asset; a missing or unreadable asset returns null.
     */
    public final Bitmap loadAssetBitmap(String assetPath) {
        Bitmap bitmap = null;
        try (InputStream input = this.appContext.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException unused) {
        }
        return bitmap;
    }

    /**
     * position is the adapter position and resId the drawable resource id of the frame.
     */
    public final void applyFrameResource(int position, int resId) {
        if (this.frameAdapter != null) {
            this.frameAdapter.setSelectedPosition(position);
        }
        applyFrameBitmap(BitmapFactory.decodeResource(getResources(), resId), position);
    }

    /**
     * Makes bitmap the new photo: the filter fragment gets it with the current effect reapplied,
     * the EditorView is rebuilt for the new size, and the watermark is refreshed.
     */
    public final void applyBackgroundBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (this.filterFragment != null) {
            this.filterFragment.setSourceImage(this.defaultBitmap);
            // Parameters are reapplied only when a layer or texture other than 0 was chosen.
            if (!(this.currentEffect.layerIndex == 0 && this.currentEffect.textureIndex == 0)) {
                this.filterFragment.applyParams(this.currentEffect);
            }
            this.filterFragment.applyFilterAt(this.selectedLayerIndex, this.currentEffect);
            // A chosen overlay (lastIndex above 0) is rendered again on the new photo.
            if (this.lastIndex > 0) {
                this.filterFragment.setPendingUpdate(this.filterFragment.isUpdatePending(), this.lastIndex);
                this.filterFragment.startRender();
            }
        }
        // A new EditorView is made because its constructor derives sizes and guides from
        // defaultBitmap. It goes in at index 0, under the other children, and keeps the frame
        // picture's opacity.
        this.rootLayout.removeView(this.editorView);
        this.editorView = new EditorView(this.hostActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.editorView.bitmapPaint.setAlpha(this.blurOpacity);
        this.rootLayout.addView(this.editorView, 0, layoutParams);
        saveCurrentBitmap();
    }
    public CircleSizePaint eraserSizePreview;
    public TextView eraserHardnessText;
    public LinearLayout redrawModeLayout;

    public TextView eraserSizeText;

    /**
     * Fills panel 0's frame list. showFolders true lists the frame folders (one item each): a click
     * lists that folder's frames. Otherwise a click puts the photo in the frame.
     */
    public final void showFrameList(List<ListItem> list, boolean showFolders) {
        // Rebuilds the frame list adapter; folder items and frame items use different layouts.
        this.frameListRecycler = (RecyclerView) findViewById(R.id.rcv_frame_list);
        this.frameAdapter = new AdapterCallbacks(list, this, showFolders ? R.layout.item_frame_03 : R.layout.item_frame_02);
        this.frameAdapter.setOnItemClickListener((item, position) -> {
            if (showFolders) {
                showFrameList(listFramesFromAssets(this.frameFolders[position]), false);
                return;
            }
            // Selecting a frame decodes it from assets and applies it as frame and mask; an
            // undecodable asset clears the frame.
            this.frameAdapter.setSelectedPosition(position);
            applyFrameBitmap(loadAssetBitmap(item.getPath()), position);
        });
        this.frameListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.frameListRecycler.setAdapter(this.frameAdapter);
    }
    public AdapterCallbacks frameAdapter;
    public OverlayAdapter patternAdapter;

    /**
     * commit keeps the erased bitmap; either way the eraser session is torn down. Does nothing when
     * no eraser view is open.
     */
    public final void finishStickerEraser(boolean commit) {
        if (this.eraserView == null) {
            return;
        }
        if (commit) {
            // With frameStyle -3 and an editable sticker, the erased bitmap becomes the cut-out;
            // once an echo mode was chosen it goes through a MatrixImageView first. Its result
            // replaces the edited sticker with a new bitmap sticker scaled by 0.8.
            if (this.frameStyle == -3 && this.activeSticker.isEditable()) {
                this.cutOutBitmap = this.eraserView.getSourceBitmap();
            }
            if (this.frameStyle == -3 && this.activeSticker.isEditable() && this.echoMode > 0) {
                // The echo view shows the cut-out in the chosen mode, and its listener swaps the
                // edited sticker for the result.
                final MatrixImageView matrixImageView = new MatrixImageView(this, this.cutOutBitmap, this.adManager);
                this.stickerLayer.addView(matrixImageView);
                matrixImageView.bringToFront();
                matrixImageView.setMode(this.echoMode);
                matrixImageView.setListener(bitmap -> {
                    FrameEditorActivity.this.stickerLayer.removeView(matrixImageView);
                    FrameEditorActivity.this.stickerLayer.removeView(FrameEditorActivity.this.activeSticker);
                    FrameEditorActivity.this.addBitmapSticker(bitmap, true);
                    // The echo result sticker is then set to 80% of its fitted size, overriding
                    // the scale used when it was added.
                    FrameEditorActivity.this.scaleSticker(FrameEditorActivity.this.addedSticker, 0.8f);
                });
            } else {
                // Without echo, the erased bitmap replaces the sticker's own and its transform is
                // reset.
                this.activeSticker.setBitmapSticker(this.eraserView.getSourceBitmap());
                this.activeSticker.resetTransform(0.0f, 0.0f, 0, 0, 0);
            }
        }
        // Teardown runs whether or not the edit was kept: the eraser is released, sticker states
        // cleared, opacity handed back to the sticker, and the view removed.
        this.eraserView.release();
        clearAllStickerStates();
        // The eraser copy held the sticker's opacity while the sticker itself was set to 0.
        this.activeSticker.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        this.stickerContainer.removeView(this.eraserView);
        this.eraserView = null;
        this.eraserEditLayout.setVisibility(View.GONE);
        this.stickerEditBar.setVisibility(View.VISIBLE);
        if (!this.autoCloseEditor) {
            restoreWatermark();
        }
    }

    public List<ListItem> localFrameItems = new ArrayList<>();

    public ImageButton eraserBackButton;

    public boolean hasLocalFrames;
    public LinearLayout patternContainer;
    public RecyclerView patternRecycler;

    /**
     * hasLocalFrames is true when either loadFrameFolders returns items or the "/f/" directory
     * holds at least one file. The frame button is shown only then.
     */
    public final void loadFrameButtons() {
        this.frameBackButton = (ImageView) findViewById(R.id.back_frame1);
        Button button = (Button) findViewById(R.id.button_frame_overlay);
        // Hidden when frames are disabled. Otherwise the button shows if asset frame folders or
        // downloaded files under "/f/" exist, and the blender button is hidden then.
        if (this.frameOverlayDisabled) {
            button.setVisibility(View.GONE);
        } else {
            this.localFrameItems = loadFrameFolders();
            File frameDir = DisplayUtils.getStickerDirectory(this, "/f/", "");
            boolean hasFrames = true;
            // Downloaded frames count when the directory exists and holds at least one file.
            boolean hasFrameFiles = frameDir != null && frameDir.listFiles() != null && frameDir.listFiles().length > 0;
            if (this.localFrameItems.size() <= 0 && !hasFrameFiles) {
                hasFrames = false;
            }
            this.hasLocalFrames = hasFrames;
            if (this.hasLocalFrames) {
                button.setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
                this.frameBackButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        FrameEditorActivity.this.showFrameList(FrameEditorActivity.this.loadFrameFolders(), true);
                    }
                });
                // A single folder opens straight into its frames, with no back button.
                if (this.localFrameItems.size() == 1) {
                    this.frameBackButton.setVisibility(View.GONE);
                    this.assetFrameItems = listFramesFromAssets(this.frameFolders[0]);
                    showFrameList(this.assetFrameItems, false);
                } else {
                    showFrameList(this.localFrameItems, true);
                }
            }
        }
    }

    /**
     * Lists every file of one frame asset folder as a type 3 item and shows the back button to the
     * folder level.
     */
    public final List<ListItem> listFramesFromAssets(String folder) {
        this.frameBackButton.setVisibility(View.VISIBLE);
        List<ListItem> frames = new ArrayList<>();
        try {
            for (String fileName : getAssets().list("frames/" + folder)) {
                ListItem item = new ListItem(-1, "frames/" + folder + "/" + fileName);
                item.setType(3);
                frames.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frames;
    }

    /**
     * Ends the skew tool. With commit the skewed bitmap replaces the sticker's and its transform
     * resets. Either way the sticker shows at alpha 255, takes touches again, and the skew view
     * and panel go. Does nothing when no skew view is open.
     */
    public final void finishStickerSkew(boolean commit) {
        SkewView skewView = this.skewView;
        if (skewView != null) {
            if (commit) {
                this.activeSticker.setBitmapSticker(skewView.getSourceBitmap());
                this.activeSticker.resetTransform(0.0f, 0.0f, 0, 0, 0);
            }
            this.activeSticker.setBitmapAlpha(255);
            this.activeSticker.touchEnabled = true;
            this.stickerContainer.removeView(this.skewView);
            this.skewView = null;
            this.skewPanel.setVisibility(View.GONE);
            this.stickerEditBar.setVisibility(View.VISIBLE);
            this.skewVisible = false;
        }
    }

    /**
     * Alpha of bitmapPaint, set by the frame picture slider; carried over when the EditorView is
     * rebuilt or the photo is cropped.
     */
    public int blurOpacity = 255;

    public RelativeLayout motionBlurPanel;

    /**
     * Finds the motion blur and focal zoom panels and wires their four sliders to seekBarListener.
     */
    public final void initMotionBlurControls() {
        this.motionBlurPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        this.focalZoomPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurAngleBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomVerticalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    public View watermarkPanel;

    /**
     * Moves to the position after the given one. The list is scrolled only when the new position
     * is beyond 4.
     */
    public final void selectNextFrame(int position) {
        // Does nothing until frameAdapter exists; the item after position must exist in the
        // adapter.
        if (this.frameAdapter != null) {
            int next = position + 1;
            ListItem item = this.frameAdapter.getItem(next);
            this.frameAdapter.setSelectedPosition(next);
            // Example: position 4 selects item 5 and, as 5 is beyond 4, scrolls it into view;
            // position 2 selects item 3 without scrolling.
            applyFrameResource(next, item.resId);
            if (next > 4) {
                this.frameListRecycler.getLayoutManager().scrollToPosition(next);
            }
        }
    }

    /**
     * The watermark view is rebuilt for each bitmap and keeps the hidden flag of the one it
     * replaces; with no previous view the flag is false, so the mark starts shown.
     */
    public final void updateWatermark(Bitmap bitmap) {
        boolean hidden;
        if (this.watermarkView == null) {
            hidden = false;
        } else {
            hidden = this.watermarkView.isHidden();
        }
        this.bottomLayer.removeView(this.watermarkView);
        this.watermarkView = null;
        // The new view is placed with editorView's offsets and scale, so setupMatrices must
        // already have run for the current picture.
        this.watermarkView = new WaterMarkView(this.hostActivity, bitmap, this.editorView.offsetX, this.editorView.offsetY, this.editorView.scaleFactor, hidden, () -> {
            // Taps are ignored while addWatermarkTextView is showing. Otherwise each tap toggles
            // watermarkPanel, switching to panel 10 when hiding and panel 6 when showing.
            // openPanelButtonId becomes -1 or the watermark button id to match.
            if (FrameEditorActivity.this.addWatermarkTextView == null || FrameEditorActivity.this.addWatermarkTextView.getVisibility() != View.VISIBLE) {
                int selected = -1;
                if (FrameEditorActivity.this.watermarkPanel.getVisibility() == View.VISIBLE) {
                    FrameEditorActivity.this.watermarkPanel.setVisibility(View.INVISIBLE);
                    FrameEditorActivity.this.showPanel(10);
                } else {
                    FrameEditorActivity.this.watermarkPanel.setVisibility(View.VISIBLE);
                    FrameEditorActivity.this.showPanel(6);
                    selected = R.id.button_pip_watermark;
                }
                FrameEditorActivity.this.openPanelButtonId = selected;
            }
        });
        this.bottomLayer.addView(this.watermarkView);
        this.watermarkView.invalidate();
    }

    /**
     * A frame bitmap becomes the picture drawn over the photo, with a black copy of the same size
     * as mask, so the photo shows wherever the frame is see-through. null clears the frame and
     * refreshes the watermark.
     */
    public final void applyFrameBitmap(Bitmap bitmap, int position) {
        if (bitmap == null) {
            setImages(position, null, null);
            setTransparentMode(true);
            saveCurrentBitmap();
            return;
        }
        setImages(position, bitmap, createBlankBitmap(bitmap));
        setTransparentMode(false);
        // The watermark follows the frame picture's layout.
        updateWatermark(bitmap);
    }

    /**
     * The stickers are baked into the photo only when bake is true; the save button is updated
     * either way.
     */
    public final void finishStickerSession(boolean bake) {
        // Brings the tool bars back, bakes the stickers into the photo when asked, and restores
        // the save button and header.
        animateTopBars();
        if (bake) {
            new BakeStickersTask().execute();
        }
        updateSaveButton();
    }

    /**
     * Finds the sticker edit views and wires the eraser sliders and mode buttons. The starting
     * slider values 25 and 75 are replaced by the saved values when an eraser session starts.
     */
    public final void initStickerEditViews() {
        this.stickerEditContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        this.stickerContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        this.stickerEditBar = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        this.eraserEditLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        this.alphaPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        this.skewPanel = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        this.stickerBlurPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        this.hairColorPanel = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        this.eraserSizeText = (TextView) findViewById(R.id.tvSizeCount);
        this.eraserHardnessText = (TextView) findViewById(R.id.tvHardnessCount);
        this.eraserSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        this.eraserHardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        this.eraserSizeSeekBar.setProgress(25);
        this.eraserHardnessSeekBar.setProgress(75);
        this.alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.eraserSizePreview = (CircleSizePaint) findViewById(R.id.circleSize);
        this.eraserSizePreview.setShow(false);
        this.eraserBackButton = (ImageButton) findViewById(R.id.btnBackEraser);
        this.eraseModeLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        this.redrawModeLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        this.zoomModeLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        this.zoomModeButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        this.eraseModeButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // Erase is the starting eraser mode.
        this.eraseModeButton.setSelected(true);
        this.redrawModeButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        setupSeekBars();

        setupModeListeners();

        DisplayUtils.styleSeekBar(this, this.alphaSeekBar);
    }

    // Fragment in the effect container; receives clicks not handled here
    public FullEffectFragment fullEffectFragment;

    // Index of the highlighted tool button, -1 when none
    public int highlightedTool = -1;

    // Fragment that manages bitmap crop selection
    public CropFragment cropFragment;

    // Brush fragment
    public ShapeFragment shapeFragment;

    /**
     * Sticker shop fragment under tag "ShopFragmentTab"; created by showStickerShop and told about
     * finished downloads in onActivityResult.
     */
    public StickerFragment stickerShopFragment;

    // Watermark management
    public RecyclerView watermarkRecycler;
    public LinearLayoutManager watermarkLayoutManager;
    /**
     * Watermark choices from WatermarkProvider, shown by setupWatermarkList.
     */
    public List<ListItem> watermarkItems;
    public View watermarkNoneButton;
    /**
     * These three values double as action codes for SaveImageTask (4 saves and closes, 5 shares to
     * a fixed package, 3 opens the save-and-share screen), so they must stay distinct.
     */
    public int actionSaveAndQuit = 4;
    public int actionShareInstagram = 5;
    public int actionSaveAndShare = 3;

    // Echo effect list
    public TextController echoAdapter;
    public RecyclerView echoRecycler;

    public RecyclerView layerRecycler2;
    public boolean isSaved = false;
    public StickerView lastSticker;

    /**
     * Text stickers taken out by removeTextViews before baking and put back by restoreTextViews
     * afterwards.
     */
    public ArrayList<View> heldTextViews = new ArrayList<>();

    // Icons of the tool buttons when not selected
    public static final int[] toolIconsNormal = {
            R.drawable.ic_tool_normal, R.drawable.ic_tool_normal, R.drawable.ic_tool_normal, R.drawable.ic_tool_normal, R.drawable.ic_tool_normal,
            R.drawable.ic_tool_normal, R.drawable.ic_tool_normal, R.drawable.ic_tool_normal, R.drawable.ic_tool_normal, R.drawable.ic_tool_normal};

    // Icons of the tool buttons when selected
    public static final int[] toolIconsSelected = {
            R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected,
            R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected};

    /**
     * Both working fields take the new picture together, so every tool that prefers originalBitmap
     * starts from it too, and any blurred copy of an earlier picture is replaced.
     */
    public final void setSourceBitmap(Bitmap bitmap) {
        defaultBitmap = Bitmap.createBitmap(bitmap);
        originalBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * Matches by substring: the first name in assetNames containing filterName wins, so "rose"
     * matches "roses_pack". No match leaves the list as it is.
     */
    public final void selectFrameByName(String filterName) {
        int matchIndex = -1;

        for (int i = 0; i < assetNames.size(); i++) {
            if (assetNames.get(i).contains(filterName)) {
                matchIndex = i;
                break;
            }
        }

        if (matchIndex != -1) {
            // assetNames and backgroundCategories are read with the same index, so
            // backgroundCategories must be at least as long as the matched position.
            frameItems = loadFrames(assetNames.get(matchIndex), backgroundCategories.get(matchIndex).getType());
            loadPatternList(frameItems, false);
        }
    }

    // Sets up the watermark views and list
    public final void initWatermarkViews() {
        // Sets up the watermark views; setupWatermarkList then builds the adapter and the first
        // watermark view.
        addWatermarkTextView = findViewById(R.id.addTextWaterMarkView);
        watermarkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // Watermark view container
        watermarkNoneButton = findViewById(R.id.imvNone);
        watermarkPanel = findViewById(R.id.watermarkView);

        // Load watermark list
        watermarkRecycler = findViewById(R.id.recyclerView_Watermark);
        watermarkRecycler.setLayoutManager(watermarkLayoutManager);

        watermarkItems = WatermarkProvider.createWatermarkItems(hostActivity);

        setupWatermarkList();
    }

    // Opens the sticker panel, optionally on the page of the given sticker type
    public final void showStickerPanel(String stickerType) {

        // Determine which sticker page to load
        if (stickerShopFragment != null && !DisplayUtils.isEmpty(stickerType)) {
            // The page index is found before the adapters refresh and reselected after it.
            int index = stickerShopFragment.loadStickerList(stickerType);
            stickerShopFragment.notifyAdapters();
            stickerShopFragment.selectPage(index);
        }

        // Bring sticker panel to front
        showPanel(3);

        // Update button selection
        openPanelButtonId = R.id.button_pip_sticker;

        // Analytics
        Analytics.logEvent(this, "Frame-Sticker");
    }

    /**
     * Builds the echo mode list. A pick builds a MatrixImageView over the cut-out in that mode,
     * and its result replaces the selected sticker with a new one.
     */
    public final void initEchoList() {
        // Echo mode list view
        echoRecycler = findViewById(R.id.reEcho);

        echoAdapter = new TextController();
        echoAdapter.setOnItemClickListener(position -> {
            echoAdapter.setSelectedPosition(position);

            // Without cutOutBitmap a click only moves the list selection.
            if (cutOutBitmap != null) {
                final MatrixImageView echoView = new MatrixImageView(this, cutOutBitmap, adManager);
                stickerLayer.addView(echoView);
                echoView.bringToFront();

                // Modes are one-based: the first item gives mode 1.
                echoMode = position + 1;
                echoView.setMode(echoMode);
                // The callback removes the temporary view and the sticker it echoes (activeSticker,
                // which the Echo button has deselected). It then sets stickerScale for the echo
                // mode just before addBitmapSticker and restores 0.4 afterwards, so only this
                // sticker gets the mode's scale. For example, position 4 gives mode 5 and scale 1,
                // and position 19 gives mode 20 and scale 0.3.
                echoView.setListener(bitmap -> {

                    stickerLayer.removeView(echoView);
                    stickerLayer.removeView(activeSticker);
                    if (echoMode == 5 || echoMode == 13 || echoMode == 16 || echoMode == 17 || echoMode == 18 || echoMode == 19) {
                        stickerScale = 1f;
                    } else if (echoMode == 6 || echoMode == 7) {
                        stickerScale = 0.65f;
                    } else if (echoMode == 20) {
                        stickerScale = 0.3f;
                    } else {
                        stickerScale = 0.55f;
                    }
                    addBitmapSticker(bitmap, true);
                    stickerScale = 0.4f;
                });
            }
        });

        echoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        echoRecycler.setAdapter(echoAdapter);
    }

    /**
     * Opens a system picker for any image; the result returns to onActivityResult under
     * requestCode. Without a picker app a message shows instead.
     */
    public void pickPhoto(int requestCode) {

        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            startActivityForResult(Intent.createChooser(pickIntent,
                    "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {

            // Notify user that no suitable image picker is installed
            Toast.makeText(this,
                    getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    // Opens SaveAndShareActivity for the saved file
    public void openSaveAndShare(final String filePath) {

        // The save-and-share screen opens from the ad callback, and only for a non-null path.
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
        // The request code is also sent as the "request" extra.
        shopIntent.putExtra("request", requestCode);
        startActivityForResult(shopIntent, requestCode);
    }

    /**
     * The request code picks the analytics event. The current actionSaveAndShare value (3) logs
     * "Frame-SaveNormal", actionSaveAndQuit (4) logs "Frame-SaveQuit", and any other code logs
     * nothing.
     */
    public void onSaveClicked(int requestCode) {
        // The task runs first; the analytics event is logged right after, before the save has
        // finished.
        new SaveImageTask().execute(requestCode);

        if (requestCode == actionSaveAndShare) {
            Analytics.logEvent(this, "Frame-SaveNormal");
        } else if (requestCode == actionSaveAndQuit) {
            Analytics.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * Loads the given index of frameItems, wrapping an index past the end to 0: with 3 items,
     * index 5 loads item 0.
     */
    public final void applyFrameIndex(int index) {
        if (index >= frameItems.size()) {
            index = 0;
        }
        loadFrameAsync(frameItems.get(index), index);
    }

    /**
     * Puts the held text views back on top of stickerLayer in their old order.
     */
    public final void restoreTextViews() {
        for (int i = 0; i < heldTextViews.size(); i++) {
            stickerLayer.addView(heldTextViews.get(i));
        }
    }

    /**
     * Shows one ViewFlipper child and highlights its tool button; 10 is the closed state, with no
     * tool highlighted. Asking for the child already shown only updates the highlight.
     */
    public void showPanel(int index) {
        // Before initEditorView the flipper does not exist, so calls are ignored.
        if (viewFlipper == null) {
            return;
        }

        int currentIndex = viewFlipper.getDisplayedChild();

        if (index == 0) {

            // Update button selection
            selectTool(0);

            // If current panel, do not update
            if (currentIndex == 0) {
                return;
            }

            // Panel 0 always uses the slide-down-in and slide-up-out pair.
            setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            viewFlipper.setDisplayedChild(0);

        } else if (index == 1) {

            // Update button selection
            selectTool(1);

            // If current panel, do not update
            if (currentIndex == 1) {
                return;
            }

            // Panel 1 uses the slide-up pair when coming from panel 0, otherwise the slide-down
            // pair.
            if (currentIndex == 0) {
                setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
            } else {
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            }

            viewFlipper.setDisplayedChild(1);

        } else if (index == 2) {

            // Update button selection
            selectTool(2);

            // If current panel, do not update
            if (currentIndex == 2) {
                return;
            }

            // Panels 2 to 7 use the slide-down pair when opened from the closed state and the
            // slide-up pair when switching from another panel.
            if (currentIndex == 10) {
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            } else {
                setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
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
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            } else {
                setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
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
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            } else {
                setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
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
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            } else {
                setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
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
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            } else {
                setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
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
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
            } else {
                setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
            }

            viewFlipper.setDisplayedChild(7);

        } else if (index == 8) {

            // Update button selection
            selectTool(8);

            // If current panel, do not update
            if (currentIndex == 8) {
                return;
            }

            // Panels 8 and 9 always use the slide-down pair.
            setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);

            viewFlipper.setDisplayedChild(8);

        } else if (index == 9) {

            // Update button selection
            selectTool(9);

            if (currentIndex == 9) {
                return;
            } else {
                setFlipAnimations(slideDownInAnimation, slideUpOutAnimation);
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
            setFlipAnimations(slideUpInAnimation, slideDownOutAnimation);
            // Closing uses the slide-up-in and slide-down-out pair.
            viewFlipper.setDisplayedChild(10);
        }
    }

    /** The photo as it was when the adjustment panel opened; Close puts it back. */
    public Bitmap photoBeforeAdjust;

    /**
     * Shows or hides the adjustment fragment; hiding it while it is visible puts back the photo
     * saved when the panel opened. The container is raised in both cases.
     */
    public void setFragmentVisible(boolean visible) {
        if (visible && fullEffectFragment.isHidden()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(fullEffectFragment);
            ft.commitAllowingStateLoss();
        }
        if (!visible && fullEffectFragment.isVisible()) {
            // closed without Apply: the photo drops the panel's preview
            originalBitmap = photoBeforeAdjust;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fullEffectFragment);
            ft.commitAllowingStateLoss();
        }

        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Opens the brush tool, reusing the fragment under "brushFragment"; the listener and picture
     * are set every time, and the fragment is added only when it is not already added.
     */
    public final void showBrushFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();

        shapeFragment = (ShapeFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (shapeFragment == null) {
            shapeFragment = ShapeFragment.newInstance();
        }
        shapeFragment.setListener(new ShapeFragment.BrushListener() {
            @Override
            public void onApply(Bitmap newBitmap) {

                editorView.setBlurEraserBitmap(newBitmap);

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove(shapeFragment);
                trans.commit();

                FrameEditorActivity.this.saveCurrentBitmap();
            }

            @Override
            public void onClose() {

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove(shapeFragment);
                trans.commit();
            }
        });
        shapeFragment.setBitmap(originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2) ? originalBitmap : defaultBitmap);
        // a fragment found by tag (a recreation's) is already added
        if (shapeFragment.isAdded()) {
            return;
        }
        shapeFragment.setArguments(getIntent().getExtras());

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.motion_fragment_container, shapeFragment, "brushFragment");
        trans.commitAllowingStateLoss();
    }

    /**
     * toolButtons, toolIconsNormal and toolIconsSelected must stay index-aligned. The old highlight
     * is restored before the new one is set, and an index of -1 only clears the old highlight.
     */
    public final void selectTool(int index) {

        // Load button array if needed
        if (toolButtons == null) {
            // Buttons are found lazily if initToolButtons has not run yet.
            initToolButtons();
        }

        // Disable previous selection (if necessary)
        if (highlightedTool >= 0) {
            // toolIconsNormal and the title colour put the old button back.
            toolButtons[highlightedTool].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIconsNormal[highlightedTool]), null, null);
            toolButtons[highlightedTool].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }

        // Enable current selection if in bounds
        if (index >= 0 && index < toolIconsSelected.length) {
            // Indices outside the icon arrays, such as -1, set no highlight.
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIconsSelected[index]), null, null);
            toolButtons[index].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        // Update the global index
        highlightedTool = index;
    }

    /**
     * Opens the lasso crop tool, reusing the fragment under "crop_fragment"; cropListener turns
     * its result into the photo.
     */
    public void showCropFragment() {
        findViewById(R.id.crop_fragment_container).bringToFront();

        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            cropFragment.setSourceBitmap(originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2) ? originalBitmap : defaultBitmap);
            cropFragment.setArguments(getIntent().getExtras());

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            trans.commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropListener);
            cropFragment.setSourceBitmap(originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2) ? originalBitmap : defaultBitmap);
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    public void myClickHandler(View view) {

        // Finish sticker editing
        finishStickerEraser(false);
        // Any tool click first cancels an open eraser session and deselects the current sticker.
        if (activeSticker != null) {
            activeSticker.setViewSelected(false);
            // the sticker edit bar goes with the selection (the done mark, Cancel, a tool)
            stickerEditBar.setVisibility(View.GONE);
        }

        int id = view.getId();

        // openPanelButtonId holds the view id of the button whose panel is open, or -1. Tapping that
        // same button again takes the else branch and closes the panel. Buttons that set -1 always
        // reopen on the next tap.
        if (openPanelButtonId != id) {
            if (id == R.id.button_frame_overlay) {
                // Its own panel (0, the built-in frames) opens under the downloaded-frame picker.
                selectFrameOverlay();
                showFrameImageFragment();
                return;
            } else if (id == R.id.button_overlay) {
                // Overlay list panel.
                showPanel(8);
                openPanelButtonId = id;
                return;
            } else if (id == R.id.button_pip_sticker) {
                // Leaves frame mode before the sticker panel opens, and saves the photo matrix so
                // a cancel can restore it.
                setImages(0, null, null);
                showPanel(3);
                openPanelButtonId = id;
                Analytics.logEvent(this, "Frame-Sticker");
                editorView.saveMatrix();
                return;
            } else if (id == R.id.button_pip_text) {
                // Hide children
                showPanel(10);
                openPanelButtonId = -1;

                // Launch text sticker fragment
                if (textStateHelper != null) {
                    // The text tool is added into containerId, with its views in stickerLayer.
                    textStateHelper.addText(hostActivity, stickerLayer, containerId);
                }

                Analytics.logEvent(this, "Frame-Text");
                return;
            } else if (id == R.id.button_pip_adj) {
                showPanel(10);
                // showAdjustPanel remembers the current photo so that closing without applying
                // restores it.
                showAdjustPanel();
                openPanelButtonId = -1;

                Analytics.logEvent(this, "Frame-Adjustment");
                return;
            } else if (id == R.id.button_pip) {
                // Bring first-level panel to front
                showPanel(1);
                openPanelButtonId = id;

                Analytics.logEvent(this, "Frame-FrameBtn");
                return;
            } else if (id == R.id.button_save_pip_image) {

                // In cut-out mode the pending-edit path is skipped and save goes straight through.
                if (!autoCloseEditor) {
                    isBusy = false;
                }

                // Finish the pending edit instead of saving
                if (isBusy) {
                    // Save with a pending sticker edit: the matrix is restored, texts are held
                    // aside, and the stickers are baked into the photo.
                    editorView.resetMatrix();
                    isBusy = false;

                    removeTextViews();
                    finishStickerSession(true);
                    return;
                }

                // actionSaveAndShare is the same code that onSaveClicked maps to the normal-save
                // event.
                SaveHelper.requestSave(this, actionSaveAndShare);
                return;
            } else if (id == R.id.button_cancel_pip_image) {
                if (!autoCloseEditor) {
                    isBusy = false;
                }
                // Cancel with a pending edit discards the stickers; otherwise it asks whether to
                // leave without saving.
                if (isBusy) {
                    editorView.resetMatrix();
                    resetEditor();
                } else {
                    showDiscardDialog();
                }
                return;
            } else if (id == R.id.button_pip_layout) {
                // Layout panel.
                showPanel(2);
                openPanelButtonId = id;
                Analytics.logEvent(this, "Frame-Tool");
                return;
            } else if (id == R.id.button_straighten_rotate_left) {
                // The scale codes follow the buttons: 3 rotates left, 2 rotates right, 4 flips
                // horizontally (mirror) and 5 flips vertically.
                editorView.setScaleMatrix(3);
                return;
            } else if (id == R.id.button_straighten_rotate_right) {
                editorView.setScaleMatrix(2);
                return;
            } else if (id == R.id.button_straighten_flip_horizontal) {
                editorView.setScaleMatrix(4);
                return;
            } else if (id == R.id.button_straighten_flip_vertical) {
                editorView.setScaleMatrix(5);
                return;
            } else if (id == R.id.button_pip_crop) {
                // Crop opens over a closed panel; openPanelButtonId -1 lets the button reopen it.
                showPanel(10);
                showCropFragment();
                openPanelButtonId = -1;
                Analytics.logEvent(this, "Frame-Crop");
                return;
            } else if (id == R.id.button_pip_blur) {
                openBlurEffect();
                return;
            } else if (id == R.id.button_pip_brush) {
                showBrushFragment();
                return;
            } else if (id == R.id.button_pip_blender) {
                // Blender panel.
                showPanel(4);
                openPanelButtonId = id;
                return;
            } else if (id == R.id.btn_sticker_shop) {
                // Sticker shop; its result comes back under 2311.
                openShop(2311);
                return;
            } else if (id == R.id.button_pip_cut) {
                showPanel(10);
                openPanelButtonId = -1;
                // Request 9 starts a chain in onActivityResult: the picked photo goes to
                // CutActivity (request 10) and the cut result is added as a sticker.
                pickPhoto(9);
                return;
            } else if (id == R.id.button_pip_dispersion) {
                // Closes the panel and does nothing more.
                showPanel(10);
                openPanelButtonId = -1;
                return;
            } else if (id == R.id.button_pip_motion) {
                openMotionTool();
                return;
            } else if (id == R.id.button_pip_watermark) {
                showPanel(6);
                openPanelButtonId = id;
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
                // Echo panel; modes are picked from echoRecycler.
                showPanel(9);
                openPanelButtonId = id;
                return;
            } else {

                // Let the visible effect fragment handle other clicks
                if (fullEffectFragment != null && fullEffectFragment.isVisible()) {
                    fullEffectFragment.myClickHandler(view);
                }
                return;
            }
        } else {
            // Clicking the selected button again closes its panel
            showPanel(10);
            openPanelButtonId = -1;
        }
    }
    /**
     * onActivityResult passes request 1 results to it when it is set.
     */
    public CameraHelper cameraHelper;
    /**
     * Overlay editor fragment under tag "overlayFragment".
     */
    public OverlayFragment overlayEditorFragment;
    public ImageView frameImageView;
    public OverlayAdapter overlayAdapter;
    /**
     * Cancelled in onStop when set.
     */
    public AsyncTaskBase runningTask;
    public EffectFragment effectFragment;
    public LinearLayout bottomToolPanel;
    public int blurLevel = 0;
    public int currentPosition = 0;
    public int selectedFrameIndex = -1;

    // Shows the effect fragment, feeding it the edited bitmap when that one is usable.
    public final void showEffectFragment() {
        // Opens the focal, motion and radial blur tool in the motion container, reusing the
        // fragment under "effect_fragment"; effectListener takes its result.
        findViewById(R.id.motion_fragment_container).bringToFront();
        EffectFragment fragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        this.effectFragment = fragment;
        if (fragment == null) {
            (this.effectFragment = EffectFragment.newInstance()).setCallback(effectListener);
            Bitmap source;
            if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
                source = originalBitmap;
            } else {
                source = defaultBitmap;
            }
            this.effectFragment.setSourceBitmap(source);
            this.effectFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, this.effectFragment, "effect_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        fragment.setCallback(effectListener);
        Bitmap source;
        if (originalBitmap != null && !originalBitmap.isRecycled() && (bitmapSource == 0 || bitmapSource == 2)) {
            source = originalBitmap;
        } else {
            source = defaultBitmap;
        }
        this.effectFragment.setSourceBitmap(source);
    }

    /**
     * Creates the filter fragment once, with the base picture. It is not added to the fragment
     * manager here; its preview listener makes each result the working picture.
     */
    public final void initFilterFragment() {
        if (filterFragment == null) {
            (filterFragment = FilterFragment.newInstance()).setSourceImage(defaultBitmap);
            filterFragment.setForceRender(true);
            filterFragment.setActivity(this);
            filterFragment.setPreviewListener(new FilterFragment.PreviewListener() {
                @Override
                public void onImageChanged(Bitmap bitmap) {
                    // Both filter callbacks replace the working image. postInvalidate redraws
                    // editorView even when the call does not come from the UI thread.
                    originalBitmap = bitmap;
                    editorView.postInvalidate();
                }

                @Override
                public void onImageReady(Bitmap bitmap) {
                    originalBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch matches a request code this screen started and needs RESULT_OK; other
        // results are ignored.
        super.onActivityResult(requestCode, resultCode, intent);

        // 2311 is the sticker shop request.
        if (requestCode == 2311 && resultCode == RESULT_OK) {

            if (intent != null) {

                String assetName = intent.getStringExtra("is_use_sticker");

                // A finished download reloads the sticker lists; otherwise a named sticker is
                // selected in the shop fragment.
                if (intent.getBooleanExtra("is_download_completed", false)) {

                    if (stickerShopFragment != null) {

                        // The index is looked up before notifyAdapters() and reselected after it, so
                        // the reload does not lose the chosen entry.
                        int position = stickerShopFragment.loadStickerList(assetName);

                        stickerShopFragment.notifyAdapters();

                        stickerShopFragment.selectPage(position);
                    }

                } else {

                    if (assetName != null && !assetName.equals("")) {

                        if (stickerShopFragment != null) {

                            stickerShopFragment.selectSticker(assetName);
                        }
                    }
                }
            }


        } else if (requestCode == 9 && resultCode == RESULT_OK) {

            // Request 9 (cut button): intent must be non-null here, and the rotation is read
            // before the helper handles the result.
            final Uri dataUri = intent.getData();

            final int orientation = getImageRotation(dataUri);

            final CameraHelper picker = new CameraHelper(this);

            picker.setCallback(new CameraHelper.CameraCallback() {

                @Override
                public void onImageReady() {
                    // Ready pictures go to CutActivity with their path and rotation; its result
                    // returns under 10.
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", picker.imagePath);
                    intent.putExtra("orientationImage", orientation);
                    intent.putExtra("from", -2);
                    startActivityForResult(intent, 10);
                }

                @Override
                public void onEnd() {

                    // adManager.show and dismiss bracket the helper's work.
                    FrameEditorActivity.this.adManager.dismiss();
                }

                @Override
                public void onBegin() {

                    FrameEditorActivity.this.adManager.show();
                }
            });

            picker.handleResult(intent, 9);

        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // Request 10 reads the cut-out from the same private file cut-out mode uses at start
            // and adds it as a committed sticker.
            try (InputStream input = openFileInput("tmp191119")) {
                this.addBitmapSticker(BitmapFactory.decodeStream(input), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (this.cameraHelper != null) {
                this.cameraHelper.handleResult(intent, 1);
            }
        } else if (requestCode == 216 && resultCode == RESULT_OK) {

            // Request 216: the picked picture becomes the photo, the added sticker is placed
            // again, the frame selection is cleared and the layout rebuilt for the new size.
            final Bitmap bitmap = loadBitmapFromIntent(intent);

            this.setSourceBitmap(bitmap);

            if (addedSticker != null) {

                applyDefaultScale(addedSticker);
            }

            if (frameAdapter != null) {

                // -1 removes the list's highlight.
                frameAdapter.setSelectedPosition(-1);
            }

            if (editorView != null) {

                editorView.setupMatrices();

                editorView.invalidate();
            }

            setTransparentMode(true);

            this.updateWatermark(bitmap);


        } else if (requestCode == FrameImageFragment.REQUEST_FRAME_SHOP && resultCode == RESULT_OK) {

            // Frame shop results need an intent.
            if (intent == null) return;

            frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");

            // Frame results are applied only when frameImageFragment exists under its tag and
            // isVisible() holds; otherwise the result is dropped.
            if (frameImageFragment != null && frameImageFragment.isVisible()) {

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

            // Request 2313 (background shop): a finished download reloads the categories, then a
            // named one is opened.
            if (intent.getBooleanExtra("is_download_completed", false)) {

                backgroundCategories = loadAssetBackgrounds();
            }

            String fileName = intent.getStringExtra("is_use_sticker");

            if (fileName != null && !fileName.equals("")) {

                selectFrameByName(fileName);
            }

        } else if (requestCode == 8181 && resultCode == RESULT_OK) {

            // 8181 replaces the overlay editor's source picture and 8228 adds a sticker to it;
            // both are dropped when no overlay fragment exists.
            if (overlayEditorFragment != null) {

                overlayEditorFragment.updateSourceBitmap(loadBitmapFromIntent(intent));
            }

        } else if (requestCode == 8228 && resultCode == RESULT_OK) {

            if (overlayEditorFragment != null) {

                overlayEditorFragment.addSticker(loadBitmapFromIntent(intent), null);
            }
        }
    }

    // Closes the innermost open tool or panel before leaving the editor.
    @Override
    public void onBackPressed() {
        // In cut-out mode a pending edit never applies, and the first open sticker sub-panel is
        // closed instead.
        if (!autoCloseEditor) {
            isBusy = false;
            if (this.skewVisible) {
                if (this.skewView != null) {
                    this.finishStickerSkew(false);
                }
                return;
            }
            if (this.eraserVisible) {
                this.eraserVisible = false;
                if (this.eraserView != null) {
                    this.finishStickerEraser(false);
                }
                return;
            }
            if (this.hairColorPanelVisible) {
                this.hairColorPanelVisible = false;
                this.hideHairColorPanel();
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

            // Pending sticker edit: the photo matrix is restored, then the innermost open
            // sub-panel closes, or with none open the stickers are discarded.
            editorView.resetMatrix();

            if (this.eraserVisible) {
                this.eraserVisible = false;

                this.finishStickerEraser(false);
            } else if (this.skewVisible) {

                this.finishStickerSkew(false);
            } else if (this.hairColorPanelVisible) {

                this.hairColorPanelVisible = false;

                this.hideHairColorPanel();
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

            // Both helpers are created on demand, so textStateHelper is never null past this point
            // and the null checks below always fall through to the method calls.
            if (stickerController == null) {

                stickerController = new StickerController();

            }

            if (textStateHelper == null) {

                textStateHelper = new InstanceStateHelper();

            }

            // Open tool fragments take the press in priority order. Only the first fragment whose
            // isVisible() holds is handled.
            if (cropFragment != null && cropFragment.isVisible()) {

                cropFragment.finishEditing();

            } else if (motionFragment != null && motionFragment.isVisible()) {

                motionFragment.finishEditing();

            } else if (pipFragment != null && pipFragment.isVisible()) {

                pipFragment.onBackPressed();

            } else if (glitchFragment != null && glitchFragment.isVisible()) {

                glitchFragment.onBackPressed();

            } else if (frameImageFragment != null && frameImageFragment.isVisible()) {

                frameImageFragment.onBackPressed();

            } else if (backgroundEraserFragment != null && backgroundEraserFragment.isVisible()) {

                backgroundEraserFragment.onBackPressed();

            } else if (textStateHelper == null || !textStateHelper.consumeBackPress(hostActivity)) {

                // Text editing did not take the press, so the other tools are tried next.
                if (effectFragment != null && effectFragment.isVisible()) {

                    effectFragment.finishEditing();

                } else if (shapeFragment != null && shapeFragment.isVisible()) {

                    shapeFragment.onBackPressed();

                } else if (overlayEditorFragment != null && overlayEditorFragment.isVisible()) {

                    overlayEditorFragment.onBackClicked();

                } else if (fullEffectFragment != null && fullEffectFragment.isVisible()) {

                    if (!fullEffectFragment.hasOpenPanel()) {

                        setFragmentVisible(false);

                    } else if (fullEffectFragment != null && fullEffectFragment.isVisible()) {

                        fullEffectFragment.closePanel();
                    }

                } else if (viewFlipper.getDisplayedChild() != 10) {

                    // An open panel closes before the screen can be left.
                    showPanel(10);

                    openPanelButtonId = -1;

                } else if (textStateHelper == null || !textStateHelper.consumeExitPress(hostActivity)) {


                    // A sticker controller that handles the press ends the handling here.
                    if (stickerController != null && stickerController.handleBackPressed()) {

                        return;
                    }

                    // While a sticker is active, a press hides stickerEditBar if it is visible.
                    // Either way it returns without the discard dialog.
                    if (textStateHelper != null && (stickerLayer != null && InstanceStateHelper.hasActiveSticker(stickerLayer))) {

                        if (stickerEditBar.getVisibility() == View.VISIBLE) {

                            stickerEditBar.setVisibility(View.GONE);

                            return;
                        }

                        return;
                    }

                    // Nothing else took the press, so the user is asked before leaving without
                    // saving.
                    showDiscardDialog();
                }
            }
        }
    }

    /**
     * Builds the screen in dependency order; the steps below explain what each needs.
     */
    @Override
    public void onCreate(Bundle savedInstance) {

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstance);

        setContentView(R.layout.activity_frame);

        // Screen size and ad space come first; the EditorView uses them.
        setupViews();

        initStickerEditViews();

        // Extras before the picture: frameStyle and the path decide what loads.
        readIntentExtras();

        initMotionBlurControls();

        // The background list is built before the picture loads.
        setupBackgroundList();

        loadInitialBitmap();
        // a photo that could not be read has finished the screen with a message
        if (isFinishing()) {
            return;
        }
        initEditorView();
        // filterFragment must exist before any tool result, since setBlurEraserBitmap hands it the
        // new picture.
        initFilterFragment();

        // stickerLayer and bottomLayer are found here; the watermark set up below goes into
        // bottomLayer, and initUi restores texts into stickerLayer.
        setupViewContainers();
        setupOverlayList();

        // Frame buttons and list; frameOverlayDisabled from the extras decides whether any show.
        loadFrameButtons();

        initWatermarkViews();

        initEchoList();
        initUi(savedInstance);
        // the start intent's extras open their tool or the frame picker on a fresh start only
        if (savedInstance == null) {
            handleIntentExtras();
        }
        // tools left open by a recreation get the photo and the listeners again before they show
        FullEffectFragment adjust = (FullEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        if (adjust != null) {
            // A restored adjustment fragment gets the current base picture.
            adjust.setBitmap(defaultBitmap);
        }
        if (getSupportFragmentManager().findFragmentByTag("pip_fragment") != null) {
            showPipFragment();
        }
        if (getSupportFragmentManager().findFragmentByTag("effect_fragment") != null) {
            showEffectFragment();
        }
        if (getSupportFragmentManager().findFragmentByTag("frameImageFragment") != null) {
            showFrameImageFragment();
        }
        if (getSupportFragmentManager().findFragmentByTag("glitch_fragment") != null) {
            showGlitchFragment();
        }
        if (getSupportFragmentManager().findFragmentByTag("brushFragment") != null) {
            showBrushFragment();
        }
        if (getSupportFragmentManager().findFragmentByTag("crop_fragment") != null) {
            showCropFragment();
        }
        if (getSupportFragmentManager().findFragmentByTag("motion_fragment") != null) {
            showMotionFragment();
        }
        // blur or colour splash: the restored fragment keeps its mode
        if (getSupportFragmentManager().findFragmentByTag("blur_fragment") != null) {
            openEraser(null, null, null);
        }
        if (getSupportFragmentManager().findFragmentByTag("overlayFragment") != null) {
            showOverlayFragment();
        }
    }

    /**
     * Recycles the bitmaps this screen owns: frame mask, frame picture, base picture and the last
     * colour overlay.
     */
    @Override
    public void onDestroy() {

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

    /**
     * Handles the sticker edit bar and its sub-panels by button id. Most cases need a selected
     * sticker; undo and redo need an open eraser.
     */
    public void onEditStickerBtnClick(final View view) {

        switch (view.getId()) {

            case R.id.btn_eraser_undo:

                this.eraserView.undo();

                return;

            case R.id.btn_eraser_redo:

                this.eraserView.redo();

                return;
            case R.id.btn_frame_hair_color_none: {

                // The sticker's own bitmap becomes its colour bitmap again, dropping the colour.
                StickerView sticker = this.activeSticker;

                sticker.setColorBitmap(sticker.stickerBitmap);

                return;
            }

            case R.id.btn_sticker_skew:

                this.startStickerSkew();

                return;
            case R.id.resetSkew:

                // Resets the skew view; the skew panel stays open.
                this.skewView.reset();

                return;
            case R.id.apply_skew:

                this.finishStickerSkew(true);

                return;
            case R.id.btn_eraser_sticker_done:

                this.finishStickerEraser(true);

                return;
            case R.id.btn_sticker_eraser:

                startStickerEraser();

                return;
            case R.id.btn_frame_hair_color:

                showHairColorPanel();

                return;
            case R.id.btn_sticker_motion_blur:

                final StickerView motionSticker = this.activeSticker;

                // The tool panel swaps with the motion blur controls, and the matching done button
                // swaps them back.
                this.stickerEditBar.setVisibility(View.GONE);
                this.motionBlurPanel.setVisibility(View.VISIBLE);
                this.motionBlurPanel.bringToFront();

                // Sliders start at the sticker's stored motion blur. seekBarListener maps the
                // angle slider's 0 to 100 onto 0 to 360 degrees, so 25 means 90.
                int distance = (int) motionSticker.getMotionBlurDistance();


                this.motionBlurDistanceBar.setProgress(distance);
                this.motionBlurDistanceBar.setMax(100);

                int angle = (int) motionSticker.getMotionBlurAngle();

                this.motionBlurAngleBar.setProgress(angle);
                this.motionBlurAngleBar.setMax(100);

                return;
            case R.id.btn_motion_blur_sticker_done:

                this.stickerEditBar.setVisibility(View.VISIBLE);
                this.motionBlurPanel.setVisibility(View.GONE);

                return;
            case R.id.btn_sticker_focal_zoom:

                this.stickerEditBar.setVisibility(View.GONE);
                this.focalZoomPanel.setVisibility(View.VISIBLE);
                this.focalZoomPanel.bringToFront();

                final StickerView focalZoomSticker = this.activeSticker;

                // Focal zoom sliders start at the sticker's stored values.
                this.focalZoomHorizontalSeekBar.setProgress(focalZoomSticker.getFocalZoomHorizontal());


                this.focalZoomVerticalBar.setProgress(focalZoomSticker.getFocalZoomVertical());

                return;
            case R.id.btn_focal_zoom_sticker_done:

                this.stickerEditBar.setVisibility(View.VISIBLE);
                this.focalZoomPanel.setVisibility(View.GONE);

                return;
            case R.id.btn_transparent_sticker_done:

                hideAlphaPanel();
                break;
            case R.id.btn_sticker_transparent:

                showAlphaPanel();

                break;
            case R.id.btn_blur_sticker_done:

                hideBlurPanel();

                break;
            case R.id.btn_sticker_blur:

                this.showBlurPanel();

                break;
            case R.id.btn_frame_hair_color_back:
                hideHairColorPanel();
                break;
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to SaveHelper after the platform callback.
        SaveHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs after onCreate on recreation: the helpers and layers are made or found if missing, then
     * the texts come back from the bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstance) {
        super.onRestoreInstanceState(savedInstance);
        if (textStateHelper == null) {
            textStateHelper = new InstanceStateHelper();
        }
        if (stickerController == null) {
            stickerController = new StickerController();
        }
        if (stickerLayer == null) {
            (stickerLayer = (FrameLayout) findViewById(R.id.sticker_view_container)).bringToFront();
        }
        if (bottomLayer == null) {
            (bottomLayer = (FrameLayout) findViewById(R.id.watermark_view_container)).bringToFront();
        }
        if (textStateHelper != null) {
            textStateHelper.restoreState(hostActivity, savedInstance, stickerLayer, containerId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (textStateHelper != null) {
            textStateHelper.saveState(outState, stickerLayer, null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running task is cancelled when the screen stops.
        if (runningTask != null) {
            runningTask.cancel(true);
        }
    }

    /**
     * Creates or finds the adjustment fragment under "FULL_FRAGMENT", keeps it hidden, and listens
     * for its events. initUi calls it from a worker thread, so the container raise is posted to
     * the UI thread.
     */
    public void showFullFragment() {

        if (this.fullEffectFragment == null) {


            this.fullEffectFragment = (FullEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");

            if (this.fullEffectFragment == null) {

                this.fullEffectFragment = new FullEffectFragment();

                this.fullEffectFragment.setArguments(getIntent().getExtras());

                this.fullEffectFragment.setBitmap(this.defaultBitmap);

                // Commit errors are swallowed; the fragment may then exist without being added.
                try {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    transaction.add(R.id.pip_effect_fragment_container, this.fullEffectFragment, "FULL_FRAGMENT");

                    transaction.commitAllowingStateLoss();

                } catch (Exception e) {
                }
            } else {
                // A found fragment gets the current base picture and effect.
                this.fullEffectFragment.update(defaultBitmap, currentEffect);
            }

            try {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(this.fullEffectFragment);
                transaction.commitAllowingStateLoss();

            } catch (Exception e) {
            }

            this.fullEffectFragment.setListener(new FullEffectFragment.EventListener() {
                @Override
                public void onClose() {
    
                    // Closing undoes the preview through setFragmentVisible(false) and redraws.
                    setFragmentVisible(false);
    
                    editorView.postInvalidate();
                }

                @Override
                public void onLayerSelected(int index) {
    
                    FrameEditorActivity.this.selectedLayerIndex = index;
                }

                @Override
                public void onEffectApplied(Bitmap bitmap, EffectParams parameters) {
                    // An applied effect becomes the new working image, deactivates the frame
                    // adapter, and pushes its parameters onto editorView before the redraw.
                    originalBitmap = bitmap;

                    // The filter fragment's pending flag is cleared once an effect is applied.
                    if (FrameEditorActivity.this.filterFragment != null) {
                        FrameEditorActivity.this.filterFragment.setPendingFlag(false);
                    }
    
                    editorView.pushState(parameters);
    
                    editorView.postInvalidate();
    
    
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    
                    transaction.hide(FrameEditorActivity.this.fullEffectFragment);
    
                    transaction.commitAllowingStateLoss();
                }

                @Override
                public void onPreview(Bitmap bitmap) {
                    // Previews replace only the working picture; Close puts photoBeforeAdjust
                    // back.
                    originalBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });

            runOnUiThread(new Runnable() {
                public void run() {


                    findViewById(R.id.pip_effect_fragment_container).bringToFront();
                }

            });
        }

    }
    public RecyclerView frameRecycler;
    public FrameLayout canvasContainer;
    public FrameLayout fragmentContainer;
    public LinearLayout toolPanel;
    public RelativeLayout canvasLayout;
    public Matrix savedMatrix;
    public Matrix tempMatrix;
    public LinearLayoutManager overlayLayoutManager;
    /**
     * True when OverlayStore has items; also picks the scroll hint target in handleIntentExtras.
     */
    public boolean hasOverlays;
    public float ratio;
    /**
     * From the "openOverlay" extra; tells handleIntentExtras to open the overlay tool and tells
     * that fragment it came from the editor.
     */
    public boolean openOverlayRequested;
    /**
     * Motion tool: a CropFragment under tag "motion_fragment".
     */
    public CropFragment motionFragment;
    public float scale;
    public int canvasSize;
    public Bitmap resultBitmap;
    public Bitmap previewBitmap;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public Bitmap sourceBitmap;
    public AdapterCallbacks adapterCallbacks;
    public boolean isSaving = false;
    public boolean isEdited = false;
    /**
     * Set when the start intent asks for a shop sticker pack; the local frame tool then does not
     * open at start.
     */
    public boolean stickerPackRequested = false;
    /**
     * Read by handleIntentExtras to open the sticker panel at start.
     */
    public boolean pendingStickerPanel = false;

    /**
     * One listener for the editor's sliders, told apart by id: the blend sliders (photo and
     * frame transparency), the whole-image blur level, and the selected sticker's transparency,
     * blur, motion blur and focal zoom.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            // Foreground: alpha of the photo inside the frame mask.
            if (id == R.id.skb_pip_foreground) {
                editorView.maskedPhotoPaint.setAlpha(progress);
                editorView.invalidate();
            } else if (id == R.id.skb_pip_background) {
                // Background: alpha of the frame picture, or of the plain photo without a frame;
                // kept in blurOpacity for rebuilt views.
                blurOpacity = progress;
                editorView.bitmapPaint.setAlpha(progress);
                editorView.invalidate();
            } else if (id == R.id.pip_blur_seek_bar) {
                blurTextView.setText(String.valueOf(progress));
                // The photo is blurred into originalBitmap only when the level changes.
                editorView.setBlurBitmap(progress);
            } else if (activeSticker == null) {
                // The remaining sliders belong to the selected sticker and do nothing without one.
                return;
            } else if (id == R.id.seekbar_sticker_opacity) {
                activeSticker.setBitmapAlpha(progress);
            } else if (id == R.id.seekbar_sticker_blur) {
                activeSticker.setBlurSticker(DisplayUtils.progressToBlur(progress));
            } else if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                // Distance and angle are sent together from both sliders, the angle as progress
                // times 3.6: 50 gives 180 degrees.
                activeSticker.setMotionBlur(motionBlurDistanceBar.getProgress(), motionBlurAngleBar.getProgress() * 3.6f);
            } else if (id == R.id.seekbar_sticker_focal_zoom_horizontal || id == R.id.seekbar_sticker_focal_zoom_vertical) {
                activeSticker.setFocalZoom(focalZoomHorizontalSeekBar.getProgress(), focalZoomVerticalBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /** The eraser's undo and redo buttons are usable only while there is a step to take. */
    public EraserView.EraserHistoryListener undoRedoListener = EraserView.undoRedoButtons(this);

    /**
     * A sticker's own events: a double tap duplicates it (the copy sits a little lower right), a
     * tap selects it and opens the sticker edit bar, the delete handle removes it and closes the
     * bar.
     */
    public StickerView.StickerEventListener stickerListener = new StickerView.StickerEventListener() {
        @Override
        public void onAddSticker(Bitmap bitmap, Matrix matrix) {
            // Duplicate: added through addBitmapSticker, not committed, and moved 30 px right and
            // down from the original sticker's matrix.
            addBitmapSticker(bitmap, false);
            Matrix copy = new Matrix(matrix);
            copy.postTranslate(30f, 30f);
            addedSticker.setMatrix(copy);
        }

        @Override
        public void onSelectSticker(StickerView stickerView) {
            // The colour list is moved to the sticker's colour and the edit bar raised.
            activeSticker = stickerView;
            applyColorStickerIndex();
            stickerEditBar.setVisibility(View.VISIBLE);
            stickerEditBar.bringToFront();
        }

        @Override
        public void onRemoveSticker(StickerView stickerView) {
            // Deleting a sticker other than the selected one leaves the selection as it is.
            if (stickerView == activeSticker) {
                activeSticker = null;
                stickerEditBar.setVisibility(View.GONE);
            }
        }
    };

    /** Lasso crop (crop_fragment): a result becomes the photo, then the tool closes. */
    public CropFragment.CropResultListener cropListener = new CropFragment.CropResultListener() {
        @Override
        public void onFinish(boolean applied) {
            finishTool(cropFragment, null);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            finishTool(cropFragment, bitmap);
        }
    };

    /** Focal, motion and radial blur (effect_fragment): a result becomes the photo. */
    public CropFragment.CropResultListener effectListener = new CropFragment.CropResultListener() {
        @Override
        public void onFinish(boolean applied) {
            finishTool(effectFragment, null);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            finishTool(effectFragment, bitmap);
        }
    };

    /** Motion (motion_fragment): a result becomes the photo. */
    public CropFragment.CropResultListener motionListener = new CropFragment.CropResultListener() {
        @Override
        public void onFinish(boolean applied) {
            finishTool(motionFragment, null);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            finishTool(motionFragment, bitmap);
        }
    };

    /** Blur, colour splash and effect eraser (blur_fragment): a result becomes the photo. */
    public EditResultListener backgroundEraserListener = new EditResultListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            finishTool(backgroundEraserFragment, bitmap);
        }

        @Override
        public void onFinish(boolean finished) {
            finishTool(backgroundEraserFragment, null);
        }
    };

    /**
     * Ends a tool fragment: its result (when there is one) replaces the photo as the frame image
     * fragment's does, then the fragment is removed.
     */
    public void finishTool(Fragment fragment, Bitmap result) {
        // A null result (closed without applying) leaves the photo untouched; a real one becomes
        // the photo, and saveCurrentBitmap refreshes the watermark.
        if (result != null) {
            editorView.setBlurEraserBitmap(result);
            saveCurrentBitmap();
        }
        if (fragment != null) {
            // Removal allows state loss, so it can run even after the state was saved.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Opens the motion tool, reusing the fragment under "motion_fragment"; motionListener takes
     * its result.
     */
    public final void showMotionFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        motionFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");

        if (motionFragment == null) {
            motionFragment = CropFragment.newInstance();
            motionFragment.setListener(motionListener);
            // set bitmap for fragment
            if (originalBitmap == null || originalBitmap.isRecycled()) {
                motionFragment.setSourceBitmap(defaultBitmap);
            } else {
                if (bitmapSource == 0 || bitmapSource == 2) {
                    motionFragment.setSourceBitmap(originalBitmap);
                } else {
                    motionFragment.setSourceBitmap(defaultBitmap);
                }
            }
            motionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.motion_fragment_container, motionFragment,
                    "motion_fragment");
            ft.commitAllowingStateLoss();
        } else {
            // The listener is set again on a reused fragment, so results reach this activity's
            // motionListener.
            motionFragment.setListener(motionListener);
            // set bitmap for fragment
            if (originalBitmap == null || originalBitmap.isRecycled()) {
                motionFragment.setSourceBitmap(defaultBitmap);
            } else {
                if (bitmapSource == 0 || bitmapSource == 2) {
                    motionFragment.setSourceBitmap(originalBitmap);
                } else {
                    motionFragment.setSourceBitmap(defaultBitmap);
                }
            }
        }
    }

    public final void setupModeListeners() {
        // The eraser's back button goes through onBackPressed, which closes the eraser without
        // keeping changes.
        eraserBackButton.setOnClickListener(v -> onBackPressed());

        eraseModeLayout.setOnClickListener(v -> {
            if (eraserView != null) {
                // Eraser modes passed to setMode: 2 erase, 3 redraw, 4 zoom. The buttons mirror
                // the choice even when no eraser is open.
                eraserView.setMode(2);
            }
            // Update the mode buttons' selected states
            eraseModeButton.setSelected(true);
            redrawModeButton.setSelected(false);
            zoomModeButton.setSelected(false);
        });

        redrawModeLayout.setOnClickListener(v -> {
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            // Update the mode buttons' selected states
            eraseModeButton.setSelected(false);
            zoomModeButton.setSelected(false);
            redrawModeButton.setSelected(true);
        });

        zoomModeLayout.setOnClickListener(v -> {
            eraseModeButton.setSelected(false);
            zoomModeButton.setSelected(true);
            redrawModeButton.setSelected(false);
            if (eraserView != null) {
                eraserView.setMode(4);
            }

        });
    }

    /**
     * Adds the sticker shop fragment under "ShopFragmentTab" once; a field already set, or a
     * fragment already under the tag, is kept.
     */
    public void showStickerShop() {
        if (stickerShopFragment == null) {
            stickerShopFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (stickerShopFragment == null) {
                stickerShopFragment = StickerFragment.newInstance(getIntent().getExtras(), false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fml_sticker_shop_container, stickerShopFragment, "ShopFragmentTab");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The eraser sliders change the open eraser live and store the value for the next session; the
     * circle preview shows while dragging.
     */
    public final void setupSeekBars() {

        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.this.eraserSizePreview.setShow(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.this.eraserView != null) {
                    FrameEditorActivity.this.eraserSizePreview.setShow(true);
                    FrameEditorActivity.this.eraserSizePreview
                            .setHardness(FrameEditorActivity.this.eraserView.getHardness());
                    FrameEditorActivity.this.eraserSizePreview
                            .setSize(FrameEditorActivity.this.eraserView.getSizeEraser());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.this.eraserView != null) {
                    // Size in pixels is the progress percent of a fifth of the sticker width: 30
                    // on a 500 px sticker gives 30 px.
                    FrameEditorActivity.this.eraserView.setSizeEraser((int)
                            interpolate(progress, 0.0F, FrameEditorActivity.this.activeSticker.stickerBitmap.getWidth() / 5));
                    FrameEditorActivity.this.eraserSizeText.setText("" + progress);
                    FrameEditorActivity.this.eraserSizePreview.setSize(progress);
                    // Stored under the key startStickerEraser reads.
                    AppUtils.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }
        });

        eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.this.eraserSizePreview.setShow(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.this.eraserView != null) {
                    FrameEditorActivity.this.eraserSizePreview.setShow(true);
                    FrameEditorActivity.this.eraserSizePreview
                            .setHardness(FrameEditorActivity.this.eraserView.getHardness());
                    FrameEditorActivity.this.eraserSizePreview
                            .setSize(FrameEditorActivity.this.eraserView.getSizeEraser());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.this.eraserView != null) {
                    FrameEditorActivity.this.eraserView.setHardnessEraser(progress);
                    FrameEditorActivity.this.eraserHardnessText.setText("" + progress);
                    FrameEditorActivity.this.eraserSizePreview.setHardness(progress);
                    AppUtils.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }
        });
        // Sticker transparency and blur use the shared slider listener.
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Leaving without saving: after the ad callback, PhotoUtils.cleanUp runs and the screen
     * finishes.
     */
    public void showDiscardDialog() {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard),
                true, true,
                (dialog, which) -> AdManager.showAd(this, () -> {
                    PhotoUtils.cleanUp(this);
                    finish();
                }));// discard image
    }

    /**
     * Opens the blur effect panel.
     */
    public final void openBlurEffect() {
        showPanel(10);
        // Blur starts from what is shown: originalBitmap when usable and bitmapSource allows it,
        // else defaultBitmap.
        Bitmap bitmap = defaultBitmap;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            if (bitmapSource == 0 || bitmapSource == 2) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
        }
        openEraser("blur", bitmap, null);
        openPanelButtonId = -1;
    }

    /**
     * Discards the sticker session: StickerViews are removed (texts stay), the tool bars, header
     * and save button return, any panel closes, and the selected sticker is deselected.
     */
    public final void resetEditor() {
        removeStickerViews();
        finishStickerSession(false);
        isBusy = false;
        if (viewFlipper.getDisplayedChild() != 10) {
            showPanel(10);
            openPanelButtonId = -1;
        }

        if (stickerEditBar.isShown() && activeSticker != null) {
            activeSticker.setViewSelected(false);
            stickerEditBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the Color Splash screen.
     */
    public final void openColorSplash() {
        // Colour splash starts from the shown picture, like the blur tool, in the blur_fragment
        // container.
        Bitmap bitmap = defaultBitmap;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            if (bitmapSource == 0 || bitmapSource == 2) {
                bitmap = originalBitmap;
            } else {
                bitmap = defaultBitmap;
            }
        }
        openEraser("colorSplash", bitmap, null);
    }

    /**
     * init view containers
     */
    public final void setupViewContainers() {
        // The sticker layer and watermark container are raised above the photo; the hierarchy
        // listener tracks texts added later.
        stickerLayer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerLayer.bringToFront();
        stickerLayer.setOnHierarchyChangeListener(new ChildHierarchyListener());
        bottomLayer = (FrameLayout) findViewById(R.id.watermark_view_container);
        bottomLayer.bringToFront();
    }

    /**
     * Handles extras from the calling intent: shop items, preselected frames
     * and overlays, and which tool to open first.
     */
    public final void handleIntentExtras() {
        // Set when a shop frame request is handled, so a pending sticker panel does not open over
        // it.
        boolean isShopHandled = false;
        if (intentExtras.getBoolean("shop", false)) {
            String typeItem = intentExtras.getString("typeItem");
            if (typeItem.equals("background")) {
                // Posted so the background is chosen after onCreate finishes and the list exists;
                // frame 0 of it is then loaded.
                new Handler().postDelayed(() -> {
                    selectFrameByName(intentExtras.getString("package"));
                    applyFrameIndex(0);
                }, 0);

            } else if (typeItem.equals("frame")) {
                isShopHandled = true;
                // The frame tool opens if it is not ready; 100 ms later the chosen pack and its
                // first frame are selected, but only if the tool is ready by then.
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager()
                        .findFragmentByTag("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.isReady()) {
                    showFrameImageFragment();
                }
                new Handler().postDelayed(() -> {
                    // get package
                    String pack = intentExtras.getString("package");
                    frameImageFragment = (FrameImageFragment) getSupportFragmentManager()
                            .findFragmentByTag("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.isReady()) {
                        frameImageFragment.selectFrame(pack);
                        frameImageFragment.selectIndex(0);
                    }
                }, 100);
                // sticker
            } else if (typeItem.equals("sticker")) {
                stickerPackRequested = true;

                new Handler().postDelayed(() -> showStickerPanel(intentExtras.getString("package")), 50);
            }
        }
        // Cut-out mode opens panel 1 100 ms after start and marks its button as open.
        if (frameStyle == -3) {
            new Handler().postDelayed(() -> {
                showPanel(1);
                openPanelButtonId = R.id.button_pip;
            }, 100);
        }
        if (pendingStickerPanel && !isShopHandled) {
            showStickerPanel();
        }
        boolean openMotion = intentExtras.getBoolean("openMotion",
                false);
        boolean openPIP = intentExtras.getBoolean("openPIP", false);
        boolean openGlitch = intentExtras.getBoolean("openGlitch",
                false);
        boolean openColorSplash = intentExtras.getBoolean("openSplash", false);
        boolean openBrush = intentExtras.getBoolean("openBrush", false);
        boolean openCrop = intentExtras.getBoolean("openCrop", false);
        boolean openBlur = intentExtras.getBoolean("openBlur", false);
        openOverlayRequested = intentExtras.getBoolean("openOverlay", false);
        String stickerName = intentExtras.getString("selectedSticker", null);
        // Only the first requested tool opens, in this order: motion, pip, glitch, colour splash,
        // brush, crop, blur. Tools requested this way also get their hidden buttons shown.
        if (openMotion) {
            openMotionTool();
        } else if (openPIP) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipFragment();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            showGlitchFragment();
        } else if (openColorSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            openColorSplash();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (openCrop) {
            // Crop also opens the sticker panel.
            showCropFragment();
            showStickerPanel();

        } else if (openBlur) {
            openBlurEffect();
        } else if (hasLocalFrames && !openOverlayRequested) {
            // A shop sticker request takes priority over the local frame panel; the overlay tool,
            // when asked for, over both.
            if (!stickerPackRequested) {
                showPanel(10);
                openPanelButtonId = -1;
                showFrameImageFragment();
            }
        } else {
            // An overlay request wins; then, with no sticker named, the frame type picks a panel.
            if (openOverlayRequested) {
                showOverlayFragment();
            } else if (stickerName == null || stickerName.equals("")) {
                int frameType = intentExtras
                        .getInt("selectedFrameType", -1);
                int frameRes = intentExtras.getInt("selectedFrameRes",
                        0);
                intentExtras.getString("selectedPackFrame", null);
                // Frame type 0 selects the frame after selectedFrameRes, opens panel 0 and keeps
                // file-path stickers unselected (activeId -2).
                if (frameType == 0) {
                    selectNextFrame(frameRes);
                    selectFrameOverlay();
                    if (frameType == 1) {
                        activeId = -1;
                    } else if (frameType == 0) {
                        activeId = -2;
                    }
                } else if (frameType == 2) {
                    selectFrameOverlay();
                } else if (frameType == -2) {
                    showPanel(10);
                }
            } else if (stickerName.equals("_default_overlay")) {
                // "_default_overlay" opens the overlay panel at the given item when the store has
                // that many items; the filter gets the item index plus 1, its one-based position.
                if (overlayAdapter != null) {
                    showPanel(8);
                    int stickerIndex = intentExtras.getInt(
                            "selectedStickerPos", -1);
                    if (stickerIndex >= 0) {
                        if (OverlayStore.items != null
                                && OverlayStore.items.size() > stickerIndex) {
                            filterFragment.setPendingUpdate(true, stickerIndex + 1);
                            filterFragment.refreshAll();
                            overlayAdapter
                                    .setSelectedPosition(stickerIndex);
                            if (overlayLayoutManager != null) {
                                overlayLayoutManager
                                        .scrollToPosition(stickerIndex);
                            }
                        }
                    }
                }
            } else {
                showStickerPanel();
            }
        }

        // hide effect if necessary
        boolean hideEffect = intentExtras.getBoolean("hideEffect", false);
        // Start-intent flags can hide the effect, blur and glitch buttons.
        boolean hideBlur = intentExtras.getBoolean("hideBlur", false);
        boolean hideGlitch = intentExtras.getBoolean("hideGlitch", false);
        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(
                    View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }
        // Margins are cleared outside cut-out mode.
        if (autoCloseEditor) {
            setLayoutMargins(0, 0, 0, 0);
        }
        // When the footer is on, the tool bar is scrolled right by one button's width after 500 ms
        // and back to the left edge at 1500 ms; the first child is measured when overlays exist,
        // else the second.
        if (AppConfig.isFooterEnabled(this)) {
            LinearLayout toolFooter = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            // briefly scroll the tool bar to hint that it can be scrolled
            if (hasOverlays) {
                toolScroller.postDelayed(
                        () -> toolScroller
                                .scrollTo(
                                        toolFooter.getChildAt(0).getMeasuredWidth(),
                                        0), 500);
            } else {
                toolScroller.postDelayed(
                        () -> toolScroller.scrollTo(
                                toolFooter.getChildAt(1)
                                        .getMeasuredWidth(), 0), 500);
            }
            toolScroller
                    .postDelayed(
                            () -> toolScroller
                                    .fullScroll(HorizontalScrollView.FOCUS_LEFT),
                            1500);
        }
    }

    /**
     * Sets up the overlay list if overlays are available.
     */
    public final void setupOverlayList() {
        // Loads the overlay store and, when it has items, shows the overlay button and list.
        OverlayStore.load(this);
        // Returns early with overlayAdapter and overlayLayoutManager left null when the store is
        // empty.
        hasOverlays = (OverlayStore.items != null && OverlayStore.items.size() > 0);
        if (!hasOverlays) {
            return;
        }
        findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        final LinearLayout boxTransparent = (LinearLayout) findViewById(R.id.ll_editor_overlay_transparent);
        overlayAdapter = new OverlayAdapter(OverlayStore.items, this, R.layout.item_overlay_pattern);
        overlayAdapter.setSelectable(false);
        overlayAdapter.setShowBorder(false);
        overlayAdapter.setHasNoneItem(true);
        // Position 0 is the none item: it drops the overlay picture and hides the transparency
        // row. Any other position renders that overlay; picking the current position again does
        // nothing.
        overlayAdapter.setOnItemSelectedListener((item, position) -> {
            if (overlayAdapter.getSelectedPosition() != position) {
                if (position == 0) {
                    //reset overlay
                    originalBitmap = null;
                    filterFragment.setPendingFlag(false);
                    if (editorView != null) {
                        editorView.postInvalidate();
                    }
                    boxTransparent.setVisibility(View.GONE);
                } else {
                    lastIndex = position;
                    filterFragment.setPendingUpdate(true, lastIndex);
                    filterFragment.refreshAll();
                    boxTransparent.setVisibility(View.VISIBLE);
                }
                overlayAdapter.setSelectedPosition(position);
            }
        });
        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView listOverlay = (RecyclerView) findViewById(R.id.rcv_overlay_list);
        listOverlay.setLayoutManager(overlayLayoutManager);
        listOverlay.setAdapter(overlayAdapter);

        SeekBar skbTransparent = (SeekBar) findViewById(R.id.skb_overlay_transparent);
        DisplayUtils.styleSeekBar(this, skbTransparent);
        skbTransparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The overlay's opacity is applied when the slider is released, not while it
                // moves.
                FrameEditorActivity.this.filterFragment.setOverlayAlpha(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
    }

    /**
     * Saves the shown picture for Close, loads the base picture and current effect into the
     * adjustment fragment, and shows it.
     */
    public void showAdjustPanel() {
        photoBeforeAdjust = originalBitmap;
        fullEffectFragment.apply(defaultBitmap, currentEffect);
        setFragmentVisible(true);
    }

    /**
     * setup watermark list
     */
    public final void setupWatermarkList() {
        // Builds the watermark list and refreshes the watermark view for the current picture.
        WatermarkAdapter adapter = new WatermarkAdapter(watermarkItems,
                this, R.layout.item_watermark);
        adapter.setSelectable(true);
        adapter.setShowTitle(false);
        adapter.setShowBorder(false);
        // Starts with the first watermark selected. Tapping an item shows the mark (its flag
        // false), and tapping watermarkNoneButton clears the selection and hides it (hide() sets
        // the flag).
        adapter.setSelectedPosition(0);
        adapter.setOnItemSelectedListener(new AdapterCallbacks.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ListItem item, int pos) {
                adapter.setSelectedPosition(pos);
                FrameEditorActivity.this.watermarkView.setHidden(false);
            }
        });
        watermarkRecycler.setAdapter(adapter);
        watermarkRecycler.setItemAnimator(new DefaultItemAnimator());
        saveCurrentBitmap();
        watermarkNoneButton.setOnClickListener(v -> {
            adapter.setSelectedPosition(-1);
            watermarkView.hide();
        });
    }

    /**
     * Shows Overlay panel - add static overlay on image
     */
    public final void showOverlayFragment() {
        // Shows the overlay tool, reusing the fragment tagged "overlayFragment" (a recreation's);
        // either gets the listener and source bitmap.
        findViewById(R.id.blur_fragment_container).bringToFront();
        // The overlay editor gets the base picture and whether the start intent asked for it.
        overlayEditorFragment = (OverlayFragment) getSupportFragmentManager().findFragmentByTag(
                "overlayFragment");
        if (overlayEditorFragment == null) {
            overlayEditorFragment = new OverlayFragment();
        }
        overlayEditorFragment.setSourceBitmapOnly(defaultBitmap);
        overlayEditorFragment.setFromEditor(openOverlayRequested);
        overlayEditorFragment.setEditorCallback(new EditorActions.EditorCallback() {

            @Override
            public void onBack(boolean isBackPressed) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(FrameEditorActivity.this.overlayEditorFragment);
                ft.commit();
            }

            // A saved overlay becomes the photo; back only closes the editor.
            @Override
            public void onSave(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(FrameEditorActivity.this.overlayEditorFragment);
                ft.commit();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes any other fragments in blur_fragment_container.
        ft.replace(R.id.blur_fragment_container, overlayEditorFragment,
                "overlayFragment");
        ft.commit();
    }

    /** The overlay editor's back when it was opened from here: it closes and the photo stays. */
    @Override
    public void onOverlayBack() {
        if (overlayEditorFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(overlayEditorFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Switches to sticker mode when autoCloseEditor is on: the tool bars slide away, save becomes
     * a done icon, the header reads "Sticker" and the watermark is hidden.
     */
    public final void showStickerHeader() {
        if (!autoCloseEditor) {
            return;
        }
        hideBottomPanels();
        ((ImageButton) findViewById(R.id.button_save_pip_image))
                .setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_done));
        ((TextViewProximaRegular) findViewById(R.id.textView_header)).setText("Sticker");
        hideWatermarkForEdit();
    }
    public RecyclerView overlayRecycler;
    public AdapterCallbacks backgroundAdapter;
    public StickerView draftSticker;

    public boolean showStartingMsg = false;
    public GPUImage imageProcessor;

    /**
     * Collects the StickerViews first and removes them afterwards; removing while indexing would
     * shift the remaining children and skip some. Text views stay.
     */
    public final void removeStickerViews() {
        int count = stickerLayer.getChildCount();
        List<View> stickers = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof StickerView) {
                stickers.add(child);
            }
        }
        for (int i = 0; i < stickers.size(); i++) {
            stickerLayer.removeView(stickers.get(i));
        }
    }

    /**
     * Back from sticker mode: the save icon, title and watermark return. In cut-out mode nothing
     * changes.
     */
    public final void updateSaveButton() {

        if (!autoCloseEditor) {
        } else {
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewProximaRegular) findViewById(R.id.textView_header)).setText(headerTitle);
            restoreWatermark();

        }
    }

    /**
     * Refreshes the watermark for the picture it sits on: the base picture without a frame, the
     * frame picture with one. In frame mode it returns early while frameAdapter is null.
     */
    public final void saveCurrentBitmap() {
        Bitmap bitmap = null;
        if (frameMode == -1) {
            bitmap = defaultBitmap;
        } else {
            if (frameAdapter == null) {
                return;
            }
            if (frameMode >= 0) {
                // The frame shown (its list item may be an asset, with no resource id).
                bitmap = backgroundBitmap;
            } else {
                return;
            }
        }

        updateWatermark(bitmap);
    }

    /**
     * Shows a loading error and finishes when no base picture could be made; onCreate checks
     * isFinishing right after.
     */
    public final void checkLoadError() {
        if (defaultBitmap == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,
                    toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            finish();
        }
    }

    /**
     * heldTextViews is cleared first so it holds only the text stickers found in this call.
     * Collection and removal are separate passes for the same index-shift reason as
     * removeStickerViews.
     */
    public final void removeTextViews() {
        heldTextViews.clear();
        // First pass: collect the text stickers.
        for (int filterIndex = 0; filterIndex < stickerLayer.getChildCount(); filterIndex++) {
            View child = stickerLayer.getChildAt(filterIndex);
            if (child instanceof TextStickerView) {
                heldTextViews.add(child);
            }
        }
        // Second pass: remove each held view from the layer.
        for (int i = 0; i < heldTextViews.size(); i++) {
            View textView = heldTextViews.get(i);
            for (int j = 0; j < stickerLayer.getChildCount(); j++) {
                if (textView == stickerLayer.getChildAt(j)) {
                    stickerLayer.removeView(textView);
                }
            }

        }

    }

    /**
     * params[0] selects what happens after the file is written. With null params saveAction stays 0,
     * matches no branch, and the file is only scanned.
     */
    public class SaveImageTask extends AsyncTaskBase<Object, Object, Object> {
        /**
         * Set in onPreExecute to time the progress indicator.
         */
        public long startTime;
        public int saveAction = 0;
        public String path = null;

        public SaveImageTask() {}

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // The action code is cast to int, so params[0] must be an Integer.
                saveAction = (int) params[0];
            }
            // The file is written on the worker thread; path is null when that failed.
            path = editorView.saveImage();

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            long elapsed = System.currentTimeMillis() - startTime;
            // A save that took 300 ms hides the indicator a further 1000 ms later, so it shows for
            // 1300 ms in all.
            if (elapsed < 1000) {
                // keep the progress indicator visible for at least one second
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing()) {
                        try {
                            findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                            findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }
            // A picture that could not be saved is not announced, shared or scanned.
            if (path == null) {
                return;
            }

            if (saveAction == actionSaveAndQuit) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                // The file is scanned into the media store, then the screen finishes.
                new MediaScanner(getApplicationContext(), new File(path), null);
                finish();
            } else if (saveAction == actionShareInstagram) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // From API 24 the receiving app is granted read access to the shared content
                    // URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, DisplayUtils.getUriForFile(FrameEditorActivity.this, new File(path), false));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                } catch (Exception e) {
                    // Any failure, such as the target app not being installed, shows a message and
                    // opens the save-and-share screen instead.
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    openSaveAndShare(path);
                }
            } else if (saveAction == actionSaveAndShare) {
                openSaveAndShare(path);
            }
            // Every successful save is scanned here.
            new MediaScanner(getApplicationContext(), new File(path), null);
        }

        @Override
        public void onPreExecute() {
            // The save button is swapped for the progress indicator while the task runs.
            findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);

            startTime = System.currentTimeMillis();

        }
    }

    

    /**
     * Draws the photo (alone, or in a frame mask under the frame picture), handles pan, pinch and
     * rotate on it, and renders the final image with stickers. Its offsets and scale also place
     * the watermark and the sticker eraser.
     */
    public class EditorView extends View {

        /**
         * Scrolling pans imageMatrix directly, and updateBounds moves the texts along.
         */
        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public GestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                imageMatrix.postTranslate(-distanceX, -distanceY);
                updateBounds();
                invalidate();
                return true;
            }
        }

        /**
         * Height left for the picture after padding, ad, header and tool bar; set in
         * setupMatrices.
         */
        public float availableHeight;
        /**
         * Scale of the shown picture, read by the watermark view.
         */
        public float scaleFactor;
        public float lastX;
        public float lastY;
        public float startX;
        public float startY;
        /**
         * Screen position of the shown picture's top-left corner, from setupMatrices.
         */
        public float offsetX;
        public float offsetY;
        /**
         * Screen size minus bottomInset; set in initDimensions.
         */
        public float containerHeight;
        public float containerWidth;
        public float minScale;
        /**
         * Output size in dp for the longest side of saved and baked images.
         */
        public int maxSize = 1280;
        /**
         * Screen rectangle of the photo, updated in updateBounds.
         */
        public RectF imageBounds = new RectF();
        public RectF frameRect = new RectF();
        public int activePointerId;
        /**
         * Screen rectangle of the frame mask; a frame-mode drag must start inside it.
         */
        public RectF maskBounds = new RectF();
        public Paint bitmapPaint;
        /**
         * Paint for the photo inside the frame mask; the foreground slider sets its alpha.
         */
        public Paint maskedPhotoPaint;
        public float[] maskCenterPoints;
        public RectF clipRect = new RectF();
        /**
         * True when the current touch started outside the mask, so its moves are ignored.
         */
        public boolean ignoreTouch = true;
        public Paint framePaint;
        public float[] imageCenterPoints;
        public PointF centerPoint;
        public Path screenVerticalGuide;
        public Path screenHorizontalGuide;
        public boolean showGuides;
        public RectF visibleRect;
        public float lastRotation;
        /**
         * Degrees within which a rotation counts as near a right angle and shows the guides.
         */
        public float guideSnapAngle;
        public StickerLayer.TouchListener touchListener;
        public Paint guidePaint;
        public int blurLevel;
        /**
         * Accumulated 90-degree turns, reset by setupMatrices; mode 0 turns the sticker back by
         * it.
         */
        public int rotationDegrees;
        /**
         * Midpoint of two fingers, the pivot while pinchTracking and touchLocked are set.
         */
        public float pinchX;
        public float pinchY;
        /**
         * Copy of imageMatrix taken by saveMatrix; resetMatrix returns to it.
         */
        public Matrix savedMatrix;
        /**
         * Guide lines in photo coordinates, mapped through imageMatrix when drawn.
         */
        public Path verticalGuide;
        public Path horizontalGuide;
        public float maxWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float drawableWidth;
        public float drawableHeight;
        /**
         * Rotation gesture detector feeding touchListener.
         */
        public StickerLayer rotationDetector;

        /**
         * Builds paints, guides and detectors and lays out the matrices for the current pictures.
         * defaultBitmap must be set, since its size is read here.
         */
        public EditorView(Context context) {
            super(context);
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            maskedPhotoPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            maskCenterPoints = new float[2];
            framePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            imageCenterPoints = new float[2];
            centerPoint = new PointF();
            screenVerticalGuide = new Path();
            screenHorizontalGuide = new Path();
            showGuides = false;
            visibleRect = new RectF();
            lastRotation = 0.0f;
            guideSnapAngle = 4f;
            // Rotation is applied as a delta from lastRotation, the gesture angle seen at the
            // last event. showGuides here only toggles the guide overlay.
            touchListener = new StickerLayer.TouchListener() {
                @Override
                public void onRotate(StickerLayer detector) {
                    float angle = detector.getAngle();
                    float rotation = getRotationDegrees(imageMatrix);
                    // show the guides when the image is close to a right angle
                    if ((rotation == 0.0F) || (rotation == 90.0F) || (rotation == 180.0F) || (rotation == -180.0F) || (rotation == -90.0F)) {
                        // At an exact right angle, a small move (under guideSnapAngle) only shows
                        // the guides and skips rotating, so the picture holds at that angle.
                        if (Math.abs(lastRotation - angle) < guideSnapAngle) {
                            showGuides = true;
                            return;
                        }
                    }
                    showGuides = false;
                    // Otherwise the guides show when the angle after this event, rotation -
                    // lastRotation + angle, is within 4 degrees of 0, ±90 or ±180.
                    if (Math.abs(rotation - lastRotation + angle) < guideSnapAngle)
                        showGuides = true;

                    if (Math.abs(90.0F - (rotation - lastRotation + angle)) < guideSnapAngle)
                        showGuides = true;

                    if (Math.abs(180.0F - (rotation - lastRotation + angle)) < guideSnapAngle)
                        showGuides = true;

                    if (Math.abs(-180.0F - (rotation - lastRotation + angle)) < guideSnapAngle)
                        showGuides = true;

                    if (Math.abs(-90.0F - (rotation - lastRotation + angle)) < guideSnapAngle)
                        showGuides = true;

                    PointF pointF = getCenterOfImage();
                    // Example: lastRotation 10 and angle 15 rotate by -5 degrees about the image
                    // centre. Storing 15 then makes the next event apply only its own change.
                    imageMatrix.postRotate(lastRotation - angle, pointF.x, pointF.y);
                    lastRotation = angle;
                    invalidate();
                }
            };
            // Guide lines are drawn as dashed strokes.
            guidePaint = new Paint();
            blurLevel = 0;
            rotationDegrees = 0;
            pinchX = 0.0F;
            pinchY = 0.0F;
            savedMatrix = new Matrix();
            verticalGuide = new Path();
            horizontalGuide = new Path();
            // SRC_IN keeps photo pixels only where the frame mask was drawn earlier in the same
            // layer.
            maskedPhotoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The widest the picture may be shown.
            maxWidth = FrameEditorActivity.this.screenWidth;
            initDimensions();
            setupMatrices();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            gestureDetector = new GestureDetector(context, new GestureListener());
            // The photo's size, used for the guides and the rotation centre.
            drawableWidth = defaultBitmap.getWidth();
            drawableHeight = defaultBitmap.getHeight();
            rotationDetector = new StickerLayer(touchListener);
            visibleRect.set(0.0F, 0.0F, drawableWidth, drawableHeight);
            // Dash length follows the activity's screenWidth: 1080 gives 27 px dashes with a 4.5 px
            // stroke. Zero or less falls back to 5 px dashes.
            float dashLength = FrameEditorActivity.this.screenWidth / 40.0F;
            if (dashLength <= 0.0F)
                dashLength = 5.0F;

            float strokeWidth = dashLength / 6.0F;
            if (strokeWidth <= 0.0F)
                strokeWidth = 5.0F;

            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F));
            guidePaint.setStyle(Paint.Style.STROKE);
            // initDimensions built the guides while drawableWidth and drawableHeight were still 0,
            // so they are rebuilt now that the size is known.
            updateGuides();
        }

        /**
         * Rotation angle in whole degrees from the matrix's first two values. Since values[1]
         * holds minus the sine, a matrix turned by +30 degrees gives -30; 57.2957... converts
         * radians to degrees.
         */
        public float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232D);
        }

        /**
         * Recomputes the photo's screen rectangle after a move and carries the texts along.
         */
        public final void updateBounds() {
            imageBounds.set(0.0F, 0.0F, defaultBitmap.getWidth(), defaultBitmap.getHeight());

            imageMatrix.mapRect(imageBounds);

            frameRect.set(0.0F, 0.0F, defaultBitmap.getWidth(), defaultBitmap.getHeight());
            applyMatrixToStickers(getCombinedMatrix());
        }

        /**
         * Crops the base picture to left, top, right, bottom in its pixels. Right and bottom are
         * clamped to the picture, and nothing happens unless width and height stay positive: right
         * 1200 on a 1000 wide picture becomes 1000, so left 200 gives width 800.
         */
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap oldBitmap = defaultBitmap;

            if (right > drawableWidth) {
                right = (int) drawableWidth;
            }
            if (bottom > drawableHeight) {
                bottom = (int) drawableHeight;
            }
            int width = right - left;
            if (width > 0) {
                bottom -= top;
                if (bottom > 0) {
                    // The crop becomes both base and working picture, the filter fragment gets it
                    // with the current effect, and the old picture is recycled unless it is the
                    // same object as the crop.
                    FrameEditorActivity.this.defaultBitmap = Bitmap.createBitmap(oldBitmap, left, top, width, bottom);
                    originalBitmap = FrameEditorActivity.this.defaultBitmap;
                    if (FrameEditorActivity.this.filterFragment != null) {
                        FrameEditorActivity.this.filterFragment.setSourceImage(FrameEditorActivity.this.defaultBitmap);
                        if (FrameEditorActivity.this.currentEffect.layerIndex != 0 || FrameEditorActivity.this.currentEffect.textureIndex != 0)
                            FrameEditorActivity.this.filterFragment.applyParams(FrameEditorActivity.this.currentEffect);
                        FrameEditorActivity.this.filterFragment.applyFilterAt(FrameEditorActivity.this.selectedLayerIndex, FrameEditorActivity.this.currentEffect);
                        if (FrameEditorActivity.this.lastIndex > 0) {
                            FrameEditorActivity.this.filterFragment.setPendingUpdate(FrameEditorActivity.this.filterFragment.isUpdatePending(), FrameEditorActivity.this.lastIndex);
                            FrameEditorActivity.this.filterFragment.startRender();
                        }
                    }
                    editorView.bitmapPaint.setAlpha(FrameEditorActivity.this.blurOpacity);
                    if (oldBitmap != FrameEditorActivity.this.defaultBitmap)
                        oldBitmap.recycle();
                    drawableHeight = defaultBitmap.getHeight();
                    drawableWidth = defaultBitmap.getWidth();
                    visibleRect.set(0.0F, 0.0F, drawableWidth, drawableHeight);
                    // Sizes, guides and matrices are rebuilt for the new size.
                    initDimensions();
                    updateGuides();
                    setScaleMatrix(0);
                }
            }
        }

        /**
         * Draws the current state: in frame mode, the mask and the photo clipped to it in their
         * own layer, then the frame picture on top; without a frame, just the photo. Guides are
         * drawn last when shown.
         */
        public final void drawEditor(Canvas canvas) {
            Bitmap bitmap;
            if (frameMode != -1) {
                Bitmap photo;
                // saveLayer gives the mask and photo their own layer, so SRC_IN sees only the mask
                // and not what was drawn on the canvas before.
                clipRect.set(0.0F, 0.0F, FrameEditorActivity.this.screenWidth, screenHeight);
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    // the frame mask is drawn first, the photo is clipped to it with SRC_IN
                    int saveCount = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(frameBitmap, maskMatrix, framePaint);
                    if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                        if (originalBitmap != null && !originalBitmap.isRecycled()) {
                            if (bitmapSource == 0 || bitmapSource == 2) {
                                photo = originalBitmap;
                            } else {
                                photo = defaultBitmap;
                            }
                        } else {
                            photo = defaultBitmap;
                        }
                        canvas.drawBitmap(photo, imageMatrix, maskedPhotoPaint);
                    }
                    // Restoring the layer composites the masked photo onto the canvas.
                    canvas.restoreToCount(saveCount);
                }
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    canvas.drawBitmap(backgroundBitmap, displayMatrix, bitmapPaint);
                }
            } else if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    if (bitmapSource == 0 || bitmapSource == 2) {
                        bitmap = originalBitmap;
                    } else {
                        bitmap = defaultBitmap;
                    }
                } else {
                    bitmap = defaultBitmap;
                }
                canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
            }
            // Guides are transformed by imageMatrix on every draw, so they follow the photo.
            if (showGuides) {
                verticalGuide.transform(imageMatrix, screenVerticalGuide);
                horizontalGuide.transform(imageMatrix, screenHorizontalGuide);
                canvas.drawPath(screenVerticalGuide, guidePaint);
                canvas.drawPath(screenHorizontalGuide, guidePaint);
            }
        }

        /**
         * Sets matrix so a width by height picture covers the container, centred. Example:
         * container 1080x1600 and a 1000x1000 frame give scale 1.6 and dx = offsetX + (1080 -
         * 1600) / 2 = offsetX - 260.
         */
        public void fitMatrixToView(Matrix matrix, float width, float height) {
            matrix.reset();
            float coverScale = Math.max((containerWidth / width), (containerHeight / height));
            float dx = offsetX + (containerWidth - width * coverScale) / 2.0F;
            float dy = offsetY + (containerHeight - height * coverScale) / 2.0F;
            matrix.postScale(coverScale, coverScale);
            matrix.postTranslate(dx, dy);
        }

        public void pushState(EffectParams params) {
            FrameEditorActivity.this.currentEffect = new EffectParams(params);
        }

        /**
         * True when the picture, scaled to maxWidth, fits in availableHeight. Example: maxWidth
         * 1080 and a 1000x800 picture give scale 1.08 and height 864, which fits an
         * availableHeight of 1200.
         */
        public boolean fitsByWidth(Bitmap bitmap) {
            boolean tall = false;
            float fitScale = maxWidth / bitmap.getWidth();
            if (availableHeight >= (bitmap.getHeight() * fitScale))
                tall = true;

            return tall;
        }

        /**
         * Restores the matrix from saveMatrix, as when a sticker session is cancelled.
         */
        public void resetMatrix() {
            imageMatrix.set(savedMatrix);
            updateBounds();
            invalidate();
        }

        /**
         * Bakes a rotate or flip into a new picture that becomes the photo; setBlurEraserBitmap
         * then fits it again.
         */
        public void applyMatrix(Matrix matrix) {
            Bitmap source = defaultBitmap;
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), defaultBitmap.getHeight(), matrix, true);
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
        }
        public float scale, baseScale;
        public float originX;
        public float originY;
        public float lastTouchX, lastTouchY;

        @Override
        public void onDraw(Canvas canvas) {
            drawEditor(canvas);
        }

        /**
         * Gestures first go to the scale and scroll detectors. Outside the pinch-tracking state,
         * the rotate detector gets the event, a down deselects stickers, and only frame mode
         * handles single-finger drags itself.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (FrameEditorActivity.this.touchLocked && FrameEditorActivity.this.pinchTracking) {
                if (event.getPointerCount() == 2) {
                    pinchX = (event.getX(0) + event.getX(1)) / 2;
                    pinchY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            } else {
                rotationDetector.handleTouchEvent(event);
                final int action = event.getAction();
                // A finger on the photo, off every sticker, deselects them, and the sticker edit
                // bar goes.
                if (action == MotionEvent.ACTION_DOWN) {
                    deselectAllStickers();
                    stickerEditBar.setVisibility(View.GONE);
                }
                if (frameMode == -1) return false;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        final float x = event.getX();
                        final float y = event.getY();
                        lastTouchX = x;
                        lastTouchY = y;
                        // Save the ID of this pointer.
                        activePointerId = event.getPointerId(0);
                        // A drag counts only if it starts inside the mask rectangle.
                        if (x >= maskBounds.left && x <= maskBounds.right && y >= maskBounds.top && y <= maskBounds.bottom)
                            ignoreTouch = false;
                        else
                            ignoreTouch = true;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        showGuides = false;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        // When a finger lifts, rotation restarts from 0 and the guides hide; if
                        // the active finger lifted, the other one takes over so the drag does not
                        // jump.
                        lastRotation = 0;
                        showGuides = false;
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == activePointerId) {
                            final int index = pointerIndex == 0 ? 1 : 0;
                            lastTouchX = event.getX(index);
                            lastTouchY = event.getY(index);
                            activePointerId = event.getPointerId(index);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (ignoreTouch)
                            return false;
                        // The active finger's current index is looked up, since indices shift as
                        // fingers come and go.
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);
                        imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                        updateBounds();
                        lastTouchX = x;
                        lastTouchY = y;
                        invalidate();
                        break;
                    }
                }
                // Texts follow every handled touch.
                applyMatrixToStickers(getCombinedMatrix());
                postInvalidate();
                return true;
            }
        }

        public void saveMatrix() {
            savedMatrix.set(imageMatrix);
        }

        /**
         * Renders the screen state into a new bitmap whose longest side is maxSize dp in pixels,
         * writes it to external storage and returns the path. Screen coordinates are moved by the
         * picture's offset and scaled, so photo, stickers, texts and watermark keep their places.
         */
        public final String saveImage() {
            int outputMaxSize = (int) DisplayUtils.dpToPx(maxSize, appContext);
            float imageOffsetX, offsetY, scaleVal;
            Canvas canvas;
            Bitmap bitmap;
            Matrix matrix;
            int width, height, outputWidth, outputHeight;
            // Without a frame the shown photo sets the size. Example: a 1000x800 photo shown at
            // 1.08 is 1080x864 on screen; if maxSize converts to 3840 px, scaleVal becomes 3840 /
            // 1080 and the output is 3840x3072.
            if (frameMode == -1) {
                width = defaultBitmap.getWidth();
                height = defaultBitmap.getHeight();
                if (fitsByWidth(defaultBitmap)) {
                    scaleVal = maxWidth / defaultBitmap.getWidth();
                    imageOffsetX = (int) ((FrameEditorActivity.this.screenWidth - containerWidth) / 2);
                } else {
                    scaleVal = availableHeight / defaultBitmap.getHeight();
                    imageOffsetX = FrameEditorActivity.this.screenWidth / 2.0f - defaultBitmap.getWidth() * scaleVal / 2;
                }
                offsetY = (screenHeight + adHeight) / 2 - defaultBitmap.getHeight() * scaleVal / 2;
                width = (int) (width * scaleVal);
                height = (int) (height * scaleVal);
                scaleVal = (float) outputMaxSize / (Math.max(height, width));
                outputWidth = (int) (width * scaleVal);
                outputHeight = (int) (height * scaleVal);
                // A zero size falls back to the on-screen size.
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : width, outputHeight > 0 ? outputHeight : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-imageOffsetX, -offsetY);
                matrix.postScale(scaleVal, scaleVal);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            } else {
                // With a frame the frame picture sets the size, placed at the editor's offsets.
                imageOffsetX = offsetX;
                offsetY = this.offsetY;
                width = backgroundBitmap.getWidth();
                height = backgroundBitmap.getHeight();
                if (fitsByWidth(backgroundBitmap))
                    scaleVal = Math.min(containerWidth / width, containerHeight / height);
                else
                    scaleVal = baseScale;

                width = (int) (width * scaleVal);
                height = (int) (height * scaleVal);
                scaleVal = (float) outputMaxSize / (Math.max(height, width));
                outputWidth = (int) (width * scaleVal);
                outputHeight = (int) (height * scaleVal);
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : width, outputHeight > 0 ? outputHeight : height, Bitmap.Config.ARGB_8888);

                canvas = new Canvas(bitmap);
                matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-imageOffsetX, -offsetY);
                matrix.postScale(scaleVal, scaleVal);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            }
            // Stickers are drawn with their own screen matrices run through the same offset and
            // scale.
            int stickerCount = stickerLayer.getChildCount();
            for (int i = 0; i < stickerCount; i++) {
                matrix = new Matrix();
                View childView = stickerLayer.getChildAt(i);
                if (childView instanceof StickerView) {
                    StickerView stickerView = (StickerView) childView;
                    StickerData stickerData = stickerView.getStickerData();
                    matrix.set(stickerData.getMatrix());
                    matrix.postTranslate(-imageOffsetX, -offsetY);
                    matrix.postScale(scaleVal, scaleVal);
                    canvas.setMatrix(matrix);

                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();

                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }

                } else if (childView instanceof TextStickerView) {
                    TextData textData = ((TextStickerView) childView).getTextData();
                    // Texts use their stored matrix when they have one.
                    if (!textData.isMatrixEmpty())
                        matrix.set(textData.getMatrix());
                    matrix.postTranslate(-imageOffsetX, -offsetY);
                    matrix.postScale(scaleVal, scaleVal);
                    canvas.setMatrix(matrix);
                    InstanceStateHelper.drawText(canvas, textData, FrameEditorActivity.this.screenWidth);
                }
            }
            // Back to the matrix saved after the photo was drawn, so the watermark's screen
            // position maps the same way.
            canvas.restore();


            if (FrameEditorActivity.this.watermarkView != null) {
                if (!FrameEditorActivity.this.watermarkView.isHidden()) {
                    canvas.drawText(FrameEditorActivity.this.watermarkView.getWaterMarkText(),
                            FrameEditorActivity.this.watermarkView.getWaterMarkPositionX(),
                            FrameEditorActivity.this.watermarkView.getWaterMarkPositionY(),
                            FrameEditorActivity.this.watermarkView.getWaterMarkTextPaint());
                }
            }

            // Any partial transparency in the photo or frame paint saves a PNG; otherwise JPEG at
            // quality 90.
            boolean isTransparent = editorView.bitmapPaint.getAlpha() < 255 || editorView.framePaint.getAlpha() < 255;

            String imagePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + (isTransparent ? ".png" : ".jpg");
            File imageFile = new File(imagePath);
            File parentDir = imageFile.getParentFile();
            parentDir.mkdirs();
            boolean written = false;
            try (FileOutputStream outputStream = new FileOutputStream(imagePath)) {
                if (isTransparent) {
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                written = false;
            }
            // The output bitmap is recycled here, so only the path leaves this method: null when
            // the file could not be made or written.
            bitmap.recycle();
            return written ? imagePath : null;

        }

        public Bitmap renderBitmap() {
            int minSize = (int) DisplayUtils.dpToPx(EditorView.this.maxSize, appContext);
            float translateX, translateY, scale;
            Bitmap resultBitmap;
            Matrix matrix;
            Canvas canvas;
            int bitmapWidth, bitmapHeight, outputWidth, outputHeight;

            if (frameMode == -1) {
                bitmapWidth = defaultBitmap.getWidth();
                bitmapHeight = defaultBitmap.getHeight();
                if (fitsByWidth(defaultBitmap)) {
                    scale = maxWidth / defaultBitmap.getWidth();
                    translateX = (int) ((FrameEditorActivity.this.screenWidth - containerWidth) / 2);
                } else {
                    scale = availableHeight / defaultBitmap.getHeight();
                    translateX = FrameEditorActivity.this.screenWidth / 2.0f - defaultBitmap.getWidth() * scale / 2;
                }
                translateY = (screenHeight + adHeight) / 2 - defaultBitmap.getHeight() * scale / 2;
                bitmapWidth = (int) (bitmapWidth * scale);
                bitmapHeight = (int) (bitmapHeight * scale);
                scale = (float) minSize / (Math.max(bitmapHeight, bitmapWidth));
                outputWidth = (int) (bitmapWidth * scale);
                outputHeight = (int) (bitmapHeight * scale);
                resultBitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : bitmapWidth, outputHeight > 0 ? outputHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(resultBitmap);
                matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-translateX, -translateY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            } else {
                translateX = offsetX;
                translateY = offsetY;
                bitmapWidth = backgroundBitmap.getWidth();
                bitmapHeight = backgroundBitmap.getHeight();
                if (fitsByWidth(backgroundBitmap))
                    scale = Math.min(containerWidth / bitmapWidth, containerHeight / bitmapHeight);
                else
                    scale = baseScale;

                bitmapWidth = (int) (bitmapWidth * scale);
                bitmapHeight = (int) (bitmapHeight * scale);
                scale = (float) minSize / (Math.max(bitmapHeight, bitmapWidth));
                outputWidth = (int) (bitmapWidth * scale);
                outputHeight = (int) (bitmapHeight * scale);
                resultBitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : bitmapWidth, outputHeight > 0 ? outputHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(resultBitmap);
                matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-translateX, -translateY);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
                drawEditor(canvas);
                canvas.save();
            }
            int stickerCount = stickerLayer.getChildCount();
            for (int stickerIndex = 0; stickerIndex < stickerCount; stickerIndex++) {
                matrix = new Matrix();
                View childView = stickerLayer.getChildAt(stickerIndex);
                if (childView instanceof StickerView) {
                    StickerView stickerView = (StickerView) childView;
                    StickerData stickerData = stickerView.getStickerData();
                    matrix.set(stickerData.getMatrix());
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(scale, scale);
                    canvas.setMatrix(matrix);

                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();

                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }

                }
            }
            canvas.restore();
            return resultBitmap;
        }

        // Initialize matrices with scaling and centering to keep aspect ratio
        public void setupMatrices() {
            if (defaultBitmap == null) return;

            initDimensions();
            rotationDegrees = 0;

            maxWidth = FrameEditorActivity.this.screenWidth;

            float frameWidth, frameHeight, photoWidth, photoHeight;
            if (frameBitmap == null) {
                frameWidth = defaultBitmap.getWidth();
                frameHeight = defaultBitmap.getHeight();
            } else {
                frameWidth = frameBitmap.getWidth();
                frameHeight = frameBitmap.getHeight();
            }
            photoWidth = defaultBitmap.getWidth();
            photoHeight = defaultBitmap.getHeight();
            float scaleX = frameWidth / photoWidth;
            float scaleY = frameHeight / photoHeight;
            float photoToFrameRatio = Math.max(scaleX, scaleY);

            // With a menuHeight of 0 the header height stands in for the tool bar. Otherwise
            // menuHeight itself is subtracted.
            float menuBarHeight = FrameEditorActivity.this.menuHeight == 0 ? getResources().getDimension(R.dimen.header_height) : FrameEditorActivity.this.menuHeight;
            availableHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - adHeight - getResources().getDimension(R.dimen.header_height) - menuBarHeight;

            int shownWidth, shownHeight;
            boolean widthFirst;
            if (backgroundBitmap == null) {
                widthFirst = fitsByWidth(defaultBitmap);
                shownWidth = defaultBitmap.getWidth();
                shownHeight = defaultBitmap.getHeight();
            } else {
                widthFirst = fitsByWidth(backgroundBitmap);
                shownWidth = backgroundBitmap.getWidth();
                shownHeight = backgroundBitmap.getHeight();
            }
            // Tall images fit the width and others fit availableHeight. offsetY then centres the
            // scaled height on (screenHeight + ad height) / 2.
            if (widthFirst) {
                baseScale = maxWidth / shownWidth;
                offsetX = (int) ((FrameEditorActivity.this.screenWidth - containerWidth) / 2);
            } else {
                baseScale = availableHeight / shownHeight;
                offsetX = FrameEditorActivity.this.screenWidth / 2.0f - shownWidth * baseScale / 2;
            }
            offsetY = (screenHeight + adHeight) / 2 - shownHeight * baseScale / 2;
            // The shown picture's scale: the watermark sits on its bottom edge.
            scaleFactor = baseScale;

            if (frameMode == -1) {
                if (imageMatrix == null) imageMatrix = new Matrix();

                imageMatrix.reset();
                if (fitsByWidth(defaultBitmap)) {
                    scale = maxWidth / defaultBitmap.getWidth();
                    originX = (int) ((FrameEditorActivity.this.screenWidth - containerWidth) / 2);
                } else {
                    scale = availableHeight / defaultBitmap.getHeight();
                    originX = FrameEditorActivity.this.screenWidth / 2.0f - defaultBitmap.getWidth() * scale / 2;
                }
                originY = (screenHeight + adHeight) / 2 - defaultBitmap.getHeight() * scale / 2;
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(originX, originY);
            } else {
                if (imageMatrix == null) imageMatrix = new Matrix();
                scale = baseScale;
                imageMatrix.reset();
                imageMatrix.postScale(photoToFrameRatio, photoToFrameRatio);
            }

            float scaledWidth = photoWidth * photoToFrameRatio;
            float scaledHeight = photoHeight * photoToFrameRatio;
            // Centres the overflow, in the frame's pixels: it takes baseScale below. For the
            // example above, translateY = -(1600 - 1000) / 2 = -300 and translateX = 0.
            float translateX = -(scaledWidth - frameWidth) / 2;
            float translateY = -(scaledHeight - frameHeight) / 2;

            displayMatrix = new Matrix();
            displayMatrix.reset();
            displayMatrix.postScale(baseScale, baseScale);
            displayMatrix.postTranslate(offsetX, offsetY);

            maskMatrix = new Matrix();
            maskMatrix.reset();
            maskMatrix.postScale(baseScale, baseScale);
            if (frameMode != -1) imageMatrix.postScale(baseScale, baseScale);
            maskMatrix.postTranslate(offsetX, offsetY);

            if (frameMode != -1) {
                imageMatrix.postTranslate(offsetX + translateX * baseScale, offsetY + translateY * baseScale);
                maskBounds.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                maskMatrix.mapRect(maskBounds);
            }
            applyMatrixToStickers(getCombinedMatrix());
        }


        public final void updateGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(drawableWidth / 2.0f, (-drawableHeight) / 5.0f);
            verticalGuide.lineTo(drawableWidth / 2.0f, (drawableHeight * 6.0f) / 5.0f);
            horizontalGuide.moveTo((-drawableWidth) / 5.0f, drawableHeight / 2.0f);
            horizontalGuide.lineTo((drawableWidth * 6.0f) / 5.0f, drawableHeight / 2.0f);
        }

        public PointF getCenterOfImage() {
            if (centerPoint == null) centerPoint = new PointF();

            if (imageCenterPoints == null) imageCenterPoints = new float[2];

            imageCenterPoints[1] = drawableHeight / 2;
            imageCenterPoints[0] = drawableWidth / 2;
            imageMatrix.mapPoints(imageCenterPoints);
            centerPoint.set(imageCenterPoints[0], imageCenterPoints[1]);
            return centerPoint;
        }

        public float[] getCenterOfMask() {

            maskCenterPoints[0] = frameBitmap.getWidth() / 2.0f;
            maskCenterPoints[1] = frameBitmap.getHeight() / 2.0f;
            maskMatrix.mapPoints(maskCenterPoints);
            return maskCenterPoints;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        // Store initial dimensions and create guide paths
        public void initDimensions() {
            containerWidth = FrameEditorActivity.this.screenWidth;
            // containerHeight is screenHeight minus bottomInset, and containerWidth takes the
            // activity's screenWidth.
            containerHeight = screenHeight - bottomInset;
            updateGuides();
        }
        public Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public void setBlurBitmap(int level) {
            if (level < 0) level = 0;
            if (this.blurLevel != level) {

                BlurFactor blurEffect = new BlurFactor();
                blurEffect.width = defaultBitmap.getWidth();
                blurEffect.height = defaultBitmap.getHeight();
                blurEffect.radius = level;
                originalBitmap = Blur.of(appContext, defaultBitmap, blurEffect);
                this.blurLevel = level;

                postInvalidate();
            }
        }

        public void setBlurEraserBitmap(Bitmap bitmap) {
            // The blurred copy came from the previous bitmap, so it is dropped here, and with it
            // its level: the next level asked for is blurred afresh.
            originalBitmap = null;
            blurLevel = 0;
            defaultBitmap = bitmap;
            FrameEditorActivity.this.filterFragment.setSourceImage(defaultBitmap);
            drawableHeight = defaultBitmap.getHeight();
            drawableWidth = defaultBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap bitmap) {
            defaultBitmap = bitmap;
            FrameEditorActivity.this.filterFragment.setSourceImage(defaultBitmap);
            FrameEditorActivity.this.filterFragment.refreshAll();
            drawableHeight = defaultBitmap.getHeight();
            drawableWidth = defaultBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {
            defaultBitmap = bitmap;
            FrameEditorActivity.this.filterFragment.setSourceImage(defaultBitmap);
            FrameEditorActivity.this.filterFragment.refreshAll();
            drawableHeight = defaultBitmap.getHeight();
            drawableWidth = defaultBitmap.getWidth();
            setScaleMatrix(0);
        }

        // Mode 0 resets, 1 fits the frame, 2 and 3 rotate by 90 degrees, 4 and 5 flip.
        public void setScaleMatrix(int mode) {
            getCenterOfImage();
            Matrix tempMatrix = new Matrix();

            if (mode == 0) {
                if (FrameEditorActivity.this.activeSticker != null) {
                    // Turns the sticker back by the accumulated rotation; after two mode-2 calls
                    // rotationDegrees is 180, so the sticker gets -180.
                    FrameEditorActivity.this.activeSticker.rotate(-rotationDegrees);
                }
                setupMatrices();
                FrameEditorActivity.this.watermarkView.resetMatrix();
            } else if (mode == 1) {
                fitMatrixToView(FrameEditorActivity.this.imageMatrix, FrameEditorActivity.this.frameBitmap.getWidth(), FrameEditorActivity.this.frameBitmap.getHeight());
            } else if (mode == 3) {
                // rotationDegrees holds the accumulated rotation in degrees and is never wrapped,
                // so four mode-3 calls leave -360, not 0.
                rotationDegrees = rotationDegrees - 90;
                tempMatrix.postRotate(-90, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.this.activeSticker != null) {
                    // The sticker turns the opposite way to the image (rotate(90f) here for the
                    // image's -90), so keep the two signs opposite.
                    FrameEditorActivity.this.activeSticker.rotate(90f);
                }
            } else if (mode == 2) {
                rotationDegrees = rotationDegrees + 90;
                tempMatrix.postRotate(90, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotate(-90f);
                }
            } else if (mode == 4) {
                tempMatrix.postScale(-1F, 1F, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.flip();
                }
            } else if (mode == 5) {
                tempMatrix.postScale(1F, -1F, FrameEditorActivity.this.defaultBitmap.getWidth() / 2f, FrameEditorActivity.this.defaultBitmap.getHeight() / 2f);
                applyMatrix(tempMatrix);
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.flip();
                }
            }

            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getCombinedMatrix());
            postInvalidate();
        }

        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                if (FrameEditorActivity.this.touchLocked && FrameEditorActivity.this.pinchTracking) {

                    // In this state the scale pivots on the two fingers' midpoint and is not
                    // clamped.
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, pinchX, pinchY);
                } else {
                    if (detector.isInProgress()) {
                        float[] maskCenter = getCenterOfMask();
                        FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1F, Math.min(scaleFactor, 5.0F)), Math.max(0.1F, Math.min(scaleFactor, 5.0F)), maskCenter[0], maskCenter[1]);
                    } else {
                        float[] maskCenter = getCenterOfMask();
                        FrameEditorActivity.this.imageMatrix.postScale(Math.max(0.1F, Math.min(scaleFactor, 5.0F)), Math.max(0.1F, Math.min(scaleFactor, 5.0F)), maskCenter[0], maskCenter[1]);
                    }
                }
                updateBounds();
                invalidate();
                return true;
            }
        }
    }
    public int defaultFrameIndex = 2;
    public int selectedToolIndex;

    public float bottomInset = 0f;
}
