package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import editor.core.common.AppCache;
import editor.core.common.ClickTracker;
import editor.core.common.DisplayUtils;
import app.filter.ui.StickerFragment;
import app.shop.model.ShopHostCallback;
import editor.core.sticker.view.StickerView;
import editor.core.text.panel.InstanceStateHelper;
import editor.core.util.CollageBitmapHolder;
import editor.core.util.DialogUtils;
import helper.common.android.base.ads.AdManager;
import luxury.art.baby.photo.art.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Silences API-level lint, for example for setCompoundDrawablesRelativeWithIntrinsicBounds in the
 * move toggle.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements ShopHostCallback, View.OnClickListener {

    public int currentMode;

    public CollageBitmapHolder bitmapHolder;
    /**
     * Static, so the lock state is shared by every instance of this activity in the process.
     */
    public static boolean isGridLocked = false;
    public InstanceStateHelper dialogHelper;
    public StickerFragment dialogHelper2;

    public Button moveButton, colorButton, cancelButton3, backButton, doneButton;

    /**
     * -1 means nothing is selected; activeStickerIndex uses the same rule.
     */
    public int selectedPosition = -1;

    public int drawingCount;
    public CollageItemView drawView;

    public ArrayList<CollageItemView> collageViews = new ArrayList<>();

    public int canvasPadding;
    public int canvasHeight;
    public boolean hasChanges = false;

    public CollageView collageView;
    public View dividerView;
    public View controlsView;

    public Button contextDeleteButton, centerButton;
    public StickerView selectedView;

    public Paint paint = new Paint();
    public FrameLayout canvasContainer;

    public ViewFlipper viewFlipper;
    public Button[] collageButtons;
    public SeekBar zoomSeekBar;
    public e.m.a.c_2 activityRef = this;
    public FrameLayout stickerContainer;
    /**
     * Blur strength passed to refreshBitmap by the blur and cascade tools.
     */
    public int blurLevel = 14;

    public Context context = this;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public e.b.k.a actionBar;

    public float aspectRatio = 1.0F;
    public float zoomFactor = 1.0F;
    public boolean animating = false;
    public boolean isLoaded = false;

    public int activeStickerIndex = -1;
    public int textContainerId = R.id.collage_text_view_fragment_container;

    public final void highlightButton(int position) {
        if (collageButtons == null) {
            collageButtons = new Button[10];
            collageButtons[0] = this.findViewById(R.id.button_collage_layout);
            collageButtons[1] = this.findViewById(R.id.button_mirror_sticker);
            collageButtons[2] = this.findViewById(R.id.button_collage_background);
            collageButtons[3] = this.findViewById(R.id.button_collage_custom);
            collageButtons[4] = this.findViewById(R.id.button_collage_ratio);
            collageButtons[5] = this.findViewById(R.id.button_collage_blur);
            collageButtons[6] = this.findViewById(R.id.button_collage_cascade);
            collageButtons[7] = this.findViewById(R.id.button_collage_border);
            collageButtons[8] = this.findViewById(R.id.button_mirror_pen);
            collageButtons[9] = this.findViewById(R.id.button_mirror_text);
        }
        // Restores the previously highlighted button to its normal icon and colour before the new
        // one is marked. Indices follow the order of collageButtons, which must match
        // normalToolIcons and selectedToolIcons.
        if (activeStickerIndex >= 0) {
            collageButtons[activeStickerIndex].setCompoundDrawablesWithIntrinsicBounds(null, e.i.e.a.c(this, normalToolIcons[activeStickerIndex]), null, null);
            collageButtons[activeStickerIndex].setTextColor(e.i.e.a.a(this, R.color.main_title_text));
        }
        // Index 9 (text) is recorded as active but never painted red, and -1 clears the highlight.
        // The reset above still runs for index 9 on the next call.
        if (position >= 0 && position != 9) {
            collageButtons[position].setCompoundDrawablesWithIntrinsicBounds(null, e.i.e.a.c(this, selectedToolIcons[position]), null, null);
            collageButtons[position].setTextColor(e.i.e.a.a(this, R.color.red_main));
        }
        this.activeStickerIndex = position;

        if (isGridLocked) {
            this.colorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            this.colorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }
        // Only the pen tool (position 8) attaches touchListener to the canvas container. Every
        // other call, including -1, detaches it, so drawing on the canvas stops as soon as any
        // other tool is highlighted.
        if (position == 8) {
            canvasContainer.setOnTouchListener(touchListener);
            Log.e("pentouch", "pentouch");
        } else {
            canvasContainer.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    /**
     * Shows the appropriate toasts when a limit has been met
     */
    public void showLimitToast(int limit) {
        Toast toast = null;
        String text = null;
        // Limit codes: 1 is max zoom, 2 min zoom, 3 left edge, 4 right, 5 top, 6 bottom. Any other
        // code, including 0, shows nothing.
        if (limit == 1) {
            text = this.getString(R.string.collage_lib_maximum_zoom);
        } else if (limit == 2) {
            text = this.getString(R.string.collage_lib_minimum_zoom);
        } else if (limit == 6) {
            text = this.getString(R.string.collage_lib_max_bottom);
        } else if (limit == 5) {
            text = this.getString(R.string.collage_lib_max_top);
        } else if (limit == 4) {
            text = this.getString(R.string.collage_lib_max_right);
        } else if (limit == 3) {
            text = this.getString(R.string.collage_lib_max_left);
        }
        if (text != null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Halving the default offsets keeps the toast near the screen centre.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Gets instance of ShopFragment
     */
    public void showShopFragment() {
        // The field is checked first, then the fragment manager by tag. This reuses a fragment
        // that was already added, for example after recreation, instead of adding a second one
        // under the same tag.
        if (dialogHelper2 == null && (dialogHelper2 = (StickerFragment) g().a("ShopFragmentTab")) == null) {
            dialogHelper2 = StickerFragment.newInstance(getIntent().getExtras(), true);
            e.m.a.n_2 fragmentTransaction = g().a();
            fragmentTransaction.a(R.id.fml_collage_sticker_shop_container, dialogHelper2, "ShopFragmentTab");
            fragmentTransaction.b();
        }
    }

    public final void confirmDiscard() {
        String msg = getString(R.string.discard_unsave_change);
        // On confirmation an ad is shown first, and the activity finishes only after it.
        DialogUtils.showConfirmDialog(this, null, msg, getString(R.string.discard), true, true, (dialog, which) -> AdManager.showAndRun(this, CollageArtActivity.this::finish));
    }

    /**
     * The highlight is cleared here. The text button then calls highlightButton(9), which only
     * records the index.
     */
    public void showTextPanel() {
        setPanel(10, -1);
        viewFlipper.setDisplayedChild(9);
        CollageArtActivity.this.highlightButton(-1);
    }

    public void myClickHandler(View clickedView) {
        // Any open crop is closed and the current sticker deselected before the click is handled.
        closeCrop(false);

        if (selectedView != null) {
            selectedView.setViewSelected(false);
        }

        int clickId = clickedView.getId();
        // currentMode holds the id of the open tool's button. Tapping that button again is caught
        // here before any tool branch, so it goes to setPanel(10, ...) instead of reopening the
        // tool.
        if (currentMode == clickId) {
            this.setPanel(10, clickId);
        } else if (clickId == R.id.button_collage_layout) {
            this.setPanel(0, clickId);
        } else if (clickId == R.id.button_collage_ratio) {
            this.setPanel(4, clickId);
        } else if (clickId == R.id.button_collage_blur) {
            // Blur and cascade refresh the bitmap at blurLevel before the panel opens; only the
            // flag differs. Blur also starts auto-scrolling.
            this.collageView.refreshBitmap(this.blurLevel, false);
            this.setPanel(5, clickId);
            this.collageView.startAutoScroll();
        } else if (clickId == R.id.button_collage_cascade) {
            this.collageView.refreshBitmap(blurLevel, true);
            this.setPanel(6, clickId);
        } else if (clickId == R.id.button_collage_background) {
            this.setPanel(2, clickId);
        } else if (clickId == R.id.button_collage_custom) {
            this.setPanel(3, clickId);
        } else if (clickId == R.id.button_collage_border) {
            this.setPanel(7, clickId);
        } else if (clickId == R.id.button_collage_context_swap) {
            // A cell with exactly two tiles swaps them directly. Otherwise the selection warning
            // is shown and isLoaded is set; both are reset by hide_select_image_warning.
            if (collageView.cellGrid.get(collageView.selectedIndex).tiles.length == 2) {
                CollageView.updateCell(this.collageView, 0, 1);
            } else {
                this.controlsView.setVisibility(View.VISIBLE);
                isLoaded = true;
            }
        } else if (clickId == R.id.button_collage_context_delete) {
            this.contextDeleteButton.setSelected(true);
            this.showDeleteDialog();
        } else if (clickId == R.id.button_collage_context_crop) {
            if (this.collageView != null) {
                // Cropping needs an active cell; the bitmap is read from the first grid entry's
                // tile at activeCell.
                if (this.collageView.activeCell >= 0) {
                    showCrop(collageView.cellGrid.get(0).tiles[collageView.activeCell].getBitmap());
                }
            }
        } else if (clickId == R.id.button_save_collage_image) {
            // Saving marks changes, closes panels and starts the load task with argument 3.
            this.hasChanges = true;
            this.setPanel(10, clickId);
            new ImageLoadTask().execute(new Object[]{Integer.valueOf(3)});
        } else if (clickId == R.id.button_cancel_collage_image) {
            this.confirmDiscard();
        } else if (clickId == R.id.button11) {
            // The ratio buttons store the ratio as two parts, aspectRatio by zoomFactor. For
            // example, button169 gives 16 by 9 and button12 gives 1 by 2. The selectColorButton
            // index follows button order from 0 to 10.
            this.aspectRatio = 1.0F;
            this.zoomFactor = 1.0F;
            CollageView.moveCell(collageView, canvasPadding, canvasHeight);
            this.selectColorButton(0);
        } else if (clickId == R.id.button21) {
            this.aspectRatio = 2.0F;
            this.zoomFactor = 1.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(1);
        } else if (clickId == R.id.button12) {
            this.aspectRatio = 1.0F;
            this.zoomFactor = 2.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(2);
        } else if (clickId == R.id.button32) {
            this.aspectRatio = 3.0F;
            this.zoomFactor = 2.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(3);
        } else if (clickId == R.id.button23) {
            this.aspectRatio = 2.0F;
            this.zoomFactor = 3.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(4);
        } else if (clickId == R.id.button43) {
            this.aspectRatio = 4.0F;
            this.zoomFactor = 3.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(5);
        } else if (clickId == R.id.button34) {
            this.aspectRatio = 3.0F;
            this.zoomFactor = 4.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(6);
        } else if (clickId == R.id.button45) {
            this.aspectRatio = 4.0F;
            this.zoomFactor = 5.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(7);
        } else if (clickId == R.id.button57) {
            this.aspectRatio = 5.0F;
            this.zoomFactor = 7.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(8);
        } else if (clickId == R.id.button169) {
            this.aspectRatio = 16.0F;
            this.zoomFactor = 9.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(9);
        } else if (clickId == R.id.button916) {
            this.aspectRatio = 9.0F;
            this.zoomFactor = 16.0F;
            CollageView.moveCell(this.collageView, this.canvasPadding, this.canvasHeight);
            this.selectColorButton(10);
        } else if (clickId == R.id.hide_select_image_warning) {
            this.controlsView.setVisibility(View.INVISIBLE);
            this.isLoaded = false;
        } else if (clickId == R.id.hide_select_image_warning_filter) {
            this.dividerView.setVisibility(View.INVISIBLE);
            this.animating = false;
        } else if (clickId == R.id.hide_color_container) {
            hideAllPanels();
        } else if (clickId == R.id.btn_sticker_shop) {
            // A missing network and missing shop content both show the same connection error.
            if (DisplayUtils.isNetworkAvailable(this)) {
                if (AppCache.shopConfig != null && AppCache.shopConfig.getContent() != null) {
                    Intent in = new Intent(this, ShopActivity.class);
                    in.putExtra("is_frame_shop", false);
                    // 2311 is sent both as an extra and as the request code, so the two must stay
                    // equal.
                    in.putExtra("request", 2311);
                    startActivityForResult(in, 2311);
                } else {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        } else if (clickId == R.id.button_mirror_text) {
            // The helper is created once and reused, but it is attached again on every tap.
            if (dialogHelper == null) {
                dialogHelper = new InstanceStateHelper();
            }
            dialogHelper.attach(activityRef, stickerContainer, textContainerId);
            showTextPanel();
            highlightButton(9);
        } else if (clickId == R.id.button_mirror_pen) {
            this.setPanel(8, clickId);
        } else if (clickId == R.id.button_mirror_sticker) {
            this.setPanel(1, clickId);
        }
        // Context actions are a second, separate chain, so they are checked even after the first
        // chain ran. Each id matches at most one branch across both chains.
        if (clickId == R.id.button_collage_context_fit) {
            CollageView.computeIndex(collageView, 0);
        } else if (clickId == R.id.button_collage_context_center) {
            this.centerButton.setSelected(true);
            CollageView.computeIndex(collageView, 1);
        } else if (clickId == R.id.button_collage_context_rotate_left) {
            CollageView.computeIndex(collageView, 3);
        } else if (clickId == R.id.button_collage_context_rotate_right) {
            CollageView.computeIndex(collageView, 2);
        } else if (clickId == R.id.button_collage_context_flip_horizontal) {
            CollageView.computeIndex(collageView, 4);
        } else if (clickId == R.id.button_collage_context_flip_vertical) {
            CollageView.computeIndex(collageView, 5);
        } else if (clickId == R.id.button_collage_context_rotate_negative) {
            CollageView.computeIndex(collageView, 6);
        } else if (clickId == R.id.button_collage_context_rotate_positive) {
            CollageView.computeIndex(collageView, 7);
        } else if (clickId == R.id.button_collage_context_zoom_in) {
            // computeIndex returns a limit code for zoom and move actions, and showLimitToast
            // turns it into a message.
            int r = CollageView.computeIndex(collageView, 8);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_zoom_out) {
            int r = CollageView.computeIndex(collageView, 9);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_move) {
            // Toggles the move pad; the button icon mirrors its visibility.
            int vis = this.findViewById(R.id.layout_move).getVisibility();
            if (vis == View.VISIBLE) {
                this.findViewById(R.id.layout_move).setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_unpress, 0, 0);
            } else {
                this.findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if (clickId == R.id.button_collage_context_move_left) {
            int r = CollageView.computeIndex(collageView, 10);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_move_right) {
            int r = CollageView.computeIndex(collageView, 11);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_move_up) {
            int r = CollageView.computeIndex(collageView, 12);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_context_move_down) {
            int r = CollageView.computeIndex(collageView, 13);
            this.showLimitToast(r);
        } else if (clickId == R.id.button_collage_grid_lock) {
            // Unlocking needs confirmation through confirmListener, whose two buttons share that
            // listener. Locking is applied at once.
            if (isGridLocked) {
                e.b.k.a.a_2 builder = new e.b.k.a.a_2(context);
                builder.a(R.string.collage_lib_unlock_message);
                builder.b("Ok", confirmListener);
                builder.a("cancel", confirmListener);
                builder.c();
            } else {
                this.toggleGridLock();
            }
        } else if (clickId == R.id.button_collage_pattern_image) {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction("android.intent.action.GET_CONTENT");
            // The holder is cleared before the gallery opens. The request code 244 must match the
            // result handling.
            bitmapHolder.clear();
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 244);
        } else if (clickId == R.id.button_collage_screen_mode) {
            collageView.cycleLayout();
            if (doneButton == null)
                doneButton = this.findViewById(R.id.button_collage_screen_mode);
            // The label follows the mode after cycleLayout. Mode 1 also resets the ratio selection
            // to index 0, and any value other than 0 or 1 shows square.
            switch (collageView.mode) {
                case 0:
                    doneButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                    doneButton.setText(R.string.instagram);
                    break;
                case 1:
                    doneButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                    doneButton.setText(R.string.hdr_fx_original);
                    this.selectColorButton(0);
                    break;
                default:
                    doneButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                    doneButton.setText(R.string.square);
                    break;
            }
            doneButton.setTextColor(e.i.e.a.a(this, R.color.red_main));
        }
        // Tracking runs for every click, matched or not.
        ClickTracker.track();
        DisplayUtils.onClickHandled(context);
    }

    // Returns the first drawingCount item views followed by the drawing view, and counts one more drawing.
    public final ArrayList<CollageItemView> getCollageViews() {
        // Clamps the count to the list size, then grows it by one each call. With 3 views and
        // drawingCount 5, the call returns 3 views plus drawView and leaves drawingCount at 4. The
        // next call clamps it back to 3.
        if (drawingCount > collageViews.size()) {
            drawingCount = collageViews.size();
        }
        ArrayList<CollageItemView> drawViews = new ArrayList<>();
        for (int i = 0; i < drawingCount; i++) {
            drawViews.add(collageViews.get(i));
        }
        drawViews.add(drawViews.size(), drawView);
        drawingCount++;
        return drawViews;
    }

    public void showDeleteDialog() {
        // Deleting is refused while the first grid entry holds only one tile.
        if (collageView.cellGrid.get(0).tiles.length == 1) {
            Toast toast = Toast.makeText(context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            e.b.k.a.a_2 builder = new e.b.k.a.a_2(context);
            builder.a(R.string.delete_image_message);
            builder.a(true);
            builder.b(this.getString(R.string.positive_dialog_button), new CollageArtActivity.ResetClickListener());
            builder.a(this.getString(R.string.negative_dialog_button), new CollageArtActivity.CancelClickListener());
            actionBar = builder.a();
            actionBar.show();
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs only on the positive button. It clears the selected state that was set on the
            // delete button before the dialog opened.
            CollageView.applyPieces(collageView, collageView.activeCell, canvasPadding, canvasPadding);
            CollageArtActivity.getDeleteButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Cancel leaves the collage unchanged.
     */
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * connect() returns before the scanner is ready, so the scan starts only in
         * onMediaScannerConnected.
         */
        public MediaScanner(Context context, File file, String mime) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String s, Uri u) {
            // Releases the scanner connection once the single file is scanned.
            scanner.disconnect();
        }
    }
}
