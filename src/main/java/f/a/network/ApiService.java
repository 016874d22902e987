package f.a.network;

import f.a.sticker.StickerConfig;
import retrofit2.Call;
import retrofit2.http.GET;

/** The material server's requests. */
public interface ApiService {
    @GET("config.json")
    Call<StickerConfig> getConfig();
}
