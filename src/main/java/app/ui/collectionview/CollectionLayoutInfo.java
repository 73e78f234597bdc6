package app.ui.collectionview;

/**
 * The sizes a layout offers its listener: the space across the scroll axis and the visible length
 * along it.
 */
public interface CollectionLayoutInfo {
    int getCrossSpace();

    int getViewportSize();
}
