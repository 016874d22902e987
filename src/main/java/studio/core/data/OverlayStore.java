/*
 * Fills a shared static list, once per process, with one ListItem per file in the overlay assets
 * folder. Each item is marked type 3 and holds its path relative to the assets root.
 */
package studio.core.data;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.shop.model.ListItem;

/**
 * The overlay textures the editors offer: each image in the assets folder "overlay", as a type 3
 * (asset) ListItem. Loaded once.
 */
public class OverlayStore {

    public static final String ASSET_FOLDER = "overlay";
    public static List<ListItem> items = new ArrayList<>();

    public static void load(Context context) {
        // An empty list counts as not yet loaded, so if listing fails or the folder is empty, the
        // next call tries again.
        if (!items.isEmpty()) {
            return;
        }
        try {
            String[] names = context.getAssets().list(ASSET_FOLDER);
            if (names != null) {
                for (String name : names) {
                    ListItem item = new ListItem(-1, ASSET_FOLDER + "/" + name);
                    item.setType(3);
                    items.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
