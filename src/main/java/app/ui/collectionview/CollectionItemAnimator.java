/*
 * Runs script-defined item animations for a sectioned collection RecyclerView. Add and change
 * animations read the definition, callbacks and config tables from the row holder's addAnimation
 * or setAnimation. They build an animation object on the row's widget and start it through
 * AnimationRunner, finishing at once when the widget yields no object. The change path records its
 * ValueAnimator in changeAnimator and sets animationType, and TranslateHolder reads both to time
 * move animations. When a script function is set through setCallback, dispatchAnimation reports
 * each animation state to it, along with the row's section and item index and the first and last
 * visible index paths.
 */
package app.ui.collectionview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class CollectionItemAnimator extends BaseItemAnimator {
   private final CollectionViewWidget container;
   private final RecyclerView recyclerView;
   private CollectionLayoutData sectionMapper;
   /**
    * Script function set through setCallback; when non-null, playAnimation only reports to it, and
    * animateMove returns no move while an add is in progress.
    */
   private Object callback = null;
   /**
    * Records whether animateAdd or animateChange ran last; starts at ANIM_NONE and is read by
    * animateMove and TranslateHolder.
    */
   int animationType;
   private final int ANIM_NONE = -1;
   private final int ANIM_ADD = 0;
   private final int ANIM_CHANGE = 1;
   /**
    * Written by the change start so a following TranslateHolder can copy its duration, start delay
    * and repeat count; cleared when the holder has no setAnimation.
    */
   ValueAnimator changeAnimator = null;
   /**
    * Keys of the index tables passed to the callback; assigned in the static block.
    */
   private static String KEY_SECTION_INDEX;
   private static String KEY_ITEM_INDEX;

   public CollectionItemAnimator(CollectionViewWidget widget, CollectionRecyclerView recyclerView, CollectionLayoutData sectionMapper) {
      this.animationType = this.ANIM_NONE;
      this.container = widget;
      this.sectionMapper = sectionMapper;
      this.recyclerView = recyclerView;
      // Change animations are driven from setAnimation through animateChange, not by the default
      // cross-fade between old and new holders.
      this.setSupportsChangeAnimations(false);
   }

   @Override
   public final ItemAnimation.Add animateAdd(BaseRecyclerAdapter.RowHolder viewHolder) {
      // Set before the Add is returned so animateMove can tell that an add is in progress.
      this.animationType = this.ANIM_ADD;
      return new ItemAnimation.Add(viewHolder) {
         @Override
         final void startAnimation(BaseItemAnimator.Listener listener) {
            Object definition = null;
            Object callbacks = null;
            Object config = null;
            // animationMode 0 uses addAnimation and 2 uses setAnimation; any other state leaves all
            // three tables null and the widget gets an empty animation.
            if (holder.animationMode == 0 && holder.addAnimation != null) {
               definition = holder.addAnimation.getTable("definition");
               callbacks = holder.addAnimation.getTable("callbacks");
               config = holder.addAnimation.getTable("config");
            } else if (holder.animationMode == 2 && holder.setAnimation != null) {
               definition = holder.setAnimation.getTable("definition");
               callbacks = holder.setAnimation.getTable("callbacks");
               config = holder.setAnimation.getTable("config");
            }

            ((LuaWidget)holder.luaWidget).setAnimation(definition, config, callbacks, false);
            ((LuaWidget)holder.luaWidget).applyAnimationButDontStart();
            // Undoes the zero alpha that prepareAdd applied, so the row is visible while the
            // script animation plays.
            holder.itemView.setAlpha(1.0F);
            AnimationObject animationObject;
            if ((animationObject = ((LuaWidget)holder.luaWidget).getAnimationObject()) != null) {
               // The base listener is attached to the widget's underlying ValueAnimator, so the
               // end of the script animation is what completes this item animation.
               ValueAnimator animator = (ValueAnimator)animationObject.getValueAnimator();
               animator.addListener(listener);
               // cancelAnimation accepts anim as either an ObjectAnimator or an AnimationObject
               // array and ignores any other type.
               this.anim = AnimationRunner.start(new AnimationObject[]{animationObject});
               // The state sent to the callback follows the holder's mode: 2 for a setAnimation, 0
               // otherwise, so animationMode 0 reports state 0.
               if (holder.animationMode == 2) {
                  CollectionItemAnimator.this.dispatchAnimation(holder, 2);
               } else {
                  CollectionItemAnimator.this.dispatchAnimation(holder, 0);
               }
            } else {
               // Without an animation object there is nothing to wait for, so the item is finished
               // immediately.
               CollectionItemAnimator.this.finishAnimation(this);
            }

         }

         @Override
         final void cancelAnimation() {
            if (this.anim instanceof ObjectAnimator) {
               ((ObjectAnimator)this.anim).cancel();
            } else if (this.anim instanceof AnimationObject[]) {
               AnimationRunner.cancel((AnimationObject[])this.anim);
            }

         }
      };
   }

   @Override
   public final ItemAnimation.Change animateChange(BaseRecyclerAdapter.RowHolder viewHolder) {
      // Marks a change so that TranslateHolder may reuse this change's timing for moves.
      this.animationType = this.ANIM_CHANGE;
      return new ItemAnimation.Change(viewHolder) {
         @Override
         final void startAnimation(BaseItemAnimator.Listener listener) {
            if (holder.setAnimation != null) {
               Object definition = holder.setAnimation.getTable("definition");
               Object callbacks = holder.setAnimation.getTable("callbacks");
               Object config = holder.setAnimation.getTable("config");
               ((LuaWidget)holder.luaWidget).setAnimation(definition, config, callbacks, false);
               ((LuaWidget)holder.luaWidget).applyAnimationButDontStart();
               AnimationObject animationObject;
               if ((animationObject = ((LuaWidget)holder.luaWidget).getAnimationObject()) != null) {
                  // Kept on the animator rather than in this Change so that moves handled by
                  // separate holders can read its timing.
                  CollectionItemAnimator.this.changeAnimator = (ValueAnimator)animationObject.getValueAnimator();
                  CollectionItemAnimator.this.changeAnimator.addListener(listener);
                  this.anim = AnimationRunner.start(new AnimationObject[]{animationObject});
               } else {
                  CollectionItemAnimator.this.finishAnimation(this);
               }
            } else {
               // Cleared so a later move does not copy the timing of an earlier change.
               CollectionItemAnimator.this.changeAnimator = null;
               CollectionItemAnimator.this.finishAnimation(this);
            }

         }

         @Override
         final void cancelAnimation() {
            if (this.anim instanceof ObjectAnimator) {
               ((ObjectAnimator)this.anim).cancel();
            } else if (this.anim instanceof AnimationObject[]) {
               AnimationRunner.cancel((AnimationObject[])this.anim);
            }

         }
      };
   }

   @Override
   public final ItemAnimation.Move animateMove(BaseRecyclerAdapter.RowHolder viewHolder, int fromX, int fromY, int toX, int toY) {
      View itemView = viewHolder.itemView;
      // Only positive offsets are kept: moving from x 300 to x 100 gives a translation of 200,
      // while moving from 100 to 300 gives 0 and the view starts at its new place.
      int deltaX = fromX - toX > 0 ? fromX - toX : 0;
      int deltaY = fromY - toY > 0 ? fromY - toY : 0;
      // With a callback set during an add, null is returned and no translation is applied;
      // otherwise the start offset is set here and resetMove clears it.
      if (this.callback == null || this.animationType != this.ANIM_ADD) {
         itemView.setTranslationX(deltaX);
         itemView.setTranslationY(deltaY);
         return new TranslateHolder(this, viewHolder, itemView);
      } else {
         return null;
      }
   }

   @Override
   public final void prepareAdd(BaseRecyclerAdapter.RowHolder viewHolder) {
      // Rows are hidden only when an add or set animation exists to reveal them; the add start
      // sets alpha back to 1.
      if (viewHolder.addAnimation != null || viewHolder.setAnimation != null) {
         viewHolder.itemView.setAlpha(0.0F);
      }

   }

   @Override
   public final void resetMove(BaseRecyclerAdapter.RowHolder viewHolder) {
      View itemView;
      (itemView = viewHolder.itemView).setTranslationX(0.0F);
      itemView.setTranslationY(0.0F);
   }

   /**
    * Plays a table on demand. With a callback set, it only reports state 3 and the table is
    * ignored. Otherwise it runs the table at once, marks the holder with animationMode 3 and
    * attaches no listener. A null table does nothing.
    */
   public final void playAnimation(LuaTable animation, BaseRecyclerAdapter.RowHolder viewHolder) {
      if (this.callback != null) {
         this.dispatchAnimation(viewHolder, 3);
      } else {
         if (animation != null) {
            Object definition = animation.getTable("definition");
            Object callbacks = animation.getTable("callbacks");
            Object config = animation.getTable("config");
            ((LuaWidget)viewHolder.luaWidget).setAnimation(definition, config, callbacks, false);
            ((LuaWidget)viewHolder.luaWidget).applyAnimationButDontStart();
            AnimationObject animationObject = ((LuaWidget)viewHolder.luaWidget).getAnimationObject();
            viewHolder.animationMode = 3;
            if (animationObject != null) {
               AnimationRunner.start(new AnimationObject[]{animationObject});
            }
         }

      }
   }

   /**
    * Calls the script callback with the container, the state as a Double, the row's index info and
    * the first and last visible index tables. Index info comes from the holder's indexInfo when
    * present; otherwise it is derived from the adapter position through sectionMapper. Nothing is
    * sent when no callback is set or no index path maps.
    */
   final void dispatchAnimation(BaseRecyclerAdapter.RowHolder viewHolder, int state) {
      if (this.callback != null) {
         LuaTable itemInfo;
         if (viewHolder.indexInfo == null) {
            itemInfo = new LuaTable();
            int position = viewHolder.getAdapterPosition();
            int[] indexPath;
            if ((indexPath = this.sectionMapper.getIndexPath(position)) == null) {
               return;
            }

            if (indexPath.length > 0) {
               int sectionIndex = indexPath[0];
               // Lua numbers are doubles: path {1, 4} becomes sectionIndex 1.0 and itemIndex 4.0.
               itemInfo.setTable(KEY_SECTION_INDEX, new Double(sectionIndex));
               itemInfo.setTable(KEY_ITEM_INDEX, new Double(indexPath[1]));
            }
         } else {
            itemInfo = viewHolder.indexInfo;
         }

         // Both tables are required; with no layout manager or no visible row, the callback is
         // skipped.
         LuaTable firstVisible = this.getFirstVisibleInfo();
         LuaTable lastVisible = this.getLastVisibleInfo();
         if (firstVisible != null && lastVisible != null) {
            try {
               ((Function)this.callback).execute(new Object[]{this.container, new Double(state), itemInfo, firstVisible, lastVisible});
            } catch (Exception e) {
               // Script errors are logged at level 2 and not rethrown, so the animation itself
               // still proceeds.
               KonyApplication.getKonyLoggerInstance().log(2, "KonyCollectionViewCSSItemAnimator", Log.getStackTraceString(e));
            }

         }
      }
   }

   public final void setCallback(Object callback) {
      this.callback = callback;
   }

   /**
    * Maps the first visible adapter position to a section and item table. The layout manager must
    * be a LinearLayoutManager. Returns null for NO_POSITION or an unmapped position.
    */
   private LuaTable getFirstVisibleInfo() {
      LuaTable info = null;
      if (this.recyclerView.getLayoutManager() != null) {
         int position = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
         int[] indexPath = position != RecyclerView.NO_POSITION ? this.sectionMapper.getIndexPath(position) : null;
         if (indexPath != null) {
            info = new LuaTable(2, 0);
            info.setTable(KEY_SECTION_INDEX, new Double(indexPath[0]));
            info.setTable(KEY_ITEM_INDEX, new Double(indexPath[1]));
         }
      }

      return info;
   }

   /**
    * Same as getFirstVisibleInfo but for the last visible position.
    */
   private LuaTable getLastVisibleInfo() {
      LuaTable info = null;
      if (this.recyclerView.getLayoutManager() != null) {
         int position = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
         int[] indexPath = position != RecyclerView.NO_POSITION ? this.sectionMapper.getIndexPath(position) : null;
         if (indexPath != null) {
            info = new LuaTable(2, 0);
            info.setTable(KEY_SECTION_INDEX, new Double(indexPath[0]));
            info.setTable(KEY_ITEM_INDEX, new Double(indexPath[1]));
         }
      }

      return info;
   }

   static {
      KEY_SECTION_INDEX = "sectionIndex";
      KEY_ITEM_INDEX = "itemIndex";
   }
}
