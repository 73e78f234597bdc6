/*
 * Callback contract for TouchScrollTracker: the drag and overdrag queries decide whether a move
 * scrolls content or overscrolls it, the offset getters feed its threshold checks, and the notify
 * and end calls report its state changes.
 */
package app.ui.collectionview;

public interface ScrollListener {
    boolean canDragHorizontally();

    boolean canOverdragHorizontally();

    boolean canDragVertically();

    boolean canOverdragVertically();

    int getHorizontalOffset();

    int getHorizontalOverscroll();

    void moveHorizontally(int delta);

    void notifyVerticalScroll(int state);

    void notifyHorizontalStateChanged();

    void notifyVerticalStateChanged();

    void notifyHorizontalScroll(int state);

    void onHorizontalEnd();

    void onVerticalEnd();

    int getVerticalOffset();

    int getVerticalOverscroll();

    void overscrollHorizontally(int delta);

    void overscrollVertically(int delta);

    void scrollVertically(int delta);
}
