/*
 * Shows the image at the given path and offers three actions. Back closes the screen, and home
 * returns to the existing home screen. Share hands the file to another app as a content URI with
 * read access granted. Without a path the image stays empty and share does nothing.
 */
package art.luxury.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import art.luxury.mainHome.StartHomeActivity;
import base.common.util.DisplayUtils;

import luxury.art.baby.photo.art.R;

import java.io.File;

/** Shows a saved image (extra KEY_CHOOSE = its path) and shares it, or goes back or home. */
public class SaveAndShareActivity extends AppCompatActivity {

    /**
     * Path from KEY_CHOOSE. It is null when the extra is missing, which share checks.
     */
    public String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);
        path = getIntent().getStringExtra("KEY_CHOOSE");
        if (path != null) {
            ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.share_back).setOnClickListener(v -> finish());
        findViewById(R.id.share_home).setOnClickListener(v -> goHome());
        findViewById(R.id.share_send).setOnClickListener(v -> share());
    }

    /** Sends the image with ACTION_SEND through the app's FileProvider. */
    public void share() {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, DisplayUtils.getUriForFile(this, new File(path), true));
        // Grants the chosen app read access to the URI for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    /** Back to the home screen, closing the screens above it. */
    public void goHome() {
        Intent intent = new Intent(this, StartHomeActivity.class);
        // CLEAR_TOP finishes the screens above an existing home screen, and SINGLE_TOP hands that
        // instance the intent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
