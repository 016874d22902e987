/*
 * Binds watermark rows with the base adapter's logic, then hides each row's imvEditText layout, so
 * watermark items show no text-edit control.
 */
package app.ui.watermark;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.adapter.AdapterCallbacks;
import app.shop.model.ListItem;

import java.util.List;

import luxury.art.baby.photo.art.R;

public class WatermarkAdapter extends AdapterCallbacks {

    public WatermarkAdapter(List<ListItem> list, Context context, int itemLayoutId) {
        super(list, context, itemLayoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Runs after the base binding so the GONE state overrides whatever visibility that binding
        // set.
        RelativeLayout imvEditText = viewHolder.itemView.findViewById(R.id.imvEditText);
        imvEditText.setVisibility(View.GONE);
    }

}
