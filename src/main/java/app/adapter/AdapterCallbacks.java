package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.shop.model.ListItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import luxury.art.baby.photo.art.R;

/**
 * The editors' image list: one row per ListItem, inflated from the layout given, showing the
 * item's image (bitmap, drawable, asset or file) in R.id.item_image, its label in R.id.item_title
 * and, when selectable, the selection in R.id.item_selected. A tap reports the item to both
 * listeners; the caller moves the selection.
 */
public class AdapterCallbacks extends RecyclerView.Adapter<AdapterCallbacks.ViewHolder> {
    public List<ListItem> items;
    public Context context;
    public int itemLayoutId;
    /** The colour of the selection mark. */
    public int accentColor = 0xFFFF4081;
    public boolean selectable;
    public boolean showTitle = true;
    public boolean showBorder = true;
    public int selectedPosition = -1;
    public ItemClickListener<ListItem> itemClickListener;
    public OnItemSelectedListener itemSelectedListener;

    public AdapterCallbacks(List<ListItem> items, Context context, int itemLayoutId) {
        this.items = items;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void setOnItemClickListener(ItemClickListener<ListItem> listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /** The item shown at a position. */
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ListItem item = getItem(position);
        if (holder.image != null) {
            bindImage(holder.image, item);
            holder.image.setBackgroundResource(showBorder ? R.drawable.item_border : 0);
        }
        if (holder.title != null) {
            holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            holder.title.setText(item == null || item.label == null ? "" : item.label);
        }
        if (holder.selectedIndicator != null) {
            holder.selectedIndicator.setBackgroundColor(accentColor);
            holder.selectedIndicator.setVisibility(selectable && position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(getItem(pos), pos);
            }
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(getItem(pos), pos);
            }
        });
    }

    /** The bitmap, else the drawable, else the asset, else the file; a small sample of the last two. */
    public void bindImage(ImageView image, ListItem item) {
        if (item == null) {
            image.setImageResource(R.drawable.ic_none);
        } else if (item.bitmap != null) {
            image.setImageBitmap(item.bitmap);
        } else if (item.resId > 0) {
            image.setImageResource(item.resId);
        } else if (item.assetPath != null) {
            // Type 0 items keep a stored file's absolute path here (a downloaded folder's thumbnail).
            try (InputStream in = item.assetPath.startsWith("/") ? new FileInputStream(item.assetPath) : context.getAssets().open(item.assetPath)) {
                image.setImageBitmap(BitmapFactory.decodeStream(in, null, thumbnailOptions()));
            } catch (IOException e) {
                image.setImageDrawable(null);
            }
        } else if (item.filePath != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(item.filePath, thumbnailOptions()));
        }
    }

    private static BitmapFactory.Options thumbnailOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final View selectedIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.item_title);
            selectedIndicator = itemView.findViewById(R.id.item_selected);
        }
    }

    public interface ItemClickListener<T> {
        void onItemClicked(T item, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ListItem item, int position);
    }
}
