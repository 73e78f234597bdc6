/*
 * The refresh-view state flows one way: dispatchTouchEvent feeds TouchScrollTracker. The tracker
 * calls back through the ScrollListener methods, which change pullOffset, pushOffset and
 * shownRefreshView, and dispatchDraw paints from those fields. A pull also sets topBound or
 * leftBound and requests a layout, so the rows move with it. The tracker exists only once
 * updateTracker has run with a CollectionLayoutManager attached, so the layout manager must be set
 * before prepareForDisplay. Under autogrow, onLayout measures the rows' height and onMeasure uses
 * it on the next pass.
 */
package app.ui.collectionview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.eb;
import com.solvavo.vm.LuaTable;

/**
 * The collection's RecyclerView. Besides the rows it draws the pull and push refresh views while a
 * drag at the start or the end pulls them in (TouchScrollTracker tracks the drag and reports to
 * this view as its ScrollListener), tells its host's scroll callbacks about scrolling, grows to its
 * content under autogrow, and applies the widget's skin, visibility, margins, padding and height.
 */
public final class CollectionRecyclerView extends RecyclerView implements ScrollListener {
    public static int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    public static int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    public static int[] STATE_DEFAULT = StateSet.WILD_CARD;

    /** Receives the scroll callbacks: onScrollStart, onScrolling, onScrollTouchReleased, onScrollEnd. */
    public interface Host extends CallbackInvoker {
    }

    /**
     * Null until updateTracker runs with a CollectionLayoutManager; while it is null, touches go
     * straight to RecyclerView and no refresh view can be pulled in.
     */
    public TouchScrollTracker touchTracker;
    /** Where the first row is held while a pull shows the refresh view before it. */
    public int topBound;
    /**
     * The horizontal counterpart of topBound; pull sets one or the other, by scroll axis.
     */
    public int leftBound;
    public DragListener dragListener;
    /**
     * True only while super.onLayout runs, so other code can tell when it is being called from
     * inside a layout pass.
     */
    public boolean inLayout;

    private SegmentItemView pullView;
    private SegmentItemView releasePullView;
    private SegmentItemView pushView;
    private SegmentItemView releasePushView;
    /**
     * The single refresh view dispatchDraw paints, or null for none.
     */
    private View shownRefreshView;
    /**
     * Kept at zero or above by pull and push; one offset serves both axes, since the tracker
     * follows a single scroll axis.
     */
    private int pullOffset;
    private int pushOffset;
    /**
     * Set once per gesture when the tracker takes it over, and cleared on the next ACTION_DOWN.
     */
    private boolean touchTaken;
    private ScrollingListener scrollingListener;
    private Host scrollHost;
    private ScrollTarget dragCallback;
    private boolean autogrow;
    /**
     * -1 means not yet known; onMeasure then lets the view take all the height its limit allows.
     */
    private int contentHeight = -1;
    private LuaTable contentSize;
    /**
     * The previous scroll state, kept so a change out of dragging can be detected.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public CollectionRecyclerView(Context context) {
        super(context);
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (scrollHost != null) {
                    // DRAGGING then SETTLING then IDLE gives onScrollStart, onScrollTouchReleased
                    // and onScrollEnd. DRAGGING straight to IDLE gives the last two in the same
                    // call.
                    if (newState == SCROLL_STATE_DRAGGING) {
                        scrollHost.invokeCallback("onScrollStart");
                    } else if (scrollState == SCROLL_STATE_DRAGGING) {
                        scrollHost.invokeCallback("onScrollTouchReleased");
                    }
                    if (newState == SCROLL_STATE_IDLE) {
                        scrollHost.invokeCallback("onScrollEnd");
                    }
                }
                // Stored after the callbacks, so the check for leaving DRAGGING compares against
                // the state before this change.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Calls with no movement are skipped, so onScrolling fires only for real
                // scrolling.
                if (scrollHost != null && (dx != 0 || dy != 0)) {
                    scrollHost.invokeCallback("onScrolling");
                }
            }
        });
    }

    public void setPullRefreshViews(SegmentItemView pullView, SegmentItemView releaseView) {
        this.pullView = pullView;
        this.releasePullView = releaseView;
        // Rebuilding the tracker re-measures its thresholds from the new views.
        this.updateTracker();
    }

    public void setPushRefreshViews(SegmentItemView pushView, SegmentItemView releaseView) {
        this.pushView = pushView;
        this.releasePushView = releaseView;
        this.updateTracker();
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.scrollingListener = listener;
    }

    public void setScrollHost(Host host) {
        this.scrollHost = host;
    }

    /** While the reorder drag holds a row, a drag is not taken for pull or push. */
    public void setDragCallback(ScrollTarget dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setSkin(eb skin) {
        this.setBackground(skin != null ? skin.getDrawable() : null);
    }

    public void setVisibilityState(int visibility) {
        this.setVisibility(visibility);
    }

    public void setMargins(int[] margins) {
        MarginLayoutParams params = this.marginParams();
        // The array is read as left, top, right, bottom and must hold four entries.
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        this.setLayoutParams(params);
    }

    public void setPaddings(int[] paddings) {
        this.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    }

    public void setContainerHeight(int height) {
        MarginLayoutParams params = this.marginParams();
        params.height = height;
        this.setLayoutParams(params);
    }

    /** With autogrow the view is as tall as its rows, up to what its parent allows. */
    public void setAutogrow(boolean autogrow) {
        this.autogrow = autogrow;
        // A stale height is dropped; the next layout measures it again.
        this.contentHeight = -1;
        if (autogrow) {
            // WRAP_CONTENT makes the parent pass AT_MOST or UNSPECIFIED rather than EXACTLY, which
            // is what lets the autogrow branch in onMeasure run.
            this.setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The list layout's content extent, {width, height}, each a size such as 600 (dp) or "150%". */
    public void setContentSize(LuaTable contentSize) {
        this.contentSize = contentSize;
        this.requestLayout();
    }

    /** Makes the touch tracker for the current layout, once the view is about to be shown. */
    public void prepareForDisplay() {
        this.updateTracker();
    }

    public void release() {
        // The adapter is detached first, then the view leaves its parent. The listeners and host
        // are cleared so no further callbacks reach them.
        this.setAdapter(null);
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        this.touchTracker = null;
        this.scrollingListener = null;
        this.scrollHost = null;
        this.dragCallback = null;
        this.dragListener = null;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The tracker is rebuilt only if one already exists; before prepareForDisplay, a new
        // layout manager waits until then.
        if (this.touchTracker != null) {
            this.updateTracker();
        }
    }

    /** The tracker follows the layout's scroll axis; a refresh view's size is its threshold. */
    private void updateTracker() {
        // With any other layout manager, the existing tracker is kept as it is, possibly null.
        if (!(this.getLayoutManager() instanceof CollectionLayoutManager)) {
            return;
        }
        // A fresh tracker is made on each call, so any drag in progress is lost.
        this.touchTracker = new TouchScrollTracker(this, this.manager().getScrollOrientation());
        if (this.pullView != null) {
            this.pullView.measure(sizeSpec(this.pullView, true), sizeSpec(this.pullView, false));
            // The pull view's measured height and width become the horizontal thresholds and the
            // push view's the vertical ones. So the pull side reports through the horizontal
            // callbacks and the push side through the vertical ones, whatever the scroll axis.
            this.touchTracker.horizontalThreshold = this.pullView.getMeasuredHeight();
            this.touchTracker.horizontalEndThreshold = this.pullView.getMeasuredWidth();
        }
        if (this.pushView != null) {
            this.pushView.measure(sizeSpec(this.pushView, true), sizeSpec(this.pushView, false));
            this.touchTracker.verticalThreshold = this.pushView.getMeasuredHeight();
            this.touchTracker.verticalEndThreshold = this.pushView.getMeasuredWidth();
        }
    }

    /** A refresh view's width or height as its template gives it; without one, its content's. */
    private static int sizeSpec(View view, boolean width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int size = params == null ? -1 : width ? params.width : params.height;
        // A width of 120 gives EXACTLY 120. MATCH_PARENT and WRAP_CONTENT are negative, so, like
        // missing params, they measure UNSPECIFIED.
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED;
    }

    private MarginLayoutParams marginParams() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            return (MarginLayoutParams) params;
        }
        // Plain params are copied into margin params; with none, the view fills its parent.
        return params != null ? new MarginLayoutParams(params) : new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Every touch goes to the drag listener and the tracker. Once the tracker pulls or pushes a
     * refresh view, the rows get a cancel and the rest of the gesture is the tracker's.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The drag listener sees every event, even during a reorder or while the tracker owns the
        // gesture.
        if (this.dragListener != null) {
            this.dragListener.onDragEvent(event);
        }
        boolean reordering = this.dragCallback != null && this.dragCallback.getActivePosition() != -1;
        if (this.touchTracker != null && !reordering) {
            // The flag is reset before the tracker sees the down, so each gesture starts untaken.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                this.touchTaken = false;
                this.touchTracker.onTouchDown(event);
            }
            this.touchTracker.onTouchEvent(event);
            if (this.touchTaken || this.touchTracker.isDragging()) {
                if (!this.touchTaken) {
                    this.touchTaken = true;
                    // Sent once per gesture: the cancel lets RecyclerView and the rows drop their
                    // press and their own scrolling. The obtained copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // Consumed here, so RecyclerView sees none of the rest of the gesture.
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(heightSpec);
        if (this.autogrow && mode != MeasureSpec.EXACTLY) {
            // AT_MOST caps at the given size, UNSPECIFIED at Integer.MAX_VALUE / 2. With
            // contentHeight 200 and AT_MOST 500 the view measures exactly 200; while contentHeight
            // is -1 it takes the full 500.
            int limit = mode == MeasureSpec.AT_MOST ? MeasureSpec.getSize(heightSpec) : Integer.MAX_VALUE / 2;
            heightSpec = MeasureSpec.makeMeasureSpec(this.contentHeight >= 0 ? Math.min(this.contentHeight, limit) : limit, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
        if (this.contentSize != null && this.getLayoutManager() instanceof FlexLayoutManager) {
            long unit = FlexTypes.FlexMath.defaultUnit;
            // Each size is converted with the view's own measured width or height passed as the
            // reference value.
            int width = FlexTypes.FlexMath.toPixels(FlexTypes.FlexMath.parse(this.contentSize.getTable("width")), unit, this.getMeasuredWidth());
            int height = FlexTypes.FlexMath.toPixels(FlexTypes.FlexMath.parse(this.contentSize.getTable("height")), unit, this.getMeasuredHeight());
            ((FlexLayoutManager) this.getLayoutManager()).setContentSize(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.inLayout = true;
        super.onLayout(changed, left, top, right, bottom);
        this.inLayout = false;
        if (this.autogrow) {
            int height = this.measureContentHeight();
            // Only a change posts a layout, so the loop settles: -1, then 200 measured and posted,
            // then 200 again, which stops it. Posting avoids requesting a layout from inside
            // onLayout.
            if (height != this.contentHeight) {
                this.contentHeight = height;
                this.post(this::requestLayout);
            }
        }
    }

    /** The height that shows every row, or -1 while the last row is not laid out. */
    private int measureContentHeight() {
        Adapter adapter = this.getAdapter();
        LayoutManager manager = this.getLayoutManager();
        if (adapter == null || manager == null) {
            return -1;
        }
        int bottom = this.getPaddingTop();
        // An empty adapter counts as fully shown, giving just the top and bottom padding.
        boolean lastShown = adapter.getItemCount() == 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            // Decorated bottoms include item decoration insets.
            bottom = Math.max(bottom, manager.getDecoratedBottom(child));
            lastShown |= this.getChildAdapterPosition(child) == adapter.getItemCount() - 1;
        }
        // Returning -1 keeps onMeasure at its limit, so more rows can be laid out before the
        // height is fixed.
        return lastShown ? bottom + this.getPaddingBottom() : -1;
    }

    /** The shown refresh view is drawn before the first row or after the last one. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View refresh = this.shownRefreshView;
        if (refresh == null) {
            return;
        }
        // Without a tracker, vertical is assumed and the layout manager is not consulted.
        boolean vertical = this.touchTracker == null || this.isVerticalScroll();
        // Across the scroll axis the refresh view takes the collection's full size; along it, its
        // template size.
        refresh.measure(vertical ? MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.EXACTLY) : sizeSpec(refresh, true),
                vertical ? sizeSpec(refresh, false) : MeasureSpec.makeMeasureSpec(this.getHeight(), MeasureSpec.EXACTLY));
        refresh.layout(0, 0, refresh.getMeasuredWidth(), refresh.getMeasuredHeight());
        boolean pull = refresh == this.pullView || refresh == this.releasePullView;
        // A pull view ends where the rows begin: with pullOffset 80 and height 60 it is drawn from
        // 20. A push view starts pushOffset before the end: height 800 and pushOffset 50 put it at
        // 750.
        int offset = pull ? this.pullOffset - (vertical ? refresh.getHeight() : refresh.getWidth())
                : (vertical ? this.getHeight() : this.getWidth()) - this.pushOffset;
        canvas.save();
        // The shift is along the scroll axis only.
        canvas.translate(vertical ? 0 : offset, vertical ? offset : 0);
        refresh.draw(canvas);
        canvas.restore();
    }

    private boolean isVerticalScroll() {
        return this.manager().getScrollOrientation() == 2;
    }

    private CollectionLayoutManager manager() {
        return (CollectionLayoutManager) this.getLayoutManager();
    }

    private boolean pullEnabled() {
        // Needs a listener that enables pulling and at least one laid-out child.
        return this.scrollingListener != null && this.scrollingListener.isPullEnabled() && this.getChildCount() > 0;
    }

    private boolean pushEnabled() {
        return this.scrollingListener != null && this.scrollingListener.isPushEnabled() && this.getChildCount() > 0;
    }

    /** The pull moves the rows along, held at topBound or leftBound by the grid layout. */
    private void pull(int delta) {
        // Clamped at zero, so dragging back past the start does not move the rows the other way.
        this.pullOffset = Math.max(0, this.pullOffset + delta);
        if (this.isVerticalScroll()) {
            this.topBound = this.pullOffset;
        } else {
            this.leftBound = this.pullOffset;
        }
        // requestLayout moves the rows to the new bound; invalidate redraws the refresh view at
        // the new offset.
        this.requestLayout();
        this.invalidate();
    }

    private void push(int delta) {
        this.pushOffset = Math.max(0, this.pushOffset + delta);
        // A push only redraws; the rows stay where they are.
        this.invalidate();
    }

    private void show(View refreshView) {
        this.shownRefreshView = refreshView;
        this.invalidate();
    }

    @Override
    public boolean canDragHorizontally() {
        // Both the listener and the layout manager must allow it.
        return this.pullEnabled() && this.manager().canDragHorizontally();
    }

    @Override
    public boolean canOverdragHorizontally() {
        return this.pushEnabled() && this.manager().canOverdragHorizontally();
    }

    @Override
    public boolean canDragVertically() {
        return this.pullEnabled() && this.manager().canDragVertically();
    }

    @Override
    public boolean canOverdragVertically() {
        return this.pushEnabled() && this.manager().canOverdragVertically();
    }

    @Override
    public int getHorizontalOffset() {
        // The horizontal and vertical getters return the same pullOffset, since only one axis is
        // tracked.
        return this.pullOffset;
    }

    @Override
    public int getVerticalOffset() {
        return this.pullOffset;
    }

    @Override
    public int getHorizontalOverscroll() {
        return this.pushOffset;
    }

    @Override
    public int getVerticalOverscroll() {
        return this.pushOffset;
    }

    @Override
    public void moveHorizontally(int delta) {
        this.pull(delta);
    }

    @Override
    public void scrollVertically(int delta) {
        this.pull(delta);
    }

    @Override
    public void overscrollHorizontally(int delta) {
        this.push(delta);
    }

    @Override
    public void overscrollVertically(int delta) {
        this.push(delta);
    }

    /** Pull phases: 1 shows the pull view, 2 (past the threshold) the release view. */
    @Override
    public void notifyHorizontalScroll(int state) {
        if (state == 1) {
            this.show(this.pullView);
        } else if (state == 2) {
            this.show(this.releasePullView);
        }
    }

    /** Push phases: 5 shows the push view, 6 (past the threshold) the release view. */
    @Override
    public void notifyVerticalScroll(int state) {
        if (state == 5) {
            this.show(this.pushView);
        } else if (state == 6) {
            this.show(this.releasePushView);
        }
    }

    @Override
    public void onHorizontalEnd() {
        this.scrollingListener.onPull();
    }

    @Override
    public void onVerticalEnd() {
        this.scrollingListener.onPush();
    }

    /** The pull is over: its view goes and the rows go back to the start. */
    @Override
    public void notifyHorizontalStateChanged() {
        // Only a pull or release-pull view is hidden here, so a push view that is showing stays.
        if (this.shownRefreshView == this.pullView || this.shownRefreshView == this.releasePullView) {
            this.show(null);
        }
        if (this.pullOffset != 0) {
            // Pulling back by the full offset brings it and the bound to zero and lays the rows
            // out at the start again.
            this.pull(-this.pullOffset);
        }
        if (this.scrollingListener != null) {
            this.scrollingListener.resetScrollEvent();
        }
    }

    @Override
    public void notifyVerticalStateChanged() {
        if (this.shownRefreshView == this.pushView || this.shownRefreshView == this.releasePushView) {
            this.show(null);
        }
        // Zeroed directly; the redraw comes from show(null) when a push view was showing.
        this.pushOffset = 0;
        if (this.scrollingListener != null) {
            this.scrollingListener.resetScrollEvent();
        }
    }
}
