/*
 * Static tables and flags shared by the adjust panel. textureResources, blendModes and
 * layerResources are read by the same chosen index, with index 0 the empty frame meaning none. The
 * class also reports the VM's free heap, empties the filter cache, and declares the callbacks for
 * loading, style changes and finishing.
 */
package app.filter.data;

import android.app.Activity;
import android.content.Context;

import luxury.art.baby.photo.art.R;

/** The adjust panel's textures and light layers (index 0 = none) and its shared settings. */
public class FilterLibrary {
    public static final int BLEND_MULTIPLY = 0;
    public static final int BLEND_OVERLAY = 1;
    public static final int BLEND_SCREEN = 2;

    public static int[] textureResources = {R.drawable.no_pattern_frame, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    /** The blend mode of each texture, by the same index. */
    public static int[] blendModes = {BLEND_SCREEN, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN};
    public static int[] layerResources = {R.drawable.no_pattern_frame, R.drawable.light_1, R.drawable.light_2, R.drawable.light_3};

    /**
     * Static and shared by every screen; nothing in this class sets it.
     */
    public static boolean autoSaveDisabled;

    /** The strip icon of entry 0 ("none"); the other entries show their own image. */
    public static int[] loadIcons(Activity activity) {
        return new int[]{R.drawable.no_pattern_frame};
    }

    /** Bytes the VM can still allocate. */
    public static double availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is total minus free, and what is left is the maximum minus that: max 256 MB,
        // total 100 MB and free 20 MB give 256 - 80 = 176 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static void clearCache(Context context) {
        FilterCache.clear();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnStyleChangeListener {
        void onStyleChange();
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
