package app.common.editor.glitch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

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
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF202020);
        root.setClickable(true);
        preview = new ImageView(getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        SeekBar offset = new SeekBar(getContext());
        offset.setMax(20);
        offset.setProgress(offsetPercent);
        offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setOffsetPercent(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(offset);
        LinearLayout buttons = new LinearLayout(getContext());
        Button close = new Button(getContext());
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> onBackPressed());
        Button done = new Button(getContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBitmapReady(render());
            }
        });
        buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        preview.setImageBitmap(render());
        return root;
    }
}
