/*
 * A screen that lists downloaded materials, built in onCreateView from topic chips, a search box,
 * the material list and a fetched app ad. Topic taps and search text both drive
 * DownloadedMaterialAdapter, which reports emptiness back so the fragment can toggle emptyView. A
 * tap on a material goes to the shop fragment's hostCallback. The ad fetch is asynchronous, and
 * once an ad is shown emptyView shrinks to the space left over. The topic and material setup read
 * AppCache.shopData without a null check, so it has to be set before the view is created.
 */
package app.shop.material;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.adapter.TopicAdapter;
import f.a.ads.AdApp;
import f.a.ads.AdAppList;
import f.a.network.AdAppFetcher;
import app.common.AdConfig;
import app.common.FragmentUtils;
import app.shop.model.ListItem;
import lib.photo.kit.core.ads.AdManager;
import app.util.AppCache;
import app.util.AppUtils;
import base.common.util.DisplayUtils;
import app.widget.decoration.GridSpacingDecoration;
import art.luxury.activity.ShopActivity;

import java.util.ArrayList;
import java.util.List;

import luxury.art.baby.photo.art.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows downloaded materials with a topic list, a search box and an optional native ad. activity
 * is captured in onCreate, which runs before onCreateView, so the setup calls there can use it,
 * and so can the ad's answer when it comes after the fragment has been removed.
 */
public class DownloadedMaterialFragment extends Fragment {
    /**
     * Horizontal topic row and vertical list of downloaded materials.
     */
    public RecyclerView topicRecycler, materialRecycler;

    /**
     * Created in setupMaterialList; the topic and search callbacks can reach it only after that.
     */
    public DownloadedMaterialAdapter materialAdapter;
    public FragmentActivity activity;
    public RelativeLayout adContainer;

    public LinearLayout emptyView;

    public AdManager adManager;
    /**
     * Ad chosen by loadNativeAd; showNativeAd and its click handlers read it.
     */
    public AdApp nativeAd;

    /**
     * Preview sizes in pixels, set by calculateRecyclerViewSize.
     */
    public float recyclerViewWidth;
    public float recyclerViewHeight;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_downloaded, container, false);
        adManager = new AdManager(activity);


        emptyView = view.findViewById(R.id.viewNoneData);
        // Fills the screen width and the screen height minus 230dp; at density 3, 1920px minus
        // 690px gives 1230px.
        emptyView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        emptyView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics()));
        emptyView.requestLayout();
        AppUtils.hideKeyboard(activity);
        adContainer = view.findViewById(R.id.llMyAds);
        // Back finds this fragment through FragmentUtils and removes it, hiding the keyboard
        // first. If the lookup finds nothing, nothing happens.
        view.findViewById(R.id.btn_back).setOnClickListener(v -> {
            DownloadedMaterialFragment fragment = FragmentUtils.findDownloadedFragment(activity);
            if (fragment != null) {
                AppUtils.hideKeyboard(activity);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.remove(fragment);
                transaction.commit();
            }
        });
        // The topic list is set up before the material adapter exists, so its callbacks check
        // materialAdapter for null.
        setupTopicList(view);
        setupSearch(view);
        setupMaterialList(view);
        // Sizes are computed after the lists are built. The ad request goes out last, and its
        // answer arrives later.
        calculateRecyclerViewSize();
        loadNativeAd();

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
    }

    public final void setupSearch(View view) {
        EditText edtSearch = view.findViewById(R.id.edt_sticker_shop_search);
        edtSearch.clearFocus();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change re-filters with the whole current text. A new Filter.filter
                // call cancels earlier requests that have not yet run, and the result is published
                // on the main thread.
                materialAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key only hides the keyboard, since filtering already follows each
                // keystroke. Other actions return false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
    }

    public final void setupMaterialList(View view) {
        materialRecycler = view.findViewById(R.id.rcvMaterialDownloaded);

        // A fresh list that the adapter keeps as its shown list; emptyView starts in step with it.
        List<ListItem> downloadedMaterials = getDownloadedMaterials();
        if (downloadedMaterials.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        materialAdapter = new DownloadedMaterialAdapter(activity, downloadedMaterials,
                adManager, new DownloadedMaterialAdapter.OnMaterialActionListener() {
            @Override
            public void onMaterialClick(ListItem item, String materialName, int position) {
                // Handle material click
                MaterialShopFragment fragment = (MaterialShopFragment) activity.getSupportFragmentManager().findFragmentByTag(ShopActivity.SHOP_FRAGMENT_TAG);
                if (fragment != null) {
                    fragment.hostCallback.onItemSelected(item, -1);
                }
            }

            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                // The adapter reports after each list change, so emptyView follows filters and
                // deletions.
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });

        materialRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        materialRecycler.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(activity, 12), 2));
        materialRecycler.setAdapter(materialAdapter);
    }

    public final void setupTopicList(View view) {
        topicRecycler = view.findViewById(R.id.rcvTopicMaterial);
        // Raw copy of the cached topics, handed to TopicAdapter.
        ArrayList topics = new ArrayList<>(AppCache.shopData.getTopics());

        TopicAdapter topicAdapter = new TopicAdapter(activity, topics, new TopicAdapter.TopicListener() {
            @Override
            public void onAllSelected() {
                // The All choice refills the list from the adapter's full set.
                if (materialAdapter != null) {
                    materialAdapter.showAllMaterials();
                }
            }

            @Override
            public void onTopicSelected(ArrayList<String> selectedPackages, int topicId) {

                if (materialAdapter != null) {
                    // A chosen topic passes its package names, and the adapter filters them in the
                    // background.
                    materialAdapter.filterByPackages(selectedPackages);
                }
            }
        });

        topicRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        topicRecycler.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(activity, 8), 1));
        topicRecycler.setAdapter(topicAdapter);
    }

    public final void showNativeAd(View adLayout) {
        // Shows the container first, then fills the headline, body and action text from nativeAd.
        adLayout.setVisibility(View.VISIBLE);
        UnifiedNativeAdView outerView = adLayout.findViewById(R.id.tnaRoot);

        TextView headLine = outerView.findViewById(R.id.ad_headline);
        TextView body = outerView.findViewById(R.id.ad_body);

        ImageView cover = outerView.findViewById(R.id.imvCover);
        TextView titleAction = outerView.findViewById(R.id.titleAction);
        RequestCreator creator = Picasso.with(activity).load(nativeAd.getIconOrCover());
        // Width 0 with height 200px keeps the image's aspect ratio, and onlyScaleDown stops small
        // images from being enlarged.
        creator.resize(0, 200);
        creator.onlyScaleDown();
        creator.into(cover);
        headLine.setText(nativeAd.getAppName());
        body.setText(nativeAd.getDescription());
        titleAction.setText(nativeAd.getActionText());
        // The cover, the action text and the whole ad view act the same: each opens the store page
        // for the advertised package, but only when that app is not installed. If it is installed,
        // a tap does nothing.
        cover.setOnClickListener(v -> {
            String packageName = nativeAd.getPackageName();
            if (!DisplayUtils.isAppInstalled(packageName)) {
                DisplayUtils.openStore(packageName, activity);
            }
        });
        titleAction.setOnClickListener(v -> {
            String packageName = nativeAd.getPackageName();
            if (!DisplayUtils.isAppInstalled(packageName)) {
                DisplayUtils.openStore(packageName, activity);
            }
        });
        outerView.setOnClickListener(v -> {
            String packageName = nativeAd.getPackageName();
            if (!DisplayUtils.isAppInstalled(packageName)) {
                DisplayUtils.openStore(packageName, activity);
            }
        });

        // After 100ms the ad has been laid out, so getHeight gives its real size rather than 0.
        // emptyView then takes the screen height minus 310dp minus the ad; at density 3, 1920 −
        // 930 − 300 = 690px.
        new Handler().postDelayed(() -> {
            emptyView.getLayoutParams().height = (int) (emptyView.getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, emptyView.getResources().getDisplayMetrics()) - adLayout.getHeight());
            emptyView.requestLayout();
        }, 100);


    }

    /**
     * Skips the request when there is no ad config or no ad URL. Fetch failures are ignored, so
     * the container stays as the layout left it.
     */
    public void loadNativeAd() {
        AdConfig adConfig = AppCache.adConfig;

        if (adConfig != null) {
            if (TextUtils.isEmpty(adConfig.getAdAppsUrl())) {
                return;
            }
            AdAppFetcher.fetchAdApps(new Callback<AdAppList>() {
                @Override
                public void onResponse(Call<AdAppList> call, Response<AdAppList> response) {
                    // Retrofit delivers this callback on the main thread, so views can be changed
                    // directly. A null body or a null list shows nothing.
                    AdAppList adAppList = response.body();
                    if (adAppList != null) {
                        ArrayList<AdApp> adApps = adAppList.getAdApps();
                        if (adApps == null) {
                            return;
                        }

                        String packageName = activity.getApplicationContext().getPackageName();
                        // A single ad is shown as it is, even if it advertises this app.
                        if (adApps.size() == 1) {
                            nativeAd = adApps.get(0);
                            showNativeAd(adContainer);
                            return;
                        }
                        // With two ads, the package comparison ignores case. Any count other than
                        // one or two, including zero, shows no ad.
                        if (adApps.size() == 2) {
                            // Skip an ad for this app itself
                            if (adApps.get(0).getPackageName().equalsIgnoreCase(packageName)) {
                                nativeAd = adApps.get(1);
                                showNativeAd(adContainer);
                            } else {
                                nativeAd = adApps.get(0);
                                showNativeAd(adContainer);
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<AdAppList> call, Throwable t) {

                }
            }, adConfig.getAdAppsUrl());
        }
    }

    /**
     * Same status 2 selection as the adapter's loadDownloadedMaterials, returned as a new list on
     * each call.
     */
    public final List<ListItem> getDownloadedMaterials() {
        List<ListItem> downloaded = new ArrayList<>();
        for (ListItem item : AppCache.shopData.getItems()) {
            if (item.getStatus() == 2) {
                downloaded.add(item);
            }
        }
        return downloaded;
    }

    public final void calculateRecyclerViewSize() {
        // A previewWidth of 0 means no width is cached, so the width is the screen width minus
        // four paddings, capped at the thumbnail width minus two paddings. With 1080px, padding 16
        // and thumbnail 600, that is min(1016, 568) = 568.
        if (AppCache.previewWidth == 0) {
            recyclerViewWidth = getContext().getResources().getDisplayMetrics().widthPixels
                    - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4f;

            recyclerViewWidth = Math.min(recyclerViewWidth, getContext().getResources().getDimension(R.dimen.preview_thumbnail_width) - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2f);
        } else {
            recyclerViewWidth = AppCache.previewWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2f;
        }
        // Fits three items with four dividers: with an 8px divider, (568 − 4×8) / 3 ≈ 178.7.
        recyclerViewHeight = (recyclerViewWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4) / 3f;
    }
}
