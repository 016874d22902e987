/*
 * Maps Paint's alignment to the codes 0, 1 and 2; LEFT, and any value not listed, gives 0.
 */
package lib.common.text.style.font.helper;

import android.graphics.Paint;

public class TextAlignUtils {
    /** 0 left, 1 center, 2 right. */
    public static int getAlignMode(Paint paint) {
        switch (paint.getTextAlign()) {
            case CENTER:
                return 1;
            case RIGHT:
                return 2;
            default:
                return 0;
        }
    }
}
