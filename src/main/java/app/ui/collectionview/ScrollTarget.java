package app.ui.collectionview;

/**
 * Target that scrolls to a section and item, with an offset for the header.
 */
public interface ScrollTarget {
    void setScrollOffsets(int section, int item, int headerOffset);

    void setScrollOffsetsAnimated(int section, int item, int headerOffset);

    int getCurrentIndex();

    boolean canScrollTo(int section);
}
