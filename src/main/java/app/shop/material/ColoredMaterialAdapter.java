/*
 * Builds the shared adapter base unchanged, then replaces its inherited accentColor with the color
 * string from the cached ad config whenever that string is set.
 */
package app.shop.material;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.adapter.AdapterCallbacks;
import app.common.AdConfig;
import app.shop.model.ListItem;
import app.util.AppCache;

import java.util.List;

public class ColoredMaterialAdapter extends AdapterCallbacks {

    public ColoredMaterialAdapter(List<ListItem> list, Context context, int type) {
        super(list, context, type);
        AdConfig adConfig = AppCache.adConfig;
        if (adConfig != null) {
            if (!TextUtils.isEmpty(adConfig.getColor())) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // a malformed config color makes construction fail.
                accentColor = Color.parseColor(AppCache.adConfig.getColor());
            }
        }


    }
}
