package jp.wasabeef.blurry.internal;

/**
 * Stand-in for Blurry 2.x's BlurFactor (Maven Central serves only Blurry 4, where this class is
 * package-private and blurs with RenderScript, which doesn't run here).
 */
public class BlurFactor {

    public static final int DEFAULT_RADIUS = 25;
    public static final int DEFAULT_SAMPLING = 1;

    public int width;
    public int height;
    public int radius = DEFAULT_RADIUS;
    public int sampling = DEFAULT_SAMPLING;
    public int color = 0;
}
