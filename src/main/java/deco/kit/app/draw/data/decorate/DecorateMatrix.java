package deco.kit.app.draw.data.decorate;

import android.graphics.Matrix;

/** A decoration's transform. */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix() {
        super();
    }

    public DecorateMatrix(Matrix src) {
        super(src);
    }
}
