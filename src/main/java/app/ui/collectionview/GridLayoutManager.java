/*
 * Lays out a scrolling grid for a RecyclerView: items are packed along the cross axis into lines,
 * each line is as deep as its deepest item, free cross space is spread between a line's items, and
 * each item is centred in its line. onLayoutChildren picks an anchor and calls fill, which calls
 * layoutChunk repeatedly. layoutChunk places items with placeItemAtEnd or placeItemAtStart, and
 * finishLine positions each completed line and caches its items' rectangles in
 * layoutState.itemInfos, which backward filling, recycling and the drag checks read later. The
 * scroll position is kept in scrollOffsetX/scrollOffsetY rather than read from views.
 * scrollToPosition, setContentOffset and item changes reach an offset by refilling from an earlier
 * item under the pendingRecycle and scrollToPositionPending flags, dropping lines that fall before
 * the offset. onLayoutChildren must run before the scroll and drag methods, since it stores the
 * recycler and state they use.
 */
package app.ui.collectionview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

/**
 * Orientation 1 scrolls horizontally and 2 vertically, as canScrollHorizontally and
 * canScrollVertically show. The main axis is the scroll axis, and the cross axis is the one each
 * line's items are packed along.
 */
public final class GridLayoutManager extends CollectionLayoutManager implements CollectionLayoutInfo {
    private boolean reverseLayout = false;
    private boolean stackFromEnd = false;
    /**
     * Fill cursor and rectangle cache, created lazily by ensureLayoutState and reused across
     * passes, so its itemInfos survive between layouts until a reset or an early item change
     * clears them.
     */
    public LayoutState layoutState;
    /**
     * Created once for the fixed orientation; maps start, end and size queries onto the main or
     * cross axis.
     */
    private OrientationHelper orientationHelper;
    private AnchorInfo anchorInfo = new AnchorInfo();
    /**
     * Asked at the start of every layout pass to apply item and line spacing to this manager.
     */
    private LayoutListener layoutListener;
    private int orientation;
    /**
     * Supplies the measured size used for unit conversion, the touch tracker, and the bounds the
     * anchor is pinned to during touch.
     */
    private CollectionRecyclerView host;

    public final int getOrientation() {
        return this.orientation;
    }

    /**
     * direction 1 gives vertical scrolling (orientation 2); every other value gives horizontal
     * scrolling (orientation 1).
     */
    public GridLayoutManager(int direction, LayoutListener layoutListener, CollectionRecyclerView host) {
        if (direction == 1) {
            this.orientation = 2;
        } else {
            this.orientation = 1;
        }

        this.layoutListener = layoutListener;
        this.host = host;
    }

    /**
     * Set by finishLine(1) when a forward line is positioned, and cleared by fill when it runs its
     * per-line offset checks, so those checks happen once per line and between lines.
     */
    private boolean lineCompleted = false;
    /**
     * While set, fill keeps laying out beyond the viewport and drops lines that end before the
     * scroll offset, until the space after the offset is covered; the kept children are then
     * shifted back by the offset.
     */
    private boolean pendingRecycle = false;
    /**
     * While set, fill lays out forward until targetPosition has been placed, then derives the
     * scroll offset from that item's cached rectangle.
     */
    private boolean scrollToPositionPending = false;
    private int targetPosition = -1;

    @Override
    public final void notifyItemsInserted(int position, int count) {
        // The change right after a reset is the one that refills the emptied layout.
        if (this.ignoreNextItemChange) {
            this.ignoreNextItemChange = false;
            return;
        }
        if (this.getChildCount() == 0) {
            return;
        }
        // Only a change at or before the first laid-out item gets the handling below; a change
        // after it leaves this state as it is.
        int firstPosition = 0;
        View firstChild = this.getChildAt(0);
        if (firstChild != null) {
            firstPosition = this.getPosition(firstChild);
        }
        if (position <= firstPosition) {
            // Cached rectangles no longer match positions, so they are dropped.
            // pendingScrollPosition 0 makes the next onLayoutChildren anchor at item 0, and
            // pendingRecycle makes fill lay out from there and skip ahead to the current scroll
            // offset. Example: with item 10 first on screen and 2 items inserted at 4,
            // targetPosition becomes 12.
            if (this.layoutState != null) {
                this.layoutState.itemInfos.clear();
            }
            this.pendingScrollPosition = 0;
            this.targetPosition = firstPosition + count;
            this.pendingRecycle = true;
            this.layoutState.currentPosition = position;
        }
    }

    @Override
    public final void notifyItemsRemoved(int position, int count) {
        // The change right after a reset is the one that refills the emptied layout.
        if (this.ignoreNextItemChange) {
            this.ignoreNextItemChange = false;
            return;
        }
        if (this.getChildCount() == 0) {
            return;
        }
        int firstPosition = 0;
        View firstChild = this.getChildAt(0);
        if (firstChild != null) {
            firstPosition = this.getPosition(firstChild);
        }
        // Same handling as an insertion: with item 10 first and 3 items removed at 5, the cache is
        // cleared and targetPosition becomes 13.
        if (position <= firstPosition) {
            if (this.layoutState != null) {
                this.layoutState.itemInfos.clear();
            }
            this.pendingScrollPosition = 0;
            this.targetPosition = firstPosition + count;
            this.pendingRecycle = true;
            this.layoutState.currentPosition = position;
        }
    }

    /**
     * A move is a removal and an insertion: one at or before the first visible item re-lays the
     * lines from item 0 as well, so the rows above the dragged one stay in place.
     */
    @Override
    public final void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        this.notifyItemsRemoved(from, itemCount);
        this.notifyItemsInserted(to, itemCount);
    }

    /**
     * Set by resetLayout so the item change that follows a reset is passed over once instead of
     * clearing state again.
     */
    private boolean ignoreNextItemChange = false;
    /**
     * Set while the anchor is pinned to the host bound during a non-zero horizontal touch state,
     * so that the first pass after the state returns to 0 is pinned once more.
     */
    private boolean touchAnchorActive;
    private boolean layoutFromEnd;

    @Override
    public final void resetLayout() {
        // Nothing happens with no children, which leaves ignoreNextItemChange unset. Otherwise the
        // grid empties at scroll offset 0 and pendingScrollPosition ends at -1, so the next
        // onLayoutChildren finds no children and takes the fresh-state anchor: item 0 at the start
        // padding.
        if (this.getChildCount() != 0) {
            this.ignoreNextItemChange = true;
            this.pendingScrollPosition = 0;
            this.scrollOffsetX = 0;
            this.scrollOffsetY = 0;
            this.pendingScrollPosition = -1;
            if (this.layoutState != null) {
                this.layoutState.currentPosition = 0;
                this.layoutState.itemInfos.clear();
            }

            this.removeAllViews();
        }
    }

    @Override
    public final void clearItems() {
        this.resetLayout();
    }

    /**
     * offset is the main-axis edge the current line grows from: its start when filling forward,
     * its end when filling backward. crossOffset is the next cross coordinate, crossRemaining the
     * cross space left, and available the main-axis space still to fill. itemDirection and
     * layoutDirection are 1 forward and -1 backward. A scrollingOffset of Integer.MIN_VALUE tells
     * fill not to recycle.
     */
    static final class LayoutState {
        // items of the line that is being filled
        protected SparseArray<GridLayoutManager.ItemInfo> currentLine = new SparseArray();
        /**
         * Per-position rectangles and line data written by finishLine(1). Backward filling,
         * recycling and the drag checks read margins from here, so an item must have been laid out
         * forward before they reach it.
         */
        protected SparseArray<GridLayoutManager.ItemInfo> itemInfos = new SparseArray();

        int offset;
        int crossOffset;
        int crossRemaining;
        int available;
        int currentPosition;
        int itemDirection;
        /**
         * Cross extent of the line being filled backward; 0 means the next backward item starts a
         * new line.
         */
        int lineCrossSize = 0;
        int lineSize = 0;
        int layoutDirection;
        int scrollingOffset;

        /**
         * True while the cursor names an existing item; going below 0 or reaching the count ends
         * filling in either direction.
         */
        final boolean hasMore(RecyclerView.State state) {
            return this.currentPosition >= 0 && this.currentPosition < state.getItemCount();
        }

        /**
         * The cursor moves before the item is placed, so a caller that rejects the view must step
         * currentPosition back by one.
         */
        final View nextView(RecyclerView.Recycler recycler) {
            View view = recycler.getViewForPosition(this.currentPosition);
            this.currentPosition += this.itemDirection;
            return view;
        }
    }

    /**
     * left, top, right and bottom hold the decorated rectangle after finishLine has added margin
     * and spacing. margin centres the item in its line's depth, spacing is its cross-axis shift,
     * lineCrossEnd is the cross coordinate where the line's packed items ended, and lineSize is
     * the line's depth.
     */
    protected static final class ItemInfo {
        public int mainSize;
        public int crossSize;
        public int left;
        public int right;
        public int top;
        public int bottom;
        public int spacing;
        public int margin;
        public int lineCrossEnd;
        public int lineSize;
    }

    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Where onLayoutChildren starts filling: an item position and the main-axis coordinate of that
     * item's line. reset marks both unset with -1 and Integer.MIN_VALUE.
     */
    final class AnchorInfo {
        int position;
        int coordinate;
        boolean layoutFromEnd;

        final void reset() {
            this.position = -1;
            this.coordinate = Integer.MIN_VALUE;
            this.layoutFromEnd = false;
        }

        @Override
        public final String toString() {
            return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + '}';
        }

        public final void assignFromView(View view) {
            // Subtracting the margin moves the coordinate from the item's own start to its line's
            // start, so the refilled line keeps its place. From the end, the end plus margin plus
            // the total space change is used instead.
            this.position = GridLayoutManager.this.getPosition(view);
            int margin = GridLayoutManager.this.layoutState.itemInfos.get(this.position).margin;
            if (this.layoutFromEnd) {
                this.coordinate = GridLayoutManager.this.orientationHelper.getDecoratedEnd(view) + margin + GridLayoutManager.this.orientationHelper.getTotalSpaceChange();
            } else {
                this.coordinate = GridLayoutManager.this.orientationHelper.getDecoratedStart(view) - margin;
            }

            // While the host's touch tracker has a non-zero horizontal state, the coordinate is
            // replaced by the host's top bound (vertical grid) or left bound (horizontal grid);
            // the first pass after that state returns to 0 gets the same bound once more and
            // clears the flag.
            if (GridLayoutManager.this.host.touchTracker != null) {
                if (GridLayoutManager.this.host.touchTracker.getHorizontalState() != 0) {
                    if (GridLayoutManager.this.orientation == 2) {
                        this.coordinate = GridLayoutManager.this.host.topBound;
                    } else {
                        this.coordinate = GridLayoutManager.this.host.leftBound;
                    }

                    GridLayoutManager.this.touchAnchorActive = true;
                } else if (GridLayoutManager.this.touchAnchorActive) {
                    if (GridLayoutManager.this.orientation == 2) {
                        this.coordinate = GridLayoutManager.this.host.topBound;
                    } else {
                        this.coordinate = GridLayoutManager.this.host.leftBound;
                    }

                    GridLayoutManager.this.touchAnchorActive = false;
                }
            }

        }
    }

    private int pendingScrollPosition = -1;

    /**
     * Scans children from index from toward to (exclusive), in either direction. The first child
     * with a position inside itemCount whose line, margins included, overlaps the padded viewport
     * wins. Failing that, the first such child off screen is used, then the first one flagged
     * removed; null if no child has a position inside itemCount.
     */
    private View findReferenceChild(int from, int to, int itemCount) {
        this.ensureLayoutState();
        View removedChild = null;
        View outOfBoundsChild = null;
        int start = this.orientationHelper.getStartPadding();
        int end = this.orientationHelper.getEndAfterPadding();
        int step = to > from ? 1 : -1;

        for (int index = from; index != to; index += step) {
            View child = this.getChildAt(index);
            int position = this.getPosition(child);
            int margin = this.layoutState.itemInfos.get(position).margin;
            if (position >= 0 && position < itemCount) {
                if (((RecyclerView.LayoutParams) child.getLayoutParams()).isItemRemoved()) {
                    if (removedChild == null) {
                        removedChild = child;
                    }
                } else {
                    if (this.orientationHelper.getDecoratedStart(child) - margin < end && this.orientationHelper.getDecoratedEnd(child) + margin >= start) {
                        return child;
                    }

                    if (outOfBoundsChild == null) {
                        outOfBoundsChild = child;
                    }
                }
            }
        }

        if (outOfBoundsChild != null) {
            return outOfBoundsChild;
        }
        return removedChild;
    }

    private boolean contentOffsetPending = false;
    /**
     * Kept from the latest onLayoutChildren so that scrolling, scrollToPosition and finishLine can
     * fill outside a layout pass.
     */
    private RecyclerView.Recycler recycler;
    private RecyclerView.State state;
    /**
     * Pixel scroll position on each axis, counted from the unscrolled start of the content; fill
     * and the scroll methods change only the one for the scroll axis.
     */
    private int scrollOffsetX;
    private int scrollOffsetY;
    /**
     * Offsets last passed to setContentOffset, converted with FlexMath.toPixels as dp against the
     * host's measured size when applied.
     */
    private long contentOffsetX;
    private long contentOffsetY;

    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "onLayoutChildren");
        // The skip flag set by scrollToPosition or setContentOffset makes exactly one pass return
        // at once, so views they already placed are not scrapped and refilled.
        if (super.skipNextLayout) {
            super.skipNextLayout = false;
            return;
        }
        this.recycler = recycler;
        this.state = state;
        this.ensureLayoutState();
        if (this.layoutListener != null) {
            this.layoutListener.applyItemSpacing(this);
            this.layoutListener.applyLineSpacing(this);
        }

        // Example: offsets converting to -12 and 300 px become 0 and 300. When both end at 0 there
        // is nothing to skip ahead to, so pendingRecycle is cleared and fill stops at the viewport
        // end as usual.
        if (this.contentOffsetPending) {
            this.scrollOffsetX = FlexTypes.FlexMath.toPixels(this.contentOffsetX, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredWidth());
            this.scrollOffsetY = FlexTypes.FlexMath.toPixels(this.contentOffsetY, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredHeight());
            if (this.scrollOffsetX < 0) {
                this.scrollOffsetX = 0;
            }

            if (this.scrollOffsetY < 0) {
                this.scrollOffsetY = 0;
            }

            if (this.scrollOffsetX == 0 && this.scrollOffsetY == 0) {
                this.pendingRecycle = false;
            }

            this.contentOffsetPending = false;
        }

        // Edges are recomputed every pass because they depend on the host's measured size. An end
        // threshold of -1 leaves its edge at -1, which switches the scroll methods to their
        // exact-end check.
        this.startEdgeX = FlexTypes.FlexMath.toPixels(this.startThresholdX, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredWidth());
        this.startEdgeY = FlexTypes.FlexMath.toPixels(this.startThresholdY, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredHeight());
        if (this.endThresholdX != -1L) {
            this.endEdgeX = FlexTypes.FlexMath.toPixels(this.endThresholdX, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredWidth());
        }
        if (this.endThresholdY != -1L) {
            this.endEdgeY = FlexTypes.FlexMath.toPixels(this.endThresholdY, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredHeight());
        }

        if (state.getItemCount() == 0) {
            this.removeAndRecycleAllViews(recycler);
            return;
        }

        // layoutFromEnd is forced off, so the reference child is searched from the first child and
        // the fill runs forward.
        this.anchorInfo.reset();
        this.anchorInfo.layoutFromEnd = false;

        boolean updatedFromPending;
        // A pending position is used only outside pre-layout and only when it names an existing
        // item, placed at the start padding; an out-of-range one is logged and dropped.
        if (!state.isPreLayout() && this.pendingScrollPosition != -1) {
            if (this.pendingScrollPosition >= 0 && this.pendingScrollPosition < state.getItemCount()) {
                this.anchorInfo.position = this.pendingScrollPosition;
                this.anchorInfo.layoutFromEnd = this.reverseLayout;
                this.anchorInfo.coordinate = this.orientationHelper.getStartPadding();
                updatedFromPending = true;
            } else {
                KonyApplication.getKonyLoggerInstance().log(2, "KonyGridLayoutManager", "ignoring invalid scroll position " + this.pendingScrollPosition);
                this.pendingScrollPosition = -1;
                updatedFromPending = false;
            }
        } else {
            updatedFromPending = false;
        }

        if (updatedFromPending) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "updated anchor info from pending information");
        } else {
            boolean updatedFromChildren = false;
            // Without a usable pending position, the anchor follows the first laid-out item still
            // on screen, found by findReferenceChild.
            if (this.getChildCount() != 0) {
                View referenceChild;
                if (this.anchorInfo.layoutFromEnd) {
                    referenceChild = this.findReferenceChild(this.getChildCount() - 1, -1, state.getItemCount());
                } else {
                    referenceChild = this.findReferenceChild(0, this.getChildCount(), state.getItemCount());
                }

                if (referenceChild != null) {
                    this.anchorInfo.assignFromView(referenceChild);
                    // With predictive animations, a reference child lying wholly outside the
                    // viewport is put at the padded edge instead of keeping its off-screen
                    // coordinate.
                    if (!state.isPreLayout() && this.supportsPredictiveItemAnimations()
                            && !(this.orientationHelper.getDecoratedStart(referenceChild) < this.orientationHelper.getEndAfterPadding()
                            && this.orientationHelper.getDecoratedEnd(referenceChild) >= this.orientationHelper.getStartPadding())) {
                        this.anchorInfo.coordinate = this.anchorInfo.layoutFromEnd ? this.orientationHelper.getEndAfterPadding() : this.orientationHelper.getStartPadding();
                    }
                    updatedFromChildren = true;
                }
            }

            if (updatedFromChildren) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "updated anchor info from existing children");
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "deciding anchor info for fresh state");
                this.anchorInfo.coordinate = this.anchorInfo.layoutFromEnd ? this.orientationHelper.getEndAfterPadding() : this.orientationHelper.getStartPadding();
                this.anchorInfo.position = 0;
            }
        }

        KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "Anchor info:" + this.anchorInfo);
        // All views are scrapped and refilled forward from the anchor. Example: a padded end of
        // 1000 and an anchor at 40 leave 960 available. Integer.MIN_VALUE keeps fill from
        // recycling, and lineCompleted is cleared so a stale flag can't trigger fill's per-line
        // checks before a line is built.
        this.detachAndScrapAttachedViews(recycler);
        int anchorPosition = this.anchorInfo.position;
        int anchorCoordinate = this.anchorInfo.coordinate;
        this.layoutState.available = this.orientationHelper.getEndAfterPadding() - anchorCoordinate;
        this.layoutState.itemDirection = 1;
        this.layoutState.currentPosition = anchorPosition;
        this.layoutState.layoutDirection = 1;
        this.layoutState.offset = anchorCoordinate;
        this.layoutState.scrollingOffset = Integer.MIN_VALUE;
        this.layoutState.crossRemaining = this.orientationHelper.getTotalSpaceNoPaddingOther();
        this.layoutState.crossOffset = this.orientationHelper.getStartPaddingOther();
        this.layoutState.lineSize = 0;
        this.layoutState.currentLine.clear();
        this.lineCompleted = false;
        this.fill(recycler, this.layoutState, state);
    }

    /**
     * Lays out items along layoutState until the available space is used or items run out, and
     * returns the main-axis space consumed: the starting available minus what is left. Example:
     * 200 available and one 250-deep line added leaves -50 and returns 250. The pending flags keep
     * the loop running past the viewport.
     */
    private int fill(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state) {
        int start = layoutState.available;
        if (layoutState.scrollingOffset != Integer.MIN_VALUE) {
            // A negative available means the scroll needs less than is already laid out; adding it
            // shrinks the recycle limit to the scroll size. Example: scrollingOffset 100 and
            // available -40, from a 60 px scroll, give a limit of 60.
            if (layoutState.available < 0) {
                layoutState.scrollingOffset += layoutState.available;
            }
            this.recycleByLayoutState(recycler, layoutState);
        }

        while ((layoutState.available > 0 || this.pendingRecycle || this.scrollToPositionPending) && layoutState.hasMore(state)) {
            if (this.pendingRecycle && this.layoutState.itemInfos.size() > 0 && this.lineCompleted) {
                this.lineCompleted = false;
                int offset = this.layoutState.offset;
                boolean refilled = false;
                if (this.layoutState.available <= 0) {
                    refilled = true;
                    this.layoutState.available = this.orientationHelper.getEndAfterPadding();
                }
                if (offset < this.getScrollOffset() && refilled && layoutState.hasMore(state)) {
                    this.removeAndRecycleAllViews(recycler);
                } else if (offset >= this.getScrollOffset() + this.orientationHelper.getEndAfterPadding()) {
                    this.pendingRecycle = false;
                    this.orientationHelper.offsetChildren(-this.getScrollOffset());
                    break;
                }
            }

            // Same per-line check while seeking targetPosition. Lines are dropped while the target
            // is still ahead. Once the cursor has passed it, the scroll offset becomes the
            // target's top (or left), or, when every item is laid out, the point where the
            // target's end plus margin meets the viewport end; pendingRecycle then fills the
            // viewport from that offset.
            if (this.scrollToPositionPending && this.layoutState.itemInfos.size() > 0 && this.lineCompleted) {
                this.lineCompleted = false;
                boolean refilled = false;
                if (this.layoutState.available <= 0) {
                    refilled = true;
                    this.layoutState.available = this.orientationHelper.getEndAfterPadding();
                }
                if (this.layoutState.currentPosition <= this.targetPosition && refilled) {
                    this.removeAndRecycleAllViews(recycler);
                } else if (this.layoutState.currentPosition > this.targetPosition) {
                    this.scrollToPositionPending = false;
                    ItemInfo target = this.layoutState.itemInfos.get(this.targetPosition);
                    if (this.orientation == 1) {
                        if (this.layoutState.currentPosition == state.getItemCount()) {
                            this.scrollOffsetX = target.right + target.margin - this.orientationHelper.getTotalSpaceNoPadding();
                        } else {
                            this.scrollOffsetX = target.left;
                        }
                    } else if (this.layoutState.currentPosition == state.getItemCount()) {
                        this.scrollOffsetY = target.bottom + target.margin - this.orientationHelper.getTotalSpaceNoPadding();
                    } else {
                        this.scrollOffsetY = target.top;
                    }
                    this.pendingRecycle = true;
                }
            }

            // Each call places at most one item; a rejected item returns with currentPosition
            // unchanged so the next iteration runs the per-line checks first.
            this.layoutChunk(recycler, state, layoutState);
        }

        // Reached when items ran out before the space after the offset was filled. overflow is how
        // far the content end lies past the padded end, the largest offset that still leaves the
        // viewport full.
        if (this.pendingRecycle) {
            this.pendingRecycle = false;
            int overflow = this.layoutState.offset - this.orientationHelper.getEndAfterPadding();
            // If the first kept line starts later than that largest offset, the gap is filled
            // backward without recycling. Example: a first line at 2400 with overflow 2200 scrolls
            // by -200.
            if (!layoutState.hasMore(state) && overflow > 0) {
                int position = this.getPosition(this.getChildAt(0));
                ItemInfo first = this.layoutState.itemInfos.get(position);
                if (this.orientation == 2) {
                    int firstStart = first.top - first.margin;
                    if (firstStart > overflow) {
                        this.scrollByInternal(-(firstStart - overflow), false);
                    }
                } else {
                    int firstStart = first.left - first.margin;
                    if (firstStart > overflow) {
                        this.scrollByInternal(-(firstStart - overflow), false);
                    }
                }
            }

            // Example: content ending at 3200 with a padded end of 1000 gives overflow 2200, so a
            // requested offset of 2500 is cut to 2200 and the last line ends at the viewport end.
            // With no overflow the offset is applied as it stands.
            if (overflow > 0 && this.getScrollOffset() > overflow) {
                if (this.orientation == 2) {
                    this.scrollOffsetY = overflow;
                } else {
                    this.scrollOffsetX = overflow;
                }
                this.orientationHelper.offsetChildren(-this.getScrollOffset());
            } else {
                this.orientationHelper.offsetChildren(-this.getScrollOffset());
            }
        }

        // Items ran out, or the loop never ran, before the target was passed: the offset is
        // derived the same way as in the loop and applied directly.
        if (this.scrollToPositionPending) {
            this.scrollToPositionPending = false;
            ItemInfo target = this.layoutState.itemInfos.get(this.targetPosition);
            if (this.orientation == 1) {
                if (this.layoutState.currentPosition == state.getItemCount()) {
                    this.scrollOffsetX = target.right + target.margin - this.orientationHelper.getTotalSpaceNoPadding();
                } else {
                    this.scrollOffsetX = target.left;
                }
            } else if (this.layoutState.currentPosition == state.getItemCount()) {
                this.scrollOffsetY = target.bottom + target.margin - this.orientationHelper.getTotalSpaceNoPadding();
            } else {
                this.scrollOffsetY = target.top;
            }
            this.orientationHelper.offsetChildren(-this.getScrollOffset());
        }

        return start - layoutState.available;
    }

    /**
     * Offset on the scroll axis: scrollOffsetY for vertical grids, scrollOffsetX otherwise.
     */
    private int getScrollOffset() {
        if (this.orientation == 2) {
            return this.scrollOffsetY;
        }
        return this.scrollOffsetX;
    }

    @Override
    public final void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // A pending position applies to one completed pass only; the anchor is cleared for the
        // next.
        this.pendingScrollPosition = -1;
        this.anchorInfo.reset();
    }

    @Override
    public final void scrollToPosition(int position) {
        // A position outside the items (any position, when there are none) has nothing to scroll to.
        if (position < 0 || position >= this.getItemCount()) {
            return;
        }
        // The target is recorded before either branch, so both the refill after a reset and the
        // forward fill below seek it.
        this.targetPosition = position;
        this.scrollToPositionPending = true;
        if (super.layoutCompleted) {
            int lastPosition = this.getPosition(this.getLastChild());
            // A target before the last laid-out item, or with nothing left to load, can't be
            // reached by filling forward, and neither can one once the rows are scrolled, since
            // filling forward measures from the unscrolled start. Layout is reset and rebuilt from
            // item 0 with scrollToPositionPending still set.
            if (this.targetPosition < lastPosition || !this.layoutState.hasMore(this.state) || this.getScrollOffset() != 0) {
                this.resetLayout();
                return;
            }
            // The target lies after the laid-out items and the grid is unscrolled, so filling
            // continues from the last child with a whole viewport of space and no recycling; the
            // next layout pass is skipped so it does not redo this work.
            super.skipNextLayout = true;
            this.layoutState.layoutDirection = 1;
            this.updateLayoutState(this.layoutState.layoutDirection, this.orientationHelper.getEndAfterPadding(), false);
            this.fill(this.recycler, this.layoutState, this.state);
        } else {
            this.resetLayout();
        }
    }

    /**
     * Takes the next item from the cursor, measures it and hands it to placeItemAtEnd (forward) or
     * placeItemAtStart (backward). An item that would start a new line is returned to the recycler
     * unplaced when no space is left or a per-line check is due.
     */
    private void layoutChunk(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState) {
        ItemInfo info = new ItemInfo();
        View view = layoutState.nextView(recycler);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A WRAP_CONTENT width is replaced by this manager's width before measuring, and that
        // change stays in the view's layout params.
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = this.getWidth();
        }
        this.measureChildWithMargins(view, 0, 0);
        if (layoutState.layoutDirection == 1) {
            info.crossSize = this.orientationHelper.getDecoratedMeasurementInOther(view);
            info.mainSize = this.orientationHelper.getDecoratedMeasurement(view);
            // A negative crossRemaining means the item doesn't fit in the current line, so the
            // line collected so far is finished first. The item is then rejected if space ran out
            // or if lineCompleted asks fill to run its checks; currentPosition is stepped back so
            // this item starts the next line.
            layoutState.crossRemaining -= info.crossSize;
            if (layoutState.crossRemaining < 0) {
                if (layoutState.currentLine.size() > 0) {
                    this.finishLine(1);
                    layoutState.available -= layoutState.lineSize;
                }
                if (layoutState.available <= 0 || this.pendingRecycle && this.lineCompleted || this.scrollToPositionPending && this.lineCompleted) {
                    recycler.recycleView(view);
                    layoutState.currentPosition--;
                    return;
                }
                this.addView(view);
            } else {
                this.addView(view);
            }
            this.placeItemAtEnd(state, layoutState, info, view);
            return;
        }

        // Backward filling reuses the sizes cached by the forward pass instead of new
        // measurements. A lineCrossSize of 0 starts a new line whose cross extent is the cached
        // lineCrossEnd less the start padding, and items are packed from that end toward the
        // start.
        ItemInfo cached = layoutState.itemInfos.get(this.getPosition(view));
        layoutState.lineSize = cached.lineSize;
        if (layoutState.lineCrossSize == 0) {
            int lineCross = cached.lineCrossEnd - this.orientationHelper.getStartPaddingOther();
            layoutState.lineCrossSize = lineCross;
            layoutState.crossRemaining = lineCross;
            layoutState.crossOffset = lineCross;
        }
        layoutState.crossRemaining -= cached.crossSize;
        // On overflow the line collected so far is finished; if no space remains the item is
        // recycled and currentPosition stepped forward again. addView at index 0 keeps the child
        // order equal to the position order.
        if (layoutState.crossRemaining < 0) {
            this.finishLine(-1);
            layoutState.available -= layoutState.lineSize;
            if (layoutState.available <= 0) {
                recycler.recycleView(view);
                layoutState.currentPosition++;
                return;
            }
            this.addView(view, 0);
        } else {
            this.addView(view, 0);
        }
        this.placeItemAtStart(layoutState, cached, view);
    }

    private void placeItemAtStart(LayoutState layoutState, ItemInfo info, View view) {
        // The item ends at crossOffset on the cross axis and at offset on the main axis. If it
        // fills the line exactly, the line is finished and offset moves to the end of the next
        // line back.
        if (layoutState.crossRemaining >= 0) {
            if (this.orientation == 2) {
                info.right = layoutState.crossOffset;
                info.left = info.right - info.crossSize;
                layoutState.crossOffset -= info.crossSize;
                info.top = layoutState.offset - layoutState.lineSize;
                info.bottom = info.top + info.mainSize;
            } else {
                info.bottom = layoutState.crossOffset;
                info.top = info.bottom - info.crossSize;
                layoutState.crossOffset -= info.crossSize;
                info.left = layoutState.offset - layoutState.lineSize;
                info.right = info.left + info.mainSize;
            }
            layoutState.currentLine.put(this.getPosition(view), info);
            if (layoutState.crossRemaining == 0) {
                this.finishLine(-1);
                layoutState.available -= layoutState.lineSize;
                layoutState.offset -= layoutState.lineSize;
                layoutState.lineSize = 0;
                layoutState.lineCrossSize = 0;
                return;
            }
        } else {
            // The item overflowed the previous line, which layoutChunk already finished: offset
            // moves past that line and a new line begins, sized from this item's cached
            // lineCrossEnd, with the item at its cross end.
            layoutState.offset -= layoutState.lineSize;
            int lineCrossEnd = info.lineCrossEnd;
            layoutState.lineCrossSize = lineCrossEnd;
            layoutState.crossRemaining = lineCrossEnd;
            layoutState.crossOffset = lineCrossEnd;
            layoutState.crossRemaining -= info.crossSize;
            if (this.orientation == 2) {
                info.right = layoutState.crossOffset;
                info.left = info.right - info.crossSize;
                layoutState.crossOffset -= info.crossSize;
                info.top = layoutState.offset - layoutState.lineSize;
                info.bottom = info.top + info.mainSize;
            } else {
                info.bottom = layoutState.crossOffset;
                info.top = info.bottom - info.crossSize;
                layoutState.crossOffset -= info.crossSize;
                info.left = layoutState.offset - layoutState.lineSize;
                info.right = info.left + info.mainSize;
            }
            layoutState.currentLine.put(this.getPosition(view), info);
        }
    }

    private void placeItemAtEnd(RecyclerView.State state, LayoutState layoutState, ItemInfo info, View view) {
        // The item starts at crossOffset and at the line start offset, and the line's depth grows
        // to its deepest item.
        if (layoutState.crossRemaining >= 0) {
            if (info.mainSize > layoutState.lineSize) {
                layoutState.lineSize = info.mainSize;
            }
            if (this.orientation == 2) {
                info.left = layoutState.crossOffset;
                info.right = info.left + info.crossSize;
                info.top = layoutState.offset;
                info.bottom = layoutState.offset + info.mainSize;
            } else {
                info.top = layoutState.crossOffset;
                info.bottom = info.top + info.crossSize;
                info.left = layoutState.offset;
                info.right = info.left + info.mainSize;
            }
            layoutState.crossOffset += info.crossSize;
            layoutState.currentLine.put(this.getPosition(view), info);
            // A line ends when it is exactly full or the last item is placed; after finishLine the
            // cursor moves to the next line's start with the full cross space.
            if (layoutState.crossRemaining == 0 || !layoutState.hasMore(state)) {
                this.finishLine(1);
                layoutState.crossRemaining = this.orientationHelper.getTotalSpaceNoPaddingOther();
                layoutState.available -= layoutState.lineSize;
                layoutState.offset += layoutState.lineSize;
                layoutState.crossOffset = this.orientationHelper.getStartPaddingOther();
                layoutState.lineSize = 0;
                return;
            }
        } else {
            // The item overflowed the previous line, finished in layoutChunk but not yet stepped
            // past, so it starts a new line at the start padding. An item wider than the cross
            // space is recorded at that width: with 1000 of space and a 1200 item, crossSize
            // becomes 1000 and crossRemaining 0, so the line finishes at once.
            layoutState.crossRemaining = this.orientationHelper.getTotalSpaceNoPaddingOther() - info.crossSize;
            if (layoutState.crossRemaining < 0) {
                layoutState.crossRemaining = 0;
                info.crossSize = this.orientationHelper.getTotalSpaceNoPaddingOther();
            }
            layoutState.offset += layoutState.lineSize;
            layoutState.lineSize = info.mainSize;
            layoutState.currentLine.put(this.getPosition(view), info);
            if (this.orientation == 2) {
                info.left = this.orientationHelper.getStartPaddingOther();
                info.right = info.left + info.crossSize;
                info.top = layoutState.offset;
                info.bottom = info.top + info.mainSize;
            } else {
                info.top = this.orientationHelper.getStartPaddingOther();
                info.bottom = info.top + info.crossSize;
                info.left = layoutState.offset;
                info.right = info.left + info.mainSize;
            }
            layoutState.crossOffset = this.orientationHelper.getStartPaddingOther();
            layoutState.crossOffset += info.crossSize;
            if (!layoutState.hasMore(state) || layoutState.crossRemaining == 0) {
                this.finishLine(1);
                layoutState.available -= layoutState.lineSize;
                layoutState.crossRemaining = this.orientationHelper.getTotalSpaceNoPaddingOther();
                layoutState.offset += layoutState.lineSize;
                layoutState.crossOffset = this.orientationHelper.getStartPaddingOther();
                layoutState.lineSize = 0;
            }
        }
    }

    // Spreads the free cross-axis space over the items of the current line and lays them out.
    private void finishLine(int direction) {
        if (direction == 1) {
            // Forward lines share the free space, the cross size less the packed extent in
            // crossOffset, equally between gaps. Example with no padding, 1000 of cross space and
            // three 300-wide items: free 100, spacing 50, so the items shift by 0, 50 and 100 and
            // end at 300, 650 and 1000. The line that holds the last adapter item stays packed; a
            // lone item elsewhere is centred.
            int freeSpace = this.orientationHelper.getTotalSpaceNoPaddingOther() - this.layoutState.crossOffset;
            this.lineCompleted = true;
            int gaps = this.layoutState.currentLine.size() - 1;
            int spacing = 0;
            int lastPosition = this.getPosition(this.getChildAt(this.getChildCount() - 1));
            if (lastPosition != this.state.getItemCount() - 1) {
                if (gaps == 0) {
                    ItemInfo only = this.layoutState.currentLine.valueAt(0);
                    spacing = (this.orientationHelper.getTotalSpaceNoPaddingOther() - only.crossSize) / 2;
                } else if (gaps > 0 && freeSpace > 0) {
                    spacing = freeSpace / gaps;
                }
            }
            int size = this.layoutState.currentLine.size();
            for (int index = 0; index < size; index++) {
                int position = this.layoutState.currentLine.keyAt(index);
                // Each item is centred in the line's depth: a 150-deep item in a 200-deep line
                // gets margin 25. Orientation 1 scrolls horizontally, so there the margin shifts x
                // and the spacing shifts y; vertical grids swap them. The result goes into
                // itemInfos for backward fills, recycling and drag checks.
                View view = this.findViewByPosition(position);
                ItemInfo info = this.layoutState.currentLine.get(position);
                info.lineSize = this.layoutState.lineSize;
                info.lineCrossEnd = this.layoutState.crossOffset;
                info.margin = (this.layoutState.lineSize - info.mainSize) / 2;
                if (size == 1) {
                    info.spacing = 1 * spacing;
                } else {
                    info.spacing = index * spacing;
                }
                if (this.orientation == 1) {
                    info.left += info.margin;
                    info.right += info.margin;
                    info.top += info.spacing;
                    info.bottom += info.spacing;
                } else {
                    info.left += info.spacing;
                    info.right += info.spacing;
                    info.top += info.margin;
                    info.bottom += info.margin;
                }
                this.layoutDecorated(view, info.left, info.top, info.right, info.bottom);
                this.notifyItemVisible(position, view);
                this.layoutState.itemInfos.put(position, info);
            }
        } else {
            // Backward lines take their free space from the cached line extent and have no
            // last-line rule. Their ItemInfo objects are the ones already in itemInfos, so the
            // updated rectangles are kept without another put.
            int freeSpace = this.orientationHelper.getTotalSpaceNoPaddingOther() - this.layoutState.lineCrossSize;
            int gaps = this.layoutState.currentLine.size() - 1;
            int spacing = 0;
            if (gaps == 0) {
                ItemInfo only = this.layoutState.currentLine.valueAt(0);
                spacing = (this.orientationHelper.getTotalSpaceNoPaddingOther() - only.crossSize) / 2;
            } else if (gaps > 0 && freeSpace > 0) {
                spacing = freeSpace / gaps;
            }
            int size = this.layoutState.currentLine.size();
            for (int index = 0; index < size; index++) {
                int position = this.layoutState.currentLine.keyAt(index);
                View view = this.findViewByPosition(position);
                ItemInfo info = this.layoutState.currentLine.get(position);
                info.margin = (this.layoutState.lineSize - info.mainSize) / 2;
                if (size == 1) {
                    info.spacing = 1 * spacing;
                } else {
                    info.spacing = index * spacing;
                }
                if (this.orientation == 1) {
                    info.left += info.margin;
                    info.right += info.margin;
                    info.top += info.spacing;
                    info.bottom += info.spacing;
                } else {
                    info.left += info.spacing;
                    info.right += info.spacing;
                    info.top += info.margin;
                    info.bottom += info.margin;
                }
                this.layoutDecorated(view, info.left, info.top, info.right, info.bottom);
                this.notifyItemVisible(position, view);
            }
        }
        // Emptied so the next line starts with no items.
        this.layoutState.currentLine.clear();
    }

    /**
     * Removes children between the two indices, highest index first, so the indices still to
     * remove stay valid. Example: (0, 3) removes 2, 1, 0; (5, 2) removes 5, 4, 3.
     */
    private void recycleChildren(RecyclerView.Recycler recycler, int startIndex, int endIndex) {
        if (startIndex == endIndex) {
            return;
        }
        KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "Recycling " + Math.abs(startIndex - endIndex) + " items");
        if (endIndex > startIndex) {
            for (int index = endIndex - 1; index >= startIndex; index--) {
                this.removeAndRecycleViewAt(index, recycler);
            }
            return;
        }
        for (int index = startIndex; index > endIndex; index--) {
            this.removeAndRecycleViewAt(index, recycler);
        }
    }

    /**
     * Removes leading children whose line ends at or before limit, stopping at the first child
     * whose line reaches past it; if none does, nothing is removed. A negative limit is logged and
     * ignored.
     */
    private void recycleViewsFromStart(RecyclerView.Recycler recycler, int limit) {
        if (limit < 0) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager",
                    "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
            return;
        }
        int childCount = this.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = this.getChildAt(index);
            int position = this.getPosition(child);
            int margin = this.layoutState.itemInfos.get(position).margin;
            if (this.orientationHelper.getDecoratedEnd(child) + margin > limit) {
                this.recycleChildren(recycler, 0, index);
                return;
            }
        }
    }

    /**
     * Backward counterpart: the limit is the end minus distance, and every child after the last
     * one whose line starts before it is removed.
     */
    private void recycleViewsFromEnd(RecyclerView.Recycler recycler, int distance) {
        int childCount = this.getChildCount();
        if (distance < 0) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager",
                    "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
            return;
        }
        int limit = this.orientationHelper.getEnd() - distance;
        for (int index = childCount - 1; index >= 0; index--) {
            View child = this.getChildAt(index);
            int position = this.getPosition(child);
            int margin = this.layoutState.itemInfos.get(position).margin;
            if (this.orientationHelper.getDecoratedStart(child) - margin < limit) {
                this.recycleChildren(recycler, childCount - 1, index);
                return;
            }
        }
    }

    private void recycleByLayoutState(RecyclerView.Recycler recycler, LayoutState layoutState) {
        // Scrolling toward the start frees views at the end, and scrolling toward the end frees
        // views at the start; scrollingOffset is the distance used as the limit.
        if (layoutState.layoutDirection == -1) {
            this.recycleViewsFromEnd(recycler, layoutState.scrollingOffset);
            return;
        }
        this.recycleViewsFromStart(recycler, layoutState.scrollingOffset);
    }

    /**
     * Both are built on first use; the helper is created for the orientation fixed in the
     * constructor.
     */
    private void ensureLayoutState() {
        if (this.layoutState == null) {
            this.layoutState = new LayoutState();
        }

        if (this.orientationHelper == null) {
            this.orientationHelper = OrientationHelper.create(this, this.orientation);
        }
    }

    public final boolean canScrollVertically() {
        // Besides answering, this marks the grid's own axis as scrollable and the other as not,
        // which canScrollVerticallyMore and canScrollHorizontallyMore report.
        if (this.orientation == 2) {
            this.verticalScrollAvailable = true;
            this.horizontalScrollAvailable = false;
            return true;
        }
        return false;
    }

    public final boolean canScrollHorizontally() {
        if (this.orientation == 1) {
            this.horizontalScrollAvailable = true;
            this.verticalScrollAvailable = false;
            return true;
        }
        return false;
    }

    @Override
    public final int getHorizontalOffset() {
        return this.scrollOffsetX;
    }

    @Override
    public final int getVerticalOffset() {
        return this.scrollOffsetY;
    }

    @Override
    public final void setContentOffset(long offsetX, long offsetY) {
        // Only the component on the scroll axis is stored; the other one is ignored.
        if (this.orientation == 1) {
            this.contentOffsetX = offsetX;
        } else {
            this.contentOffsetY = offsetY;
        }
        // Before the first layout completes, or while no row is laid out (after a reset), the
        // offset is stored and applied by the next onLayoutChildren. Otherwise it is resolved to
        // pixels, with negative values becoming 0, and applied as a scroll delta. The stored offset
        // moves only by the amount actually scrolled. The layout pass skipped after it is asked for
        // here, so the skip is not left over for a later pass, such as one for new data, when the
        // scroll changed no view.
        if (super.layoutCompleted && this.getChildCount() != 0) {
            int x = FlexTypes.FlexMath.toPixels(this.contentOffsetX, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredWidth());
            int y = FlexTypes.FlexMath.toPixels(this.contentOffsetY, FlexTypes.FlexMath.UNIT_DP, this.host.getMeasuredHeight());
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            if (this.orientation != 1) {
                if (this.orientation == 2) {
                    // Example: a stored y converting to 500 px with scrollOffsetY 300 gives delta
                    // 200; if only 150 can be scrolled, scrollOffsetY becomes 450.
                    int delta;
                    if (y > this.scrollOffsetY) {
                        delta = y - this.scrollOffsetY;
                    } else {
                        delta = -(this.scrollOffsetY - y);
                    }
                    super.skipNextLayout = true;
                    int scrolled = this.scrollByInternal(delta, true);
                    this.scrollOffsetY += scrolled;
                    this.requestLayout();
                }
                return;
            }
            int delta;
            if (x > this.scrollOffsetX) {
                delta = x - this.scrollOffsetX;
            } else {
                delta = -(this.scrollOffsetX - x);
            }
            super.skipNextLayout = true;
            int scrolled = this.scrollByInternal(delta, true);
            this.scrollOffsetX += scrolled;
            this.requestLayout();
        } else {
            // Both flags make the next onLayoutChildren convert the offset and fill past it.
            this.pendingRecycle = true;
            this.contentOffsetPending = true;
        }
    }

    /**
     * Axis value passed to the edge listener: 1 for vertical scrolls, 0 for horizontal.
     */
    private int scrollAxis = 1;

    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // While the host's touch tracker reports a drag, no scroll is consumed; otherwise the
        // scroll runs through scrollByInternal and the amount consumed is added to scrollOffsetY.
        if (this.host.touchTracker != null && this.host.touchTracker.isDragging()) {
            return 0;
        }
        this.scrollAxis = 1;
        int scrolled = this.scrollByInternal(dy, true);
        this.scrollOffsetY += scrolled;
        if (this.edgeListener != null && this.verticalScrollAvailable) {
            // The beginning event fires only on the scroll that crosses the start edge toward the
            // start. Example: with startEdgeY 100 and lastScrollY 150, a scroll to 70 fires it,
            // and further scrolls don't, since lastScrollY is then 70. The end event likewise
            // fires on crossing endEdgeY.
            if (dy < 0 && this.lastScrollY > this.startEdgeY && this.startEdgeY >= this.scrollOffsetY) {
                this.edgeListener.onReachingBeginning(this.scrollAxis);
            } else if (dy > 0 && this.lastScrollY < this.endEdgeY && this.scrollOffsetY >= this.endEdgeY) {
                this.edgeListener.onReachingEnd(this.scrollAxis);
            }
            // With no end threshold set, the end event fires on a scroll where every item has been
            // laid out and the last child's bottom sits exactly at the padded end.
            if (this.endEdgeY == -1 && this.layoutState.currentPosition == state.getItemCount()
                    && this.getDecoratedBottom(this.getChildAt(this.getChildCount() - 1)) == this.orientationHelper.getEndAfterPadding()) {
                this.edgeListener.onReachingEnd(this.scrollAxis);
            }
            // lastScrollY is updated only while a listener is set and the axis is scrollable.
            this.lastScrollY = this.scrollOffsetY;
        }
        return scrolled;
    }

    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Horizontal mirror of scrollVerticallyBy; here the threshold end event also requires an
        // end edge other than -1.
        if (this.host.touchTracker != null && this.host.touchTracker.isDragging()) {
            return 0;
        }
        this.scrollAxis = 0;
        int scrolled = this.scrollByInternal(dx, true);
        this.scrollOffsetX += scrolled;
        if (this.edgeListener != null && this.horizontalScrollAvailable) {
            if (dx < 0 && this.lastScrollX > this.startEdgeX && this.startEdgeX >= this.scrollOffsetX) {
                this.edgeListener.onReachingBeginning(this.scrollAxis);
            } else if (dx > 0 && this.endEdgeX != -1 && this.lastScrollX < this.endEdgeX && this.scrollOffsetX >= this.endEdgeX) {
                this.edgeListener.onReachingEnd(this.scrollAxis);
            }
            if (this.endEdgeX == -1 && this.layoutState.currentPosition == state.getItemCount()
                    && this.getDecoratedRight(this.getChildAt(this.getChildCount() - 1)) == this.orientationHelper.getEndAfterPadding()) {
                this.edgeListener.onReachingEnd(this.scrollAxis);
            }
            this.lastScrollX = this.scrollOffsetX;
        }
        return scrolled;
    }

    private boolean horizontalScrollAvailable = true;
    private boolean verticalScrollAvailable = true;

    private int scrollByInternal(int delta, boolean canRecycle) {
        // Scrolls the children by up to delta, filling new lines on the side coming into view, and
        // returns the signed amount scrolled. Example: the last line ends at 1100 with a padded
        // end of 1000 and delta 300: overhang 100, fill gets 200, a 250-deep line gives consumed
        // 350 and the full 300 is scrolled; with no items left consumed is 100 and the scroll
        // stops at 100.
        if (this.getChildCount() != 0 && delta != 0) {
            this.ensureLayoutState();
            int direction = delta > 0 ? 1 : -1;
            int absDelta = Math.abs(delta);
            this.updateLayoutState(direction, absDelta, canRecycle);
            int scrollingOffset = this.layoutState.scrollingOffset;
            int consumed = scrollingOffset + this.fill(this.recycler, this.layoutState, this.state);
            // Nothing consumed marks the axis as not scrollable further; any consumption marks it
            // scrollable again.
            if (consumed <= 0) {
                if (this.orientation == 2) {
                    this.verticalScrollAvailable = false;
                } else {
                    this.horizontalScrollAvailable = false;
                }
            } else if (this.orientation == 2) {
                this.verticalScrollAvailable = true;
            } else {
                this.horizontalScrollAvailable = true;
            }
            if (consumed < 0) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "Don't have any more elements to scroll");
                return 0;
            }
            // The scroll is capped at what was consumed, keeping the sign of delta.
            int scrolled = absDelta > consumed ? direction * consumed : delta;
            if (canRecycle) {
                // The rows this scroll moves out of view are recycled, not only the overhang.
                this.layoutState.scrollingOffset = Math.abs(scrolled);
                this.recycleByLayoutState(this.recycler, this.layoutState);
            }
            // Children move opposite to the scroll, so scrolling forward moves them toward the
            // start.
            this.orientationHelper.offsetChildren(-scrolled);
            return scrolled;
        }
        return 0;
    }

    @Override
    public final boolean canScrollHorizontallyMore() {
        return this.horizontalScrollAvailable;
    }

    @Override
    public final boolean canScrollVerticallyMore() {
        return this.verticalScrollAvailable;
    }

    /**
     * Offsets at the previous scroll, compared so an edge event fires only when an edge is
     * crossed.
     */
    private int lastScrollX = 0;
    private int lastScrollY = 0;
    /**
     * Pixel edges for the edge listener, recomputed each onLayoutChildren from the thresholds
     * below; -1 for an end edge or threshold means none was set.
     */
    private int startEdgeX = 0;
    private int startEdgeY = 0;
    private int endEdgeX = -1;
    private int endEdgeY = -1;
    private long startThresholdX = 0L;
    private long startThresholdY = 0L;
    private long endThresholdX = -1L;
    private long endThresholdY = -1L;
    private CollectionViewWidget.ScrollEventListener edgeListener;
    /**
     * Told the position of every item finishLine positions.
     */
    private CollectionViewWidget.ItemSelectListener itemVisibleListener;

    @Override
    public final void setReachingBeginningOffset(long thresholdX, long thresholdY) {
        // Takes effect at the next onLayoutChildren, which converts the thresholds to pixel edges.
        this.startThresholdX = thresholdX;
        this.startThresholdY = thresholdY;
    }

    @Override
    public final void setReachingEndOffset(long thresholdX, long thresholdY) {
        // Also applied at the next onLayoutChildren; -1 on an axis leaves the end edge unset
        // there.
        this.endThresholdX = thresholdX;
        this.endThresholdY = thresholdY;
    }

    @Override
    public final void setEdgeListener(CollectionViewWidget.ScrollEventListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    @Override
    public final void onChildAttached(View view) {}

    /**
     * Points the cursor at the side a scroll or fill will extend. scrollingOffset is the space
     * already covered there without new views: the last line's overhang past the padded end going
     * forward, or the first line's overhang before the padded start going backward. With
     * canRecycle, available is reduced by it, so fill adds only what the overhang doesn't cover.
     */
    private void updateLayoutState(int layoutDirection, int available, boolean canRecycle) {
        this.layoutState.layoutDirection = layoutDirection;
        int scrollingOffset;
        if (layoutDirection == 1) {
            View view = this.getLastChild();
            int position = this.getPosition(view);
            this.layoutState.itemDirection = 1;
            int margin = this.layoutState.itemInfos.get(position).margin;
            // Decorated end plus margin is the end of the last item's line, where the next line
            // begins.
            scrollingOffset = this.orientationHelper.getDecoratedEnd(view) + margin - this.orientationHelper.getEndAfterPadding();
            this.layoutState.crossRemaining = this.orientationHelper.getTotalSpaceNoPaddingOther();
            this.layoutState.crossOffset = this.orientationHelper.getStartPaddingOther();
            this.layoutState.offset = this.orientationHelper.getDecoratedEnd(view) + margin;
            this.layoutState.currentPosition = position + this.layoutState.itemDirection;
            this.layoutState.lineSize = 0;
            this.layoutState.lineCrossSize = 0;
        } else {
            View firstChild = this.getChildAt(0);
            int position = this.getPosition(firstChild);
            this.layoutState.itemDirection = -1;
            this.layoutState.currentPosition = position + this.layoutState.itemDirection;
            int margin = this.layoutState.itemInfos.get(position).margin;
            scrollingOffset = -this.orientationHelper.getDecoratedStart(firstChild) + margin + this.orientationHelper.getStartPadding();
            int lineCross = 0;
            // The line before the first child is sized from the cached lineCrossEnd of the item
            // just before it, or 0 when that item has no cache entry.
            ItemInfo previous = this.layoutState.itemInfos.get(this.layoutState.currentPosition);
            if (previous != null) {
                lineCross = previous.lineCrossEnd - this.orientationHelper.getStartPaddingOther();
            }
            this.layoutState.lineCrossSize = lineCross;
            this.layoutState.crossRemaining = lineCross;
            this.layoutState.crossOffset = lineCross;
            this.layoutState.offset = this.orientationHelper.getDecoratedStart(firstChild) - margin;
        }
        this.layoutState.available = available;
        if (canRecycle) {
            this.layoutState.available -= scrollingOffset;
        }
        this.layoutState.scrollingOffset = scrollingOffset;
    }

    /**
     * Child at the highest index; children are kept in position order, so this is the last
     * laid-out item.
     */
    private View getLastChild() {
        return this.getChildAt(this.getChildCount() - 1);
    }

    @Override
    public final void setItemDisplayListener(CollectionViewWidget.ItemSelectListener itemVisibleListener) {
        this.itemVisibleListener = itemVisibleListener;
    }

    @Override
    public final int getScrollOrientation() {
        return this.orientation;
    }

    private void notifyItemVisible(int position, View view) {
        BaseRecyclerAdapter.RowHolder tag = (BaseRecyclerAdapter.RowHolder) view.getTag();
        // The view's tag is read as the adapter's row holder, and the position is reported to the
        // listener whenever one is set.
        if (this.itemVisibleListener != null) {
            com.solvavo.api.ui.ItemWidget widget = tag.luaWidget;
            this.itemVisibleListener.onItemSelected(position);
        }
    }

    /**
     * Cross-axis size without padding, the space each line's items are packed into.
     */
    public final int getCrossSpace() {
        return this.orientationHelper.getTotalSpaceNoPaddingOther();
    }

    /**
     * Main-axis size without padding, the visible length of the scroll axis.
     */
    public final int getViewportSize() {
        return this.orientationHelper.getTotalSpaceNoPadding();
    }

    @Override
    public final boolean canDragHorizontally() {
        // True only when item 0 is the first child and its line starts at or after x 0, meaning
        // the grid is at its very start; false otherwise.
        View firstChild = this.getChildAt(0);
        int position = this.getPosition(firstChild);
        if (position == 0) {
            ItemInfo info = this.layoutState.itemInfos.get(position);
            return firstChild.getLeft() - info.margin >= 0;
        }
        return false;
    }

    @Override
    public final boolean canDragVertically() {
        // Vertical mirror: item 0 must be first and its line's top at or below 0.
        View firstChild = this.getChildAt(0);
        int position = this.getPosition(firstChild);
        if (position == 0) {
            ItemInfo info = this.layoutState.itemInfos.get(position);
            return firstChild.getTop() - info.margin >= 0;
        }
        return false;
    }

    @Override
    public final boolean canOverdragHorizontally() {
        // True only when the last adapter item is laid out and its line ends at or before the
        // padded end; false otherwise.
        View view = this.getLastChild();
        int position = this.getPosition(view);
        if (position == this.state.getItemCount() - 1) {
            ItemInfo info = this.layoutState.itemInfos.get(position);
            return this.getDecoratedRight(view) + info.margin <= this.orientationHelper.getEndAfterPadding();
        }
        return false;
    }

    @Override
    public final boolean canOverdragVertically() {
        // Vertical mirror, using the last child's decorated bottom plus its margin.
        View view = this.getLastChild();
        int position = this.getPosition(view);
        if (position == this.state.getItemCount() - 1) {
            ItemInfo info = this.layoutState.itemInfos.get(position);
            return this.getDecoratedBottom(view) + info.margin <= this.orientationHelper.getEndAfterPadding();
        }
        return false;
    }
}
