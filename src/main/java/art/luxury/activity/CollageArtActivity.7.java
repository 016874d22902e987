package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import collage.core.ads.AdManager;
import collage.core.base.CollageLayout;
import collage.core.editor.crop.CropFragment;
import app.shop.model.ShopHostCallback;
import collage.core.editor.tools.StickerController;
import collage.core.image.CollageBitmapHolder;
import collage.core.sticker.layer.StickerLayer;
import collage.core.sticker.state.InstanceStateHelper;
import grid.collage.lib.core.piece.effect.EffectParams;
import grid.collage.lib.core.piece.layout.CollageLayoutFactory;
import grid.collage.lib.core.piece.layout.PieceLink;
import grid.collage.lib.core.piece.model.CellItem;
import grid.collage.lib.core.piece.model.DrawPiece;
import grid.collage.lib.core.piece.model.PageItem;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements ShopHostCallback, View.OnClickListener {
	public static boolean defaultCellFlag = false;
	public OverlayView overlayView;
	public Animation fadeAnimation;
	public AdManager adManager;
	public StickerController stickerController;
	public Button[] tabButtons;
	public FrameLayout contentFrame;
	public Bitmap[] mImages;
	public InstanceStateHelper stateHelper;
	public float topBarHeight;
	public float bottomBarHeight;
	public ViewFlipper viewFlipper;
	public CollageLayout collageLayout;
	public int screenWidth;
	public RecyclerView mainRecyclerView;
	public CollageView drawView;
	public LinearLayout bottomLayout;
	public int currentPosition;
	public CropFragment cropFragment;
	public int screenHeight;
	public StickerLayer sticker;
	public Button stickerArrowLeft;
	public RelativeLayout mainLayout;
	public Button stickerArrowRight;
	public NinePatchDrawable frameDrawable;
	public Button toggleButton;
	public EffectParams[] filteredBitmaps;
	public CollageBitmapHolder bitmapHolder;
	public RecyclerView extraRecyclerView;
	public SeekBar cascadeSize;
	public SeekBar quality;
	public SeekBar radiusSeekBar;
	public SeekBar defineSize;
	public FrameLayout posterFrame;
	public SeekBar shadowDetectionLimit;
	public View headerView;
	public View footerView;
	public View dividerView;
	public View overlayPanel;
	public SeekBar sizeSeekBar;
	public Animation inAnimation;
	public TextView titleText;
	public ImageView previewImage;
	public Animation outAnimation;
	public int selectedIndex = -1;
	public ArrayList<OverlayView> overlayViews = new ArrayList<>();
	public boolean isEdited = false;
	public Paint mainPaint = new Paint();
	public int modeIndex = 11;
	public e.m.a.c_2 activityRef = this;
	public boolean pendingRestore = false;
	public int blurLevel = 14;
	public Bitmap cellMaskBitmap = null;
	public Bitmap cellOverlayBitmap = null;
	public Context context = this;
	public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
	public boolean busy = false;
	public Matrix matrix = new Matrix();
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
	public float ratioWidth = 1.0F;
	public float ratioHeight = 1.0F;
	public boolean isLoaded = false;
	public int stickerContainerId = luxury.art.baby.photo.art.R.id.sticker_grid_fragment_container;
	public boolean showingSticker = false;
	public int textContainerId = luxury.art.baby.photo.art.R.id.collage_text_view_fragment_container;
	public int lastPosition = -1;

	/**
	 * Reloads the selected piece at screenWidth on both sides and clears the toggle button's
	 * selected state.
	 */
	public class ResetPieceClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CollageArtActivity activity = CollageArtActivity.this;
			CollageView view = activity.drawView;
			int selected = view.selectedPieceIndex;
			int size = activity.screenWidth;
			CollageView.accessReloadPiece(view, selected, size, size);
			CollageArtActivity.getToggleButton(CollageArtActivity.this).setSelected(false);
		}
	}

	public class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	/**
	 * Draws the collage pages. cellGrid, areas and pieces hold one entry per layout page, in the
	 * same order.
	 */
	public class CollageView extends View {
		public RectF boundsRect;
		public int touchMode;
		public float lastTouchX;
		public float lastTouchY;
		public Bitmap[] thumbBitmaps;
		public int offsetX;
		public int offsetY;
		public boolean moved;
		public Bitmap backgroundBitmap;

		public class TapListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				CollageView view = CollageView.this;
				if (!view.isLocked) {
					CollageView.accessHandlePivot(CollageArtActivity.this.drawView, event.getX(), event.getY(), false);
				}
				CollageView current = CollageArtActivity.this.drawView;
				// A negative page means none is shown. Returning false leaves the event unconsumed
				// and skips the rotation.
				if (current.currentPage < 0) {
					return false;
				}
				CollageView.accessRotateTile(current, 1);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				CollageView view = CollageView.this;
				if (!view.isLocked) {
					CollageView.accessHandlePivot(CollageArtActivity.this.drawView, event.getX(), event.getY(), true);
				}
				return true;
			}
		}
		public Matrix savedMatrix;
		public int borderStep = 5;
		public float minScale = 0.1F;
		public RectF dirtyRect = new RectF();
		public int halfCount;
		public int offsetNumber;
		public int animationStep;
		public int animationDelay;
		public int maxIndex;
		public Runnable updateRunnable;
		public int state;
		public RectF selectionRect;
		public Rect clipRect;
		public Paint paint;
		public RectF cropRect;
		public int quarterCount;
		public float pivotX;
		public float pivotY;
		public RectF[] quarterRects;
		public float cornerRadius;
		public int currentPage;
		public RectF tempRect;
		public float rotation;
		public int touchSlop;
		public Matrix baseMatrix;
		public boolean isDragging;
		public boolean isLocked;
		public RectF pieceBounds;
		public Paint borderPaint;
		public ArrayList<DrawPiece> pieces;
		public int swapIndex;
		public float currentScale;
		public Matrix tempMatrix;
		public float[] matrixValues;
		public int touchCount;
		public boolean isScaling;
		public float startAngle;
		public Paint bitmapPaint;
		public Paint linePaint;
		public Paint shadowPaint;
		public Paint loadingPaint;
		public float handleSize;
		public Rect srcRect;
		public RectF dstRect;
		public StickerLayer.TouchCallback touchCallback;
		public int selectedPieceIndex;
		public List<PageItem> cellGrid;
		public Matrix zoomMatrix;
		public float lastScale;
		public ArrayList<Float> areas;
		public float lastRotation;
		public long lastTime;
		public float[] savedValues;
		public float[] rotationValues;
		public int stepCount;
		public float widthFactor;
		public float heightFactor;
		public PointF midPoint;
		public int pointerCount;
		public float lastDistance;
		public int viewWidth;
		public int viewHeight;
		public Paint redPaint;
		public RectF topLeftRect;
		public RectF topRightRect;
		public RectF bottomLeftRect;
		public RectF bottomRightRect;
		public GestureDetectorCompat gestureDetector;
		public ScaleGestureDetector scaleDetector;
		public Bitmap moveButtonBitmap;

		@SuppressLint("NewApi")
		public CollageView(Context context, int width, int height) {
			super(context);
			// maxIndex is still 0 here, so halfCount starts at 1
			halfCount = maxIndex / 2 + 1;
			offsetNumber = 0;
			animationStep = 0;
			animationDelay = 50;
			maxIndex = 31;
			updateRunnable = new UpdateRunnable();
			state = 0;
			selectionRect = new RectF();
			clipRect = new Rect();
			paint = new Paint(1);
			cropRect = new RectF();
			quarterCount = 4;
			pivotX = 120.0F;
			pivotY = 120.0F;
			quarterRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
			cornerRadius = 0.0F;
			currentPage = 0;
			tempRect = new RectF();
			rotation = 0.0F;
			touchSlop = 10;
			baseMatrix = new Matrix();
			isDragging = false;
			isLocked = false;
			pieceBounds = new RectF();
			borderPaint = new Paint(1);
			pieces = new ArrayList<>();
			new PointF();
			swapIndex = -1;
			currentScale = 1.0F;
			tempMatrix = new Matrix();
			matrixValues = new float[9];
			touchCount = 0;
			isScaling = false;
			startAngle = 0.0F;
			bitmapPaint = new Paint();
			linePaint = new Paint(1);
			this.shadowPaint = new Paint(1);
			loadingPaint = new Paint(1);
			handleSize = 45.0F;
			srcRect = new Rect();
			dstRect = new RectF();
			touchCallback = new StickerCallback();
			selectedPieceIndex = -1;
			cellGrid = new ArrayList<>();
			zoomMatrix = new Matrix();
			lastScale = 1.0F;
			areas = new ArrayList<>();
			lastRotation = 0.0F;
			new Matrix();
			lastTime = System.nanoTime();
			new Matrix();
			savedValues = new float[9];
			rotationValues = new float[9];
			stepCount = 0;
			widthFactor = 1.0F;
			heightFactor = 1.0F;
			midPoint = new PointF();
			pointerCount = 0;
			lastDistance = 0.0F;
			paint.setColor(ContextCompat.getColor(context, luxury.art.baby.photo.art.R.color.red_main));
			paint.setStyle(Paint.Style.STROKE);
			this.viewWidth = width;
			this.viewHeight = height;
			// Stroke and handle sizes scale with the view width. At 1080 the stroke is 7.5, the
			// handle about 37.2 and the border 4.5.
			paint.setStrokeWidth(width / 144.0F);
			handleSize = this.viewWidth / 29.0F;
			redPaint = new Paint();
			redPaint.setColor(-65536);
			baseMatrix.reset();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, luxury.art.baby.photo.art.R.color.black_30));
			borderPaint.setStrokeWidth(this.viewWidth / 240.0F);

			// split the view into four quarters
			float left = width * 0;
			float fullWidth = width;
			float fullHeight = height;
			float midX = fullWidth * 0.5F;
			float midY = 0.5F * fullHeight;
			float right = fullWidth * 1.0F;
			float bottom = fullHeight * 1.0F;
			topLeftRect = new RectF(left, height * 0, midX, midY);
			topRightRect = new RectF(midX, 0.0F * fullHeight, right, midY);
			bottomLeftRect = new RectF(left, midY, midX, bottom);
			bottomRightRect = new RectF(midX, midY, right, bottom);

			Path path1 = new Path();
			Path path2 = new Path();
			Path path3 = new Path();
			Path path4 = new Path();
			path1.addRect(topLeftRect, Path.Direction.CCW);
			path2.addRect(topRightRect, Path.Direction.CCW);
			path3.addRect(bottomLeftRect, Path.Direction.CCW);
			path4.addRect(bottomRightRect, Path.Direction.CCW);

			gestureDetector = new GestureDetectorCompat(context, new TapListener());
			scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
			CollageArtActivity.setSticker(CollageArtActivity.this, new StickerLayer(touchCallback));

			// Must run before buildPieces, which passes offsetX and offsetY into every cell.
			centerLayout();

			loadingPaint = new Paint(1);
			loadingPaint.setColor(-1);
			buildPieces(CollageArtActivity.this.mImages.length, width, height);

			linePaint.setColor(ContextCompat.getColor(CollageArtActivity.this, luxury.art.baby.photo.art.R.color.main_background));
			// The restore flag is cleared only after a live, unrecycled bitmap was applied.
			// Otherwise it stays set for the next view.
			if (CollageArtActivity.this.pendingRestore) {
				CollageBitmapHolder holder = CollageArtActivity.this.bitmapHolder;
				if (holder != null) {
					Bitmap bitmap = holder.bitmap;
					if (bitmap != null && !bitmap.isRecycled()) {
						refreshBitmap(CollageArtActivity.getTextDefaultSize(CollageArtActivity.this), false);
						state = 1;
						invalidate();
						CollageArtActivity.this.pendingRestore = false;
					}
				}
			}

			moveButtonBitmap = BitmapFactory.decodeResource(getResources(), luxury.art.baby.photo.art.R.drawable.bg_button_move);
		}

		public static int accessRotateTile(CollageView view, int index) {
			return view.rotateTile(index);
		}

		public static String accessPieceLabel(CollageView view, int first, int second) {
			return view.getPieceLabel(first, second);
		}

		public static void accessResetPieces(CollageView view) {
			view.resetPieces();
		}

		public static void accessSetCornerRadius(CollageView view, float radius) {
			view.setCornerRadius(radius);
		}

		public static void accessHandlePivot(CollageView view, float x, float y, boolean singleTap) {
			view.handlePivot(x, y, singleTap);
		}

		public static void accessSetSpace(CollageView view, int index, float value, boolean shouldScale) {
			view.setSpace(index, value, shouldScale);
		}

		public static void accessReloadPiece(CollageView view, int index, int width, int height) {
			view.reloadPiece(index, width, height);
		}

		public static void accessApplyZoomMatrix(CollageView view, int index, Matrix matrix, int progress, boolean isBackground) {
			view.applyZoomMatrix(index, matrix, progress, isBackground);
		}

		public static void accessMovePiece(CollageView view, int first, int second) {
			view.movePiece(first, second);
		}

		public static void accessUpdatePiece(CollageView view, int first, int second) {
			view.updatePiece(first, second);
		}

		/**
		 * Returns the shrink factor for a spacing value on page index. Unscaled it is linear, so
		 * 20 gives 0.9. Scaled it reduces to size / (size + v), where v grows with the page's
		 * smallest cell area. Value 10, area 500 and size 1000 give v 20 and 1000 / 1020, about
		 * 0.98. index must be a valid entry in areas.
		 */
		public float computeScale(int index, float value, boolean shouldScale) {
			if (!shouldScale) {
				return 1.0F - value / 200.0F;
			}
			float v = value * 2.0F * (areas.get(index).floatValue() / 500.0F);
			int size = CollageArtActivity.this.screenWidth;
			return (size - size * v / (size + v)) / size;
		}

		/**
		 * Angle from the first two matrix values, converted to degrees by 180/π and rounded to a
		 * whole degree.
		 */
		public float extractRotation(Matrix matrix) {
			matrix.getValues(rotationValues);
			float[] values = rotationValues;
			return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
		}

		/**
		 * Smallest cell area on a page. The array must have at least one element and no null
		 * entries.
		 */
		public float minArea(CellItem[] cells) {
			float min = cells[0].getArea();
			for (CellItem cell : cells) {
				float area = cell.getArea();
				if (area < min) {
					min = area;
				}
			}
			return min;
		}

		/**
		 * halfCount stays 1 from the constructor, so only index 0 counts up from the start and
		 * every other index counts back from maxIndex. With maxIndex 31 and offsetNumber 0, index
		 * 0 gives 0 and index 1 gives 60.
		 */
		public int cellOffset(int index) {
			int distance = index >= halfCount ? maxIndex - index : index;
			return offsetNumber + Math.round(distance * 2);
		}

		/**
		 * Centers the layout horizontally in the screen width and vertically between the top and
		 * bottom bars, with both sides scaled from screenWidth. For screenWidth 1080, screenHeight
		 * 1920, bars 100 and 200, and aspect 1 by 0.5, offsetX is 0 and offsetY is 100 + (1920 -
		 * 200 - 540) / 2 = 690.
		 */
		public final void centerLayout() {
			PointF aspect = getAspect();
			CollageArtActivity activity = CollageArtActivity.this;
			int size = activity.screenWidth;
			offsetX = (int) ((size - aspect.x * size) / 2.0F);
			offsetY = (int) (activity.topBarHeight + (activity.screenHeight - activity.bottomBarHeight - aspect.y * size) / 2.0F);
		}

		/**
		 * Only the current page's cells get the new corner effect. Other pages keep theirs until
		 * they are current and this is called again. postInvalidate allows calling this off the UI
		 * thread.
		 */
		public final void setCornerRadius(float radius) {
			cornerRadius = radius;
			CornerPathEffect effect = new CornerPathEffect(radius);
			CellItem[] cells = cellGrid.get(currentPage).cells;
			for (CellItem cell : cells) {
				cell.setPathEffect(effect);
			}
			postInvalidate();
		}

		/**
		 * Finds the largest rectangle with the ratioWidth:ratioHeight aspect that fits in the
		 * cell, centered and relative to the cell's origin, and stores it in clipRect. A 400 by
		 * 300 cell at 1:1 gives (50, 0, 350, 300).
		 */
		public void fitRect(float cellWidth, float cellHeight) {
			CollageArtActivity activity = CollageArtActivity.this;
			float ratioHeight = activity.ratioHeight;
			float ratioWidth = activity.ratioWidth;
			float fittedHeight;
			float fittedWidth;
			if (ratioHeight * cellWidth / ratioWidth < cellHeight) {
				fittedHeight = ratioHeight * cellWidth / ratioWidth;
				fittedWidth = cellWidth;
			} else {
				fittedWidth = ratioWidth * cellHeight / ratioHeight;
				fittedHeight = cellHeight;
			}
			int h = (int) ((cellWidth - fittedWidth) / 2.0F);
			int v = (int) ((cellHeight - fittedHeight) / 2.0F);
			clipRect.set(h, v, (int) (h + fittedWidth), (int) (v + fittedHeight));
		}

		/**
		 * While busy, taps select a tile. Otherwise they go to the regular touch handling.
		 */
		public final void handlePivot(float x, float y, boolean singleTap) {
			if (CollageArtActivity.this.busy) {
				selectTileAt(x, y, singleTap);
			} else {
				handleTouch(x, y, singleTap);
			}
		}

		/**
		 * Builds one DrawPiece per page, in cellGrid order. areas must already hold an entry for
		 * every page, as buildPieces leaves it. The point lists hold the cells' own PointF
		 * objects, not copies.
		 */
		public void rebuildPieces(int width, int height) {
			if (pieces == null) {
				pieces = new ArrayList<>();
			}
			pieces.clear();
			for (int i = 0; i < cellGrid.size(); i++) {
				PageItem page = cellGrid.get(i);
				ArrayList<ArrayList<PointF>> piecePts = new ArrayList<>();
				for (int j = 0; j < page.cells.length; j++) {
					piecePts.add(new ArrayList<PointF>());
					for (PointF p : page.cells[j].points) {
						piecePts.get(j).add(p);
					}
				}
				DrawPiece piece = new DrawPiece(CollageArtActivity.this, piecePts, width, height, cellGrid.get(i).extra);
				piece.layout();
				// A piece's scale is half its page's smallest cell area.
				piece.scale = areas.get(i).floatValue() / 2.0F;
				pieces.add(piece);
			}
		}

		/**
		 * Rebuilds every layout page for count images. The factory is given width twice, so the
		 * layouts are square. count must not exceed mImages.length or the cell array size taken
		 * from the first layout. Fills cellGrid and areas in step, one entry per page.
		 */
		public final void buildPieces(int count, int width, int height) {
			cellGrid.clear();
			areas.clear();
			CollageArtActivity activity = CollageArtActivity.this;
			CollageLayoutFactory factory = CollageLayoutFactory.create(activity, count, width, width, activity.busy);
			int size = factory.layouts.get(0).pointLists.size();
			for (int page = 0; page < factory.layouts.size(); page++) {
				// Only the first count slots are filled.
				CellItem[] cells = new CellItem[size];
				for (int index = 0; index < count; index++) {
					int target = -1;
					boolean linked;
					if (factory.layouts.get(page).links != null && !factory.layouts.get(page).links.isEmpty()) {
						linked = false;
						// There is no break, so if several links name the same index, the last
						// one's target is used.
						for (PieceLink link : factory.layouts.get(page).links) {
							if (index == link.index) {
								target = link.target;
								linked = true;
							}
						}
					} else {
						linked = false;
						target = -1;
					}
					if (linked) {
						PointF[] points = factory.layouts.get(page).pointLists.get(index);
						CollageArtActivity current = CollageArtActivity.this;
						Bitmap bitmap = current.mImages[index];
						boolean special = factory.layouts.get(page).isSpecial();
						cells[index] = new CellItem(points, bitmap, null, this.offsetX, this.offsetY, current.busy, index, false,
								current.cellMaskBitmap, current.cellOverlayBitmap, this.viewWidth, special,
								target, width, width, CollageArtActivity.defaultCellFlag);
						CollageArtActivity owner = CollageArtActivity.this;
						if (owner.busy) {
							cells[index].setFrameDrawable(owner.frameDrawable);
						}
					} else {
						// The layout's main cell gets weight 4, all others 1.
						int weight = index == factory.layouts.get(page).getMainIndex() ? 4 : 1;
						PointF[] points = factory.layouts.get(page).pointLists.get(index);
						Bitmap bitmap = CollageArtActivity.this.mImages[index];
						int[] neighbors = factory.layouts.get(page).getNeighbors(index);
						CollageArtActivity current = CollageArtActivity.this;
						boolean special = factory.layouts.get(page).isSpecial();
						cells[index] = new CellItem(points, bitmap, neighbors, this.offsetX, this.offsetY, current.busy, index, false,
								current.cellMaskBitmap, current.cellOverlayBitmap, this.viewWidth, weight,
								special, width, width, CollageArtActivity.defaultCellFlag);
						CollageArtActivity owner = CollageArtActivity.this;
						if (owner.busy) {
							cells[index].setFrameDrawable(owner.frameDrawable);
						}
					}
				}
				areas.add(Float.valueOf(minArea(cells)));
				PageItem pageItem = new PageItem(cells);
				pageItem.extra = factory.layouts.get(page).extra;
				pageItem.setMainIndex(factory.layouts.get(page).getMainIndex());
				cellGrid.add(pageItem);
			}
			CollageArtActivity current = CollageArtActivity.this;
			// Default spacing and zoom apply only when not busy. With several images every page
			// gets the default space and page 0 gets a background zoom. A single image gets the
			// zoom without the background flag.
			if (!current.busy) {
				if (count != 1) {
					for (int page = 0; page < cellGrid.size(); page++) {
						setSpace(page, getResources().getInteger(luxury.art.baby.photo.art.R.integer.default_space_value), false);
					}
					applyZoomMatrix(0, zoomMatrix, getResources().getInteger(luxury.art.baby.photo.art.R.integer.default_ssize_value), true);
				} else if (current.mImages.length == 1) {
					applyZoomMatrix(0, zoomMatrix, getResources().getInteger(luxury.art.baby.photo.art.R.integer.default_ssize_value), false);
				}
			}
			if (!CollageArtActivity.this.busy) {
				float fullWidth = width;
				// Pieces use width for both sides, scaled by widthFactor and heightFactor.
				rebuildPieces((int) (widthFactor * fullWidth), (int) (fullWidth * heightFactor));
			}
		}

		public void drawPieces(int left, int top, int right, int bottom) {
			int selected = this.selectedPieceIndex;
			// selectedPieceIndex indexes mImages, the cells of page 0 and filteredBitmaps alike,
			// so it must be valid for all three. -1 means nothing is selected and nothing is
			// drawn.
			if (selected >= 0) {
				Bitmap bitmap = CollageArtActivity.this.mImages[selected];
				// the cell holds another bitmap than the source image
				boolean changed = bitmap != cellGrid.get(0).cells[this.selectedPieceIndex].getBitmap();
				boolean isRevert = false;
				// When the cell holds a different bitmap, the source is applied first. The cell's
				// resulting bitmap is then applied again with the revert flag set.
				if (changed) {
					cropAndApply(left, top, right, bottom, bitmap, false, false);
					bitmap = cellGrid.get(0).cells[this.selectedPieceIndex].getBitmap();
					isRevert = true;
				}
				cropAndApply(left, top, right, bottom, bitmap, isRevert, true);
				if (changed) {
					EffectParams[] filtered = CollageArtActivity.this.filteredBitmaps;
					if (filtered != null) {
						int index = this.selectedPieceIndex;
						if (filtered[index] != null) {
							// The piece's effect entry gets the next value from the shared counter
							// as its seed each time its bitmap is re-applied.
							filtered[index].setSeed(EffectParams.counter.getAndIncrement());
						}
					}
				}
				invalidate();
			}
		}
	}
}
