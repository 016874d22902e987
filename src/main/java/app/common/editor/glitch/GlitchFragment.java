package app.common.editor.glitch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.common.editor.ToolPanel;

import app.common.editor.motion.listener.EditResultListener;

/**
 * Glitch: the red channel shifted left and the blue channel right by the slider's offset (a
 * percentage of the width), green kept. Done hands the picture on; close or back drops it.
 */
public class GlitchFragment extends Fragment {

    private Bitmap bitmap;
    private EditResultListener listener;
    private ImageView preview;
    private int offsetPercent = 3;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (preview != null) {
            preview.setImageBitmap(render());
        }
    }

    public void setListener(EditResultListener listener) {
        this.listener = listener;
    }

    public void setOffsetPercent(int percent) {
        offsetPercent = Math.max(0, Math.min(20, percent));
        if (preview != null) {
            preview.setImageBitmap(render());
        }
    }

    /** The glitched copy of the photo. */
    public Bitmap render() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int shift = w * offsetPercent / 100;
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int red = src[row + Math.min(w - 1, x + shift)];
                int blue = src[row + Math.max(0, x - shift)];
                int own = src[row + x];
                out[row + x] = (own & 0xFF00FF00) | (red & 0x00FF0000) | (blue & 0x000000FF);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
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
        ToolPanel.addSlider(root, 20, offsetPercent, this::setOffsetPercent);
        ToolPanel.addButtons(root, v -> onBackPressed(), v -> {
            if (listener != null) {
                listener.onBitmapReady(render());
            }
        });
        preview.setImageBitmap(render());
        return root;
    }
}
