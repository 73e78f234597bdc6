package app.ui.collectionview;

import android.animation.ValueAnimator;

/**
 * Starts and cancels a group of runtime widget animations together.
 */
final class AnimationRunner {
    private AnimationRunner() {
    }

    /** Starts each animation; the returned group is what cancel takes. */
    static Object start(AnimationObject[] animations) {
        for (AnimationObject animation : animations) {
            ((ValueAnimator) animation.getValueAnimator()).start();
        }
        // The same array comes back, so passing it to cancel stops exactly these animations.
        return animations;
    }

    /**
     * An empty array starts or cancels nothing.
     */
    static void cancel(AnimationObject[] animations) {
        for (AnimationObject animation : animations) {
            ((ValueAnimator) animation.getValueAnimator()).cancel();
        }
    }
}
