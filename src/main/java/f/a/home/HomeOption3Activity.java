/*
 * Wires the home layout's buttons to gallery picks, camera captures and the shop, and makes every
 * UI call through the host activity. Gallery buttons get request codes 101 to 105 in button order,
 * and the scrapbook gets 106. onImageResult handles only the collage and scrapbook codes and turns
 * their MediaStore URIs into ids and orientations. An image shared into the app with ACTION_SEND
 * goes through handleIntent to the frame editor.
 */
package f.a.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import art.luxury.activity.ShopActivity;
import art.luxury.mainHome.StartHomeActivity;
import base.common.util.DisplayUtils;
import base.common.util.UriPathUtils;
import luxury.art.baby.photo.art.R;

/** The home screen's delegate: lays the home out on its host and starts the picks. */
public class HomeOption3Activity extends StartHomeActivity {
    public static final int COLLAGE_REQUEST = 104;
    /** The scrapbook: a collage of free pieces, picked like the collage's photos. */
    public static final int SCRAPBOOK_REQUEST = 106;
    public static final int MAX_COLLAGE_PHOTOS = 9;
    public final StartHomeActivity host;

    public HomeOption3Activity(StartHomeActivity host) {
        this.host = host;
    }

    @Override public void onInit(Bundle savedInstanceState) {
        host.setContentView(R.layout.activity_home);
        int[] galleryButtons = {R.id.btn_home_frame_motion, R.id.btn_home_frame, R.id.btn_home_cut,
                R.id.btn_home_collage, R.id.btn_home_frame_overlay};
        for (int i = 0; i < galleryButtons.length; i++) {
            // Codes follow array order, so btn_home_collage at index 3 gets 104, which equals
            // COLLAGE_REQUEST. Reordering the array changes which button picks several photos.
            final int requestCode = 101 + i;
            host.findViewById(galleryButtons[i]).setOnClickListener(v -> pickImage(requestCode));
        }
        // the shop with no request: every pack, and My materials
        host.findViewById(R.id.btn_home_shop).setOnClickListener(v -> host.startActivity(new Intent(host, ShopActivity.class)));
        // 509 and 510 are the camera request codes; both write to the same temporary file.
        host.findViewById(R.id.btn_home_camera_frame).setOnClickListener(v -> takePhoto(509));
        host.findViewById(R.id.btn_home_camera_cut).setOnClickListener(v -> takePhoto(510));
        host.findViewById(R.id.btn_home_scrapbook).setOnClickListener(v -> pickImage(SCRAPBOOK_REQUEST));
    }

    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // the collage and the scrapbook take several photos
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == COLLAGE_REQUEST || requestCode == SCRAPBOOK_REQUEST);
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * The collage or scrapbook pick's photos from the gallery (MediaStore entries, up to
     * MAX_COLLAGE_PHOTOS) open the collage by their ids and orientations. A pick that is not a
     * MediaStore entry (a file) goes on to the one-path collage.
     */
    @Override public void onImageResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled pick or missing data are ignored here.
        if ((requestCode != COLLAGE_REQUEST && requestCode != SCRAPBOOK_REQUEST) || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // A multiple pick arrives as ClipData, and items past MAX_COLLAGE_PHOTOS are dropped:
        // twelve photos keep the first nine.
        for (int i = 0; clip != null && i < clip.getItemCount() && uris.size() < MAX_COLLAGE_PHOTOS; i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        // Single picks, and pickers that ignore EXTRA_ALLOW_MULTIPLE, return one URI in getData
        // instead.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        long[] ids = new long[uris.size()];
        int[] orientations = new int[uris.size()];
        for (int i = 0; i < ids.length; i++) {
            Uri uri = uris.get(i);
            if (uri == null || !MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                // The whole pick is abandoned at the first such URI, even when earlier ones were
                // valid, and data keeps its URI.
                return;
            }
            // parseId reads the last path segment as a number and throws NumberFormatException on
            // a non-numeric segment.
            ids[i] = ContentUris.parseId(uri);
            orientations[i] = orientationOf(uri);
        }
        // Reached only when neither ClipData nor getData held a URI.
        if (ids.length == 0) {
            return;
        }
        host.openCollage(host, ids, orientations, requestCode == SCRAPBOOK_REQUEST);
        // the collage is open: the host's one-path route finds no photo left to open
        data.setData(null);
    }

    /** The MediaStore's orientation of the photo, 0 when unknown. */
    public int orientationOf(Uri uri) {
        try (Cursor cursor = host.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, null)) {
            // Returns 0 for a null cursor, an empty result or any runtime error, such as an
            // unsupported column.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void takePhoto(int requestCode) {
        // Reuses one fixed file name, so each capture overwrites the previous one.
        File file = DisplayUtils.createFile("tmppic141218.jpg", host, "", "");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, DisplayUtils.getUriForFile(host, file, true));
        // Lets the camera app write into the URI passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        host.startActivityForResult(intent, requestCode);
    }

    /** An image shared into the app opens the frame editor. */
    @Override public void handleIntent(Intent intent, Activity activity) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        // Only a single stream extra is read; the action check above turns away
        // ACTION_SEND_MULTIPLE.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            return;
        }
        String path = UriPathUtils.getPath(activity, uri);
        int orientation = 0;
        try {
            // An EXIF read error keeps orientation 0 and still opens the editor.
            orientation = DisplayUtils.getExifRotation(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        host.openEditor(activity, path, orientation, false, false);
    }

    @Override public void onNewIntentHandled(Intent intent) {
        handleIntent(intent, host);
    }
}
