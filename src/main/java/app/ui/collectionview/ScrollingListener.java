package app.ui.collectionview;

/**
 * The widget's side of pull and push to refresh: the recycler view asks whether each is enabled,
 * reports a release past the threshold, and resets the event when the gesture ends.
 */
public interface ScrollingListener {
    void onPull();

    void onPush();

    boolean isPullEnabled();

    boolean isPushEnabled();

    void resetScrollEvent();
}
