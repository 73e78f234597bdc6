package app.ui.collectionview;

/**
 * A row's slot in its section's row list.
 */
public final class RowEntry {
    /**
     * Final, so putting another row in this slot needs a new entry.
     */
    public final RowInfo row;

    public RowEntry(RowInfo row) {
        this.row = row;
    }
}
