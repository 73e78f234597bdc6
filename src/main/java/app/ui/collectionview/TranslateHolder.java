/*
 * Move animation for one row, built by CollectionItemAnimator.animateMove. It runs only when the
 * owner's last animation was a change that stored a ValueAnimator, copying that animator's timing;
 * otherwise it finishes at once. Cancelling also clears the translation set by animateMove.
 */
package app.ui.collectionview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

final class TranslateHolder extends ItemAnimation.Move {
   private View itemView;
   private CollectionItemAnimator owner;

   TranslateHolder(CollectionItemAnimator owner, BaseRecyclerAdapter.RowHolder viewHolder, View itemView) {
      super(viewHolder);
      this.owner = owner;
      this.itemView = itemView;
   }

   @Override
   final void startAnimation(BaseItemAnimator.Listener listener) {
      // 1 is the animator's ANIM_CHANGE state; the move reuses the timing of the change animator,
      // which exists only when the change found an animation object
      if (this.owner.animationType == 1 && this.owner.changeAnimator != null) {
         // With no property holders the animator changes nothing; it only supplies timing and end
         // events to the listener.
         ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this.holder.itemView, new PropertyValuesHolder[0]);
         animator.setDuration(this.owner.changeAnimator.getDuration());
         animator.addListener(listener);
         animator.setStartDelay(this.owner.changeAnimator.getStartDelay());
         animator.setRepeatCount(this.owner.changeAnimator.getRepeatCount());
         this.anim = animator;
         animator.start();
      } else {
         this.owner.finishAnimation(this);
      }

   }

   @Override
   final void cancelAnimation() {
      if (this.anim instanceof ObjectAnimator) {
         ((ObjectAnimator)this.anim).cancel();
      }

      // The offset is cleared even when no animator was started.
      this.itemView.setTranslationX(0.0F);
      this.itemView.setTranslationY(0.0F);
   }
}
