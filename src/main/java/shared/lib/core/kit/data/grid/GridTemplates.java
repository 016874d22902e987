/*
 * Lists the collage layout codes for each photo count and splits a code into the cells of each row
 * or column. In every listed code the digits add up to the photo count, e.g. 212 for five photos.
 */
package shared.lib.core.kit.data.grid;

/**
 * The grid layouts offered for each photo count (index = count - 1). A code lists the cells per row
 * from top to bottom (21 = two cells over one); a negative code lists the cells per column from left
 * to right instead.
 */
public class GridTemplates {
    public static int[][] layouts = {
            {1},
            {2, -2},
            {3, -3, 21, 12, -21, -12},
            {22, 4, -4, 31, 13, -31, -13, 121},
            {32, 23, -32, -23, 212, -212, 311},
            {33, -33, 222, -222, 321, 123},
            {331, 133, 322, 223, -331, -322},
            {44, -44, 332, 233, 2222, -2222},
            {333, -333, 234, 432, 3321},
    };

    /** Cells per row (or per column for a negative code), in order. */
    public static int[] rows(int code) {
        // The sign is dropped, so -212 gives the same [2, 1, 2] as 212, and callers read the
        // orientation from the code itself.
        String digits = String.valueOf(Math.abs(code));
        int[] rows = new int[digits.length()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = digits.charAt(i) - '0';
        }
        return rows;
    }
}
