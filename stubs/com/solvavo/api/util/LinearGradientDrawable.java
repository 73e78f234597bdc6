/* Stand-in for the host runtime's gradient drawable: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.util;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;

/**
 * A linear gradient. The angle picks the direction, rounded to a multiple of 45 degrees: 0 left to
 * right, 90 bottom to top, 180 right to left, 270 top to bottom.
 */
public class LinearGradientDrawable extends GradientDrawable {
    private static final Orientation[] BY_45_DEGREES = {
            Orientation.LEFT_RIGHT, Orientation.BL_TR, Orientation.BOTTOM_TOP, Orientation.BR_TL,
            Orientation.RIGHT_LEFT, Orientation.TR_BL, Orientation.TOP_BOTTOM, Orientation.TL_BR,
    };

    public LinearGradientDrawable(int angle, int[] colors, float[] positions) {
        super(orientation(angle), colors);
        if (positions != null && colors != null && positions.length == colors.length
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setColors(colors, positions);
        }
    }

    private static Orientation orientation(int angle) {
        int normalized = ((angle % 360) + 360) % 360;
        return BY_45_DEGREES[Math.round(normalized / 45f) % 8];
    }
}
