/*
 * Hosts a FilterFragment as a child inside its own view and relays between it and an
 * EventListener. The photo and any layer settings are pushed into the child, and the child's
 * preview results are kept as the filtered photo and forwarded while the panel is visible. Apply
 * hands on that result with the chosen settings. The child is created or found again in
 * onViewCreated, so calls made before the view exists only store the photo and settings for it.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.common.editor.ToolPanel;

import lib.image.edit.core.data.effect.EffectParams;
import luxury.art.baby.photo.art.R;

/**
 * The editor's adjustment panel: the filter panel (FilterFragment: colour filters, light layers,
 * textures) over the photo, with Apply, which hands on the filtered photo and the chosen layers,
 * and Close.
 */
public class FullEffectFragment extends Fragment {

    public interface EventListener {
        void onClose();

        void onLayerSelected(int index);

        void onEffectApplied(Bitmap bitmap, EffectParams params);

        /** The photo as the panel's current choice makes it, to be shown until Apply or Close. */
        void onPreview(Bitmap bitmap);
    }

    public static final String TAG_FILTER = "full_effect_filter";

    private Bitmap bitmap;
    /**
     * The last image the filter panel produced; null means nothing has been chosen for the current
     * photo.
     */
    private Bitmap filtered;
    private EffectParams params;
    private EventListener listener;
    private FilterFragment filter;
    private int panelId;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new photo drops the old result, so Apply can't hand on a filtered copy of the previous
        // photo.
        this.filtered = null;
        if (filter != null) {
            filter.setSourceImage(bitmap);
        }
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public FilterFragment getFilter() {
        return filter;
    }

    /** A new photo with the layers already chosen (after a crop, a new background ...). */
    public void update(Bitmap bitmap, EffectParams params) {
        // Stored first so applyEffect can fall back to these settings when the filter panel has
        // none.
        this.params = params;
        setBitmap(bitmap);
        if (filter != null && params != null) {
            // Applied after setSourceImage so the settings act on the new photo.
            filter.applyParams(params);
        }
    }

    /** As update, then renders the layers onto the new photo. */
    public void apply(Bitmap bitmap, EffectParams params) {
        update(bitmap, params);
        if (filter != null) {
            filter.startRender();
        }
    }

    /** True while one of the filter panel's pages (light, texture, beauty) is open. */
    public boolean hasOpenPanel() {
        // Child 0 of the switcher is the open page; any other child, or no panel yet, counts as
        // closed.
        return filter != null && filter.viewSwitcher != null && filter.viewSwitcher.getDisplayedChild() == 0;
    }

    /** Closes the open page, dropping its unconfirmed choice. */
    public void closePanel() {
        if (filter != null) {
            // Acts as if the panel's own cancel button had been pressed.
            filter.onButtonClicked(R.id.button_lib_cancel);
        }
    }

    /** Clicks the host routes here (the filter panel's buttons). */
    public void myClickHandler(View view) {
        if (filter != null) {
            filter.onButtonClicked(view.getId());
        }
    }

    /** While the panel shows, the photo shows its choice. */
    private void preview(Bitmap image) {
        // Results that arrive while this panel is hidden are still kept in filtered but are not
        // shown.
        if (listener != null && isVisible()) {
            listener.onPreview(image);
        }
    }

    /** Apply: the filtered photo (the photo itself when nothing was chosen) and the layers. */
    public void applyEffect() {
        if (listener != null) {
            EffectParams chosen = filter != null && filter.effectParams != null
                    ? new EffectParams(filter.effectParams) : (params != null ? params : new EffectParams());
            listener.onEffectApplied(filtered != null ? filtered : bitmap, chosen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = ToolPanel.column(getContext(), 0xFFF5F5F5);
        ToolPanel.addButtons(root, v -> {
            if (listener != null) {
                listener.onClose();
            }
        }, v -> applyEffect());
        FrameLayout panel = new FrameLayout(getContext());
        panel.setId(R.id.full_effect_filter_container);
        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Kept so onViewCreated can place the child fragment in this container.
        panelId = panel.getId();
        return root;
    }

    /** The filter panel goes in once this panel's view exists (its container must be found). */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child manager still holds the old panel, so it is looked up by
        // tag and reused instead of adding a second one.
        filter = (FilterFragment) getChildFragmentManager().findFragmentByTag(TAG_FILTER);
        if (filter == null) {
            filter = FilterFragment.newInstance();
            // The panel gets its own Bundle built from this fragment's arguments, or an empty one
            // when there are none.
            filter.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            // commitNow attaches the panel at once, so the setup below works on a fragment that is
            // already added.
            getChildFragmentManager().beginTransaction().add(panelId, filter, TAG_FILTER).commitNow();
        }
        // once the panel is laid out (a restored one too), its colour-filter list gets the
        // photo's previews
        filter.loadListener = () -> filter.loadFilters(bitmap);
        filter.setActivity(getActivity());
        if (bitmap != null) {
            filter.setSourceImage(bitmap);
        }
        filter.setPreviewListener(new FilterFragment.PreviewListener() {
            @Override
            public void onImageChanged(Bitmap image) {
                filtered = image;
                preview(image);
            }

            @Override
            public void onImageReady(Bitmap image) {
                filtered = image;
                preview(image);
            }
        });
        // Layer selections are passed straight to the listener.
        filter.setSelectionListener(index -> {
            if (listener != null) {
                listener.onLayerSelected(index);
            }
        });
    }
}
