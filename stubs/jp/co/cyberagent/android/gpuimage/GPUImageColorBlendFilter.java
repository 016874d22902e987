package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

/**
 * Stand-in for GPUImage's colour blend (see GPUImage): the overlay's hue and saturation with the
 * base's luminosity, mixed in by the overlay's alpha; the base keeps its alpha.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {

    @Override
    protected int blend(int base, int overlay) {
        float br = Color.red(base) / 255f, bg = Color.green(base) / 255f, bb = Color.blue(base) / 255f;
        float or = Color.red(overlay) / 255f, og = Color.green(overlay) / 255f, ob = Color.blue(overlay) / 255f;
        float oa = Color.alpha(overlay) / 255f;
        float d = lum(br, bg, bb) - lum(or, og, ob);
        float r = or + d, g = og + d, b = ob + d;
        // clip into 0..1 keeping the luminosity
        float l = lum(r, g, b);
        float n = Math.min(r, Math.min(g, b));
        float x = Math.max(r, Math.max(g, b));
        if (n < 0f) {
            r = l + (r - l) * l / (l - n);
            g = l + (g - l) * l / (l - n);
            b = l + (b - l) * l / (l - n);
        }
        if (x > 1f) {
            r = l + (r - l) * (1f - l) / (x - l);
            g = l + (g - l) * (1f - l) / (x - l);
            b = l + (b - l) * (1f - l) / (x - l);
        }
        r = br * (1f - oa) + r * oa;
        g = bg * (1f - oa) + g * oa;
        b = bb * (1f - oa) + b * oa;
        return Color.argb(Color.alpha(base), to255(r), to255(g), to255(b));
    }

    private static float lum(float r, float g, float b) {
        return 0.3f * r + 0.59f * g + 0.11f * b;
    }

    private static int to255(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }
}
