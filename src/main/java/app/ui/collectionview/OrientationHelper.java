/*
 * Answers axis-neutral layout questions against one axis of a RecyclerView.LayoutManager: where an
 * item starts and ends, how long it is, where the padded area begins and ends, and how much space
 * there is. create picks one of two anonymous subclasses by the orientation code. The vertical one
 * maps start and end to top and bottom, the horizontal one maps them to left and right, and each
 * "Other" method answers for the cross axis. Item edges and sizes combine the manager's decorated
 * values with the view's margins, so they cover the whole slot an item takes. lastTotalSpace is
 * the only state and is read by getTotalSpaceChange.
 */
package app.ui.collectionview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {
    private int lastTotalSpace;

    /**
     * Every query reads this manager; it is protected so the anonymous subclasses built in create
     * can reach it.
     */
    protected final RecyclerView.LayoutManager layoutManager;

    /**
     * It is private, yet the anonymous subclasses built in create can still call it because they
     * are nested in this class.
     */
    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        // Integer.MIN_VALUE marks the last total space as unset.
        this.lastTotalSpace = Integer.MIN_VALUE;
        this.layoutManager = layoutManager;
    }

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getStartPadding();

    public abstract int getEndAfterPadding();

    public abstract int getStartPaddingOther();

    public abstract int getEnd();

    public abstract void offsetChildren(int amount);

    public abstract int getTotalSpaceNoPadding();

    public abstract int getTotalSpaceNoPaddingOther();

    /**
     * Returns 0 while the last total space is unset; otherwise the padded content length minus
     * lastTotalSpace. Nothing shown ever assigns lastTotalSpace, so this currently always yields 0.
     */
    public final int getTotalSpaceChange() {
        return this.lastTotalSpace == Integer.MIN_VALUE ? 0 : this.getTotalSpaceNoPadding() - this.lastTotalSpace;
    }

    /**
     * Orientation 2 gives the vertical helper and 1 the horizontal one. Both cases return, so
     * there is no fall-through, and any other value, including 0, throws IllegalArgumentException.
     */
    public static OrientationHelper create(final CollectionLayoutManager layoutManager, int orientation) {
        switch(orientation) {
            // vertical
            case 2:
                return new OrientationHelper(layoutManager) {
                    @Override
                    public final int getDecoratedStart(View view) {
                        // Gives the outer top edge: the decorated top, which includes item
                        // decoration insets, moved up by the top margin. With decorated top 50 and
                        // top margin 8 this returns 42.
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        return this.layoutManager.getDecoratedTop(view) - params.topMargin;
                    }

                    @Override
                    public final int getDecoratedEnd(View view) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // Adds the bottom margin to the decorated bottom; with decorated bottom
                        // 200 and margin 8 this returns 208.
                        return this.layoutManager.getDecoratedBottom(view) + params.bottomMargin;
                    }

                    @Override
                    public final int getDecoratedMeasurement(View view) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // Built from the decorated measured height rather than placed edges.
                        // Measured height 150 with margins 8 and 8 gives 166, the same as 208
                        // minus 42 above when the placed height equals the measured one.
                        return this.layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
                    }

                    @Override
                    public final int getDecoratedMeasurementInOther(View view) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // Cross-axis size: the decorated measured width plus the left and right
                        // margins.
                        return this.layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
                    }

                    @Override
                    public final int getStartPadding() {
                        return this.layoutManager.getPaddingTop();
                    }

                    @Override
                    public final int getStartPaddingOther() {
                        // Padding at the start of the cross axis, which is the left side here.
                        return this.layoutManager.getPaddingLeft();
                    }

                    @Override
                    public final int getEndAfterPadding() {
                        // This is an absolute coordinate, the inner bottom edge, not a
                        // padding size. For example, height 1000 with bottom padding 20 gives 980.
                        return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
                    }

                    @Override
                    public final int getEnd() {
                        // Full height including bottom padding, unlike getEndAfterPadding.
                        return this.layoutManager.getHeight();
                    }

                    @Override
                    public final int getTotalSpaceNoPadding() {
                        // Height 1000 with top and bottom padding of 20 each gives 960;
                        // getTotalSpaceChange compares against this value.
                        return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom();
                    }

                    @Override
                    public final int getTotalSpaceNoPaddingOther() {
                        return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight();
                    }

                    @Override
                    public final void offsetChildren(int amount) {
                        // Moves every attached child by amount pixels on this axis; a positive
                        // amount moves them down.
                        this.layoutManager.offsetChildrenVertical(amount);
                    }
                };
            // horizontal
            case 1:
                // Mirror of the vertical helper: top, bottom and height become left, right and
                // width, and the cross-axis methods answer for height.
                return new OrientationHelper(layoutManager) {
                    @Override
                    public final int getDecoratedStart(View view) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // Outer left edge: decorated left 30 with left margin 4 returns 26.
                        return this.layoutManager.getDecoratedLeft(view) - params.leftMargin;
                    }

                    @Override
                    public final int getDecoratedEnd(View view) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        return this.layoutManager.getDecoratedRight(view) + params.rightMargin;
                    }

                    @Override
                    public final int getDecoratedMeasurement(View view) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // Decorated measured width plus the horizontal margins, so width 100 with
                        // margins 4 and 4 gives 108.
                        return this.layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
                    }

                    @Override
                    public final int getDecoratedMeasurementInOther(View view) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        return this.layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
                    }

                    @Override
                    public final int getStartPadding() {
                        return this.layoutManager.getPaddingLeft();
                    }

                    @Override
                    public final int getStartPaddingOther() {
                        return this.layoutManager.getPaddingTop();
                    }

                    @Override
                    public final int getEndAfterPadding() {
                        // An absolute inner right edge, not a padding size: width 720 with right
                        // padding 16 gives 704.
                        return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
                    }

                    @Override
                    public final int getEnd() {
                        return this.layoutManager.getWidth();
                    }

                    @Override
                    public final int getTotalSpaceNoPadding() {
                        return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight();
                    }

                    @Override
                    public final int getTotalSpaceNoPaddingOther() {
                        return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom();
                    }

                    @Override
                    public final void offsetChildren(int amount) {
                        // A positive amount moves the children to the right.
                        this.layoutManager.offsetChildrenHorizontal(amount);
                    }
                };
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    OrientationHelper(RecyclerView.LayoutManager layoutManager, byte marker) {
        // Package-visible route to the private constructor's initialization.
        this(layoutManager);
    }
}
