package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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
import art.luxury.widgets.textsticker.DecorateView;
import art.luxury.widgets.textview.TextViewMainFont;

import e.m.a.n_2;
import kit.media.editor.engine.ads.AdManager;
import kit.media.editor.engine.model.decor.DecorateItem;
import kit.media.editor.engine.model.effect.EffectParams;
import luxury.art.baby.photo.art.R;
import studio.core.adapter.AdapterCallbacks;
import studio.core.adapter.OverlayAdapter;
import studio.core.data.OverlayStore;
import studio.core.feature.base.listener.EditResultListener;
import studio.core.feature.motion.MotionFragment;
import app.overlay.editor.OverlayFragment;
import studio.core.feature.sticker.EraserView;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import studio.core.feature.sticker.StickerController;
import studio.core.feature.sticker.StickerView;
import studio.core.feature.text.TextController;
import app.ui.watermark.WatermarkAdapter;
import studio.core.fragment.BlurEffectManager;
import app.filter.ui.FilterFragment;
import studio.core.fragment.FrameImageFragment;
import app.filter.ui.StickerFragment;
import studio.core.ui.AppConfig;
import studio.core.ui.DialogUtils;
import studio.core.util.AppUtils;
import studio.core.util.DisplayUtils;
import studio.core.util.PhotoUtils;
import studio.core.view.state.InstanceStateHelper;

import java.io.File;
import java.util.List;

/**
 * Editing screen for one photo. It hosts the blur, motion, overlay, sticker, frame and watermark
 * tools, each shown as a fragment in its own container or as a child of a ViewFlipper panel.
 */
@TargetApi(13)
public class FrameEditorActivity extends e.m.a.c_2 implements ShopHostCallback {
	public RecyclerView frameRecycler;
	public ImageButton backButton;
	public FrameLayout canvasContainer;
	public LinearLayout moveModeLayout;
	public Bitmap originalBitmap;
	public FrameLayout fragmentContainer;
	public LinearLayout eraseModeLayout;
	public LinearLayout bottomPanel;
	public LinearLayout restoreModeLayout;
	public LinearLayout toolPanel;
	public ImageButton moveModeButton;
	public RelativeLayout rootLayout;
	public RelativeLayout canvasLayout;
	public ImageButton eraseModeButton;
	public Matrix imageMatrix;
	public ImageButton restoreModeButton;
	public Matrix savedMatrix;
	public Matrix tempMatrix;
	public Bundle intentExtras;
	public SeekBar alphaSeekBar;
	public LinearLayoutManager frameLayoutManager;
	public EraserView eraserView;
	public StickerView activeSticker;
	public RecyclerView stickerRecycler2;
	public BlurEraserView blurEraserView;
	public View overlayView;
	public boolean hasOverlays;
	public boolean hasLocalFrames;
	public Animation animation;
	public StickerController stickerController;
	public SeekBar blurSeekBar;
	public Button[] tabButtons;
	public FrameLayout stickerLayer;
	public FrameLayout bottomLayer;
	public InstanceStateHelper instanceStateHelper;
	public OverlayFragment brushController;
	public float ratio;
	public boolean openOverlayRequested;
	public ViewFlipper viewFlipper;
	public StickerFragment bottomToolBar;
	public ImageView previewImage;
	public BlurEffectManager blurEffectManager;
	public FilterFragment adjustFragment;
	public OverlayAdapter overlayAdapter;
	public List<ListItem> stickerList;
	public HorizontalScrollView toolScroller;
	public WaterMarkView watermarkView;
	public TextController textController;
	public int selectedIndex;
	public FrameImageFragment frameImageFragment;
	public MotionFragment blurEraserController;
	public float scale;
	public int canvasSize;
	public Bitmap resultBitmap;
	public Bitmap previewBitmap;
	public int frameStyle;
	public LinearLayout headerLayout;
	public int activeId;
	public EffectParams currentEffect;
	public SeekBar eraserSizeSeekBar;
	public LinearLayout footerLayout;
	public SeekBar eraserHardnessSeekBar;
	public Bitmap sourceBitmap;
	public TextView headerText;
	public AdapterCallbacks adapterCallbacks;
	public Bitmap defaultBitmap;
	public RecyclerView stickerRecycler;
	public String TAG = "Editor";
	public int spanCount = 4;
	public int maxItems = 5;
	public int minItems = 3;
	public e.m.a.c_2 hostActivity = this;
	/**
	 * Picks the source image for tools. 0 and 2 use originalBitmap when it is still usable, and
	 * any other value uses defaultBitmap. The default of 2 means the original is used unless this
	 * is changed.
	 */
	public int bitmapSource = 2;
	public boolean isBusy = false;
	public boolean isSaving = false;
	public boolean isEdited = false;
	public boolean autoCloseEditor = true;
	public boolean stickerPackRequested = false;
	public boolean pendingStickerPanel = false;
	/**
	 * Resource id of the last overlay chosen from the list; -1 until one is picked.
	 */
	public int lastIndex = -1;

	/**
	 * Renders the blur eraser result off the UI thread, then clears the sticker layer and hands
	 * the result back to blurEraserView.
	 */
	public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		public Bitmap doInBackground(Void... params) {
			// Runs on a worker thread, so renderBitmap must not touch views.
			return blurEraserView.renderBitmap();
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Hides what onPreExecute showed before the layers are cleared, so it is dismissed
			// even when no views are pending.
			getTextLayerController(FrameEditorActivity.this).dismiss();
			stickerLayer.removeAllViews();
			if(!getPendingViews(FrameEditorActivity.this).isEmpty()){
			    refreshEditor(FrameEditorActivity.this);
            }
			// The draft sticker is cleared only after removeAllViews, so nothing on screen still
			// refers to it.
			setDraftSticker(FrameEditorActivity.this, null);
			blurEraserView.setBlurEraserBitmap(bitmap);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			getTextLayerController(FrameEditorActivity.this).show();

		}
	}

	/**
	 * Scans a saved file so that it shows up in the media store.
	 */
	public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String path;
		public MediaScannerConnection connection;

		/**
		 * Connects at once. The scan itself waits for onMediaScannerConnected, because scanFile
		 * needs a live connection.
		 */
		public MediaScannerClient(Context context, File file, String type) {
			path = file.getAbsolutePath();
			(connection = new MediaScannerConnection(context, this)).connect();
		}

		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String scannedPath, Uri uri) {
			// Each client scans one file, so the connection is released as soon as that scan
			// reports back.
			connection.disconnect();
		}
	}

	/**
	 * Attached to the sticker layer, so every DecorateView added there stores the combined canvas
	 * matrix on its item each time a touch ends. Other child types are ignored.
	 */
	public class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parent, View child) {
			if (child instanceof DecorateView) {
				((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
					@Override
					public void onTouchUp(DecorateItem textTemplate) {
						Matrix matrix = FrameEditorActivity.this.getCombinedMatrix();
						textTemplate.setMatrix(matrix);
					}
				});
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {

		}
	}

	/**
	 * Shows the motion tool, reusing the fragment tagged "motion_fragment" if one exists. A null
	 * or recycled originalBitmap always falls back to defaultBitmap.
	 */
	public final void showMotionFragment() {
		FrameLayout fl = (FrameLayout) findViewById(R.id.motion_fragment_container);
		fl.bringToFront();
		blurEraserController = (MotionFragment) g().a("motion_fragment");

		if (blurEraserController == null) {
			blurEraserController = MotionFragment.newInstance();
			blurEraserController.setListener(blurEraserListener);
			// set bitmap for fragment
			if (originalBitmap == null || originalBitmap.isRecycled()) {
				blurEraserController.setSourceBitmap(defaultBitmap);
			} else {
				if (bitmapSource == 0 || bitmapSource == 2) {
					blurEraserController.setSourceBitmap(originalBitmap);
				} else {
					blurEraserController.setSourceBitmap(defaultBitmap);
				}
			}
			blurEraserController.m(getIntent().getExtras());
			n_2 ft = g().a();
			ft.a(R.id.motion_fragment_container, blurEraserController,
					"motion_fragment");
			ft.b();
		} else {
			// The listener is set again on a reused fragment, so results reach this activity's
			// blurEraserListener.
			blurEraserController.setListener(blurEraserListener);
			// set bitmap for fragment
			if (originalBitmap == null || originalBitmap.isRecycled()) {
				blurEraserController.setSourceBitmap(defaultBitmap);
			} else {
				if (bitmapSource == 0 || bitmapSource == 2) {
					blurEraserController.setSourceBitmap(originalBitmap);
				} else {
					blurEraserController.setSourceBitmap(defaultBitmap);
				}
			}
		}
	}

	/**
	 * The three mode buttons act as a radio group: 2 is move, 3 is erase and 4 is restore. The
	 * selected states update even when eraserView is null.
	 */
	public final void setupModeListeners() {
		backButton.setOnClickListener(v -> onBackPressed());

		moveModeLayout.setOnClickListener(v -> {
			if (eraserView != null) {
				eraserView.setMode(2);
			}
			// Cập nhật trạng thái visual
			moveModeButton.setSelected(true);
			eraseModeButton.setSelected(false);
			restoreModeButton.setSelected(false);
		});

		eraseModeLayout.setOnClickListener(v -> {
			if (eraserView != null) {
				eraserView.setMode(3);
			}
			// Cập nhật trạng thái visual
			moveModeButton.setSelected(false);
			restoreModeButton.setSelected(false);
			eraseModeButton.setSelected(true);
		});

		restoreModeLayout.setOnClickListener(v -> {
			moveModeButton.setSelected(false);
			restoreModeButton.setSelected(true);
			eraseModeButton.setSelected(false);
			if (eraserView != null) {
				eraserView.setMode(4);
			}

		});
	}

	public void showStickerShop() {
		// Looks the fragment up by tag before creating one, so repeated calls never add a second
		// shop fragment.
		if (bottomToolBar == null) {
			bottomToolBar = (StickerFragment) g().a("ShopFragmentTab");
			if (bottomToolBar == null) {
				bottomToolBar = StickerFragment.newInstance(getIntent().getExtras(), false);
				n_2 ft = g().a();
				ft.a(R.id.fml_sticker_shop_container, bottomToolBar, "ShopFragmentTab");
				ft.b();
			}
		}
	}

	/**
	 * Brush seek bars show a size and hardness preview only while the thumb is dragged. Progress
	 * changes are ignored until the undo/redo manager exists.
	 */
	public final void setupSeekBars() {

		eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				getBrushSizePaint(FrameEditorActivity.this).setShow(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (getUndoRedoManager(FrameEditorActivity.this) != null) {
					getBrushSizePaint(FrameEditorActivity.this).setShow(true);
					getBrushSizePaint(FrameEditorActivity.this)
							.setHardness(getUndoRedoManager(FrameEditorActivity.this).getHardness());
					getBrushSizePaint(FrameEditorActivity.this)
							.setSize(getUndoRedoManager(FrameEditorActivity.this).getSizeEraser());
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (getUndoRedoManager(FrameEditorActivity.this) != null) {
					getUndoRedoManager(FrameEditorActivity.this).setSizeEraser((int)
							interpolate(progress, 0.0F, getActiveSticker(FrameEditorActivity.this).contentView.getWidth() / 5));
					getLabelPrimary(FrameEditorActivity.this).setText("" + progress);
					// The preview paint gets the raw progress, while the eraser gets the
					// interpolated size.
					getBrushSizePaint(FrameEditorActivity.this).setSize(progress);
					// Persisted so the next session starts with the same brush values.
					AppUtils.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
				}
			}
		});

		eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				getBrushSizePaint(FrameEditorActivity.this).setShow(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (getUndoRedoManager(FrameEditorActivity.this) != null) {
					getBrushSizePaint(FrameEditorActivity.this).setShow(true);
					getBrushSizePaint(FrameEditorActivity.this)
							.setHardness(getUndoRedoManager(FrameEditorActivity.this).getHardness());
					getBrushSizePaint(FrameEditorActivity.this)
							.setSize(getUndoRedoManager(FrameEditorActivity.this).getSizeEraser());
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (getUndoRedoManager(FrameEditorActivity.this) != null) {
					getUndoRedoManager(FrameEditorActivity.this).setHardnessEraser(progress);
					getLabelSecondary(FrameEditorActivity.this).setText("" + progress);
					getBrushSizePaint(FrameEditorActivity.this).setHardness(progress);
					AppUtils.saveInt(FrameEditorActivity.this, "hardnessEraser", progress);
				}
			}
		});
		alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
		blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	public void showDiscardDialog() {
		DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard),
				true, true,
				(dialog, which) -> AdManager.runWithAd(this, () -> {
					PhotoUtils.cleanUp(this);
					finish();
				}));// discard image
	}

	/**
	 * Opens the blur effect panel.
	 */
	public final void openBlurEffect() {
		showPanel(10);
		Bitmap bitmap = defaultBitmap;
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			if (bitmapSource == 0 || bitmapSource == 2) {
				bitmap = originalBitmap;
			} else {
				bitmap = defaultBitmap;
			}
		}
		showBlurFragment("blur", bitmap, null);
		// -1 marks that no tool button is selected.
		selectedIndex = -1;
	}

	public final void resetEditor() {
		removeLayerViews();
		refreshBlur(false);
		isBusy = false;
		// The panel is switched only when it is not already showing child 10, so the selection is
		// kept when nothing changes.
		if (viewFlipper.getDisplayedChild() != 10) {
			showPanel(10);
			selectedIndex = -1;
		}

		if (bottomPanel.isShown() && activeSticker != null) {
			activeSticker.setViewSelected(false);
		}
	}

	/**
	 * Opens the Color Splash screen.
	 */
	public final void openColorSplash() {
		Bitmap bitmap = defaultBitmap;
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			if (bitmapSource == 0 || bitmapSource == 2) {
				bitmap = originalBitmap;
			} else {
				bitmap = defaultBitmap;
			}
		}
		showBlurFragment("colorSplash", bitmap, null);
	}

	/**
	 * init view containers
	 */
	public final void setupViewContainers() {
		stickerLayer = (FrameLayout) findViewById(R.id.sticker_view_container);
		// Order matters. bottomLayer is brought to front last, so the watermark layer ends up
		// above the sticker layer.
		stickerLayer.bringToFront();
		// Set before any sticker is added, so no DecorateView misses its touch-up listener.
		stickerLayer.setOnHierarchyChangeListener(new ChildHierarchyListener());
		bottomLayer = (FrameLayout) findViewById(R.id.watermark_view_container);
		bottomLayer.bringToFront();
	}

	/**
	 * Handles extras from the calling intent: shop items, preselected frames
	 * and overlays, and which tool to open first.
	 */
	public final void handleIntentExtras() {
		boolean isShopHandled = false;
		// When "shop" is true, the extras must carry "typeItem", because equals is called on it
		// directly.
		if (intentExtras.getBoolean("shop", false)) {
			String typeItem = intentExtras.getString("typeItem");
			if (typeItem.equals("background")) {
				// A zero delay still defers the selection until after the current message, once
				// the views are laid out.
				new Handler().postDelayed(() -> {
					selectFrameByName(intentExtras.getString("package"));
					applyFrameIndex(0);
				}, 0);

			} else if (typeItem.equals("frame")) {
				isShopHandled = true;
				frameImageFragment = (FrameImageFragment) g()
						.a("frameImageFragment");
				if (frameImageFragment == null || !frameImageFragment.isReady()) {
					showFrameImageFragment();
				}
				// The fragment is looked up again after 100 ms. If it is still not ready then, the
				// requested frame is not selected.
				new Handler().postDelayed(() -> {
					// get package
					String pack = intentExtras.getString("package");
					frameImageFragment = (FrameImageFragment) g()
							.a("frameImageFragment");
					if (frameImageFragment != null && frameImageFragment.isReady()) {
						frameImageFragment.selectFrame(pack);
						frameImageFragment.selectIndex(0);
					}
				}, 100);
				// sticker
			} else if (typeItem.equals("sticker")) {
				stickerPackRequested = true;

				// Deferred so the sticker pack opens after the initial panels are set up.
				new Handler().postDelayed(() -> openStickerPack(intentExtras.getString("package")), 50);
			}
		}
		if (frameStyle == -3) {
			new Handler().postDelayed(() -> {
				showPanel(1);
				selectedIndex = R.id.button_pip;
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
		// Only the first true flag in this chain opens a tool. Motion wins over PIP, then glitch,
		// splash, brush, crop and blur.
		if (openMotion) {
			resetPipSelection();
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
			showCropFragment();
			showStickerPanel();

		} else if (openBlur) {
			openBlurEffect();
		} else if (hasLocalFrames) {
			// A shop sticker request takes priority over the local frame panel.
			if (!stickerPackRequested) {
				showPanel(10);
				selectedIndex = -1;
				showFrameImageFragment();
			}
		} else {
			if (openOverlayRequested) {
				showOverlayFragment();
			} else if (stickerName == null || stickerName.equals("")) {
				int frameType = intentExtras
						.getInt("selectedFrameType", -1);
				int frameRes = intentExtras.getInt("selectedFrameRes",
						0);
				intentExtras.getString("selectedPackFrame", null);
				if (frameType == 0) {
					selectNextFrame(frameRes);
					showFrameOverlayPanel();
					if (frameType == 1) {
						activeId = -1;
					} else if (frameType == 0) {
						activeId = -2;
					}
				} else if (frameType == 2) {
					showFrameOverlayPanel();
				} else if (frameType == -2) {
					showPanel(10);
				}
			} else if (stickerName.equals("_default_overlay")) {
				// overlayAdapter is null when setupOverlayList found no overlays, so this branch
				// then does nothing.
				if (overlayAdapter != null) {
					showPanel(8);
					int stickerIndex = intentExtras.getInt(
							"selectedStickerPos", -1);
					// The position is bounds-checked against OverlayStore.items, so a stale or
					// negative index is ignored.
					if (stickerIndex >= 0) {
						if (OverlayStore.items != null
								&& OverlayStore.items.size() > stickerIndex) {
							ListItem sticker = OverlayStore.items
									.get(stickerIndex);
							adjustFragment.setOverlay(true, sticker.resId);
							adjustFragment.refresh();
							overlayAdapter
									.setSelectedPosition(stickerIndex);
							if (frameLayoutManager != null) {
								frameLayoutManager
										.h(stickerIndex);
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
		if (autoCloseEditor) {
			setLayoutMargins(0, 0, 0, 0);
		}
		if (AppConfig.isToolHintEnabled(this)) {
			LinearLayout tool_footer = (LinearLayout) findViewById(R.id.square_footer_inner_container);
			// briefly scroll the tool bar to hint that it can be scrolled
			if (hasOverlays) {
				// Scrolls by one tool width after 500 ms, then back to the start at 1500 ms. The
				// first child is used when overlays exist and the second otherwise.
				toolScroller.postDelayed(
						() -> toolScroller
								.scrollTo(
										tool_footer.getChildAt(0).getMeasuredWidth(),
										0), 500);
			} else {
				toolScroller.postDelayed(
						() -> toolScroller.scrollTo(
								tool_footer.getChildAt(1)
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
		// Returns early with overlayAdapter and frameLayoutManager left null when the store is
		// empty.
		hasOverlays = (OverlayStore.items != null && OverlayStore.items.size() > 0);
		if (!hasOverlays) {
			return;
		}
		Button button = (Button) findViewById(R.id.button_overlay);
		button.setVisibility(View.VISIBLE);
		final LinearLayout boxTransparent = (LinearLayout) findViewById(R.id.ll_editor_overlay_transparent);
		overlayAdapter = new OverlayAdapter(OverlayStore.items, this, R.layout.item_overlay_pattern);
		overlayAdapter.setSelectable(false);
		overlayAdapter.setShowBorder(false);
		// Position 0 is the "none" entry. Choosing it drops the overlay and hides the transparency
		// box.
		overlayAdapter.setHasNoneItem(true);
		overlayAdapter.setOnItemSelectedListener((item, position) -> {
			// Tapping the already selected item does nothing.
			if (overlayAdapter.getSelectedPosition() != position) {
				if (position == 0) {
					//reset overlay
					originalBitmap = null;
					View canvas = blurEraserView;
					if (canvas != null) {
						canvas.postInvalidate();
					}
					boxTransparent.setVisibility(View.GONE);
				} else {
					lastIndex = item.resId;
					adjustFragment.setOverlay(true, lastIndex);
					adjustFragment.refresh();
					boxTransparent.setVisibility(View.VISIBLE);
				}
				overlayAdapter.setSelectedPosition(position);
			}
		});
		frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		RecyclerView listOverlay = (RecyclerView) findViewById(R.id.rcv_overlay_list);
		listOverlay.setLayoutManager(frameLayoutManager);
		listOverlay.setAdapter(overlayAdapter);

		SeekBar skbTransparent = (SeekBar) findViewById(R.id.skb_overlay_transparent);
		DisplayUtils.tintSeekBar(this, skbTransparent);
		skbTransparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Opacity is applied only when the drag ends, not on each progress change.
				int overlayOpacity = seekBar.getProgress();
				getFrameAdapter(FrameEditorActivity.this).setOpacity(overlayOpacity);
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

	public void applyStickerLayer() {
		blurEffectManager.apply(defaultBitmap, currentEffect);
		setFragmentVisible(true);
	}

	/**
	 * setup watermark list
	 */
	public final void setupWatermarkList() {
		WatermarkAdapter adapter = new WatermarkAdapter(stickerList,
				this, R.layout.item_watermark);
		adapter.setSelectable(true);
		adapter.setShowTitle(false);
		adapter.setShowBorder(false);
		// Starts with the first watermark selected. Tapping an item hides the watermark view, and
		// tapping overlayView clears the selection and shows it.
		adapter.setSelectedPosition(0);
		adapter.setOnItemSelectedListener(new OverlayAdapter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ListItem item, int pos) {
				adapter.setSelectedPosition(pos);
				getWatermarkView(FrameEditorActivity.this).setVisible(false);
			}
		});
		stickerRecycler2.setAdapter(adapter);
		stickerRecycler2.setItemAnimator(new e.t.c.c_2());
		saveCurrentBitmap();
		overlayView.setOnClickListener(v -> {
			adapter.setSelectedPosition(-1);
			watermarkView.show();
		});
	}

	/**
	 * Shows Overlay panel - add static overlay on image
	 */
	public final void showOverlayFragment() {
		// Shows the overlay tool, reusing the fragment tagged "overlayFragment". The listener and
		// source bitmap are set only when the fragment is created here.
		FrameLayout fl = (FrameLayout) findViewById(R.id.blur_fragment_container);
		fl.bringToFront();
		brushController = (OverlayFragment) g().a(
				"overlayFragment");
		if (brushController == null) {
			brushController = new OverlayFragment();
			brushController.setSourceBitmap(defaultBitmap);
			brushController.setOpenOverlay(openOverlayRequested);
			brushController.setListener(new EditResultListener() {

				@Override
				public void onDismiss(boolean isBackPressed) {
					n_2 ft = g().a();
					ft.d(getBrushController(FrameEditorActivity.this));
					ft.a();
				}

				@Override
				public void onBitmapReady(Bitmap bitmap) {
					// The result is applied to the canvas before the fragment is removed.
					applyBitmapToCanvas(FrameEditorActivity.this, bitmap);
					n_2 ft = g().a();
					ft.d(getBrushController(FrameEditorActivity.this));
					ft.a();
				}
			});
		}
		n_2 ft = g().a();
		// Replaces whatever is in the blur container instead of stacking another fragment on it.
		ft.b(R.id.blur_fragment_container, brushController,
				"overlayFragment");
		ft.a();
	}

	public final void showStickerHeader() {
		// Does nothing unless autoCloseEditor is set.
		if (!autoCloseEditor) {
			return;
		}
		hideBottomPanels();
		((ImageButton) findViewById(R.id.button_save_pip_image))
				.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_done));
		((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
		toggleWatermark();
	}

}
