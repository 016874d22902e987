/*
 * Turns the packs list into the rows shown, a page at a time. Every change of topics, search text
 * or ad rows runs select over items and hands the result to update, which replaces shownItems,
 * drops back to the first page and tells the scroll listener whether anything matched. The host
 * drives paging: it asks canLoadMore, calls showLoading, then loadMore with the new end, and
 * getItemCount shows only the first loadedCount rows. Search text arrives through the Filter: its
 * matching runs on the Filter's worker thread and its result is published on the main thread.
 */
package app.shop.material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.shop.model.ListItem;
import luxury.art.baby.photo.art.R;

/**
 * The shop's list of packs, a page at a time. The packs shown are those of the chosen topics
 * (tags) whose name or keywords hold the search text; native ad rows (types 4 and 32) are put in
 * at their offsets and shown only while no topic or search narrows the list.
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Rows per page; the first page is PAGE_SIZE plus loadedAdCount so that ad rows don't push
     * packs off it.
     */
    private static final int PAGE_SIZE = 10;
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_AD = 1;

    private final ProgressBar loadingBar;
    private final Context context;
    private final List<ListItem> items;
    private final OnMaterialClickListener listener;
    /**
     * Replaced whole by update, never edited in place; the click listener receives this list and
     * positions refer to it.
     */
    private List<ListItem> shownItems;
    /**
     * An empty list means no topic narrows the list; filterByTags stores the caller's list itself,
     * not a copy.
     */
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * Set only when a filter result is published, so insertAds, showAll and filterByTags reselect
     * with the last published text.
     */
    private String query = "";
    /**
     * Can exceed shownItems.size(); getItemCount clamps it.
     */
    private int loadedCount = PAGE_SIZE;
    private int loadedAdCount;
    /**
     * True from showLoading until loadMore, so canLoadMore refuses a second page request in
     * between.
     */
    private boolean loading;
    private ShopScrollListener scrollListener;
    private ItemClickListener itemClickListener;

    public interface OnMaterialClickListener {
        void onMaterialClick(ListItem item, List<ListItem> shownItems, int position);
    }

    public interface ShopScrollListener {
        void onHasItems();

        void onNoItems();
    }

    public interface ItemClickListener {
        /** An ad row is bound: the host fills it. */
        void onBindAdView(View adRow);
    }

    /**
     * @param items the packs to list (the adapter's own copy; ads are put into it)
     * @param allItems the packs as the cache holds them
     */
    public ShopAdapter(ProgressBar loadingBar, LinearLayoutManager layoutManager, Object unused,
                       FragmentActivity activity, List<ListItem> items, List<ListItem> allItems,
                       Context context, OnMaterialClickListener listener) {
        this.loadingBar = loadingBar;
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.shownItems = new ArrayList<>(items);
    }

    public void setScrollListener(ShopScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        // Reports at once, so a listener set after the list was filled still learns whether it is
        // empty.
        reportItems();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public boolean canLoadMore() {
        // With 25 shown rows: loadedCount 10 or 20 allows more, but after loadMore(30) it gives
        // false because 30 ≥ 25.
        return !loading && loadedCount < shownItems.size();
    }

    public void showLoading() {
        loading = true;
        loadingBar.setVisibility(View.VISIBLE);
    }

    /** Shows the packs up to position upTo and hides the loading bar. */
    public void loadMore(int upTo) {
        // Taken as given with no clamp; getItemCount keeps the row count within shownItems.
        loadedCount = upTo;
        loading = false;
        loadingBar.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    /** Widens the first page by the ad rows put into it. */
    public void setLoadedAdCount(int count) {
        // Adds only the change since the last call: from 10 with no ads, a count of 2 gives 12,
        // then a count of 3 gives 13, and repeating 3 changes nothing.
        loadedCount += count - loadedAdCount;
        loadedAdCount = count;
    }

    /** Puts each ad at its offset of the list (ads and offsets in the same order). */
    public void insertAds(List<ListItem> ads, List<Integer> offsets) {
        // Ads go in one by one in list order, so each later offset counts the ads already added;
        // an offset past the end appends, and the shorter of the two lists sets how many ads are
        // used.
        for (int i = 0; i < ads.size() && i < offsets.size(); i++) {
            items.add(Math.min(offsets.get(i), items.size()), ads.get(i));
        }
        update(select(tags, query));
    }

    public void showAll() {
        // A new list rather than clear(), since the old one may be the caller's list kept by
        // filterByTags.
        tags = new ArrayList<>();
        update(select(tags, query));
    }

    public void filterByTags(ArrayList<String> tags) {
        this.tags = tags;
        update(select(tags, query));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // Runs on the Filter's worker thread, so it reads the current tags but does not
                // store the text; publishResults does that.
                results.values = select(tags, text.toString());
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                query = text.toString();
                update((List<ListItem>) results.values);
            }
        };
    }

    private boolean isAd(ListItem item) {
        return item.getType() == 4 || item.getType() == 32;
    }

    private List<ListItem> select(List<String> tags, String text) {
        String lower = text.toLowerCase();
        List<ListItem> selected = new ArrayList<>();
        // Walks a copy of items, because the filter calls this from its worker thread while
        // insertAds may add to items.
        for (ListItem item : new ArrayList<>(items)) {
            if (isAd(item)) {
                // Ad rows stay only in the unnarrowed list; any topic or any text removes all of
                // them.
                if (tags.isEmpty() && lower.isEmpty()) {
                    selected.add(item);
                }
                continue;
            }
            // Both conditions must hold: with tags ["love"] and text "bab", a pack needs a tag
            // match and "bab" in its name or one of its keywords.
            if ((tags.isEmpty() || hasTag(item, tags)) && (lower.isEmpty() || matches(item, lower))) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Tags are combined with OR: one tag equal, ignoring case, to the package name or to any
     * keyword is enough.
     */
    private boolean hasTag(ListItem item, List<String> tags) {
        for (String tag : tags) {
            if (tag.equalsIgnoreCase(item.getPackageName())) {
                return true;
            }
            if (item.getKeywords() != null) {
                for (String keyword : item.getKeywords()) {
                    if (tag.equalsIgnoreCase(keyword)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasTag, this is a substring test; lower is already lower-cased by select, so only the
     * item's side is lowered here.
     */
    private boolean matches(ListItem item, String lower) {
        if (item.getName() != null && item.getName().toLowerCase().contains(lower)) {
            return true;
        }
        if (item.getKeywords() != null) {
            for (String keyword : item.getKeywords()) {
                if (keyword.toLowerCase().contains(lower)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void update(List<ListItem> selected) {
        shownItems = selected;
        // Every reselection starts paging over, so a new search never opens scrolled deep into the
        // old one.
        loadedCount = PAGE_SIZE + loadedAdCount;
        notifyDataSetChanged();
        reportItems();
    }

    private void reportItems() {
        if (scrollListener == null) {
            return;
        }
        if (shownItems.isEmpty()) {
            scrollListener.onNoItems();
        } else {
            scrollListener.onHasItems();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 matches with loadedCount 10 give 4 rows, and 40 matches give 10 rows.
        return Math.min(loadedCount, shownItems.size());
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(shownItems.get(position)) ? VIEW_AD : VIEW_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_AD) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_shop_ad, parent, false)) {
            };
        }
        return new MaterialViewHolder(inflater.inflate(R.layout.item_shop_material, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad rows are the anonymous plain holders; the host fills them on every bind, and with no
        // listener set the row stays as inflated.
        if (!(holder instanceof MaterialViewHolder)) {
            if (itemClickListener != null) {
                itemClickListener.onBindAdView(holder.itemView);
            }
            return;
        }
        MaterialViewHolder row = (MaterialViewHolder) holder;
        ListItem item = shownItems.get(position);
        row.name.setText(item.getName());
        // The plural form is chosen by the count, and the count and the package name are both
        // passed as format arguments.
        row.count.setText(context.getResources().getQuantityString(R.plurals.shop_pack_count, item.getCount(),
                item.getCount(), item.getPackageName()));
        // Status 2 (downloaded) hides the premium badge and labels the button "use"; any other
        // status shows "download".
        row.premium.setVisibility(item.isPremium() && item.getStatus() != 2 ? View.VISIBLE : View.GONE);
        row.status.setText(item.getStatus() == 2 ? R.string.use : R.string.download);
        Picasso.with(context).load(item.getThumbUrl()).into(row.thumb);
        // The position is looked up when the row is tapped, in the shownItems of that moment, not
        // the position it was bound at; if the list was replaced since, indexOf gives -1.
        row.itemView.setOnClickListener(v -> listener.onMaterialClick(item, shownItems, shownItems.indexOf(item)));
    }

    /**
     * Looks the views up once per inflated row, so binding only sets their content.
     */
    public static class MaterialViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;
        public final TextView count;
        public final TextView status;
        public final View premium;

        public MaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.imvShopThumb);
            name = itemView.findViewById(R.id.tvShopName);
            count = itemView.findViewById(R.id.tvShopCount);
            status = itemView.findViewById(R.id.tvShopStatus);
            premium = itemView.findViewById(R.id.tvShopPremium);
        }
    }
}
