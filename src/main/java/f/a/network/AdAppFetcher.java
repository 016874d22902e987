/*
 * Enqueues the call asynchronously. The callback gets the parsed list or a failure on the main
 * thread, through ApiClient's callback executor.
 */
package f.a.network;

import f.a.ads.AdAppList;
import retrofit2.Callback;

/** Fetches the list of the house ads (the maker's other apps) from the material server. */
public class AdAppFetcher {
    public static void fetchAdApps(Callback<AdAppList> callback, String url) {
        ApiClient.getService().getAdApps(url).enqueue(callback);
    }
}
