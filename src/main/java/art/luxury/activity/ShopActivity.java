/*
 * Hosts MaterialShopFragment and turns its callbacks into one activity result. The filter type
 * comes from "request". A download only sets a flag and refreshes that row. Choosing a pack, the
 * fragment's back listener, or a back press the shop fragment lets through all end in
 * finishWithResult. RESULT_OK is set even when nothing was chosen.
 */
package art.luxury.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.common.FragmentUtils;
import app.shop.material.DownloadedMaterialFragment;
import app.shop.material.MaterialShopFragment;
import app.shop.model.ListItem;
import app.shop.model.ShopHostCallback;
import base.common.util.ActivityUtils;
import luxury.art.baby.photo.art.R;

/**
 * The material shop. Started by the editors with "request" 2311 (stickers), 2312 (frames) or 2313
 * (backgrounds), it lists the packs of that type. It returns RESULT_OK with "is_use_sticker", the
 * name of the pack chosen to be used ("" when none), and "is_download_completed", whether a pack
 * was downloaded while it was open.
 */
public class ShopActivity extends AppCompatActivity implements ShopHostCallback {
    public static final String SHOP_FRAGMENT_TAG = "ShopFragmentTag";

    /**
     * Stays true once any pack finishes downloading, so a later back still reports it.
     */
    private boolean downloadCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.init(this);
        setContentView(R.layout.activity_shop);
        // After recreation the fragment manager restores the fragment, so adding another here
        // would stack a second one under the same tag.
        if (savedInstanceState == null) {
            MaterialShopFragment shop = new MaterialShopFragment();
            shop.setFilterType(getIntent().getIntExtra("request", 0));
            // commitNow makes the fragment findable by tag on the next line.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fml_main_sticker_shop_fragment, shop, SHOP_FRAGMENT_TAG)
                    .commitNow();
        }
        // Set outside the check so that a restored fragment gets the listener too.
        getShopFragment().setBackListener(() -> finishWithResult(""));
    }

    private MaterialShopFragment getShopFragment() {
        return (MaterialShopFragment) getSupportFragmentManager().findFragmentByTag(SHOP_FRAGMENT_TAG);
    }

    @Override
    public void onItemSelected(ListItem item, int position) {
        finishWithResult(item.getName());
    }

    @Override
    public void onItemDownloaded(ListItem item, int position) {
        downloadCompleted = true;
        getShopFragment().refreshShopItem(position);
    }

    @Override
    public void onBackPressed() {
        // An open downloaded-packs page is closed first, without finishing. If the shop fragment's
        // handleBackPress returns false, nothing more happens here.
        DownloadedMaterialFragment downloaded = FragmentUtils.findDownloadedFragment(this);
        if (downloaded != null) {
            getSupportFragmentManager().beginTransaction().remove(downloaded).commit();
        } else if (getShopFragment().handleBackPress()) {
            finishWithResult("");
        }
    }

    private void finishWithResult(String packName) {
        Intent result = new Intent();
        result.putExtra("is_use_sticker", packName);
        result.putExtra("is_download_completed", downloadCompleted);
        setResult(RESULT_OK, result);
        finish();
    }
}
