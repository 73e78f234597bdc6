package app.ui.collectionview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag of rows for reordering. The drag target hears the drag start (phase 0), each
 * step (phase 1) and the drop (phase 2); it also says which positions a row may go to.
 */
final class DragTouchCallback extends ItemTouchHelper.Callback {
    private final ScrollTarget target;
    private int startPosition = -1;

    DragTouchCallback(ScrollTarget target) {
        this.target = target;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A row the target calls not reorderable gets no flags, so it can never be picked up.
        if (!this.target.isReorderable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // All four directions, so a row can be moved sideways as well as up and down.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Refusing the drop here keeps a dragged row from ever swapping places with a row that is
        // not reorderable.
        return this.target.isReorderable(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        this.target.onDragPhase(1, from, to);
        // The active position follows the row, while startPosition stays where the drag began so
        // the drop can report both ends.
        this.target.setDragPositions(to, this.startPosition, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The helper passes a null holder when the drag ends, so only a drag start records the
        // start position.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            this.startPosition = viewHolder.getAdapterPosition();
            this.target.setDragPositions(this.startPosition, this.startPosition, this.startPosition);
            this.target.onDragPhase(0, this.startPosition, this.startPosition);
        }
    }

    /** The drop: the drag target is told where the row ended. */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // An active position of -1 means no drag is in progress, so no drop is reported.
        if (this.target.getActivePosition() != -1) {
            this.target.onDragPhase(2, this.startPosition, this.target.getActivePosition());
        }
    }

    /** Rows are only dragged (no swipe flags are given), so a swipe puts the row back. */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        viewHolder.itemView.setTranslationX(0.0F);
    }
}
