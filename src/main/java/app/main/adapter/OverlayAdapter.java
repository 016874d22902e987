/*
 * Adapts a list of ListItem rows for a selector, with an optional leading empty row and folder
 * titles, and tells a listener when the selected position changes. The none row shifts every item
 * by one: getItem and getItemCount add or take off that one, while the selected position and the
 * folder titles use adapter positions as they stand. The setters that change the row count or the
 * titles refresh the whole list.
 */
package app.main.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import app.adapter.AdapterCallbacks;
import app.shop.model.ListItem;

import java.util.List;

/**
 * The list of overlays, frames or their folders. With a "none" row, position 0 stands for no
 * item (reported as null) and item i sits at position i + 1. As a folder list, rows are titled
 * with the folder names.
 */
public class OverlayAdapter extends AdapterCallbacks {
    public boolean isFolderList;
    public boolean hasNoneItem;
    public List<String> folderNames;
    public OnSelectionChangedListener selectionChangedListener;

    public OverlayAdapter(List<ListItem> items, Context context, boolean isFolderList, int itemLayoutId) {
        super(items, context, itemLayoutId);
        this.isFolderList = isFolderList;
    }

    public OverlayAdapter(List<ListItem> items, Context context, int itemLayoutId) {
        this(items, context, false, itemLayoutId);
    }

    public void setFolderNames(List<String> folderNames) {
        this.folderNames = folderNames;
        notifyDataSetChanged();
    }

    public void setHasNoneItem(boolean hasNoneItem) {
        this.hasNoneItem = hasNoneItem;
        notifyDataSetChanged();
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    @Override
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        super.setSelectedPosition(position);
        // old is read before the super call, so the listener gets the previous and the new
        // position; selecting the same position again reports nothing.
        if (selectionChangedListener != null && old != position) {
            selectionChangedListener.onSelectionChanged(old, position);
        }
    }

    @Override
    public ListItem getItem(int position) {
        if (hasNoneItem) {
            // Example with the none row: position 0 gives null, position 3 gives items.get(2).
            return position == 0 ? null : items.get(position - 1);
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasNoneItem ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Titles come from folderNames by adapter position; a position past the list, or a missing
        // title view, keeps what the super class bound.
        if (isFolderList && folderNames != null && holder.title != null && position < folderNames.size()) {
            holder.title.setText(folderNames.get(position));
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int oldPosition, int newPosition);
    }
}
