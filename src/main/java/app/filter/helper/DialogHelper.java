/*
 * Runs a pack download on a background thread while a progress dialog the user can't dismiss
 * covers the screen, then posts the outcome to the main thread. The worker fetches the zip and the
 * thumbnail over HTTP, unpacks the zip entry by entry into the pack folder, and returns the paths
 * it wrote. Any IOException deletes the folder and leads to a toast and onCancel instead of
 * onGranted.
 */
package app.filter.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import base.common.util.DisplayUtils;
import luxury.art.baby.photo.art.R;

/**
 * Downloads a shop pack into the app's files: the zip is kept as {@code <path>/<name>.io} and
 * unpacked into {@code <path>/}, and the thumbnail is saved beside the folder as
 * {@code <path>.dat}. A progress dialog shows while it runs.
 */
public class DialogHelper {
    public interface DownloadCallback {
        /** The pack is in place; files are the unpacked files. */
        void onGranted(List<String> files);

        void onCancel();

        void onDenied();
    }

    public DialogHelper(Activity activity) {
    }

    /**
     * @param path the pack's folder under the app's files, {@code <folder><name>}
     * @param version the pack's version on the server
     */
    public void startDownload(Activity host, String url, String thumbUrl, String name, String path,
                              DownloadCallback callback, int version) {
        ProgressDialog progress = new ProgressDialog(host);
        progress.setMessage(host.getString(R.string.downloading));
        // The user can't close it while the worker is still writing files; only the posted result
        // dismisses it.
        progress.setCancelable(false);
        progress.show();
        // The dialog, the toast and the callback all touch the UI, so the outcome is posted to the
        // main looper.
        Handler main = new Handler(Looper.getMainLooper());
        File folder = new File(host.getFilesDir(), path);
        new Thread(() -> {
            List<String> files = null;
            try {
                files = download(url, thumbUrl, name, folder);
            } catch (IOException e) {
                DisplayUtils.deleteFolder(folder.getPath());
            }
            // A final copy so the posted lambda can capture the outcome; null means the download
            // failed.
            List<String> result = files;
            main.post(() -> {
                progress.dismiss();
                if (result != null) {
                    callback.onGranted(result);
                } else {
                    Toast.makeText(host, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    callback.onCancel();
                }
            });
        }).start();
    }

    private static List<String> download(String url, String thumbUrl, String name, File folder) throws IOException {
        // The folder must exist before the zip can be written inside it.
        folder.mkdirs();
        File zip = new File(folder, name + ".io");
        save(url, zip);
        // The thumbnail goes beside the folder, not inside it: a folder .../pack1 gives
        // .../pack1.dat.
        save(thumbUrl, new File(folder.getPath() + ".dat"));
        List<String> files = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                // Directory entries are skipped; the folders a file needs are made from that
                // file's own path below.
                if (entry.isDirectory()) {
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    DisplayUtils.copy(in, out);
                }
                // Paths come back in the zip's entry order; the downloaded .io file stays in the
                // folder but is not listed.
                files.add(file.getPath());
            }
        }
        return files;
    }

    private static void save(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 is a failure, so an error page is never saved as the pack.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                DisplayUtils.copy(in, out);
            }
        } finally {
            // Disconnect runs both on success and when an exception is thrown.
            connection.disconnect();
        }
    }
}
