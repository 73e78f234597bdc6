package app.ui.collectionview;

import android.view.View;

/**
 * Layout helpers for the views of row widgets.
 */
public final class WidgetLayoutUtil {
    private WidgetLayoutUtil() {
    }

    /**
     * Undoes what an animation or an earlier row left on a recycled view's placement, so it is
     * measured and placed afresh for its new row.
     */
    public static void resetLayoutParams(View view) {
        view.setTranslationX(0.0F);
        view.setTranslationY(0.0F);
        view.setScaleX(1.0F);
        view.setScaleY(1.0F);
        view.setRotation(0.0F);
        // Transforms alone do not trigger a layout, so a layout is requested explicitly to measure
        // the view again.
        view.requestLayout();
    }
}
