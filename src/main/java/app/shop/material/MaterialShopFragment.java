/*
 * Builds a shop screen from the items and topics cached in AppCache.shopData. The screen has
 * horizontal topic chips, a search box that filters the list adapter, a vertical item list that
 * pages in more rows from an outer scroll view, and a button that opens another fragment.
 * createShopAdapter builds the ShopAdapter and also starts a batch of native ad requests, which
 * are inserted into the adapter once every request has answered. loadNativeAd separately fetches
 * one promoted app over Retrofit; setNativeAd and bindAdView share nativeAd, adView and adShown,
 * so whichever of the ad row or the app arrives second does the binding. setFilterType must run
 * before onCreateView, because filterType is read there to hide the button and to pick a topic in
 * highlightTopic.
 */
package app.shop.material;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.pager.NestedScrollViewClickFixed;
import art.luxury.widgets.textview.TextViewProximaRegular;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import lib.photo.kit.core.ads.AdConfigProvider;
import lib.photo.kit.core.ads.LoadCallback;
import lib.photo.kit.core.ads.NativeAdLoader;

import app.adapter.TopicAdapter;
import f.a.network.AdAppFetcher;
import app.common.AdConfig;
import app.common.FragmentUtils;
import f.a.ads.AdApp;
import f.a.ads.AdAppList;
import app.shop.model.ListItem.ObjectWrapper;
import app.filter.ui.PreviewFragment;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import base.common.util.ActivityUtils;
import lib.photo.kit.core.ads.AdManager;
import app.util.AppCache;
import app.util.AppUtils;
import base.common.util.DisplayUtils;
import app.util.NetworkUtils;
import app.widget.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import luxury.art.baby.photo.art.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialShopFragment extends Fragment {
    public RecyclerView topicList;

    public ShopAdapter shopAdapter;
    public TopicAdapter topicAdapter;
    public EditText searchEdit;
    public RecyclerView downloadedList;
    public RecyclerView shopList;
    public ProgressBar loadingBar;
    public LinearLayout noConnectionView;
    public LinearLayout emptyView;
    public NestedScrollViewClickFixed scrollView;
    public ArrayList<String> topicNames;
    public View downloadButton;
    public FragmentActivity activity;
    public BackListener backListener;
    public AdApp nativeAd;
    public ShopHostCallback hostCallback;
    /**
     * Static, so the value is shared by every instance. onCreate sets it to true, highlightTopic
     * sets it to false, and the ad load callbacks in createShopAdapter read it.
     */
    public static boolean canInsertAds = true;

    public boolean adShown = false; // only show once.
    /**
     * The last ad row view the adapter handed to bindAdView, kept so that setNativeAd can bind an
     * app that arrives after the row was created.
     */
    public View adView;

    public String filterType = "";

    /**
     * Counters for the current ad batch, reset by createShopAdapter: requestCount counts requests
     * sent, responseCount counts answers, and loadedAdCount counts non-null ads.
     */
    public int loadedAdCount, responseCount=0,requestCount=0;
    /**
     * List positions that ads were requested for, in request order; an arriving ad takes the
     * offset at index responseCount-1.
     */
    public List<Integer> offsets ;
    /**
     * Starts at 1 for each batch and decides the type given to each loaded ad.
     */
    public int adNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for use by the click listeners and callbacks later on; it is null if the fragment
        // is not attached.
        activity = getActivity();
        // Keep the keyboard hidden when the screen opens
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Resets the shared flag, since an earlier instance's highlightTopic may have left it
        // false.
        canInsertAds = true;
        new AdManager(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        noConnectionView = view.findViewById(R.id.viewNoConnected);
        scrollView = view.findViewById(R.id.nestedScrollView);
        loadingBar = view.findViewById(R.id.progressLoading);
        emptyView = view.findViewById(R.id.viewNoneData);
        // The empty view and the no-connection view are forced to the full screen width and the
        // screen height less 156 dp. For example, with a 1920 px screen height and dpToPx
        // returning 468, each view is 1452 px tall.
        int width = ActivityUtils.screenWidth;
        int height = ActivityUtils.screenHeight - AppUtils.dpToPx(activity, 156);
        emptyView.getLayoutParams().width = width;
        emptyView.getLayoutParams().height = height;
        emptyView.requestLayout();
        noConnectionView.getLayoutParams().width = width;
        noConnectionView.getLayoutParams().height = height;
        noConnectionView.requestLayout();

        searchEdit = view.findViewById(R.id.edt_sticker_shop_search);
        topicList = view.findViewById(R.id.rcvTopicMaterial);
        downloadedList = view.findViewById(R.id.rcv_shop_downloaded_list);
        shopList = view.findViewById(R.id.rcvShopMaterial);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText("Materials Shop");

        // Nested scrolling is turned off on the inner lists so that the outer NestedScrollView
        // does all of the scrolling. Paging then depends on that scroll view's listener in
        // createShopAdapter.
        ViewCompat.setNestedScrollingEnabled(topicList, false);
        ViewCompat.setNestedScrollingEnabled(shopList, false);
        RecyclerView premiumList = view.findViewById(R.id.rcv_shop_premium_list);
        ViewCompat.setNestedScrollingEnabled(premiumList, false);
        ViewCompat.setNestedScrollingEnabled(downloadedList, false);


        downloadButton = view.findViewById(R.id.buttonDownload);
        // Any non-empty filter hides the button. INVISIBLE keeps the button's space in the layout.
        if (!filterType.equals("")) {
            downloadButton.setVisibility(View.INVISIBLE);
        }

        // If activity is null at click time, it is fetched again, and the user gets a toast
        // instead of the fragment opening.
        downloadButton.setOnClickListener(v -> {
            if (activity != null) {
                openDownloadedFragment();
            } else {
                activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // LinkedHashSet keeps the cached topic order. Without cached data, the chip list is empty.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        if (AppCache.shopData != null && AppCache.shopData.getTopics() != null) {
            set = AppCache.shopData.getTopics();
        }
        topicNames = new ArrayList<>(set);
        // Choosing "All" also clears adShown, so the ad row can be bound again after the list is
        // rebuilt. Choosing a topic narrows the list by that topic's tags.
        topicAdapter = new TopicAdapter(activity, topicNames, new TopicAdapter.TopicListener() {
            @Override
            public void onAllSelected() { // All topic
                if (shopAdapter != null) {
                    adShown = false;
                    shopAdapter.showAll();
                }
            }

            @Override
            public void onTopicSelected(ArrayList<String> tags, int position) {
                if (shopAdapter != null) {
                    shopAdapter.filterByTags(tags);
                }
            }
        });

        topicList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        topicList.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(activity, 8.0F), 1));
        // Offline, no adapter is set and shopAdapter stays null, so the null checks in the
        // listeners skip their work. When online but without adConfig, the lists are filled, but
        // the no-connection view is shown and search is never wired up.
        if (NetworkUtils.isConnected()) {
            topicList.setAdapter(topicAdapter);
            // createShopAdapter already assigns shopAdapter and then returns it. It runs before
            // loadNativeAd and highlightTopic because both of those act on the adapter.
            shopAdapter = createShopAdapter(shopList, activity, getAllMaterials());
            shopList.setAdapter(shopAdapter);
            loadNativeAd();
            highlightTopic(filterType);
            if (AppCache.adConfig != null) {
                // show search
                noConnectionView.setVisibility(View.GONE);
                setupSearch();
            } else {
                // not show search
                noConnectionView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
            }
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }
        // The back button does nothing until setBackListener has been called. The keyboard is
        // hidden before the listener runs.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backListener != null) {
                    AppUtils.hideKeyboard(activity);
                    backListener.onBackClicked();
                }
            }
        };
        view.findViewById(R.id.btn_back).setOnClickListener(listener);
        // The list is hidden when no cached item has type 2.
        if (getDownloadedMaterials().size() <= 0) {
            downloadedList.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds a new list on each call with every cached item of type 2. The list is empty when
     * there is no cache.
     */
    public final List<ListItem> getDownloadedMaterials() {
        List<ListItem> list = new ArrayList<>();
        if (AppCache.shopData != null && AppCache.shopData.getItems() != null) {
            for (ListItem item : AppCache.shopData.getItems()) {
                if (item.getType() == 2) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Makes a new list holding every cached item in cache order, so changes to the list do not
     * touch AppCache.
     */
    public final List<ListItem> getAllMaterials() {
        List<ListItem> list = new ArrayList<>();
        if (AppCache.shopData != null && AppCache.shopData.getItems() != null) {
            for (ListItem item : AppCache.shopData.getItems()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Opens the other fragment into the shop container. The callback removes any PreviewFragment
     * found in the activity, committing in its own transaction.
     */
    public void openDownloadedFragment() {
        FragmentUtils.openDownloadedFragment(activity, R.id.fml_main_sticker_shop_fragment, () -> {
            PreviewFragment preview = FragmentUtils.findPreviewFragment(activity);
            if (preview != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(preview);
                transaction.commit();
            }
        });
    }

    /**
     * Every text change sends the full current text to the adapter's filter, so shopAdapter must
     * already exist; onCreateView calls this only after it is built.
     */
    public final void setupSearch() {
        searchEdit.clearFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                shopAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Only the IME search action is consumed (it hides the keyboard). Other actions return
        // false, so the editor handles them as usual.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Hide keyboard
                    AppUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Creates the adapter and a layout manager for the list, starts the ad requests for the first
     * rows, and wires the click, empty-state, paging and ad-row listeners. Each call resets the ad
     * counters, so an answer still pending from an earlier batch is counted against the new one.
     */
    public final ShopAdapter createShopAdapter(RecyclerView list, Context context, List<ListItem> materials) {
        // Turning off vertical scrolling here makes the list lay out all of its rows inside the
        // outer scroll view instead of scrolling by itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        list.setLayoutManager(layoutManager);

        // The adapter gets this copy as its working rows and the original list as a separate
        // argument.
        List<ListItem> items = new ArrayList<>();
        items.addAll(materials);
        loadedAdCount=0;
        responseCount=0;
        requestCount=0;
        offsets = new ArrayList<>();
        adNumber = 1;
        List<Integer> loadedOffsets = new ArrayList<>();
        List<ListItem> loadedAds = new ArrayList<>();
        // Ad slots are limited to the first three intervals of items. With interval 6, first
        // position 2 and 40 items, max becomes 18, so ads are requested at offsets 2, 8 and 14.
        // With 10 items they are requested at 2 and 8. If the first position is at or past max,
        // nothing is requested and insertAds is never called.
        int max = materials.size();
        if (max > AdConfig.getAdInterval()*3){
            max =  AdConfig.getAdInterval()*3;
        }
        for (int i = AdConfig.getFirstAdPosition(); i < max; i=i+AdConfig.getAdInterval()) {
            offsets.add(i);
            requestCount++;
            NativeAdLoader.load(activity, AdConfigProvider.getInstance().getAdUnitId(getContext()), new LoadCallback() {
                @Override
                public void onLoaded(Object ad) {
                    // While canInsertAds is false, answers are only logged and not counted.
                    // responseCount then never reaches requestCount and this batch is never
                    // inserted.
                    if (canInsertAds) {
                        responseCount++;
                        if (ad != null) {
                            ListItem adItem = new ObjectWrapper(ad);
                            // adNumber starts at 1 and only goes up on a loaded ad, so the
                            // second ad to load gets type 32 and every other ad gets type 4.
                            adItem.setType(adNumber == 2 ? 32 : 4);
                            loadedAds.add(adItem);
                            // The ad is paired with an offset by arrival order, not by request
                            // order. A null ad or a failure still uses up a slot, so the next ad
                            // to load takes the offset after it.
                            loadedOffsets.add(offsets.get(responseCount-1));
                            adNumber++;
                            loadedAdCount++;

                        }
                        if (responseCount >= requestCount) {
                            if ( shopAdapter != null ){
                                shopAdapter.setLoadedAdCount(loadedAdCount);
                                shopAdapter.insertAds(loadedAds,loadedOffsets);
                            }

                        }
                    } else {
                        Log.d("ShopAdsDebug", "onLoaded Fail: ");
                    }
                }

                @Override
                public void onFailed() {
                    responseCount++;
                    // When the last answer to arrive is a failure, the ads loaded before it are
                    // inserted here; with none loaded the list is only refreshed.
                    if ( responseCount >= requestCount && shopAdapter != null ) {
                        if (loadedAds.isEmpty()) {
                            shopAdapter.notifyDataSetChanged();
                        } else {
                            shopAdapter.setLoadedAdCount(loadedAdCount);
                            shopAdapter.insertAds(loadedAds, loadedOffsets);
                        }
                    }
                }
            });
        }

        // Items of type 1 open the preview with the whole list and the item's position. Any other
        // type goes to hostCallback, and only if the activity implements ShopHostCallback.
        ShopAdapter.OnMaterialClickListener listener = new ShopAdapter.OnMaterialClickListener() {
            @Override
            public void onMaterialClick(ListItem listItem, List<ListItem> list, int position) {
                //Dismiss Keyboard
                if (activity != null) AppUtils.hideKeyboard(activity);

                // Handle click here
                int type = listItem.getType();
                if (type == 1) {
                    openPreview(list, position, false);
                } else {
                    if (hostCallback != null) {
                        hostCallback.onItemSelected(listItem, position);
                    }
                }
            }
        };
        shopAdapter = new ShopAdapter(loadingBar, layoutManager, null, getActivity(), items, materials, getContext(), listener);

        // Toggle the empty view and scrolling
        shopAdapter.setScrollListener(new ShopAdapter.ShopScrollListener() {
            @Override
            public void onHasItems() {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(true);
                }
            }

            @Override
            public void onNoItems() {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(false);
                }
            }
        });

        // Setting this listener replaces the one set by any earlier call on the same scroll view.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // This is the bottom check: the maximum scroll offset is the content height minus
                // the viewport height. With 3000 px of content and an 1800 px viewport, it fires
                // only when scrollY is exactly 1200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // Bottom of scrollview
                    if (shopAdapter != null && shopAdapter.canLoadMore()) {
                        Log.d("ShopDebug", "onScrollChange: ");
                        // The loading row is shown at once, and one second later the adapter is
                        // asked to show loadedCount plus pageSize items. For example, 20 loaded
                        // with a page size of 20 gives 40.
                        shopAdapter.showLoading();
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {

                            shopAdapter.loadMore(shopAdapter.getLoadedCount() + shopAdapter.getPageSize());
                        }, 1000);
                    }
                }

            }
        });

        // The adapter passes back the ad row each time it binds one. bindAdView always records the
        // row but fills it only once.
        shopAdapter.setItemClickListener(new ShopAdapter.ItemClickListener() {
            @Override
            public void onBindAdView(View v) {
                // Bind ad nên 1 lần.
                bindAdView(v);
            }
        });
        return shopAdapter;
    }

    /**
     * If the host activity does not implement ShopHostCallback, the cast fails silently,
     * hostCallback stays null, and clicks on items other than type 1 do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            hostCallback = (ShopHostCallback) context;
        } catch (ClassCastException ignored) {

        }
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * If an ad row has already been seen and nothing is bound yet, the app is bound right away.
     * Otherwise the next row passed to bindAdView gets it.
     */
    public final void setNativeAd(AdApp nativeAd) {
        this.nativeAd = nativeAd;
        if (!adShown && adView != null) {
            bindAdView(adView);
        }
    }

    public final void openPreview(List<ListItem> list, int position, boolean isFrame) {
        FragmentUtils.openPreview(activity, R.id.fml_preview_thumb_fragment,
                list, position, isFrame);
    }

    /**
     * An empty filter does nothing. Otherwise ad inserts are blocked, and the list is narrowed to
     * the single tag when the topic is found. After the next layout, the matching chip is made
     * unclickable and every other chip gets its overlay. If the topic is not found, position is
     * -1, so every chip is overlaid. Only chips that currently have a view holder are changed.
     */
    public final void highlightTopic(String filterType) {
        if (TextUtils.isEmpty(filterType)) {
            return;
        }
        // canInsertAds is static, so this blocks ad inserts for every instance until onCreate sets it
        // back to true.
        canInsertAds = false;
        if (topicAdapter != null) {
            final int position = topicAdapter.findTopicPosition(filterType);
            if (position >= 0 && shopAdapter != null) {
                shopAdapter.filterByTags(new ArrayList<>(Collections.singletonList(filterType)));
            }
            // The listener removes itself first, so the chips are changed on only one layout pass.
            topicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16 on; older versions need the
                    // old method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        topicList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (topicNames != null) {
                        for (int i = 0; i < topicNames.size(); i++) {
                            if (i == position) {
                                TopicAdapter.TopicViewHolder holder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    holder.itemLayout.setClickable(false);
                                }
                            } else {
                                TopicAdapter.TopicViewHolder holder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    holder.overlayView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Maps the caller's request code to a filter string. Any code not listed leaves filterType as
     * it was. The value only takes effect if this runs before onCreateView.
     */
    public void setFilterType(int requestCode) {
        switch (requestCode) {
            case 2311: {
                filterType = "sticker";
                break;
            }
            case 2312: {
                filterType = "frame";
                break;
            }
            case 2313: {
                filterType = "background";
                break;
            }
            case 0: {
                filterType = "";
                break;
            }
        }
    }

    /**
     * Rebinds a single row, for example after the state of that item has changed elsewhere.
     */
    public void refreshShopItem(int position) {
        if (shopAdapter != null) {
            shopAdapter.notifyItemChanged(position);
        }
    }

    public interface BackListener {
        void onBackClicked();
    }

    /**
     * The view is stored even when nothing is bound, so setNativeAd can use it later. The fields
     * are filled only while nativeAd is set and adShown is false, and adShown is then set to true
     * until "All" is chosen again.
     */
    public final void bindAdView(View view) {
        adView = view;
        if (nativeAd != null && !adShown) {

            adShown = true;
            UnifiedNativeAdView root = view.findViewById(R.id.tnaRoot);
            RoundedImageView appIcon = root.findViewById(R.id.ad_app_icon);
            CardView backgroundTransparent = root.findViewById(R.id.backgroundTransparent);

            TextView adHeadline = root.findViewById(R.id.ad_headline);
            TextView adBody = root.findViewById(R.id.ad_body);
            ImageView cover = root.findViewById(R.id.imvCover);
            Button adCallToAction = root.findViewById(R.id.ad_call_to_action);
            TextViewProximaRegular textViewProximaRegular = root.findViewById(R.id.advertiserView);
            textViewProximaRegular.setText(nativeAd.getDescription());
            appIcon.postInvalidate();
            Picasso.with(activity).load(nativeAd.getIconOrCover()).into(appIcon);
            Picasso.with(activity).load(nativeAd.getCover()).into(cover);
            adHeadline.setText(nativeAd.getAppName());
            adBody.setText(nativeAd.getDescription());
            adCallToAction.setText(nativeAd.getActionText());

            // The cover is set to 16:9 of the screen width less dimen_5x. With a width of 1080 px
            // and a dimension of 60 px, that is 1020 * 9 / 16 = 573.75, truncated to 573 px; the
            // transparent card gets the same height.
            int height = (int) ((activity.getResources().getDisplayMetrics().widthPixels - (int) activity.getResources().getDimension(R.dimen.dimen_5x)) * 9f / 16);
            cover.getLayoutParams().height = height;
            cover.requestLayout();
            // The cover, the card and the action button share one action: open the store page for
            // the app's package. If that app is already installed, a tap does nothing.
            cover.setOnClickListener(v -> {
                if (!DisplayUtils.isAppInstalled(nativeAd.getPackageName())) {
                    DisplayUtils.openStore(nativeAd.getPackageName(), activity);
                }
            });
            backgroundTransparent.getLayoutParams().height = height;
            backgroundTransparent.requestLayout();
            backgroundTransparent.setOnClickListener(v -> {
                if (!DisplayUtils.isAppInstalled(nativeAd.getPackageName())) {
                    DisplayUtils.openStore(nativeAd.getPackageName(), activity);
                }
            });

            adCallToAction.setOnClickListener(v -> {
                if (!DisplayUtils.isAppInstalled(nativeAd.getPackageName())) {
                    DisplayUtils.openStore(nativeAd.getPackageName(), activity);
                }
            });
        }
    }

    /**
     * Closes the preview if it is showing, else removes this fragment.
     *
     * @return true when this fragment was removed
     */
    public boolean handleBackPress() {
        AppUtils.hideKeyboard(activity);
        PreviewFragment preview = FragmentUtils.findPreviewFragment(getActivity());
        // While the preview is visible, back only closes the preview and leaves this fragment in
        // place.
        if (preview != null && preview.isVisible()) {
            // Preview is showing.
            preview.closePreview();
            return false;
        }
        // Otherwise the fragment removes itself through the activity's fragment manager.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
        return true;
    }

    /**
     * Runs only when adConfig has an ad apps URL. A response list of exactly one app uses that
     * app. With two apps, the first is used unless its package name matches this app's package
     * name (ignoring case), in which case the second is used. Lists of any other size, a null body
     * or a failed request leave nativeAd unset.
     */
    public void loadNativeAd() {
        if (AppCache.adConfig != null && !TextUtils.isEmpty(AppCache.adConfig.getAdAppsUrl())) {
            AdAppFetcher.fetchAdApps(new Callback<AdAppList>() {
                @Override
                public void onResponse(Call<AdAppList> call, Response<AdAppList> response) {
                    AdAppList adAppList = response.body();
                    if ( adAppList != null) {
                        ArrayList<AdApp> adsList = adAppList.getAdApps();
                        if (adsList == null) return;
                        // Read inside the callback, so this relies on activity still being set
                        // when the response arrives.
                        String packageName = activity.getApplicationContext().getPackageName();
                        if (adsList.size() != 1 && adsList.size() != 2) {
                            return;
                        } else if (adsList.size() == 2) {
                            String firstPackageName = adsList.get(0).getPackageName();

                            if (firstPackageName.equalsIgnoreCase(packageName)) {
                                setNativeAd(adsList.get(1));
                            } else setNativeAd(adsList.get(0));
                        } else setNativeAd(adsList.get(0));
                    }
                }

                @Override
                public void onFailure(Call<AdAppList> call, Throwable t) {

                }
            }, AppCache.adConfig.getAdAppsUrl());
        }
    }
}
