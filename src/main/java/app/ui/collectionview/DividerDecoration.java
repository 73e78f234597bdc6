package app.ui.collectionview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.UnitUtils;

/**
 * Gives each normal item space on its right and bottom edges; headers and footers get none.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration implements LayoutListener {
   private Drawable firstDrawable;
   private Drawable secondDrawable;
   private String firstSizeKey;
   private String secondSizeKey;
   private int firstSize;
   private int secondSize;
   private int orientation;

   public DividerDecoration(int orientation) {
      // Both dividers start as grey colour drawables with zero size until a size key is resolved.
      this.firstDrawable = new ColorDrawable(Color.GRAY);
      this.firstSize = UnitUtils.toPixels(0);
      this.secondDrawable = new ColorDrawable(Color.GRAY);
      this.secondSize = UnitUtils.toPixels(0);
      int requestedOrientation = orientation;
      if (requestedOrientation != 0 && requestedOrientation != 1) {
         throw new IllegalArgumentException("invalid orientation");
      } else {
         this.orientation = requestedOrientation;
      }
   }

   public final void setFirstSizeKey(String firstSizeKey) {
      this.firstSizeKey = firstSizeKey;
   }

   public final int getFirstSize() {
      return this.firstSize;
   }

   public final void setSecondSizeKey(String secondSizeKey) {
      this.secondSizeKey = secondSizeKey;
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
      if (entry.isHeader || entry.isFooter) {
         outRect.set(0, 0, 0, 0);
      } else if (this.orientation == 1) {
         // In orientation 1 the right gap uses secondSize and the bottom gap firstSize; the other
         // orientation swaps them.
         outRect.set(0, 0, this.secondSize, this.firstSize);
      } else {
         outRect.set(0, 0, this.firstSize, this.secondSize);
      }

   }

   public final void applySecondSize(CollectionLayoutInfo layoutInfo) {
      if (this.secondSizeKey != null) {
         int referenceWidth = layoutInfo.getCrossSpace();
         // secondSize is resolved against the layout's reference width, and firstSize below
         // against its reference height.
         this.secondSize = FlexTypes.FlexMath.toPixels(FlexTypes.FlexMath.parse(this.secondSizeKey), FlexTypes.FlexMath.UNIT_DP, referenceWidth);
      }

   }

   public final void applyFirstSize(CollectionLayoutInfo layoutInfo) {
      if (this.firstSizeKey != null) {
         int referenceHeight = layoutInfo.getViewportSize();
         this.firstSize = FlexTypes.FlexMath.toPixels(FlexTypes.FlexMath.parse(this.firstSizeKey), FlexTypes.FlexMath.UNIT_DP, referenceHeight);
      }

   }
}
