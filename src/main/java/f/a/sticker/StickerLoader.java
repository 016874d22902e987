package f.a.sticker;

import android.content.Context;

import app.util.AppCache;
import f.a.network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Loads the material config into AppCache; without an answer the cache stays as it was. */
public class StickerLoader {
    private final Context context;

    public StickerLoader(Context context) {
        this.context = context;
    }

    public void loadConfigAsync() {
        ApiClient.getService().getConfig().enqueue(new Callback<StickerConfig>() {
            @Override public void onResponse(Call<StickerConfig> call, Response<StickerConfig> response) {
                StickerConfig config = response.body();
                if (config != null) {
                    AppCache.adConfig = config.adConfig;
                }
            }

            @Override public void onFailure(Call<StickerConfig> call, Throwable t) {
            }
        });
    }
}
