/*
 * A mutable pair with no logic; both fields stay null until a caller assigns them.
 */
package f.a.ads;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/** A filter and the image it shows as its thumbnail. */
public class ImageHolder {
    public Bitmap bitmap;
    public Filter filter;
}
