/*
 * Builds a picture-in-picture image from one photo: a blurred copy fills the canvas, and the sharp
 * photo, shrunk to sizePercent and edged in white, sits in its centre. The blur is computed once
 * per photo and cached, and every change of photo or size renders the preview again. Done sends
 * render's result to the EditResultListener, and back reports onFinish(false).
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.common.editor.ToolPanel;

import app.common.editor.motion.listener.EditResultListener;
import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * Picture in picture: the photo blurred as the background and, in the middle, the photo itself
 * at a size the slider sets, with a white border. Done hands the picture on; close or back
 * drops it.
 */
public class PipFragment extends Fragment {

    public static final int BLUR_RADIUS = 12;

    private Bitmap bitmap;
    /**
     * The cached blur of the current photo; null means the next render must make it.
     */
    private Bitmap background;
    private EditResultListener listener;
    private ImageView preview;
    private int sizePercent = 70;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.background = null;
        if (preview != null) {
            preview.setImageBitmap(render());
        }
    }

    public void setListener(EditResultListener listener) {
        this.listener = listener;
    }

    public int getSizePercent() {
        return sizePercent;
    }

    public void setSizePercent(int percent) {
        // Clamped to 10..100, so 5 becomes 10 and 150 becomes 100.
        sizePercent = Math.max(10, Math.min(100, percent));
        if (preview != null) {
            preview.setImageBitmap(render());
        }
    }

    /** The picture: blurred photo, then the framed photo at sizePercent of the width, centred. */
    public Bitmap render() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (background == null) {
            BlurFactor factor = new BlurFactor();
            factor.width = w;
            factor.height = h;
            factor.radius = BLUR_RADIUS;
            background = Blur.of(getContext(), bitmap, factor);
        }
        // Drawn on a copy so the cached blur stays untouched for the next render.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float iw = w * sizePercent / 100f;
        float ih = h * sizePercent / 100f;
        // A 1000x800 photo at 70% gives a 700x560 box from (150,120) to (850,680).
        RectF inner = new RectF((w - iw) / 2f, (h - ih) / 2f, (w + iw) / 2f, (h + ih) / 2f);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setColor(0xFFFFFFFF);
        // The border is 1% of the width and at least 2 px: 10 px for that photo, so the white
        // rectangle runs from (140,110) to (860,690).
        float b = Math.max(2f, w / 100f);
        canvas.drawRect(inner.left - b, inner.top - b, inner.right + b, inner.bottom + b, border);
        // The photo is drawn over the white rectangle, leaving only a strip b wide as the border;
        // at 100% that strip falls outside the canvas.
        canvas.drawBitmap(bitmap, null, inner, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Back closes the tool without a result. */
    public void onBackPressed() {
        if (listener != null) {
            listener.onFinish(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = ToolPanel.column(getContext(), 0xFF202020);
        preview = ToolPanel.addPreview(root);
        // The slider goes up to 100; setSizePercent still raises any value under 10 to 10.
        ToolPanel.addSlider(root, 100, sizePercent, this::setSizePercent);
        ToolPanel.addButtons(root, v -> onBackPressed(), v -> {
            if (listener != null) {
                listener.onBitmapReady(render());
            }
        });
        // A photo set before the view existed is shown now.
        preview.setImageBitmap(render());
        return root;
    }
}
