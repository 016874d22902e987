/*
 * Builds MODE_COUNT square TextView cells labelled position + 1 and tints the one at
 * selectedPosition. A click reports the zero-based position, not the label, so mode 1 reports 0.
 * The highlight changes only when the caller calls setSelectedPosition.
 */
package core.app.feature.echo;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of echo modes (1 to 20) of the frame editor's echo panel; a tap reports the list
 * position and the selected mode is highlighted.
 */
public class TextController extends RecyclerView.Adapter<TextController.ModeHolder> {

    public static final int MODE_COUNT = 20;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;
    /**
     * -1 means nothing is selected, since no position matches it.
     */
    private int selectedPosition = -1;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every cell, so the old highlight clears and the new one appears.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 56 dp converted to pixels, for example 112 px at density 2.0.
        int size = Math.round(56 * parent.getResources().getDisplayMetrics().density);
        TextView label = new TextView(parent.getContext());
        label.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        label.setGravity(Gravity.CENTER);
        return new ModeHolder(label);
    }

    @Override
    public void onBindViewHolder(@NonNull ModeHolder holder, int position) {
        TextView label = (TextView) holder.itemView;
        label.setText(String.valueOf(position + 1));
        label.setSelected(position == selectedPosition);
        label.setBackgroundColor(position == selectedPosition ? 0x40E91E63 : 0x00000000);
        label.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // A click on a holder that is being removed or rebound has no position and is dropped.
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return MODE_COUNT;
    }

    public static class ModeHolder extends RecyclerView.ViewHolder {
        public ModeHolder(TextView itemView) {
            super(itemView);
        }
    }
}
