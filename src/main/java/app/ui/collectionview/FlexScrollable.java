/*
 * Gives FlexHelper what it needs from the layout manager: viewport size and scroll offsets to
 * place an item, per-position params, key and autogrow flag for size caching, and child view
 * operations.
 */
package app.ui.collectionview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What FlexHelper needs from the list layout manager to place its items.
 */
public interface FlexScrollable {
    int getViewportWidth();

    int getViewportHeight();

    int getHorizontalOffset();

    int getVerticalOffset();

    int getStartOffsetX();

    int getStartOffsetY();

    /**
     * Passed to FlexMath.toPixels as the unit for left and top specs that carry none.
     */
    long getMeasureUnit();

    FlexTypes.ChildParams getChildParams(int index);

    long getChildKey(int index);

    boolean isChildAutogrow(int index);

    /**
     * Must fill params.width and params.height, since FlexHelper caches those and ignores the
     * returned array.
     */
    int[] measureChild(View child, FlexTypes.ChildParams params);

    void onChildDetached(View child);

    void onItemDisplayed(View child);

    int getItemCount();

    int getPosition(View child);

    View findViewByPosition(int position);

    int getChildCount();

    View getChildAt(int index);

    void addView(View child, int index);

    void layoutDecorated(View child, int left, int top, int right, int bottom);

    void removeAndRecycleView(View child, RecyclerView.Recycler recycler);
}
