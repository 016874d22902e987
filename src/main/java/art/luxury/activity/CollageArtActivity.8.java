package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import base.ui.activity.HostActivity;
import collage.app.editor.layer.StickerLayer;
import collage.app.editor.text.InstanceStateHelper;
import collage.app.editor.text.TextData;
import collage.app.editor.text.TextStickerView;
import collage.app.feature.crop.CropFragment;
import app.shop.model.ShopHostCallback;
import collage.app.feature.sticker.StickerData;
import collage.app.feature.sticker.StickerView;
import collage.app.image.CollageBitmapHolder;
import collage.app.util.DisplayUtils;
import photo.collage.kit.layout.grid.model.CellData;
import photo.collage.kit.layout.grid.model.CellItem;
import photo.collage.kit.layout.grid.model.PageItem;
import photo.collage.kit.layout.grid.util.BitmapUtils;
import photo.collage.kit.layout.grid.util.storage.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends HostActivity implements
		ShopHostCallback, View.OnClickListener {
	/**
	 * This is static, so the lock is shared by every instance of this activity and read by the
	 * cell updates.
	 */
	public static boolean isGridLocked = false;

	public Animation fadeInAnimation;
	public FrameLayout stickerContainer;
	public Bitmap[] bitmaps;
	public InstanceStateHelper dialogHelper;
	public float scaleX, scaleY;
	public int canvasPadding;
	public CollageView collageView;
	public ViewGroup contextMenu;
	public CropFragment bitmapCache;
	public StickerLayer photoOverlay;

	public Button rotateButton, flipButton, doneButton, cancelButton,
			cancelButton3;
	public RelativeLayout cropMenu, bottomBar;

	private NinePatchDrawable borderDrawable;

	public CollageBitmapHolder bitmapHolder;
	public Button[] colorButtons;
	public RecyclerView filterList;
	public SeekBar rotationSeekBar;
	public View controlsView, overlayView, dividerView;
	public TextView titleText;
	public ImageView previewImage;
	public Animation fadeAnimation;

	public ArrayList<CollageItemView> collageViews = new ArrayList<CollageItemView>();
	public Paint paint = new Paint();

	public Bitmap currentBitmap = null;
	public Context context = this;
	public boolean busy = false;
	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
	public float minScale = 1.0f;
	public boolean toggled = false;
	public boolean isLoaded = false;

	public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String path;
		public MediaScannerConnection connection;

		public MediaScannerClient(Context context, File file, String type) {
			path = file.getAbsolutePath();
			(connection = new MediaScannerConnection(context, this)).connect();
		}

		@Override
		public void onMediaScannerConnected() {
			// Scanning can start only once the connection is up.
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String scannedPath, Uri uri) {
			// Disconnecting after the scan releases the scanner service.
			connection.disconnect();
		}
	}

	public class CollageView extends View {

		public int activeIndex;
		public float downX;
		public float downY;
		public int cellWidth;
		public int cellHeight2;
		public boolean isAnimating;
		public Bitmap overlayBitmap;
		public Bitmap background;
		public int lastSelected;
		public BitmapUtils bitmapProcessor;
		public int borderWidth = 5;
		public float minScale = 0.1f;
		public RectF tempRect = new RectF();
		public int layoutMode;
		public RectF dirtyRect;
		public Rect clipRect;
		public int cellCount2;
		public RectF[] cellRects;
		public int selectedIndex;
		public Matrix baseMatrix;
		public ArrayList<CellData> pageItems;
		public float lastValue;
		public float[] matrixValues;
		public float gapScale;
		public Paint bitmapPaint;
		public Paint framePaint;
		public Paint gridPaint;
		public StickerLayer.TouchListener listener;
		public int activeCell;
		public List<PageItem> cellGrid;
		public float zoom;
		public ArrayList<Float> areas;
		public float[] floatBuffer;
		public int mode;
		public float fitWidth;
		public float fitHeight;
		public int savedIndex;
		public int rightEdge;
		public Paint circleFillPaint;
		public RectF bounds;
		public RectF clipRect2;
		public ScaleGestureDetector scaleDetector;

		public class TapListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(!isLocked) {
					float x = e.getX();
					float y = e.getY();
					applyPivotTouch(CollageArtActivity.this.collageView, x, y, false);
				}

				CollageView view = CollageArtActivity.this.collageView;

				// Without a selected page the double tap is not consumed.
				if(view.selectedIndex < 0)
					return false;

				computeIndex(view, 1);
				return true;
			}

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if(!isLocked)
				{
					float x = e.getX();
					float y = e.getY();
					applyPivotTouch(CollageArtActivity.this.collageView, x, y, true);
				}
				return true;
			}
		}

		public void cropAndApply(int cropX, int cropY, int sizeX, int sizeY,
                                  final Bitmap input, boolean isPreview, boolean forceCrop) {
			int maxWidth = input.getWidth();
			int maxHeight = input.getHeight();
			if (sizeX > maxWidth)
				sizeX = maxWidth;
			if (sizeY > maxHeight)
				sizeY = maxHeight;

			// sizeX and sizeY act as right and bottom edges, not widths. With cropX 100, sizeX 500
			// and a 400 px wide input, sizeX is clamped to 400 and the crop is 300 px wide. An
			// empty or inverted region leaves everything unchanged.
			int diffX = sizeX - cropX;
			int diffY = sizeY - cropY;
			if (diffX > 0 && diffY > 0) {
				final Bitmap output;
				if (Build.VERSION.SDK_INT < 12)
					output = BitmapUtils
							.cropBitmap(input, cropX, cropY, diffX, diffY, false);
				else
					output = Bitmap.createBitmap(input, cropX, cropY, diffX, diffY);

				// createBitmap can return the input itself when the region covers all of it, so
				// the input is recycled only when a new bitmap came back.
				if (input != output)
					input.recycle();
				// A preview crop leaves the stored source bitmap for the cell untouched.
				if (!isPreview)
					bitmaps[activeCell] = output;

				if (forceCrop) {
					// The same cell index is updated on every page, so all pages show the cropped
					// bitmap.
					for (int i = 0; i < cellGrid.size(); i++) {
						cellGrid.get(i).cells[activeCell].setBitmap(output, false, isGridLocked);

						if(busy) cellGrid.get(i).cells[activeCell].refresh();
					}
				}
			}
		}

		public void setTexture(int paletteIndex, Bitmap bmp) {
			if (gridPaint == null) {
				gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				gridPaint.setColor(-1);
			}

			// Index -1 drops any texture and paints plain white, since color -1 is opaque white.
			if (paletteIndex == -1) {
				gridPaint.setShader(null);
				gridPaint.setColor(-1);
			} else if (bmp != null && !bmp.isRecycled()) {
				overlayBitmap = bmp;
				gridPaint.setShader(new BitmapShader(overlayBitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			} else {
				return;
			}

			postInvalidate();
		}

		public final void applyZoomMatrix(int anchorX, Matrix mat, int index, boolean flag) {
			activeIndex = index;

			// The matrix is reset first so repeated calls set the zoom instead of compounding it.
			mat.reset();
			zoom = computeScale(anchorX, index, flag);
            // The pivot is cellWidth plus half of canvasPadding times fitWidth. With cellWidth 20,
            // canvasPadding 2 and fitWidth 300 that is 320.
            float halfW = (cellWidth + cellWidth + canvasPadding
				* fitWidth) / 2.0f;
            float halfH = (cellHeight2 + cellHeight2 + canvasPadding
                    * fitHeight) / 2.0f;
			mat.postScale(zoom, zoom, halfW, halfH);
			invalidate();
			applyMatrixToStickers(getStickerMatrix());
		}

		public void refreshBitmap(int index, boolean overlay) {
			// Mode 2 always takes the non-overlay path.
			if(collageView.mode == 2)
				overlay = false;
			if(bitmapProcessor == null)
				bitmapProcessor = new BitmapUtils();

			if (overlay) {
				layoutMode = 2;
				if (!busy && mode != 2) {
					rotationSeekBar.setProgress(rotationSeekBar.getMax());
				}
			} else {
				layoutMode = 1;
			}

			// Index 0 with a live holder bitmap uses it unfiltered. Otherwise the filter runs on
			// the holder bitmap, or on bitmaps[0] when the holder or its bitmap is null or
			// recycled.
			if (bitmapHolder != null && bitmapHolder.bitmap != null && !bitmapHolder.bitmap.isRecycled()
					&& index == 0) {
				background = bitmapHolder.bitmap;
				setTextDefaultSize(CollageArtActivity.this, 0);
			} else {
				background = bitmapProcessor.applyFilter(
						CollageArtActivity.this,
						(bitmapHolder == null
                                || bitmapHolder.bitmap == null
                                || bitmapHolder.bitmap.isRecycled())
                                ? bitmaps[0] : bitmapHolder.bitmap,
                        index
				);
				setTextDefaultSize(CollageArtActivity.this, bitmapProcessor.getSampleSize());
			}

			// fitRect is skipped when the filter returned null.
			if(background != null)
				fitRect((float) background.getWidth(), (float) background.getHeight());

			postInvalidate();
		}

		// Renders the collage with its stickers and texts into a JPEG file and returns the file path.
		public final String saveCollage(int aspectRatio, int padding) {
			float ratio = aspectRatio;
			int canvasWidth = (int) (collageView.fitWidth*ratio);
			int canvasHeight = (int) (collageView.fitHeight*ratio);
			// The long side of the output is scaled to 1500 dp in pixels. With fitWidth 400,
			// fitHeight 300, ratio 1 and 3000 px for 1500 dp, the factor is 7.5 and the file is
			// 3000 by 2250.
			float targetResolution = (float) DisplayUtils.dpToPx(context, 1500.0f)
			/ Math.max(canvasWidth, canvasHeight);
			float targetBackgroundWidth = canvasWidth, targetBackgoundHeight = canvasHeight;
			int tentativeWidth = (int) (targetBackgroundWidth*targetResolution);
			int tentativeHeight = (int) (targetBackgoundHeight*targetResolution);
			// If truncation gives zero, the unscaled size is kept.
			if (tentativeWidth > 0)
				canvasWidth = tentativeWidth;
			if (tentativeHeight > 0)
				canvasHeight = tentativeHeight;

			Bitmap result = Bitmap.createBitmap(canvasWidth, canvasHeight,
                    Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			PageItem page = this.cellGrid.get(selectedIndex);

			Matrix matrix = new Matrix();

			matrix.reset();
			// Drawing below stays in unscaled units, and this matrix maps them to output pixels.
			matrix.preScale(targetResolution, targetResolution);
			canvas.setMatrix(matrix);

			if (layoutMode == 0)
				canvas.drawRect(0, 0, targetBackgroundWidth,
						targetBackgoundHeight, this.gridPaint);

			if (background != null && !background.isRecycled()
					&& (layoutMode == 1 || layoutMode == 2)) {
				if (layoutMode == 2) {
					// Each nested frame is inset by one more step of a quarter side divided by
					// cellCount2 + 1. With width 400 and three frames the insets are 25, 50 and
					// 75. The innermost inset stays under a quarter of the side, so no rectangle
					// inverts.
					float sx = targetBackgroundWidth / 4 / (this.cellCount2 + 1);
					float sy = targetBackgoundHeight / 4 / (this.cellCount2 + 1);
					for (int i = 0; i < this.cellCount2; i++)
						this.cellRects[i].set((i + 1) * sx, (i + 1) * sy,
								targetBackgroundWidth - (i + 1) * sx,
								targetBackgoundHeight - (i + 1) * sy);
				}

				RectF clipRect = new RectF(0, 0, targetBackgroundWidth, targetBackgoundHeight);

				if (background != null && !background.isRecycled()){

					canvas.drawBitmap(background, this.clipRect, clipRect,
			                bitmapPaint);
				}
				if (layoutMode == 2) {
					for (int i = 0; i < this.cellCount2; i++) {
						if (background != null && !background.isRecycled()) {
							canvas.drawBitmap(background, this.clipRect, this.cellRects[i],
									bitmapPaint);
						}
					}
				}
			}

			// Zoom pivots on the output center. The pre-translate moves the grid origin at
			// cellWidth, cellHeight2 to zero.
			matrix.postScale(zoom, zoom, canvasWidth / 2.0f, canvasHeight / 2.0f);
			matrix.preTranslate(-this.cellWidth, -this.cellHeight2);
			canvas.setMatrix(matrix);

			// The layer count is passed to each cell draw. restoreToCount pops the layer only
			// after the stickers, so the stickers are drawn into the same layer.
			int count = canvas.saveLayer(-aspectRatio/zoom, -padding/zoom,
					this.cellWidth + ratio/zoom, this.cellHeight2 + padding/zoom, null, Canvas.ALL_SAVE_FLAG);

			for (int i = 0; i < page.cells.length; i++) {
				boolean isFrameSelected = i == page.getActiveIndex();
				if (busy)
					page.cells[i].draw(canvas, canvasWidth, canvasHeight,
							false, false);
				else
					page.cells[i].draw(canvas, canvasWidth, canvasHeight, count,
							isFrameSelected, true, page.cells.length == 1);
			}

			if (stickerContainer != null) {
                Matrix stickerMatrix;
				// setMatrix replaces the zoomed canvas matrix, so stickers use only their own
				// matrix, shifted by the grid origin and scaled to output pixels. Zoom does not
				// apply to them.
				for (int i = 0; i < stickerContainer.getChildCount(); i++) {
					stickerMatrix = new Matrix();
					View child = stickerContainer.getChildAt(i);

					if (child instanceof StickerView) {
						StickerView stickerView = (StickerView) child;
						StickerData data = stickerView.getStickerData();
						stickerMatrix.set(data.getMatrix());

						stickerMatrix.postTranslate(-cellWidth, -cellHeight2);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);
						Bitmap overlay = stickerView.getSavedStickerBitmap();
						if(overlay != null && !overlay.isRecycled())
							canvas.drawBitmap(overlay, data.left, data.top, stickerView.paint);
					} else if (child instanceof CollageItemView)
					{
						CollageItemView collageItemView = (CollageItemView) child;

						collageItemView.setDrawingCacheEnabled(true);
						stickerMatrix.postTranslate(-cellWidth, -cellHeight2);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);

						canvas.drawBitmap(collageItemView.getDrawingCache(), collageItemView.getxLeft(), 0, collageItemView.bitmapPaint);

						Log.e("position", "left " + collageItemView.getxLeft() + " top " + collageItemView.getLeft());
					}else if (child instanceof TextStickerView) {
						TextStickerView textStickerView = (TextStickerView) child;
						TextData data = textStickerView.getTextData();
						// Empty text keeps the identity matrix before the shift and scale.
						if (!data.isEmpty()) {
							stickerMatrix.set(data.getMatrix());
						}
						stickerMatrix.postTranslate(-cellWidth, -cellHeight2);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);
						InstanceStateHelper.drawText(canvas, data, rightEdge);
					}
				}
			}
			if (getStageFrame(CollageArtActivity.this) != null) {
				for (int i = 0; i < getStageFrame(CollageArtActivity.this).getChildCount(); i++) {
					Matrix stickerMatrix = new Matrix();
					View child = getStageFrame(CollageArtActivity.this).getChildAt(i);

					if (child instanceof CollageItemView)
					{
						CollageItemView collageItemView = (CollageItemView) child;

						collageItemView.setDrawingCacheEnabled(true);
						stickerMatrix.postTranslate(-cellWidth, -cellHeight2);
						stickerMatrix.postScale(targetResolution, targetResolution);
						canvas.setMatrix(stickerMatrix);

						canvas.drawBitmap(collageItemView.getDrawingCache(), collageItemView.getxLeft(), 0, collageItemView.bitmapPaint);

						Log.e("position", "left " + collageItemView.getxLeft() + " top " + collageItemView.getLeft());
					}
				}
			}

			canvas.restoreToCount(count);

			String outputPath = StorageUtils.getStorageDir(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis()) + ".jpg";

			new File(outputPath).getParentFile().mkdirs();
			// Write failures are only logged. The path is returned whether or not the file was
			// written.
			try {
				OutputStream outStream = new FileOutputStream(outputPath);
				result.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The output bitmap is recycled only after compress has finished writing.
			result.recycle();
			return outputPath;
		}

		public void cycleLayout() {
			// Modes cycle 0, 1, 2 and back to 0. Entering 2 also resets the tile.
			if(mode == 0)
				setLayoutMode(1);
			else if(mode == 1){
				setLayoutMode(2);
				resetTile();
			}
			else
				setLayoutMode(0);
		}

		public final void handleTouch(float toX, float toY, boolean backPressed) {
			int index = activeCell;
			// The last cell whose touch rect holds the point wins. If none does, activeCell keeps
			// its old value.
			for(int i = 0; i < cellGrid.get(selectedIndex).cells.length; i++) {
				CellItem item = cellGrid.get(selectedIndex).cells[i];
				if(item.touchRect.contains((int) toX, (int) toY))
					activeCell = i;
			}

			// While isLoaded is set, a tap on another cell swaps it with the previous one and
			// clears the flag. A tap on the same cell leaves the flag set.
			if(isLoaded) {
				if(index != activeCell && index > -1 && activeCell > -1) {
					swapTiles(activeCell, index);
					isLoaded = false;
				}
			}
			// a second tap on the selected cell hides the controls
			else if (lastSelected == activeCell && backPressed) {
				hideControls();
			} else if(activeCell >= 0 && cellGrid.get(0).cells.length > 0) {
				contextMenu.setVisibility(View.VISIBLE);
				setPanel(10, -1);
			}

			// The active cell takes over the current matrixValues, and lastValue keeps their first
			// entry.
			if(activeCell >= 0) {
				cellGrid.get(selectedIndex).cells[activeCell].setMatrixValues(matrixValues);
				lastValue = matrixValues[0];
			}

			postInvalidate();
		}

		public final void setLayoutMode(int mode) {
			this.mode = mode;
			applyMode();
			applyMatrixToStickers(getStickerMatrix());
		}

		public final void applyCellSpacing(int pageIndex, float gapScale, boolean updateShape) {
			this.gapScale = gapScale;
			for (int i = 0; i < cellGrid.get(pageIndex).cells.length; i++) {
				CellItem cell = cellGrid.get(pageIndex).cells[i];
				// Spacing scales with the page area. An area of 1000 with gapScale 2 gives 1000 /
				// 500 * 2 = 4.
				float spacing = areas.get(pageIndex).floatValue() / 500.0f * gapScale;
				int edge = this.rightEdge;
				cell.setSpacing(spacing, edge, edge);
				// While busy only the spacing is stored, and shape and matrix are not updated.
				if (!busy) {
					cellGrid.get(pageIndex).cells[i].updateShape(updateShape, isGridLocked);
					cellGrid.get(pageIndex).cells[i].updateMatrix(updateShape, isGridLocked);
				}
			}
			postInvalidate();
		}
	}
}
