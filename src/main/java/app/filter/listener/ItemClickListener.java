/*
 * Callback for a tapped filter entry, giving its holder, its filter and its position.
 */
package app.filter.listener;

import com.zomato.photofilters.imageprocessors.Filter;

import f.a.ads.ImageHolder;

public interface ItemClickListener {
    void onItemClick(ImageHolder holder, Filter filter, int position);
}
