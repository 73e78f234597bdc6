package app.ui.collectionview;

import java.util.Vector;

/**
 * A section of the collection: an optional header, its rows, and an optional footer.
 */
public final class SectionInfo {
    /**
     * Null when the section has no header; footer follows the same rule.
     */
    public RowInfo header;
    /**
     * Never null on a new section; the row list starts empty.
     */
    public Vector<RowEntry> rows = new Vector<>();
    public RowInfo footer;

    public SectionInfo() {
    }

    public SectionInfo(RowInfo header) {
        this.header = header;
    }
}
