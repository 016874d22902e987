/*
 * Shows one pack's stickers in a grid of full-width cells, each half the content height. The image
 * is decoded again from the item on every bind, and a tap hands the item and its position to the
 * host callback.
 */
package app.filter.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import base.common.util.ActivityUtils;

/** A grid of one pack's stickers; a tap hands the sticker to the host. */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {
    private final List<ListItem> items;
    private final Context context;
    private final ShopHostCallback callback;

    public FrameAdapter(List<ListItem> items, Context context, ShopHostCallback callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a content height of 1200 each cell is 600 high, with 60 of padding on every side.
        int size = ActivityUtils.getContentHeight() / 2;
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setPadding(size / 10, size / 10, size / 10, size / 10);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(StickerAdapter.loadImage(context, items.get(position)));
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time so the position matches the list as it stands now.
            int pos = holder.getAdapterPosition();
            // Without a callback, taps do nothing.
            if (callback != null) {
                callback.onItemSelected(items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
