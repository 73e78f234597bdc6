package app.ui.collectionview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Runs RecyclerView's item animations as ItemAnimations that the subclass builds for each add,
 * change and move. A removal plays the holder's remove data through the add animation, in the
 * holder's second state, and the row leaves when it ends. Moves are reset when they end.
 */
abstract class BaseItemAnimator extends SimpleItemAnimator {
    /**
     * Holds animations built but not yet started. runPendingAnimations moves them to running.
     */
    private final ArrayList<ItemAnimation> pending = new ArrayList<>();
    private final ArrayList<ItemAnimation> running = new ArrayList<>();
    /**
     * Keyed by identity. It marks which Add animations play a removal, so finishAnimation
     * dispatches a remove instead of an add.
     */
    private final IdentityHashMap<ItemAnimation, Boolean> removals = new IdentityHashMap<>();

    public abstract ItemAnimation.Add animateAdd(BaseRecyclerAdapter.RowHolder holder);

    public abstract ItemAnimation.Change animateChange(BaseRecyclerAdapter.RowHolder holder);

    public abstract ItemAnimation.Move animateMove(BaseRecyclerAdapter.RowHolder holder, int fromX, int fromY, int toX, int toY);

    public abstract void prepareAdd(BaseRecyclerAdapter.RowHolder holder);

    public abstract void resetMove(BaseRecyclerAdapter.RowHolder holder);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        BaseRecyclerAdapter.RowHolder rowHolder = (BaseRecyclerAdapter.RowHolder) holder;
        // The row is put in its starting state before its animation is built or started.
        this.prepareAdd(rowHolder);
        return this.queue(this.animateAdd(rowHolder), holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        BaseRecyclerAdapter.RowHolder rowHolder = (BaseRecyclerAdapter.RowHolder) holder;
        // Without remove data nothing plays. Returning false tells RecyclerView that no
        // runPendingAnimations call is needed for this holder.
        if (rowHolder.removeAnimation == null) {
            this.dispatchRemoveFinished(holder);
            return false;
        }
        rowHolder.setAnimation = rowHolder.removeAnimation;
        // Set before animateAdd, so the subclass builds the animation from the remove data in the
        // second state.
        rowHolder.animationMode = 2;
        ItemAnimation animation = this.animateAdd(rowHolder);
        this.removals.put(animation, Boolean.TRUE);
        return this.queue(animation, holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // A move to the same spot is finished at once.
        if (fromX == toX && fromY == toY) {
            this.dispatchMoveFinished(holder);
            return false;
        }
        return this.queue(this.animateMove((BaseRecyclerAdapter.RowHolder) holder, fromX, fromY, toX, toY), holder);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Only the new holder is animated. A separate old holder is let go straight away.
        if (oldHolder != newHolder) {
            this.dispatchChangeFinished(oldHolder, true);
        }
        return this.queue(this.animateChange((BaseRecyclerAdapter.RowHolder) newHolder), newHolder);
    }

    /** An animation the subclass did not build ends the item's animation at once. */
    private boolean queue(ItemAnimation animation, RecyclerView.ViewHolder holder) {
        if (animation == null) {
            this.dispatchAnimationFinished(holder);
            return false;
        }
        this.pending.add(animation);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Copied and cleared first, so animations queued while these start wait for the next run.
        ArrayList<ItemAnimation> starting = new ArrayList<>(this.pending);
        this.pending.clear();
        // Added to running before starting, so an animation that ends at once is still found by
        // finishAnimation.
        this.running.addAll(starting);
        for (ItemAnimation animation : starting) {
            animation.startAnimation(new Listener(animation));
        }
    }

    /** Ends an item's animation: the holder is handed back to RecyclerView once. */
    void finishAnimation(ItemAnimation animation) {
        // A second finish of the same animation, for example from its listener after end(), finds
        // it in neither list and dispatches nothing.
        if (!this.running.remove(animation) && !this.pending.remove(animation)) {
            return;
        }
        RecyclerView.ViewHolder holder = animation.holder;
        if (animation instanceof ItemAnimation.Move) {
            // The move is reset before the holder is handed back.
            this.resetMove(animation.holder);
            this.dispatchMoveFinished(holder);
        } else if (animation instanceof ItemAnimation.Change) {
            this.dispatchChangeFinished(holder, false);
        } else if (this.removals.remove(animation) != null) {
            // The view goes back to the pool, so it must not stay faded out.
            holder.itemView.setAlpha(1.0F);
            this.dispatchRemoveFinished(holder);
        } else {
            this.dispatchAddFinished(holder);
        }
        // The all-finished callback fires only when nothing is pending or running.
        if (!this.isRunning()) {
            this.dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        this.end(item);
    }

    @Override
    public void endAnimations() {
        this.end(null);
    }

    /** Cancels and finishes the animations of one holder, or all of them when item is null. */
    private void end(RecyclerView.ViewHolder item) {
        // Works on a copy because finishAnimation removes from both lists.
        ArrayList<ItemAnimation> all = new ArrayList<>(this.pending);
        all.addAll(this.running);
        for (ItemAnimation animation : all) {
            if (item == null || animation.holder == item) {
                animation.cancelAnimation();
                // An add or change ended early leaves its row fully shown, not at a faded step.
                animation.holder.itemView.setAlpha(1.0F);
                this.finishAnimation(animation);
            }
        }
    }

    @Override
    public boolean isRunning() {
        return !this.pending.isEmpty() || !this.running.isEmpty();
    }

    /** Finishes its animation when the animator it listens to ends. */
    final class Listener extends AnimatorListenerAdapter {
        private final ItemAnimation animation;

        Listener(ItemAnimation animation) {
            this.animation = animation;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            BaseItemAnimator.this.finishAnimation(this.animation);
        }
    }
}
