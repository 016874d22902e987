/*
 * Tests the watermark view and the watermark picker list, each inside a ToolHostActivity. The view
 * test builds WaterMarkView over a 300×400 photo with a click callback that bumps a counter. It
 * draws the view onto an off-screen canvas, taps near the mark and checks whether the callback
 * fired. The list test fills a WatermarkAdapter from WatermarkProvider, binds it through a
 * horizontal RecyclerView, then reads the first row's views and the pick it reports.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.shop.model.ListItem;
import app.ui.watermark.WatermarkAdapter;
import app.ui.watermark.WatermarkProvider;
import art.luxury.feature.watermark.WaterMarkView;
import luxury.art.baby.photo.art.R;

/** The app-name mark on the photo: shown or hidden, tapped, and picked from the watermark list. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {
    /**
     * Number of taps reported by the views; both views in the first test share this counter.
     */
    private int clicks;

    /**
     * Calls onTouchEvent directly with a lone ACTION_DOWN, so the result shows only whether the
     * view handles a touch at that point, without a full down-up gesture.
     */
    private boolean tap(WaterMarkView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void drawsTheMarkOnlyWhileShownAndAnswersTapsOnIt() {
        ToolHostActivity host = Robolectric.buildActivity(ToolHostActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        WaterMarkView shown = new WaterMarkView(host, photo, 10, 20, 1.0F, false, () -> clicks++);
        assertFalse(shown.isHidden());
        // The mark's position is read only after a draw onto a 320×480 canvas, which is larger
        // than the photo.
        shown.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        assertEquals(host.getString(R.string.store_app_name), shown.getWaterMarkText());
        // near the bottom-right of the photo, inside the view
        int width = host.getResources().getDisplayMetrics().widthPixels;
        // The mark's x lies in the right half of the screen width and its y at most at 420. The
        // tap at (width − 12, 418) aims near that bottom-right corner and is expected to hit the
        // mark.
        assertTrue(shown.getWaterMarkPositionX() > width / 2f && shown.getWaterMarkPositionX() < width);
        assertTrue(shown.getWaterMarkPositionY() > 0 && shown.getWaterMarkPositionY() <= 420);
        assertTrue(tap(shown, width - 12, 418));
        assertEquals(1, clicks);

        // a view made for a new bitmap keeps the hidden state it is given
        WaterMarkView hidden = new WaterMarkView(host, photo, 10, 20, 1.0F, true, () -> clicks++);
        assertTrue(hidden.isHidden());
        // Hiding the already drawn view and drawing it again makes the same tap go unhandled, so
        // the counter stays at 1.
        shown.setHidden(true);
        assertTrue(shown.isHidden());
        shown.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        assertFalse(tap(shown, width - 12, 418));
        assertEquals(1, clicks);
    }

    @Test
    public void theListShowsTheMarkWithoutTheEditBadgeAndReportsAPick() {
        ToolHostActivity host = Robolectric.buildActivity(ToolHostActivity.class).setup().get();
        List<ListItem> items = WatermarkProvider.createWatermarkItems(host);
        WatermarkAdapter adapter = new WatermarkAdapter(items, host, R.layout.item_watermark);
        adapter.setSelectable(true);
        // Row 0 is marked selected before binding, so its selection indicator is VISIBLE.
        adapter.setSelectedPosition(0);
        List<ListItem> picked = new ArrayList<>();
        adapter.setOnItemSelectedListener((item, position) -> picked.add(item));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Idling lets the RecyclerView lay out and bind its first rows before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        // Watermark rows hide the imvEditText edit badge with GONE, and still show an image.
        assertEquals(View.GONE, row.findViewById(R.id.imvEditText).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.item_image)).getDrawable());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_selected).getVisibility());
        // A row click passes the very ListItem instance from the provider's list, whose resId is
        // the app watermark drawable.
        row.performClick();
        assertSame(items.get(0), picked.get(0));
        assertEquals(R.drawable.watermark_app, picked.get(0).resId);
    }
}
