/*
 * Feeds a RecyclerView with square thumbnails, one per value in currentPattern, each drawn by the
 * inner LayoutThumb view from CollageLayoutFactory.build. The adapter keeps the chosen position in
 * index. A tap moves index, redraws the old and new items and reports the position to the
 * listener, if one was given. Because LayoutThumb is an inner class, every thumbnail reads the
 * adapter's background and accent colours directly. Callers swap the list with setPattern and then
 * call refresh, because setPattern alone notifies nothing.
 */
package collage.app.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import grid.collage.lib.core.piece.layout.CollageLayoutFactory;

/** The layout panel's list: one thumbnail per grid layout of the photo count; the chosen one is marked. */
public class CollageLayout extends RecyclerView.Adapter<CollageLayout.ViewHolder> {
    public interface LayoutSelectListener {
        void onLayoutSelected(int position);
    }

    /**
     * Layout codes, one per item; null gives an empty list.
     */
    public int[] currentPattern;
    /**
     * Position of the chosen item, starting at 0. It is marked only when selectable is true, but
     * taps update it either way.
     */
    public int index;
    public final LayoutSelectListener listener;
    public final int backgroundColor;
    public final int accentColor;
    public final boolean showBorder;
    public final boolean selectable;

    public CollageLayout(int[] pattern, LayoutSelectListener listener, int backgroundColor, int accentColor, boolean showBorder,
                         boolean selectable) {
        this.currentPattern = pattern;
        this.listener = listener;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.showBorder = showBorder;
        this.selectable = selectable;
    }

    public void setPattern(int[] pattern) {
        this.currentPattern = pattern;
    }

    /**
     * Rebinds every item, so the new codes and the current index are both redrawn.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutThumb thumb = new LayoutThumb(parent.getContext());
        // Each thumbnail is a fixed 56 dp square, converted to pixels by AppUtils.dpToPx. onDraw
        // takes its padding and cell scale from this width.
        int size = AppUtils.dpToPx(parent.getContext(), 56);
        thumb.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(thumb);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.thumb.code = currentPattern[position];
        // Recomputed on every bind, which also clears the mark on recycled views that showed an
        // earlier choice.
        holder.thumb.selected = selectable && position == index;
        holder.thumb.invalidate();
        holder.thumb.setOnClickListener(v -> {
            int previous = index;
            // Reads the holder's live position rather than the captured one, which goes stale
            // after items move. Both old and new items are notified so the old mark clears;
            // tapping the same item again refreshes that one item twice.
            index = holder.getAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(index);
            if (listener != null) {
                listener.onLayoutSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return currentPattern == null ? 0 : currentPattern.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final LayoutThumb thumb;

        public ViewHolder(LayoutThumb thumb) {
            super(thumb);
            this.thumb = thumb;
        }
    }

    /** Draws a layout's cells as outlined boxes, in the accent colour when chosen. */
    public class LayoutThumb extends View {
        public int code;
        public boolean selected;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public LayoutThumb(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            // Example: a 168 px thumbnail gives pad 21 and side 126, so the stroke is 126 / 24 =
            // 5.25 px. The 1 px floor only applies below 24 px of side.
            int pad = getWidth() / 8;
            int side = getWidth() - 2 * pad;
            paint.setStrokeWidth(Math.max(1f, side / 24f));
            // Unchosen thumbnails use a fixed colour constant.
            paint.setColor(selected ? accentColor : 0xFFBDBDBD);
            CollageLayoutFactory.Layout layout = CollageLayoutFactory.build(code, side, side, false);
            for (CollageLayoutFactory.RectCell cell : layout.rects) {
                // Cell edges are multiplied by side and shifted by pad, so they are taken as
                // fractions of the inner square.
                canvas.drawRect(new RectF(pad + cell.left * side, pad + cell.top * side, pad + cell.right * side,
                        pad + cell.bottom * side), paint);
            }
        }
    }
}
