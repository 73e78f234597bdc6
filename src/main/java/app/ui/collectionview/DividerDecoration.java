/*
 * Adds gaps after each normal row of a collection RecyclerView, while header and footer rows get
 * none. Both gaps start at zero pixels. They change only when applyItemSpacing or applyLineSpacing
 * runs with a key already set, which converts the key against the layout's cross space or viewport
 * size. getItemOffsets then places the two gaps on the right and bottom edges, in an order that
 * depends on orientation.
 */
package app.ui.collectionview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.UnitUtils;

public final class DividerDecoration extends RecyclerView.ItemDecoration implements LayoutListener {
   private Drawable lineDivider;
   private Drawable itemDivider;
   private String lineSpacingKey;
   private String itemSpacingKey;
   private int lineSpacing;
   private int itemSpacing;
   /**
    * Only 0 or 1; the constructor rejects any other value.
    */
   private int orientation;

   public DividerDecoration(int orientation) {
      this.lineDivider = new ColorDrawable(Color.GRAY);
      this.lineSpacing = UnitUtils.toPixels(0);
      this.itemDivider = new ColorDrawable(Color.GRAY);
      this.itemSpacing = UnitUtils.toPixels(0);
      if (orientation != 0 && orientation != 1) {
         throw new IllegalArgumentException("invalid orientation");
      } else {
         this.orientation = orientation;
      }
   }

   /**
    * Only stores the key; lineSpacing keeps its value until applyLineSpacing runs.
    */
   public final void setLineSpacingKey(String lineSpacingKey) {
      this.lineSpacingKey = lineSpacingKey;
   }

   /**
    * Last computed pixel value, which is 0 before any key has been applied.
    */
   public final int getLineSpacing() {
      return this.lineSpacing;
   }

   public final void setItemSpacingKey(String itemSpacingKey) {
      this.itemSpacingKey = itemSpacingKey;
   }

   public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
      if (this.orientation == 1) {
         if (recyclerView.getChildCount() == 0) {
            return;
         }
      } else {
         if (recyclerView.getChildCount() == 0) {
            return;
         }
      }

   }

   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      BaseRecyclerAdapter adapter = (BaseRecyclerAdapter)parent.getAdapter();
      int position = parent.getChildAdapterPosition(view);
      // The adapter must be a BaseRecyclerAdapter and the position must be a valid entry; a detached
      // view with NO_POSITION is not handled.
      RowInfo entry = adapter.model.getRow(position);
      // Headers and footers get zero offsets on every edge.
      if (entry.isHeader || entry.isFooter) {
         outRect.set(0, 0, 0, 0);
      } else if (this.orientation == 1) {
         // In orientation 1 the right gap uses itemSpacing and the bottom gap lineSpacing; the other
         // orientation swaps them.
         outRect.set(0, 0, this.itemSpacing, this.lineSpacing);
      } else {
         // Example: orientation 0 with lineSpacing 8 and itemSpacing 4 gives a right gap of 8 and
         // a bottom gap of 4.
         outRect.set(0, 0, this.lineSpacing, this.itemSpacing);
      }

   }

   /**
    * Does nothing without a key, keeping the previous itemSpacing.
    */
   public final void applyItemSpacing(CollectionLayoutInfo layoutInfo) {
      if (this.itemSpacingKey != null) {
         int referenceWidth = layoutInfo.getCrossSpace();
         // itemSpacing is resolved against the layout's reference width, and lineSpacing below
         // against its reference height.
         this.itemSpacing = FlexTypes.FlexMath.toPixels(FlexTypes.FlexMath.parse(this.itemSpacingKey), FlexTypes.FlexMath.UNIT_DP, referenceWidth);
      }

   }

   public final void applyLineSpacing(CollectionLayoutInfo layoutInfo) {
      if (this.lineSpacingKey != null) {
         // Percentage-style keys resolve against the viewport size here, unlike itemSpacing, which
         // uses the cross space.
         int referenceHeight = layoutInfo.getViewportSize();
         this.lineSpacing = FlexTypes.FlexMath.toPixels(FlexTypes.FlexMath.parse(this.lineSpacingKey), FlexTypes.FlexMath.UNIT_DP, referenceHeight);
      }

   }
}
