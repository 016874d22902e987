/*
 * Lists downloaded shop materials in a RecyclerView and lets the user open, delete, search and
 * topic-filter them. allMaterials holds the full set and materials holds the rows shown. The text
 * filter and the package filter both read allMaterials and write materials, so neither loses items
 * the other hid. Deletion sets the entry in AppCache.shopData back to status 1, removes its files,
 * rebuilds both lists from that cache and announces the removal by local broadcast. Each of these
 * paths ends in notifyDataSetChanged and updateEmptyState, so the host's empty view follows the
 * rows.
 */
package app.shop.material;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.makeramen.roundedimageview.RoundedImageView;

import app.common.DialogUtils;
import app.shop.model.ListItem;
import lib.photo.kit.core.ads.AdManager;
import app.util.AppCache;
import app.util.AppUtils;
import base.common.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import luxury.art.baby.photo.art.R;

public class DownloadedMaterialAdapter extends RecyclerView.Adapter<DownloadedMaterialAdapter.MaterialViewHolder> implements Filterable {
    /**
     * Used for Picasso, the confirm dialog, file lookup, size formatting and the local broadcast.
     */
    public Context context;
    /**
     * Rows currently shown; getItemCount and onBindViewHolder read it. At first it is the caller's
     * own list, not a copy, so an in-place clear in showAllMaterials or LoadMaterialTask changes
     * that list too, until a reload or a text filter replaces the reference.
     */
    public List<ListItem> materials;
    public OnMaterialActionListener listener;
    /**
     * Square thumbnail edge in pixels, taken from 100dp; for example 300px at density 3.
     */
    public int thumbSize;
    /**
     * Package names of the chosen topic; an empty list means no topic filter. reloadMaterials and
     * the text filter both read it.
     */
    public ArrayList<String> selectedPackages;
    /**
     * Full set of downloaded items that every filter starts from; reloadMaterials rebuilds it.
     */
    public List<ListItem> allMaterials;

    /**
     * Callbacks to the host: a row tap, and whether the shown list has become empty.
     */
    public interface OnMaterialActionListener {
        void onMaterialClick(ListItem item, String materialName, int position);
        void onEmptyStateChanged(boolean isEmpty);
    }

    public DownloadedMaterialAdapter(Context context, List<ListItem> materials,
                                     AdManager adManager, OnMaterialActionListener listener) {
        this.context = context;
        this.materials = materials;

        // Copied before any filtering, so later in-place edits of materials cannot shrink the
        // source set.
        allMaterials = new ArrayList<>();
        allMaterials.addAll(materials);
        this.listener = listener;
        thumbSize = AppUtils.dpToPx(context, 100);

        selectedPackages = new ArrayList<>();

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return materials == null ? 0 : materials.size();
    }

    @NonNull
    @Override
    public MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_material_downloaded, parent, false);
        return new MaterialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position) {
        ListItem item = materials.get(position);

        holder.title.setText(item.getName());
        holder.sizeText.setText(formatFileSize(item)); // Format file size

        // Prefers the local file when it still exists and centre-crops it to the square thumbnail;
        // otherwise it loads the remote thumbnail URL, resized without a crop.
        File file = new File(item.getFilePath());
        RequestCreator creator;
        if (file.exists()) {
            creator = Picasso.with(context).load(Uri.fromFile(file));
            creator.resize(thumbSize, thumbSize);
            creator.centerCrop();
        } else {
            creator = Picasso.with(context).load(item.getThumbUrl());
            creator.resize(thumbSize, thumbSize);
        }
        creator.into(holder.image);


        // Simple plural: count 3 with package name Frame gives "3 Frames". Count 1 gives "1
        // Frame", and count 0 also gives "0 Frame".
        if (item.getCount() > 1) {
            holder.subtitle.setText(String.format("%d %ss", item.getCount(), item.getPackageName()));
        } else {
            holder.subtitle.setText(String.format("%d %s", item.getCount(), item.getPackageName()));
        }

        // Passes the item, its name and the position known at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMaterialClick(item, item.getName(), position);

            }
        });

        // The item is deleted only after the user confirms in the dialog.
        holder.removeButton.setOnClickListener(v -> {
            DialogUtils.showConfirmDialog(context, null, context.getString(R.string.are_you_sure), context.getString(R.string.ok), true, true, (dialog, which) -> {
                deleteMaterial(item);
            });
        });
    }

    /**
     * Resets the first downloaded store entry with the same name (case-insensitive) to status 1.
     * It then deletes the pack's folder and the ".dat" file beside it, rebuilds the list and
     * broadcasts the removal. The status reset must come before reloadMaterials, or the
     * reload would still include the item.
     */
    public final void deleteMaterial(ListItem item) {
        String materialName = item.getName();
        for (ListItem pack : AppCache.shopData.getItems()) {
            if (pack.getStatus() == 2) {
                if (pack.getName().equalsIgnoreCase(materialName)) {
                    pack.setStatus(1);
                    break;
                }
            }
        }
        //delete
        File ioFile = DisplayUtils.resolveFile(materialName + ".io", context, item.getFolder() + materialName, "");
        String folderPath = ioFile.getParent();
        File datFile = new File(folderPath + ".dat");
        DisplayUtils.deleteFolder(ioFile.getParent());

        if (datFile.exists()) {
            datFile.delete();
        }
        // Reloads first so the list no longer shows the item, then tells other screens the removed
        // name.
        reloadMaterials();
        sendRemoveBroadcast(item.getName());
    }

    /**
     * Rebuilds both lists from AppCache. With no topic chosen it shows everything at once.
     * Otherwise it re-runs the package filter, whose result lands later on the main thread.
     */
    public final void reloadMaterials() {
        materials = loadDownloadedMaterials();
        allMaterials = new ArrayList<>();
        allMaterials.addAll(materials);

        if (selectedPackages.size() == 0) {
            notifyDataSetChanged();
            updateEmptyState();
        } else {
            filterByPackages(selectedPackages);
        }
    }

    public final void sendRemoveBroadcast(String materialName) {
        // Local broadcast only; receivers read the material name under the extra key
        // packageNameSticker. Nothing is sent when context is null.
        Intent intent = new Intent("remove-material-broadcastintent");
        intent.setAction("remove-material-broadcastintent");
        intent.putExtra("packageNameSticker", materialName);
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Reports the size of the pack's .io file only, not the whole folder. File.length returns 0
     * for a missing file, so a lost file shows as zero bytes instead of failing.
     */
    public final String formatFileSize(ListItem item) {
        String materialName = item.getName();
        File ioFile = DisplayUtils.resolveFile(materialName + ".io", context, item.getFolder() + materialName, "");
        long size = ioFile.length();
        return Formatter.formatShortFileSize(context, size);
    }

    /**
     * Keeps status 2 entries, the downloaded state that deleteMaterial resets to 1, in the order
     * of AppCache.shopData.
     */
    public final List<ListItem> loadDownloadedMaterials() {
        List<ListItem> downloaded = new ArrayList<>();

        for (ListItem item : AppCache.shopData.getItems()) {
            if (item.getStatus() == 2) {
                downloaded.add(item);
            }
        }
        return downloaded;
    }

    /**
     * Empty means size zero. With no listener or no list, nothing is reported.
     */
    public void updateEmptyState() {
        if (listener != null && materials != null) {
            listener.onEmptyStateChanged(materials.size() <= 0);
        }
    }

    /**
     * Refills the shown list in place from allMaterials, and does nothing if either list is null.
     * selectedPackages stays as it was.
     */
    public void showAllMaterials() {
        if (materials == null){
            return;
        }
        if (allMaterials == null) {
            return;
        }
        materials.clear();
        materials.addAll(allMaterials);
        notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. Filter runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {

                List<ListItem> filteredList = new ArrayList<>();

                String query = charSequence.toString();

                // Empty query with a topic chosen keeps items of the chosen packages, skipping
                // status 4 or 32 and items without a package. Empty query with no topic keeps
                // everything.
                if (query.isEmpty()) {
                    if (selectedPackages.size() != 0) {
                        for (int i = 0; i < allMaterials.size(); i++) {
                            ListItem item = allMaterials.get(i);
                            int status = item.getStatus();
                            if (status == 4 || status == 32 || TextUtils.isEmpty(item.getPackageName())) {
                                continue;
                            }

                            // An item is added once per matching selected name, so a package
                            // listed twice, even in different case, gives duplicate rows.
                            for (String packageName : selectedPackages) {
                                if (item.getPackageName().equalsIgnoreCase(packageName)) {
                                    filteredList.add(item);
                                }
                            }
                        }
                    } else {
                        filteredList.addAll(allMaterials);
                    }


                } else {
                    // Non-empty query skips null items and status 4 or 32. It then matches the
                    // name or keywords, ignoring case, and when a topic is chosen it also requires
                    // the item's package.
                    for (ListItem item : allMaterials) {
                        if (item == null) {
                            continue;
                        }
                        int status = item.getStatus();
                        if (status == 4 || status == 32) {
                            continue;
                        }
                        boolean hasMatchEntry = false;
                        if (item.getKeywords() != null && item.getKeywords().size() > 0) {
                            List<String> tags = item.getKeywords();

                            for (int i = 0; i < tags.size(); i++) {
                                String tag = tags.get(i);

                                // The name is tested inside the keyword loop, so an item with
                                // keywords can match on its name at the first tag. Example: query
                                // "hea" matches the name "Hearts", or a tag "heart" on an item
                                // named "Frame".
                                if (item.getName().toLowerCase().contains(query.toLowerCase()) || tag.toLowerCase().contains(query.toLowerCase())) {
                                    hasMatchEntry = true;
                                    if (selectedPackages.size() != 0) {
                                        hasMatchEntry = false;
                                        for (String packageName : selectedPackages) {
                                            if (item.getPackageName().equalsIgnoreCase(packageName)) {
                                                hasMatchEntry = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Stops at the first text hit; from there the package check
                                    // alone decides the outcome.
                                    break;
                                }
                            }
                        } else {
                            // Without keywords, only the name is tested.
                            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                                hasMatchEntry = true;
                                if (selectedPackages.size() != 0) {
                                    hasMatchEntry = false;
                                    for (String packageName : selectedPackages) {
                                        if (item.getPackageName().equalsIgnoreCase(packageName)) {
                                            hasMatchEntry = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (hasMatchEntry) {
                            filteredList.add(item);
                        }


                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the reference instead of copying, so later in-place edits touch the
                // filtered list and not allMaterials. A null result becomes an empty list.
                materials = (ArrayList<ListItem>) filterResults.values;
                if (materials == null) {
                    materials = new ArrayList<>();
                }

                notifyDataSetChanged();
                updateEmptyState();
            }
        };
    }

    /**
     * Collects the matches in the background from allMaterials and shows them once the task ends.
     * The selection is stored so reloadMaterials can re-apply it. Null lists make this a no-op.
     */
    public void filterByPackages(ArrayList<String> packageNames) {
        if (materials == null){
            return;
        }
        if (allMaterials == null) {
            return;
        }
        // Stored before the task starts, so the text filter's empty-query path and reloadMaterials
        // see the same selection.
        selectedPackages = packageNames;
        // AsyncTask.execute runs tasks one after another on a shared background thread, so quick
        // topic changes finish in the order they were made.
        new LoadMaterialTask(packageNames).execute();


    }

    @SuppressLint("StaticFieldLeak")
    public class LoadMaterialTask extends AsyncTask<String, Void, Void> {
        public ArrayList<String> packageNames;
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * ended.
         */
        public List<ListItem> found = new ArrayList<>();

        public LoadMaterialTask(ArrayList<String> selectedPackages) {
            this.packageNames = selectedPackages;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... strings) {

            // Reads allMaterials off the main thread. Items without a package are skipped, and
            // each item is added once per selected name that matches its package, ignoring case.
            for (ListItem item : allMaterials) {
                if (item == null) {
                    continue;
                }
                if (TextUtils.isEmpty(item.getPackageName())) {
                    continue;
                }
                for (String packageName : packageNames) {
                    if (item.getPackageName().equalsIgnoreCase(packageName)) {
                        found.add(item);

                    }
                }
            }
            return null;
        }

        /**
         * Replaces the shown list on the main thread, once every matching item has been found.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            materials.clear();
            materials.addAll(found);
            notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Looks the row views up once per inflated row, so binding does no view lookups.
     */
    public static class MaterialViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView sizeText;
        public RoundedImageView image;
        public TextView subtitle;
        public RelativeLayout removeButton;

        public MaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvMaterial);
            sizeText = itemView.findViewById(R.id.tvSizeDownload);
            image = itemView.findViewById(R.id.imageMaterial);
            removeButton = itemView.findViewById(R.id.buttonRemove);
            subtitle = itemView.findViewById(R.id.txtMaterialDownloadedSubtitle);
        }
    }
}
