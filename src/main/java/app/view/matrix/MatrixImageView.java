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
 * A View that draws several transformed copies of one source bitmap into an offscreen canvas
 * according to mode, crops the canvas to its non-transparent area and shows the crop with pinch
 * zoom and drag pan.
 */
public class MatrixImageView extends View {
    private Bitmap sourceBitmap;
    private Bitmap canvasBitmap;
    private Matrix matrix;
    private Bitmap result;
    private final AdManager callback;
    private BitmapListener listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Canvas canvas;
    private int screenWidth,screenHeight;
    /**
     * getMode reports 21 before any render; nothing is drawn until setMode.
     */
    private int mode = 21;

    /**
     * Midpoint of the last two-finger touch in view pixels, the pivot for pinch scaling.
     */
    private float focusX = 0, focusY = 0;

    /**
     * The source is size×size and the canvas 2·size×size, but the pivots and postTranslate amounts
     * in redraw are absolute pixel values that do not follow a change of size.
     */
    private int size = 1000;

    public void setListener(BitmapListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called on the UI thread with each finished render; the bitmap is null when the crop found no
     * content.
     */
    public interface BitmapListener
    {
        void onBitmapReady(Bitmap bitmap);

    }

    public MatrixImageView(Context context, Bitmap bitmap, AdManager callback) {
        super(context);
        this.callback = callback;
        // The offscreen canvas is twice as wide as tall, 2000×1000 with size 1000, so copies can
        // spread sideways; every postTranslate in redraw is in these pixels. It is ARGB_8888 like
        // sourceBitmap, since cropToContent trims by alpha.
        canvasBitmap = Bitmap.createBitmap(2*size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        matrix = new Matrix();

        // Every copy is drawn from this size×size ARGB_8888 bitmap, never from the input, so the
        // parsed matrices in redraw always work on the same source size whatever the input's size.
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

        int w = size;
        int h = size;
        // Create a square bitmap to hold the resized image
        Bitmap sB = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the resized image
        Canvas tC = new Canvas(sB);

        // Set up the transformation matrix for resizing the bitmap
        Matrix tM = MatrixUtils.getFitMatrix(input, w, h);

        // Draw the resized bitmap onto the square bitmap
        tC.drawBitmap(input, tM, null);

        return sB;
    }

    private void redraw()
    {
        callback.onRenderStart();
            // The render runs on the UI thread 100 ms after onRenderStart, which gives anything
            // onRenderStart changes on screen a chance to draw before the pixel scan in
            // cropToContent holds the thread. If the view is not attached yet, the runnable waits
            // until it is.
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Make the bitmap transparent before drawing new content
                    canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    // The CLEAR above sets every pixel of the shared offscreen canvas to alpha 0;
                    // cropToContent measures the bounds of all non-transparent pixels, so without
                    // it copies left from the previous mode would widen the crop. These five
                    // matrices are shared by several cases and stay null in the rest; every case
                    // parses fresh values, so nothing carries over between renders.
                    Matrix alte = null;
                    Matrix neu = null;
                    Matrix dort = null;
                    Matrix neun = null;
                    Matrix sechs = null;
                    // The runnable reads mode when it runs, not when it was posted, so two quick
                    // setMode calls both render the later mode and do the work twice. Every case
                    // draws its farthest copy first and the one meant to sit in front last,
                    // because each drawBitmap paints over what is already there; reordering the
                    // draws changes which copies cover which.
                    switch (mode) {
                        case 1:
                            Paint paint3 = new Paint();
                            Matrix matrix3 = MatrixUtils.parseMatrix("0.2828782,0.0,33.20094,0.0,0.2828782,467.20114,0.0,0.0,1.0");
                            Matrix matrix4 = MatrixUtils.parseMatrix("0.24976001,0.0,90.76001,0.0,0.24976001,483.76,0.0,0.0,1.0");
                            Matrix matrix5 = MatrixUtils.parseMatrix("0.2174231,0.0,143.92847,0.0,0.2174231,499.9284,0.0,0.0,1.0");
                            Matrix matrix6 = MatrixUtils.parseMatrix("0.1887894,0.0,191.2453,0.0,0.1887894,515.2451,0.0,0.0,1.0");
                            Matrix matrix7 = MatrixUtils.parseMatrix("0.16469481,0.0,230.29254,0.0,0.16469481,528.2927,0.0,0.0,1.0");
                            Matrix matrix8 = MatrixUtils.parseMatrix("0.1349379,0.0,270.393,0.0,0.1349379,544.8931,0.0,0.0,1.0");

                            // Drawn from matrix8 to matrix3, so matrix3 ends on top.
                            canvas.drawBitmap(sourceBitmap, matrix8, paint3);
                            canvas.drawBitmap(sourceBitmap, matrix7, paint3);
                            canvas.drawBitmap(sourceBitmap, matrix6, paint3);
                            canvas.drawBitmap(sourceBitmap, matrix5, paint3);
                            canvas.drawBitmap(sourceBitmap, matrix4, paint3);
                            canvas.drawBitmap(sourceBitmap, matrix3, paint3);

                            break;
                        case 2:
                            Paint paint1 = new Paint();
                            alte = MatrixUtils.parseMatrix("0.2828782,0.0,33.20094,0.0,0.2828782,467.20114,0.0,0.0,1.0");
                            neu = MatrixUtils.parseMatrix("0.24976001,0.0,90.76001,0.0,0.24976001,483.76,0.0,0.0,1.0");
                            dort = MatrixUtils.parseMatrix("0.2174231,0.0,143.92847,0.0,0.2174231,499.9284,0.0,0.0,1.0");
                            neun = MatrixUtils.parseMatrix("0.1887894,0.0,191.2453,0.0,0.1887894,515.2451,0.0,0.0,1.0");
                            sechs = MatrixUtils.parseMatrix("0.16469481,0.0,230.29254,0.0,0.16469481,528.2927,0.0,0.0,1.0");
                            Matrix zehn = MatrixUtils.parseMatrix("0.1349379,0.0,270.393,0.0,0.1349379,544.8931,0.0,0.0,1.0");

                            // Same six matrices as mode 1, each pushed right by its own amount,
                            // from 600 for alte down to 275 for zehn, so the copies drawn nearer
                            // the front move further.
                            alte.postTranslate(600,0);
                            neu.postTranslate(518,0);
                            dort.postTranslate(444,0);
                            neun.postTranslate(380,0);
                            sechs.postTranslate(325,0);
                            zehn.postTranslate(275,0);

                            canvas.drawBitmap(sourceBitmap, zehn, paint1);
                            canvas.drawBitmap(sourceBitmap, sechs, paint1);
                            canvas.drawBitmap(sourceBitmap, neun, paint1);
                            canvas.drawBitmap(sourceBitmap, dort, paint1);
                            canvas.drawBitmap(sourceBitmap, neu, paint1);
                            canvas.drawBitmap(sourceBitmap, alte, paint1);

                            break;
                        case 3:
                            Paint paint14 = new Paint();
                            Matrix matrix31 = MatrixUtils.parseMatrix("0.2828782,0.0,73.20093,0.0,0.2828782,465,0.0,0.0,1.0");
                            Matrix matrix32 = MatrixUtils.parseMatrix("0.26595738,0.0,103.6613,0.0,0.26595738,465,0.0,0.0,1.0");
                            Matrix matrix33 = MatrixUtils.parseMatrix("0.24976001,0.0,131.76001,0.0,0.24976001,465,0.0,0.0,1.0");
                            Matrix matrix34 = MatrixUtils.parseMatrix("0.23505438,0.0,158.6128,0.0,0.23505438,465,0.0,0.0,1.0");
                            Matrix matrix35 = MatrixUtils.parseMatrix("0.22012123,0.0,185.07944,0.0,0.22012123,465,0.0,0.0,1.0");
                            Matrix matrix36 = MatrixUtils.parseMatrix("0.20732876,0.0,208.4755,0.0,0.20732876,465,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, matrix36, paint14);
                            canvas.drawBitmap(sourceBitmap, matrix35, paint14);
                            canvas.drawBitmap(sourceBitmap, matrix34, paint14);
                            canvas.drawBitmap(sourceBitmap, matrix33, paint14);
                            canvas.drawBitmap(sourceBitmap, matrix32, paint14);
                            canvas.drawBitmap(sourceBitmap, matrix31, paint14);

                            break;
                        case 4:
                            Paint paint2 = new Paint();

                            alte = MatrixUtils.parseMatrix("0.2828782,0.0,73.20093,0.0,0.2828782,465,0.0,0.0,1.0");
                            neu = MatrixUtils.parseMatrix("0.26595738,0.0,103.6613,0.0,0.26595738,465,0.0,0.0,1.0");
                            dort = MatrixUtils.parseMatrix("0.24976001,0.0,131.76001,0.0,0.24976001,465,0.0,0.0,1.0");
                            neun = MatrixUtils.parseMatrix("0.23505438,0.0,158.6128,0.0,0.23505438,465,0.0,0.0,1.0");
                            sechs = MatrixUtils.parseMatrix("0.22012123,0.0,185.07944,0.0,0.22012123,465,0.0,0.0,1.0");
                            Matrix sechse = MatrixUtils.parseMatrix("0.20732876,0.0,208.4755,0.0,0.20732876,465,0.0,0.0,1.0");

                            // Same six matrices as mode 3, pushed right from 600 for alte down to
                            // 401 for sechse.
                            alte.postTranslate(600,0);
                            neu.postTranslate(556,0);
                            dort.postTranslate(515,0);
                            neun.postTranslate(475,0);
                            sechs.postTranslate(436,0);
                            sechse.postTranslate(401,0);

                            canvas.drawBitmap(sourceBitmap, sechse, paint2);
                            canvas.drawBitmap(sourceBitmap, sechs, paint2);
                            canvas.drawBitmap(sourceBitmap, neun, paint2);
                            canvas.drawBitmap(sourceBitmap, dort, paint2);
                            canvas.drawBitmap(sourceBitmap, neu, paint2);
                            canvas.drawBitmap(sourceBitmap, alte, paint2);

                            break;
                        case 5:
                            Paint paintt = new Paint();

                            Matrix first = MatrixUtils.parseMatrix("0.23976001,0.0,480,0.0,0.23976001,472,0.0,0.0,1.0");
                            Matrix second = MatrixUtils.parseMatrix("0.21,0.0,430,0.0,0.21,487,0.0,0.0,1.0");
                            Matrix third = MatrixUtils.parseMatrix("0.184,0.0,373,0.0,0.184,500,0.0,0.0,1.0");
                            Matrix fourth = MatrixUtils.parseMatrix("0.163,0.0,330,0.0,0.163,511,0.0,0.0,1.0");

                            // first to fourth move left by 330, 230, 130 and 50.
                            fourth.postTranslate(-50,0);
                            third.postTranslate(-130,0);
                            second.postTranslate(-230,0);
                            first.postTranslate(-330,0);

                            // These repeat the parsed values above (sec matches first, thrid
                            // second, forth third, fifth fourth); they stay in place or move right
                            // and are all drawn before the left-shifted set, which covers them.
                            Matrix sixth = MatrixUtils.parseMatrix("0.124,0.0,373,0.0,0.124,531,0.0,0.0,1.0");
                            Matrix fifth = MatrixUtils.parseMatrix("0.163,0.0,330,0.0,0.163,511,0.0,0.0,1.0");
                            Matrix forth = MatrixUtils.parseMatrix("0.184,0.0,373,0.0,0.184,500,0.0,0.0,1.0");
                            Matrix thrid = MatrixUtils.parseMatrix("0.21,0.0,430,0.0,0.21,487,0.0,0.0,1.0");
                            Matrix sec = MatrixUtils.parseMatrix("0.23976001,0.0,480,0.0,0.23976001,472,0.0,0.0,1.0");

                            forth.postTranslate(70,0);
                            fifth.postTranslate(97,0);
                            thrid.postTranslate(30,0);

                            canvas.drawBitmap(sourceBitmap, sixth, paintt);
                            canvas.drawBitmap(sourceBitmap, fifth, paintt);
                            canvas.drawBitmap(sourceBitmap, forth, paintt);
                            canvas.drawBitmap(sourceBitmap, thrid, paintt);
                            canvas.drawBitmap(sourceBitmap, sec, paintt);
                            canvas.drawBitmap(sourceBitmap, fourth, paintt);
                            canvas.drawBitmap(sourceBitmap, third, paintt);
                            canvas.drawBitmap(sourceBitmap, second, paintt);
                            canvas.drawBitmap(sourceBitmap, first, paintt);
                            break;
                        case 6:
                            // Each draw gets its own new Paint; alte is drawn last and covers neu
                            // and dort.
                            alte = MatrixUtils.parseMatrix("0.23976001,0.0,5.76001,0.0,0.23976001,476,0.0,0.0,1.0");
                            neu = MatrixUtils.parseMatrix("0.15396817,0.0,180.24185,0.0,0.15396817,476,0.0,0.0,1.0");
                            dort = MatrixUtils.parseMatrix("0.101038486,0.0,315.1208,0.0,0.101038486,476,0.0,0.0,1.0");
                            canvas.drawBitmap(sourceBitmap, neu, new Paint());
                            canvas.drawBitmap(sourceBitmap, dort, new Paint());
                            canvas.drawBitmap(sourceBitmap, alte, new Paint());
                            break;
                        case 7:
                            alte = MatrixUtils.parseMatrix("0.23976001,0.0,315.76,0.0,0.23976001,476,0.0,0.0,1.0");
                            neu = MatrixUtils.parseMatrix("0.15396817,0.0,180.24185,0.0,0.15396817,476,0.0,0.0,1.0");
                            dort = MatrixUtils.parseMatrix("0.101038486,0.0,5.1207886,0.0,0.101038486,476,0.0,0.0,1.0");
                            canvas.drawBitmap(sourceBitmap, neu, new Paint());
                            canvas.drawBitmap(sourceBitmap, dort, new Paint());
                            canvas.drawBitmap(sourceBitmap, alte, new Paint());
                            break;
                        case 8:
                            Paint paint6 = new Paint();
                            Matrix zwei = MatrixUtils.parseMatrix("0.3,0.0,291.7479,0.0,0.3,538,0.0,0.0,1.0");
                            Matrix drei = MatrixUtils.parseMatrix("0.3,0.0,330.15186,0.0,0.3,500,0.0,0.0,1.0");
                            Matrix pone = MatrixUtils.parseMatrix("0.3,0.0,368,0.0,0.3,462,0.0,0.0,1.0");
                            Matrix fün = MatrixUtils.parseMatrix("0.3,0.0,405,0.0,0.3,425,0.0,0.0,1.0");

                            // drei, pone and fün move left by 75, 150 and 225; the B copies keep
                            // the parsed positions and are drawn first. zwei has no B copy and is
                            // drawn last, in front.
                            drei.postTranslate(-75,0);
                            pone.postTranslate(-150,0);
                            fün.postTranslate(-225,0);

                            // Untranslated copies drawn underneath
                            Matrix dreiB = MatrixUtils.parseMatrix("0.3,0.0,330.15186,0.0,0.3,500,0.0,0.0,1.0");
                            Matrix poneB = MatrixUtils.parseMatrix("0.3,0.0,368,0.0,0.3,462,0.0,0.0,1.0");
                            Matrix fünB = MatrixUtils.parseMatrix("0.3,0.0,405,0.0,0.3,425,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, fünB, paint6);
                            canvas.drawBitmap(sourceBitmap, poneB, paint6);
                            canvas.drawBitmap(sourceBitmap, dreiB, paint6);
                            canvas.drawBitmap(sourceBitmap, fün, paint6);
                            canvas.drawBitmap(sourceBitmap, pone, paint6);
                            canvas.drawBitmap(sourceBitmap, drei, paint6);
                            canvas.drawBitmap(sourceBitmap, zwei, paint6);
                            break;
                        case 9:
                            Paint paint4 = new Paint();
                            Matrix eins = MatrixUtils.parseMatrix("0.23976001,0.0,401.13843,0.0,0.23976001,479.76,0.0,0.0,1.0");
                            Matrix zWEI = MatrixUtils.parseMatrix("0.23976001,0.0,401.13843,0.0,0.23976001,479.76,0.0,0.0,1.0");
                            Matrix drEI = MatrixUtils.parseMatrix("0.21,0.0,453.97137,0.0,0.21,495.47156,0.0,0.0,1.0");
                            Matrix VIER = MatrixUtils.parseMatrix("0.17203461,0.0,502.12274,0.0,0.17203461,508.62244,0.0,0.0,1.0");
                            Matrix fünF = MatrixUtils.parseMatrix("0.21,0.0,453.97137,0.0,0.21,495.47156,0.0,0.0,1.0");
                            Matrix sechs1 = MatrixUtils.parseMatrix("0.17203461,0.0,502.12274,0.0,0.17203461,508.62244,0.0,0.0,1.0");

                            // zWEI, fünF and sechs1 carry the same values as eins, drEI and VIER;
                            // those three move left by 140, 216 and 274 while the others stay and
                            // are mirrored in place.
                            VIER.postTranslate(-274,0);
                            drEI.postTranslate(-216,0);
                            eins.postTranslate(-140,0);

                            // The centre (500, 500) of the 1000×1000 source is mapped through the
                            // copy's matrix to find where that centre lands on the canvas. Scaling
                            // by (-1, 1) about that point keeps the copy in place and turns it
                            // left to right; flipping about (500, 500) itself would instead throw
                            // it to the other side of x = 500, so a copy centred at x 850 would
                            // land at x 150.
                            float center[] = new float[2];
                            center[0] = size/2 ;
                            center[1] = size/2;
                            zWEI.mapPoints(center);
                            zWEI.postScale(-1, 1, center[0], center[1]);
                            float center1[] = new float[2];
                            center1[0] = size/2;
                            center1[1] = size/2;
                            fünF.mapPoints(center1);
                            fünF.postScale(-1, 1, center1[0], center1[1]);
                            float center2[] = new float[2];
                            center2[0] = size/2;
                            center2[1] = size/2;
                            sechs1.mapPoints(center2);
                            sechs1.postScale(-1, 1, center2[0], center2[1]);

                            canvas.drawBitmap(sourceBitmap, sechs1, paint4);
                            canvas.drawBitmap(sourceBitmap, fünF, paint4);
                            canvas.drawBitmap(sourceBitmap, zWEI, paint4);
                            canvas.drawBitmap(sourceBitmap, VIER, paint4);
                            canvas.drawBitmap(sourceBitmap, drEI, paint4);
                            canvas.drawBitmap(sourceBitmap, eins, paint4);
                            break;
                        case 10:
                            Paint paint5 = new Paint();

                            Matrix eins1 = MatrixUtils.parseMatrix("0.23976001,0.0,13,0.0,0.23976001,478.76,0.0,0.0,1.0");
                            Matrix zwei1 = MatrixUtils.parseMatrix("0.23976001,0.0,13,0.0,0.23976001,478.76,0.0,0.0,1.0");
                            Matrix drei1 = MatrixUtils.parseMatrix("0.21,0.0,62,0.0,0.21,494,0.0,0.0,1.0");
                            Matrix vier = MatrixUtils.parseMatrix("0.184,0.0,105,0.0,0.184,507,0.0,0.0,1.0");
                            Matrix fü1n = MatrixUtils.parseMatrix("0.184,0.0,105,0.0,0.184,507,0.0,0.0,1.0");
                            Matrix sechs2 = MatrixUtils.parseMatrix("0.21,0.0,62,0.0,0.21,494,0.0,0.0,1.0");

                            // fü1n, sechs2 and zwei1 share values with vier, drei1 and eins1; they
                            // are shifted right by 123, 182 and 250, then mirrored in place and
                            // drawn after the unmirrored three.
                            fü1n.postTranslate(123, 0);
                            sechs2.postTranslate(182, 0);
                            zwei1.postTranslate(250, 0);
                            mirrorHorizontal(fü1n);
                            mirrorHorizontal(sechs2);
                            mirrorHorizontal(zwei1);

                            canvas.drawBitmap(sourceBitmap, vier, paint5);
                            canvas.drawBitmap(sourceBitmap, drei1, paint5);
                            canvas.drawBitmap(sourceBitmap, eins1, paint5);

                            canvas.drawBitmap(sourceBitmap, fü1n, paint5);
                            canvas.drawBitmap(sourceBitmap, sechs2, paint5);
                            canvas.drawBitmap(sourceBitmap, zwei1, paint5);
                            break;
                        case 11:
                            Paint paint15 = new Paint();
                            Matrix EINS11 = MatrixUtils.parseMatrix("0.23976001,0.0,466.51215,0.0,0.23976001,512.76,0.0,0.0,1.0");
                            Matrix ZWEI11 = MatrixUtils.parseMatrix("0.23976001,0.0,435,0.0,0.23976001,482.76,0.0,0.0,1.0");
                            Matrix DREI11 = MatrixUtils.parseMatrix("0.23976001,0.0,404,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix VIER11 = MatrixUtils.parseMatrix("0.23976001,0.0,374,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix FUENF11 = MatrixUtils.parseMatrix("0.224,0.0,348.6844,0.0,0.224,483,0.0,0.0,1.0");
                            Matrix SECHS11 = MatrixUtils.parseMatrix("0.211,0.0,325,0.0,0.211,510.8946,0.0,0.0,1.0");
                            Matrix SIEBEN11 = MatrixUtils.parseMatrix("0.197,0.0,303.933075,0.0,0.197,537,0.0,0.0,1.0");
                            Matrix ACHT11 = MatrixUtils.parseMatrix("0.183,0.0,280,0.0,0.183,562,0.0,0.0,1.0");
                            Matrix NEUN11 = MatrixUtils.parseMatrix("0.171,0.0,261,0.0,0.171,585,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, NEUN11, paint15);
                            canvas.drawBitmap(sourceBitmap, ACHT11, paint15);
                            canvas.drawBitmap(sourceBitmap, SIEBEN11, paint15);
                            canvas.drawBitmap(sourceBitmap, SECHS11, paint15);
                            canvas.drawBitmap(sourceBitmap, FUENF11, paint15);
                            canvas.drawBitmap(sourceBitmap, VIER11, paint15);
                            canvas.drawBitmap(sourceBitmap, DREI11, paint15);
                            canvas.drawBitmap(sourceBitmap, ZWEI11, paint15);
                            canvas.drawBitmap(sourceBitmap, EINS11, paint15);
                            break;
                        case 12:
                            Paint paint16 = new Paint();
                            Matrix EINS12 = MatrixUtils.parseMatrix("0.23976001,0.0,466.51215,0.0,0.23976001,512.76,0.0,0.0,1.0");
                            Matrix ZWEI12 = MatrixUtils.parseMatrix("0.23976001,0.0,435,0.0,0.23976001,482.76,0.0,0.0,1.0");
                            Matrix DREI12 = MatrixUtils.parseMatrix("0.23976001,0.0,404,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix VIER12 = MatrixUtils.parseMatrix("0.23976001,0.0,374,0.0,0.23976001,453,0.0,0.0,1.0");
                            Matrix FUENF12 = MatrixUtils.parseMatrix("0.224,0.0,348.6844,0.0,0.224,483,0.0,0.0,1.0");
                            Matrix SECHS12 = MatrixUtils.parseMatrix("0.211,0.0,325,0.0,0.211,510.8946,0.0,0.0,1.0");
                            Matrix SIEBEN12 = MatrixUtils.parseMatrix("0.197,0.0,303.933075,0.0,0.197,537,0.0,0.0,1.0");
                            Matrix ACHT12 = MatrixUtils.parseMatrix("0.183,0.0,280,0.0,0.183,562,0.0,0.0,1.0");
                            Matrix NEUN12 = MatrixUtils.parseMatrix("0.171,0.0,261,0.0,0.171,585,0.0,0.0,1.0");

                            // Same nine matrices as mode 11, shifted right by 400 for NEUN12 down
                            // to 44 for ZWEI12; EINS12 moves 18 left.
                            NEUN12.postTranslate(400,0);
                            ACHT12.postTranslate(355,0);
                            SIEBEN12.postTranslate(303,0);
                            SECHS12.postTranslate(252,0);
                            FUENF12.postTranslate(196,0);
                            VIER12.postTranslate(136,0);
                            DREI12.postTranslate(106,0);
                            ZWEI12.postTranslate(44,0);
                            EINS12.postTranslate(-18,0);

                            canvas.drawBitmap(sourceBitmap, NEUN12, paint16);
                            canvas.drawBitmap(sourceBitmap, ACHT12, paint16);
                            canvas.drawBitmap(sourceBitmap, SIEBEN12, paint16);
                            canvas.drawBitmap(sourceBitmap, SECHS12, paint16);
                            canvas.drawBitmap(sourceBitmap, FUENF12, paint16);
                            canvas.drawBitmap(sourceBitmap, VIER12, paint16);
                            canvas.drawBitmap(sourceBitmap, DREI12, paint16);
                            canvas.drawBitmap(sourceBitmap, ZWEI12, paint16);
                            canvas.drawBitmap(sourceBitmap, EINS12, paint16);
                            break;
                        case 13:
                            Paint paint17 = new Paint();
                            Matrix EINS13 = MatrixUtils.parseMatrix("0.1994298,0.0,21.954857,0.0,0.1994298,492.42505,0.0,0.0,1.0");
                            Matrix ZWEI13 = MatrixUtils.parseMatrix("0.23976001,0.0,234.76001,0.0,0.23976001,485.76,0.0,0.0,1.0");
                            Matrix DREI13 = MatrixUtils.parseMatrix("0.21116358,0.0,495.0019,0.0,0.21116358,483.55814,0.0,0.0,1.0");
                            Matrix VIER13 = MatrixUtils.parseMatrix("0.13527659,0.0,159.00174,0.0,0.13527659,511.0016,0.0,0.0,1.0");
                            Matrix FUENF13 = MatrixUtils.parseMatrix("0.13444148,0.0,404.4193,0.0,0.13444148,508.83636,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, FUENF13, paint17);
                            canvas.drawBitmap(sourceBitmap, VIER13, paint17);
                            canvas.drawBitmap(sourceBitmap, DREI13, paint17);
                            canvas.drawBitmap(sourceBitmap, EINS13, paint17);
                            canvas.drawBitmap(sourceBitmap, ZWEI13, paint17);
                            break;
                        case 14:
                            Paint paint18 = new Paint();
                            Matrix EINS14 = MatrixUtils.parseMatrix("0.16178426,0.0,6.7478986,0.0,0.16178426,530.74805,0.0,0.0,1.0");
                            Matrix ZWEI14 = MatrixUtils.parseMatrix("0.14309666,0.0,48,0.0,0.14309666,541,0.0,0.0,1.0");
                            Matrix DREI14 = MatrixUtils.parseMatrix("0.126,0.0,86,0.0,0.126,550,0.0,0.0,1.0");
                            Matrix VIER14 = MatrixUtils.parseMatrix("0.11,0.0,119,0.0,0.11,559,0.0,0.0,1.0");
                            Matrix FUENF14 = MatrixUtils.parseMatrix("0.097,0.0,147,0.0,0.097,565,0.0,0.0,1.0");
                            Matrix SECHS14 = MatrixUtils.parseMatrix("0.085,0.0,170,0.0,0.085,571,0.0,0.0,1.0");
                            Matrix SIEBEN14 = MatrixUtils.parseMatrix("0.097,0.0,180,0.0,0.097,560,0.0,0.0,1.0");
                            Matrix ACHT14 = MatrixUtils.parseMatrix("0.097,0.0,198,0.0,0.097,549,0.0,0.0,1.0");
                            Matrix NEUN14 = MatrixUtils.parseMatrix("0.097,0.0,216,0.0,0.097,537,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, NEUN14, paint18);
                            canvas.drawBitmap(sourceBitmap, ACHT14, paint18);
                            canvas.drawBitmap(sourceBitmap, SIEBEN14, paint18);
                            canvas.drawBitmap(sourceBitmap, SECHS14, paint18);
                            canvas.drawBitmap(sourceBitmap, FUENF14, paint18);
                            canvas.drawBitmap(sourceBitmap, VIER14, paint18);
                            canvas.drawBitmap(sourceBitmap, DREI14, paint18);
                            canvas.drawBitmap(sourceBitmap, ZWEI14, paint18);
                            canvas.drawBitmap(sourceBitmap, EINS14, paint18);
                            break;
                        case 15:
                            Paint paint7 = new Paint();
                            Matrix ZWEI = MatrixUtils.parseMatrix("0.21151201,0.0,253.88403,0.0,0.21151201,506.88394,0.0,0.0,1.0");
                            Matrix DREI = MatrixUtils.parseMatrix("0.185,0.0,298.0456,0.0,0.185,520,0.0,0.0,1.0");
                            Matrix VIER1 = MatrixUtils.parseMatrix("0.16214589,0.0,336.56705,0.0,0.16214589,531.56714,0.0,0.0,1.0");
                            Matrix FÜNF = MatrixUtils.parseMatrix("0.14436407,0.0,369.258,0.0,0.14436407,540.95807,0.0,0.0,1.0");
                            Matrix sechs3 = MatrixUtils.parseMatrix("0.185,0.0,298.0456,0.0,0.185,520,0.0,0.0,1.0");
                            Matrix zehn1 = MatrixUtils.parseMatrix("0.16214589,0.0,336.56705,0.0,0.16214589,531.56714,0.0,0.0,1.0");
                            Matrix dreizehn1 = MatrixUtils.parseMatrix("0.14436407,0.0,369.258,0.0,0.14436407,540.95807,0.0,0.0,1.0");

                            DREI.postTranslate(-62,0);
                            VIER1.postTranslate(-116,0);
                            FÜNF.postTranslate(-164,0);

                            canvas.drawBitmap(sourceBitmap, FÜNF, paint7);
                            canvas.drawBitmap(sourceBitmap, VIER1, paint7);
                            canvas.drawBitmap(sourceBitmap, DREI, paint7);
                            canvas.drawBitmap(sourceBitmap, dreizehn1, paint7);
                            canvas.drawBitmap(sourceBitmap, zehn1, paint7);
                            canvas.drawBitmap(sourceBitmap, sechs3, paint7);
                            canvas.drawBitmap(sourceBitmap, ZWEI, paint7);
                            break;
                        case 16:
                            Paint paint8 = new Paint();
                            Matrix pone1 = MatrixUtils.parseMatrix("0.2,0.0,356.1371,0.0,0.2,555.1372,0.0,0.0,1.0");
                            Matrix neun1 = MatrixUtils.parseMatrix("0.2,0.0,356.1371,0.0,0.2,555.1372,0.0,0.0,1.0");

                            Matrix sechs4 = MatrixUtils.parseMatrix("0.164,0.0,414,0.0,0.164,580,0.0,0.0,1.0");
                            Matrix dort1 = MatrixUtils.parseMatrix("0.164,0.0,414,0.0,0.164,580,0.0,0.0,1.0");
                            Matrix alte1 = MatrixUtils.parseMatrix("0.134,0.0,462,0.0,0.134,600,0.0,0.0,1.0");
                            Matrix zwei2 = MatrixUtils.parseMatrix("0.134,0.0,462,0.0,0.134,600,0.0,0.0,1.0");
                            Matrix scheiss = MatrixUtils.parseMatrix("0.118,0.0,497,0.0,0.118,592,0.0,0.0,1.0");
                            Matrix drei2 = MatrixUtils.parseMatrix("0.118,0.0,497,0.0,0.118,592,0.0,0.0,1.0");
                            Matrix vier1 = MatrixUtils.parseMatrix("0.118,0.0,534,0.0,0.118,570,0.0,0.0,1.0");
                            Matrix fü1n1 = MatrixUtils.parseMatrix("0.118,0.0,534,0.0,0.118,570,0.0,0.0,1.0");

                            // pone1 and neun1, dort1 and sechs4, zwei2 and alte1, drei2 and
                            // scheiss, fü1n1 and vier1 hold equal values; the first of each pair
                            // is drawn here unchanged before its partner is mirrored.
                            canvas.drawBitmap(sourceBitmap, fü1n1, paint8);
                            canvas.drawBitmap(sourceBitmap, drei2, paint8);
                            canvas.drawBitmap(sourceBitmap, zwei2, paint8);
                            canvas.drawBitmap(sourceBitmap, dort1, paint8);
                            canvas.drawBitmap(sourceBitmap, pone1, paint8);

                            // Mirrored copies, shifted to the left
                            float centerA[] = new float[2];
                            centerA[0] = size/2;
                            centerA[1] = size/2;
                            // Each partner is flipped about its own centre and then shifted left,
                            // by 422 for vier1 down to 150 for neun1; the shift after the flip
                            // moves the copy without changing its orientation.
                            vier1.mapPoints(centerA);
                            vier1.postScale(-1, 1, centerA[0], centerA[1]);
                            vier1.postTranslate(-422,0);

                            float centerB[] = new float[2];
                            centerB[0] = size/2;
                            centerB[1] = size/2;
                            scheiss.mapPoints(centerB);
                            scheiss.postScale(-1, 1, centerB[0], centerB[1]);
                            scheiss.postTranslate(-348,0);

                            float centerC[] = new float[2];
                            centerC[0] = size/2;
                            centerC[1] = size/2;
                            alte1.mapPoints(centerC);
                            alte1.postScale(-1, 1, centerC[0], centerC[1]);
                            alte1.postTranslate(-295,0);

                            float centerD[] = new float[2];
                            centerD[0] = size/2;
                            centerD[1] = size/2;
                            sechs4.mapPoints(centerD);
                            sechs4.postScale(-1, 1, centerD[0], centerD[1]);
                            sechs4.postTranslate(-230,0);

                            float centerE[] = new float[2];
                            centerE[0] = size/2;
                            centerE[1] = size/2;
                            neun1.mapPoints(centerE);
                            neun1.postScale(-1, 1, centerE[0], centerE[1]);
                            neun1.postTranslate(-150,0);

                            canvas.drawBitmap(sourceBitmap, vier1, paint8);
                            canvas.drawBitmap(sourceBitmap, scheiss, paint8);
                            canvas.drawBitmap(sourceBitmap, alte1, paint8);
                            canvas.drawBitmap(sourceBitmap, sechs4, paint8);
                            canvas.drawBitmap(sourceBitmap, neun1, paint8);
                            break;
                        case 17:
                            Paint paint9 = new Paint();
                            Matrix EINS5 = MatrixUtils.parseMatrix("0.15133102,0.0,282.97443,0.0,0.15133102,534.9744,0.0,0.0,1.0");
                            Matrix ZWEI4 = MatrixUtils.parseMatrix("0.1095786,0.0,400,0.0,0.1095786,552.3507,0.0,0.0,1.0");
                            Matrix DREI4 = MatrixUtils.parseMatrix("0.09898012,0.0,250,0.0,0.09898012,563.14984,0.0,0.0,1.0");
                            Matrix VIER4 = MatrixUtils.parseMatrix("0.102010965,0.0,460,0.0,0.102010965,561.6347,0.0,0.0,1.0");
                            Matrix FUENF4 = MatrixUtils.parseMatrix("0.078475885,0.0,210,0.0,0.078475885,573.402,0.0,0.0,1.0");
                            Matrix SECHS4 = MatrixUtils.parseMatrix("0.0694296,0.0,372,0.0,0.0694296,577.9251,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, SECHS4, paint9);
                            canvas.drawBitmap(sourceBitmap, FUENF4, paint9);
                            canvas.drawBitmap(sourceBitmap, VIER4, paint9);
                            canvas.drawBitmap(sourceBitmap, DREI4, paint9);
                            canvas.drawBitmap(sourceBitmap, ZWEI4, paint9);
                            canvas.drawBitmap(sourceBitmap, EINS5, paint9);

                            break;
                        case 18:
                            Paint paint10 = new Paint();
                            Matrix EINS6 = MatrixUtils.parseMatrix("0.15133102,0.0,282.97443,0.0,0.15133102,534.9744,0.0,0.0,1.0");
                            Matrix ZWEI6 = MatrixUtils.parseMatrix("0.10957861,0.0,410,0.0,0.10957861,552.3507,0.0,0.0,1.0");
                            Matrix DREI6 = MatrixUtils.parseMatrix("0.09898013,0.0,210,0.0,0.09898013,563.14984,0.0,0.0,1.0");
                            Matrix VIER6 = MatrixUtils.parseMatrix("0.063466884,0.0,500,0.0,0.063466884,562.90674,0.0,0.0,1.0");
                            Matrix FUENF6 = MatrixUtils.parseMatrix("0.07063138,0.0,150,0.0,0.07063138,577.32416,0.0,0.0,1.0");
                            Matrix SECHS6 = MatrixUtils.parseMatrix("0.049169454,0.0,370,0.0,0.049169454,564.4154,0.0,0.0,1.0");
                            Matrix SIEBEN6 = MatrixUtils.parseMatrix("0.040694596,0.0,300,0.0,0.040694596,568.2926,0.0,0.0,1.0");

                            canvas.drawBitmap(sourceBitmap, SIEBEN6, paint10);
                            canvas.drawBitmap(sourceBitmap, SECHS6, paint10);
                            canvas.drawBitmap(sourceBitmap, FUENF6, paint10);
                            canvas.drawBitmap(sourceBitmap, VIER6, paint10);
                            canvas.drawBitmap(sourceBitmap, DREI6, paint10);
                            canvas.drawBitmap(sourceBitmap, ZWEI6, paint10);
                            canvas.drawBitmap(sourceBitmap, EINS6, paint10);

                            break;
                        case 19:
                            Paint paint11 = new Paint();
                            Matrix EINS62 = MatrixUtils.parseMatrix("0.115005895,0.0,356.1371,0.0,0.115005895,555.1372,0.0,0.0,1.0");
                            Matrix ZWEI61 = MatrixUtils.parseMatrix("0.115005895,0.0,356.1371,0.0,0.115005895,555.1372,0.0,0.0,1.0");
                            Matrix DREI61 = MatrixUtils.parseMatrix("0.102020226,0.0,386,0.0,0.102020226,562,0.0,0.0,1.0");
                            Matrix VIER61 = MatrixUtils.parseMatrix("0.102020226,0.0,386,0.0,0.102020226,562,0.0,0.0,1.0");
                            Matrix FUENF61 = MatrixUtils.parseMatrix("0.09054968,0.0,413,0.0,0.09054968,568,0.0,0.0,1.0");
                            Matrix SECHS61 = MatrixUtils.parseMatrix("0.09054968,0.0,413,0.0,0.09054968,568,0.0,0.0,1.0");
                            Matrix SIEBEN61 = MatrixUtils.parseMatrix("0.08145863,0.0,435,0.0,0.08145863,573,0.0,0.0,1.0");
                            Matrix ACHT6 = MatrixUtils.parseMatrix("0.08145863,0.0,435,0.0,0.08145863,573,0.0,0.0,1.0");
                            Matrix NEUN6 = MatrixUtils.parseMatrix("0.07181136,0.0,456,0.0,0.07181136,578,0.0,0.0,1.0");
                            Matrix DREIZEHN61 = MatrixUtils.parseMatrix("0.07181136,0.0,456,0.0,0.07181136,578,0.0,0.0,1.0");

                            // DREIZEHN61, ACHT6, SECHS61, VIER61 and EINS62 are drawn unchanged;
                            // their equal-valued partners below are mirrored and shifted left by
                            // 234 down to 80.
                            canvas.drawBitmap(sourceBitmap, DREIZEHN61, paint11);
                            canvas.drawBitmap(sourceBitmap, ACHT6, paint11);
                            canvas.drawBitmap(sourceBitmap, SECHS61, paint11);
                            canvas.drawBitmap(sourceBitmap, VIER61, paint11);
                            canvas.drawBitmap(sourceBitmap, EINS62, paint11);

                            // Mirrored copies, shifted to the left
                            float ce[] = new float[2];
                            ce[0] = size/2;
                            ce[1] = size/2;
                            NEUN6.mapPoints(ce);
                            NEUN6.postScale(-1, 1, ce[0], ce[1]);
                            NEUN6.postTranslate(-234,0);

                            float cen22[] = new float[2];
                            cen22[0] = size/2;
                            cen22[1] = size/2;
                            SIEBEN61.mapPoints(cen22);
                            SIEBEN61.postScale(-1, 1, cen22[0], cen22[1]);
                            SIEBEN61.postTranslate(-203,0);

                            float cen23[] = new float[2];
                            cen23[0] = size/2;
                            cen23[1] = size/2;
                            FUENF61.mapPoints(cen23);
                            FUENF61.postScale(-1, 1, cen23[0], cen23[1]);
                            FUENF61.postTranslate(-168,0);

                            float cen24[] = new float[2];
                            cen24[0] = size/2;
                            cen24[1] = size/2;
                            DREI61.mapPoints(cen24);
                            DREI61.postScale(-1, 1, cen24[0], cen24[1]);
                            DREI61.postTranslate(-126,0);

                            float cen25[] = new float[2];
                            cen25[0] = size/2;
                            cen25[1] = size/2;
                            ZWEI61.mapPoints(cen25);
                            ZWEI61.postScale(-1, 1, cen25[0], cen25[1]);
                            ZWEI61.postTranslate(-80,0);

                            canvas.drawBitmap(sourceBitmap, NEUN6, paint11);
                            canvas.drawBitmap(sourceBitmap, SIEBEN61, paint11);
                            canvas.drawBitmap(sourceBitmap, FUENF61, paint11);
                            canvas.drawBitmap(sourceBitmap, DREI61, paint11);
                            canvas.drawBitmap(sourceBitmap, ZWEI61, paint11);

                            break;

                        case 20:
                            Paint paint12 = new Paint();
                            Matrix EINS7 = MatrixUtils.parseMatrix("0.3,0.0,54.92931,0.0,0.3,438.03723,0.0,0.0,1.0");
                            Matrix ZWEI7 = MatrixUtils.parseMatrix("0.25,0.0,157,0.0,0.25,568.7587,0.0,0.0,1.0");
                            Matrix DREI7 = MatrixUtils.parseMatrix("0.2,0.0,246,0.0,0.2,678,0.0,0.0,1.0");
                            Matrix VIER7 = MatrixUtils.parseMatrix("0.2,0.0,259,0.0,0.2,678,0.0,0.0,1.0");
                            Matrix FUENF7 = MatrixUtils.parseMatrix("0.25,0.0,171.75882,0.0,0.25,568.7587,0.0,0.0,1.0");
                            Matrix SECHS7 = MatrixUtils.parseMatrix("0.3,0.0,54.92931,0.0,0.3,438.03723,0.0,0.0,1.0");

                            // VIER7 and FUENF7 move right by 150 and 275; SECHS7 repeats EINS7 and
                            // moves right by 443. EINS7 and SECHS7 are drawn last and cover the
                            // rest.
                            VIER7.postTranslate(150,0);
                            FUENF7.postTranslate(275,0);
                            SECHS7.postTranslate(443,0);

                            canvas.drawBitmap(sourceBitmap, DREI7, paint12);
                            canvas.drawBitmap(sourceBitmap, VIER7, paint12);
                            canvas.drawBitmap(sourceBitmap, FUENF7, paint12);
                            canvas.drawBitmap(sourceBitmap, ZWEI7, paint12);
                            canvas.drawBitmap(sourceBitmap, EINS7, paint12);
                            canvas.drawBitmap(sourceBitmap, SECHS7, paint12);

                            break;

                        case 21:
                            Paint paint13 = new Paint();
                            Matrix EINS8 = MatrixUtils.parseMatrix("0.23976001,0.0,239.76001,0.0,0.23976001,492.76,0.0,0.0,1.0");
                            Matrix ZWEI8 = MatrixUtils.parseMatrix("0.23797292,-0.029219396,251.26318,0.029219396,0.23797292,469.0439,0.0,0.0,1.0");
                            Matrix DREI8 = MatrixUtils.parseMatrix("0.22383541,-0.08592237,354.18375,0.08592237,0.22383541,445.76086,0.0,0.0,1.0");
                            Matrix VIER8 = MatrixUtils.parseMatrix("0.1781764,-0.16043077,480.26132,0.16043077,0.1781764,450.83078,0.0,0.0,1.0");
                            Matrix FUENF8 = MatrixUtils.parseMatrix("0.23797292,0.0580032,152.31929,-0.0580032,0.23263817,521.8226,0.0,0.0,1.0");
                            Matrix SECHS8 = MatrixUtils.parseMatrix("0.22383541,0.11256052,75.51204,-0.11256052,0.21169557,579.4236,0.0,0.0,1.0");
                            Matrix SIEBEN8 = MatrixUtils.parseMatrix("0.1781764,0.18094923,84.51709,-0.18094923,0.15729676,651.4663,0.0,0.0,1.0");

                            ZWEI8.postTranslate( 14,13);
                            DREI8.postTranslate(-20,25);

                            // The pivot (500, 1000) is the bottom centre of the source, mapped
                            // after the postTranslate so the rotation keeps that point of the
                            // shifted copy fixed. With y growing downward, a negative angle turns
                            // counter-clockwise on screen: -10 degrees here, -25 for VIER8.
                            float ce2[] = new float[2];
                            ce2[0] = size/2;
                            ce2[1] = size;
                            DREI8.mapPoints(ce2);
                            DREI8.postRotate(-10, ce2[0],ce2[1]);

                            VIER8.postTranslate(-50,30);
                            float ce23[] = new float[2];
                            ce23[0] = size/2;
                            ce23[1] = size;
                            VIER8.mapPoints(ce23);
                            VIER8.postRotate(-25, ce23[0],ce23[1]);

                            FUENF8.postTranslate(33,23);
                            float ce234[] = new float[2];
                            // FUENF8, SECHS8 and SIEBEN8 pivot on their bottom-right corner (1000,
                            // 1000), again mapped after their shift, and turn clockwise by 7, 12
                            // and 26 degrees.
                            ce234[0] = size;
                            ce234[1] = size;
                            FUENF8.mapPoints(ce234);
                            FUENF8.postRotate(7, ce234[0],ce234[1]);

                            SECHS8.postTranslate(75,25);
                            float ce2345[] = new float[2];
                            ce2345[0] = size;
                            ce2345[1] = size;
                            SECHS8.mapPoints(ce2345);
                            SECHS8.postRotate(12, ce2345[0],ce2345[1]);

                            SIEBEN8.postTranslate(42,66);
                            float ce23456[] = new float[2];
                            ce23456[0] = size;
                            ce23456[1] = size;
                            SIEBEN8.mapPoints(ce23456);
                            SIEBEN8.postRotate(26, ce23456[0],ce23456[1]);

                            // The six rotated or shifted copies go down first and EINS8 last, so
                            // EINS8 covers all of them.
                            canvas.drawBitmap(sourceBitmap, SIEBEN8, paint13);
                            canvas.drawBitmap(sourceBitmap, SECHS8, paint13);
                            canvas.drawBitmap(sourceBitmap, FUENF8, paint13);
                            canvas.drawBitmap(sourceBitmap, VIER8, paint13);
                            canvas.drawBitmap(sourceBitmap, DREI8, paint13);
                            canvas.drawBitmap(sourceBitmap, ZWEI8, paint13);

                            paint13.setAlpha(255);
                            canvas.drawBitmap(sourceBitmap, EINS8, paint13);
                            break;

                        // For an unknown mode the runnable returns after clearing the canvas:
                        // result, matrix and the view stay as they were, and neither
                        // onRenderFinish nor the listener is called after the onRenderStart above.
                        default:
                            // Unknown mode: leave the current result untouched
                            return;
                    }

                    // cropToContent returns null when no canvas pixel has alpha above 0; result
                    // then becomes null, onDraw draws nothing and the listener is handed null.
                    Bitmap b = cropToContent(canvasBitmap);
                    result = b;
                    // A fresh fit matrix replaces the one the pinch and scroll gestures have been
                    // editing, so any zoom or pan the user applied is dropped each time a render
                    // finishes.
                    matrix = MatrixUtils.getFitMatrix(b, screenWidth, screenHeight);
                    invalidate();
                    callback.onRenderFinish();
                    if(listener != null)
                        listener.onBitmapReady(result);
                }
            }, 100);
    }

    /**
     * postTranslate applies the shift after any zoom already in matrix, so a pan moves the image
     * by the same view pixels whatever the current scale.
     */
    private void translate(float x, float y) {
        matrix.postTranslate(x,y);
        invalidate();
    }
    /**
     * Flips a copy left to right about the canvas point where the source centre (500, 500) lands.
     * The parameter hides the view's matrix field; only the passed matrix is changed. Called after
     * a postTranslate, the pivot follows the shifted copy, so it is mirrored where the shift put
     * it.
     */
    private void mirrorHorizontal(Matrix matrix) {
        float[] center = new float[2];
        // size/2 is integer division, 500 for size 1000.
        center[0] = size/2;
        center[1] = size/2;
        matrix.mapPoints(center);
        matrix.postScale(-1, 1, center[0], center[1]);
    }
    // Method to crop a bitmap around the content of the canvas
    public Bitmap cropToContent(Bitmap sourceBitmap) {

        // Variables to store the boundaries of the content
        int minX = sourceBitmap.getWidth();
        // The sourceBitmap used in this method is the parameter, which hides the field of the same
        // name; redraw passes canvasBitmap.
        int minY = sourceBitmap.getHeight();
        // The box starts empty, with the minimums at the far edges and the maximums at -1, so the
        // first visible pixel sets all four bounds and a canvas without one leaves maxX < minX.
        // Bounds are inclusive: minX 10 and maxX 19 give a crop width of 10.
        int maxX = -1;
        int maxY = -1;

        // Loop through each pixel in the bitmap
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            // Every pixel is read with getPixel, 2,000,000 calls for the 2000×1000 canvas, and
            // redraw runs this on the UI thread.
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                int pixel = sourceBitmap.getPixel(x, y);
                // getPixel returns ARGB in a signed int and >> sign-extends, so the mask is needed
                // to keep only the alpha byte: 0x80FF0000 >> 24 is 0xFFFFFF80, and & 0xff gives
                // 128.
                int alpha = (pixel >> 24) & 0xff;

                // If the pixel is not fully transparent, update the boundaries
                if (alpha > 0) {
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
            return null;
        }

        // Create a cropped bitmap based on the boundaries of the content
        Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);

        // Return the cropped bitmap
        return croppedBitmap;
    }


    /**
     * The last cropped render, or null before the first render or after one that found no content.
     */
    public Bitmap getBitmap()
    {
        return result;
    };

    public int getMode()
    {
        return mode;
    }

    /**
     * The Canvas parameter hides the offscreen canvas field; in this method canvas is the one the
     * view draws into.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing shows until a render completes; the constructor does not render, so the view
        // stays empty until setMode is called.
        if (matrix != null && result != null) {
            // setMatrix replaces the canvas transform with matrix, which holds the fit from the
            // last render plus the user's zoom and pan; result is drawn at its own (0, 0) and all
            // placement comes from matrix.
            canvas.setMatrix(matrix);

            canvas.drawBitmap(result, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // The focus is updated only with exactly two pointers, and after scaleDetector has handled
        // this event, so onScale pivots on the midpoint from the previous two-finger event. It
        // starts at (0, 0) and stays put with three or more fingers.
        if (event.getPointerCount() == 2) {
            // Update the focus point for scaling
            focusX = (event.getX(0) + event.getX(1)) / 2;
            focusY = (event.getY(0) + event.getY(1)) / 2;
        }
        // Returning true claims the stream from ACTION_DOWN on, which the view needs to receive
        // the moves and second pointer that follow.
        return true;
    }



    /**
     * Any int is accepted; values without a case reach the default branch of redraw.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        redraw();
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // getScaleFactor is the span ratio since the previous event, so factors compound: 1.1
            // then 1.1 gives 1.21. postScale applies it after the existing transform, in view
            // pixels about the focus.
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            invalidate();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        /**
         * distanceX and distanceY are the previous position minus the current one, so they are
         * negated to make the image follow the finger: a 30 px drag to the right gives distanceX
         * -30 and a translate of +30.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Handle scroll gesture (distanceX and distanceY are the distances travelled on the X/Y axis)
            translate(-distanceX, -distanceY);
            return true;
        }
    }
}
