package app.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** The app's dialogs. */
public class DialogUtils {
    /** A question with a positive button that runs onPositive, and a cancel button if asked. */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive,
                                                boolean cancelable, boolean showNegative,
                                                DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onPositive);
        if (showNegative) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.show();
    }
}
