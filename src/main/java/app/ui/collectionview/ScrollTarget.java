package app.ui.collectionview;

/**
 * Target of a drag-to-reorder: it keeps the dragged row's positions and hears each drag phase.
 */
public interface ScrollTarget {
    void setDragPositions(int activePosition, int startPosition, int targetPosition);

    void onDragPhase(int phase, int fromPosition, int toPosition);

    int getActivePosition();

    boolean isReorderable(int position);
}
