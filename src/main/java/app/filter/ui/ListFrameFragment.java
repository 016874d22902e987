/*
 * Shows a five-column vertical grid of frame images, taken either from a folder on device storage
 * or from an asset folder. Which source is used depends on the argument the factory method stored.
 * onViewCreated reads both arguments and builds the ListItem list. It then hands the list,
 * together with the host callback captured in onAttach, to a FrameAdapter. A non-empty storage
 * path wins; otherwise the asset path is listed.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.adapter.FrameAdapter;
import app.main.base.BaseFragment;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import base.common.util.ActivityUtils;
import base.common.util.DisplayUtils;

import luxury.art.baby.photo.art.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lớp hiển thị danh sách Frame Sticker.
 */
public class ListFrameFragment extends BaseFragment {
    public FrameAdapter listAdapter;
    public RecyclerView recyclerView;
    /**
     * Null when the host does not implement ShopHostCallback, because onAttach swallows the cast
     * failure; the null is still passed on to the adapter.
     */
    public ShopHostCallback callback;

    /**
     * Only the "assets" key is set, so onViewCreated sees a null storage path and lists this asset
     * folder.
     */
    public static ListFrameFragment newAssetsInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("assets", path);
        ListFrameFragment fragment = new ListFrameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the "sdcard" key is set, and a non-empty value makes onViewCreated read that directory
     * instead of assets.
     */
    public static ListFrameFragment newSdcardInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("sdcard", path);
        ListFrameFragment fragment = new ListFrameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (ShopHostCallback) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onViewCreated(View view) {
        String assets = getArguments().getString("assets");
        String sdcard = getArguments().getString("sdcard");

        List<ListItem> items = new ArrayList<>();
        // A null or empty storage path falls through to the asset listing in the else branch.
        if (sdcard != null && !sdcard.equals("")) {
            File dir = new File(sdcard);
            if (dir.isDirectory()) {
                File files[] = dir.listFiles();
                if (files != null) {
                    if (files.length > 0) {
                        // Sorting makes the grid order follow File ordering. Only names passing
                        // the image check become items, so other files leave no gaps.
                        Arrays.sort(files);

                        for (int i = 0; i < files.length; i++) {
                            if (DisplayUtils.isImageFile(files[i].getName())) {
                                items.add(new ListItem(files[i].getAbsolutePath(), "", "", ""));
                            }
                        }
                    }
                }
            }
        } else {
            try {
                String[] names = getActivity().getAssets().list(assets);

                for (int i = 0; i < names.length; i++) {
                    // Asset entries are added without the image-name filter, using a path relative
                    // to the assets root; e.g. folder "stickers/heart" and entry "a.png" give
                    // "stickers/heart/a.png".
                    items.add(new ListItem(-1, assets + "/" + names[i]));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        listAdapter = new FrameAdapter(items, context, callback);
        recyclerView = view.findViewById(R.id.rcv_data);
        // The height is fixed to the content height reported by ActivityUtils rather than taken
        // from the layout.
        recyclerView.getLayoutParams().height = ActivityUtils.getContentHeight();
        // Five columns. The variable is typed as LinearLayoutManager, which GridLayoutManager
        // extends, so setOrientation applies to the grid.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, 5);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onReload() {
    }
}
