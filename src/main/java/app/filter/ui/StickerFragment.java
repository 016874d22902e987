/*
 * Shows sticker packs as pages of a ViewPager, each page being a ListFrameFragment grid, with a
 * horizontal thumbnail strip selected by page index. loadStickerList rebuilds both in a fixed
 * order. Complete packs on device storage come first. Packs under the stickers asset folder
 * follow, unless loadDefault is set. Packs under stickerDefault come last. Tapping a thumbnail,
 * swiping, or calling selectPage keeps the strip selection and the pager in step. A local
 * broadcast, registered while the view exists, triggers a rebuild when a pack is removed.
 */
package app.filter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.adapter.StickerAdapter;
import app.filter.adapter.StickerPagerAdapter;
import app.shop.model.ListItem;
import app.filter.listener.StickerSelectListener;
import base.common.util.ActivityUtils;
import base.common.util.DisplayUtils;

import luxury.art.baby.photo.art.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lớp hiển thị danh sách sticker.
 */
public class StickerFragment extends Fragment implements StickerSelectListener {
    public ViewPager viewPager;
    public RecyclerView recyclerView;
    public StickerAdapter stickerAdapter;
    /**
     * Sorted asset folder names under stickers, filled in setupViews; stays null if the listing
     * throws.
     */
    public String[] stickerNames;
    public StickerPagerAdapter pagerAdapter;
    public List<ListItem> stickerItems;
    /**
     * When true, the stickers asset packs are skipped, leaving only storage and stickerDefault
     * packs.
     */
    public boolean loadDefault;
    /** The shop's My materials announces a deleted pack; the pages are rebuilt without it. */
    public BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds with no selected name, so the returned index is 0 and the first page is
            // selected.
            selectPage(loadStickerList(null));
        }
    };

    /**
     * Other keys in the given bundle are kept; setupViews reads selectedSticker from it to choose
     * the first page.
     */
    public static StickerFragment newInstance(Bundle bundle, boolean loadDefault) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("loadDefault", loadDefault);

        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
        setupViews(view);
        // Paired with the unregister in onDestroyView, so each created view holds one
        // registration.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(removeReceiver, new IntentFilter("remove-material-broadcastintent"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(removeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStickerSelected(int position) {
        // Highlights the thumbnail before moving the pager; the page listener then sets the same
        // position again.
        stickerAdapter.setSelectedPosition(position);
        viewPager.setCurrentItem(position);
    }

    /**
     * Each name adds one thumbnail item and one page together, so stickerItems and the pages share
     * indices. When fromThumbFolder is true, thumbnails come from stickerThumb/<name>.png; otherwise
     * the first asset in each folder is used. A null or empty array adds nothing.
     */
    public final void loadStickers(String[] stickerNames, String path, boolean fromThumbFolder) {
        if (stickerNames != null && stickerNames.length > 0) {
            if (fromThumbFolder) {
                for (int j = 0; j < stickerNames.length; j++) {
                    ListItem item = new ListItem(-1, "stickerThumb/" + stickerNames[j] + ".png");
                    stickerItems.add(item);
                    pagerAdapter.addFragment(ListFrameFragment.newAssetsInstance(path + stickerNames[j]));
                }
                return;
            }
            for (int i = 0; i < stickerNames.length; i++) {
                try {
                    final String[] listImages = getActivity().getAssets().list(path + stickerNames[i]);
                    // Takes the first asset listed in the folder as the thumbnail; e.g. path
                    // "stickers/", folder "cat" and first entry "1.png" give "stickers/cat/1.png".
                    // A folder whose listing throws adds neither item nor page.
                    ListItem item = new ListItem(-1, path + stickerNames[i] + "/" + listImages[0]);
                    stickerItems.add(item);
                    pagerAdapter.addFragment(ListFrameFragment.newAssetsInstance(path + stickerNames[i]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes "%20" to spaces in the folder name before comparing, so "my%20pack" matches "my
     * pack". A null selection never matches.
     */
    public final boolean matchesName(String selectedSticker, String srcFileName) {
        String dstFileName = srcFileName.replaceAll("%20", " ");
        return selectedSticker != null && selectedSticker.equals(dstFileName);
    }

    public int loadStickerList(String selectedSticker) {
        boolean hasThumbFolder = false;
        // Starts from empty lists and detaches the pager. The pager adapter is attached again only
        // after every source has been added.
        stickerItems = new ArrayList<>();
        pagerAdapter.clear();
        viewPager.setAdapter(null);

        int pos = 0;
        String[] defaultStickerNames = null;

        File stickerFolder = DisplayUtils.getStickerDirectory(getActivity(), "/s/", "");
        File[] stickers = stickerFolder.listFiles();
        for (int i = 0; i < stickers.length; i++) {
            // Only directories with a valid name and more than one file are considered.
            if (stickers[i].isDirectory() && DisplayUtils.isValidName(stickers[i].getName())) {
                File[] stickerImgs = stickers[i].listFiles();
                if (stickerImgs.length > 1) {
                    if (DisplayUtils.isStickerComplete(stickers[i])) {
                        pagerAdapter.addFragment(ListFrameFragment.newSdcardInstance(stickers[i].getAbsolutePath()), stickers[i].getName());
                    } else {
                        // An incomplete pack is deleted along with its sibling .dat file (folder
                        // "abc" and "abc.dat" beside it) and adds neither a page nor a thumbnail.
                        DisplayUtils.deleteFolder(stickers[i].getAbsolutePath());
                        File datFile = new File(stickers[i].getAbsolutePath() + ".dat");
                        if (datFile.exists()) {
                            datFile.delete();
                        }
                        continue;
                    }
                    if (matchesName(selectedSticker, stickers[i].getName())) {
                        // The page just added is the last one, so its index is count - 1, e.g. 2
                        // for the third page. A later match overwrites an earlier one.
                        pos = pagerAdapter.getCount() - 1;
                    }
                    if (stickers[i].getAbsolutePath() != null && !stickers[i].getAbsolutePath().equals("") && stickers[i].isDirectory()) {
                        final File folderFiles[] = stickers[i].listFiles();
                        if (folderFiles != null) {
                            if (folderFiles.length > 0) {

                                // Only the first image file in listing order becomes the
                                // thumbnail, so each storage pack adds at most one item.
                                for (int k = 0; k < folderFiles.length; k++) {
                                    if (DisplayUtils.isImageFile(folderFiles[k].getName())) {
                                        stickerItems.add(new ListItem(folderFiles[k].getAbsolutePath(), "", "", ""));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        try {
            defaultStickerNames = DisplayUtils.listAssetFolders(getActivity().getAssets(), "stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (defaultStickerNames != null && defaultStickerNames.length > 0) {
            Arrays.sort(defaultStickerNames);
        }

        try {
            // Looks for a top-level asset folder named stickerThumb, which decides how
            // loadStickers finds thumbnails for the stickers packs.
            hasThumbFolder = Arrays.asList(getResources().getAssets().list("")).contains("stickerThumb");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!loadDefault) {
            if (hasThumbFolder) {
                loadStickers(stickerNames, "stickers/", true);
            } else {
                loadStickers(stickerNames, "stickers/", false);
            }
        }


        // Default packs are added last, and each uses the first asset in its folder as the
        // thumbnail.
        loadStickers(defaultStickerNames, "stickerDefault/", false);
        stickerAdapter.setItems(stickerItems);
        viewPager.setAdapter(pagerAdapter);

        // Stays 0 unless a storage pack matched the selected name; asset packs are not matched
        // here.
        return pos;
    }

    public void selectSticker(String selectedSticker) {
        if (pagerAdapter != null) {
            // A negative index leaves the current selection unchanged, as does a missing adapter.
            int pos = pagerAdapter.findPageIndex(selectedSticker);
            if (pos >= 0) {
                selectPage(pos);
            }
        }
    }

    public final void setupViews(View view) {
        try {
            stickerNames = DisplayUtils.listAssetFolders(getActivity().getAssets(), "stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickerNames != null && stickerNames.length > 0) {
            Arrays.sort(stickerNames);
        }

        String selectedSticker = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedSticker = bundle.getString("selectedSticker", null);
            // Without arguments, loadDefault keeps its false default and no selection is made.
            loadDefault = bundle.getBoolean("loadDefault", false);
        }

        viewPager = view.findViewById(R.id.vpg_fragment_sticker_frame);
        viewPager.getLayoutParams().height = ActivityUtils.getContentHeight();
        LinearLayout header = view.findViewById(R.id.ll_sticker_header);
        header.getLayoutParams().height = ActivityUtils.getHeaderHeight();

        // stickerItems is still null on the first run; loadStickerList creates the list and hands
        // it over through setItems.
        stickerAdapter = new StickerAdapter(stickerItems, getActivity(), this);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        int pos = loadStickerList(selectedSticker);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                stickerAdapter.setSelectedPosition(position);
            }
        });

        recyclerView = view.findViewById(R.id.rcv_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(stickerAdapter);

        // Runs after the strip has its adapter, so the initial page is highlighted and scrolled
        // into view.
        selectPage(pos);
    }

    /**
     * Each target is null-checked, so this can run before setupViews has created the views.
     */
    public void selectPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(position);
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void refresh() {
    }

    public void notifyAdapters() {
        // Both adapters are null-checked, so this is a no-op before setupViews has run.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }
}
