/*
 * Runs a photo filter panel: a horizontal strip of preset filters, two sliders that pick a texture
 * and a layer, and three seek bars that set how strongly each is applied. The chosen layer and
 * texture indices live in effectParams. The slider listeners write them, and a RenderTask reads
 * them to draw the layer (blendInto) and the texture (applyOverlay) onto workBitmap, a reused copy
 * of sourceImage. Previews go out through PreviewListener: onImageChanged gets instant previews
 * such as a preset filter or an alpha mix, and onImageReady gets finished renders. startRender
 * lets only one task run at a time and queues one more through renderRequested. setActivity and
 * setSourceImage must run before onActivityCreated, because that method builds the sliders from
 * the source image and looks up views that exist only once onCreateView has run.
 */
package app.filter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.filter.adapter.FilterAdapter;
import app.filter.adapter.ParamSlider;
import app.filter.data.FilterCache;
import app.filter.data.FilterLibrary;
import app.filter.listener.ItemClickListener;
import f.a.ads.ImageHolder;
import base.common.util.DisplayUtils;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import common.support.app.util.async.AsyncTaskBase;
import lib.image.edit.core.data.effect.EffectParams;
import luxury.art.baby.photo.art.R;
import studio.core.data.OverlayStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {
    /**
     * Paint for drawing the layer in blendInto; transparentSeek sets its alpha through
     * setOverlayAlpha.
     */
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for drawing the texture in applyOverlay; textureSeek sets its alpha through
     * setTextureAlpha.
     */
    public Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Static, so it is shared by every instance; when true, onCreate clears FilterLibrary's cache.
     */
    public static boolean saveEnabled = false;
    /**
     * Called without a null check after each filter pick, beauty seek change and finished render,
     * so it must be set before any of these happen.
     */
    public PreviewListener previewListener;
    public EffectParams effectParams;
    public FilterAdapter adapter;
    /**
     * The unedited photo. Renders copy it into workBitmap, and withAlpha mixes filtered pixels
     * back over it.
     */
    public Bitmap sourceImage;
    public TabLayout tabLayout;
    /**
     * Passed to blendInto as maintainAspect. When true the layer is stretched to the exact image
     * size; when false it is scaled evenly to cover the image. The style button reads "Fit" while
     * it is true.
     */
    public boolean fitMode;
    public Button styleButton;
    /**
     * replaceSource recycles this bitmap if it is still live, then clears the reference.
     */
    public Bitmap previousBitmap;
    public FilterLibrary.OnLoadListener loadListener;
    public FilterLibrary.OnStyleChangeListener styleChangeListener;
    public LinearLayout resetButtonLayout;
    public boolean lightEnabled = true;
    public FilterSelectListener selectionListener;
    public FilterLibrary.OnFinishListener finishListener;
    public EffectPanel.ViewStateListener visibilityListener;
    public ParamSlider overlayAdapter;
    public ParamSlider textureAdapter;
    public SeekBar transparentSeek;
    /**
     * Snapshot of effectParams taken on every button press except cancel; cancel restores it
     * through restoreSnapshot.
     */
    public EffectParams savedParams = new EffectParams();
    public RelativeLayout changeStyleLayout;
    public ViewSwitcher viewSwitcher;
    public ViewFlipper controlFlipper;
    public boolean effectNavVisible;
    public TextView titleLabel;
    public Context context;
    public Activity activity;
    public LinearLayout textureLayout;
    public LinearLayout beautyLayout;
    public SeekBar beautySeek;
    public LinearLayout overlayLayout;
    /**
     * Page shown first by onActivityCreated. Page 2 is labelled with tab button 0.
     */
    public int initialTab = 2;
    public SeekBar textureSeek;
    /**
     * Built lazily by updateTabLabel in the order light, texture, beauty filter.
     */
    public Button[] tabButtons;
    /**
     * Mutable ARGB_8888 copy of the source, used both as the preset-filter input and as the render
     * buffer. When it is null, the next render makes a fresh copy of the source.
     */
    public Bitmap workBitmap;
    public RenderTask renderTask;
    /**
     * True from onPreExecute until the task ends or is skipped.
     */
    public boolean rendering;
    /**
     * Set when startRender is called while a task is running; onPostExecute then starts one more
     * render.
     */
    public boolean renderRequested;
    /**
     * While true, renderEffects loads the layer from pendingValue through loadBitmapResource
     * instead of using effectParams.layerIndex.
     */
    public boolean pendingUpdate;
    public int pendingValue;
    public boolean forceRender;
    /**
     * Stays true until the end of onActivityCreated so that showPage raises no page events during
     * setup.
     */
    public boolean initializing = true;
    /**
     * Shared by all three seek bars, so dragging one also delays updates from the others.
     */
    public long lastSeekTime = 0;
    /**
     * Cached size of the source image, which both layer loaders use to decide whether to rotate a
     * bitmap to the photo's orientation.
     */
    public int imageWidth;
    public int imageHeight;
    public Animation slideInRight;
    public Animation slideOutRight;
    public Animation slideInLeft;
    public Animation slideOutLeft;

    /**
     * Static paints rebuilt by initPaints on every onActivityCreated.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;
    /**
     * Passed to both ParamSlider constructors.
     */
    public int durationMs = 1000;

    // Mode 2 is kept, every other index falls back to 1.
    public static int mapBlendMode(int modeIndex) {
        if (modeIndex == 2) {
            return 2;
        }
        return 1;
    }

    /**
     * Replaces both static paints each time it runs. Because they are static, all instances share
     * the latest ones.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each of the first three rows computes one output color channel from the input red, green
        // and blue. The fourth row keeps alpha unchanged.
        colorMatrix.set(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1f, 0,
                0, 0, 0, 0, 1f
        });
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        grayscalePaint = new Paint();
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        // A saturation of 0 turns every color into its gray level.
        grayscaleMatrix.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayscaleMatrix));
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public boolean isUpdatePending() {
        return this.pendingUpdate;
    }

    /**
     * Each slider's value listener writes into effectParams: the texture slider into textureIndex,
     * the layer slider into layerIndex. The closing setValue calls restore the saved selection into the sliders.
     */
    public final void setupAdapters() {
        // The sliders are built from sourceImage, so setSourceImage must be called before this.
        // Index 0 means "none" and hides all three seek layouts.
        this.textureAdapter = new ParamSlider(this.sourceImage, FilterLibrary.textureResources, new ParamSlider.OnSelectListener() {
            public void onSelect(int index) {
                if (index == 0) {
                    FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    FilterFragment.this.textureLayout.setVisibility(View.VISIBLE);
                }
                // When autosave is not disabled, picking an index above the slider's lastIndex
                // only fires notifyFinished and leaves effectParams unchanged. For example, with
                // lastIndex 5, tapping 6 does not render.
                if (!FilterLibrary.autoSaveDisabled && index > FilterFragment.this.textureAdapter.lastIndex) {
                    FilterFragment.this.notifyFinished();
                    return;
                }
                // Copies both sliders' current values into effectParams and starts a render.
                FilterFragment.this.syncParamsFromAdapters();
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, this.durationMs, FilterLibrary.loadIcons(this.activity), getContext(), 10);
        this.textureAdapter.setValueListener(new ParamSlider.OnValueListener() {
            public void onValueChanged(int value) {
                FilterFragment.this.effectParams.textureIndex = value;
            }
        });
        this.overlayAdapter = new ParamSlider(this.sourceImage, FilterLibrary.layerResources, new ParamSlider.OnSelectListener() {
            public void onSelect(int index) {
                if (index == 0) {
                    FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    FilterFragment.this.overlayLayout.setVisibility(View.VISIBLE);
                }
                // Same rule as for the texture slider, checked against the layer slider's own
                // lastIndex.
                if (!FilterLibrary.autoSaveDisabled && index > FilterFragment.this.overlayAdapter.lastIndex) {
                    FilterFragment.this.notifyFinished();
                    return;
                }
                FilterFragment.this.syncParamsFromAdapters();
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, this.durationMs, FilterLibrary.loadIcons(this.activity), getContext(), 20);
        this.overlayAdapter.setValueListener(new ParamSlider.OnValueListener() {
            public void onValueChanged(int value) {
                FilterFragment.this.effectParams.layerIndex = value;
            }
        });
        // getView() must already return the inflated layout, so this can run only after
        // onCreateView.
        RecyclerView textureRecycler = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(this.context);
        textureLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        textureRecycler.setLayoutManager(textureLayoutManager);
        textureRecycler.setAdapter(this.textureAdapter);
        textureRecycler.setItemAnimator(new DefaultItemAnimator());
        RecyclerView overlayRecycler = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(this.context);
        overlayLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        overlayRecycler.setLayoutManager(overlayLayoutManager);
        overlayRecycler.setAdapter(this.overlayAdapter);
        overlayRecycler.setItemAnimator(new DefaultItemAnimator());
        // The sliders are created with no selection, so the values held in effectParams are pushed
        // into them here.
        this.textureAdapter.setValue(this.effectParams.textureIndex);
        this.overlayAdapter.setValue(this.effectParams.layerIndex);
    }

    /**
     * Hides the style row and shows page 5 (labelled with tab button 2). It then hides the seek
     * layouts when the strip has "None" (0) or nothing (-1) selected, and otherwise shows the
     * beauty seek. While adapter is still null, before loadFilters has run, visibility is left as
     * it is.
     */
    public final void refreshLayoutVisibility() {
        this.changeStyleLayout.setVisibility(View.GONE);
        showPage(5);
        if (this.adapter != null) {
            if (this.adapter.getSelectedPosition() == 0 || this.adapter.getSelectedPosition() == -1) {
                this.overlayLayout.setVisibility(View.INVISIBLE);
                this.beautyLayout.setVisibility(View.INVISIBLE);
                this.textureLayout.setVisibility(View.INVISIBLE);
                return;
            }
            this.beautyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the layer and texture choice, then resyncs the sliders and renders through
     * refreshAll.
     */
    public void resetEffect() {
        this.effectParams.reset();
        refreshAll();
    }

    /**
     * Unlike resetEffect, this resyncs the sliders but starts no render.
     */
    public void resetAndRefresh() {
        this.effectParams.reset();
        syncAdapterSelection();
        onEffectChanged();
    }

    /**
     * The order matters: the onEffectChanged hook runs first, then the sliders are set from
     * effectParams, then a render reads them.
     */
    public void refreshAll() {
        onEffectChanged();
        syncAdapterSelection();
        startRender();
    }

    /**
     * Empty in this class; refreshAll and resetAndRefresh call it before anything else.
     */
    public void onEffectChanged() {
    }

    public void syncAdapterSelection() {
        if (this.textureAdapter != null) {
            this.textureAdapter.setValue(this.effectParams.textureIndex);
        }
        if (this.overlayAdapter != null) {
            this.overlayAdapter.setValue(this.effectParams.layerIndex);
        }
    }

    public void notifyFinished() {
        if (this.finishListener != null) {
            this.finishListener.onFinish();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size: the input (the filtered photo) over the
     * source photo at alpha 0–255 (128 gives the filter about half way). The input is not changed,
     * and each call allocates a new bitmap.
     */
    public Bitmap withAlpha(Bitmap bitmap, int alpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two int arrays of width × height pixels are allocated on every call. sourceImage must be
        // at least as large as bitmap, or getPixels throws IllegalArgumentException.
        int[] over = new int[width * height];
        int[] under = new int[width * height];
        bitmap.getPixels(over, 0, width, 0, 0, width, height);
        this.sourceImage.getPixels(under, 0, width, 0, 0, width, height);
        for (int i = 0; i < over.length; i++) {
            int mixed = 0;
            // Runs once per 8-bit channel, four times in all, so alpha is mixed the same way as
            // the colors.
            for (int shift = 0; shift < 32; shift += 8) {
                int u = (under[i] >>> shift) & 0xFF;
                // Linear mix under + (over − under) × alpha / 255, with integer division. For
                // example under 100, over 200 and alpha 128 give 100 + 12800/255 = 100 + 50 = 150.
                // With alpha between 0 and 255 the result stays within the channel's 0–255 range.
                mixed |= (u + (((over[i] >>> shift) & 0xFF) - u) * alpha / 255) << shift;
            }
            over[i] = mixed;
        }
        Bitmap blended = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blended.setPixels(over, 0, width, 0, 0, width, height);
        return blended;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getResources().getDimension(R.dimen.thumb_save_size);
        View root = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout effectNav = root.findViewById(R.id.ll_fragment_effect_navigation);
        // effectNavVisible must be set through setEffectNavVisible before the view is created,
        // because it is read only here.
        effectNav.setVisibility(this.effectNavVisible ? View.VISIBLE : View.GONE);
        this.styleButton = root.findViewById(R.id.btn_filter_change_style);
        // Every button sends its own id to onButtonClicked. The reset row sends
        // button_filter_reset even though its own view id is btn_toggle_reset.
        this.styleButton.setOnClickListener(v -> onButtonClicked(R.id.btn_filter_change_style));
        root.findViewById(R.id.button_lib_cancel).setOnClickListener(v -> onButtonClicked(R.id.button_lib_cancel));
        root.findViewById(R.id.button_lib_ok).setOnClickListener(v -> onButtonClicked(R.id.button_lib_ok));
        this.changeStyleLayout = root.findViewById(R.id.rlt_filter_change_style);
        this.tabLayout = root.findViewById(R.id.tabLayoutFilter);
        // Uses context, which onAttach sets before this runs.
        DisplayUtils.styleTabs(this.tabLayout, this.context);
        setupTabs(this.tabLayout);
        this.resetButtonLayout = root.findViewById(R.id.btn_toggle_reset);
        this.resetButtonLayout.setOnClickListener(v -> onButtonClicked(R.id.button_filter_reset));
        this.transparentSeek = root.findViewById(R.id.skb_filter_transparent);
        this.beautySeek = root.findViewById(R.id.beauty_filter_transparent);
        this.textureSeek = root.findViewById(R.id.texture_filter_transparent);
        this.overlayLayout = root.findViewById(R.id.llOverlay);
        this.beautyLayout = root.findViewById(R.id.llBeauty);
        this.textureLayout = root.findViewById(R.id.llTexture);
        DisplayUtils.styleSeekBar(this.activity, this.transparentSeek);
        // The layer alpha changes overlayPaint and then re-renders the whole image through
        // refreshAll.
        this.transparentSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOverlayAlpha(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stamping the time when a touch starts means changes within the first 350 ms of a
                // drag are skipped. onStopTrackingTouch always applies the final value.
                FilterFragment.this.lastSeekTime = System.currentTimeMillis();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Throttle re-rendering while the thumb is dragged.
                if (System.currentTimeMillis() - FilterFragment.this.lastSeekTime > 350) {
                    FilterFragment.this.lastSeekTime = System.currentTimeMillis();
                    setOverlayAlpha(seekBar.getProgress());
                }
            }
        });
        // The label shows the current mode; onButtonClicked flips it together with fitMode.
        if (this.fitMode) {
            this.styleButton.setText("Fit");
        } else {
            this.styleButton.setText("Scale");
        }
        DisplayUtils.styleSeekBar(this.activity, this.textureSeek);
        this.textureSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTextureAlpha(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                FilterFragment.this.lastSeekTime = System.currentTimeMillis();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The texture bar throttles at 400 ms instead of 350 ms.
                if (System.currentTimeMillis() - FilterFragment.this.lastSeekTime > 400) {
                    FilterFragment.this.lastSeekTime = System.currentTimeMillis();
                    setTextureAlpha(seekBar.getProgress());
                }
            }
        });
        DisplayUtils.styleSeekBar(this.activity, this.beautySeek);
        this.beautySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The beauty bar starts no render. It mixes workBitmap (the preset filter result)
                // over the source with withAlpha and sends the result straight to onImageChanged,
                // so workBitmap must already hold a filtered image.
                FilterFragment.this.previewListener.onImageChanged(FilterFragment.this.withAlpha(FilterFragment.this.workBitmap, seekBar.getProgress()));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                FilterFragment.this.lastSeekTime = System.currentTimeMillis();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - FilterFragment.this.lastSeekTime > 350) {
                    FilterFragment.this.lastSeekTime = System.currentTimeMillis();
                    FilterFragment.this.previewListener.onImageChanged(FilterFragment.this.withAlpha(FilterFragment.this.workBitmap, progress));
                }
            }
        });
        // All three seek layouts start hidden until something is picked.
        this.overlayLayout.setVisibility(View.INVISIBLE);
        this.beautyLayout.setVisibility(View.INVISIBLE);
        this.textureLayout.setVisibility(View.INVISIBLE);
        return root;
    }

    public void applyFilterAt(int position, EffectParams params) {
        // Acts only while no layer and no texture is chosen. -1 shows the untouched source
        // and anything below -1 does nothing.
        if (position >= -1 && params.layerIndex == 0 && params.textureIndex == 0) {
            if (position == -1) {
                this.previewListener.onImageChanged(this.sourceImage);
                return;
            }
            if (this.workBitmap == null) {
                // The buffer is made lazily, only when a preset is applied before any render has
                // created it.
                this.workBitmap = this.sourceImage.copy(Bitmap.Config.ARGB_8888, true);
            }
            // position indexes the filter pack directly. The strip puts "None" in front of it,
            // which is why loadFilters passes its selected position minus 1.
            this.previewListener.onImageChanged(FilterPack.getFilterPack(this.context).get(position).processFilter(this.workBitmap));
        }
    }

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        // Both fields point at the host, which the lifecycle methods below use for context and
        // resources.
        this.context = getActivity();
        this.activity = getActivity();
    }

    public void loadFilters(final Bitmap bitmap) {
        // Posted through a Handler tied to the calling thread's looper. The body runs later, so
        // getView() must be non-null by the time it runs.
        new Handler().post(new Runnable() {
            public void run() {
                List<Filter> filters = FilterPack.getFilterPack(FilterFragment.this.context);
                Filter none = new Filter();
                none.setName("None");
                none.addSubFilter(new BrightnessSubFilter(0));
                // A "None" filter with brightness 0 goes in at index 0 and shifts every pack
                // filter up by one position in the strip.
                filters.add(0, none);
                // The cache is emptied and refilled with one holder per filter, all pointing at
                // the same bitmap.
                FilterCache.clear();
                if (filters != null && filters.size() > 0) {
                    // Iterates over a copy of the list.
                    for (Filter f : new ArrayList<>(filters)) {
                        ImageHolder holder = new ImageHolder();
                        holder.bitmap = bitmap;
                        holder.filter = f;
                        FilterCache.add(holder);
                    }
                    final List<ImageHolder> items = FilterCache.getHolders(FilterFragment.this.context);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(FilterFragment.this.context);
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    RecyclerView recyclerView = FilterFragment.this.getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);
                    ItemClickListener itemClickListener = new ItemClickListener() {
                        public void onItemClick(ImageHolder holder, Filter filter, int position) {
                            // Position 0 is "None". Any real filter shows the beauty seek and
                            // clears both the layer and the texture, since presets apply only to a
                            // plain photo (see applyFilterAt).
                            if (position == 0) {
                                FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                                FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                                FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                            } else {
                                FilterFragment.this.beautyLayout.setVisibility(View.VISIBLE);
                                FilterFragment.this.effectParams.layerIndex = 0;
                                FilterFragment.this.effectParams.textureIndex = 0;
                                FilterFragment.this.textureAdapter.setValue(0);
                                // layerIndex was set to 0 just above, so both sliders go back to
                                // "none".
                                FilterFragment.this.overlayAdapter.setValue(FilterFragment.this.effectParams.layerIndex);
                            }
                            // The filter strength goes back to full (255 shows only the filtered
                            // pixels in withAlpha).
                            FilterFragment.this.beautySeek.setProgress(255);
                            // Replacing workBitmap with a fresh copy also makes onPostExecute drop
                            // any render that is still running, because workBitmap no longer
                            // equals that task's start.
                            FilterFragment.this.workBitmap = FilterFragment.this.sourceImage.copy(Bitmap.Config.ARGB_8888, true);
                            FilterFragment.this.previewListener.onImageChanged(filter.processFilter(FilterFragment.this.workBitmap));
                            if (FilterFragment.this.selectionListener != null) {
                                // Reports the position in pack order: "None" gives -1 and the
                                // first pack filter gives 0.
                                FilterFragment.this.selectionListener.onItemSelected(position - 1);
                            }
                        }
                    };
                    FilterFragment.this.adapter = new FilterAdapter(items, FilterFragment.this.context, itemClickListener);
                    recyclerView.setAdapter(FilterFragment.this.adapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (FilterFragment.this.adapter != null) {
                        // Re-applies the adapter's current selection. A selected position of 0
                        // gives -1, which shows the source; -1 gives -2, which applyFilterAt
                        // ignores.
                        FilterFragment.this.adapter.setSelectedPosition(FilterFragment.this.adapter.getSelectedPosition());
                        FilterFragment.this.applyFilterAt(FilterFragment.this.adapter.getSelectedPosition() - 1, FilterFragment.this.effectParams);
                    }
                    FilterFragment.this.adapter.notifyDataChanged();
                }
            }
        });
    }

    @SuppressLint({"NewApi"})
    public void applyOverlay(Bitmap bitmap, int textureIndex, boolean isAsset) {
        // Texture index 0 means no texture. The step is also skipped while the fragment is
        // detached, unless forceRender is set.
        if (textureIndex != 0 && (isAdded() || this.forceRender)) {
            // SCREEN is the default. BLEND_MULTIPLY gives MULTIPLY, and BLEND_OVERLAY gives
            // OVERLAY above API 10 (GINGERBREAD_MR1) but falls back to MULTIPLY at or below it.
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
            if (FilterLibrary.blendModes[textureIndex] == FilterLibrary.BLEND_MULTIPLY) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (FilterLibrary.blendModes[textureIndex] == FilterLibrary.BLEND_OVERLAY && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mode = PorterDuff.Mode.OVERLAY;
            } else if (FilterLibrary.blendModes[textureIndex] == FilterLibrary.BLEND_OVERLAY && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mode = PorterDuff.Mode.MULTIPLY;
            }
            this.blendPaint.setXfermode(new PorterDuffXfermode(mode));
            Matrix matrix = new Matrix();
            Bitmap texture;
            // With isAsset the texture is decoded at full size. Otherwise it is decoded at full
            // size with more than 10,240,000 available, and at half width and half height (a
            // quarter of the pixels) with less. Renders pass false.
            if (isAsset) {
                texture = BitmapFactory.decodeResource(this.activity.getResources(), FilterLibrary.textureResources[textureIndex]);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = FilterLibrary.availableMemory() > 10240000.0d ? 1 : 2;
                texture = BitmapFactory.decodeResource(this.activity.getResources(), FilterLibrary.textureResources[textureIndex], options);
            }
            // The texture is stretched to exactly the bitmap's size, with separate factors per
            // axis. For example, a 500×500 texture on a 1000×750 image gives sx 2 and sy 1.5.
            float sx = ((float) bitmap.getWidth()) / texture.getWidth();
            float sy = ((float) bitmap.getHeight()) / texture.getHeight();
            matrix.reset();
            // Drawing needs a Canvas on bitmap, so bitmap must be mutable; the render buffer is.
            Canvas canvas = new Canvas(bitmap);
            matrix.postScale(sx, sy);
            canvas.drawBitmap(texture, matrix, this.blendPaint);
            // Each call decodes the texture again and recycles it afterwards, so no texture bitmap
            // is kept between renders.
            if (texture != null && bitmap != texture) {
                texture.recycle();
            }
        }
    }

    @SuppressLint({"NewApi"})
    public void blendInto(Bitmap overlay, Bitmap target, int blendMode, boolean maintainAspect) {
        // Bitmap filtering smooths the layer when it is scaled.
        this.overlayPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        // Mode 0 gives OVERLAY, 2 gives a null xfermode (plain drawing over the target) and any
        // other value gives SCREEN. mapBlendMode returns only 1 or 2, so renders use SCREEN or
        // plain drawing.
        if (blendMode == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        if (blendMode == 2) {
            xfermode = null;
        }
        this.overlayPaint.setXfermode(xfermode);
        Matrix matrix = new Matrix();
        float sx = ((float) target.getWidth()) / overlay.getWidth();
        float sy = ((float) target.getHeight()) / overlay.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(target);
        // With maintainAspect the layer is stretched to exactly the target size. Without it, both
        // axes use the larger factor and the layer is drawn from the top-left corner, so it covers
        // the target and the overflow is clipped. For example, a 100×200 layer on a 400×400 target
        // gives sx 4 and sy 2; without maintainAspect it is scaled to 400×800 and its bottom half
        // falls outside.
        if (maintainAspect) {
            matrix.postScale(sx, sy);
        } else {
            matrix.postScale(Math.max(sx, sy), Math.max(sx, sy));
        }
        canvas.drawBitmap(overlay, matrix, this.overlayPaint);
    }

    public final void setupTabs(TabLayout tabs) {
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs 0, 1 and 2 act like the beauty, texture and light buttons, so each tab
                // switch also takes the savedParams snapshot in onButtonClicked.
                switch (tab.getPosition()) {
                    case 0:
                        FilterFragment.this.onButtonClicked(R.id.button_beauty_filter);
                        return;
                    case 1:
                        FilterFragment.this.onButtonClicked(R.id.button_texture);
                        return;
                    case 2:
                        FilterFragment.this.onButtonClicked(R.id.button_light);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    public void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    public void setSelectionListener(FilterSelectListener listener) {
        this.selectionListener = listener;
    }

    public void setGestureListener(EffectPanel.GestureListener unused) {
    }

    public void setVisibilityListener(EffectPanel.ViewStateListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * effectParams must already exist (from setActivity or onActivityCreated), since the values
     * are copied into it and then rendered through refreshAll.
     */
    public void applyParams(EffectParams params) {
        this.effectParams.copyFrom(params);
        refreshAll();
    }

    /**
     * While shouldRebuild is true, renderEffects loads value as an overlay's number (see
     * loadBitmapResource) instead of the layer index.
     */
    public void setPendingUpdate(boolean shouldRebuild, int value) {
        // Both values are read only by the next render.
        this.pendingUpdate = shouldRebuild;
        this.pendingValue = value;
    }

    public void setActivity(Activity hostActivity) {
        this.activity = hostActivity;
        this.context = hostActivity;
        // Gives a fresh effectParams, which onActivityCreated may replace with arguments or saved
        // state.
        this.effectParams = new EffectParams();
    }

    public void setSourceImage(Bitmap image) {
        this.sourceImage = image;
        // Width and height are cached for the orientation checks in the layer loaders.
        this.imageWidth = image.getWidth();
        this.imageHeight = this.sourceImage.getHeight();
        // Clearing the buffer makes the next render copy the new source, and any render still
        // running is dropped because its captured source no longer matches.
        this.workBitmap = null;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle == null) {
            if (getArguments() != null) {
                // Saved state wins over the fragment arguments, and a fresh object is the
                // fallback. effectParams must be non-null before setupAdapters, which reads layerIndex
                // and textureIndex from it.
                this.effectParams = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            // After a configuration change, the value stored by onSaveInstanceState is used.
            this.effectParams = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }
        if (this.effectParams == null) {
            this.effectParams = new EffectParams();
        }
        this.context = getActivity();
        this.activity = getActivity();
        // Rebuilds the static sepia and grayscale paints each time the view is created.
        initPaints();
        // setupAdapters and the view lookups use getView(), so they must run after the host layout
        // exists.
        setupAdapters();
        this.viewSwitcher = getView().findViewById(R.id.viewswitcher);
        this.controlFlipper = getView().findViewById(R.id.control_container);
        this.slideInRight = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_start);
        this.slideOutRight = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_exit);
        this.slideInLeft = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_start);
        this.slideOutLeft = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_exit);
        this.titleLabel = getView().findViewById(R.id.lib_current_adjustmen_label);
        // Shows the starting page and its label before the view switcher moves to child 1.
        showPage(this.initialTab);
        this.viewSwitcher.setDisplayedChild(1);
        updateTabLabel(this.initialTab);
        // Both callbacks fire once per onActivityCreated, after the views and sliders exist.
        if (this.loadListener != null) {
            this.loadListener.onLoad();
        }
        if (this.styleChangeListener != null) {
            this.styleChangeListener.onStyleChange();
        }
        // Calls showPage(5), so setup ends with the control flipper on child 5 and the view
        // switcher back on child 0.
        refreshLayoutVisibility();
        // While initializing is true, showPage does not notify visibilityListener, so the setup
        // steps above raise no page-change events.
        this.initializing = false;
    }

    public void replaceSource(Bitmap bitmap) {
        setSourceImage(bitmap);
        // Only previousBitmap is recycled; the source that was replaced is not.
        if (this.previousBitmap != null && !this.previousBitmap.isRecycled()) {
            this.previousBitmap.recycle();
        }
        this.previousBitmap = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // saveEnabled is static, so one flag affects every instance created afterwards.
        if (saveEnabled) {
            FilterLibrary.clearCache(getActivity());
        }
    }

    public void updateOverlays(Bitmap image) {
        // Both sliders get the new image. Each is checked for null because this can be called
        // before setupAdapters.
        if (this.overlayAdapter != null) {
            this.overlayAdapter.setImage(image);
        }
        if (this.textureAdapter != null) {
            this.textureAdapter.setImage(image);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Page 2 maps to button 0, page 3 to button 1 and page 5 to button 2, as showPage labels them;
     * other values index the three-button array directly. tabButtons must already be built by
     * updateTabLabel.
     */
    public String getTabName(int position) {
        // Negative positions return a fixed "Effect" label without reading the buttons.
        if (position < 0) {
            return "Effect";
        }
        if (position == 3) {
            position = 1;
        } else if (position == 2) {
            position = 0;
        } else if (position == 5) {
            position = 2;
        }
        // Any position that still falls outside 0–2 after the remapping throws
        // ArrayIndexOutOfBoundsException.
        return this.tabButtons[position].getText().toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The value is stored under the same key onActivityCreated reads, so the chosen layer and
        // texture survive re-creation.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), this.effectParams);
        super.onSaveInstanceState(outState);
    }

    /**
     * The overlay numbered resourceId (1 for OverlayStore's first item), decoded from its asset.
     * The no_pattern_frame resource returns null, meaning no layer.
     */
    public Bitmap loadBitmapResource(int resourceId) {
        int inSampleSize;
        // The "no pattern" id is checked before any asset lookup, so it never reaches
        // OverlayStore.
        if (resourceId == R.drawable.no_pattern_frame) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Same memory rule as the texture decode: full size above 10,240,000 available, half size
        // per axis below.
        if (FilterLibrary.availableMemory() > 10240000.0d) {
            inSampleSize = 1;
        } else {
            inSampleSize = 2;
        }
        options.inSampleSize = inSampleSize;
        Bitmap bitmap;
        // Overlay numbers start at 1, so item number n reads OverlayStore.items at n − 1. The
        // stream is closed by try-with-resources, and an IOException returns null (no layer).
        try (InputStream in = this.activity.getAssets().open(OverlayStore.items.get(resourceId - 1).assetPath)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        // Other pixel formats are copied into an immutable ARGB_8888 bitmap, and the original is
        // recycled when the copy is a different object.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (converted != bitmap) {
                bitmap.recycle();
            }
            bitmap = converted;
        }
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // Rotate when the resource's orientation differs from the source image.
        if ((this.imageHeight > this.imageWidth && bmpHeight < bmpWidth) || (this.imageHeight < this.imageWidth && bmpHeight > bmpWidth)) {
            Matrix matrix = new Matrix();
            // Turns a 90° rotation into a new bitmap. For example, a 1600×1200 overlay on a
            // 3000×4000 portrait photo becomes 1200×1600. The inequalities are strict, so a square
            // photo or a square overlay is never rotated.
            matrix.postRotate(90.0f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The pre-rotation bitmap is recycled only when createBitmap returned a new object.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Decodes layer index from FilterLibrary.layerResources. Index 0 and any index outside the
     * array give null, which renderEffects treats as "no layer".
     */
    public Bitmap loadLayerBitmap(int index) {
        int inSampleSize;
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (FilterLibrary.availableMemory() > 10240000.0d) {
            inSampleSize = 1;
        } else {
            inSampleSize = 2;
        }
        options.inSampleSize = inSampleSize;
        if (index <= 0 || index >= FilterLibrary.layerResources.length) {
            bitmap = null;
        } else {
            bitmap = BitmapFactory.decodeResource(this.activity.getResources(), FilterLibrary.layerResources[index], options);
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (converted != bitmap) {
                    bitmap.recycle();
                }
                bitmap = converted;
            }
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            // Uses the same orientation rule as loadBitmapResource, so a layer is turned 90° when
            // its shape and the photo's shape disagree.
            if ((this.imageHeight > this.imageWidth && bmpHeight < bmpWidth) || (this.imageHeight < this.imageWidth && bmpHeight > bmpWidth)) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    public void onButtonClicked(int viewId) {
        // Every action except cancel first snapshots the current params, so cancel goes back to
        // the state before the last button press. Resetting the beauty bar to 255 fires its
        // onProgressChanged when the value actually changes.
        if (viewId != R.id.button_lib_cancel) {
            this.savedParams.copyFrom(this.effectParams);
            this.beautySeek.setProgress(255);
        }
        if (viewId == R.id.button_light) {
            // Light opens page 2 with the style row visible. The layer seek is shown only while
            // the layer slider has a non-zero value.
            this.changeStyleLayout.setVisibility(View.VISIBLE);
            showPage(2);
            if (this.overlayAdapter != null) {
                if (this.overlayAdapter.getValue() == 0) {
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            this.lightEnabled = false;
        } else if (viewId == R.id.button_texture) {
            // Texture opens page 3 without the style row. The texture seek is shown only while a
            // texture is chosen.
            this.changeStyleLayout.setVisibility(View.GONE);
            showPage(3);
            if (this.textureAdapter != null) {
                if (this.textureAdapter.getValue() == 0) {
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.textureLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewId == R.id.button_beauty_filter) {
            refreshLayoutVisibility();
        } else if (viewId == R.id.button_filter_reset) {
            // Clears the layer and texture, renders, and puts the filter strength back to full.
            resetEffect();
            this.beautySeek.setProgress(255);
        } else if (viewId == R.id.button_lib_cancel) {
            // Goes back to the snapshot taken at the last non-cancel button press and returns to
            // child 1 of the view switcher.
            restoreSnapshot();
            this.viewSwitcher.setDisplayedChild(1);
        } else if (viewId == R.id.button_lib_ok) {
            this.viewSwitcher.setDisplayedChild(1);
        } else if (viewId == R.id.btn_filter_change_style) {
            // Flips between the two layer scaling modes used by blendInto, updates the label and
            // re-renders.
            if (this.fitMode) {
                this.fitMode = false;
                this.styleButton.setText("Scale");
            } else {
                this.fitMode = true;
                this.styleButton.setText("Fit");
            }
            refreshAll();
        }
    }

    public void showPage(int page) {
        // Listeners hear about every page request after setup, even when the flipper is already on
        // that page.
        if (!this.initializing && this.visibilityListener != null) {
            this.visibilityListener.onPageChanged(page);
        }
        // Every call switches the view switcher to child 0, even if a caller had just chosen child
        // 1.
        this.viewSwitcher.setDisplayedChild(0);
        int current = this.controlFlipper.getDisplayedChild();
        if (page == 0) {
            // Pages 0 and 1 are labelled with the button of the same index. Pages 2, 3 and 5 are
            // labelled with buttons 0, 1 and 2.
            updateTabLabel(0);
            if (current != 0) {
                this.controlFlipper.setInAnimation(this.slideInRight);
                this.controlFlipper.setOutAnimation(this.slideOutLeft);
                this.controlFlipper.setDisplayedChild(0);
            }
        }
        if (page == 1) {
            updateTabLabel(1);
            if (current != 1) {
                if (current == 0) {
                    this.controlFlipper.setInAnimation(this.slideInLeft);
                    this.controlFlipper.setOutAnimation(this.slideOutRight);
                } else {
                    this.controlFlipper.setInAnimation(this.slideInRight);
                    this.controlFlipper.setOutAnimation(this.slideOutLeft);
                }
                this.controlFlipper.setDisplayedChild(1);
            }
        }
        if (page == 2) {
            updateTabLabel(0);
            if (current != 2) {
                // When coming from a lower child, no new animation is set, so the flipper reuses
                // whichever pair was set last.
                if (current > 2) {
                    this.controlFlipper.setInAnimation(this.slideInLeft);
                    this.controlFlipper.setOutAnimation(this.slideOutLeft);
                }
                this.controlFlipper.setDisplayedChild(2);
            }
        }
        if (page == 3) {
            updateTabLabel(1);
            if (current != 3) {
                // A higher current child slides in from the left and a lower one from the right.
                if (current > 3) {
                    this.controlFlipper.setInAnimation(this.slideInLeft);
                    this.controlFlipper.setOutAnimation(this.slideOutLeft);
                } else if (current < 3) {
                    this.controlFlipper.setInAnimation(this.slideInRight);
                    this.controlFlipper.setOutAnimation(this.slideOutRight);
                }
                this.controlFlipper.setDisplayedChild(3);
            }
        }
        if (page == 5) {
            updateTabLabel(2);
            if (current != 5) {
                if (current > 5) {
                    this.controlFlipper.setInAnimation(this.slideInLeft);
                    this.controlFlipper.setOutAnimation(this.slideOutLeft);
                } else if (current < 5) {
                    this.controlFlipper.setInAnimation(this.slideInRight);
                    this.controlFlipper.setOutAnimation(this.slideOutRight);
                }
                this.controlFlipper.setDisplayedChild(5);
            }
        }
        // All of these pages share flipper child 4 and are entered with the left-slide pair.
        // updateTabLabel is passed the page number itself.
        if (page == 4 || page == 6 || page == 7 || page == 8 || page == 9 || page == 10 || page == 11 || page == 12) {
            updateTabLabel(page);
            if (current != 4) {
                this.controlFlipper.setInAnimation(this.slideInLeft);
                this.controlFlipper.setOutAnimation(this.slideOutRight);
                this.controlFlipper.setDisplayedChild(4);
            }
        }
    }

    public final void updateTabLabel(int index) {
        // Built on first use because the buttons exist only after the layout is inflated. Index 0
        // is light, 1 is texture and 2 is beauty filter.
        if (this.tabButtons == null) {
            this.tabButtons = new Button[3];
            this.tabButtons[0] = getView().findViewById(R.id.button_light);
            this.tabButtons[1] = getView().findViewById(R.id.button_texture);
            this.tabButtons[2] = getView().findViewById(R.id.button_beauty_filter);
        }
        // A negative index keeps the current title.
        if (index >= 0) {
            this.titleLabel.setText(this.tabButtons[index].getText());
        }
    }

    public void setOverlayAlpha(int alpha) {
        // The layer is drawn fresh from the source on each render, so a new alpha needs a full
        // re-render rather than a change to the current buffer.
        this.overlayPaint.setAlpha(alpha);
        refreshAll();
    }

    public void setTextureAlpha(int alpha) {
        // Same as the layer alpha, but for the texture paint used by applyOverlay.
        this.blendPaint.setAlpha(alpha);
        refreshAll();
    }

    public void setAutoSaveDisabled(boolean disabled) {
        // Writes a static FilterLibrary field, which the slider select listeners read.
        FilterLibrary.autoSaveDisabled = disabled;
    }

    public void setForceRender(boolean force) {
        // Lets applyOverlay, doInBackground and onPostExecute work while the fragment is not
        // added.
        this.forceRender = force;
    }

    public void setPendingFlag(boolean flag) {
        this.pendingUpdate = flag;
    }

    public void setEffectNavVisible(boolean visible) {
        this.effectNavVisible = visible;
    }

    /**
     * Reads back what the sliders hold, which may differ from effectParams after an index is
     * rejected in a select listener, and renders that state.
     */
    public void syncParamsFromAdapters() {
        if (this.textureAdapter != null) {
            this.effectParams.textureIndex = this.textureAdapter.getValue();
        }
        if (this.overlayAdapter != null) {
            this.effectParams.layerIndex = this.overlayAdapter.getValue();
        }
        startRender();
    }

    public final void restoreSnapshot() {
        // Restores the snapshot only when effectParams.differsFrom(savedParams), then pushes it
        // back into both sliders and re-renders.
        if (this.effectParams.differsFrom(this.savedParams)) {
            this.effectParams.copyFrom(this.savedParams);
            // Both sliders must already exist, since they are used without null checks.
            this.textureAdapter.setValue(this.effectParams.textureIndex);
            this.overlayAdapter.setValue(this.effectParams.layerIndex);
            startRender();
        }
    }

    // Starts a new render when no render task is running; otherwise the running task starts one
    // when it ends.
    public void startRender() {
        // A call made while the previous task is still running is kept in renderRequested, so
        // values changed mid-render are rendered once that task ends.
        if (this.renderTask == null || this.renderTask.getStatus() != AsyncTaskBase.Status.RUNNING) {
            this.renderRequested = false;
            this.renderTask = new RenderTask();
            try {
                this.renderTask.execute();
            } catch (Exception e) {
            }
        } else {
            this.renderRequested = true;
        }
    }

    /**
     * One render pass: onPreExecute captures the source and the buffer, doInBackground refreshes
     * the buffer and draws the effects on it, and onPostExecute publishes it and starts any queued
     * render.
     */
    public class RenderTask extends AsyncTaskBase<Void, Void, Void> {
        // The source and buffer taken on the UI thread when the task starts, and the buffer it
        // draws into; the UI thread may replace workBitmap or the source meanwhile.
        Bitmap source;
        Bitmap start;
        Bitmap target;

        @Override
        public Void doInBackground(Void... voids) {
            if (FilterFragment.this.isAdded() || FilterFragment.this.forceRender) {
                // With no buffer yet, a new mutable copy of the source is made. Otherwise the
                // source is drawn at the origin over the reused buffer, resetting it before the
                // effects are drawn again.
                if (this.start == null) {
                    this.target = this.source.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    new Canvas(this.target).drawBitmap(this.source, 0.0f, 0.0f, new Paint());
                }
                // The attachment check is repeated after the copy, because the fragment can be
                // detached while the copy is made.
                if (FilterFragment.this.isAdded() || FilterFragment.this.forceRender) {
                    renderEffects(this.target);
                    return null;
                }
                // The task is cancelled when the fragment is detached, and execution falls through
                // to clear rendering.
                cancel(true);
            }
            FilterFragment.this.rendering = false;
            return null;
        }

        public void renderEffects(Bitmap target) {
            Bitmap layerBitmap;
            // A pending update makes pendingValue an overlay's number rather than a layer
            // index; both loaders return null to mean "no layer", and a null layer skips the
            // blend.
            if (FilterFragment.this.isUpdatePending()) {
                layerBitmap = FilterFragment.this.loadBitmapResource(FilterFragment.this.pendingValue);
            } else {
                layerBitmap = FilterFragment.this.loadLayerBitmap(FilterFragment.this.effectParams.layerIndex);
            }
            // mapBlendMode never returns 0, so this condition holds whenever a live layer bitmap
            // was loaded, at any API level.
            if (layerBitmap != null && !layerBitmap.isRecycled() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || FilterFragment.mapBlendMode(FilterFragment.this.overlayAdapter.getValue()) != 0)) {
                // Layer index 2 is drawn plainly over the image; every other index is drawn with
                // SCREEN.
                FilterFragment.this.blendInto(layerBitmap, target, FilterFragment.mapBlendMode(FilterFragment.this.effectParams.layerIndex), FilterFragment.this.fitMode);
            }
            // The texture is drawn after the layer, so it blends over the layered image.
            FilterFragment.this.applyOverlay(target, FilterFragment.this.effectParams.textureIndex, false);
            new Canvas(target).drawBitmap(target, 0.0f, 0.0f, new Paint());
        }

        @Override
        public void onPostExecute(Void unused) {
            // The same workBitmap object is handed out after every render and is overwritten by
            // the next one. A result is dropped when the UI thread replaced the buffer (a filter
            // pick) or the source while the task ran.
            FilterFragment.this.rendering = false;
            // Before publishing, checks that the fragment is still attached (or forceRender is
            // set) and that the buffer and source captured in onPreExecute are still the current
            // ones.
            if ((FilterFragment.this.isAdded() || FilterFragment.this.forceRender) && FilterFragment.this.workBitmap == this.start && FilterFragment.this.sourceImage == this.source) {
                FilterFragment.this.workBitmap = this.target;
                FilterFragment.this.previewListener.onImageReady(FilterFragment.this.workBitmap);
            }
            // Runs one more render for the changes made while this one was running. A new task
            // reads effectParams again, so many queued requests collapse into one render.
            if (FilterFragment.this.renderRequested) {
                FilterFragment.this.startRender();
            }
        }

        @Override
        public void onPreExecute() {
            // Set before the background work starts. It is cleared in onPostExecute or, when the
            // render is skipped, inside doInBackground.
            FilterFragment.this.rendering = true;
            this.source = FilterFragment.this.sourceImage;
            // start and target are the same object, or both null when no buffer exists yet, in
            // which case doInBackground creates a new one.
            this.target = this.start = FilterFragment.this.workBitmap;
        }
    }

    /**
     * Gets the strip position minus one, so "None" reports -1 and the first pack filter reports 0.
     */
    public interface FilterSelectListener {
        void onItemSelected(int position);
    }

    /**
     * onImageChanged gets immediate previews (the source, a preset filter result or a withAlpha
     * mix). onImageReady gets workBitmap after a render, and later renders draw over that same
     * bitmap.
     */
    public interface PreviewListener {
        void onImageChanged(Bitmap bitmap);

        void onImageReady(Bitmap bitmap);
    }
}
