/*
 * Lets the user set a photo over an overlay image chosen from the app's overlay assets and merge
 * them into one bitmap. onViewCreated binds the views, lists the assets and, through
 * initOverlayList, passes the first asset to setEditBitmap. That turns the photo already held in
 * sourceBitmap into a movable StickerView and makes the asset the background, drawn by
 * OverlayImageView with a fit matrix. The opacity, blur and eraser controls act on
 * selectedSticker, which the sticker listener keeps current. saveResult draws the background and
 * then every sticker, mapped from screen to background pixels, and hands the result to
 * editorCallback.
 */
package app.overlay.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.constraint.MenuConstrainLayout;
import art.luxury.widgets.customview.CircleSizePaint;

import app.adapter.AdapterCallbacks;
import app.main.adapter.OverlayAdapter;
import app.main.base.BaseFragment;
import app.main.editor.callback.EditorActions;
import app.main.editor.sticker.EraserView;
import app.main.editor.sticker.StickerView;
import app.main.util.MatrixUtils;
import app.shop.model.ListItem;

import luxury.art.baby.photo.art.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OverlayFragment extends BaseFragment {
    public ImageButton eraserUndoButton;
    public ImageButton eraserRedoButton;
    public OverlayAdapter overlayAdapter;
    public RecyclerView overlayList;
    public EditorActions.EditorCallback editorCallback;
    public ImageButton backButton;
    public ImageButton saveButton;
    public LinearLayout mainLayout;
    public LinearLayout adjustPanel;
    public int screenWidth;
    public int screenHeight;
    /**
     * Shows sourceBitmap as the background. saveResult inverts this view's matrix, so it must be
     * the view that setEditBitmap added.
     */
    public OverlayImageView overlayImage;
    /**
     * Holds the user's photo until setEditBitmap copies it into a sticker. After that it holds the
     * overlay background, which saveResult draws first and whose size the output takes.
     */
    public Bitmap sourceBitmap;
    public StickerView.StickerEventListener stickerListener;
    public RelativeLayout backgroundPanel;

    /**
     * Decoded once, on the first addSticker, and shared by every sticker after that.
     */
    public Bitmap deleteIcon, zoomIcon;
    public RelativeLayout stickerContainer;
    public MenuConstrainLayout backgroundMenu;
    public MenuConstrainLayout photoMenu;
    public MenuConstrainLayout adjustMenu;
    public MenuConstrainLayout eraserMenu;
    public SeekBar opacitySeekBar;
    public SeekBar blurSeekBar;
    /**
     * Target of the opacity, blur, adjust and eraser controls. When it is null, the adjust and
     * eraser menus only show a toast.
     */
    public StickerView selectedSticker;
    public RelativeLayout eraserPanel;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public ImageButton eraserBackButton;
    public ImageButton eraserDoneButton;
    public CircleSizePaint circleSizePaint;
    public LinearLayout eraserLayout;
    public ImageButton eraserCutButton;
    public LinearLayout redrawLayout;
    public ImageButton redrawCutButton;
    public LinearLayout zoomLayout;
    public ImageButton zoomCutButton;
    /**
     * Filled by loadOverlayAssets before initOverlayList builds the adapter over this same list.
     */
    public List<ListItem>items=new ArrayList();
    /**
     * Created anew by each showEraserPanel. finishEraser removes it from the container but leaves
     * the reference set.
     */
    public EraserView eraserView;
    public boolean fromEditor;

    @Override
    public int getLayoutId() {
        return R.layout.overlay_fragment;
    }

    @Override
    public void onViewCreated(View rootView) {
        // Runs first so the eraser buttons exist early. loadOverlayAssets must also run before
        // initOverlayList at the end, which reads items.
        bindEraserControls(rootView);
        loadOverlayAssets();
        backgroundPanel = (RelativeLayout) rootView.findViewById(R.id.llExtendsBackground);
        backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        saveButton = (ImageButton) rootView.findViewById(R.id.btnSave);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.layout);
        adjustPanel = (LinearLayout) rootView.findViewById(R.id.llExtendsAdjust);
        stickerContainer = (RelativeLayout) rootView.findViewById(R.id.llStickerContainer);
        backgroundMenu = (MenuConstrainLayout) rootView.findViewById(R.id.llBackground);
        photoMenu = (MenuConstrainLayout) rootView.findViewById(R.id.llPhoto);
        adjustMenu = (MenuConstrainLayout) rootView.findViewById(R.id.llAdjust);
        eraserMenu = (MenuConstrainLayout) rootView.findViewById(R.id.llEraser);
        // backgroundMenu starts selected. toggleBackgroundPanel later decides by the panel's
        // actual visibility, not by this flag.
        backgroundMenu.setResDrawableImv(R.drawable.ic_background_overlay);
        backgroundMenu.setResDrawableSelect(R.drawable.ic_background_select_overlay);
        backgroundMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        backgroundMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        backgroundMenu.setSelected(true);
        adjustMenu.setResDrawableImv(R.drawable.ic_adjust_overlay);
        adjustMenu.setResDrawableSelect(R.drawable.ic_adjust_select_overlay);
        adjustMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        adjustMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        opacitySeekBar = (SeekBar) rootView.findViewById(R.id.sbOpacity);
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.sbBlur);
        eraserPanel = (RelativeLayout) rootView.findViewById(R.id.ll_sticker_edit_eraser);
        eraserSizeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_hardness_cut);
        this.circleSizePaint = (CircleSizePaint) rootView.findViewById(R.id.circleSize);
        this.circleSizePaint.setShow(false);
        this.overlayList = (RecyclerView) rootView.findViewById(R.id.reBackground);
        this.backButton.setOnClickListener(v -> onBackClicked());
        this.saveButton.setOnClickListener(v -> saveResult());
        // Both eraser seekbars show the circleSizePaint preview only while a thumb is dragged,
        // seeded from eraserView's current size and hardness. Each progress change goes to the
        // preview and to eraserView, which showEraserPanel creates before the panel becomes
        // visible.
        this.eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(eraserView.getSizeEraser());
                circleSizePaint.setHardness(eraserView.getHardness());
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleSizePaint.setSize(progress);
                eraserView.setSizeEraser(progress);
            }
        });
        this.eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(eraserView.getSizeEraser());
                circleSizePaint.setHardness(eraserView.getHardness());
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleSizePaint.setHardness(progress);
                eraserView.setHardnessEraser(progress);
            }
        });
        // The progress is set before the listener is attached, so no alpha change fires at
        // start-up. interpolate maps 39 to 255 * 39 / 100 = 99.45, cast to 99, close to the alpha
        // 100 a new sticker gets; 100 maps to 255.
        this.opacitySeekBar.setProgress(39);
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha((int) interpolate(progress, 0.0f, 255.0f));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Also set before the listener. 50 matches the setBlurSticker(50) in addSticker, and
        // progress reaches setBlurSticker unscaled.
        this.blurSeekBar.setProgress(50);
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setBlurSticker(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        backgroundMenu.setOnClickListener(v -> toggleBackgroundPanel());
        // 8228 is only handed to the host's pickPhoto. This fragment's onActivityResult does
        // nothing with it beyond calling the superclass.
        photoMenu.setOnClickListener(v -> openPhotoPicker(8228));
        adjustMenu.setOnClickListener(v -> {
            if (selectedSticker==null){
                Toast.makeText(context, getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
            }else {
                // Needed because toggleAdjustPanel hides the background panel without clearing
                // this menu's selection.
                backgroundMenu.setSelected(false);
                toggleAdjustPanel();
            }
        });
        eraserMenu.setOnClickListener(v -> {
            if (selectedSticker==null){
                Toast.makeText(context, getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
            }else {
                showEraserPanel();
            }
        });
        // Full screen size in pixels. setEditBitmap and updateSourceBitmap take a bar height off
        // the height, while setupStickerMatrix uses the full size.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Every StickerView reports to this listener: add goes to addSticker with the given
        // matrix, select sets selectedSticker, and remove may clear it. It must exist before
        // initOverlayList, because the first sticker is built there and takes this listener.
        stickerListener = new StickerView.StickerEventListener() {
            public void onAddSticker(Bitmap bitmap, Matrix matrix) {
                addSticker(bitmap, matrix);
            }

            public void onSelectSticker(StickerView stickerView) {
                selectedSticker = stickerView;
            }

            public void onRemoveSticker(StickerView stickerView) {
                removeSelectedSticker(stickerView);
            }
        };
        initOverlayList();
    }

    /**
     * The activity is expected to implement OverlayHost. When the fragment has no activity,
     * getActivity returns null and the request is dropped.
     */
    public final void openPhotoPicker(int requestCode) {
        OverlayHost host = ((OverlayHost) getActivity());
        if (host != null) host.pickPhoto(requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * The three mode buttons carry a selected state, and each click clears all three and selects
     * one, starting with erase. Undo, redo, back and done go straight to eraserView or
     * finishEraser.
     */
    public final void bindEraserControls(View rootView) {
        eraserUndoButton = (ImageButton) rootView.findViewById(R.id.btn_eraser_undo);
        eraserRedoButton = (ImageButton) rootView.findViewById(R.id.btn_eraser_redo);
        eraserBackButton = (ImageButton) rootView.findViewById(R.id.btnBackEraser);
        eraserDoneButton = (ImageButton) rootView.findViewById(R.id.btn_eraser_sticker_done);
        eraserLayout = (LinearLayout) rootView.findViewById(R.id.layout_eraser);
        redrawLayout = (LinearLayout) rootView.findViewById(R.id.layout_redraw);
        zoomLayout = (LinearLayout) rootView.findViewById(R.id.layout_zoom);
        eraserCutButton = (ImageButton) rootView.findViewById(R.id.btn_eraser_cut);
        eraserCutButton.setSelected(true);
        redrawCutButton = (ImageButton) rootView.findViewById(R.id.btn_redraw_cut);
        zoomCutButton = (ImageButton) rootView.findViewById(R.id.btn_zoom_cut);
        eraserLayout.setOnClickListener(v -> {
            resetEraserModes();
            eraserCutButton.setSelected(true);
            // The guard checks stickerListener, not eraserView, so a mode is applied only once
            // onViewCreated has built the listener.
            if (hasStickerListener()) eraserView.setMode(EraserView.MODE_ERASE);
        });
        redrawLayout.setOnClickListener(v -> {
            resetEraserModes();
            redrawCutButton.setSelected(true);
            if (hasStickerListener()) eraserView.setMode(EraserView.MODE_REDRAW);
        });
        zoomLayout.setOnClickListener(v -> {
            resetEraserModes();
            zoomCutButton.setSelected(true);
            if (hasStickerListener()) eraserView.setMode(EraserView.MODE_ZOOM);
        });
        eraserUndoButton.setOnClickListener(v -> eraserView.undo());
        eraserRedoButton.setOnClickListener(v -> eraserView.redo());
        eraserBackButton.setOnClickListener(v -> finishEraser(false));
        eraserDoneButton.setOnClickListener(v -> finishEraser(true));
    }
    public final boolean hasStickerListener() {
        return stickerListener != null;
    }

    public final void resetEraserModes() {
        eraserCutButton.setSelected(false);
        redrawCutButton.setSelected(false);
        zoomCutButton.setSelected(false);
    }
    /**
     * Closes the eraser; true keeps the erased bitmap, while false (the back buttons) discards it.
     * In both cases the sticker takes touches again and gets eraserView's alpha, which
     * showEraserPanel copied from the sticker on opening. Returns at once if no eraser was ever
     * opened.
     */
    public final void finishEraser(boolean applyChanges) {
        if (eraserView == null) {
            return;
        }
        if (applyChanges) {
            selectedSticker.setBitmapSticker(eraserView.getSourceBitmap());
        }
        selectedSticker.touchEnabled = true;
        eraserView.release();
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserPanel.setVisibility(View.INVISIBLE);
        stickerContainer.removeView(eraserView);
    }

    /**
     * Puts an EraserView for selectedSticker above the stickers. The sticker stops taking touches
     * and is drawn at alpha 0, so only the eraser's copy is seen while editing. The listener below
     * enables the undo and redo buttons to follow the eraser's history. Callers check
     * selectedSticker for null first.
     */
    public final void showEraserPanel() {
        selectedSticker.touchEnabled = false;
        eraserView = new EraserView(getActivity(), selectedSticker);
        eraserView.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserView.setUndoRedoStateChangeListener(new EraserView.EraserHistoryListener() {
            public void onRedoAvailable() {
                eraserRedoButton.setEnabled(true);
            }

            public void onRedoStackEmpty() {
                eraserRedoButton.setEnabled(false);
            }

            public void onUndoStackEmpty() {
                eraserUndoButton.setEnabled(false);
            }

            public void onUndoAvailable() {
                eraserUndoButton.setEnabled(true);
            }
        });
        hideAdjustPanels();
        selectedSticker.setBitmapAlpha(0);
        stickerContainer.addView(eraserView);
        // Setting these values fires the seekbar listeners, which write the same values back into
        // eraserView.
        eraserSizeSeekBar.setProgress(eraserView.getSizeEraser());
        eraserHardnessSeekBar.setProgress(eraserView.getHardness());
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * GONE here, against INVISIBLE in the toggles, makes no difference to them, because they only
     * test for VISIBLE.
     */
    public final void hideAdjustPanels() {
        adjustPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
    }

    /**
     * Turns each file name in the overlay asset folder into a ListItem with id -1, path
     * overlay/<name> and type 3, in the order the asset manager lists them. If listing fails, the
     * empty array stays and items stays empty. initOverlayList then skips setEditBitmap, so no
     * overlayImage and no photo sticker are created.
     */
    public final void loadOverlayAssets() {
        String[] list=new String[0];
        try {
            list = getActivity().getAssets().list("overlay");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i=0;i<list.length;i++){
            ListItem listItem=new ListItem(-1,"overlay/" + list[i]);
            listItem.setType(3);
            items.add(listItem);
        }
    }
    public void onBackClicked() {
        // An open eraser takes the back press first and is cancelled without keeping its changes.
        // Back leaves the screen only when the eraser is closed.
        if (eraserPanel.getVisibility() == View.VISIBLE) {
            finishEraser(false);
            return;
        }
        // When opened from the editor, the host activity handles back if it is an OverlayHost
        // (the frame editor). Otherwise the callback is used.
        if (fromEditor) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof OverlayHost) {
                ((OverlayHost) activity).onOverlayBack();
            } else if (editorCallback != null) {
                editorCallback.onBack(false);
            }
        } else if (editorCallback != null) {
            editorCallback.onBack(false);
        }
    }

    public final void saveResult() {
        // Built at the background's own size and config, so the output has the overlay asset's
        // resolution, not the screen's.
        Bitmap mergedResult = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(mergedResult);
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);

        // Undo the preview transform so stickers are drawn in source-bitmap coordinates
        float[] values = new float[9];
        // Matrix indices 0, 4, 2 and 5 hold scale x, scale y, translate x and translate y. Only
        // these entries are inverted, which fits a matrix made of scale and translation. Example:
        // scale 0.5, dx 0 and dy 100 map a sticker point shown at (200, 300) to (200, 200) and
        // then to (400, 400) in background pixels.
        overlayImage.getMatrixValues(values);
        float dx = values[2];
        float dy = values[5];
        float scaleX = values[0];
        float scaleY = values[4];
        // Children are drawn in container order, so later stickers cover earlier ones as they do
        // on screen. Children that are not StickerViews are skipped.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                // A copy, so the sticker stays where it is on screen after the save.
                Matrix matrix = new Matrix(stickerView.getStickerData().matrix);
                matrix.postTranslate(-dx, -dy);
                matrix.postScale(1.0f / scaleX, 1.0f / scaleY);
                // setMatrix replaces the canvas matrix for each sticker, so one sticker's
                // transform does not carry over to the next.
                canvas.setMatrix(matrix);
                Paint paint = new Paint();
                // Each sticker's current alpha carries into the output.
                paint.setAlpha(stickerView.getBitmapAlpha());
                canvas.drawBitmap(stickerView.getSavedStickerBitmap(), 0.0f, 0.0f, paint);
            }
        }
        // editorCallback must be set through setEditorCallback before the save button is used.
        editorCallback.onSave(mergedResult);
    }

    /**
     * Opening the background panel always closes the adjust panel. A second tap hides the
     * background panel and clears the menu's selection.
     */
    public final void toggleBackgroundPanel() {
        adjustMenu.setSelected(false);
        adjustPanel.setVisibility(View.INVISIBLE);
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.INVISIBLE);
            backgroundMenu.setSelected(false);
            return;
        }
        backgroundPanel.setVisibility(View.VISIBLE);
        backgroundMenu.setSelected(true);
    }

    /**
     * Mirror of toggleBackgroundPanel, except that backgroundMenu's selection is left for the
     * caller to clear.
     */
    public final void toggleAdjustPanel() {
        backgroundPanel.setVisibility(View.INVISIBLE);
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.INVISIBLE);
            adjustMenu.setSelected(false);
            return;
        }
        adjustPanel.setVisibility(View.VISIBLE);
        adjustMenu.setSelected(true);
    }

    /**
     * Maps a progress of 0 to 100 linearly onto min to max. With 0 and 255, a progress of 50 gives
     * 127.5.
     */
    public float interpolate(int progress, float min, float max) {
        return (max - min) * progress / 100.0f + min;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * sourceBitmap must already be set, for example by setSourceBitmapOnly, because a copy of it
     * becomes the photo sticker before bmp replaces it. A null bmp changes nothing. Each call adds
     * a new OverlayImageView to mainLayout.
     */
    public final void setEditBitmap(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        addSticker(Bitmap.createBitmap(sourceBitmap), null);
        sourceBitmap = bmp;
        overlayImage = new OverlayImageView(getContext(), bmp);
        // 106 dp is taken off the screen height. At density 2.0 and a height of 1920 px, the fit area
        // is 1920 by 1708 px. updateSourceBitmap must use the same area so that saveResult's inverse
        // still matches.
        overlayImage.setCanvasMatrix(MatrixUtils.getFitMatrix(bmp, screenWidth, (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106.0f, getResources().getDisplayMetrics()))));
        mainLayout.addView(overlayImage);
    }

    /**
     * A null matrix means a fresh photo that setupStickerMatrix places. A given matrix is shifted
     * 100 px to the right in place before use, so the new sticker sits beside the sticker it came
     * from.
     */
    public void addSticker(Bitmap bmp,Matrix matrix) {
        if (deleteIcon == null) deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        if (zoomIcon == null) zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        StickerView stickerView = new StickerView(getContext(), bmp, null, deleteIcon, zoomIcon, "", null);
        stickerView.setStickerViewEditModeListener(stickerListener);
        stickerView.touchEnabled = true;
        stickerView.setupView();
        if (matrix != null) {
            matrix.postTranslate(100, 0);
            stickerView.setMatrix(matrix);
        }
        // Every new sticker starts at blur 50 and, below, at alpha 100, the values the seekbars
        // start from.
        stickerView.setBlurSticker(50);
        stickerContainer.addView(stickerView);
        // selectSticker clears the selection on every other sticker. setupStickerMatrix then
        // places a new photo and records it as selectedSticker; a copy keeps the given matrix.
        selectSticker(stickerView);
        if (matrix == null) {
            setupStickerMatrix(stickerView);
        } else {
            stickerView.setBitmapAlpha(100);
            selectedSticker = stickerView;
        }
    }

    public void setEditorCallback(EditorActions.EditorCallback callback) {
        this.editorCallback = callback;
    }

    /**
     * Clears the selection on every StickerView in the container, including view when it is
     * already a child, and then selects view alone.
     */
    public void selectSticker(StickerView view) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        view.setViewSelected(true);
    }
    /**
     * Swaps the background for a newly picked asset without adding a sticker. Stickers keep their
     * screen matrices, so after the refit saveResult places them at new background pixels whenever
     * the scale or offset changes.
     */
    public void updateSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        this.overlayImage.setSrcBitmap(bitmap);
        this.overlayImage.setCanvasMatrix(MatrixUtils.getFitMatrix(this.sourceBitmap, this.screenWidth, (int) (this.screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106.0f, getResources().getDisplayMetrics()))));
    }
    /**
     * Fits the sticker bitmap to the full screen, maps the bitmap's centre through that fit, and
     * scales by 0.4 about the mapped point. This keeps the sticker centred at 40 percent of the
     * fitted size. Example: a 1000 by 800 bitmap is scaled about the screen position of its centre
     * (500, 400).
     */
    public final void setupStickerMatrix(StickerView stickerView) {
        Matrix stickerMatrix = MatrixUtils.getFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float[] center = new float[]{stickerView.getSavedStickerBitmap().getWidth() / 2.0f, stickerView.getSavedStickerBitmap().getHeight() / 2.0f};
        stickerMatrix.mapPoints(center);
        stickerMatrix.postScale(0.4f, 0.4f, center[0], center[1]);
        stickerView.setMatrix(stickerMatrix);
        stickerView.setBitmapAlpha(100);
        stickerView.setViewSelected(true);
        selectedSticker = stickerView;
    }

    /**
     * Sets the photo that setEditBitmap will turn into a sticker. It touches no view, so it can be
     * called before the view exists.
     */
    public void setSourceBitmapOnly(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Only removing the selected sticker clears the selection; removing another sticker leaves it
     * in place. The adjust panel closes because its sliders would have no target.
     */
    public void removeSelectedSticker(StickerView selected) {
        if (selectedSticker != null && selectedSticker.equals(selected)) {
            selectedSticker = null;
            if (adjustPanel.getVisibility() == View.VISIBLE) {
                adjustPanel.setVisibility(View.INVISIBLE);
                adjustMenu.setSelected(false);
            }
        }
    }

    /**
     * A click highlights the item and loads that asset as the new background through
     * updateSourceBitmap. The first asset is loaded at once through setEditBitmap, which also
     * turns the photo into a sticker. Try-with-resources closes each stream.
     */
    public final void initOverlayList() {
        overlayAdapter = new OverlayAdapter(items,getActivity(),false,R.layout.item_frame_02);
        this.overlayAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<ListItem>() {
            public void onItemClicked(ListItem item, int position) {
                overlayAdapter.setSelectedPosition(position);
                try (InputStream in = getActivity().getAssets().open(item.getPath())) {
                    updateSourceBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        this.overlayList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.overlayList.setAdapter(this.overlayAdapter);
        if (items != null && items.size() > 0) {
            try (InputStream in = getActivity().getAssets().open(items.get(0).getPath())) {
                setEditBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void setFromEditor(boolean fromEditor) {
        // Decides in onBackClicked whether the host activity is tried before editorCallback.
        this.fromEditor = fromEditor;
    }

    /**
     * Draws bitmap through matrix and nothing else. The matrix is kept by reference, and
     * saveResult reads it back through getMatrixValues.
     */
    public class OverlayImageView extends View {
        public Matrix matrix = new Matrix();
        public Bitmap bitmap;

        public OverlayImageView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        public void getMatrixValues(float[] values) {
            matrix.getValues(values);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }

        public void setCanvasMatrix(Matrix matrix) {
            this.matrix = matrix;
            // postInvalidate queues a redraw and, unlike invalidate, may be called from any
            // thread.
            postInvalidate();
        }

        public void setSrcBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            postInvalidate();
        }
    }

    /** What the fragment asks of the activity that hosts it (the frame editor). */
    public interface OverlayHost {
        /**
         * Receives the request code from openPhotoPicker, which is 8228 for the photo menu.
         */
        void pickPhoto(int requestCode);

        /**
         * Called on back when the fragment was opened from the editor and no eraser is open.
         */
        void onOverlayBack();
    }
}
