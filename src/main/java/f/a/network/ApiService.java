/*
 * Declares three Retrofit GET calls: the config at a fixed path relative to the client's base URL,
 * and shop and ad-app lists at URLs the caller passes whole.
 */
package f.a.network;

import f.a.ads.AdAppList;
import f.a.sticker.StickerConfig;
import app.shop.model.ShopData;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** The material server's requests. */
public interface ApiService {
    @GET("config.json")
    Call<StickerConfig> getConfig();

    @GET
    Call<ShopData> getShopData(@Url String url);

    @GET
    Call<AdAppList> getAdApps(@Url String url);
}
