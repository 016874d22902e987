/*
 * Gives grid or list cells equal gaps by splitting each gap between the two neighbouring columns.
 */
package app.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even gaps between the cells of a list of spanCount columns (1 for a plain list). */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            // A view with no adapter position, such as one being removed, gets no offsets.
            return;
        }
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        // With spacing 30 and 3 columns, the left/right offsets are 0/20, 10/10 and 20/0: every
        // cell gives up 20 pixels, so the cells stay equally wide.
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row gets no top gap.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
