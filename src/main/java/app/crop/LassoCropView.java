/*
 * Collects touch points into a freehand outline, shown as a dashed smoothed preview. The outline
 * closes when the finger comes back within a few pixels of the start, or when it lifts after more
 * than 12 points. applyCrop then masks the source bitmap with the filled outline, cuts the masked
 * area to its bounding rectangle and notifies the CropListener. After that, touches only move a
 * target point, and onDraw draws imageCount+1 copies of the cutout stepping from its original spot
 * to centre on that point, fading with distance. reset returns to drawing mode, and renderToBitmap
 * draws the result without the outline.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import app.editor.util.PaintDefaults;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user trace a closed outline over the image, cuts out the enclosed area
 * and then draws fading copies of it towards the touch point.
 */
public class LassoCropView
  extends View
  implements View.OnTouchListener
{
  /**
   * Number of steps between the cutout and the touch point; onDraw divides by it, so it must stay
   * at least 1.
   */
  public int imageCount = 5;
  public int color = PaintDefaults.strokeColor;
  /**
   * Bounding box of the closed outline in view coordinates. It is null until applyCrop runs, and
   * cropRect refers to the same object.
   */
  public Rect cropBounds;
  public Paint previewPaint;
  public DashPathEffect dashEffect = PaintDefaults.createDashEffect();
  public Bitmap sourceBitmap;
  public Path lassoPath;
  public Paint outlinePaint;
  public List<Point> points;
  public Bitmap croppedBitmap;
  /**
   * View-sized bitmap holding the source pixels inside the outline, with everything else
   * transparent.
   */
  public Bitmap maskBitmap;
  public Point firstPoint = null;
  public Point lastPoint = null;
  public float cropLeft;
  public float cropTop;
  public Rect cropRect;
  /**
   * Becomes false once an outline closes, so no further points are added until reset.
   */
  public boolean acceptingPoints = true;
  public CropListener listener;
  public Matrix matrix = new Matrix();
  public Paint bitmapPaint = new Paint();
  public boolean hasFirstPoint = false;
  /**
   * Target point for the copies. Both start at 0, so until the first touch after a crop the
   * farthest copy is centred on the top-left corner.
   */
  public float touchX;
  public float touchY;
  public boolean cropped = false;
  /**
   * Set by renderToBitmap to leave out the dashed outline; it stays set until reset.
   */
  public boolean showingResult = false;
  public boolean finished = false;
  
  public LassoCropView(Context context, Bitmap bitmap, CropListener cropListener)
  {
    super(context);
    sourceBitmap = bitmap;
    listener = cropListener;
    initPaints();
  }
  
  public final void initPaints()
  {
    setFocusable(true);
    setFocusableInTouchMode(true);
    previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    previewPaint.setStyle(Paint.Style.STROKE);
    previewPaint.setPathEffect(dashEffect);
    previewPaint.setStrokeWidth(5.0F);
    previewPaint.setColor(color);
    outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setPathEffect(dashEffect);
    outlinePaint.setStrokeWidth(5.0F);
    outlinePaint.setColor(color);
    outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    outlinePaint.setStrokeCap(Paint.Cap.ROUND);
    points = new ArrayList();
    hasFirstPoint = false;
    setOnTouchListener(this);
  }
  
  public void applyCrop()
  {
    // The mask matches the view size rather than the bitmap size, so touch coordinates line up
    // with the source drawn at 0,0.
    maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), sourceBitmap.getConfig());
    Canvas canvas = new Canvas(maskBitmap);
    Path path = new Path();
    if (lassoPath == null) {
      lassoPath = new Path();
    }
    lassoPath.reset();
    int i = 0;
    for (;;)
    {
      if (i >= points.size()) {
        break;
      }
      if (i == 0) {
        // Both paths start with moveTo at the first point, so the fill and the drawn stroke begin
        // there.
        path.moveTo(points.get(0).x, points.get(0).y);
        lassoPath.moveTo(points.get(0).x, points.get(0).y);
      } else {
        path.lineTo(points.get(i).x, points.get(i).y);
        lassoPath.lineTo(points.get(i).x, points.get(i).y);
      }
      i += 1;
    }
    // Fill the traced shape, then keep only the source pixels inside it
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    canvas.drawPath(path, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
    // The region clips the path to the mask's size, so its bounds stay inside the bitmap and can
    // serve directly as the sub-rectangle for createBitmap.
    Region region = new Region();
    region.setPath(path, new Region(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()));
    cropBounds = region.getBounds();
    cropLeft = cropBounds.left;
    cropTop = cropBounds.top;
    cropRect = cropBounds;
    croppedBitmap = Bitmap.createBitmap(maskBitmap, (int)cropLeft, (int)cropTop, cropBounds.width(), cropBounds.height());
    cropped = true;
    finished = true;
    invalidate();
    if (listener != null) {
      listener.onCropReady();
    }
  }
  
  public void setImageCount(int count)
  {
    imageCount = count;
    invalidate();
  }
  
  /**
   * points is cleared before the new list is created, so a caller still holding the old list from
   * getPointsList sees it emptied. croppedBitmap is kept, but with cropped false onDraw no longer
   * uses it.
   */
  public void reset()
  {
    points.clear();
    previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    previewPaint.setStyle(Paint.Style.STROKE);
    previewPaint.setPathEffect(dashEffect);
    previewPaint.setStrokeWidth(5.0F);
    previewPaint.setColor(color);
    points = new ArrayList();
    hasFirstPoint = false;
    cropped = false;
    showingResult = false;
    finished = false;
    lassoPath = null;
    acceptingPoints = true;
    invalidate();
  }
  
  public boolean isFinished()
  {
    return finished;
  }
  
  public Bitmap renderToBitmap()
  {
    showingResult = true;
    invalidate();
    // draw runs onDraw synchronously on this canvas, which has the source bitmap's size, so copies
    // placed beyond it are clipped.
    Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    draw(new Canvas(bitmap));
    return bitmap;
  }
  
  /**
   * Valid only after a crop, because cropBounds is null before applyCrop runs.
   */
  public int getBoundLeft()
  {
    return cropBounds.left;
  }
  
  public int getBoundTop()
  {
    return cropBounds.top;
  }
  
  public Bitmap getCroppedBitmap()
  {
    return croppedBitmap;
  }
  
  /**
   * Returns the same list object as getPointsList; the cast holds because initPaints and reset
   * both create points as an ArrayList.
   */
  public ArrayList<Point> getListPoint()
  {
    return (ArrayList)points;
  }
  
  public Path getPath()
  {
    return lassoPath;
  }
  
  public List<Point> getPointsList()
  {
    return points;
  }
  
  @Override
  public void onDraw(Canvas canvas)
  {
    if ((sourceBitmap != null) && (!sourceBitmap.isRecycled())) {
      canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
    }
    if (cropped)
    {
      matrix.reset();
      matrix.setTranslate(cropLeft, cropTop);
      canvas.drawBitmap(croppedBitmap, matrix, bitmapPaint);
      // Half the cutout's size, used so the farthest copy is centred on the touch point.
      float halfWidth = (cropRect.right - cropLeft) / 2.0F;
      float halfHeight = (cropRect.bottom - cropTop) / 2.0F;
      // Copies step from the crop position towards the touch point, fading as they go
      int i = imageCount;
      while (i >= 0)
      {
        bitmapPaint.reset();
        matrix.reset();
        // With imageCount 5, i from 5 down to 0 gives alpha 0 (raised to 25), then 51, 102, 153,
        // 204 and 255. The copy at the touch point is faintest, and the one at the crop position
        // is opaque and drawn last, on top.
        int alpha = (100 - i * 100 / imageCount) * 255 / 100;
        if (alpha == 0) {
          alpha = 25;
        }
        bitmapPaint.setAlpha(alpha);
        float stepX = (touchX - halfWidth - cropLeft) / imageCount;
        float stepY = (touchY - halfHeight - cropTop) / imageCount;
        // When i equals imageCount, this lands at touchX minus halfWidth, centring that copy on
        // the touch; when i is 0, it is the original crop position.
        matrix.setTranslate(cropLeft + stepX * i, cropTop + stepY * i);
        canvas.drawBitmap(croppedBitmap, matrix, bitmapPaint);
        i -= 1;
      }
      if (showingResult) {
        return;
      }
      canvas.drawPath(lassoPath, outlinePaint);
      return;
    }
    boolean first = true;
    Path path = new Path();
    // Walks every second point. An even index with a following point becomes a quadratic curve
    // ending at that next point, and a trailing even index becomes a straight line. With 5 points:
    // moveTo 0, quadTo 2 to 3, lineTo 4.
    for (int i = 0; i < points.size(); i += 2)
    {
      Point point = points.get(i);
      if (first)
      {
        path.moveTo(point.x, point.y);
        first = false;
      }
      else if (i < points.size() - 1)
      {
        Point next = points.get(i + 1);
        path.quadTo(point.x, point.y, next.x, next.y);
      }
      else
      {
        lastPoint = points.get(i);
        path.lineTo(point.x, point.y);
      }
    }
    canvas.drawPath(path, previewPaint);
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Every event, including down, move and up, adds one point while the outline is open.
    Point point = new Point();
    point.x = ((int)event.getX());
    point.y = ((int)event.getY());
    if (cropped)
    {
      touchX = event.getX();
      touchY = event.getY();
      invalidate();
      return true;
    }
    if (acceptingPoints)
    {
      // The closing point is the start point itself, not the touch point, so the path ends exactly
      // where it began; firstPoint is set only after the first point is added.
      if ((hasFirstPoint) && (isNearStart(firstPoint, point)))
      {
        points.add(firstPoint);
        acceptingPoints = false;
        applyCrop();
      }
      else
      {
        points.add(point);
      }
      if (!hasFirstPoint)
      {
        firstPoint = point;
        hasFirstPoint = true;
      }
    }
    invalidate();
    // On lift, close a long enough outline back to its start
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      // If the finger lifts with 12 or fewer points, the outline stays open and the next touch
      // continues it.
      lastPoint = point;
      // Outlines already closed by isNearStart have acceptingPoints false and are
      // skipped here.
      if ((acceptingPoints) && (points.size() > 12) && (!isNearStart(firstPoint, lastPoint)))
      {
        acceptingPoints = false;
        points.add(firstPoint);
        applyCrop();
      }
    }
    return true;
  }
  
  public void setCroppedBitmap(Bitmap bitmap)
  {
    // Only the bitmap changes; cropLeft, cropTop and cropRect keep the old bounds, so the
    // placement and halfWidth stay as before.
    croppedBitmap = bitmap;
    invalidate();
  }
  
  // True when the start point lies within 3px of the current point and enough points were drawn
  public final boolean isNearStart(Point start, Point current)
  {
    // The comparison is strict, so each coordinate may differ by at most 2 pixels: start 100,100
    // matches 102,98 but not 103,100. The size check runs before the new point is added.
    int x = current.x;
    int y = current.y;
    if ((x - 3 < start.x) && (start.x < x + 3) && (y - 3 < start.y) && (start.y < y + 3))
    {
      return points.size() >= 10;
    }
    return false;
  }
  
  /**
   * Implemented by CropFragment, which shows its footer and eraser button when notified.
   */
  public interface CropListener
  {
    void onCropReady();
  }
}
