/*
 * Shows a horizontally paged preview of shop items with left and right arrows. Clicks on an item
 * become a selection, a premium upsell, or a download gated by an ad. The item list must be
 * supplied through setItems before onCreateView builds the MaterialAdapter from it. A granted
 * download marks the item with status 2, both in AppCache.shopData and on the item itself; it also
 * tells the host and relabels the page's download button. Ad outcomes are carried between
 * callbacks through selectedItem, selectedPosition and adFailCount, which are shared across all
 * items.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import art.luxury.widgets.pager.PreviewViewPager;

import app.filter.shop.material.MaterialAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;

import base.common.config.AppConfig;
import app.filter.helper.DialogHelper;
import app.common.FragmentUtils;

import app.util.AppCache;

import lib.photo.kit.core.ads.AdCallback;
import lib.photo.kit.core.ads.AdManager;

import luxury.art.baby.photo.art.R;

import java.util.List;

public class PreviewFragment extends Fragment {

    public FragmentActivity hostActivity;
    public PreviewViewPager pager;
    /**
     * Assigned through setItems; onCreateView passes whatever is here to the adapter, so it must
     * be set first.
     */
    public List<ListItem> items;
    public MaterialAdapter adapter;
    public ShopHostCallback callback;
    public Handler handler;
    public DialogHelper dialogHelper;
    /**
     * Written by onAdCompleted and read by the rewarded-ad callback registered in onCreateView;
     * stays null until some ad completes.
     */
    public ListItem selectedItem;
    public int selectedPosition;
    /**
     * Never reset in this class, so once it passes 3, every later ad failure for any item
     * downloads directly.
     */
    public int adFailCount = 0;

    /**
     * position picks the page shown first; is_frame is stored alongside it.
     */
    public static PreviewFragment newInstance(int index, boolean isFrame) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        bundle.putBoolean("is_frame", isFrame);

        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);

        hostActivity = getActivity();

        // Defaults to the first page when no arguments were given.
        int position = 0;
        boolean isFrame;
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }

        handler = new Handler(Looper.getMainLooper());
        dialogHelper = new DialogHelper(getActivity());

        isFrame = getArguments().getBoolean("is_frame", false);
        // Premium status is sampled once here and passed to the adapter along with the upgrade
        // label.
        boolean premium = AppConfig.isPremiumUser(hostActivity);
        adapter = new MaterialAdapter(getActivity(), items, getString(R.string.upgrade_premium), premium);
        adapter.setItemListener(new PreviewItemListener());


        //ad
        AdManager.showRewardedAd(getActivity(), rewarded -> {
            // The reward downloads the item that onAdCompleted last stored, at the position stored
            // with it.
            if (rewarded) {
                if (selectedItem != null) {
                    downloadItem(selectedItem, selectedPosition, false);
                }
            } else {
                // A non-rewarded result only shows a toast; any stored selectedItem is kept for a
                // later reward.
                Toast.makeText(hostActivity, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
            }
        });

        final View leftView = view.findViewById(R.id.imv_preview_arrow_left);
        // pager is assigned further down, but this listener only runs on a click after
        // onCreateView has returned.
        leftView.setOnClickListener(v -> {
            if (pager.getCurrentItem() > 0) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        final View rightView = view.findViewById(R.id.imv_preview_arrow_right);
        rightView.setOnClickListener(v -> {
            // Stops at the last page, adapter.getCount() - 1; e.g. with 4 items the right arrow
            // does nothing on page 3.
            if (pager.getCurrentItem() < (adapter.getCount() - 1)) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        pager = view.findViewById(R.id.vpg_preview_img);
        // Keeps up to three pages on each side attached, so views tagged for nearby positions can
        // still be found by findViewWithTag.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);

        // Sets the arrows for the initial page; after that, onPageSelected keeps them in step.
        updateArrows(position, leftView, rightView);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateArrows(position, leftView, rightView);
            }
        });

        return view;
    }

    /**
     * The two checks are independent. With a single item, page 0 is both first and last, so both
     * arrows are hidden. INVISIBLE keeps their space in the layout.
     */
    public final void updateArrows(final int pos, final View leftArrow, final View rightArrow) {
        if (pos == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (pos == adapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (ShopHostCallback) context;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Saves under the item's folder plus name, e.g. folder "x/" and name "y" give "x/y". Only
     * onGranted has effects; a cancel or denial leaves the item unchanged. isSticker true adds an
     * interstitial ad after success.
     */
    public final void downloadItem(final ListItem item, final int position, final boolean isSticker) {
        DialogHelper.DownloadCallback downloadCallback = new DialogHelper.DownloadCallback() {
            @Override
            public void onGranted(final List<String> outputFiles) {
                // Marks the first cached shop item whose name matches, ignoring case, so the
                // shared shop list also carries status 2.
                List<ListItem> list = AppCache.shopData.getItems();
                for (ListItem listItem : list) {
                    if (listItem.getName().equalsIgnoreCase(item.getName())) {
                        listItem.setStatus(2);
                        break;
                    }
                }

                if (callback != null) {
                    callback.onItemDownloaded(item, position);
                }

                item.setStatus(2);
                // Relabels only a page still attached under the tag "preview" plus position; if
                // that page is gone, only the item status changes.
                final View view = pager.findViewWithTag("preview" + position);
                if (view != null) {
                    final TextView txtDownload = view.findViewById(R.id.txt_preview_download);
                    if (txtDownload != null) {
                        txtDownload.setText(hostActivity.getString(R.string.use));
                    }
                }
                if (isSticker) {
                    AdManager.showAd(hostActivity, null);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDenied() {
            }
        };

        dialogHelper.startDownload(hostActivity, item.getUrl(), item.getThumbUrl(), item.getName(), item.getFolder() + item.getName(), downloadCallback, item.getVersion());
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    /**
     * A visible premium dialog is closed first and the preview stays open. A later call with no
     * dialog showing removes this fragment.
     */
    public void closePreview() {
        PremiumDialogFragment dialog = FragmentUtils.findPremiumDialog(getActivity());
        if (dialog != null && dialog.isVisible()) {
            dialog.closeDialog();
            return;
        }
        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * Does nothing until onCreateView has created the adapter. The released flag is set before
     * notifyDataSetChanged() runs.
     */
    public final void releaseAdapter() {
        MaterialAdapter materialAdapter = adapter;
        if (materialAdapter != null) {
            materialAdapter.setReleased(true);
            materialAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes clicks by item type. Any type other than 1 goes straight to the host. For type 1,
     * premium items download directly for premium users and otherwise open the premium dialog.
     * Other type 1 items go through an ad.
     */
    public class PreviewItemListener implements MaterialAdapter.ItemListener {

        @Override
        public void onHeaderClick(View v) {
            closePreview();
        }

        @Override
        public void onItemClick(View v, final ListItem item, final int position) {
            if (item.getType() != 1) {
                if (callback != null) {
                    callback.onItemSelected(item, position);
                }
            } else if (item.isPremium()) {
                if (AppConfig.isPremiumUser(hostActivity)) {
                    downloadItem(item, position, false);
                } else {
                    // When the dialog closes, the adapter is released only if the user became
                    // premium while it was open.
                    FragmentUtils.showPremiumDialog(hostActivity, R.id.fml_preview_buy_premium_dialog, false, new PremiumDialogFragment.CloseListener() {
                        @Override
                        public void onClose() {
                            if (AppConfig.isPremiumUser(hostActivity)){
                                releaseAdapter();
                            }
                        }
                    });
                }
            } else {
                // A completed ad only records the item and position; the download itself is
                // started by the rewarded-ad callback set up in onCreateView.
                AdManager.showAdWithCallback(hostActivity, new AdCallback() {
                    @Override
                    public void onAdCompleted() {
                        selectedItem = item;
                        selectedPosition = position;
                    }

                    @Override
                    public void onAdFailed() {
                        // adFailCount counts ad failures across all items and is checked before it
                        // is incremented. The first four failures show the waiting text; the fifth
                        // downloads without an ad.
                        if (adFailCount > 3) {
                            downloadItem(item, position, false);
                        } else {
                            // After two seconds the label changes to the watch-video text, unless
                            // a finished download has set it to the use text meantime. The null
                            // checks cover the fragment or page being gone by then.
                            handler.postDelayed(() -> {
                                if (pager != null && hostActivity != null) {
                                    final View view = pager.findViewWithTag("preview" + position);
                                    if (view != null) {
                                        final TextView txtDownload = view.findViewById(R.id.txt_preview_download);
                                        if (txtDownload != null && !txtDownload.getText().equals(hostActivity.getString(R.string.use))) {
                                            txtDownload.setText(hostActivity.getString(R.string.download_watch_video));
                                        }
                                    }
                                }

                            }, 2000);
                            // The waiting text appears at once and is replaced by the delayed task
                            // above.
                            final View view = pager.findViewWithTag("preview" + position);
                            if (view != null) {
                                final TextView txtDownload = view.findViewById(R.id.txt_preview_download);
                                if (txtDownload != null) {
                                    txtDownload.setText("PLEASE WAIT FOR LOADING ADS");
                                }
                            }
                        }
                        adFailCount++;
                    }
                });
            }
        }
    }
}
