package app.ui.collectionview;

/**
 * Told by the grid layout before each layout pass, so item spacing can follow the layout's size.
 */
public interface LayoutListener {
    void applyItemSpacing(CollectionLayoutInfo layoutInfo);

    void applyLineSpacing(CollectionLayoutInfo layoutInfo);
}
