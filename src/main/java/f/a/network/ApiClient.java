package f.a.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit client of the material server. */
public class ApiClient {
    /** System property that points the app at another server, such as the local stand-in. */
    public static final String BASE_URL_PROPERTY = "api.base.url";
    private static String baseUrl;
    private static Retrofit retrofit;

    public static synchronized void setBaseUrl(String url) {
        baseUrl = System.getProperty(BASE_URL_PROPERTY, url);
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static ApiService getService() {
        return getClient().create(ApiService.class);
    }
}
