package f.a.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.IOException;

import art.luxury.mainHome.StartHomeActivity;
import base.common.util.DisplayUtils;
import base.common.util.UriPathUtils;
import luxury.art.baby.photo.art.R;

/** The home screen's delegate: lays the home out on its host and starts the picks. */
public class HomeOption3Activity extends StartHomeActivity {
    public final StartHomeActivity host;

    public HomeOption3Activity(StartHomeActivity host) {
        this.host = host;
    }

    @Override public void onInit(Bundle savedInstanceState) {
        host.setContentView(R.layout.activity_home);
        int[] galleryButtons = {R.id.btn_home_frame_motion, R.id.btn_home_frame, R.id.btn_home_cut,
                R.id.btn_home_collage, R.id.btn_home_frame_overlay};
        for (int i = 0; i < galleryButtons.length; i++) {
            final int requestCode = 101 + i;
            host.findViewById(galleryButtons[i]).setOnClickListener(v -> pickImage(requestCode));
        }
        host.findViewById(R.id.btn_home_camera_frame).setOnClickListener(v -> takePhoto(509));
        host.findViewById(R.id.btn_home_camera_cut).setOnClickListener(v -> takePhoto(510));
    }

    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        host.startActivityForResult(intent, requestCode);
    }

    public void takePhoto(int requestCode) {
        File file = DisplayUtils.createFile("tmppic141218.jpg", host, "", "");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, DisplayUtils.getUriForFile(host, file, true));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        host.startActivityForResult(intent, requestCode);
    }

    /** An image shared into the app opens the frame editor. */
    @Override public void handleIntent(Intent intent, Activity activity) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            return;
        }
        String path = UriPathUtils.getPath(activity, uri);
        int orientation = 0;
        try {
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
