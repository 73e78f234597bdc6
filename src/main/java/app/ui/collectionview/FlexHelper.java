package app.ui.collectionview;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Places the list layout's items: each at the left and top its flex params give, resolved against
 * the viewport, at its measured size. Only items that overlap the viewport get a view; the others
 * keep their rect and are listed as removed, for the layout manager to bring in when they scroll
 * into view. Sizes are kept per child key (the row's template), so an off-screen item of a known
 * template needs no view; an item whose template grows (autogrow) is always measured.
 */
final class FlexHelper {
    /**
     * Width and height per child key, filled only by measureAndCache and never cleared here, so a
     * key keeps its last measured size.
     */
    private final HashMap<Long, int[]> sizes = new HashMap<>();

    private FlexHelper() {
    }

    /** Only the free-form layout type (1) exists: items go where their left and top put them. */
    static FlexHelper create(int layoutType) {
        return new FlexHelper();
    }

    /** Places one item and returns the content size grown to include it. */
    int[] layoutItemAt(FlexScrollable manager, int position, RecyclerView.Recycler recycler, Rect viewport, SparseArray rects, ArrayList<Integer> removed, int[] size) {
        FlexTypes.ChildParams params = manager.getChildParams(position);
        long key = manager.getChildKey(position);
        View child = null;
        // An autogrow item skips the cache, so it always gets a view and is measured on every
        // pass.
        int[] measured = manager.isChildAutogrow(position) ? null : this.sizes.get(key);
        if (measured == null) {
            child = recycler.getViewForPosition(position);
            this.measureAndCache(manager, child, params, key);
            // Read back from the cache, which measureAndCache has just filled for this key.
            measured = this.sizes.get(key);
        }
        int scrollX = manager.getHorizontalOffset();
        int scrollY = manager.getVerticalOffset();
        // corner gives an empty rect at the item's viewport left and top; adding the size turns it
        // into the item's bounds.
        Rect rect = corner(manager, params, scrollX, scrollY);
        rect.right += measured[0];
        rect.bottom += measured[1];
        rects.put(position, rect);
        // Only an item that overlaps the viewport gets a view. For example, with a viewport 800
        // high, an item whose top is 900 is only listed as removed.
        if (Rect.intersects(rect, viewport)) {
            if (child == null) {
                child = recycler.getViewForPosition(position);
                // A cached size is enough to test visibility, but the view still has to be
                // measured before it can be laid out.
                this.measureAndCache(manager, child, params, key);
            }
            layoutView(manager, child, params, rect);
        } else {
            removed.add(position);
            if (child != null) {
                // A view taken only for measuring goes back to the recycler, so an off-screen item
                // holds no view.
                recycler.recycleView(child);
                manager.onChildDetached(child);
            }
        }
        // Adding the scroll back gives content coordinates. For example, rect.bottom 300 at
        // scrollY 500 makes the content at least 800 high.
        return new int[]{Math.max(size[0], rect.right + scrollX), Math.max(size[1], rect.bottom + scrollY)};
    }

    /** Measures a child into params (the row's own, when params is null) and keeps its size under key. */
    void measureAndCache(FlexScrollable manager, View child, FlexTypes.ChildParams params, long key) {
        FlexTypes.ChildParams measured = params != null ? params : manager.getChildParams(manager.getPosition(child));
        manager.measureChild(child, measured);
        this.sizes.put(key, new int[]{measured.width, measured.height});
    }

    /**
     * Adds a measured child at the rect's corner, among the children in adapter order, sets the
     * rect to its size, and reports the item to the manager's item listener as laid out into view.
     */
    static void layoutView(FlexScrollable manager, View child, FlexTypes.ChildParams params, Rect rect) {
        int width = params != null ? params.width : child.getMeasuredWidth();
        int height = params != null ? params.height : child.getMeasuredHeight();
        // The rect takes the size in params, which measureChild has just set for this child.
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        int index = manager.getChildCount();
        // Steps back past children with a higher adapter position, so children stay in adapter
        // order. For example, with children at positions 3, 5 and 7, position 6 goes in at index
        // 2.
        while (index > 0 && manager.getPosition(manager.getChildAt(index - 1)) > manager.getPosition(child)) {
            index--;
        }
        manager.addView(child, index);
        manager.layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
        manager.onItemDisplayed(child);
    }

    /** Measures and places an attached child again, where its params put it at this scroll. */
    void placeView(FlexScrollable manager, View child, int scrollX, int scrollY) {
        int position = manager.getPosition(child);
        FlexTypes.ChildParams params = manager.getChildParams(position);
        this.measureAndCache(manager, child, params, manager.getChildKey(position));
        Rect rect = corner(manager, params, scrollX, scrollY);
        // The bounds use the size that measureAndCache has just written into params.
        manager.layoutDecorated(child, rect.left, rect.top, rect.left + params.width, rect.top + params.height);
    }

    /** An empty rect at the item's left and top, resolved against the viewport, at this scroll. */
    private static Rect corner(FlexScrollable manager, FlexTypes.ChildParams params, int scrollX, int scrollY) {
        int left = FlexTypes.FlexMath.toPixels(params.left, manager.getMeasureUnit(), manager.getViewportWidth()) + manager.getStartOffsetX() - scrollX;
        int top = FlexTypes.FlexMath.toPixels(params.top, manager.getMeasureUnit(), manager.getViewportHeight()) + manager.getStartOffsetY() - scrollY;
        return new Rect(left, top, left, top);
    }

    /** Places the items from position on again, after their data changed. */
    void fillFrom(FlexScrollable manager, RecyclerView.Recycler recycler, Rect viewport, SparseArray rects, int position, ArrayList<Integer> removed) {
        // Before the first layout pass there is nothing placed yet; that pass places every item.
        if (recycler == null) {
            return;
        }
        // Every item from position to the end is placed again, not only the changed one.
        for (int i = position; i < manager.getItemCount(); i++) {
            View old = manager.findViewByPosition(i);
            if (old != null) {
                // The old view is dropped first, so layoutView never adds a second view for the
                // same position.
                manager.removeAndRecycleView(old, recycler);
            }
            // Taken out of removed before placing, so an item that is still off-screen is listed
            // once, not twice.
            removed.remove(Integer.valueOf(i));
            // The returned content size is not kept here, so a start of {-1, -1} does no harm.
            this.layoutItemAt(manager, i, recycler, viewport, rects, removed, new int[]{-1, -1});
        }
    }
}
