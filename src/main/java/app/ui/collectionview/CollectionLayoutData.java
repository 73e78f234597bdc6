package app.ui.collectionview;

import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.api.ui.WidgetSkin;
import com.solvavo.api.ui.eb;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The collection's sections seen as adapter positions: each section gives its header (if any),
 * its rows, then its footer (if any). It also holds the selection and the settings the adapter
 * and the layouts read.
 */
public final class CollectionLayoutData {
    /**
     * Each section takes header (0 or 1) + rows + footer (0 or 1) positions, in that order.
     */
    private final Vector<SectionInfo> sections;
    /** The first row seen of each view type; the adapter creates that type's holders from it. */
    public final Hashtable<Integer, RowInfo> templateRows = new Hashtable<>();
    public boolean hasSections;
    public int layout = 1;
    public int scrollDirection = 1;
    public boolean autogrow;
    public boolean retainSelection;
    public int selectionBehavior;
    public int appliedSelectionBehavior;
    public int selectedSectionIndex = -1;
    public int selectedRowIndex = -1;
    public RowInfo selectedRow;
    public eb itemSkin;
    public eb itemSelectedSkin;
    public eb sectionHeaderSkin;
    public eb sectionFooterSkin;
    public WidgetSkin rowHighlightSkin;
    public LuaTable animationDefinition;

    public CollectionLayoutData(Vector<SectionInfo> sections) {
        this.sections = sections;
    }

    public int getTotalItemCount() {
        int count = 0;
        for (SectionInfo section : this.sections) {
            count += countOf(section);
        }
        return count;
    }

    /**
     * The position of a row, or of the section's start (its header, else its first row) for row
     * -1; -1 when the section or row does not exist.
     */
    public int getPosition(int section, int row) {
        // Example: section 0 has a header, three rows and a footer (5 positions); section 1 has
        // two rows only. Then getPosition(1, 0) is 5 and getPosition(0, 1) is 2.
        if (section < 0 || section >= this.sections.size()) {
            return -1;
        }
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += countOf(this.sections.get(i));
        }
        SectionInfo info = this.sections.get(section);
        if (row == -1) {
            return position;
        }
        if (row < 0 || row >= info.rows.size()) {
            return -1;
        }
        return position + (info.header != null ? 1 : 0) + row;
    }

    public int getPositionOf(RowInfo row) {
        int total = this.getTotalItemCount();
        // A linear scan through getRow. A null row gives -1.
        for (int position = 0; row != null && position < total; position++) {
            if (this.getRow(position) == row) {
                return position;
            }
        }
        return -1;
    }

    public RowInfo getRow(int position) {
        int[] path = this.getIndexPath(position);
        if (path == null) {
            return null;
        }
        SectionInfo section = this.sections.get(path[0]);
        if (path[1] == -1) {
            return section.header;
        }
        return path[1] < section.rows.size() ? section.rows.get(path[1]).row : section.footer;
    }

    /**
     * {section, row} of a position: row -1 is the header and row count the footer. Null for a
     * position outside the data.
     */
    public int[] getIndexPath(int position) {
        if (position < 0) {
            return null;
        }
        for (int i = 0; i < this.sections.size(); i++) {
            SectionInfo section = this.sections.get(i);
            int count = countOf(section);
            if (position < count) {
                // With the example above, position 4 gives {0, 3}, which is past the rows and so
                // the footer. Position 5 gives {1, 0}.
                int row = position - (section.header != null ? 1 : 0);
                return new int[]{i, row};
            }
            position -= count;
        }
        return null;
    }

    /** {section, row} of the index-th row, counting rows only; null past the last row. */
    public int[] getIndexPathForIndex(int index) {
        // Headers and footers are skipped. With sections of 3 and 2 rows, index 3 gives {1, 0},
        // and a negative index gives null.
        for (int i = 0; index >= 0 && i < this.sections.size(); i++) {
            int count = this.sections.get(i).rows.size();
            if (index < count) {
                return new int[]{i, index};
            }
            index -= count;
        }
        return null;
    }

    /**
     * Moves a row so that it takes the target's position, as RecyclerView's notifyItemMoved
     * means it: moving down into a later section puts it after the target row.
     */
    public void moveItem(int[] from, int[] to) {
        // Compared before the removal, because removing the row would shift the later positions.
        boolean down = this.getPosition(from[0], from[1]) < this.getPosition(to[0], to[1]);
        RowEntry entry = this.sections.get(from[0]).rows.remove(from[1]);
        Vector<RowEntry> target = this.sections.get(to[0]).rows;
        // Example: moving {0, 1} down to {1, 0} inserts at index 1, after the target row. The
        // clamp keeps the index inside the target's rows.
        int index = to[1] + (down && from[0] != to[0] ? 1 : 0);
        target.add(Math.max(0, Math.min(index, target.size())), entry);
    }

    public static int indexOfRow(Vector rows, RowInfo row) {
        for (int i = 0; i < rows.size(); i++) {
            if (((RowEntry) rows.get(i)).row == row) {
                return i;
            }
        }
        return -1;
    }

    /** A bound header or footer widget is marked as living in the collection, like row children. */
    public void bindSectionWidget(TemplateWidget widget) {
        widget.setSegUIWidgetType();
    }

    private static int countOf(SectionInfo section) {
        return (section.header != null ? 1 : 0) + section.rows.size() + (section.footer != null ? 1 : 0);
    }
}
