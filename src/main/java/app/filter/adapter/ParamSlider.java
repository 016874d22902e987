/*
 * Shows one thumbnail per drawable id and keeps the selected position as its value, drawn as that
 * cell's background. setValue sets it in code without telling anyone. A tap sets it, then calls
 * the value listener if there is one, then the select listener. Cell views get ids counted up from
 * idBase by position.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import luxury.art.baby.photo.art.R;

/**
 * A strip of drawable thumbnails (textures or light layers); the selected index is its value.
 * A tap sets the value, tells the value listener, then the select listener.
 */
public class ParamSlider extends RecyclerView.Adapter<ParamSlider.Holder> {
    /**
     * The last valid position, one less than the number of drawables.
     */
    public int lastIndex;
    private Bitmap image;
    /**
     * One drawable per cell; its length sets the item count.
     */
    private final int[] resIds;
    private final OnSelectListener selectListener;
    private OnValueListener valueListener;
    /**
     * A colour resource id, resolved when a cell is bound. selectedColor is used the same way.
     */
    private final int normalColor;
    private final int selectedColor;
    private final int[] icons;
    private final Context context;
    private final int idBase;
    /**
     * Starts at 0, so the first cell shows as selected until a value is set.
     */
    private int value;

    public ParamSlider(Bitmap image, int[] resIds, OnSelectListener selectListener, int normalColor, int selectedColor,
                       int durationMs, int[] icons, Context context, int idBase) {
        this.image = image;
        this.resIds = resIds;
        this.selectListener = selectListener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.icons = icons;
        this.context = context;
        this.idBase = idBase;
        this.lastIndex = resIds.length - 1;
    }

    public void setValueListener(OnValueListener listener) {
        this.valueListener = listener;
    }

    public void setValue(int value) {
        // No listener is called, and all cells are redrawn so the old highlight goes.
        this.value = value;
        notifyDataSetChanged();
    }

    public int getValue() {
        return value;
    }

    public void setImage(Bitmap image) {
        this.image = image;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) context.getResources().getDimension(R.dimen.thumb_save_size);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pad = size / 16;
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // idBase 100 gives the cell at position 3 the id 103.
        view.setId(idBase + position);
        if (position == 0 && icons != null && icons.length > 0) {
            // The first cell shows icons[0] in place of its drawable when icons are given; the
            // other cells always show their drawable.
            view.setImageResource(icons[0]);
        } else {
            view.setImageResource(resIds[position]);
        }
        // Only the cell whose position equals value gets selectedColor.
        view.setBackgroundColor(context.getResources().getColor(position == value ? selectedColor : normalColor));
        view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // The value changes and the highlight moves before either listener is called.
            setValue(pos);
            if (valueListener != null) {
                valueListener.onValueChanged(pos);
            }
            // Called on every tap, even when the tapped cell was already selected.
            selectListener.onSelect(pos);
        });
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }

    public interface OnValueListener {
        void onValueChanged(int value);
    }
}
