/*
 * Shared outline settings: a colour field and a factory for a new dash effect on each call.
 */
package app.editor.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/** The look of the outlines the editor tools draw over a photo. */
public class PaintDefaults {
    /** The outline colour: white, seen on dark and on bright photos alike. */
    public static int strokeColor = Color.WHITE;

    /** A dashed line of 10 px dashes and 10 px gaps. */
    public static DashPathEffect createDashEffect() {
        // Phase 0 makes each line start with a full dash.
        return new DashPathEffect(new float[]{10.0F, 10.0F}, 0.0F);
    }
}
