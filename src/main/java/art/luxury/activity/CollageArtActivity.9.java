package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import collage.grid.core.data.model.cell.CellItem;
import collage.grid.core.data.model.cell.PageItem;
import collage.grid.core.data.model.effect.EffectParams;
import collage.grid.core.data.model.layout.CollageLayoutFactory;
import collage.grid.core.data.model.layout.PieceLink;
import collage.grid.core.data.model.settings.LayoutSettings;
import editor.core.collage.CollageLayout;
import app.shop.model.ShopHostCallback;
import editor.core.sticker.state.InstanceStateHelper;
import editor.core.sticker.view.StickerLayer;
import editor.core.sticker.view.touch.TouchListener;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.c_2 implements ShopHostCallback, View.OnClickListener {

    /**
     * bitmaps and filters are indexed by piece position and are reordered together with the
     * pieces.
     */
    public Bitmap[] bitmaps;
    public int canvasHeight;

    public Context context = this;
    public NinePatchDrawable borderDrawable;
    public int canvasPadding;


    /**
     * Static, so shared by every instance. It is passed to each piece call.
     */
    public static boolean isGridLocked = false;

    public InstanceStateHelper dialogHelper;

    public ArrayList<CollageItemView> collageViews = new ArrayList<>();

    public Paint paint = new Paint();

    public Bitmap sourceBitmap = null;
    public Bitmap currentBitmap = null;

    public boolean busy = false;

    public float scaleX;
    public float scaleY;

    public SeekBar.OnSeekBarChangeListener seekListener = new ScaleSeekListener();


    public Button backButton;
    public Button undoButton;
    public Button cancelButton3;
    public Button rotateButton;

    public ImageView previewImage;

    public TextView titleText;

    public SeekBar rotationSeekBar;
    public SeekBar zoomSeekBar;

    public View controlsView;


    public RecyclerView filterList;

    public CollageLayout collageLayout;

    public StickerLayer photoOverlay;


    public RelativeLayout bottomBar;
    public View dividerView;


    public float aspectRatio = 1.0f;

    public float zoomFactor = 1.0f;

    public float minScale = 1.0f;


    public Animation fadeInAnimation;

    public Animation fadeOutAnim;

    public Animation inAnimation;

    public Animation fadeAnimation;

    public boolean animating = false;

    public ViewGroup contextMenu;


    public int activeStickerIndex = -1;

    public EffectParams[] filters;

    public CollageItemView drawView;

    /**
     * Draws the collage pages and lets the user select, swap and remove pieces
     * and switch between layouts.
     */
    public class CollageView extends View {
        public int mode;


        public float pivotX;

        public float pivotY;


        public boolean isLocked;

        public int borderWidth = 5;

        public float offset;

        public boolean animating;

        public Matrix baseMatrix3;

        public Matrix baseMatrix;

        public Paint gridPaint;

        public float lastValue;


        public int baseOffset;

        public float zoom;

        public Runnable redrawTask;

        public float currentScale;

        public float fitWidth;

        public int defaultProgress;

        public int savedIndex;

        public float fitHeight;


        public float minScale = 0.1f;

        public Paint frameBorderPaint;

        public RectF clipRect2;

        public Paint framePaint;

        public RectF tempRect = new RectF();

        public int cellWidth;
        public int cellHeight2;
        public int rightEdge;
        public RectF[] cellRects;
        public int selectedIndex;
        public RectF bounds;
        public RectF drawRect;
        public Bitmap background;
        public Bitmap[] patternBitmaps;


        public List<PageItem> cellGrid;

        public float[] matrixValues;
        public int activeCell;

        public int lastSelected;

        public Matrix baseMatrix2;

        public float cellRatio;

        public float gapScale;

        public int sizeValue;

        public ArrayList<Float> areas;

        public boolean isAnimating;

        public int animationStep;

        public TouchListener listener;

        public class TapListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Consumes the confirmed single tap without acting; selection is driven from
                // onSingleTapUp and onDoubleTap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!CollageView.this.isLocked) {
                    CollageView.applyPivotTouch(CollageArtActivity.this.collageView, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!CollageView.this.isLocked) {
                    CollageView.applyPivotTouch(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                // Returns false, leaving the event unhandled, while selectedIndex is negative.
                if (CollageArtActivity.this.collageView.selectedIndex < 0) {
                    return false;
                }
                CollageView.computeIndex(CollageArtActivity.this.collageView, 1);
                return true;
            }
        }


        /**
         * Selects the piece under the given point. The selected piece is moved to
         * the end of the piece order so that it is drawn last.
         */
        public final void selectTileAt(float x, float y, boolean justSelect) {

            int cellCount = cellGrid.get(this.selectedIndex).cells.length;
            boolean isValid = false;
            int i;
            // Searches from the end because later pieces are drawn on top, so where pieces overlap
            // the visible one wins.
            for (i = cellCount - 1; i >= 0; i--) {
                if (cellGrid.get(this.selectedIndex).cells[i].contains(x, y)) {
                    this.activeCell = i;
                    isValid = true;
                    break;
                }
            }
            // Tapping the already selected piece with justSelect set, or tapping outside every
            // piece, clears the selection instead.
            if ((this.lastSelected == this.activeCell && justSelect) || !isValid) {
                hideControls();
            } else if (this.activeCell >= 0 && this.activeCell < cellCount) {

                CellItem currentCell = cellGrid.get(this.selectedIndex).cells[this.activeCell];
                Bitmap currentBmp = bitmaps[this.activeCell];
                EffectParams currentEffect = filters[this.activeCell];

                // Rotates the tapped piece to the end of the order, shifting every later piece
                // down by one. bitmaps and filters are moved in the same steps, so index i still
                // names the same piece in all three arrays. With pieces A, B, C, D and activeCell
                // 1, the order becomes A, C, D, B.
                for (i = 0; i < cellCount; i++) {
                    if (i >= this.activeCell) {
                        if (i < cellCount - 1) {
                            this.cellGrid.get(this.selectedIndex).cells[i] = this.cellGrid.get(this.selectedIndex).cells[i + 1];
                            bitmaps[i] = bitmaps[i + 1];
                            filters[i] = filters[i + 1];
                        } else {
                            this.cellGrid.get(this.selectedIndex).cells[i] = currentCell;
                            bitmaps[i] = currentBmp;
                            filters[i] = currentEffect;
                        }
                    }
                }

                // Remaps lastSelected so it keeps pointing at the same piece after the shift. The
                // tapped piece now sits at cellCount - 1, and every piece after it moved down one:
                // lastSelected 3 with activeCell 1 becomes 2. Pieces before activeCell keep their
                // index.
                if (this.lastSelected == this.activeCell) {
                    this.lastSelected = cellCount - 1;

                } else if (this.lastSelected > this.activeCell) {
                    this.lastSelected--;

                }

                this.activeCell = cellCount - 1;


                // The menu opens only while page 0 still holds pieces.
                if (this.activeCell >= 0 && cellGrid.get(0).cells.length > 0) {
                    CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                    CollageArtActivity.this.setPanel(10, -1);
                }
            }

            if (this.activeCell >= 0) {
                cellGrid.get(this.selectedIndex).cells[this.activeCell].setMatrixValues(this.matrixValues);
                this.lastValue = this.matrixValues[0];

            }
            postInvalidate();
        }


        public void setPage(int i) {
            this.selectedIndex = i;
            // Wraps the page index, so stepping by one past either end cycles. With 3 pages, 3
            // becomes 0 and -1 becomes 2.
            if (this.selectedIndex >= this.cellGrid.size()) {
                this.selectedIndex = 0;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.cellGrid.size() - 1;
            }
            setScale(this.currentScale);
            applyScale(this.selectedIndex, this.gapScale, false);
            // The last argument is true only while sizeValue equals the default size resource.
            applyZoomMatrix(this.selectedIndex, this.baseMatrix2, this.sizeValue, this.sizeValue == getResources().getInteger(luxury.art.baby.photo.art.R.integer.default_ssize_value));
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getStickerMatrix());
        }


        public final void removeTile(int i, int i2, int i3) {
            // Holds page 0's old pieces before cellGrid is cleared, so their matrices can still be
            // copied into the rebuilt pages below.
            CellItem[] cellItemArr = this.cellGrid.get(0).cells;
            if (i >= 0 && i < this.cellGrid.get(0).cells.length) {
                int length = this.cellGrid.get(0).cells.length - 1;
                Bitmap[] bitmapArr = new Bitmap[length];
                Bitmap[] bitmapArr2 = new Bitmap[length];
                int i4 = 0;
                // Copies every piece except i and keeps their order. Old index k maps to k for k <
                // i and to k - 1 for k > i, so removing piece 1 of 4 maps 0, 2, 3 to 0, 1, 2.
                for (int i5 = 0; i5 < length + 1; i5++) {
                    if (i5 != i) {
                        bitmapArr[i4] = this.cellGrid.get(0).cells[i5].getBitmap();
                        bitmapArr2[i4] = CollageArtActivity.this.bitmaps[i5];
                        i4++;
                    }
                }
                // Recycles only after the copy above, and only the removed piece's two bitmaps;
                // the remaining ones live on in the new arrays.
                CollageArtActivity.this.bitmaps[i].recycle();
                this.cellGrid.get(0).cells[i].getBitmap().recycle();
                this.cellGrid.clear();
                this.areas.clear();
                CollageLayoutFactory instance = CollageLayoutFactory.create(CollageArtActivity.this, length, i2, i2, CollageArtActivity.this.busy);
                int length2 = instance.pages.get(0).points.size();
                CollageArtActivity.this.bitmaps = bitmapArr2;
                int i6 = 0;
                while (true) {
                    if (i6 >= instance.pages.size()) {
                        break;
                    }
                    // Sized by the layout's point count, but only the first length slots are
                    // filled here.
                    CellItem[] cellItemArr2 = new CellItem[length2];
                    for (int i7 = 0; i7 < length; i7++) {
                        int i8 = -1;
                        boolean linked = false;
                        // If several links name the same piece, the last one wins. A linked piece
                        // takes its photo from the activity's bitmaps plus the linked index. Other
                        // pieces take their own bitmap and piece ids.
                        if (instance.pages.get(i6).links != null && !instance.pages.get(i6).links.isEmpty()) {
                            for (PieceLink next : instance.pages.get(i6).links) {
                                if (i7 == next.pieceIndex) {
                                    i8 = next.linkedIndex;
                                    linked = true;
                                }
                            }
                        }
                        if (linked) {
                            cellItemArr2[i7] = new CellItem(instance.pages.get(i6).points.get(i7), CollageArtActivity.this.bitmaps[i7], null, this.cellWidth, this.cellHeight2, CollageArtActivity.this.busy, i7, false, CollageArtActivity.this.sourceBitmap, CollageArtActivity.this.currentBitmap, this.rightEdge, instance.pages.get(i6).isRounded(), i8, i2, i2, CollageArtActivity.isGridLocked);
                            if (CollageArtActivity.this.busy) {
                                cellItemArr2[i7].setBorder(CollageArtActivity.this.borderDrawable);
                            }
                        } else {
                            int i9 = 1;
                            if (i7 == instance.pages.get(i6).getSpecialIndex()) {
                                // The page's special piece is built with 4, where every other
                                // piece gets 1.
                                i9 = 4;
                            }
                            cellItemArr2[i7] = new CellItem(instance.pages.get(i6).points.get(i7), bitmapArr[i7], instance.pages.get(i6).getPieceIds(i7), this.cellWidth, this.cellHeight2, CollageArtActivity.this.busy, i7, true, CollageArtActivity.this.sourceBitmap, CollageArtActivity.this.currentBitmap, this.rightEdge, i9, instance.pages.get(i6).isRounded(), i2, i2, CollageArtActivity.isGridLocked);
                            if (CollageArtActivity.this.busy) {
                                cellItemArr2[i7].setBorder(CollageArtActivity.this.borderDrawable);
                            }
                        }
                    }
                    if (CollageArtActivity.this.busy) {
                        // keep the old piece matrices, shifted past the removed piece
                        for (int i10 = 0; i10 < cellItemArr.length; i10++) {
                            if (i10 < i) {
                                cellItemArr2[i10].matrix.set(cellItemArr[i10].matrix);
                            }
                            if (i10 > i) {
                                cellItemArr2[i10 - 1].matrix.set(cellItemArr[i10].matrix);
                            }
                        }
                    }
                    PageItem pageItem = new PageItem(cellItemArr2);
                    pageItem.spacing = instance.pages.get(i6).spacing;
                    pageItem.setSpecialIndex(instance.pages.get(i6).getSpecialIndex());
                    this.cellGrid.add(pageItem);
                    this.areas.add(Float.valueOf(minRadius(cellItemArr2)));
                    i6++;
                }
                this.selectedIndex = 0;
                CollageArtActivity.this.collageLayout.index = 0;
                // layoutTypes is indexed by piece count minus one. The layout index is reset
                // together with selectedIndex.
                CollageArtActivity.this.collageLayout.setLayoutType(CollageLayoutFactory.layoutTypes[length - 1]);
                CollageArtActivity.this.collageLayout.refresh();
                if (!CollageArtActivity.this.busy) {
                    rebuildLayout(i2, i3);
                }
                hideControls();
                invalidate();
                if (length == 1) {
                    CollageArtActivity.refreshCollage(CollageArtActivity.this);
                }
                if (length == 1) {
                    applyScale(0, 0.0f, false);
                    // With one piece left, the zoom matrix is reset to the default size only when
                    // zoom is 1 and busy is false.
                    if (this.zoom == 1.0f && !CollageArtActivity.this.busy) {
                        applyZoomMatrix(0, this.baseMatrix2, getResources().getInteger(luxury.art.baby.photo.art.R.integer.default_ssize_value), true);
                    }
                }

                if (!CollageArtActivity.this.busy) {
                    rebuildPieces((int) (this.fitWidth * ((float) i2)), (int) (this.fitHeight * ((float) i2)));
                }
            }

        }


        public void hideControls() {
            CollageArtActivity.this.contextMenu.setVisibility(View.INVISIBLE);

            // -1 marks that no piece is selected; rotateTile returns -1 while this holds.
            this.activeCell = -1;
            postInvalidate();
        }

        public void setGridColor(int i) {
            if (this.gridPaint == null) {
                this.gridPaint = new Paint(1);
            }
            // A shader on a Paint overrides its color, so it is cleared for the solid color to
            // show. Flag 1 is Paint.ANTI_ALIAS_FLAG.
            this.gridPaint.setShader(null);
            this.gridPaint.setColor(i);
            postInvalidate();
        }


        public final void resetTiles() {
            for (PageItem pageItem : this.cellGrid) {
                for (CellItem cellItem : pageItem.cells) {
                    cellItem.refresh(CollageArtActivity.isGridLocked);
                }
            }
        }

        public final void resetTile() {
            // Always acts on the first piece of the current page, with effect 0.
            this.cellGrid.get(this.selectedIndex).cells[0].applyEffect(0, CollageArtActivity.isGridLocked);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getStickerMatrix());
        }


        public final int rotateTile(int i) {
            if (this.activeCell < 0) {
                return -1;
            }
            int applyEffect = this.cellGrid.get(this.selectedIndex).cells[this.activeCell].applyEffect(i, CollageArtActivity.isGridLocked);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getStickerMatrix());
            return applyEffect;
        }


        public void applyMode() {
            // Restores what mode 1 saved in offset, savedIndex and defaultProgress. The saved
            // progress is reapplied only if the seek bar is still at 0.
            if (this.mode == 0) {
                LayoutSettings.margin = this.offset;
                CollageArtActivity.this.aspectRatio = 1.0f;
                CollageArtActivity.this.zoomFactor = 1.0f;
                rebuildLayout(CollageArtActivity.this.canvasHeight, CollageArtActivity.this.canvasPadding);
                setPage(this.savedIndex);
                if (CollageArtActivity.this.rotationSeekBar.getProgress() == 0) {
                    applyZoomMatrix(0, this.baseMatrix2, this.defaultProgress, true);
                    CollageArtActivity.this.rotationSeekBar.setProgress(this.defaultProgress);
                }
            } else if (this.mode == 1) {
                // aspectRatio follows the first photo: 1200 x 800 gives 1.5. Mode 1 saves the
                // margin, the page and the seek progress before resetting them, so mode 0 can put
                // them back.
                CollageArtActivity.this.aspectRatio = ((float) CollageArtActivity.this.bitmaps[0].getWidth()) / CollageArtActivity.this.bitmaps[0].getHeight();
                CollageArtActivity.this.zoomFactor = 1.0f;
                this.offset = LayoutSettings.margin;
                this.savedIndex = this.selectedIndex;
                rebuildLayout(CollageArtActivity.this.canvasHeight, CollageArtActivity.this.canvasPadding);
                this.defaultProgress = CollageArtActivity.this.rotationSeekBar.getProgress();
                applyZoomMatrix(0, this.baseMatrix2, getResources().getInteger(luxury.art.baby.photo.art.R.integer.default_ssize_value), true);
                CollageArtActivity.this.rotationSeekBar.setProgress(0);
            } else if (this.mode == 2) {
                // Unlike mode 1, this sets the margin to 0 without saving it.
                LayoutSettings.margin = 0.0f;
                applyFrame(CollageArtActivity.getTextDefaultSize(CollageArtActivity.this), false);
                CollageArtActivity.this.aspectRatio = 1.0f;
                CollageArtActivity.this.zoomFactor = 1.0f;
                rebuildLayout(CollageArtActivity.this.canvasHeight, CollageArtActivity.this.canvasPadding);
                applyZoomMatrix(0, this.baseMatrix2, getResources().getInteger(luxury.art.baby.photo.art.R.integer.default_ssize_value), true);
                CollageArtActivity.this.rotationSeekBar.setProgress(0);
                setPage(0);
            }
            invalidate();
        }

        /**
         * Rebuilds the pieces of every page for the given canvas size.
         */
        public final void rebuildLayout(int i, int i2) {
            int length = this.cellGrid.get(0).cells.length;
            PointF computeScale = computeScale();
            centerLayout();
            // Both sides are derived from the single size i, scaled by the fractions from
            // computeScale.
            CollageLayoutFactory instance = CollageLayoutFactory.create(CollageArtActivity.this, length, (int) (computeScale.x * ((float) i)), (int) (computeScale.y * ((float) i)), CollageArtActivity.this.busy);
            this.areas.clear();
            int i3 = 0;
            // Each page of cellGrid takes the factory page at the same index, so the factory must
            // return at least as many pages. areas is rebuilt with one entry per page, in page
            // order.
            while (i3 < this.cellGrid.size()) {
                if (length == 1) {
                    this.cellGrid.get(i3).cells[0].layoutCell(instance.pages.get(i3).points.get(0), null, this.cellWidth, this.cellHeight2, CollageArtActivity.this.busy, 0, (int) (computeScale.x * ((float) i)), (int) (computeScale.y * ((float) i)), CollageArtActivity.isGridLocked);
                } else {
                    for (int i4 = 0; i4 < length; i4++) {
                        this.cellGrid.get(i3).cells[i4].layoutCell(instance.pages.get(i3).points.get(i4), null, this.cellWidth, this.cellHeight2, CollageArtActivity.this.busy, i4, (int) (computeScale.x * ((float) i)), (int) (computeScale.y * ((float) i)), CollageArtActivity.isGridLocked);
                    }
                }
                this.areas.add(Float.valueOf(minRadius(this.cellGrid.get(i3).cells)));
                applyScale(i3, this.gapScale, false);
                if (!CollageArtActivity.this.busy) {
                    for (CellItem cellItem : this.cellGrid.get(i3).cells) {
                        cellItem.applyEffect(1, CollageArtActivity.isGridLocked);
                    }
                }
                i3++;
            }
            setScale(this.currentScale);
            if (this.background != null) {
                fitRect((float) this.background.getWidth(), (float) this.background.getHeight());
            }
            if (!CollageArtActivity.this.busy) {
                rebuildPieces((int) (((float) i) * computeScale.x), (int) (((float) i) * computeScale.y));
            }
            // Both branches update the stickers, because resetTile does it itself.
            if (this.mode == 2) {
                resetTile();
            } else {
                postInvalidate();
                CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getStickerMatrix());
            }
        }

        /**
         * Swaps the photos of two pieces on every page.
         */
        public final void swapTiles(int i, int i2) {
            // Both bitmaps are read from page 0 before the loop, because the loop overwrites them.
            // Every page is expected to hold its pieces in the same order.
            Bitmap c = this.cellGrid.get(0).cells[i].getBitmap();
            Bitmap c2 = this.cellGrid.get(0).cells[i2].getBitmap();
            for (int i3 = 0; i3 < this.cellGrid.size(); i3++) {
                this.cellGrid.get(i3).cells[i].setBitmap(c2, false, CollageArtActivity.isGridLocked);
                this.cellGrid.get(i3).cells[i].applyEffect(1, CollageArtActivity.isGridLocked);
                this.cellGrid.get(i3).cells[i2].setBitmap(c, false, CollageArtActivity.isGridLocked);
                this.cellGrid.get(i3).cells[i2].applyEffect(1, CollageArtActivity.isGridLocked);
            }
            // The activity's bitmaps and filters are swapped too, so they stay aligned with the
            // piece indexes.
            Bitmap bitmap = CollageArtActivity.this.bitmaps[i];
            CollageArtActivity.this.bitmaps[i] = CollageArtActivity.this.bitmaps[i2];
            CollageArtActivity.this.bitmaps[i2] = bitmap;
            EffectParams bVar = CollageArtActivity.this.filters[i];
            CollageArtActivity.this.filters[i] = CollageArtActivity.this.filters[i2];
            CollageArtActivity.this.filters[i2] = bVar;
            CollageArtActivity.this.controlsView.setVisibility(View.INVISIBLE);
            hideControls();
        }

        public void startAutoScroll() {
            if (CollageArtActivity.this.rotationSeekBar != null) {
                // Starts from the seek bar's current progress, or from 0 when there is no seek
                // bar. It also takes a copy of baseMatrix2, so later changes to that matrix don't
                // move the starting point.
                this.baseOffset = CollageArtActivity.this.rotationSeekBar.getProgress();
            } else {
                this.baseOffset = 0;
            }
            this.baseMatrix3 = new Matrix(this.baseMatrix2);
            this.animationStep = 0;
            // Removes any pending run first, so repeated calls leave only one task queued,
            // starting 150 ms later.
            removeCallbacks(this.redrawTask);
            postDelayed(this.redrawTask, 150);
        }

        public PointF computeScale() {
            // f is the canvas height as a fraction of its width. With aspectRatio 1.5 and
            // zoomFactor 1, f is about 0.667 and the width stays 1.
            float f = CollageArtActivity.this.zoomFactor / CollageArtActivity.this.aspectRatio;
            this.fitHeight = 1.0f;
            this.fitWidth = 1.0f;
            this.fitHeight = f;
            // Unless busy, heights above 1.25 are capped at 1.25 and the width is shrunk by the
            // same factor, which keeps the ratio. aspectRatio 0.5 gives f = 2, so fitWidth is
            // 0.625 and fitHeight is 1.25.
            if (!CollageArtActivity.this.busy && f > 1.25f) {
                this.fitWidth = 1.25f / f;
                this.fitHeight = 1.25f;
            }
            return new PointF(this.fitWidth, this.fitHeight);
        }

    }

}
