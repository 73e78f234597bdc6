package app.ui.collectionview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of a template container. Inside a collection, a height given in percent is taken of
 * the collection's height instead of the screen's.
 */
public final class SegmentItemView extends FrameLayout {
    private boolean boundToCollection;
    /**
     * Stays -1 until a height is set; onMeasure uses it only when it is positive.
     */
    private int parentHeight = -1;
    /**
     * The template's height spec; NO_VALUE leaves measuring as usual.
     */
    long heightSpec = FlexTypes.FlexMath.NO_VALUE;

    public SegmentItemView(Context context) {
        super(context);
    }

    public void setBoundToCollection(boolean bound) {
        this.boundToCollection = bound;
    }

    public void setParentHeight(int height) {
        // Layout is requested only when the height really changes, so repeated calls with the same
        // height cost nothing.
        if (this.parentHeight != height) {
            this.parentHeight = height;
            this.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an explicit percent unit counts, and a unitless height is measured as usual. For
        // example, 50% of a collection 600 high measures exactly 300 px.
        if (this.boundToCollection && this.parentHeight > 0 && (this.heightSpec & FlexTypes.FlexMath.UNIT_MASK) == FlexTypes.FlexMath.UNIT_PERCENT) {
            int height = FlexTypes.FlexMath.toPixels(this.heightSpec, FlexTypes.FlexMath.UNIT_PERCENT, this.parentHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
