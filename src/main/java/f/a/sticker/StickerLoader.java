/*
 * Chains two asynchronous requests. loadConfigAsync publishes the config's ad settings and colours
 * to AppCache, then calls loadShopData only when shopUrl is non-empty. loadShopData rewrites each
 * item's URLs, local file path and status before publishing the whole ShopData. Failed requests
 * and empty bodies do nothing.
 */
package f.a.sticker;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;

import app.shop.model.ListItem;
import app.shop.model.ShopData;
import app.util.AppCache;
import base.common.util.DisplayUtils;
import f.a.network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the material config, then the shop data it names, into AppCache; without an answer the
 * cache stays as it was. A pack counts as downloaded (type 2) when its unpacked folder
 * {@code <storage><folder><name>/} exists, so the status holds across starts.
 */
public class StickerLoader {
    private final Context context;

    public StickerLoader(Context context) {
        this.context = context;
    }

    public void loadConfigAsync() {
        ApiClient.getService().getConfig().enqueue(new Callback<StickerConfig>() {
            @Override public void onResponse(Call<StickerConfig> call, Response<StickerConfig> response) {
                // Retrofit gives a null body for a non-2xx answer, so that case is treated like no
                // answer.
                StickerConfig config = response.body();
                if (config != null) {
                    // Assigned even when the config has no adConfig, so a null there clears the
                    // cached ad settings.
                    AppCache.adConfig = config.adConfig;
                    if (config.listColor != null) {
                        int[] colors = new int[config.listColor.size()];
                        for (int i = 0; i < colors.length; i++) {
                            // Color.parseColor throws IllegalArgumentException on a malformed
                            // entry; nothing here catches it, so the rest of this callback,
                            // including the shop request, does not run.
                            colors[i] = Color.parseColor(config.listColor.get(i));
                        }
                        // The array is filled completely before it replaces the cached one; a
                        // config without listColor keeps the previous colours.
                        AppCache.listColor = colors;
                    }
                    if (!TextUtils.isEmpty(config.shopUrl)) {
                        loadShopData(config.shopUrl);
                    }
                }
            }

            @Override public void onFailure(Call<StickerConfig> call, Throwable t) {
            }
        });
    }

    private void loadShopData(String shopUrl) {
        ApiClient.getService().getShopData(shopUrl).enqueue(new Callback<ShopData>() {
            @Override public void onResponse(Call<ShopData> call, Response<ShopData> response) {
                ShopData data = response.body();
                if (data != null) {
                    for (ListItem item : data.getItems()) {
                        // Rewritten in place on the parsed items, before the data is published.
                        item.url = ApiClient.resolve(item.url);
                        item.thumbUrl = ApiClient.resolve(item.thumbUrl);
                        File folder = DisplayUtils.resolveFile(item.getName(), context, item.getFolder(), "");
                        // The download file sits beside the pack's folder: a folder path P gives
                        // the file P + ".dat".
                        item.filePath = folder.getPath() + ".dat";
                        // 2 when the folder already exists, otherwise 1; a plain file at that path
                        // counts as 1, since isDirectory is false for it.
                        item.setStatus(folder.isDirectory() ? 2 : 1);
                    }
                    // Published only after every item is prepared, so readers of AppCache.shopData
                    // never see half-prepared items.
                    AppCache.shopData = data;
                }
            }

            @Override public void onFailure(Call<ShopData> call, Throwable t) {
            }
        });
    }
}
