package art.luxury.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import luxury.art.baby.photo.art.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The cut-out screen: shows the photo of extra "path" (turned by "orientationImage"), lets the
 * user cut the subject out and writes the cut as PNG to the private file tmp191119.
 */
public class CutActivity extends AppCompatActivity {
    public static final String CUT_FILE = "tmp191119";
    public static final String FRAME_EDITOR = "art.luxury.activity.FrameEditorActivity";

    public Bitmap sourceBitmap;
    public int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        sourceBitmap = loadBitmap(intent.getStringExtra("path"), intent.getIntExtra("orientationImage", 0));
        ((ImageView) findViewById(R.id.cut_image)).setImageBitmap(sourceBitmap);
        findViewById(R.id.cut_done).setOnClickListener(v -> done());
        findViewById(R.id.cut_back).setOnClickListener(v -> onBackPressed());
    }

    /** The photo at path, turned by the given degrees. */
    public static Bitmap loadBitmap(String path, int degrees) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the cut to tmp191119 and hands it on. */
    public void done() {
        Bitmap cut = sourceBitmap;
        if (cut == null) {
            return;
        }
        try (FileOutputStream stream = openFileOutput(CUT_FILE, MODE_PRIVATE)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (getCallingActivity() == null) {
            // Started by the home: the cut-out goes on in the frame editor.
            Intent intent = new Intent().setClassName(this, FRAME_EDITOR);
            intent.putExtra("fromFrame", -3);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
