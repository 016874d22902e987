/*
 * Keeps a brush tool's pictures as pixel arrays and builds each result from them. prepare makes
 * three arrays of one size: the untouched pixels, the layer shown where nothing was brushed, and a
 * mask of brushed pixels. revealAt marks a round spot in the mask, and render picks each pixel
 * from the layer or the photo, or makes it transparent for stickers. Touches on the preview are
 * mapped into picture pixels, brushed and redrawn at once. prepare runs whenever base is null, so
 * a new bitmap or a new view rebuilds the arrays and clears the mask.
 */
package app.core.editor.blur;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.common.editor.ToolPanel;
import app.common.editor.motion.listener.EditResultListener;
import app.main.editor.callback.EditorActions;
import app.main.editor.sticker.StickerView;
import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * The brush tools over the photo, by mode: "blur" blurs the photo and the brush brings the sharp
 * photo back, "colorSplash" turns it grey and the brush brings the colour back, "effect" shows the
 * given effect image and the brush brings the photo back, "eraser_sticker" shows the sticker and
 * the brush erases it. Done hands on the result (the sticker eraser to its EditorCallback, the
 * others to the background listener); close or back drops it.
 */
public class BackgroundEraserFragment extends EditorActions {

    public static final String MODE_BLUR = "blur";
    public static final String MODE_COLOR_SPLASH = "colorSplash";
    public static final String MODE_EFFECT = "effect";
    public static final String MODE_ERASER_STICKER = "eraser_sticker";
    public static final int BLUR_RADIUS = 12;

    /**
     * Read again from the arguments in onCreate, so a restored fragment keeps the mode given to
     * newInstance.
     */
    private String mode = MODE_BLUR;
    private Bitmap bitmap;
    private Bitmap overlayBitmap;
    private StickerView sticker;
    private float offsetX;
    private float offsetY;
    private EditResultListener backgroundListener;
    private EditorCallback eraserCallback;
    /**
     * The source pixels, row by row, width per row: pixel (x, y) sits at y * width + x. The same
     * index is used in layer and revealed.
     */
    private int[] base;
    /**
     * What shows where the brush has not been: a blurred, grey or effect copy of base, or base
     * itself in sticker mode.
     */
    private int[] layer;
    /**
     * One flag per pixel, all false after prepare. Only revealAt sets them, and nothing clears
     * them until prepare runs again.
     */
    private boolean[] revealed;
    private int width;
    private int height;
    /**
     * In picture pixels, not screen pixels. setBrushRadius keeps it at 1 or more.
     */
    private int brushRadius = 30;
    private ImageView preview;
    /**
     * Rebuilt on every touch from the view's current size, so a resized preview still maps
     * correctly.
     */
    private final Matrix toImage = new Matrix();

    public static BackgroundEraserFragment newInstance(String mode) {
        BackgroundEraserFragment fragment = new BackgroundEraserFragment();
        fragment.mode = mode;
        // also in the arguments, so that a fragment restored by a recreation keeps its mode
        Bundle arguments = new Bundle();
        arguments.putString("mode", mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments win over the field, which newInstance has already set to the same
            // value.
            mode = getArguments().getString("mode", mode);
        }
    }

    public String getMode() {
        return mode;
    }

    public void setBackgroundListener(EditResultListener listener) {
        this.backgroundListener = listener;
    }

    public void setEraserCallback(EditorCallback callback) {
        this.eraserCallback = callback;
    }

    public void setSticker(StickerView sticker) {
        this.sticker = sticker;
    }

    /** Where the photo sits in the editor's view, for the sticker eraser. */
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    /** The photo to work on; null drops the pictures. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing base makes the next revealAt or render call prepare, which also starts a fresh
        // mask. If the view is not built yet, the arrays wait until onCreateView or the first
        // brush stroke.
        base = null;
        layer = null;
        if (bitmap != null && preview != null) {
            prepare();
            preview.setImageBitmap(render());
        }
    }

    public void setBrushRadius(int radius) {
        brushRadius = Math.max(1, radius);
    }

    /** Builds the photo's pixels and the layer the brush works on, by mode. */
    private void prepare() {
        // In sticker mode the sticker's shown bitmap is the source and the photo is not read.
        // Either way the chosen source must be non-null before this runs.
        Bitmap source = MODE_ERASER_STICKER.equals(mode) && sticker != null ? sticker.getShownBitmap() : bitmap;
        width = source.getWidth();
        height = source.getHeight();
        base = new int[width * height];
        source.getPixels(base, 0, width, 0, 0, width, height);
        revealed = new boolean[width * height];
        if (MODE_ERASER_STICKER.equals(mode)) {
            // Shares the array, since render only reads it, and where unbrushed the sticker shows
            // as it is.
            layer = base;
        } else if (MODE_COLOR_SPLASH.equals(mode)) {
            layer = new int[base.length];
            for (int i = 0; i < base.length; i++) {
                int c = base[i];
                // A weighted sum of red, green and blue gives the grey level. A pure red pixel
                // (255, 0, 0) gives 0.3 * 255 = 76 in all three channels.
                int grey = (int) (0.3f * ((c >> 16) & 0xFF) + 0.59f * ((c >> 8) & 0xFF) + 0.11f * (c & 0xFF));
                // The alpha of the source is kept, so transparent parts stay transparent.
                layer[i] = (c & 0xFF000000) | (grey << 16) | (grey << 8) | grey;
            }
        } else {
            Bitmap top;
            if (MODE_EFFECT.equals(mode) && overlayBitmap != null) {
                // Stretched to the photo's exact size so that its pixels line up index for index
                // with base.
                top = Bitmap.createScaledBitmap(overlayBitmap, width, height, true);
            } else {
                BlurFactor factor = new BlurFactor();
                factor.width = width;
                factor.height = height;
                factor.radius = BLUR_RADIUS;
                // With no effect image, effect mode falls back to the blur, like blur mode.
                top = Blur.of(getContext(), source, factor);
            }
            layer = new int[base.length];
            top.getPixels(layer, 0, width, 0, 0, width, height);
        }
    }

    /** Brushes a round spot at (x, y) of the picture: the photo shows there (the sticker goes). */
    public void revealAt(float x, float y) {
        if (base == null) {
            prepare();
        }
        int r = brushRadius;
        int cx = Math.round(x);
        int cy = Math.round(y);
        // Only the square around the spot is scanned, clamped to the picture. With radius 30 at
        // (10.4, 5) the centre is (10, 5), rows 0 to 35 and columns 0 to 40.
        for (int py = Math.max(0, cy - r); py <= Math.min(height - 1, cy + r); py++) {
            for (int px = Math.max(0, cx - r); px <= Math.min(width - 1, cx + r); px++) {
                // Keeps the pixels within the circle: (40, 5) is exactly 30 away and is brushed,
                // (40, 6) is not.
                if ((px - cx) * (px - cx) + (py - cy) * (py - cy) <= r * r) {
                    revealed[py * width + px] = true;
                }
            }
        }
    }

    /** The picture as it stands: the layer, with the photo (or nothing, for a sticker) where brushed. */
    public Bitmap render() {
        if (base == null) {
            prepare();
        }
        boolean erase = MODE_ERASER_STICKER.equals(mode);
        // A new array and bitmap are made on each call, and the touch handler calls this on every
        // move, so the work grows with the picture's pixel count.
        int[] out = new int[base.length];
        for (int i = 0; i < out.length; i++) {
            // Per pixel: brushed pixels show the photo, or 0 (fully transparent) when erasing a
            // sticker; the others show the layer.
            out[i] = revealed[i] ? (erase ? 0 : base[i]) : layer[i];
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    public void onBackPressed() {
        // Only a listener is told, with false; the mask and arrays are left as they are.
        if (MODE_ERASER_STICKER.equals(mode)) {
            if (eraserCallback != null) {
                eraserCallback.onBack(false);
            }
        } else if (backgroundListener != null) {
            backgroundListener.onFinish(false);
        }
    }

    public void onDone() {
        // The full picture, at its own size, goes to the sticker's callback or the background
        // listener, chosen by mode.
        Bitmap result = render();
        if (MODE_ERASER_STICKER.equals(mode)) {
            if (eraserCallback != null) {
                eraserCallback.onSave(result);
            }
        } else if (backgroundListener != null) {
            backgroundListener.onBitmapReady(result);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = ToolPanel.column(getContext(), 0xFF202020);
        preview = ToolPanel.addPreview(root);
        preview.setOnTouchListener((v, event) -> {
            // Not consumed when there is no picture yet, so the rest of that gesture never reaches
            // this listener.
            if (base == null) {
                return false;
            }
            Matrix toView = new Matrix();
            // Maps as if the picture sat centred in the view, aspect kept. For a 1000×500 picture
            // in a 500×500 view the scale is 0.5 and the top is at y = 125, so a touch at (250,
            // 250) lands on picture pixel (500, 250).
            toView.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, v.getWidth(), v.getHeight()), Matrix.ScaleToFit.CENTER);
            toView.invert(toImage);
            float[] p = {event.getX(), event.getY()};
            toImage.mapPoints(p);
            // Down and move both brush, so a single tap marks a spot. Up and cancel only consume
            // the event.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                revealAt(p[0], p[1]);
                preview.setImageBitmap(render());
            }
            return true;
        });
        // The slider runs up to 100 and starts at the current radius. A slider value of 0 becomes
        // radius 1 in setBrushRadius.
        ToolPanel.addSlider(root, 100, brushRadius, this::setBrushRadius);
        ToolPanel.addButtons(root, v -> onBackPressed(), v -> onDone());
        // A bitmap set before the view existed is shown here, since setBitmap skipped preparing
        // while preview was null.
        if (bitmap != null) {
            prepare();
            preview.setImageBitmap(render());
        }
        return root;
    }
}
