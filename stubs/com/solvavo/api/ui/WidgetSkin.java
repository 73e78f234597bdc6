/* Stand-in for the host runtime's widget skin: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** A skin: here a background colour. */
public class WidgetSkin {
    private final int color;
    private Drawable drawable;

    WidgetSkin(int color) {
        this.color = color;
    }

    /** The skin's shared background drawable. */
    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = createDrawable();
        }
        return drawable;
    }

    /** A new background drawable for one view. */
    public Drawable createDrawable() {
        return new ColorDrawable(color);
    }
}
