/*
 * Creates the external folder named by R.string.directory.
 */
package base.common.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import luxury.art.baby.photo.art.R;

/** Start-up work that runs off the main thread. */
public class StartupTask {
    /** Makes the folder the editors save their images into. */
    public static void execute(Context context) {
        // The result of mkdirs is ignored, so a folder that already exists is not an error.
        new File(Environment.getExternalStorageDirectory(), context.getString(R.string.directory)).mkdirs();
    }
}
