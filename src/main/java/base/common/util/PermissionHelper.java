/*
 * Wraps one non-cancelable ProgressDialog per activity, shown by begin and hidden by end.
 */
package base.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** Shows the busy state while a picked photo is being read. */
public class PermissionHelper {
    private final Activity activity;
    private ProgressDialog dialog;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void begin() {
        // The dialog is created once and reused on later begin calls.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void end() {
        // Calling end before begin, or twice, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
