package app.common;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.filter.ui.PremiumDialogFragment;
import app.filter.ui.PreviewFragment;
import app.shop.material.DownloadedMaterialFragment;
import app.shop.model.ListItem;

/** Opens and finds the shop's fragments (My materials, the preview, the premium dialog) by tag. */
public class FragmentUtils {
    public static final String DOWNLOADED_TAG = "DownloadedMaterialTag";
    public static final String PREVIEW_TAG = "PreviewFragmentTag";
    public static final String PREMIUM_TAG = "PremiumDialogTag";

    /** Opens My materials over the shop in the container, then runs onOpened. */
    public static void openDownloadedFragment(FragmentActivity activity, @IdRes int containerId, Runnable onOpened) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, new DownloadedMaterialFragment(), DOWNLOADED_TAG)
                .commit();
        onOpened.run();
    }

    /** Opens the preview of the list's packs at position. */
    public static void openPreview(FragmentActivity activity, @IdRes int containerId, List<ListItem> items,
                                   int position, boolean isFrame) {
        PreviewFragment preview = PreviewFragment.newInstance(position, isFrame);
        preview.setItems(items);
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, preview, PREVIEW_TAG)
                .commit();
    }

    public static PremiumDialogFragment showPremiumDialog(FragmentActivity activity, @IdRes int containerId,
                                                          boolean lightBackground,
                                                          PremiumDialogFragment.CloseListener listener) {
        PremiumDialogFragment dialog = PremiumDialogFragment.newInstance(lightBackground);
        dialog.setCloseListener(listener);
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, dialog, PREMIUM_TAG)
                .commit();
        return dialog;
    }

    public static PreviewFragment findPreviewFragment(FragmentActivity activity) {
        return (PreviewFragment) find(activity, PREVIEW_TAG);
    }

    public static DownloadedMaterialFragment findDownloadedFragment(FragmentActivity activity) {
        return (DownloadedMaterialFragment) find(activity, DOWNLOADED_TAG);
    }

    public static PremiumDialogFragment findPremiumDialog(FragmentActivity activity) {
        return (PremiumDialogFragment) find(activity, PREMIUM_TAG);
    }

    private static Fragment find(FragmentActivity activity, String tag) {
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
