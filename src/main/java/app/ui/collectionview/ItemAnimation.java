package app.ui.collectionview;

/**
 * One item animation that BaseItemAnimator runs: the holder it animates and the object that drives
 * it. The subclass of BaseItemAnimator builds one per add, change or move.
 */
abstract class ItemAnimation {
    final BaseRecyclerAdapter.RowHolder holder;
    /**
     * The object that drives the animation; it is null until something assigns it.
     */
    Object anim;

    ItemAnimation(BaseRecyclerAdapter.RowHolder holder) {
        this.holder = holder;
    }

    /** Starts the animation; the listener is to be told when it ends. */
    abstract void startAnimation(BaseItemAnimator.Listener listener);

    abstract void cancelAnimation();

    abstract static class Add extends ItemAnimation {
        Add(BaseRecyclerAdapter.RowHolder holder) {
            super(holder);
        }
    }

    abstract static class Change extends ItemAnimation {
        Change(BaseRecyclerAdapter.RowHolder holder) {
            super(holder);
        }
    }

    abstract static class Move extends ItemAnimation {
        Move(BaseRecyclerAdapter.RowHolder holder) {
            super(holder);
        }
    }
}
