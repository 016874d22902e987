package deco.kit.app.draw.data.decorate;

import android.graphics.Matrix;

/** A decoration's matrix. */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix() {
    }

    public DecorateMatrix(Matrix src) {
        super(src);
    }
}
