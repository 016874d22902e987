/*
 * Fills a grid with plain square swatches of the given colour first and then the fixed palette,
 * with no repeats. getItem returns the swatch's colour as an Integer, and ids are positions.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/** A grid of colour swatches: the initial colour first, then the palette. Items are Integers. */
public class ColorAdapter extends BaseAdapter {
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548};
    private final Context context;
    private final List<Integer> colors = new ArrayList<>();

    public ColorAdapter(Context context, int initialColor) {
        this.context = context;
        colors.add(initialColor);
        for (int color : PALETTE) {
            // Skips the palette entry equal to the initial colour. White as initial gives 12
            // swatches, and a colour outside the palette gives 13.
            if (color != initialColor) {
                colors.add(color);
            }
        }
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Size is set only on new views; recycled views keep theirs and only get a new colour.
        if (view == null) {
            view = new View(context);
            // 36 dp square, turned into pixels for the screen's density.
            int size = AppUtils.dpToPx(context, 36);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        view.setBackgroundColor(colors.get(position));
        return view;
    }
}
