/*
 * Keeps one lazily built Retrofit client for the current base URL and drops it whenever setBaseUrl
 * runs. setBaseUrl must run before the first getClient or resolve, because both read baseUrl.
 */
package f.a.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit client of the material server. */
public class ApiClient {
    /** System property that points the app at another server, such as the local stand-in. */
    public static final String BASE_URL_PROPERTY = "api.base.url";
    private static String baseUrl;
    private static Retrofit retrofit;

    public static synchronized void setBaseUrl(String url) {
        // The system property takes precedence over the argument when it is set.
        baseUrl = System.getProperty(BASE_URL_PROPERTY, url);
        // Dropping the client makes the next getClient build one for the new URL.
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // answers come on the main thread, as Retrofit gives them on a device
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static ApiService getService() {
        // Creates a new service proxy on every call.
        return getClient().create(ApiService.class);
    }

    /** The absolute URL of a path the server's JSON gives relative to the server. */
    public static synchronized String resolve(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        // Relative paths resolve against baseUrl the way a link is resolved, and an absolute URL
        // comes back unchanged. When resolve yields null, the input is returned as it was.
        HttpUrl resolved = HttpUrl.get(baseUrl).resolve(url);
        return resolved == null ? url : resolved.toString();
    }
}
