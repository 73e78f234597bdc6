/*
 * Lays out collection items freely in two dimensions on a RecyclerView and tracks the scroll
 * offsets itself instead of using the framework's. Each layout pass asks FlexHelper.layoutItemAt
 * for a Rect per adapter position, stores it in itemRects, and derives the content size and
 * maxScrollX/maxScrollY from the results. Scroll requests (scrollHorizontallyBy,
 * scrollVerticallyBy, setContentOffset, scrollToPosition) clamp the offset to [0, max], move the
 * attached children, then call shiftAndRecycle. That step shifts the rects of positions without a
 * view and lays out any that now intersect the viewport, then recycles children that left it.
 * Insert and remove notifications re-key itemRects and removedPositions so the next pass can skip
 * or limit relayout, and an edge listener is told when scrolling crosses thresholds given in dp.
 */
package app.ui.collectionview;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.HashSet;

public final class FlexLayoutManager extends CollectionLayoutManager implements FlexScrollable {
  /**
   * Null until onLayoutChildren runs with a non-empty item count; notifyItemsRemoved uses it to
   * recycle views of removed positions.
   */
  private RecyclerView.Recycler recycler;
  private FlexHelper layoutHelper;

  private CollectionRecyclerView recyclerView;
  /**
   * Largest allowed scroll offsets in pixels, recomputed at the end of each layout pass; every
   * scroll path clamps scrollX/scrollY to [0, max].
   */
  private int maxScrollX;
  private int maxScrollY;
  /**
   * Current scroll offsets in pixels from the content origin, clamped again after each layout pass
   * when the content shrinks.
   */
  private int scrollX;
  private int scrollY;
  /**
   * Viewport size from the previous layout pass; the next pass compares the explicit content size
   * with these before they are overwritten.
   */
  private int viewportWidth;
  private int viewportHeight;

  // ViewPort area
  // Relative to recyclerView, not the app screen!
  private Rect viewport = new Rect();
  /**
   * Adapter positions that have a rect but no attached view; shiftVisibleItems scans only these to
   * find items scrolling into view, and recycleInvisibleViews adds to it.
   */
  private ArrayList<Integer> removedPositions = new ArrayList<>();
  /**
   * Maps adapter position to its Rect in viewport coordinates, so a rect moves opposite to the
   * scroll; rects of attached children are re-synced from their views.
   */
  private SparseArray itemRects = new SparseArray();
  /**
   * Content width and height in pixels, produced by chaining layoutItemAt results.
   */
  private int[] contentSize;
  private int scrollDir;
  private int dirBackward = 0;
  private int dirForward = 1;
  private long measureUnit = FlexTypes.FlexMath.defaultUnit;
  /**
   * Explicit content size from setContentSize; -1 means unset, and it applies only when both are
   * set.
   */
  private int contentWidth = -1;
  private int contentHeight = -1;

  // Index of first changed child after a notifyItemRangeInserted or notifyItemRangeRemoved
  private int index;
  // Number of changed children after a notifyItemRangeInserted or notifyItemRangeRemoved
  private int changeCount;

  /**
   * Set by resetLayout; the next notifyItemsInserted consumes it and returns without requesting a
   * partial relayout, so the following pass lays out everything.
   */
  private boolean resetPending = false;
  /**
   * Set by notifyItemsInserted; makes the next pass lay out only positions index to index +
   * changeCount - 1 on top of the existing contentSize.
   */
  private boolean relayoutPending;
  private boolean restorePending = false;
  /**
   * Offsets requested through setContentOffset, in dp; converted to pixels when applied.
   */
  private long pendingScrollX;
  private long pendingScrollY;

  // 1: both axes, 2: vertical only, 3: horizontal only
  int scrollDirection = 1;

  private CollectionViewWidget.ItemSelectListener itemDisplayListener;
  /**
   * Views attached since the last layout pass; if any exist while children are attached, that pass
   * only repositions them and returns.
   */
  private HashSet pendingViews = new HashSet<View>();

  /**
   * Axis of the last scroll, passed to the edge listener:
   * 0 for horizontal, 1 for vertical.
   */
  private int axis = 1;

  /**
   * Last scroll position of x and y
   */
  private int lastScrollX = 0;
  private int lastScrollY = 0;

  /**
   * Scroll offsets at which reaching the beginning is reported
   */
  private int startExtentX = 0;
  private int startExtentY = 0;

  /**
   * Scroll offsets at which reaching the end is reported
   */
  private int endExtentX = -1;
  private int endExtentY = -1;

  /**
   * Thresholds in dp from setReachingBeginningOffset and setReachingEndOffset, converted to the
   * pixel extents on every layout pass. An end threshold of -1 leaves the end extent at -1, so the
   * end is reported only on arriving at maxScroll.
   */
  private long startThresholdX = 0;
  private long startThresholdY = 0;

  private long endThresholdX = -1;
  private long endThresholdY = -1;

  private CollectionViewWidget.ScrollEventListener edgeListener;

  /**
   * State from the last layout pass, reused by setContentOffset and scrollToPosition, which run
   * outside layout callbacks.
   */
  private RecyclerView.State lastState = null;

  /**
   * The RecyclerView is kept to read its measured size, hit rect and adapter, and to offset its
   * children during scrolling.
   */
  public FlexLayoutManager(CollectionRecyclerView recyclerView) {
    super();
    this.recyclerView = recyclerView;
    this.layoutHelper = FlexHelper.create(1);
  }

  @Override
  public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    // Items default to wrap_content; their real size comes from measureChild.
    return new RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
  }

  @Override
  /**
   ** If the layout pass has been marked to be skipped, ignore this onLayoutChildren event once.
   **/
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    KonyApplication.getKonyLoggerInstance().c(0, "KonyFlexLayoutManager", "onLayoutChildren");

    // The skip flag is one-shot. notifyItemsRemoved and scrollToPosition
    // set it, and clearing it before returning means only the next layout pass is skipped.
    if (skipNextLayout) {
      skipNextLayout = false;
      return;
    }

    // A scroll offset requested through setContentOffset before layout completed is converted to
    // pixels here, once the measured size is known. It runs before the clamping at the end, so an
    // out-of-range request is limited to the new maxScroll values.
    if (restorePending) {
      // Converts the dp request to pixels using the now-measured RecyclerView size.
      scrollX = FlexTypes.FlexMath.toPixels(pendingScrollX, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredWidth());
      scrollY = FlexTypes.FlexMath.toPixels(pendingScrollY, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredHeight());

      restorePending = false;
    }

    // Start extents of the scroll range
    this.startExtentX = FlexTypes.FlexMath.toPixels(startThresholdX, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredWidth());
    this.startExtentY = FlexTypes.FlexMath.toPixels(startThresholdY, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredHeight());

    // When range of scrolling is specified then the limited values are used in scrolling
    if (this.endThresholdX != -1) {
      // Without an end threshold the end extent stays -1, which turns off the threshold check in
      // the scroll methods and turns on the check at maxScroll instead.
      this.endExtentX = FlexTypes.FlexMath.toPixels(endThresholdX, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredWidth());
    }
    if (this.endThresholdY != -1) {
      this.endExtentY = FlexTypes.FlexMath.toPixels(endThresholdY, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredHeight());
    }

    final int childrenCount = getChildCount();

    final int pending = pendingViews.size();
    // Views attached since the last pass are placed at the current scroll offset and their rects
    // synced, and the pass then returns without any further layout. Each such position must
    // already have a rect in itemRects.
    if (pending > 0 && childrenCount > 0) {
      for (View child : (HashSet<View>) pendingViews) {
        final int position = getPosition(child);
        // A negative position means the view is not bound to an adapter item, so it is skipped.
        if (position >= 0) {
          layoutHelper.placeView(this, child, scrollX, scrollY);

          final Rect childRect = (Rect) itemRects.get(position);
          childRect.left = child.getLeft();
          childRect.right = child.getRight();
          childRect.top = child.getTop();
          childRect.bottom = child.getBottom();
        }
      }
      pendingViews.clear();

      return;
    }

    // With no items, all views are recycled; contentSize, max scroll and the saved recycler and
    // state are left as they were.
    if (state.getItemCount() == 0) {
      removeAndRecycleAllViews(recycler);
      return;
    }

    // Saved for calls made outside layout callbacks: fillFromPosition, setContentOffset and
    // scrollToPosition reuse them.
    this.recycler = recycler;
    this.lastState = state;

    // Relayout parts of the data set that have changed
    if (relayoutPending) {
      // Partial relayout starts from the previous contentSize and lets each changed position grow
      // it. For example, after inserting 2 items at 5, only positions 5 and 6 are laid out,
      // because notifyItemsInserted already moved the later rects.
      int[] result = contentSize;
      for (int i = index; i < (index + changeCount); ++i) {
        result = layoutHelper.layoutItemAt(this, i, recycler, viewport, itemRects, removedPositions, result);
      }
      contentSize = result;
      relayoutPending = false;
    } else {
      // Full layout: attached views are scrapped and all rect and removed-position bookkeeping is
      // dropped, so every position is laid out again.
      this.detachAndScrapAttachedViews(recycler);

      this.removedPositions.clear();
      this.itemRects.clear();

      // The viewport starts from the RecyclerView's hit rect with its origin moved to 0,0.
      recyclerView.getHitRect(viewport);
      viewport.left = 0;
      viewport.top = 0;

      // An explicit content size smaller than last pass's viewport trims the viewport on that
      // axis, so items past the content area count as invisible. For example, contentWidth 300
      // with viewportWidth 400 gives viewport.right = 300.
      if ((contentWidth != -1) && (contentHeight != -1)) {
        if ((contentWidth < viewportWidth) || (contentHeight < viewportHeight)) {
          // Is content overflowing horizontally?
          if (contentWidth < viewportWidth) {
            viewport.right = contentWidth;
          }
          // Is content overflowing vertically?
          if (contentHeight < viewportHeight) {
            viewport.bottom = contentHeight;
          }
        } else {
          viewport = new Rect(0, 0, viewport.right - viewport.left, viewport.bottom - viewport.top);
        }
      } else {
        viewport.right = viewport.right - viewport.left;
        viewport.bottom = viewport.bottom - viewport.top;
      }

      // The result array is passed into each layoutItemAt call and replaced by its return value;
      // the last value becomes contentSize.
      int[] result = new int[2];
      result[0] = -1;
      result[1] = -1;

      for (int i = 0; i < state.getItemCount(); ++i) {
        result = layoutHelper.layoutItemAt(this, i, recycler, viewport, itemRects, removedPositions, result);
      }

      contentSize = result;
    }

    viewportWidth = viewport.right - viewport.left;
    viewportHeight = viewport.bottom - viewport.top;

    // Content is never smaller than the viewport, so an axis whose content fits gets a maxScroll
    // of 0.
    if (contentSize[0] < viewportWidth)
      contentSize[0] = viewportWidth;
    if (contentSize[1] < viewportHeight)
      contentSize[1] = viewportHeight;
    // Width and height are set by user explicitly
    if ((contentWidth != -1) && (contentHeight != -1)) {
      contentSize[0] = contentWidth;
      contentSize[1] = contentHeight;

      if (contentWidth < viewportWidth) {
        contentSize[0] = viewportWidth;
      }
      if (contentHeight < viewportHeight) {
        contentSize[1] = viewportHeight;
      }
    }

    // Example: content 1200 wide in a 400-wide viewport gives maxScrollX 800.
    maxScrollX = Math.abs(this.contentSize[0] - viewportWidth);
    maxScrollY = Math.abs(this.contentSize[1] - viewportHeight);

    int shiftX = 0;
    int shiftY = 0;
    boolean shift = false;

    // Clamp scroll offsets that exceed the new scroll bounds
    if (scrollX > maxScrollX) {
      shiftX = scrollX - maxScrollX;
      scrollX = maxScrollX;
      shift = true;
    }
    if (scrollY > maxScrollY) {
      shiftY = scrollY - maxScrollY;
      scrollY = maxScrollY;
      shift = true;
    }
    if (shift) {
      this.shiftAndRecycle(shiftX, shiftY, recycler, state);
    }
  }

  @Override
  public void notifyItemsInserted(int index, int changeCount) {
    // Clears a skip set by an earlier removal or scrollToPosition, so the pass caused by this
    // insert is not skipped.
    skipNextLayout = false;

    // With no attached children nothing is recorded, so the next pass performs a full layout.
    if (getChildCount() == 0) {
      return;
    }
    if (resetPending) {
      resetPending = false;
      return;
    }

    relayoutPending = true;
    this.index = index;
    this.changeCount = changeCount;

    // Adjust for positions after inserted item
    for (int i = itemRects.size() - 1; i > index - 1; i--) {
      // Move up rect
      Object toChange;
      toChange = itemRects.get(i);
      if (toChange != null) {
        itemRects.remove(i);
      }
      itemRects.put(i + changeCount, toChange);
      // Update removed indexes
      int rmPosIndex = removedPositions.indexOf(i);
      if (rmPosIndex != -1) {
        removedPositions.remove(rmPosIndex);
        removedPositions.add(i + changeCount);
      }
    }
  }

  @Override
  public void notifyItemsRemoved(int index, int changeCount) {
    if (getChildCount() == 0) {
      return;
    }
    skipNextLayout = true;

    this.index = index;
    this.changeCount = changeCount;
    // Rect of the position being moved
    Object toChange;
    for (int i = index; i < (index + changeCount); ++i) {
      toChange = itemRects.get(i);
      if (toChange != null) {
        itemRects.remove(i);
      }
      int rmPosIndex = removedPositions.indexOf(i);
      if (rmPosIndex != -1) {
        removedPositions.remove(rmPosIndex);
      }
      View child = findViewByPosition(i);
      if (child != null) {
        removeAndRecycleView(child, recycler);
      }
    }

    // Update positions after removed item
    if (itemRects.size() > 0) {

      int length = itemRects.size();
      // SparseArray keys are kept in ascending order, so the last key is the highest position.
      // Walking upward is fine because each target key is lower than its source.
      int lastKey = itemRects.keyAt(length - 1);

      for (int i = index + changeCount; i <= lastKey; i++) {
        // Move up rect
        if ((toChange = itemRects.get(i)) != null) {
          itemRects.remove(i);
        }
        itemRects.put(i - changeCount, toChange);

        int rmPosIndex = removedPositions.indexOf(i);
        if (rmPosIndex != -1) {
          removedPositions.remove(rmPosIndex);
          removedPositions.add(i - changeCount);
        }
      }
    }
  }

  @Override
  public void resetLayout() {
    resetPending = true;

    scrollX = 0;
    scrollY = 0;

    removeAllViews();
    removedPositions.clear();
  }

  @Override
  public void clearItems() {
    resetLayout();
  }

  /**
   * Reports the RecyclerView's current width, which can differ from viewportWidth when an explicit
   * content size trimmed the viewport.
   */
  public int getViewportWidth() {
    return getWidth();
  }

  public int getViewportHeight() {
    return getHeight();
  }

  /**
   * GONE children are not measured, yet their last measured size is still copied into params and
   * returned.
   */
  public int[] measureChild(View child, FlexTypes.ChildParams params) {
    if (child.getVisibility() != View.GONE) {
      measureChildWithMargins(child, 0, 0);
    }

    params.width = child.getMeasuredWidth();
    params.height = child.getMeasuredHeight();
    return new int[]{
        child.getMeasuredWidth(),
        child.getMeasuredHeight()
    };
  }

  public void onChildDetached(View view) {

  }

  public long getMeasureUnit() {
    return measureUnit;
  }

  /**
   * Content always starts at offset 0 on both axes.
   */
  public int getStartOffsetX() {
    return 0;
  }

  public int getStartOffsetY() {
    return 0;
  }

  @Override
  public boolean canScrollHorizontally() {
    return scrollDirection == 1 || scrollDirection == 3;
  }

  @Override
  public boolean canScrollVertically() {
    return scrollDirection == 1 || scrollDirection == 2;
  }

  @Override
  public int scrollHorizontallyBy(int dx, RecyclerView.Recycler Recycler, RecyclerView.State state) {

    if (dx == 0) return 0;

    scrollDir = (dx > 0) ? dirForward : dirBackward;
    axis = 0;

    if (scrollDir == dirForward) {
      scrollX += dx;
      if (edgeListener != null) {
        // The end threshold fires once, when endExtentX is crossed from below.
        // canScrollHorizontallyMore already sees the updated scrollX, so it blocks the event at 0
        // and at maxScrollX.
        if (canScrollHorizontallyMore() && lastScrollX < endExtentX && scrollX >= endExtentX) {
          edgeListener.onReachingEnd(axis);
        }
      }

      if (scrollX > maxScrollX) {
        scrollX -= dx;
        dx = maxScrollX - Math.abs(scrollX);

        scrollX = maxScrollX;
      }

      if (edgeListener != null) {
        if (endExtentX == -1 && lastScrollX != maxScrollX && scrollX == maxScrollX) {
          edgeListener.onReachingEnd(axis);
        }
      }
    } else {
      scrollX += dx;

      if (edgeListener != null) {
        // The beginning threshold fires once, when startExtentX is crossed from above.
        if (canScrollHorizontallyMore() && lastScrollX > startExtentX && startExtentX >= scrollX) {
          edgeListener.onReachingBeginning(axis);
        }
      }

      // Example: scrollX 30 with dx -50 gives -20, which is reverted, so dx becomes -30 and
      // scrollX 0.
      if (scrollX < 0) {
        scrollX -= dx;
        dx = -scrollX;
        scrollX = 0;
      }

      if (edgeListener != null) {
        if (startExtentX == -1 && lastScrollX != 0 && scrollX == 0) {
          edgeListener.onReachingBeginning(axis);
        }
      }
    }

    // Holds the clamped offset so the next call can detect a threshold crossing.
    lastScrollX = scrollX;

    // Attached children move opposite to the scroll; shiftAndRecycle moves the rects of detached
    // positions by the same amount.
    recyclerView.offsetChildrenHorizontal(-dx);
    shiftAndRecycle(-dx, 0, Recycler, state);
    return dx;
  }

  @Override
  public int scrollVerticallyBy(int dy, RecyclerView.Recycler Recycler, RecyclerView.State state) {

    if (dy == 0) return 0;

    scrollDir = (dy > 0) ? dirForward : dirBackward;

    axis = 1;
    if (scrollDir == dirForward) {
      scrollY += dy;
      if (edgeListener != null) {
        if (canScrollVerticallyMore() && lastScrollY < endExtentY && scrollY >= endExtentY) {
          edgeListener.onReachingEnd(axis);
        }
      }

      if (scrollY > maxScrollY) {
        scrollY -= dy;
        dy = maxScrollY - Math.abs(scrollY);
        scrollY = maxScrollY;
      }

      if (edgeListener != null) {
        if (endExtentY == -1 && lastScrollY != maxScrollY && scrollY == maxScrollY) {
          edgeListener.onReachingEnd(axis);
        }
      }
    } else {
      scrollY += dy;

      if (edgeListener != null) {
        if (canScrollVerticallyMore() && lastScrollY > startExtentY && startExtentY >= scrollY) {
          edgeListener.onReachingBeginning(axis);
        }
      }

      if (scrollY < 0) {
        scrollY -= dy;
        dy = -scrollY;
        scrollY = 0;
      }

      if (edgeListener != null) {
        if (startExtentY == -1 && lastScrollY != 0 && scrollY == 0) {
          edgeListener.onReachingBeginning(axis);
        }
      }
    }

    lastScrollY = scrollY;

    recyclerView.offsetChildrenVertical(-dy);
    shiftAndRecycle(0, -dy, Recycler, state);
    return dy;
  }

  /**
   * dx and dy are how far content moves on screen. Newly visible detached items are laid out
   * first; then attached children outside the viewport are recycled, which also re-syncs their
   * rects from their views.
   */
  private void shiftAndRecycle(int dx, int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

    this.shiftVisibleItems(dx, dy, recycler);
    this.recycleInvisibleViews(recycler);
  }

  private void recycleInvisibleViews(RecyclerView.Recycler recycler) {
    // Views are collected first and removed afterwards, since removing while indexing getChildAt
    // would skip the child after each removal.
    ArrayList<View> toRemove = new ArrayList<>();

    // Sync each attached child's rect and collect the ones outside the viewport.
    for (int i = 0; i < getChildCount(); ++i) {
      final View child = getChildAt(i);
      int pos = recyclerView.getChildAdapterPosition(child);
      Rect rect = (Rect) itemRects.get(pos);
      rect.left = child.getLeft();
      rect.right = child.getRight();
      rect.top = child.getTop();
      rect.bottom = child.getBottom();

      if (!rect.intersects(viewport.left, viewport.top, viewport.right, viewport.bottom)) {
        toRemove.add(child);
        // A recycled position keeps its rect, so a later scroll can bring it back.
        removedPositions.add(pos);
        continue;
      }
    }
    for (int i = 0, size = toRemove.size(); i < size; ++i) {
      removeAndRecycleView(toRemove.get(i), recycler);
    }
  }

  private void shiftVisibleItems(int dx, int dy, RecyclerView.Recycler recycler) {
    // Only detached rects are shifted here; attached rects move with their views through
    // offsetChildren and are re-synced in recycleInvisibleViews.
    ArrayList renders = new ArrayList<Integer>();

    for (int i = 0, size = removedPositions.size(); i < size; ++i) {
      int pos = removedPositions.get(i);
      long id = getChildKey(pos);

      // Get item rect to substract from
      Rect rect = (Rect) itemRects.get(pos);
      rect.left += dx;
      rect.right += dx;
      rect.top += dy;
      rect.bottom += dy;

      if (!rect.intersects(viewport.left, viewport.top, viewport.right, viewport.bottom)) {
        continue;
      }

      // A view has become visible
      itemRects.put(pos, rect);


      // The recycler supplies a bound view whose tag is the RowHolder; its widget's flex params
      // drive measuring, cached by row template id, and placement at the shifted rect.
      View child = recycler.getViewForPosition(pos);
      BaseRecyclerAdapter.RowHolder holder = (BaseRecyclerAdapter.RowHolder) child.getTag();

      layoutHelper.measureAndCache(this, child, ((LuaWidget) holder.luaWidget).flexParams, id);
      FlexHelper.layoutView(this, child, ((LuaWidget) holder.luaWidget).flexParams, rect);

      renders.add(pos);
    }

    // Laid-out positions are removed after the loop so the list is not changed while it is
    // indexed. Because renders is a raw list, get returns an Object, so remove drops the first
    // equal value rather than an index.
    for (int i = 0; i < renders.size(); ++i) {
      removedPositions.remove(renders.get(i));
    }
  }

  public FlexTypes.ChildParams getChildParams(int index) {
    // These adapter lookups serve FlexHelper and require the adapter to be a BaseRecyclerAdapter.
    return ((BaseRecyclerAdapter) recyclerView.getAdapter()).getChildParams(index);
  }

  public long getChildKey(int index) {
    return ((BaseRecyclerAdapter) recyclerView.getAdapter()).getRowTemplateId(index);
  }

  public boolean isChildAutogrow(int index) {
    return ((BaseRecyclerAdapter) recyclerView.getAdapter()).isAutogrowItem(index);
  }

  @Override
  public void setItemDisplayListener(CollectionViewWidget.ItemSelectListener itemListener) {
    this.itemDisplayListener = itemListener;
  }

  /**
   * Forwards the displayed view's adapter position to the item display listener, if one is set.
   */
  public void onItemDisplayed(View v) {
    BaseRecyclerAdapter.RowHolder holder = (BaseRecyclerAdapter.RowHolder) v.getTag();
    if (itemDisplayListener != null) {
      itemDisplayListener.onItemSelected(holder.getAdapterPosition());
    }
  }

  /**
   * Takes effect on the next full layout pass; pass -1 on either axis to fall back to the measured
   * size.
   */
  public void setContentSize(int width, int height) {
    this.contentWidth = width;
    this.contentHeight = height;
  }

  @Override
  public int getScrollOrientation() {
    return 3;
  }

  /**
   * With vertical-only scrolling the horizontal-start query answers with the vertical offset; any
   * scrollDirection other than 1, 2 or 3 gives false.
   */
  public boolean isHorizontalStart() {
    if (scrollDirection == 3 || scrollDirection == 1) {
      return scrollX == 0;
    } else if (scrollDirection == 2) {
      return scrollY == 0;
    }
    return false;
  }

  public boolean isHorizontalEnd() {
    if (scrollDirection == 3 || scrollDirection == 1) {
      return scrollX >= maxScrollX;
    } else if (scrollDirection == 2) {
      return scrollY >= maxScrollY;
    }
    return false;
  }

  /**
   * Mirror of isHorizontalStart: horizontal-only scrolling answers with the horizontal offset.
   */
  public boolean isVerticalStart() {
    if (scrollDirection == 3) {
      return scrollX == 0;
    } else if (scrollDirection == 2 || scrollDirection == 1) {
      return scrollY == 0;
    }
    return false;
  }

  public boolean isVerticalEnd() {
    if (scrollDirection == 3) {
      return scrollX >= maxScrollX;
    } else if (scrollDirection == 2 || scrollDirection == 1) {
      return scrollY >= maxScrollY;
    }
    return false;
  }

  @Override
  public boolean canDragHorizontally() {
    return isHorizontalStart();
  }

  @Override
  public boolean canDragVertically() {
    return isVerticalStart();
  }

  @Override
  public boolean canOverdragHorizontally() {
    return isHorizontalEnd();
  }

  @Override
  public boolean canOverdragVertically() {
    return isVerticalEnd();
  }

  @Override
  public boolean canScrollHorizontallyMore() {
    if (scrollDirection == 3 || scrollDirection == 1) {
      if (scrollX == 0 || scrollX >= maxScrollX) {
        return false;
      } else {
        return scrollX < maxScrollX;
      }
    }
    return false;
  }

  @Override
  public boolean canScrollVerticallyMore() {
    if (scrollDirection == 2 || scrollDirection == 1) {
      if (scrollY == 0 || scrollY >= maxScrollY) {
        return false;
      } else {
        return scrollY < maxScrollY;
      }
    }
    return false;
  }

  @Override
  public void setReachingBeginningOffset(long thresholdX, long thresholdY) {
    this.startThresholdX = thresholdX;
    this.startThresholdY = thresholdY;
  }

  @Override
  public void setReachingEndOffset(long thresholdX, long thresholdY) {
    this.endThresholdX = thresholdX;
    this.endThresholdY = thresholdY;
  }

  @Override
  public void setEdgeListener(CollectionViewWidget.ScrollEventListener dataListener) {
    this.edgeListener = dataListener;
  }

  @Override
  public void onChildAttached(View view) {
    pendingViews.add(view);
  }

  /**
   * Uses the recycler, viewport and rects saved by the last layout pass, so it needs at least one
   * pass with items first.
   */
  public void fillFromPosition(int position) {
    final FlexHelper helper = layoutHelper;

    helper.fillFrom(this, recycler, viewport, itemRects, position, removedPositions);
  }

  /**
   * Set the scrolling position to the range specified
   */
  @Override
  public void setContentOffset(long x, long y) {
    pendingScrollX = x;
    pendingScrollY = y;

    if (layoutCompleted) {
      int pixelX = FlexTypes.FlexMath.toPixels(pendingScrollX, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredWidth());
      int pixelY = FlexTypes.FlexMath.toPixels(pendingScrollY, FlexTypes.FlexMath.UNIT_DP, recyclerView.getMeasuredHeight());


      // In both branches this equals pixelX - scrollX.
      int dx = pixelX > scrollX ? (pixelX - scrollX) : -(scrollX - pixelX);
      int dy = pixelY > scrollY ? (pixelY - scrollY) : -(scrollY - pixelY);

      if (dx == 0 && dy == 0) return;

      if (dx > 0) {
        scrollX += dx;
        if (scrollX > maxScrollX) {
          scrollX -= dx;
          dx = maxScrollX - Math.abs(scrollX);
          scrollX = maxScrollX;
        }
      } else {
        scrollX += dx;
        if (scrollX < 0) {
          scrollX -= dx;
          dx = -scrollX;
          scrollX = 0;
        }
      }
      recyclerView.offsetChildrenHorizontal(-dx);

      if (dy > 0) {
        scrollY += dy;
        if (scrollY > maxScrollY) {
          scrollY -= dy;
          dy = maxScrollY - Math.abs(scrollY);
          scrollY = maxScrollY;
        }
      } else {
        scrollY += dy;
        if (scrollY < 0) {
          scrollY -= dy;
          dy = -scrollY;
          scrollY = 0;
        }
      }
      recyclerView.offsetChildrenVertical(-dy);

      shiftAndRecycle(-dx, -dy, recycler, lastState);
    } else {
      restorePending = true;
    }
  }

  @Override
  public void scrollToPosition(int pos) {
    // Scrolls so the item's top-left corner lands at the viewport origin; since rects are in
    // viewport coordinates, scrollX + rect.left is the item's content offset. It sets
    // skipNextLayout so the pass that follows keeps the current layout, and it needs a rect for
    // pos.
    if (this.layoutCompleted) {
      this.skipNextLayout = true;

      Rect rect = (Rect) itemRects.get(pos);
      int newX = scrollX + rect.left;
      int newY = scrollY + rect.top;

      final int offsetX = scrollX > newX ? (scrollX - newX) : -(newX - scrollX);
      final int offsetY = scrollX > newY ? (scrollY - newY) : -(newY - scrollY);

      this.scrollX = newX;
      this.scrollY = newY;

      if (offsetX == 0 && offsetY == 0) return;

      int correctX = offsetX;
      int correctY = offsetY;

      // Reached end due to large offset parameter?
      if (this.scrollX > this.maxScrollX) {
        // Example: scrollX 100 with rect.left 800 gives newX 900 and offsetX -800; with maxScrollX
        // 800 the overlap is 100, so correctX is -700 and scrollX is 800.
        int overlap = this.scrollX - this.maxScrollX;

        correctX = offsetX > 0 ? (offsetX - overlap) : (offsetX + overlap);
        this.scrollX = this.maxScrollX;
      }
      this.recyclerView.offsetChildrenHorizontal(correctX);

      if (this.scrollY > this.maxScrollY) {
        int overlap = this.scrollY - this.maxScrollY;

        correctY = offsetY > 0 ? (offsetY - overlap) : (offsetY + overlap);
        this.scrollY = this.maxScrollY;
      }
      this.recyclerView.offsetChildrenVertical(correctY);

      this.shiftAndRecycle(correctX, correctY, this.recycler, this.lastState);
    }
  }

  @Override
  public int getVerticalOffset() {
    return scrollY;
  }

  @Override
  public int getHorizontalOffset() {
    return scrollX;
  }
}
