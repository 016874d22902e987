/*
 * Robolectric tests for the filter screen. Colour presets report a filtered copy through
 * onImageChanged while the source stays untouched. Light layers render off the main thread and
 * report through onImageReady. The texture and layer blend modes land on the fragment's paints.
 * open() attaches the fragment to a bare FragmentActivity and idles the looper, and results pile
 * up in the changed and ready lists in call order.
 */
package app.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import luxury.art.baby.photo.art.R;

@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {
    final List<Bitmap> changed = new ArrayList<>();
    final List<Bitmap> ready = new ArrayList<>();

    static Bitmap photo() {
        // A solid colour with three different channels, so equal channels after a filter can only
        // come from desaturation.
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 40, 20));
        return b;
    }

    FilterFragment open(Bitmap source) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FilterFragment f = FilterFragment.newInstance();
        f.setSourceImage(source);
        f.setPreviewListener(new FilterFragment.PreviewListener() {
            public void onImageChanged(Bitmap bitmap) {
                changed.add(bitmap);
            }

            public void onImageReady(Bitmap bitmap) {
                ready.add(bitmap);
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    static void click(RecyclerView list, int position) {
        // A RecyclerView has no child views until it is measured and laid out; getChildAt counts
        // laid-out children, so the position matches the adapter's only while the first item is on
        // screen.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        list.getChildAt(position).performClick();
    }

    void awaitRender(int count) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper so results
        // posted by the worker are delivered. On timeout it returns quietly and leaves the failure
        // to the next assertion.
        for (int k = 0; k < 200 && ready.size() < count; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void colourFilterPickReportsFilteredCopyAndLayerRendersInBackground() throws Exception {
        Bitmap source = photo();
        FilterFragment f = open(source);
        f.loadFilters(source);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = f.getView().findViewById(R.id.beauty_RecyclerView);
        assertEquals(7, filters.getAdapter().getItemCount());
        click(filters, 3); // "Mono": the preset without saturation
        // The last reported bitmap is the one for the click just made.
        int p = changed.get(changed.size() - 1).getPixel(2, 2);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.green(p), Color.blue(p));
        // The source keeps its colour, so the filter ran on a copy.
        assertEquals(Color.rgb(200, 40, 20), source.getPixel(2, 2));
        assertEquals("Filter", ((TextView) f.getView().findViewById(R.id.lib_current_adjustmen_label)).getText().toString());

        f.onButtonClicked(R.id.button_light);
        RecyclerView layers = f.getView().findViewById(R.id.overlay_RecyclerView);
        click(layers, 1);
        assertEquals(1, f.effectParams.layerIndex);
        assertTrue(ready.isEmpty()); // rendered on a worker thread, reported later on the main one
        awaitRender(1);
        assertEquals(1, ready.size());
        // Identity, not equality: the reported bitmap is the fragment's work bitmap itself.
        assertTrue(ready.get(0) == f.workBitmap);
        assertEquals(BlendMode.SCREEN, f.overlayPaint.getBlendMode());

        click(layers, 2);
        f.setOverlayAlpha(90); // asked while the layer's render runs: rendered when it ends
        awaitRender(3);
        // Three renders in all: layer 1, layer 2 and the one queued by the alpha change.
        assertEquals(3, ready.size());
    }

    @Test
    public void textureAndLayerBlendModes() {
        FilterFragment f = open(photo());
        Bitmap target = photo();
        f.applyOverlay(target, 1, false);
        assertEquals(BlendMode.MODULATE, f.blendPaint.getBlendMode()); // PorterDuff MULTIPLY
        f.applyOverlay(target, 2, false);
        assertEquals(BlendMode.OVERLAY, f.blendPaint.getBlendMode());
        f.applyOverlay(target, 3, false);
        assertEquals(BlendMode.SCREEN, f.blendPaint.getBlendMode());
        Bitmap layer = photo();
        f.blendInto(layer, target, FilterFragment.mapBlendMode(2), true);
        // Blending with mode 2 leaves the overlay paint without an Xfermode, while mode 1 sets
        // one.
        assertNull(f.overlayPaint.getXfermode());
        f.blendInto(layer, target, FilterFragment.mapBlendMode(1), true);
        assertNotNull(f.overlayPaint.getXfermode());
        f.styleButton.performClick(); // the light layer's fit / scale toggle
        assertTrue(f.fitMode);
        assertEquals("Fit", f.styleButton.getText().toString());
        assertEquals("Filter", f.getTabName(5));
        assertEquals("Light", f.getTabName(2));
    }
}
