/*
 * Builds one pack-preview page per ListItem on demand and picks the button's label from the item's
 * status, its premium flag and the released flag. Taps on the button and on the close view go to
 * the single ItemListener, with the item and position fixed when the page was built. Every page
 * reports POSITION_NONE, so a notifyDataSetChanged after setReleased or after a status change
 * rebuilds all pages with the new labels.
 */
package app.filter.shop.material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.shop.model.ListItem;
import luxury.art.baby.photo.art.R;

/**
 * The pages of the pack preview: a pack's picture, name and its button, which reads "use" for a
 * downloaded pack, the upgrade label for a premium pack while the user is not premium, and
 * "download" (after an ad) otherwise. Each page is tagged "preview" + its position.
 */
public class MaterialAdapter extends PagerAdapter {
    private final Context context;
    private final List<ListItem> items;
    private final String upgradeLabel;
    /**
     * Not final: setReleased can change it, but only pages built afterwards see the new value.
     */
    private boolean released;
    private ItemListener itemListener;

    public interface ItemListener {
        /** The page's header (its close button) was tapped. */
        void onHeaderClick(View v);

        void onItemClick(View v, ListItem item, int position);
    }

    /** @param released whether premium packs are open to the user (a premium user) */
    public MaterialAdapter(Context context, List<ListItem> items, String upgradeLabel, boolean released) {
        this.context = context;
        this.items = items;
        this.upgradeLabel = upgradeLabel;
        this.released = released;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    @Override
    public int getCount() {
        // A null list shows no pages instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are one
        // object.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Tells the pager that no page keeps its place, so every page is destroyed and rebuilt on
        // a data change.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ListItem item = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_material, container, false);
        // Lets the host find this page's view with findViewWithTag; the fourth page, for example,
        // is tagged "preview3".
        page.setTag("preview" + position);
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(item.getName());
        Picasso.with(context).load(item.getThumbUrl()).into((ImageView) page.findViewById(R.id.imv_preview_thumb));
        TextView button = page.findViewById(R.id.txt_preview_download);
        // Downloaded is checked before premium, so a downloaded premium pack shows "use" even
        // while released is false; a premium pack that isn't downloaded shows the upgrade label
        // only while released is false.
        if (item.getStatus() == 2) {
            button.setText(R.string.use);
        } else if (item.isPremium() && !released) {
            button.setText(upgradeLabel);
        } else {
            button.setText(R.string.download_watch_video);
        }
        // The listener is read at tap time, so a listener set after the page was built still
        // receives the tap.
        button.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(v, item, position);
            }
        });
        page.findViewById(R.id.imv_preview_close).setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onHeaderClick(v);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
