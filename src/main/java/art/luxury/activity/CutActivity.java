/*
 * Loads a photo or an earlier cut, can mask it to an outline, and lets the user switch between an
 * outline view and an eraser view inside one container, only one of which exists at a time.
 * cutBitmap holds the cut between modes: showLasso first takes the eraser's strokes into it,
 * onCropReady masks and trims it, and showEraser builds the eraser on it. Outline points are in
 * the scaled outline view's pixels, so lassoScale carries the factor back to full pixels. View
 * swaps are posted to the container so they run after layout or after the current touch.
 */
package art.luxury.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.crop.LassoCropView;
import app.main.editor.sticker.EraserView;
import app.main.util.MatrixUtils;

import luxury.art.baby.photo.art.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The cut-out screen. It shows the photo of extra "path" (turned by "orientationImage"), or, with
 * "crop_path", the cut that the crop tool left in the private file tmp191119 with that outline
 * (its points shifted by "boundLeft"/"boundTop"). The user traces an outline (LassoCropView) and
 * erases, redraws or zooms (EraserView, with undo/redo). Done writes the cut, transparent outside,
 * as PNG to tmp191119: a caller that passed "from" gets RESULT_OK, the home's cut-out goes on in
 * the frame editor (fromFrame -3). Back returns RESULT_CANCELED.
 */
public class CutActivity extends AppCompatActivity implements LassoCropView.CropListener {
    /**
     * Private file name shared with the crop tool and the next screens. readCut reads it when no
     * "path" is given, and done overwrites it.
     */
    public static final String CUT_FILE = "tmp191119";
    /**
     * Eraser modes passed to EraserView.setMode. Each mode minus one is also the index of its
     * button in toolButtons, whose slot 0 is the outline tool.
     */
    public static final int MODE_ERASE = 2;
    public static final int MODE_REDRAW = 3;
    public static final int MODE_ZOOM = 4;

    /**
     * The cut at full resolution between modes. While the eraser exists, its own bitmap (see
     * currentCut) is the up-to-date one.
     */
    public Bitmap cutBitmap;
    public FrameLayout container;
    public LassoCropView lassoView;
    /**
     * Factor from cutBitmap's pixels to the outline view's pixels. showLasso sets it and
     * onCropReady inverts it.
     */
    public float lassoScale = 1.0F;
    /**
     * Non-null only in erase, redraw or zoom mode. showLasso sets it to null, and showEraser
     * builds a new one only then.
     */
    public EraserView eraserView;
    public Matrix eraserMatrix;
    public View[] toolButtons;
    public View undoButton;
    public View redoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        container = findViewById(R.id.cut_container);
        undoButton = findViewById(R.id.cut_undo);
        redoButton = findViewById(R.id.cut_redo);
        toolButtons = new View[]{findViewById(R.id.cut_lasso), findViewById(R.id.cut_erase),
                findViewById(R.id.cut_redraw), findViewById(R.id.cut_zoom)};
        findViewById(R.id.cut_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.cut_done).setOnClickListener(v -> done());
        toolButtons[0].setOnClickListener(v -> showLasso());
        toolButtons[1].setOnClickListener(v -> showEraser(MODE_ERASE));
        toolButtons[2].setOnClickListener(v -> showEraser(MODE_REDRAW));
        toolButtons[3].setOnClickListener(v -> showEraser(MODE_ZOOM));
        undoButton.setOnClickListener(v -> eraserView.undo());
        redoButton.setOnClickListener(v -> eraserView.redo());
        // Both stay off until the eraser reports history through its listener.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        Intent intent = getIntent();
        Bitmap photo = intent.hasExtra("path")
                ? loadBitmap(intent.getStringExtra("path"), intent.getIntExtra("orientationImage", 0))
                : readCut();
        // With neither a photo nor a saved cut, the screen cancels at once; the return keeps the
        // rest of onCreate from running on null.
        if (photo == null) {
            onBackPressed();
            return;
        }
        List<Point> outline = intent.getParcelableArrayListExtra("crop_path");
        // At least three points are needed to enclose an area. With fewer, the whole photo goes to
        // the outline tool instead.
        if (outline != null && outline.size() > 2) {
            // The crop tool's points are in its view; its cut starts at (boundLeft, boundTop).
            cutBitmap = maskOutside(photo, outline, -intent.getIntExtra("boundLeft", 0),
                    -intent.getIntExtra("boundTop", 0), 1.0F);
            // Posted so the container has been laid out and containerWidth/Height give its real
            // size rather than the screen's.
            container.post(() -> showEraser(MODE_ERASE));
        } else {
            cutBitmap = photo;
            container.post(this::showLasso);
        }
    }

    /** The photo at path, turned by the given degrees. */
    public static Bitmap loadBitmap(String path, int degrees) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        // Any multiple of 360, negative ones included, skips the copy. A 90 turn of a 400×300
        // photo gives a filtered 300×400 copy.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public Bitmap readCut() {
        try {
            // A missing file gives null, which onCreate treats as no photo.
            return BitmapFactory.decodeStream(openFileInput(CUT_FILE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A copy of the bitmap whose pixels outside the outline are transparent. Each point is moved by
     * (dx, dy), then scaled into the bitmap's pixels; a pixel counts as inside when its centre is
     * (even-odd rule).
     */
    public static Bitmap maskOutside(Bitmap bitmap, List<Point> outline, float dx, float dy, float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = outline.size();
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = (outline.get(i).x + dx) * scale;
            ys[i] = (outline.get(i).y + dy) * scale;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each edge adds at most one crossing per row, so count slots always suffice.
        float[] crossings = new float[count];
        for (int y = 0; y < height; y++) {
            float centerY = y + 0.5F;
            int found = 0;
            for (int i = 0, j = count - 1; i < count; j = i++) {
                // An edge counts when its two ends lie on opposite sides of the row's centre line.
                // The strict > makes a vertex lying exactly on the line count for only one of its
                // edges, keeping the crossings paired.
                if ((ys[i] > centerY) != (ys[j] > centerY)) {
                    crossings[found++] = xs[j] + (centerY - ys[j]) * (xs[i] - xs[j]) / (ys[i] - ys[j]);
                }
            }
            // Once sorted, the crossings come in enter/leave pairs under the even-odd rule.
            Arrays.sort(crossings, 0, found);
            int x = 0;
            // Example: square (2,0)–(6,4), no shift, scale 1, width 8. Row 1 has centre 1.5 and
            // crosses at 2 and 6, so x 0–1 are cleared, 2–5 are kept (centres 2.5 to 5.5 ≤ 6), and
            // 6–7 are cleared by the tail loop.
            for (int k = 0; k + 1 < found; k += 2) {
                // Clears pixels whose centre lies before the entering crossing. x carries over
                // from the previous pair, so no pixel is visited twice.
                for (; x < width && x + 0.5F < crossings[k]; x++) {
                    pixels[y * width + x] = 0;
                }
                // Keeps pixels whose centre is at or before the leaving crossing.
                while (x < width && x + 0.5F <= crossings[k + 1]) {
                    x++;
                }
            }
            // Everything after the last pair is outside, as is a whole row with no crossings. An
            // unpaired last crossing is ignored by the pair loop.
            for (; x < width; x++) {
                pixels[y * width + x] = 0;
            }
        }
        // Written to a fresh ARGB_8888 bitmap so cleared pixels are fully transparent; the input
        // is only read.
        Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        masked.setPixels(pixels, 0, width, 0, 0, width, height);
        return masked;
    }

    /** The part of the bitmap inside the outline's bounds (points scaled into its pixels). */
    public static Bitmap trimToOutline(Bitmap bitmap, List<Point> outline, float scale) {
        // Bounds start inverted so the first point sets all four.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (Point point : outline) {
            left = Math.min(left, point.x * scale);
            top = Math.min(top, point.y * scale);
            right = Math.max(right, point.x * scale);
            bottom = Math.max(bottom, point.y * scale);
        }
        // Floor and ceil widen the bounds to whole pixels, then they are clamped to the bitmap.
        // With scale 2 and x from 10 to 50, left is 20 and the width is up to 80.
        int x = Math.max(0, (int) Math.floor(left));
        int y = Math.max(0, (int) Math.floor(top));
        int width = Math.min(bitmap.getWidth(), (int) Math.ceil(right)) - x;
        int height = Math.min(bitmap.getHeight(), (int) Math.ceil(bottom)) - y;
        // An outline wholly outside the bitmap, or of zero area, returns the input bitmap itself
        // rather than an empty one.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public int containerWidth() {
        // Before layout the container is 0 wide, so the screen size stands in.
        return container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public int containerHeight() {
        return container.getHeight() > 0 ? container.getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** The scale that fits the bitmap into the container. */
    public float fitScale(Bitmap bitmap) {
        // The smaller ratio keeps both sides inside. A 2000×1000 cut in a 1080×1500 container
        // gives min(0.54, 1.5) = 0.54.
        return Math.min((float) containerWidth() / bitmap.getWidth(), (float) containerHeight() / bitmap.getHeight());
    }

    /** The cut as it stands, with the eraser's strokes. */
    public Bitmap currentCut() {
        return eraserView != null ? eraserView.getSourceBitmap() : cutBitmap;
    }

    /**
     * Marks only the given button as selected and unselects the rest.
     */
    public void selectTool(View tool) {
        for (View button : toolButtons) {
            button.setSelected(button == tool);
        }
    }

    /** Outline mode: the user traces the part to keep over the cut as it stands. */
    public void showLasso() {
        // Taken before eraserView is dropped, so the eraser's strokes carry into the outline.
        cutBitmap = currentCut();
        container.removeAllViews();
        eraserView = null;
        // The history belonged to the discarded eraser.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        lassoScale = fitScale(cutBitmap);
        // The view gets a scaled copy, so its points are in these pixels. max(1, …) keeps
        // createScaledBitmap from getting a zero size.
        int width = Math.max(1, Math.round(cutBitmap.getWidth() * lassoScale));
        int height = Math.max(1, Math.round(cutBitmap.getHeight() * lassoScale));
        lassoView = new LassoCropView(this, Bitmap.createScaledBitmap(cutBitmap, width, height, true), this);
        container.addView(lassoView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        selectTool(toolButtons[0]);
    }

    /** The outline is closed: the cut keeps what lies inside it, then the eraser refines it. */
    @Override
    public void onCropReady() {
        List<Point> outline = lassoView.getPointsList();
        // Maps the outline's points back to full pixels. No shift is needed, because the outline
        // view shows the cut from its origin. A lassoScale of 0.54 gives a scale of about 1.85.
        float scale = 1.0F / lassoScale;
        // Masks first, then crops to the outline's bounds, so the transparent border the mask
        // leaves is cut away.
        cutBitmap = trimToOutline(maskOutside(cutBitmap, outline, 0, 0, scale), outline, scale);
        // The outline view is still handling its touch: it is swapped for the eraser afterwards.
        container.post(() -> showEraser(MODE_ERASE));
    }

    /** Erase, redraw or zoom mode on the cut as it stands. */
    public void showEraser(int mode) {
        // Switching among erase, redraw and zoom reuses the view, so its strokes and undo history
        // stay. Only going back to the outline tool discards them.
        if (eraserView == null) {
            container.removeAllViews();
            lassoView = null;
            // The cut fills the container, centred.
            eraserMatrix = MatrixUtils.getFitMatrix(cutBitmap, containerWidth(), containerHeight());
            eraserView = new EraserView(this, cutBitmap, eraserMatrix);
            // A tenth of the cut's width, as the frame editor's eraser at its middle setting.
            eraserView.setSizeEraser(Math.max(1, cutBitmap.getWidth() / 10));
            eraserView.setUndoRedoStateChangeListener(new EraserView.EraserHistoryListener() {
                public void onUndoAvailable() {
                    undoButton.setEnabled(true);
                }

                public void onUndoStackEmpty() {
                    undoButton.setEnabled(false);
                }

                public void onRedoAvailable() {
                    redoButton.setEnabled(true);
                }

                public void onRedoStackEmpty() {
                    redoButton.setEnabled(false);
                }
            });
            container.addView(eraserView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Modes 2, 3 and 4 select toolButtons 1, 2 and 3.
        eraserView.setMode(mode);
        selectTool(toolButtons[mode - 1]);
    }

    /** Writes the cut to tmp191119 and hands it on. */
    public void done() {
        // PNG keeps the transparent outside. The try-with-resources closes the stream on success
        // and on failure.
        try (FileOutputStream stream = openFileOutput(CUT_FILE, MODE_PRIVATE)) {
            currentCut().compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            // On a write failure the screen stays open and no result is set.
            e.printStackTrace();
            return;
        }
        if (!getIntent().hasExtra("from")) {
            // Started by the home: the cut-out goes on in the frame editor.
            startActivity(new Intent(this, FrameEditorActivity.class).putExtra("fromFrame", -3));
        }
        // RESULT_OK is set in both cases, and the caller reads the cut from CUT_FILE.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
