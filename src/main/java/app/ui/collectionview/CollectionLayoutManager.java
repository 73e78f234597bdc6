/*
 * Defines the abstract layout manager the collection widget drives. Besides RecyclerView
 * placement, it must report and set scroll offsets, record item inserts and removals, take item
 * and edge listeners, and answer the drag and overdrag questions a touch tracker asks. Offsets are
 * set as long values but read back as int.
 */
package app.ui.collectionview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CollectionLayoutManager extends RecyclerView.LayoutManager {
    boolean layoutCompleted = false;
    public boolean skipNextLayout;

    abstract void notifyItemsInserted(final int index, final int count);

    abstract void notifyItemsRemoved(final int index, final int count);

    abstract boolean canScrollHorizontallyMore();

    abstract boolean canScrollVerticallyMore();

    abstract int getScrollOrientation();

    abstract int getHorizontalOffset();

    abstract int getVerticalOffset();

    abstract void setContentOffset(long x, long y);

    abstract void setReachingBeginningOffset(long x, long y);

    abstract void setReachingEndOffset(long x, long y);

    abstract void resetLayout();

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // The flag is set before delegating to super, so it is already true while the base handler
        // runs; nothing here clears it.
        layoutCompleted = true;
        super.onLayoutCompleted(state);
    }

    abstract void clearItems();

    abstract void setItemDisplayListener(CollectionViewWidget.ItemSelectListener listener);

    abstract void setEdgeListener(CollectionViewWidget.ScrollEventListener scrollEventListener);
    
    abstract void onChildAttached(View view);

    abstract boolean canDragHorizontally();

    abstract boolean canOverdragHorizontally();

    abstract boolean canDragVertically();

    abstract boolean canOverdragVertically();
}
