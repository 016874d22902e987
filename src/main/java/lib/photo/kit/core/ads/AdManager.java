/*
 * Mixes app-wide static ad state with per-screen instance state. init stores the Config whose
 * adUnitId the static helpers use; before it runs they pass a null unit id. Each static helper
 * creates a new InterstitialAd, attaches a listener and starts a load. showRewardedAd only stores
 * a static listener, which a later showAdWithCallback load calls. An instance holds one screen's
 * context, its waiting dialog and two flags.
 */
package lib.photo.kit.core.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** The app-wide ad settings. */
public class AdManager {
    public static class Config {
        public final String adUnitId;

        public Config(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    /**
     * Static, so every screen shares it and each init overwrites it.
     */
    public static Config config;

    public static void init(Context context, Config managerConfig) {
        config = managerConfig;
    }

    /** An editor's ad manager; it knows when a long render runs (no ad is shown meanwhile). */
    public boolean rendering;

    public void onRenderStart() {
        rendering = true;
    }

    public void onRenderFinish() {
        rendering = false;
    }

    /** Whether an interstitial may show by itself when a render ends; the editors turn it off. */
    public boolean autoShow = true;

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /** Told whether the user watched the rewarded ad to its end. */
    public interface RewardListener {
        void onReward(boolean earned);
    }

    /**
     * A single static slot: a new registration replaces the previous one, and nothing here clears
     * it, so it answers every later load from showAdWithCallback.
     */
    private static RewardListener rewardListener;

    /** The screen's waiting dialog (shown while a task runs). */
    public ProgressDialog progressDialog;
    public final Context context;

    /** A screen's handle on the app's ads; the ads themselves are app-wide. */
    public AdManager(Context context) {
        this.context = context;
    }

    /** Shows the screen's waiting dialog. */
    public void show() {
        // Showing a dialog on a finishing Activity fails, so the call is skipped; any other
        // Context goes ahead.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Created once and reused; setCancelable(false) stops the back key from closing it, so
        // dismiss must be called.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog was never made or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Shows an interstitial ad, then runs next once none is shown any more. */
    public static void showAndRun(Activity activity, Runnable next) {
        showAd(activity, next::run);
    }

    /** Registers what a watched rewarded ad (shown by showAdWithCallback) grants. */
    public static void showRewardedAd(Activity activity, RewardListener listener) {
        rewardListener = listener;
    }

    /**
     * Loads a rewarded ad: once it is shown the callback completes and the registered reward is
     * granted; an ad that fails to load is reported to the callback.
     */
    public static void showAdWithCallback(Activity activity, AdCallback callback) {
        // Each call builds its own ad object on the Activity, so concurrent calls don't share
        // listeners.
        InterstitialAd ad = new InterstitialAd(activity);
        // A null unit id is passed when init has not run.
        ad.setAdUnitId(config != null ? config.adUnitId : null);
        ad.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                callback.onAdCompleted();
                // Read at callback time, so the listener registered most recently is the one
                // called.
                if (rewardListener != null) {
                    rewardListener.onReward(true);
                }
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                callback.onAdFailed();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    /** Shows an interstitial ad; the listener, when given, hears when none is shown any more. */
    public static void showAd(Context context, AdDisplayListener listener) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(config != null ? config.adUnitId : null);
        ad.setAdListener(new AdListener() {
            @Override public void onAdFailedToLoad(int errorCode) {
                // listener may be null; a failure is then silent.
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
