package app.ui.collectionview;

import android.animation.ValueAnimator;

/**
 * A widget animation prepared by the runtime (LuaWidget.applyAnimationButDontStart) and driven by
 * the item animator through its value animator.
 */
public final class AnimationObject {
    private final ValueAnimator valueAnimator;

    public AnimationObject(ValueAnimator valueAnimator) {
        this.valueAnimator = valueAnimator;
    }

    /**
     * Returned as Object, so callers cast it back to ValueAnimator, as AnimationRunner does.
     */
    public Object getValueAnimator() {
        return this.valueAnimator;
    }
}
