/*
 * Drives the collection view's data calls through execute on a created and shown widget, and after
 * each one compares two readings at once: the titles in the widget's data table and the texts of
 * the laid-out children. The start helper rebuilds the widget with flat rows or with two sections,
 * in layout 1 or 3, so one test can run the same call against several fresh setups. The index
 * arguments that follow the rows give the item index before the section index, and removeDataAt
 * then takes a count. Error tests check the code at the front of a LuaError's message, and then
 * that the data has not changed. The range test counts the lines the view logs.
 */
package app.ui.collectionview;

import android.util.Log;
import android.view.View;

import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The script's data calls through CollectionViewLibrary.execute on a shown widget. */
public class DataApiTest extends CollectionViewTestBase {
    /**
     * Expected strings in the form that expect compares. FLAT and SECTIONS are data titles joined
     * by spaces, with each section header in brackets. SECTIONS_SHOWN lists the laid-out texts,
     * where headers and footers appear as children around their rows.
     */
    private static final String FLAT = "A B C";
    private static final String SECTIONS = "[H1] A B [H2] C D";
    private static final String SECTIONS_SHOWN = "H1 A B F1 H2 C D F2";

    @Test
    public void setDataShowsTheRowsAndReadsThemBack() {
        this.create();
        this.show();
        this.execute("setData", this.widget, rows("A", "B", "C"));
        // Both readings must match: a call that only stored the table, or only redrew the view,
        // would fail one of them.
        assertEquals(Arrays.asList("A", "B", "C"), this.dataTitles());
        assertEquals(Arrays.asList("A", "B", "C"), this.shownTexts());
    }

    /** A shown widget in the layout with rows A B C, or sections H1 {A B} F1 and H2 {C D} F2. */
    private void start(double layout, boolean sections) {
        // A test calls this again to begin a fresh case, here with another layout or another shape
        // of data.
        this.create("layout", layout);
        this.show();
        this.execute("setData", this.widget, sections ? sectionData() : rows("A", "B", "C"));
    }

    private static LuaTable sectionData() {
        // Two sections of two rows each. SECTIONS and SECTIONS_SHOWN describe exactly this data.
        return list(section("H1", rows("A", "B"), "F1"), section("H2", rows("C", "D"), "F2"));
    }

    private static LuaTable newSection(String name) {
        // Returns a one-section list rather than a bare section, since addAll and addSectionAt are
        // handed a list of sections. For name "3" it gives header H3, the single row "3" and
        // footer F3.
        return list(section("H" + name, rows(name), "F" + name));
    }

    /** The titles in getTable("data") and the texts of the laid-out children. */
    private void expect(String data, String shown) {
        // Joining with spaces turns an empty widget into "", which the emptying cases pass as
        // their expectation.
        assertEquals(data, String.join(" ", this.dataTitles()));
        assertEquals(shown, String.join(" ", this.shownTexts()));
    }

    @Test
    public void setDataReplacesAllDataAndAnEmptyListEmptiesTheWidget() {
        this.start(1, true);
        this.expect(SECTIONS, SECTIONS_SHOWN);
        this.execute("setData", this.widget, rows("X"));
        this.expect("X", "X");
        // An empty list clears headers and footers too, not only rows.
        this.execute("setData", this.widget, list());
        this.expect("", "");
        // Switching to layout 3 checks that the same sectioned data lays out there as well.
        this.start(3, true);
        this.expect(SECTIONS, SECTIONS_SHOWN);
    }

    @Test
    public void addAllAppendsRowsOrSections() {
        this.start(1, false);
        this.execute("addAll", this.widget, rows("X", "Y"));
        this.expect("A B C X Y", "A B C X Y");
        this.start(1, true);
        // A new section goes after the last one rather than into it, so H3 follows F2 in the shown
        // order.
        this.execute("addAll", this.widget, newSection("3"));
        this.expect(SECTIONS + " [H3] 3", SECTIONS_SHOWN + " H3 3 F3");
        this.start(3, false);
        this.execute("addAll", this.widget, rows("X", "Y"));
        this.expect("A B C X Y", "A B C X Y");
    }

    @Test
    public void addDataAtInsertsAtAFlatIndexOrIntoASection() {
        this.start(1, false);
        this.execute("addDataAt", this.widget, rows("X"), 1.0);
        // Index 9 lies past the end of the four rows, yet Y is appended. Contrast
        // anIndexOutOfRangeLeavesTheDataAndLogsIt, where other out-of-range indices are rejected.
        this.execute("addDataAt", this.widget, rows("Y"), 9.0);
        this.expect("A X B C Y", "A X B C Y");
        this.start(1, true);
        // The flat index counts rows only: index 3 is D, the second row of section 1.
        this.execute("addDataAt", this.widget, rows("X"), 3.0);
        // With two numbers the first is the item and the second the section. Y Z go in at item 0
        // of section 1, before C, which leaves X after C.
        this.execute("addDataAt", this.widget, rows("Y", "Z"), 0.0, 1.0);
        this.expect("[H1] A B [H2] Y Z C X D", "H1 A B F1 H2 Y Z C X D F2");
        this.start(3, false);
        this.execute("addDataAt", this.widget, rows("X"), 1.0);
        this.expect("A X B C", "A X B C");
    }

    @Test
    public void setDataAtReplacesRowsInPlace() {
        this.start(1, false);
        this.execute("setDataAt", this.widget, rows("X"), 1.0);
        this.expect("A X C", "A X C");
        this.start(1, true);
        // Flat index 2 counts A and B first, so it is C, the first row of section 1, that X
        // replaces.
        this.execute("setDataAt", this.widget, rows("X"), 2.0);
        // Rows past the section's end are dropped.
        this.execute("setDataAt", this.widget, rows("Y", "Z", "W"), 0.0, 0.0);
        this.expect("[H1] Y Z [H2] X D", "H1 Y Z F1 H2 X D F2");
        this.start(3, false);
        this.execute("setDataAt", this.widget, rows("X"), 1.0);
        this.expect("A X C", "A X C");
    }

    @Test
    public void removeDataAtRemovesRows() {
        this.start(1, false);
        this.execute("removeDataAt", this.widget, 1.0);
        this.expect("A C", "A C");
        this.start(1, true);
        // Flat index 2 removes C. The call after it removes item 1 of section 0, which is B.
        this.execute("removeDataAt", this.widget, 2.0);
        this.execute("removeDataAt", this.widget, 1.0, 0.0);
        this.expect("[H1] A [H2] D", "H1 A F1 H2 D F2");
        // Three numbers are item, section and count, so this removes one row from item 0 of
        // section 0, which is A. The header of the emptied section stays.
        this.execute("removeDataAt", this.widget, 0.0, 0.0, 1.0);
        this.expect("[H1] [H2] D", "H1 F1 H2 D F2");
        this.start(3, false);
        // Item 0 of section 0 with a count of 2 removes A and B from the flat rows.
        this.execute("removeDataAt", this.widget, 0.0, 0.0, 2.0);
        this.expect("C", "C");
        // with an animation too, the count still holds
        this.start(1, false);
        this.execute("removeDataAt", this.widget, 0.0, 0.0, 2.0, table());
        this.expect("C", "C");
    }

    @Test
    public void removeAllEmptiesTheCollection() {
        this.start(1, false);
        this.execute("removeAll", this.widget);
        this.expect("", "");
        this.start(1, true);
        this.execute("removeAll", this.widget);
        this.expect("", "");
        this.start(3, true);
        this.execute("removeAll", this.widget);
        this.expect("", "");
    }

    @Test
    public void sectionCallsInsertReplaceAndRemoveSections() {
        this.start(1, true);
        this.execute("addSectionAt", this.widget, newSection("3"), 1.0);
        this.expect("[H1] A B [H3] 3 [H2] C D", "H1 A B F1 H3 3 F3 H2 C D F2");
        // setSectionAt replaces section 0 whole, header and footer included.
        this.execute("setSectionAt", this.widget, newSection("4"), 0.0);
        this.expect("[H4] 4 [H3] 3 [H2] C D", "H4 4 F4 H3 3 F3 H2 C D F2");
        // Removes two sections starting at section 1, that is H3 and H2, which leaves only H4.
        this.execute("removeSectionAt", this.widget, 1.0, 2.0);
        this.expect("[H4] 4", "H4 4 F4");
        this.start(1, true);
        // The trailing table is the animation argument, as in removeDataAt.
        this.execute("removeSectionAt", this.widget, 0.0, 2.0, table());
        this.expect("", "");
        this.start(3, true);
        this.execute("addSectionAt", this.widget, newSection("3"), 1.0);
        this.expect("[H1] A B [H3] 3 [H2] C D", "H1 A B F1 H3 3 F3 H2 C D F2");
    }

    /** Rows whose label data is a property table {text = title}. */
    private static LuaTable labelled(String... titles) {
        LuaTable rows = new LuaTable();
        for (String title : titles) {
            // Each title is wrapped as {text = title} so that labelTexts can read it back through
            // getTable("text").
            rows.add(table("title", table("text", title)));
        }
        return rows;
    }

    private static String labelTexts(LuaTable rows) {
        List<String> texts = new ArrayList<>();
        for (Object row : rows.list) {
            texts.add(String.valueOf(((LuaTable) ((LuaTable) row).getTable("title")).getTable("text")));
        }
        return String.join(" ", texts);
    }

    @Test
    public void appendLayoutDataAtMergesIntoExistingRowsAndTheirWidgets() {
        for (double layout : new double[]{1, 3}) {
            this.create("layout", layout);
            this.show();
            this.execute("setData", this.widget, labelled("A", "B", "C"));
            // Kept so that, after the merge, the grid can be checked to still hold this same View.
            View second = this.recycler().getChildAt(1);
            // The input is trimmed to the rows from item 1 on: S has no row.
            this.execute("appendLayoutDataAt", this.widget, labelled("Q", "R", "S"), 1.0, 0.0);
            // Row A lies before the start index and keeps its label. Q and R land on B and C.
            assertEquals("A Q R", labelTexts((LuaTable) this.widget.getTable("data")));
            assertEquals(Arrays.asList("A", "Q", "R"), this.shownTexts());
            if (layout == 1) {
                // In the grid the second child must be the same object, so the merge updates the
                // existing widget in place. The list layout is not held to this.
                assertSame(second, this.recycler().getChildAt(1));
            }
        }
        this.create();
        this.show();
        this.execute("setData", this.widget, list(section("H1", labelled("A", "B"), "F1"), section("H2", labelled("C", "D"), "F2")));
        // Item 0 of section 1 is C. Only that row takes Q, while D and every header and footer
        // stay.
        this.execute("appendLayoutDataAt", this.widget, labelled("Q"), 0.0, 1.0);
        LuaTable second = (LuaTable) ((LuaTable) this.widget.getTable("data")).list.get(1);
        assertEquals("Q D", labelTexts((LuaTable) second.list.get(1)));
        assertEquals(SECTIONS_SHOWN.replace("C", "Q"), String.join(" ", this.shownTexts()));
    }

    @Test
    public void aCallFromAnotherThreadRunsOnTheMainThreadAndReturnsTheGettersResult() throws Exception {
        this.start(1, false);
        // A one-slot holder, because the lambda cannot assign a local variable.
        Object[][] result = new Object[1][];
        Thread script = new Thread(() -> {
            CollectionViewLibrary library = new CollectionViewLibrary();
            library.execute("removeDataAt", new Object[]{this.widget, 0.0});
            result[0] = library.execute("getIndicesForVisibleItems", new Object[]{this.widget});
        });
        script.start();
        // Idling between short joins lets the main thread run the calls the script thread passes
        // to it. A plain join could wait forever on a thread that is itself waiting for the main
        // thread.
        while (script.isAlive()) {
            idle();
            script.join(5);
        }
        // Runs anything still posted to the main thread after the script thread ended.
        idle();
        this.expect("B C", "B C");
        assertNotNull(result[0]);
        List<String> indices = new ArrayList<>();
        for (Object entry : ((LuaTable) result[0][0]).list) {
            indices.add(((LuaTable) entry).getTable("sectionIndex") + ":" + ((LuaTable) entry).getTable("itemIndex"));
        }
        // With A removed, B and C are items 0 and 1 of section 0. The getter's table is the first
        // element of the returned array.
        assertEquals(Arrays.asList("0:0", "0:1"), indices);
    }

    private void expectError(String code, String method, Object... args) {
        try {
            this.execute(method, args);
            // fail throws an AssertionError, not a LuaError, so it passes through the catch below
            // and fails the test.
            fail(method + " " + Arrays.toString(args) + " raised nothing");
        } catch (LuaError expected) {
            // The message is also passed as the assertion text, so a failure shows what was
            // actually raised. The code must be followed by ": ".
            assertTrue(expected.getMessage(), expected.getMessage().startsWith(code + ": "));
        }
    }

    @Test
    public void aWrongArgumentCountOrTypeRaises11001AndChangesNothing() {
        this.start(1, false);
        Object w = this.widget;
        this.expectError("11001", "setData", w);
        this.expectError("11001", "setData", w, "rows");
        this.expectError("11001", "addAll", w);
        this.expectError("11001", "addAll", w, rows("X"), "fade");
        this.expectError("11001", "addDataAt", w, rows("X"));
        this.expectError("11001", "addDataAt", w, rows("X"), "1");
        this.expectError("11001", "addDataAt", w, rows("X"), 0.0, "0");
        // A rows table stands where the widget belongs.
        this.expectError("11001", "setDataAt", rows("X"), rows("X"), 0.0);
        this.expectError("11001", "removeDataAt", w);
        this.expectError("11001", "removeDataAt", w, 0.0, 0.0, "2");
        this.expectError("11001", "removeAll", w, "fade");
        this.expectError("11001", "addSectionAt", w, newSection("3"));
        this.expectError("11001", "removeSectionAt", w, "0");
        this.expectError("11001", "setSectionAt", w, newSection("3"), "0");
        // appendLayoutDataAt needs both an item and a section index.
        this.expectError("11001", "appendLayoutDataAt", w, rows("X"), 0.0);
        this.expectError("11001", "appendLayoutDataAt", w, rows("X"), 0.0, "0");
        // After all of these rejected calls, the rows are still A B C both in the data and on
        // screen.
        this.expect(FLAT, FLAT);
    }

    @Test
    public void dataInTheOtherFormatRaisesLuaErrorAndChangesNothing() {
        this.start(1, true);
        // Bare rows given to a sectioned widget raise 9999, a different code from the argument
        // errors, which raise 11001.
        this.expectError("9999", "addAll", this.widget, rows("X"));
        this.expect(SECTIONS, SECTIONS_SHOWN);
        this.start(1, false);
        // Sections given to a flat widget, through each of the calls that accept them.
        this.expectError("9999", "addAll", this.widget, newSection("3"));
        this.expectError("9999", "addSectionAt", this.widget, newSection("3"), 0.0);
        this.expectError("9999", "setSectionAt", this.widget, newSection("3"), 0.0);
        this.expect(FLAT, FLAT);
    }

    @Test
    public void aDataCallWithoutWidgetDataMapRaisesLuaError() {
        // An empty widgetDataMap table replaces the one create would otherwise use. Every data
        // call then raises 9999, and nothing is ever shown.
        this.create("widgetDataMap", new LuaTable());
        this.show();
        this.expectError("9999", "setData", this.widget, rows("A"));
        this.expectError("9999", "addAll", this.widget, rows("A"));
        this.expectError("9999", "addDataAt", this.widget, rows("A"), 0.0);
        this.expectError("9999", "addSectionAt", this.widget, newSection("3"), 0.0);
        this.expect("", "");
    }

    @Test
    public void anIndexOutOfRangeLeavesTheDataAndLogsIt() {
        this.start(1, true);
        Object w = this.widget;
        // Each call has an item or section index outside H1 {A B} and H2 {C D}, or a count past
        // the end. For example, removeDataAt with (0, 0, 3) asks for three rows from a section
        // that has only two.
        Object[][] calls = {
                {"addDataAt", w, rows("X"), -1.0}, {"addDataAt", w, rows("X"), 0.0, 5.0},
                {"setDataAt", w, rows("X"), 9.0}, {"setDataAt", w, rows("X"), 5.0, 0.0},
                {"removeDataAt", w, 9.0}, {"removeDataAt", w, 0.0, 5.0}, {"removeDataAt", w, 0.0, 0.0, 3.0},
                {"addSectionAt", w, newSection("3"), 5.0}, {"setSectionAt", w, newSection("3"), 5.0},
                {"appendLayoutDataAt", w, labelled("X"), 2.0, 0.0}, {"appendLayoutDataAt", w, labelled("X"), 0.0, 2.0}};
        for (Object[] call : calls) {
            int logged = this.invalidLogs();
            // Drops the method name to leave only the arguments.
            this.execute((String) call[0], Arrays.copyOfRange(call, 1, call.length));
            this.expect(SECTIONS, SECTIONS_SHOWN);
            // The log count is taken before each call, so each call must add exactly one Invalid
            // line.
            assertEquals(Arrays.toString(call), logged + 1, this.invalidLogs());
        }
    }

    private int invalidLogs() {
        int count = 0;
        // ShadowLog keeps every line logged so far, so this count only grows. Callers compare it
        // before and after a call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaCollectionView")) {
            count += item.msg.startsWith("Invalid") && (item.type == Log.ERROR || item.type == Log.DEBUG) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void emptyTablesInDataAreSkipped() {
        this.create();
        this.show();
        LuaTable data = sectionData();
        // Empty tables before and between the sections must not become sections of their own.
        data.list.add(0, table());
        data.list.add(2, table());
        this.execute("setData", this.widget, data);
        this.expect(SECTIONS, SECTIONS_SHOWN);
        LuaTable added = newSection("3");
        added.list.add(0, table());
        this.execute("addSectionAt", this.widget, added, 1.0);
        this.expect("[H1] A B [H3] 3 [H2] C D", "H1 A B F1 H3 3 F3 H2 C D F2");
        LuaTable flat = rows("A", "B");
        // In flat data an empty table between rows is skipped in the same way.
        flat.list.add(1, table());
        this.execute("setData", this.widget, flat);
        this.expect("A B", "A B");
    }
}
