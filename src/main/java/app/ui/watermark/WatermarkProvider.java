/*
 * Builds the watermark choices as a new list holding a single item for the app's watermark
 * drawable.
 */
package app.ui.watermark;

import android.content.Context;

import app.shop.model.ListItem;

import java.util.ArrayList;
import java.util.List;

import luxury.art.baby.photo.art.R;

public class WatermarkProvider {

    public static List<ListItem> createWatermarkItems(Context context){
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(R.drawable.watermark_app));
        return items;
    }
}
