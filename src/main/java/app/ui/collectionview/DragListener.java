package app.ui.collectionview;

import android.view.MotionEvent;

/**
 * Receives every touch event of the recycler view.
 */
public interface DragListener {
    /**
     * Called for every touch event the recycler view gets, not only while a row is being dragged.
     */
    void onDragEvent(MotionEvent event);
}
