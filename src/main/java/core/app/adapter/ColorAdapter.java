/*
 * Shows each ThemeItem's name as a colour swatch in a RecyclerView, followed by one extra "+"
 * cell. Tapping a swatch stores its position in selected and rebinds every cell so the check mark
 * moves, then reports the position through OnIndex. Tapping "+" runs onMoreClickListener if one is
 * set.
 */
package core.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.util.AppUtils;
import f.a.ads.ThemeItem;

/** A grid of colours (ThemeItem names are colour strings) and a last "more" cell. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    public interface OnIndex {
        void onIndex(int index);
    }

    public final ArrayList<ThemeItem> items;
    public final Context context;
    public final OnIndex listener;
    public Runnable onMoreClickListener;
    public int selected = -1;

    public ColorAdapter(ArrayList<ThemeItem> items, Context context, OnIndex listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setOnMoreClickListener(Runnable listener) {
        this.onMoreClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int size = AppUtils.dpToPx(parent.getContext(), 36);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position items.size() is the extra cell that getItemCount adds. With an empty list it is
        // the only cell, at position 0.
        if (position == items.size()) {
            holder.view.setText("+");
            holder.view.setBackgroundColor(Color.DKGRAY);
            holder.view.setTextColor(Color.WHITE);
            holder.view.setOnClickListener(v -> {
                if (onMoreClickListener != null) {
                    onMoreClickListener.run();
                }
            });
            return;
        }
        holder.view.setText(position == selected ? "\u2713" : "");
        // Color.parseColor throws IllegalArgumentException on a name that is not a colour string,
        // so every item name must parse.
        holder.view.setBackgroundColor(Color.parseColor(items.get(position).getName()));
        holder.view.setOnClickListener(v -> {
            // The holder's position is read at click time, not at bind time, so it follows the
            // item after the list shifts.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onIndex(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the item count, to make room for the "+" cell.
        return items.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView view;

        public ViewHolder(TextView view) {
            super(view);
            this.view = view;
        }
    }
}
