/*
 * Shows font file names in a grid, each drawn in its own typeface. The typefaces are loaded once,
 * in the constructor, into a list that runs in the same order as the names.
 */
package app.filter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.text.style.font.helper.FontUtils;

/** The font grid: each entry shows its name in its own typeface, in fontNames order. */
public class FontAdapter extends ArrayAdapter<String> {
    /**
     * Index i holds the typeface of fontNames[i]. An entry may be null when a font can't be read.
     */
    public List<Typeface> typefaces = new ArrayList<>();

    public FontAdapter(Context context, int resource, String[] fontNames) {
        // Null names give an empty adapter, and no fonts are loaded.
        super(context, resource, fontNames == null ? new ArrayList<>() : Arrays.asList(fontNames));
        if (fontNames != null) {
            for (String name : fontNames) {
                // Each name is read under the font_text folder of the assets.
                typefaces.add(FontUtils.getTypeface(context, "font_text/" + name));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter fills the row from resource, so that layout must be a plain TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        String name = getItem(position);
        int dot = name.lastIndexOf('.');
        // Drops the extension: "Roboto.ttf" shows "Roboto". A name starting with its only dot,
        // such as ".ttf", is shown whole.
        view.setText(dot > 0 ? name.substring(0, dot) : name);
        // A null typeface leaves the row in the layout's own font.
        if (typefaces != null && typefaces.get(position) != null) {
            view.setTypeface(typefaces.get(position));
        }
        return view;
    }
}
