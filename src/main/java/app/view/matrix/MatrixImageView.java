/*
 * Builds a composite picture from one bitmap. The input is fitted into a 1000×1000 square, and
 * each call to setMode renders one of twenty-one fixed layouts (cases 1 to 21 of redraw). A layout
 * draws that square several times through parsed matrices, some of them also shifted, mirrored or
 * rotated, onto a shared transparent 2000×1000 offscreen bitmap. After a 100 ms delay the
 * offscreen bitmap is cleared, redrawn, cropped to its non-transparent bounds and stored as
 * result, and a new view matrix fits that result to the display size. onDraw paints result through
 * that matrix, which the pinch and scroll detectors then scale and translate in place.
 * callback.onRenderStart runs when a render is queued, and onRenderFinish and the listener run
 * once a layout's result has been stored.
 */
package app.view.matrix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.main.util.MatrixUtils;
import lib.photo.kit.core.ads.AdManager;

/**
 * Has only a three-argument constructor, so it cannot be inflated from a layout file, which needs
 * a (Context, AttributeSet) constructor; it must be created in code. The constructor prepares the
 * bitmaps but does not render, so the view stays blank and getBitmap returns null until the first
 * setMode call has finished its delayed render.
 */
public class MatrixImageView extends View {
    /**
     * The size×size square made by fitToSquare in the constructor. It is never reassigned
     * afterwards, and every drawBitmap call in redraw reads from it, so all copies in a layout
     * show the same fitted image.
     */
    private Bitmap sourceBitmap;
    /**
     * Offscreen target for every render, created once and reused. Each render clears it and draws
     * the current layout into it, so its contents only last until the next render. At 2000×1000
     * ARGB_8888 (4 bytes per pixel) it holds 8,000,000 bytes for the life of the view.
     */
    private Bitmap canvasBitmap;
    /**
     * View transform used by onDraw. Each finished render replaces it with a new fit matrix.
     * Between renders, pinch scaling and scrolling change it in place, so any zoom or pan made
     * before a render is dropped when that render completes.
     */
    private Matrix matrix;
    /**
     * Cropped output of the most recent completed render. It is null until then, is returned by
     * getBitmap and is handed to the listener.
     */
    private Bitmap result;
    /**
     * Receives onRenderStart when redraw queues a render and onRenderFinish after the new result
     * and matrix are in place.
     */
    private final AdManager callback;
    /**
     * Optional receiver of each finished result; redraw checks it for null before the call.
     */
    private BitmapListener listener;
    /**
     * Fed every touch event by onTouchEvent; its ScaleListener scales matrix about focusX and
     * focusY.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * Fed every touch event by onTouchEvent; its GestureListener turns scroll distances into
     * translations of matrix.
     */
    private GestureDetector gestureDetector;
    /**
     * Wraps canvasBitmap. No case in redraw sets a matrix on it or translates it, so each copy's
     * position comes only from the matrix passed to its own drawBitmap call.
     */
    private Canvas canvas;
    /**
     * Display size in pixels, read once in the constructor. The fit matrix targets these values,
     * not the view's measured width and height.
     */
    private int screenWidth,screenHeight;
    /**
     * Selects the switch case in redraw. It starts at 21 but has no visible effect until setMode
     * triggers a render. Any value outside 1 to 21 reaches the default branch.
     */
    private int mode = 21;

    /**
     * Pinch pivot in view coordinates. It starts at the origin, is updated only while exactly two
     * pointers are down, and otherwise keeps its last value.
     */
    private float focusX = 0, focusY = 0;

    /**
     * Side of the square source and height of the offscreen canvas, whose width is 2*size. The
     * matrix strings and shift amounts in redraw are fixed numbers that are not derived from size,
     * so changing size moves the copies relative to the canvas and to each other's intended
     * places.
     */
    private int size = 1000;

    /**
     * Replaces any earlier listener. Passing null stops later results from being delivered,
     * because redraw skips the call when the field is null.
     */
    public void setListener(BitmapListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called with the cropped result at the end of each render that reaches the crop step. This
     * happens inside the runnable queued by View.postDelayed, which runs on the UI thread.
     */
    public interface BitmapListener
    {
        void onBitmapReady(Bitmap bitmap);

    }

    /**
     * Allocates the offscreen bitmap, reads the display size, fits the input into sourceBitmap and
     * wires the detectors. The input bitmap is only read here by fitToSquare and is not stored, so
     * later renders depend only on the fitted square.
     */
    public MatrixImageView(Context context, Bitmap bitmap, AdManager callback) {
        super(context);
        this.callback = callback;
        // The offscreen canvas is twice as wide as tall, 2000×1000 with size 1000, so copies can
        // spread sideways; every postTranslate in redraw is in these pixels. It is ARGB_8888 like
        // sourceBitmap, since cropToContent trims by alpha.
        canvasBitmap = Bitmap.createBitmap(2*size, size, Bitmap.Config.ARGB_8888);
        // Every draw in redraw reaches canvasBitmap through this canvas, which the runnable clears
        // before each layout.
        canvas = new Canvas(canvasBitmap);

        // Taken from display metrics once, so the fit target does not follow later changes to the
        // view's own size.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Identity placeholder. onDraw also needs result to be non-null, so nothing is drawn with
        // this value before the first render replaces it.
        matrix = new Matrix();

        // The square is size×size whatever the input's aspect ratio, and every layout matrix
        // scales this square, not the original input.
        sourceBitmap = fitToSquare(bitmap);

        // Initialize gesture and scale detectors
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }
    /**
     * Returns a new size×size ARGB_8888 bitmap with the input drawn through
     * MatrixUtils.getFitMatrix; pixels the input does not cover keep the transparent start of
     * the new bitmap.
     */
    private Bitmap fitToSquare(Bitmap input) {

        // Create a square bitmap to hold the resized image
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the resized image
        Canvas squareCanvas = new Canvas(square);

        // Set up the transformation matrix for resizing the bitmap
        Matrix fitMatrix = MatrixUtils.getFitMatrix(input, size, size);

        // Draw the resized bitmap onto the square bitmap
        squareCanvas.drawBitmap(input, fitMatrix, null);

        return square;
    }

    /**
     * Works in two phases. onRenderStart runs at once; then, 100 ms later on the UI thread, the
     * runnable clears canvasBitmap, draws the layout for the current mode, crops, swaps result and
     * matrix, invalidates and notifies. mode is read when the runnable runs, not when redraw is
     * called, so two quick setMode calls queue two renders that both draw the later mode.
     */
    private void redraw()
    {
        // Runs synchronously before the delay, so the callback learns of a render before any pixel
        // of it is drawn.
        callback.onRenderStart();
            // Each call queues its own runnable and nothing removes an earlier one, so every
            // redraw call produces a full render. The crop step in the runnable reads the whole
            // 2000×1000 canvas pixel by pixel with getPixel, 2,000,000 calls per render, on the UI
            // thread.
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Make the bitmap transparent before drawing new content
                    canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    // Shared locals used by cases 2, 4, 6 and 7. Each of those cases assigns the
                    // ones it uses freshly from parseMatrix before using them, so no transform
                    // carries over from another case or an earlier render.
                    Matrix copy1 = null;
                    Matrix copy2 = null;
                    Matrix copy3 = null;
                    Matrix copy4 = null;
                    Matrix copy5 = null;
                    // In every numbered case, drawing order is stacking order. With a default
                    // Paint each drawBitmap composites source-over onto what is already there, so
                    // a copy drawn later covers earlier ones where they overlap. Parts of a copy
                    // that fall outside the 2000×1000 canvas are cut off at its edge and never
                    // reach the crop.
                    switch (mode) {
                        case 1:
                            // A plain Paint shared by the six draws of this case; nothing in the
                            // case changes it.
                            Paint mode1Paint = new Paint();
                            // Each transform is built from the nine comma-separated numbers in its
                            // string. The same six strings are repeated in mode 2 for copy1 to
                            // mode2Copy6, so editing one here leaves mode 2 unchanged.
                            Matrix mode1Copy1 = MatrixUtils.parseMatrix("0.2828782,0.0,33.20094,0.0,0.2828782,467.20114,0.0,0.0,1.0");
                            Matrix mode1Copy2 = MatrixUtils.parseMatrix("0.24976001,0.0,90.76001,0.0,0.24976001,483.76,0.0,0.0,1.0");
                            Matrix mode1Copy3 = MatrixUtils.parseMatrix("0.2174231,0.0,143.92847,0.0,0.2174231,499.9284,0.0,0.0,1.0");
                            Matrix mode1Copy4 = MatrixUtils.parseMatrix("0.1887894,0.0,191.2453,0.0,0.1887894,515.2451,0.0,0.0,1.0");
                            Matrix mode1Copy5 = MatrixUtils.parseMatrix("0.16469481,0.0,230.29254,0.0,0.16469481,528.2927,0.0,0.0,1.0");
                            Matrix mode1Copy6 = MatrixUtils.parseMatrix("0.1349379,0.0,270.393,0.0,0.1349379,544.8931,0.0,0.0,1.0");

                            // Drawn from mode1Copy6 to mode1Copy1, so mode1Copy1 ends on top.
                            canvas.drawBitmap(sourceBitmap, mode1Copy6, mode1Paint);
                            canvas.drawBitmap(sourceBitmap, mode1Copy5, mode1Paint);
                            canvas.drawBitmap(sourceBitmap, mode1Copy4, mode1Paint);
                            canvas.drawBitmap(sourceBitmap, mode1Copy3, mode1Paint);
                            canvas.drawBitmap(sourceBitmap, mode1Copy2, mode1Paint);
                            canvas.drawBitmap(sourceBitmap, mode1Copy1, mode1Paint);

                            break;
                        case 2:
                            Paint mode2Paint = new Paint();
                            copy1 = MatrixUtils.parseMatrix("0.2828782,0.0,33.20094,0.0,0.2828782,467.20114,0.0,0.0,1.0");
                            copy2 = MatrixUtils.parseMatrix("0.24976001,0.0,90.76001,0.0,0.24976001,483.76,0.0,0.0,1.0");
                            copy3 = MatrixUtils.parseMatrix("0.2174231,0.0,143.92847,0.0,0.2174231,499.9284,0.0,0.0,1.0");
                            copy4 = MatrixUtils.parseMatrix("0.1887894,0.0,191.2453,0.0,0.1887894,515.2451,0.0,0.0,1.0");
                            copy5 = MatrixUtils.parseMatrix("0.16469481,0.0,230.29254,0.0,0.16469481,528.2927,0.0,0.0,1.0");
                            Matrix mode2Copy6 = MatrixUtils.parseMatrix("0.1349379,0.0,270.393,0.0,0.1349379,544.8931,0.0,0.0,1.0");

                            // Same six matrices as mode 1, each pushed right by its own amount,
                            // from 600 for copy1 down to 275 for mode2Copy6, so the copies drawn nearer
                            // the front move further.
                            copy1.postTranslate(600,0);
                            // postTranslate adds its offset after the parsed mapping and leaves
                            // the scale alone. For example, a source pixel that the parsed copy2
                            // places at canvas x 100 lands at x 618. From copy1 to mode2Copy6 the
                            // shifts drop by 82, 74, 64, 55 and 50, so the copies move closer
                            // together than in mode 1.
                            copy2.postTranslate(518,0);
                            copy3.postTranslate(444,0);
                            copy4.postTranslate(380,0);
                            copy5.postTranslate(325,0);
                            mode2Copy6.postTranslate(275,0);

                            // Same back-to-front order as mode 1, so copy1, the copy shifted
                            // furthest right, is drawn on top.
                            canvas.drawBitmap(sourceBitmap, mode2Copy6, mode2Paint);
                            canvas.drawBitmap(sourceBitmap, copy5, mode2Paint);
                            canvas.drawBitmap(sourceBitmap, copy4, mode2Paint);
                            canvas.drawBitmap(sourceBitmap, copy3, mode2Paint);
                            canvas.drawBitmap(sourceBitmap, copy2, mode2Paint);
                            canvas.drawBitmap(sourceBitmap, copy1, mode2Paint);

                            break;
                        case 3:
                            Paint mode3Paint = new Paint();
                            Matrix mode3Copy1 = MatrixUtils.parseMatrix("0.2828782,0.0,73.20093,0.0,0.2828782,465,0.0,0.0,1.0");
                            Matrix mode3Copy2 = MatrixUtils.parseMatrix("0.26595738,0.0,103.6613,0.0,0.26595738,465,0.0,0.0,1.0");
                            Matrix mode3Copy3 = MatrixUtils.parseMatrix("0.24976001,0.0,131.76001,0.0,0.24976001,465,0.0,0.0,1.0");
                            Matrix mode3Copy4 = MatrixUtils.parseMatrix("0.23505438,0.0,158.6128,0.0,0.23505438,465,0.0,0.0,1.0");
                            Matrix mode3Copy5 = MatrixUtils.parseMatrix("0.22012123,0.0,185.07944,0.0,0.22012123,465,0.0,0.0,1.0");
                            Matrix mode3Copy6 = MatrixUtils.parseMatrix("0.20732876,0.0,208.4755,0.0,0.20732876,465,0.0,0.0,1.0");

                            // Drawn from mode3Copy6 to mode3Copy1, so mode3Copy1 ends up over the
                            // other five where they overlap.
                            canvas.drawBitmap(sourceBitmap, mode3Copy6, mode3Paint);
                            canvas.drawBitmap(sourceBitmap, mode3Copy5, mode3Paint);
                            canvas.drawBitmap(sourceBitmap, mode3Copy4, mode3Paint);
                            canvas.drawBitmap(sourceBitmap, mode3Copy3, mode3Paint);
                            canvas.drawBitmap(sourceBitmap, mode3Copy2, mode3Paint);
                            canvas.drawBitmap(sourceBitmap, mode3Copy1, mode3Paint);

                            break;
                        case 4:
                            Paint mode4Paint = new Paint();

                            // These six strings are the same as in mode 3. They are parsed again
                            // here, so the shifts below do not touch mode 3's matrices.
                            copy1 = MatrixUtils.parseMatrix("0.2828782,0.0,73.20093,0.0,0.2828782,465,0.0,0.0,1.0");
                            copy2 = MatrixUtils.parseMatrix("0.26595738,0.0,103.6613,0.0,0.26595738,465,0.0,0.0,1.0");
                            copy3 = MatrixUtils.parseMatrix("0.24976001,0.0,131.76001,0.0,0.24976001,465,0.0,0.0,1.0");
                            copy4 = MatrixUtils.parseMatrix("0.23505438,0.0,158.6128,0.0,0.23505438,465,0.0,0.0,1.0");
                            copy5 = MatrixUtils.parseMatrix("0.22012123,0.0,185.07944,0.0,0.22012123,465,0.0,0.0,1.0");
                            Matrix mode4Copy6 = MatrixUtils.parseMatrix("0.20732876,0.0,208.4755,0.0,0.20732876,465,0.0,0.0,1.0");

                            // Same six matrices as mode 3, pushed right from 600 for copy1 down to
                            // 401 for mode4Copy6.
                            copy1.postTranslate(600,0);
                            // From copy1 to mode4Copy6 the shifts drop by 44, 41, 40, 39 and 35, a
                            // narrower spread than mode 2's 82 down to 50.
                            copy2.postTranslate(556,0);
                            copy3.postTranslate(515,0);
                            copy4.postTranslate(475,0);
                            copy5.postTranslate(436,0);
                            mode4Copy6.postTranslate(401,0);

                            // Same back-to-front order as mode 3; copy1 is drawn last and sits on
                            // top.
                            canvas.drawBitmap(sourceBitmap, mode4Copy6, mode4Paint);
                            canvas.drawBitmap(sourceBitmap, copy5, mode4Paint);
                            canvas.drawBitmap(sourceBitmap, copy4, mode4Paint);
                            canvas.drawBitmap(sourceBitmap, copy3, mode4Paint);
                            canvas.drawBitmap(sourceBitmap, copy2, mode4Paint);
                            canvas.drawBitmap(sourceBitmap, copy1, mode4Paint);

                            break;
                        case 5:
                            Paint mode5Paint = new Paint();

                            // Four copies here are moved left below. Five more matrices, parsed
                            // after the shifts, make the layer drawn underneath them.
                            Matrix mode5Copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,480,0.0,0.23976001,472,0.0,0.0,1.0");
                            Matrix mode5Copy2 = MatrixUtils.parseMatrix("0.21,0.0,430,0.0,0.21,487,0.0,0.0,1.0");
                            Matrix mode5Copy3 = MatrixUtils.parseMatrix("0.184,0.0,373,0.0,0.184,500,0.0,0.0,1.0");
                            Matrix mode5Copy4 = MatrixUtils.parseMatrix("0.163,0.0,330,0.0,0.163,511,0.0,0.0,1.0");

                            // mode5Copy1 to mode5Copy4 move left by 330, 230, 130 and 50.
                            mode5Copy4.postTranslate(-50,0);
                            mode5Copy3.postTranslate(-130,0);
                            mode5Copy2.postTranslate(-230,0);
                            mode5Copy1.postTranslate(-330,0);

                            // These repeat the parsed values above (each mode5CopyKB matches mode5CopyK); they
                            // stay in place or move right and are all drawn before the left-shifted set, which
                            // covers them.
                            Matrix mode5Copy5 = MatrixUtils.parseMatrix("0.124,0.0,373,0.0,0.124,531,0.0,0.0,1.0");
                            Matrix mode5Copy4B = MatrixUtils.parseMatrix("0.163,0.0,330,0.0,0.163,511,0.0,0.0,1.0");
                            Matrix mode5Copy3B = MatrixUtils.parseMatrix("0.184,0.0,373,0.0,0.184,500,0.0,0.0,1.0");
                            Matrix mode5Copy2B = MatrixUtils.parseMatrix("0.21,0.0,430,0.0,0.21,487,0.0,0.0,1.0");
                            Matrix mode5Copy1B = MatrixUtils.parseMatrix("0.23976001,0.0,480,0.0,0.23976001,472,0.0,0.0,1.0");

                            // mode5Copy1B keeps its parsed position. Copies 2B, 3B and 4B move
                            // right by 30, 70 and 97, the opposite direction from their partners.
                            // Each K and KB pair starts equal and ends 330, 260, 200 and 147 apart
                            // for K = 1 to 4.
                            mode5Copy3B.postTranslate(70,0);
                            mode5Copy4B.postTranslate(97,0);
                            mode5Copy2B.postTranslate(30,0);

                            // mode5Copy5 has no shifted partner and goes down first, at the
                            // bottom. The B set follows from 4B to 1B, then the left-shifted set
                            // from 4 to 1, so mode5Copy1 is on top of all nine.
                            canvas.drawBitmap(sourceBitmap, mode5Copy5, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy4B, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy3B, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy2B, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy1B, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy4, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy3, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy2, mode5Paint);
                            canvas.drawBitmap(sourceBitmap, mode5Copy1, mode5Paint);
                            break;
                        case 6:
                            // Each draw gets its own new Paint; copy1 is drawn last and covers copy2
                            // and copy3.
                            copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,5.76001,0.0,0.23976001,476,0.0,0.0,1.0");
                            copy2 = MatrixUtils.parseMatrix("0.15396817,0.0,180.24185,0.0,0.15396817,476,0.0,0.0,1.0");
                            copy3 = MatrixUtils.parseMatrix("0.101038486,0.0,315.1208,0.0,0.101038486,476,0.0,0.0,1.0");
                            canvas.drawBitmap(sourceBitmap, copy2, new Paint());
                            canvas.drawBitmap(sourceBitmap, copy3, new Paint());
                            canvas.drawBitmap(sourceBitmap, copy1, new Paint());
                            break;
                        case 7:
                            // Differs from mode 6 only in the third number of copy1 and of copy3;
                            // copy2 and the draw order are the same as in mode 6.
                            copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,315.76,0.0,0.23976001,476,0.0,0.0,1.0");
                            copy2 = MatrixUtils.parseMatrix("0.15396817,0.0,180.24185,0.0,0.15396817,476,0.0,0.0,1.0");
                            copy3 = MatrixUtils.parseMatrix("0.101038486,0.0,5.1207886,0.0,0.101038486,476,0.0,0.0,1.0");
                            canvas.drawBitmap(sourceBitmap, copy2, new Paint());
                            canvas.drawBitmap(sourceBitmap, copy3, new Paint());
                            canvas.drawBitmap(sourceBitmap, copy1, new Paint());
                            break;
                        case 8:
                            Paint mode8Paint = new Paint();
                            // Four copies, three of which also get an unshifted duplicate parsed
                            // below. mode8Copy1 is used once.
                            Matrix mode8Copy1 = MatrixUtils.parseMatrix("0.3,0.0,291.7479,0.0,0.3,538,0.0,0.0,1.0");
                            Matrix mode8Copy2 = MatrixUtils.parseMatrix("0.3,0.0,330.15186,0.0,0.3,500,0.0,0.0,1.0");
                            Matrix mode8Copy3 = MatrixUtils.parseMatrix("0.3,0.0,368,0.0,0.3,462,0.0,0.0,1.0");
                            Matrix mode8Copy4 = MatrixUtils.parseMatrix("0.3,0.0,405,0.0,0.3,425,0.0,0.0,1.0");

                            // mode8Copy2, mode8Copy3 and mode8Copy4 move left by 75, 150 and 225; the B copies keep
                            // the parsed positions and are drawn first. mode8Copy1 has no B copy and is
                            // drawn last, in front.
                            mode8Copy2.postTranslate(-75,0);
                            mode8Copy3.postTranslate(-150,0);
                            mode8Copy4.postTranslate(-225,0);

                            // Untranslated copies drawn underneath
                            Matrix mode8Copy2B = MatrixUtils.parseMatrix("0.3,0.0,330.15186,0.0,0.3,500,0.0,0.0,1.0");
                            Matrix mode8Copy3B = MatrixUtils.parseMatrix("0.3,0.0,368,0.0,0.3,462,0.0,0.0,1.0");
                            Matrix mode8Copy4B = MatrixUtils.parseMatrix("0.3,0.0,405,0.0,0.3,425,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, mode8Copy4B, mode8Paint);
                            canvas.drawBitmap(sourceBitmap, mode8Copy3B, mode8Paint);
                            canvas.drawBitmap(sourceBitmap, mode8Copy2B, mode8Paint);
                            canvas.drawBitmap(sourceBitmap, mode8Copy4, mode8Paint);
                            canvas.drawBitmap(sourceBitmap, mode8Copy3, mode8Paint);
                            canvas.drawBitmap(sourceBitmap, mode8Copy2, mode8Paint);
                            canvas.drawBitmap(sourceBitmap, mode8Copy1, mode8Paint);
                            break;
                        case 9:
                            Paint mode9Paint = new Paint();
                            // Six matrices in three equal-valued pairs. In each pair, one is
                            // shifted left and the other is mirrored where it stands.
                            Matrix mode9Copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,401.13843,0.0,0.23976001,479.76,0.0,0.0,1.0");
                            Matrix mode9Mirror1 = MatrixUtils.parseMatrix("0.23976001,0.0,401.13843,0.0,0.23976001,479.76,0.0,0.0,1.0");
                            Matrix mode9Copy2 = MatrixUtils.parseMatrix("0.21,0.0,453.97137,0.0,0.21,495.47156,0.0,0.0,1.0");
                            Matrix mode9Copy3 = MatrixUtils.parseMatrix("0.17203461,0.0,502.12274,0.0,0.17203461,508.62244,0.0,0.0,1.0");
                            Matrix mode9Mirror2 = MatrixUtils.parseMatrix("0.21,0.0,453.97137,0.0,0.21,495.47156,0.0,0.0,1.0");
                            Matrix mode9Mirror3 = MatrixUtils.parseMatrix("0.17203461,0.0,502.12274,0.0,0.17203461,508.62244,0.0,0.0,1.0");

                            // Each mode9MirrorK carries the same values as mode9CopyK; mode9Copy1 to mode9Copy3
                            // move left by 140, 216 and 274 while the mirrors stay and are mirrored in place.
                            mode9Copy3.postTranslate(-274,0);
                            mode9Copy2.postTranslate(-216,0);
                            mode9Copy1.postTranslate(-140,0);

                            // center starts as the source square's centre, (500, 500). size/2 is
                            // integer division, exact for 1000, but an odd size would drop the
                            // half pixel. mapPoints overwrites center with the canvas point where
                            // that centre lands under the unshifted mirror matrix. postScale(-1,
                            // 1) about that point flips the copy left to right, sending x to 2*cx
                            // - x. If the centre lands at x 521, a canvas point at x 500 moves to
                            // 542. For a matrix without rotation or skew, the flipped copy covers
                            // the same box as before.
                            float center[] = new float[2];
                            center[0] = size/2 ;
                            center[1] = size/2;
                            mode9Mirror1.mapPoints(center);
                            mode9Mirror1.postScale(-1, 1, center[0], center[1]);
                            float center1[] = new float[2];
                            center1[0] = size/2;
                            center1[1] = size/2;
                            mode9Mirror2.mapPoints(center1);
                            mode9Mirror2.postScale(-1, 1, center1[0], center1[1]);
                            float center2[] = new float[2];
                            center2[0] = size/2;
                            center2[1] = size/2;
                            mode9Mirror3.mapPoints(center2);
                            mode9Mirror3.postScale(-1, 1, center2[0], center2[1]);

                            // Mirrors go down first, at their parsed places, then the left-shifted
                            // unflipped copies from 3 to 1, so mode9Copy1 ends on top.
                            canvas.drawBitmap(sourceBitmap, mode9Mirror3, mode9Paint);
                            canvas.drawBitmap(sourceBitmap, mode9Mirror2, mode9Paint);
                            canvas.drawBitmap(sourceBitmap, mode9Mirror1, mode9Paint);
                            canvas.drawBitmap(sourceBitmap, mode9Copy3, mode9Paint);
                            canvas.drawBitmap(sourceBitmap, mode9Copy2, mode9Paint);
                            canvas.drawBitmap(sourceBitmap, mode9Copy1, mode9Paint);
                            break;
                        case 10:
                            Paint mode10Paint = new Paint();

                            // Six matrices in three equal-valued pairs. The CopyK ones are drawn
                            // as parsed; the MirrorK ones are shifted and then flipped through
                            // mirrorHorizontal.
                            Matrix mode10Copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,13,0.0,0.23976001,478.76,0.0,0.0,1.0");
                            Matrix mode10Mirror1 = MatrixUtils.parseMatrix("0.23976001,0.0,13,0.0,0.23976001,478.76,0.0,0.0,1.0");
                            Matrix mode10Copy2 = MatrixUtils.parseMatrix("0.21,0.0,62,0.0,0.21,494,0.0,0.0,1.0");
                            Matrix mode10Copy3 = MatrixUtils.parseMatrix("0.184,0.0,105,0.0,0.184,507,0.0,0.0,1.0");
                            Matrix mode10Mirror3 = MatrixUtils.parseMatrix("0.184,0.0,105,0.0,0.184,507,0.0,0.0,1.0");
                            Matrix mode10Mirror2 = MatrixUtils.parseMatrix("0.21,0.0,62,0.0,0.21,494,0.0,0.0,1.0");

                            // Each mode10MirrorK shares its values with mode10CopyK; mode10Mirror1 to
                            // mode10Mirror3 are shifted right by 250, 182 and 123, then mirrored in place
                            // and drawn after the unmirrored three.
                            mode10Mirror3.postTranslate(123, 0);
                            mode10Mirror2.postTranslate(182, 0);
                            mode10Mirror1.postTranslate(250, 0);
                            // mirrorHorizontal runs after the shift, so mapPoints sees the shifted
                            // centre and the flip keeps the copy where the shift put it. Flipping
                            // first and shifting afterwards gives the same placement: both send x
                            // to 2c + d - x, where c is the unshifted centre and d the shift.
                            mirrorHorizontal(mode10Mirror3);
                            mirrorHorizontal(mode10Mirror2);
                            mirrorHorizontal(mode10Mirror1);

                            // Unmirrored copies are drawn first; the mirrored ones follow and
                            // cover them where they overlap, with mode10Mirror1 on top.
                            canvas.drawBitmap(sourceBitmap, mode10Copy3, mode10Paint);
                            canvas.drawBitmap(sourceBitmap, mode10Copy2, mode10Paint);
                            canvas.drawBitmap(sourceBitmap, mode10Copy1, mode10Paint);

                            canvas.drawBitmap(sourceBitmap, mode10Mirror3, mode10Paint);
                            canvas.drawBitmap(sourceBitmap, mode10Mirror2, mode10Paint);
                            canvas.drawBitmap(sourceBitmap, mode10Mirror1, mode10Paint);
                            break;
                        case 11:
                            Paint mode11Paint = new Paint();
                            // Nine copies with no later adjustment; their placement comes entirely
                            // from the parsed strings.
                            Matrix mode11Copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,466.51215,0.0,0.23976001,512.76,0.0,0.0,1.0");
                            Matrix mode11Copy2 = MatrixUtils.parseMatrix("0.23976001,0.0,435,0.0,0.23976001,482.76,0.0,0.0,1.0");
                            Matrix mode11Copy3 = MatrixUtils.parseMatrix("0.23976001,0.0,404,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix mode11Copy4 = MatrixUtils.parseMatrix("0.23976001,0.0,374,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix mode11Copy5 = MatrixUtils.parseMatrix("0.224,0.0,348.6844,0.0,0.224,483,0.0,0.0,1.0");
                            Matrix mode11Copy6 = MatrixUtils.parseMatrix("0.211,0.0,325,0.0,0.211,510.8946,0.0,0.0,1.0");
                            Matrix mode11Copy7 = MatrixUtils.parseMatrix("0.197,0.0,303.933075,0.0,0.197,537,0.0,0.0,1.0");
                            Matrix mode11Copy8 = MatrixUtils.parseMatrix("0.183,0.0,280,0.0,0.183,562,0.0,0.0,1.0");
                            Matrix mode11Copy9 = MatrixUtils.parseMatrix("0.171,0.0,261,0.0,0.171,585,0.0,0.0,1.0");

                            // Drawn from mode11Copy9 to mode11Copy1, so mode11Copy1 is on top.
                            canvas.drawBitmap(sourceBitmap, mode11Copy9, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy8, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy7, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy6, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy5, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy4, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy3, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy2, mode11Paint);
                            canvas.drawBitmap(sourceBitmap, mode11Copy1, mode11Paint);
                            break;
                        case 12:
                            Paint mode12Paint = new Paint();
                            // Same nine strings as mode 11, parsed again so the shifts below leave
                            // mode 11 unchanged.
                            Matrix mode12Copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,466.51215,0.0,0.23976001,512.76,0.0,0.0,1.0");
                            Matrix mode12Copy2 = MatrixUtils.parseMatrix("0.23976001,0.0,435,0.0,0.23976001,482.76,0.0,0.0,1.0");
                            Matrix mode12Copy3 = MatrixUtils.parseMatrix("0.23976001,0.0,404,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix mode12Copy4 = MatrixUtils.parseMatrix("0.23976001,0.0,374,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix mode12Copy5 = MatrixUtils.parseMatrix("0.224,0.0,348.6844,0.0,0.224,483,0.0,0.0,1.0");
                            Matrix mode12Copy6 = MatrixUtils.parseMatrix("0.211,0.0,325,0.0,0.211,510.8946,0.0,0.0,1.0");
                            Matrix mode12Copy7 = MatrixUtils.parseMatrix("0.197,0.0,303.933075,0.0,0.197,537,0.0,0.0,1.0");
                            Matrix mode12Copy8 = MatrixUtils.parseMatrix("0.183,0.0,280,0.0,0.183,562,0.0,0.0,1.0");
                            Matrix mode12Copy9 = MatrixUtils.parseMatrix("0.171,0.0,261,0.0,0.171,585,0.0,0.0,1.0");

                            // Same nine matrices as mode 11, shifted right by 400 for mode12Copy9 down
                            // to 44 for mode12Copy2; mode12Copy1 moves 18 left.
                            mode12Copy9.postTranslate(400,0);
                            // After the shifts, mode12Copy9 and mode12Copy1 sit 418 pixels further
                            // apart than in mode 11 (400 right plus 18 left).
                            mode12Copy8.postTranslate(355,0);
                            mode12Copy7.postTranslate(303,0);
                            mode12Copy6.postTranslate(252,0);
                            mode12Copy5.postTranslate(196,0);
                            mode12Copy4.postTranslate(136,0);
                            mode12Copy3.postTranslate(106,0);
                            mode12Copy2.postTranslate(44,0);
                            mode12Copy1.postTranslate(-18,0);

                            // Same back-to-front order as mode 11, with mode12Copy1 on top.
                            canvas.drawBitmap(sourceBitmap, mode12Copy9, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy8, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy7, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy6, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy5, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy4, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy3, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy2, mode12Paint);
                            canvas.drawBitmap(sourceBitmap, mode12Copy1, mode12Paint);
                            break;
                        case 13:
                            Paint mode13Paint = new Paint();
                            // Five copies with no later adjustment.
                            Matrix mode13Copy1 = MatrixUtils.parseMatrix("0.1994298,0.0,21.954857,0.0,0.1994298,492.42505,0.0,0.0,1.0");
                            Matrix mode13Copy2 = MatrixUtils.parseMatrix("0.23976001,0.0,234.76001,0.0,0.23976001,485.76,0.0,0.0,1.0");
                            Matrix mode13Copy3 = MatrixUtils.parseMatrix("0.21116358,0.0,495.0019,0.0,0.21116358,483.55814,0.0,0.0,1.0");
                            Matrix mode13Copy4 = MatrixUtils.parseMatrix("0.13527659,0.0,159.00174,0.0,0.13527659,511.0016,0.0,0.0,1.0");
                            Matrix mode13Copy5 = MatrixUtils.parseMatrix("0.13444148,0.0,404.4193,0.0,0.13444148,508.83636,0.0,0.0,1.0");

                            // The order is 5, 4, 3, 1, 2, so mode13Copy2, not mode13Copy1, is
                            // drawn last and covers the others where they overlap.
                            canvas.drawBitmap(sourceBitmap, mode13Copy5, mode13Paint);
                            canvas.drawBitmap(sourceBitmap, mode13Copy4, mode13Paint);
                            canvas.drawBitmap(sourceBitmap, mode13Copy3, mode13Paint);
                            canvas.drawBitmap(sourceBitmap, mode13Copy1, mode13Paint);
                            canvas.drawBitmap(sourceBitmap, mode13Copy2, mode13Paint);
                            break;
                        case 14:
                            Paint mode14Paint = new Paint();
                            // Nine copies placed directly by their strings, with no shifts or
                            // flips.
                            Matrix mode14Copy1 = MatrixUtils.parseMatrix("0.16178426,0.0,6.7478986,0.0,0.16178426,530.74805,0.0,0.0,1.0");
                            Matrix mode14Copy2 = MatrixUtils.parseMatrix("0.14309666,0.0,48,0.0,0.14309666,541,0.0,0.0,1.0");
                            Matrix mode14Copy3 = MatrixUtils.parseMatrix("0.126,0.0,86,0.0,0.126,550,0.0,0.0,1.0");
                            Matrix mode14Copy4 = MatrixUtils.parseMatrix("0.11,0.0,119,0.0,0.11,559,0.0,0.0,1.0");
                            Matrix mode14Copy5 = MatrixUtils.parseMatrix("0.097,0.0,147,0.0,0.097,565,0.0,0.0,1.0");
                            Matrix mode14Copy6 = MatrixUtils.parseMatrix("0.085,0.0,170,0.0,0.085,571,0.0,0.0,1.0");
                            Matrix mode14Copy7 = MatrixUtils.parseMatrix("0.097,0.0,180,0.0,0.097,560,0.0,0.0,1.0");
                            Matrix mode14Copy8 = MatrixUtils.parseMatrix("0.097,0.0,198,0.0,0.097,549,0.0,0.0,1.0");
                            Matrix mode14Copy9 = MatrixUtils.parseMatrix("0.097,0.0,216,0.0,0.097,537,0.0,0.0,1.0");

                            // Drawn from mode14Copy9 to mode14Copy1, so mode14Copy1 ends on top.
                            canvas.drawBitmap(sourceBitmap, mode14Copy9, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy8, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy7, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy6, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy5, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy4, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy3, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy2, mode14Paint);
                            canvas.drawBitmap(sourceBitmap, mode14Copy1, mode14Paint);
                            break;
                        case 15:
                            Paint mode15Paint = new Paint();
                            // mode15Copy2B, 3B and 4B repeat the strings of copies 2, 3 and 4 and
                            // keep the parsed positions; mode15Copy1 has no duplicate.
                            Matrix mode15Copy1 = MatrixUtils.parseMatrix("0.21151201,0.0,253.88403,0.0,0.21151201,506.88394,0.0,0.0,1.0");
                            Matrix mode15Copy2 = MatrixUtils.parseMatrix("0.185,0.0,298.0456,0.0,0.185,520,0.0,0.0,1.0");
                            Matrix mode15Copy3 = MatrixUtils.parseMatrix("0.16214589,0.0,336.56705,0.0,0.16214589,531.56714,0.0,0.0,1.0");
                            Matrix mode15Copy4 = MatrixUtils.parseMatrix("0.14436407,0.0,369.258,0.0,0.14436407,540.95807,0.0,0.0,1.0");
                            Matrix mode15Copy2B = MatrixUtils.parseMatrix("0.185,0.0,298.0456,0.0,0.185,520,0.0,0.0,1.0");
                            Matrix mode15Copy3B = MatrixUtils.parseMatrix("0.16214589,0.0,336.56705,0.0,0.16214589,531.56714,0.0,0.0,1.0");
                            Matrix mode15Copy4B = MatrixUtils.parseMatrix("0.14436407,0.0,369.258,0.0,0.14436407,540.95807,0.0,0.0,1.0");

                            // Shifts grow by 62, then 54, then 48 pixels: 62, 116 and 164 to the
                            // left for copies 2, 3 and 4.
                            mode15Copy2.postTranslate(-62,0);
                            mode15Copy3.postTranslate(-116,0);
                            mode15Copy4.postTranslate(-164,0);

                            // The left-shifted copies go down first, then the unshifted B copies
                            // over them, then mode15Copy1 over everything. This is the reverse of
                            // mode 8, where the shifted copies are drawn above their unshifted
                            // duplicates.
                            canvas.drawBitmap(sourceBitmap, mode15Copy4, mode15Paint);
                            canvas.drawBitmap(sourceBitmap, mode15Copy3, mode15Paint);
                            canvas.drawBitmap(sourceBitmap, mode15Copy2, mode15Paint);
                            canvas.drawBitmap(sourceBitmap, mode15Copy4B, mode15Paint);
                            canvas.drawBitmap(sourceBitmap, mode15Copy3B, mode15Paint);
                            canvas.drawBitmap(sourceBitmap, mode15Copy2B, mode15Paint);
                            canvas.drawBitmap(sourceBitmap, mode15Copy1, mode15Paint);
                            break;
                        case 16:
                            Paint mode16Paint = new Paint();
                            // Five equal-valued pairs. The CopyK ones are drawn as parsed; the
                            // MirrorK ones are flipped about their own mapped centres and then
                            // moved left.
                            Matrix mode16Copy1 = MatrixUtils.parseMatrix("0.2,0.0,356.1371,0.0,0.2,555.1372,0.0,0.0,1.0");
                            Matrix mode16Mirror1 = MatrixUtils.parseMatrix("0.2,0.0,356.1371,0.0,0.2,555.1372,0.0,0.0,1.0");

                            Matrix mode16Mirror2 = MatrixUtils.parseMatrix("0.164,0.0,414,0.0,0.164,580,0.0,0.0,1.0");
                            Matrix mode16Copy2 = MatrixUtils.parseMatrix("0.164,0.0,414,0.0,0.164,580,0.0,0.0,1.0");
                            Matrix mode16Mirror3 = MatrixUtils.parseMatrix("0.134,0.0,462,0.0,0.134,600,0.0,0.0,1.0");
                            Matrix mode16Copy3 = MatrixUtils.parseMatrix("0.134,0.0,462,0.0,0.134,600,0.0,0.0,1.0");
                            Matrix mode16Mirror4 = MatrixUtils.parseMatrix("0.118,0.0,497,0.0,0.118,592,0.0,0.0,1.0");
                            Matrix mode16Copy4 = MatrixUtils.parseMatrix("0.118,0.0,497,0.0,0.118,592,0.0,0.0,1.0");
                            Matrix mode16Mirror5 = MatrixUtils.parseMatrix("0.118,0.0,534,0.0,0.118,570,0.0,0.0,1.0");
                            Matrix mode16Copy5 = MatrixUtils.parseMatrix("0.118,0.0,534,0.0,0.118,570,0.0,0.0,1.0");

                            // Each mode16CopyK holds the same values as mode16MirrorK; the copies are drawn
                            // here unchanged before their partners are mirrored.
                            canvas.drawBitmap(sourceBitmap, mode16Copy5, mode16Paint);
                            // The unchanged copies go down first, from mode16Copy5 to mode16Copy1.
                            canvas.drawBitmap(sourceBitmap, mode16Copy4, mode16Paint);
                            canvas.drawBitmap(sourceBitmap, mode16Copy3, mode16Paint);
                            canvas.drawBitmap(sourceBitmap, mode16Copy2, mode16Paint);
                            canvas.drawBitmap(sourceBitmap, mode16Copy1, mode16Paint);

                            // Mirrored copies, shifted to the left
                            float centerA[] = new float[2];
                            // Same centre-mapping step as mode 9 and mirrorHorizontal: (500, 500)
                            // in the source becomes the pivot on the canvas before the flip.
                            centerA[0] = size/2;
                            centerA[1] = size/2;
                            // Each partner is flipped about its own centre and then shifted left,
                            // by 422 for mode16Mirror5 down to 150 for mode16Mirror1; the shift after the flip
                            // moves the copy without changing its orientation.
                            mode16Mirror5.mapPoints(centerA);
                            mode16Mirror5.postScale(-1, 1, centerA[0], centerA[1]);
                            // This translate comes after postScale, so it moves the flipped copy
                            // 422 pixels left without undoing the flip. The other mirrors move
                            // 348, 295, 230 and 150.
                            mode16Mirror5.postTranslate(-422,0);

                            float centerB[] = new float[2];
                            centerB[0] = size/2;
                            centerB[1] = size/2;
                            mode16Mirror4.mapPoints(centerB);
                            mode16Mirror4.postScale(-1, 1, centerB[0], centerB[1]);
                            mode16Mirror4.postTranslate(-348,0);

                            float centerC[] = new float[2];
                            centerC[0] = size/2;
                            centerC[1] = size/2;
                            mode16Mirror3.mapPoints(centerC);
                            mode16Mirror3.postScale(-1, 1, centerC[0], centerC[1]);
                            mode16Mirror3.postTranslate(-295,0);

                            float centerD[] = new float[2];
                            centerD[0] = size/2;
                            centerD[1] = size/2;
                            mode16Mirror2.mapPoints(centerD);
                            mode16Mirror2.postScale(-1, 1, centerD[0], centerD[1]);
                            mode16Mirror2.postTranslate(-230,0);

                            float centerE[] = new float[2];
                            centerE[0] = size/2;
                            centerE[1] = size/2;
                            mode16Mirror1.mapPoints(centerE);
                            mode16Mirror1.postScale(-1, 1, centerE[0], centerE[1]);
                            mode16Mirror1.postTranslate(-150,0);

                            // Mirrors are drawn after every unchanged copy, so they cover those
                            // copies where they overlap, and mode16Mirror1 sits on top.
                            canvas.drawBitmap(sourceBitmap, mode16Mirror5, mode16Paint);
                            canvas.drawBitmap(sourceBitmap, mode16Mirror4, mode16Paint);
                            canvas.drawBitmap(sourceBitmap, mode16Mirror3, mode16Paint);
                            canvas.drawBitmap(sourceBitmap, mode16Mirror2, mode16Paint);
                            canvas.drawBitmap(sourceBitmap, mode16Mirror1, mode16Paint);
                            break;
                        case 17:
                            Paint mode17Paint = new Paint();
                            // Six copies placed directly by their strings, with no later
                            // adjustment.
                            Matrix mode17Copy1 = MatrixUtils.parseMatrix("0.15133102,0.0,282.97443,0.0,0.15133102,534.9744,0.0,0.0,1.0");
                            Matrix mode17Copy2 = MatrixUtils.parseMatrix("0.1095786,0.0,400,0.0,0.1095786,552.3507,0.0,0.0,1.0");
                            Matrix mode17Copy3 = MatrixUtils.parseMatrix("0.09898012,0.0,250,0.0,0.09898012,563.14984,0.0,0.0,1.0");
                            Matrix mode17Copy4 = MatrixUtils.parseMatrix("0.102010965,0.0,460,0.0,0.102010965,561.6347,0.0,0.0,1.0");
                            Matrix mode17Copy5 = MatrixUtils.parseMatrix("0.078475885,0.0,210,0.0,0.078475885,573.402,0.0,0.0,1.0");
                            Matrix mode17Copy6 = MatrixUtils.parseMatrix("0.0694296,0.0,372,0.0,0.0694296,577.9251,0.0,0.0,1.0");

                            // Drawn from mode17Copy6 to mode17Copy1, so mode17Copy1 is on top.
                            canvas.drawBitmap(sourceBitmap, mode17Copy6, mode17Paint);
                            canvas.drawBitmap(sourceBitmap, mode17Copy5, mode17Paint);
                            canvas.drawBitmap(sourceBitmap, mode17Copy4, mode17Paint);
                            canvas.drawBitmap(sourceBitmap, mode17Copy3, mode17Paint);
                            canvas.drawBitmap(sourceBitmap, mode17Copy2, mode17Paint);
                            canvas.drawBitmap(sourceBitmap, mode17Copy1, mode17Paint);

                            break;
                        case 18:
                            Paint mode18Paint = new Paint();
                            // Seven copies placed directly by their strings, with no later
                            // adjustment.
                            Matrix mode18Copy1 = MatrixUtils.parseMatrix("0.15133102,0.0,282.97443,0.0,0.15133102,534.9744,0.0,0.0,1.0");
                            Matrix mode18Copy2 = MatrixUtils.parseMatrix("0.10957861,0.0,410,0.0,0.10957861,552.3507,0.0,0.0,1.0");
                            Matrix mode18Copy3 = MatrixUtils.parseMatrix("0.09898013,0.0,210,0.0,0.09898013,563.14984,0.0,0.0,1.0");
                            Matrix mode18Copy4 = MatrixUtils.parseMatrix("0.063466884,0.0,500,0.0,0.063466884,562.90674,0.0,0.0,1.0");
                            Matrix mode18Copy5 = MatrixUtils.parseMatrix("0.07063138,0.0,150,0.0,0.07063138,577.32416,0.0,0.0,1.0");
                            Matrix mode18Copy6 = MatrixUtils.parseMatrix("0.049169454,0.0,370,0.0,0.049169454,564.4154,0.0,0.0,1.0");
                            Matrix mode18Copy7 = MatrixUtils.parseMatrix("0.040694596,0.0,300,0.0,0.040694596,568.2926,0.0,0.0,1.0");

                            // Drawn from mode18Copy7 to mode18Copy1, so mode18Copy1 is on top.
                            canvas.drawBitmap(sourceBitmap, mode18Copy7, mode18Paint);
                            canvas.drawBitmap(sourceBitmap, mode18Copy6, mode18Paint);
                            canvas.drawBitmap(sourceBitmap, mode18Copy5, mode18Paint);
                            canvas.drawBitmap(sourceBitmap, mode18Copy4, mode18Paint);
                            canvas.drawBitmap(sourceBitmap, mode18Copy3, mode18Paint);
                            canvas.drawBitmap(sourceBitmap, mode18Copy2, mode18Paint);
                            canvas.drawBitmap(sourceBitmap, mode18Copy1, mode18Paint);

                            break;
                        case 19:
                            Paint mode19Paint = new Paint();
                            // Same pairing scheme as mode 16, with different strings and smaller
                            // left shifts after the flip.
                            Matrix mode19Copy1 = MatrixUtils.parseMatrix("0.115005895,0.0,356.1371,0.0,0.115005895,555.1372,0.0,0.0,1.0");
                            Matrix mode19Mirror1 = MatrixUtils.parseMatrix("0.115005895,0.0,356.1371,0.0,0.115005895,555.1372,0.0,0.0,1.0");
                            Matrix mode19Mirror2 = MatrixUtils.parseMatrix("0.102020226,0.0,386,0.0,0.102020226,562,0.0,0.0,1.0");
                            Matrix mode19Copy2 = MatrixUtils.parseMatrix("0.102020226,0.0,386,0.0,0.102020226,562,0.0,0.0,1.0");
                            Matrix mode19Mirror3 = MatrixUtils.parseMatrix("0.09054968,0.0,413,0.0,0.09054968,568,0.0,0.0,1.0");
                            Matrix mode19Copy3 = MatrixUtils.parseMatrix("0.09054968,0.0,413,0.0,0.09054968,568,0.0,0.0,1.0");
                            Matrix mode19Mirror4 = MatrixUtils.parseMatrix("0.08145863,0.0,435,0.0,0.08145863,573,0.0,0.0,1.0");
                            Matrix mode19Copy4 = MatrixUtils.parseMatrix("0.08145863,0.0,435,0.0,0.08145863,573,0.0,0.0,1.0");
                            Matrix mode19Mirror5 = MatrixUtils.parseMatrix("0.07181136,0.0,456,0.0,0.07181136,578,0.0,0.0,1.0");
                            Matrix mode19Copy5 = MatrixUtils.parseMatrix("0.07181136,0.0,456,0.0,0.07181136,578,0.0,0.0,1.0");

                            // mode19Copy5, mode19Copy4, mode19Copy3, mode19Copy2 and mode19Copy1 are drawn unchanged;
                            // their equal-valued partners below are mirrored and shifted left by
                            // 234 down to 80.
                            canvas.drawBitmap(sourceBitmap, mode19Copy5, mode19Paint);
                            // The unchanged copies go down first, so every mirrored copy drawn
                            // later covers them where they overlap.
                            canvas.drawBitmap(sourceBitmap, mode19Copy4, mode19Paint);
                            canvas.drawBitmap(sourceBitmap, mode19Copy3, mode19Paint);
                            canvas.drawBitmap(sourceBitmap, mode19Copy2, mode19Paint);
                            canvas.drawBitmap(sourceBitmap, mode19Copy1, mode19Paint);

                            // Mirrored copies, shifted to the left
                            float mode19Center5[] = new float[2];
                            // Maps the source centre (500, 500) through mode19Mirror5, flips about
                            // that point, then shifts left. Because the shift comes after the
                            // flip, it moves the copy without mirroring it back.
                            mode19Center5[0] = size/2;
                            mode19Center5[1] = size/2;
                            mode19Mirror5.mapPoints(mode19Center5);
                            mode19Mirror5.postScale(-1, 1, mode19Center5[0], mode19Center5[1]);
                            mode19Mirror5.postTranslate(-234,0);

                            float mode19Center4[] = new float[2];
                            mode19Center4[0] = size/2;
                            mode19Center4[1] = size/2;
                            mode19Mirror4.mapPoints(mode19Center4);
                            mode19Mirror4.postScale(-1, 1, mode19Center4[0], mode19Center4[1]);
                            mode19Mirror4.postTranslate(-203,0);

                            float mode19Center3[] = new float[2];
                            mode19Center3[0] = size/2;
                            mode19Center3[1] = size/2;
                            mode19Mirror3.mapPoints(mode19Center3);
                            mode19Mirror3.postScale(-1, 1, mode19Center3[0], mode19Center3[1]);
                            mode19Mirror3.postTranslate(-168,0);

                            float mode19Center2[] = new float[2];
                            mode19Center2[0] = size/2;
                            mode19Center2[1] = size/2;
                            mode19Mirror2.mapPoints(mode19Center2);
                            mode19Mirror2.postScale(-1, 1, mode19Center2[0], mode19Center2[1]);
                            mode19Mirror2.postTranslate(-126,0);

                            float mode19Center1[] = new float[2];
                            mode19Center1[0] = size/2;
                            mode19Center1[1] = size/2;
                            mode19Mirror1.mapPoints(mode19Center1);
                            mode19Mirror1.postScale(-1, 1, mode19Center1[0], mode19Center1[1]);
                            mode19Mirror1.postTranslate(-80,0);

                            // Drawn from mode19Mirror5 to mode19Mirror1, so the least-shifted
                            // mirror ends on top.
                            canvas.drawBitmap(sourceBitmap, mode19Mirror5, mode19Paint);
                            canvas.drawBitmap(sourceBitmap, mode19Mirror4, mode19Paint);
                            canvas.drawBitmap(sourceBitmap, mode19Mirror3, mode19Paint);
                            canvas.drawBitmap(sourceBitmap, mode19Mirror2, mode19Paint);
                            canvas.drawBitmap(sourceBitmap, mode19Mirror1, mode19Paint);

                            break;

                        case 20:
                            Paint mode20Paint = new Paint();
                            // mode20Copy6 parses the same string as mode20Copy1. Only its later
                            // shift of 443 separates the two.
                            Matrix mode20Copy1 = MatrixUtils.parseMatrix("0.3,0.0,54.92931,0.0,0.3,438.03723,0.0,0.0,1.0");
                            Matrix mode20Copy2 = MatrixUtils.parseMatrix("0.25,0.0,157,0.0,0.25,568.7587,0.0,0.0,1.0");
                            Matrix mode20Copy3 = MatrixUtils.parseMatrix("0.2,0.0,246,0.0,0.2,678,0.0,0.0,1.0");
                            Matrix mode20Copy4 = MatrixUtils.parseMatrix("0.2,0.0,259,0.0,0.2,678,0.0,0.0,1.0");
                            Matrix mode20Copy5 = MatrixUtils.parseMatrix("0.25,0.0,171.75882,0.0,0.25,568.7587,0.0,0.0,1.0");
                            Matrix mode20Copy6 = MatrixUtils.parseMatrix("0.3,0.0,54.92931,0.0,0.3,438.03723,0.0,0.0,1.0");

                            // mode20Copy4 and mode20Copy5 move right by 150 and 275; mode20Copy6 repeats mode20Copy1 and
                            // moves right by 443. mode20Copy1 and mode20Copy6 are drawn last and cover the
                            // rest.
                            mode20Copy4.postTranslate(150,0);
                            // A point that mode20Copy5 first placed at canvas x 200 ends at x 475
                            // after this shift.
                            mode20Copy5.postTranslate(275,0);
                            mode20Copy6.postTranslate(443,0);

                            // Order is 3, 4, 5, 2, 1, 6, so mode20Copy2 covers copies 3, 4 and 5,
                            // and is in turn covered by mode20Copy1 and mode20Copy6.
                            canvas.drawBitmap(sourceBitmap, mode20Copy3, mode20Paint);
                            canvas.drawBitmap(sourceBitmap, mode20Copy4, mode20Paint);
                            canvas.drawBitmap(sourceBitmap, mode20Copy5, mode20Paint);
                            canvas.drawBitmap(sourceBitmap, mode20Copy2, mode20Paint);
                            canvas.drawBitmap(sourceBitmap, mode20Copy1, mode20Paint);
                            canvas.drawBitmap(sourceBitmap, mode20Copy6, mode20Paint);

                            break;

                        case 21:
                            Paint mode21Paint = new Paint();
                            Matrix mode21Copy1 = MatrixUtils.parseMatrix("0.23976001,0.0,239.76001,0.0,0.23976001,492.76,0.0,0.0,1.0");
                            Matrix mode21Copy2 = MatrixUtils.parseMatrix("0.23797292,-0.029219396,251.26318,0.029219396,0.23797292,469.0439,0.0,0.0,1.0");
                            Matrix mode21Copy3 = MatrixUtils.parseMatrix("0.22383541,-0.08592237,354.18375,0.08592237,0.22383541,445.76086,0.0,0.0,1.0");
                            Matrix mode21Copy4 = MatrixUtils.parseMatrix("0.1781764,-0.16043077,480.26132,0.16043077,0.1781764,450.83078,0.0,0.0,1.0");
                            Matrix mode21Copy5 = MatrixUtils.parseMatrix("0.23797292,0.0580032,152.31929,-0.0580032,0.23263817,521.8226,0.0,0.0,1.0");
                            Matrix mode21Copy6 = MatrixUtils.parseMatrix("0.22383541,0.11256052,75.51204,-0.11256052,0.21169557,579.4236,0.0,0.0,1.0");
                            Matrix mode21Copy7 = MatrixUtils.parseMatrix("0.1781764,0.18094923,84.51709,-0.18094923,0.15729676,651.4663,0.0,0.0,1.0");

                            // mode21Copy2 is only shifted, 14 right and 13 down, and gets no
                            // rotation.
                            mode21Copy2.postTranslate( 14,13);
                            mode21Copy3.postTranslate(-20,25);

                            // The pivot (500, 1000) is the bottom centre of the source, mapped
                            // after the postTranslate so the rotation keeps that point of the
                            // shifted copy fixed. With y growing downward, a negative angle turns
                            // counter-clockwise on screen: -10 degrees here, -25 for mode21Copy4.
                            float mode21Pivot3[] = new float[2];
                            mode21Pivot3[0] = size/2;
                            mode21Pivot3[1] = size;
                            mode21Copy3.mapPoints(mode21Pivot3);
                            // postRotate turns about the pivot using y-down coordinates. For
                            // example, a point 100 pixels to the right of the pivot moves to about
                            // 98.5 right and 17.4 up, since cos 10° is about 0.985 and sin 10°
                            // about 0.174.
                            mode21Copy3.postRotate(-10, mode21Pivot3[0],mode21Pivot3[1]);

                            // Shifted 50 left and 30 down before its pivot is mapped, so the
                            // rotation below turns about the shifted bottom centre.
                            mode21Copy4.postTranslate(-50,30);
                            float mode21Pivot4[] = new float[2];
                            mode21Pivot4[0] = size/2;
                            mode21Pivot4[1] = size;
                            mode21Copy4.mapPoints(mode21Pivot4);
                            mode21Copy4.postRotate(-25, mode21Pivot4[0],mode21Pivot4[1]);

                            mode21Copy5.postTranslate(33,23);
                            float mode21Pivot5[] = new float[2];
                            // mode21Copy5, mode21Copy6 and mode21Copy7 pivot on their bottom-right corner (1000,
                            // 1000), again mapped after their shift, and turn clockwise by 7, 12
                            // and 26 degrees.
                            mode21Pivot5[0] = size;
                            // Mapping (1000, 1000) after the translate gives the shifted copy's
                            // bottom-right corner on the canvas; the positive angle below then
                            // turns the copy about that corner.
                            mode21Pivot5[1] = size;
                            mode21Copy5.mapPoints(mode21Pivot5);
                            mode21Copy5.postRotate(7, mode21Pivot5[0],mode21Pivot5[1]);

                            mode21Copy6.postTranslate(75,25);
                            float mode21Pivot6[] = new float[2];
                            mode21Pivot6[0] = size;
                            mode21Pivot6[1] = size;
                            mode21Copy6.mapPoints(mode21Pivot6);
                            mode21Copy6.postRotate(12, mode21Pivot6[0],mode21Pivot6[1]);

                            mode21Copy7.postTranslate(42,66);
                            float mode21Pivot7[] = new float[2];
                            mode21Pivot7[0] = size;
                            mode21Pivot7[1] = size;
                            mode21Copy7.mapPoints(mode21Pivot7);
                            mode21Copy7.postRotate(26, mode21Pivot7[0],mode21Pivot7[1]);

                            // The six rotated or shifted copies go down first and mode21Copy1 last, so
                            // mode21Copy1 covers all of them.
                            canvas.drawBitmap(sourceBitmap, mode21Copy7, mode21Paint);
                            // The clockwise-turned copies 7, 6 and 5 are drawn before the
                            // counter-clockwise ones, 4 and 3, then the merely shifted
                            // mode21Copy2.
                            canvas.drawBitmap(sourceBitmap, mode21Copy6, mode21Paint);
                            canvas.drawBitmap(sourceBitmap, mode21Copy5, mode21Paint);
                            canvas.drawBitmap(sourceBitmap, mode21Copy4, mode21Paint);
                            canvas.drawBitmap(sourceBitmap, mode21Copy3, mode21Paint);
                            canvas.drawBitmap(sourceBitmap, mode21Copy2, mode21Paint);

                            mode21Paint.setAlpha(255);
                            canvas.drawBitmap(sourceBitmap, mode21Copy1, mode21Paint);
                            break;

                        default:
                            // Unknown mode: leave the current result untouched
                            return;
                    }

                    // Only reached from the numbered cases, which all break to here. The default
                    // branch returns before this point, so it leaves result, matrix and the
                    // listener untouched.
                    Bitmap cropped = cropToContent(canvasBitmap);
                    result = cropped;
                    // Built from the cropped size and the display size, and it discards any zoom
                    // or pan the user had applied to the previous result.
                    matrix = MatrixUtils.getFitMatrix(cropped, screenWidth, screenHeight);
                    // Schedules onDraw, which paints the new result through the new matrix.
                    invalidate();
                    callback.onRenderFinish();
                    // The listener receives the same object that getBitmap now returns.
                    if(listener != null)
                        listener.onBitmapReady(result);
                }
            }, 100);
    }

    /**
     * Post-concatenation applies the offset after the current zoom, so it is in view pixels. At 2×
     * zoom, a 30-pixel drag still moves the image 30 pixels on screen.
     */
    private void translate(float x, float y) {
        matrix.postTranslate(x,y);
        invalidate();
    }
    /**
     * The parameter named matrix shadows the field, so only the matrix passed in is changed, never
     * the view transform. The source centre (500, 500) is mapped onto the canvas, and the copy is
     * flipped left to right about that point. If the centre lands at x 300, a canvas point at x
     * 250 moves to 350.
     */
    private void mirrorHorizontal(Matrix matrix) {
        float[] center = new float[2];
        center[0] = size/2;
        center[1] = size/2;
        matrix.mapPoints(center);
        matrix.postScale(-1, 1, center[0], center[1]);
    }
    // Method to crop a bitmap around the content of the canvas
    public Bitmap cropToContent(Bitmap bitmap) {

        // Variables to store the boundaries of the content
        int minX = bitmap.getWidth();
        // Sentinels: the minimums start at the bitmap's width and height and the maximums at -1. A
        // bitmap with no visible pixel therefore keeps max below min, which the check after the
        // loop detects.
        int minY = bitmap.getHeight();
        int maxX = -1;
        int maxY = -1;

        // Loop through each pixel in the bitmap
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Row-major scan over every pixel. Its cost grows with width times height, 2,000,000
            // getPixel calls for the 2000×1000 canvas.
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // getPixel returns a packed ARGB int with alpha in the top byte. The right shift
                // is signed and drags the sign bit down, so & 0xff is needed to get 0 to 255.
                int alpha = (pixel >> 24) & 0xff;

                // If the pixel is not fully transparent, update the boundaries
                if (alpha > 0) {
                    // Any alpha above zero counts, even a faint one, and the bounds are inclusive
                    // pixel indices.
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }

        // Check if the canvas has non-transparent content
        if (maxX < minX || maxY < minY) {
            // Returned when no pixel has alpha above zero. Otherwise the size is max - min + 1 on
            // each axis: visible pixels only at x 10 to 19 on row 5 give a 10×1 crop starting at
            // (10, 5).
            return null;
        }

        // Create a cropped bitmap based on the boundaries of the content
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }


    /**
     * Returns result as it stands: null before the first completed render, otherwise the latest
     * crop.
     */
    public Bitmap getBitmap()
    {
        return result;
    }

    /**
     * Returns the last value passed to setMode, or 21 if none, even if that value selects the
     * default branch and produced no image.
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * Draws only after a render has set result. The matrix check passes from construction on,
     * since the field is never set to null.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null && result != null) {
            // setMatrix replaces the view canvas's current transform with the pan/zoom matrix, so
            // the bitmap drawn at (0, 0) below appears wherever that matrix maps the origin.
            canvas.setMatrix(matrix);

            canvas.drawBitmap(result, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true below claims the whole gesture stream,
        // which keeps the move and up events arriving after the first touch down.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // This update runs after the detectors have handled the same event, so onScale reads the
        // midpoint stored from the previous two-pointer event. Moving it above the detector calls
        // would change which event's midpoint is used.
        if (event.getPointerCount() == 2) {
            // Update the focus point for scaling
            focusX = (event.getX(0) + event.getX(1)) / 2;
            focusY = (event.getY(0) + event.getY(1)) / 2;
        }
        return true;
    }



    /**
     * Stores the mode without checking its range and always queues a render, so calling it again
     * with the same value renders that layout again.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        redraw();
    }


    /**
     * getScaleFactor is the change in finger span since the previous scale event, and postScale
     * compounds these changes. Two events with factors 1.1 and 1.2 leave the image 1.32 times its
     * earlier size, pivoting about focusX and focusY.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            invalidate();
            return true;
        }
    }

    /**
     * Only scrolling changes the view; a double tap returns the base class result and moves
     * nothing.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        /**
         * distanceX and distanceY are the previous position minus the current one, so negating
         * them gives the finger's motion. A 30-pixel drag to the right reports distanceX = -30 and
         * translates the image 30 pixels right.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Handle scroll gesture (distanceX and distanceY are the distances travelled on the X/Y axis)
            translate(-distanceX, -distanceY);
            return true;
        }
    }
}
