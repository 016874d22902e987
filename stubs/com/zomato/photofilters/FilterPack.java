/* Stand-in for the photo-filter library (its package is not served here and its native processor
   cannot load under the test host): the members the app calls, with the pixel work done in Java.
   The presets below are this stand-in's own. */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

/** The preset colour filters, a new list on every call. */
public class FilterPack {
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(preset("Bright", new BrightnessSubFilter(30), new ContrastSubFilter(1.1f)));
        filters.add(preset("Vivid", new SaturationSubFilter(1.5f), new ContrastSubFilter(1.2f)));
        filters.add(preset("Mono", new SaturationSubFilter(0f)));
        filters.add(preset("Warm", new ColorOverlaySubFilter(40, 0.8f, 0.4f, 0f)));
        filters.add(preset("Cool", new ColorOverlaySubFilter(40, 0f, 0.3f, 0.8f)));
        filters.add(preset("Fade", new ContrastSubFilter(0.7f), new BrightnessSubFilter(20)));
        return filters;
    }

    private static Filter preset(String name, SubFilter... subFilters) {
        Filter filter = new Filter();
        filter.setName(name);
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }
}
