/* Stand-in for the host runtime's unit helpers: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import android.content.res.Resources;

import com.solvavo.android.KonyMain;

public class UnitUtils {
    private UnitUtils() {
    }

    /** Pixels for a size in dp, by the display density. */
    public static int toPixels(int dp) {
        KonyMain activity = KonyMain.getActContext();
        Resources resources = activity != null ? activity.getResources() : Resources.getSystem();
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
