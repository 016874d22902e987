package app.common.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches (the sticker's hair colour). A tap selects the swatch and reports it
 * with its one-based index; the selected swatch has a thick border.
 */
public class ColorStickerAdapter extends RecyclerView.Adapter<ColorStickerAdapter.SwatchHolder> {

    public interface OnColorSelectListener {
        void onColorSelected(int color);

        void onColorSelectedAt(int index, int color);
    }

    private final Context context;
    private final int[] colors;
    private OnColorSelectListener listener;
    private int selectedPosition = -1;

    public ColorStickerAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.colors = colors != null ? colors : new int[0];
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /** Selects by the one-based index onColorSelectedAt reports; 0 selects none. */
    public void setSelectedPosition(int index) {
        selectedPosition = index - 1;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition + 1;
    }

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        View swatch = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(colors[position]);
        shape.setStroke(position == selectedPosition ? 6 : 1, 0xFF424242);
        holder.itemView.setBackground(shape);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = pos;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onColorSelectedAt(pos + 1, colors[pos]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class SwatchHolder extends RecyclerView.ViewHolder {
        public SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}
