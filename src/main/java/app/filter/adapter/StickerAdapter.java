/*
 * Shows sticker-pack thumbnails in square cells the height of the header. The selected cell, 0 at
 * first, gets a red_main background. A tap only reports its position; the caller moves the
 * highlight with setSelectedPosition. loadImage also serves FrameAdapter's cells.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.filter.listener.StickerSelectListener;
import app.shop.model.ListItem;
import base.common.util.ActivityUtils;
import luxury.art.baby.photo.art.R;

/** The strip of sticker-pack thumbnails; the selected pack is highlighted. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {
    private List<ListItem> items;
    private final Context context;
    private final StickerSelectListener listener;
    private int selectedPosition;

    public StickerAdapter(List<ListItem> items, Context context, StickerSelectListener listener) {
        // A null list is kept as an empty one, so the count starts at 0.
        this.items = items == null ? new ArrayList<>() : items;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        // Everything is redrawn; the selected position is kept even if it no longer exists.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** An item's image: an asset at assetPath, or the file at filePath (type 2). Null when unreadable. */
    public static Bitmap loadImage(Context context, ListItem item) {
        if (item.getType() == 2) {
            // BitmapFactory returns null for a missing or unreadable file, so no exception comes
            // from here.
            return BitmapFactory.decodeFile(item.filePath);
        }
        // The stream is closed when the block ends; an asset that can't be opened gives null.
        try (InputStream in = context.getAssets().open(item.assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = ActivityUtils.getHeaderHeight();
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Padding of a tenth of the size on every side keeps the image off the highlight's edges.
        view.setPadding(size / 10, size / 10, size / 10, size / 10);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // Decoded again on every bind.
        view.setImageBitmap(loadImage(context, items.get(position)));
        view.setBackgroundColor(context.getResources().getColor(
                position == selectedPosition ? R.color.red_main : R.color.main_bottom_menu_background));
        // Only the position is passed; the highlight moves when the caller calls
        // setSelectedPosition.
        view.setOnClickListener(v -> listener.onStickerSelected(holder.getAdapterPosition()));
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
