/*
 * Builds the effect in render, which reads the photo's pixels and makes a fully blurred copy by
 * the current mode: box blur, streak or zoom. It then blends that copy over the photo pixel by
 * pixel with mix. Every setter marks the result dirty through changed, and getBitmap renders again
 * only then, so onDraw reuses the cached result until a setting changes. The matrix only places
 * the result on screen. width and height give the units of the focal point, which render scales to
 * the photo's pixels.
 */
package art.luxury.feature.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo with a blur laid over it, in one of three modes: 0 focal (all blurred but a sharp
 * circle around the focal point, which a touch moves), 1 motion (a streak along an angle) and
 * 2 radial (a zoom from the centre). The blurred layer is blended over the photo with the fade
 * (0–255). getBitmap gives the result at the photo's size.
 */
public class BlurEffectView extends View {
    public static final int MODE_FOCAL = 0;
    public static final int MODE_MOTION = 1;
    public static final int MODE_RADIAL = 2;

    private final Bitmap source;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Copied in setMatrixSetup, so later changes to the caller's matrix do not move the photo.
     */
    private Matrix matrix = new Matrix();
    private Bitmap result;
    /**
     * Starts true so the first draw renders.
     */
    private boolean dirty = true;

    private int mode = MODE_FOCAL;
    private float fade = 178.5f;
    private float blurFocal = 0.0005f;
    private float sizeFocal = 75.75f;
    private float hardness = 25f;
    /**
     * Focal point in width × height units, starting at the centre.
     */
    private float focusX;
    private float focusY;
    private float motionAmount = 0.25f;
    private int distanceMotion = 100;
    private float angleMotion;
    private float radialValue = 0.05f;

    public BlurEffectView(Context context, Bitmap source, int width, int height) {
        super(context);
        this.source = source;
        this.width = width;
        this.height = height;
        this.focusX = width / 2f;
        this.focusY = height / 2f;
    }

    /** The matrix that places the photo in the view. */
    public void setMatrixSetup(Matrix matrix) {
        this.matrix = new Matrix(matrix);
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    public int getModeView() {
        return mode;
    }

    /** Opacity (0–255) of the blurred layer over the photo, shared by the three modes. */
    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed();
    }

    /** Focal blur strength (0–0.002): the blur radius is blur × 10 of the photo's width. */
    public void setBlurFocal(float blur) {
        this.blurFocal = blur;
        changed();
    }

    /** The sharp circle's radius: size / 300 of half the photo's shorter side (size 1–300). */
    public void setSizeFocal(float size) {
        this.sizeFocal = size;
        changed();
    }

    /** 0–100: how sharp the edge of the focal circle is. */
    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed();
    }

    /** amount (0–1) sets the streak's length, distance (the slider value) the angle's range. */
    public void setMotionBlur(float amount, int distance) {
        this.motionAmount = amount;
        // Stored times four: a slider value of 25 gives 100, which getDistanceMotion returns.
        this.distanceMotion = distance * 4;
        changed();
    }

    public int getDistanceMotion() {
        return distanceMotion;
    }

    /** The streak's direction in degrees. */
    public void setAngleMotion(float angle) {
        this.angleMotion = angle;
        changed();
    }

    /** The zoom of the radial blur, 0–0.1. */
    public void setValueBlurRadius(float value) {
        this.radialValue = value;
        changed();
    }

    private void changed() {
        dirty = true;
        invalidate();
    }

    /** The photo with the current blur, at the photo's size. */
    public Bitmap getBitmap() {
        // A null result also forces a render, covering the first call.
        if (dirty || result == null) {
            result = render();
            dirty = false;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(getBitmap(), matrix, paint);
    }

    /** In focal mode a touch moves the focal point to where the finger is on the photo. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in the other modes leaves touches unconsumed.
        if (mode != MODE_FOCAL) {
            return false;
        }
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted leaves the focal point where it was.
        if (matrix.invert(inverse)) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            focusX = point[0];
            focusY = point[1];
            // The point follows the finger on every event, but only lifting re-renders, so the
            // full-pixel render runs once per gesture.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                changed();
            }
        }
        return true;
    }

    private Bitmap render() {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] src = new int[w * h];
        source.getPixels(src, 0, w, 0, 0, w, h);
        // Factors from the focal point's units to photo pixels.
        float sx = w / (float) width;
        float sy = h / (float) height;
        int[] blurred;
        if (mode == MODE_MOTION) {
            double rad = Math.toRadians(angleMotion);
            // Example: amount 0.5 on a 1000×800 photo gives a length of 40. Angle 0 then gives a
            // streak of dx 40, dy 0.
            float length = motionAmount * Math.min(w, h) / 10f;
            blurred = streak(src, w, h, (float) Math.cos(rad) * length, (float) Math.sin(rad) * length);
        } else if (mode == MODE_RADIAL) {
            blurred = zoom(src, w, h, radialValue);
        } else {
            // The radius is blur × 10 of the width: 0.001 on a 1000 px photo gives radius 10, a
            // 21×21 box. Radius 0 gives a plain copy.
            blurred = boxBlur(src, w, h, Math.round(blurFocal * 10 * w));
        }
        // fade is clamped into 0–1 before use.
        float opacity = Math.max(0f, Math.min(1f, fade / 255f));
        float radius = sizeFocal / 300f * Math.min(w, h) / 2f;
        // Example: size 150 on a 1000×800 photo gives radius 200, and hardness 50 gives an edge of
        // 100. The blur then starts 200 px from the focus and reaches full opacity at 300 px.
        // max(1, …) avoids dividing by zero at hardness 100.
        float edge = Math.max(1f, (1f - hardness / 100f) * radius);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int k = y * w + x;
                float a = opacity;
                if (mode == MODE_FOCAL) {
                    float d = (float) Math.hypot(x - focusX * sx, y - focusY * sy);
                    // The weight is 0 inside the circle, rises linearly across the edge band, then
                    // stays at 1.
                    a *= Math.max(0f, Math.min(1f, (d - radius) / edge));
                }
                out[k] = mix(src[k], blurred[k], a);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Interpolates each 8-bit channel, alpha included, from a (t = 0) to b (t = 1). Each rounded
     * result stays in 0–255, so channels do not spill into each other.
     */
    private static int mix(int a, int b, float t) {
        int r = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xff;
            int cb = (b >>> shift) & 0xff;
            r |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return r;
    }

    /** Each pixel becomes the mean of the (2r+1)² square around it (a row pass, then a column pass). */
    private static int[] boxBlur(int[] src, int w, int h, int r) {
        if (r <= 0) {
            return src.clone();
        }
        // Two 1-D passes give the same square mean as one 2-D pass, with far fewer samples per
        // pixel.
        return pass(pass(src, w, h, r, 1, 0), w, h, r, 0, 1);
    }

    /** One box pass along rows (dx = 1) or columns (dy = 1), as a running sum clamped at the edges. */
    private static int[] pass(int[] src, int w, int h, int r, int dx, int dy) {
        int[] out = new int[src.length];
        int lines = dx == 1 ? h : w;
        int length = dx == 1 ? w : h;
        int step = dx == 1 ? 1 : w;
        for (int line = 0; line < lines; line++) {
            // For rows, a line starts at line × w and steps by 1; for columns, it starts at line
            // and steps by w.
            int base = dx == 1 ? line * w : line;
            long[] sum = new long[4];
            // Primes the window for position 0. Indexes past an edge repeat the edge pixel.
            for (int s = -r; s <= r; s++) {
                add(sum, src[base + clamp(s, length) * step]);
            }
            for (int i = 0; i < length; i++) {
                // After position i is written, the window slides: it gains i + r + 1 and loses i −
                // r. Example: with r = 1 and row a b c d, the window starts as a a b and outputs
                // (a+a+b)/3, then adds c and drops a.
                out[base + i * step] = mean(sum, 2 * r + 1);
                add(sum, src[base + clamp(i + r + 1, length) * step]);
                subtract(sum, src[base + clamp(i - r, length) * step]);
            }
        }
        return out;
    }

    /** Each pixel becomes the mean of up to 33 samples along (dx, dy) centred on it. */
    private static int[] streak(int[] src, int w, int h, float dx, float dy) {
        // Takes one step per pixel along the longer axis, capped at 16 on each side.
        int steps = Math.max(1, Math.min(16, Math.round(Math.max(Math.abs(dx), Math.abs(dy)))));
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long[] sum = new long[4];
                for (int s = -steps; s <= steps; s++) {
                    // Offsets run from −dx/2 to +dx/2, so the streak is centred on the pixel.
                    int xx = clamp(Math.round(x + dx * s / (2f * steps)), w);
                    int yy = clamp(Math.round(y + dy * s / (2f * steps)), h);
                    add(sum, src[yy * w + xx]);
                }
                out[y * w + x] = mean(sum, 2 * steps + 1);
            }
        }
        return out;
    }

    /** Each pixel becomes the mean of the samples on its way towards the centre, up to value of it. */
    private static int[] zoom(int[] src, int w, int h, float value) {
        int samples = 8;
        float cx = w / 2f;
        float cy = h / 2f;
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long[] sum = new long[4];
                for (int s = 0; s < samples; s++) {
                    // f falls from 1 to 1 − value over the 8 samples. With value 0.05, a pixel 400
                    // px from the centre samples points from 400 px down to 380 px out.
                    float f = 1f - value * s / (samples - 1);
                    add(sum, src[clamp(Math.round(cy + (y - cy) * f), h) * w + clamp(Math.round(cx + (x - cx) * f), w)]);
                }
                out[y * w + x] = mean(sum, samples);
            }
        }
        return out;
    }

    /**
     * Clamps an index to 0 … size − 1.
     */
    private static int clamp(int v, int size) {
        return v < 0 ? 0 : (v >= size ? size - 1 : v);
    }

    /**
     * Sums each channel separately in longs, so sums of many samples stay exact.
     */
    private static void add(long[] sum, int color) {
        for (int c = 0; c < 4; c++) {
            sum[c] += (color >>> (c * 8)) & 0xff;
        }
    }

    private static void subtract(long[] sum, int color) {
        for (int c = 0; c < 4; c++) {
            sum[c] -= (color >>> (c * 8)) & 0xff;
        }
    }

    private static int mean(long[] sum, int n) {
        int r = 0;
        for (int c = 0; c < 4; c++) {
            // Integer division truncates each channel's mean.
            r |= (int) (sum[c] / n) << (c * 8);
        }
        return r;
    }
}
