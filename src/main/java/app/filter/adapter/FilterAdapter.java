/*
 * Lists filter thumbnails with their names under them and keeps one selected index, shown by the
 * name's colour. A tap moves the selection, redraws the list and tells the listener about the
 * item, its filter and its position. Rows are built in code: a square image from the
 * thumb_save_size dimension over a centred label.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.filter.listener.ItemClickListener;
import f.a.ads.ImageHolder;
import luxury.art.baby.photo.art.R;

/** The strip of filter thumbnails; a tap selects the entry and tells the listener. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
    private final List<ImageHolder> items;
    private final Context context;
    private final ItemClickListener listener;
    /**
     * -1 means nothing selected, so every name is white.
     */
    private int selectedPosition = -1;

    public FilterAdapter(List<ImageHolder> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Does not redraw; callers follow it with notifyDataChanged.
        selectedPosition = position;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) context.getResources().getDimension(R.dimen.thumb_save_size);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        row.addView(name);
        return new Holder(row, image, name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageHolder item = items.get(position);
        holder.image.setImageBitmap(item.bitmap);
        holder.name.setText(item.filter.getName());
        // The selected row's name is red_main and the others are white.
        holder.name.setTextColor(position == selectedPosition ? context.getResources().getColor(R.color.red_main) : Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, so the position follows moves and inserts made after binding.
            int pos = holder.getAdapterPosition();
            selectedPosition = pos;
            // The whole list is redrawn so the old row loses its colour as the new one gains it.
            notifyDataSetChanged();
            listener.onItemClick(items.get(pos), items.get(pos).filter, pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(LinearLayout row, ImageView image, TextView name) {
            super(row);
            this.image = image;
            this.name = name;
        }
    }
}
