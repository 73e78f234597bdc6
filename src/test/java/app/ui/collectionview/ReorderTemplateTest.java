/*
 * Drives a shown collection view through touch gestures and widget events. It checks drag
 * reordering, row templates, text edits written back to the data, and the row info given to events
 * of widgets inside rows. Gestures are MotionEvents dispatched straight to the recycler with a
 * shared down time, and the looper is advanced after each event so the view has handled it before
 * assertions read data and children. Most tests use two sections shown as H0 A B F0 H1 C D F1, so
 * child indexes 0 to 7 follow that order.
 */
package app.ui.collectionview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.jt;
import com.solvavo.api.ui.nl;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

/** Reordering by drag, templates, edits written back to the rows, and row info for row events. */
public class ReorderTemplateTest extends CollectionViewTestBase {
    /**
     * Down time of the gesture in progress, set once in drag so every event of one gesture reports
     * the same start.
     */
    private long downTime;

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(this.downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        this.recycler().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Long-presses the laid-out child at index, drags it by dy pixels in small steps and lifts. */
    private void drag(int child, int dy) {
        View view = this.recycler().getChildAt(child);
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        this.downTime = SystemClock.uptimeMillis();
        this.touch(MotionEvent.ACTION_DOWN, x, y);
        // Advances the clock past the long-press timeout before any move, so the press counts as a
        // long press.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Moves in 5-pixel steps towards dy, e.g. dy -100 gives twenty moves at 5, 10 and so on up
        // to 100 pixels up, then the lift. The last second of idling runs whatever the lift posted
        // before assertions read the result.
        for (int moved = 5; moved <= Math.abs(dy); moved += 5) {
            this.touch(MotionEvent.ACTION_MOVE, x, y + Math.signum(dy) * moved);
        }
        this.touch(MotionEvent.ACTION_UP, x, y + dy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private List<Object> selected() {
        // selectedItemIndex reads back as a table whose list holds section then item index as
        // doubles, e.g. [1.0, 1.0].
        return ((LuaTable) this.widget.getTable("selectedItemIndex")).list;
    }

    /**
     * Depth-first search that checks the view itself before its children, so a matching root is
     * returned; null when nothing in the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private List<Integer> heights() {
        List<Integer> heights = new ArrayList<>();
        for (int i = 0; i < this.recycler().getChildCount(); i++) {
            heights.add(this.recycler().getChildAt(i).getHeight());
        }
        return heights;
    }

    private CollectionViewWidget showSections(Object... props) {
        this.create(props);
        this.show();
        // Each section has a header, two rows and a footer.
        this.execute("setData", this.widget, list(section("H0", rows("A", "B"), "F0"), section("H1", rows("C", "D"), "F1")));
        return this.widget;
    }

    @Test
    public void dragMovesTheRowSelectsItAndCallsOnReorder() {
        Recorder reorder = new Recorder();
        this.create("enableReordering", true, "onReorder", reorder);
        this.show();
        this.execute("setData", this.widget, rows("A", "B", "C", "D"));
        // Dragging A down 50 pixels swaps it with B, and the moved row ends selected at its new
        // place, section 0 row 1.
        this.drag(0, 50);
        assertEquals(Arrays.asList("B", "A", "C", "D"), this.dataTitles());
        assertEquals(Arrays.asList("B", "A", "C", "D"), this.shownTexts());
        assertEquals(Arrays.asList(0.0, 1.0), this.selected());
        assertEquals(1, reorder.calls.size());
        Object[] call = reorder.calls.get(0);
        assertSame(this.widget, call[0]);
        // onReorder gets the widget, then a from and a to index table; indexOf turns each into
        // "section,item".
        assertEquals("0,0 to 0,1", indexOf(call[1]) + " to " + indexOf(call[2]));
    }

    private static String indexOf(Object indices) {
        LuaTable table = (LuaTable) indices;
        return ((Number) table.getTable("sectionIndex")).intValue() + "," + ((Number) table.getTable("itemIndex")).intValue();
    }

    @Test
    public void dragAcrossSectionsPassesOverHeadersAndFooters() {
        this.showSections("enableReordering", true);
        // B goes down past F0 and H1 onto C, so it lands after C.
        this.drag(2, 100);
        assertEquals(Arrays.asList("[H0]", "A", "[H1]", "C", "B", "D"), this.dataTitles());
        assertEquals(Arrays.asList("H0", "A", "F0", "H1", "C", "B", "D", "F1"), this.shownTexts());
        assertEquals(Arrays.asList(1.0, 1.0), this.selected());
        // C goes up past H1 and F0 onto A, so it lands before A.
        this.drag(4, -100);
        assertEquals(Arrays.asList("[H0]", "C", "A", "[H1]", "B", "D"), this.dataTitles());
        assertEquals(Arrays.asList("H0", "C", "A", "F0", "H1", "B", "D", "F1"), this.shownTexts());
        assertEquals(Arrays.asList(0.0, 0.0), this.selected());
    }

    @Test
    public void headersAndRowsWithReorderingOffStayInPlace() {
        this.showSections("enableReordering", true);
        // Child 0 is header H0, which must not move even with reordering on.
        this.drag(0, 80);
        assertEquals(Arrays.asList("H0", "A", "B", "F0", "H1", "C", "D", "F1"), this.shownTexts());
        this.widget.setTable("enableReordering", false);
        idle();
        // Child 1 is row A; with reordering off, the same gesture changes neither the data nor the
        // shown order.
        this.drag(1, 50);
        assertEquals(Arrays.asList("[H0]", "A", "B", "[H1]", "C", "D"), this.dataTitles());
        assertEquals(Arrays.asList("H0", "A", "B", "F0", "H1", "C", "D", "F1"), this.shownTexts());
    }

    @Test
    public void templatesSetAfterDataRebindTheRows() {
        this.create();
        this.show();
        this.execute("setData", this.widget, list(section("H0", rows("A", "B"), "F0")));
        // Templates set after the data must rebind the rows already shown. The heights, in pixels
        // as given, show that each part took its new template.
        this.widget.setTable("itemTemplate", template("row2", "title", "height", 50.0));
        this.widget.setTable("sectionHeaderTemplate", template("header2", "headerTitle", "height", 35.0));
        this.widget.setTable("sectionFooterTemplate", template("footer2", "footerTitle", "height", 25.0));
        idle();
        assertEquals(Arrays.asList(35, 50, 50, 25), this.heights());
        assertEquals(Arrays.asList("H0", "A", "B", "F0"), this.shownTexts());
    }

    @Test
    public void rowsDrawnWithTheirOwnTemplateObjectOrName() {
        this.create();
        this.show();
        // The returned template is dropped: rows C and D refer to it only as "named", and their
        // expected 60 height shows the name finds it. B gets its template object directly.
        template("named", "title", "height", 60.0);
        this.execute("setData", this.widget, list(table("title", "A"),
                table("title", "B", "template", template("own", "title", "height", 70.0)),
                table("title", "C", "template", "named"), table("title", "D", "template", "named")));
        assertEquals(Arrays.asList(40, 70, 60, 60), this.heights());
        assertEquals(Arrays.asList("A", "B", "C", "D"), this.shownTexts());
        // Each distinct template gets its own view type, while C and D share one because they name
        // the same template.
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) {
            types[i] = this.recycler().getChildViewHolder(this.recycler().getChildAt(i)).getItemViewType();
        }
        assertNotEquals(types[0], types[1]);
        assertNotEquals(types[0], types[2]);
        assertNotEquals(types[1], types[2]);
        assertEquals(types[2], types[3]);
    }

    /** Rows of a template with a label "title" and a text box "field" mapped to "name". */
    private void showEditableRows(LuaTable rows) {
        TemplateContainer row = template("editRow", "title", "height", 40.0);
        // Adds to the template's aaB a jt built from a table with id "field" and nl.tl().
        row.aaB.add(new jt(table("id", "field"), nl.tl()));
        this.create("itemTemplate", row, "widgetDataMap", table("title", "title", "field", "name"));
        this.show();
        this.execute("setData", this.widget, rows);
    }

    private void edit(int child, String text) {
        // Setting the text is all that happens, so the data must update from the text change
        // alone.
        find(this.recycler().getChildAt(child), EditText.class).setText(text);
        idle();
    }

    private LuaTable dataRow(int index) {
        return (LuaTable) ((LuaTable) this.widget.getTable("data")).list.get(index);
    }

    @Test
    public void editInARowIsWrittenBackToItsData() {
        this.showEditableRows(list(table("title", "A", "name", "a"), table("title", "B", "name", "b")));
        this.edit(1, "typed");
        assertEquals("typed", this.dataRow(1).getTable("name"));
        assertEquals("a", this.dataRow(0).getTable("name"));
    }

    @Test
    public void editMergesIntoATableValueAndFillsAMissingOne() {
        // Row A's name is a table and row B has none. Typing into A must replace only its "text"
        // entry and keep "skin", and typing into B must store a plain string.
        this.showEditableRows(list(table("title", "A", "name", table("text", "a", "skin", "s1")), table("title", "B")));
        this.edit(0, "typed");
        this.edit(1, "new");
        LuaTable value = (LuaTable) this.dataRow(0).getTable("name");
        assertEquals("typed", value.getTable("text"));
        assertEquals("s1", value.getTable("skin"));
        assertEquals("new", this.dataRow(1).getTable("name"));
    }

    /** Sections whose row and header labels call recorder on a click. */
    private void showClickableSections(Recorder recorder) {
        // The first entry of each template's aaB gets the same recorder as onClick, so row and
        // header clicks land in one call list.
        TemplateContainer row = template("row", "title", "height", 40.0);
        ((LuaWidget) row.aaB.get(0)).setTable("onClick", recorder);
        TemplateContainer header = template("header", "headerTitle", "height", 30.0);
        ((LuaWidget) header.aaB.get(0)).setTable("onClick", recorder);
        this.showSections("itemTemplate", row, "sectionHeaderTemplate", header);
    }

    @Test
    public void rowWidgetEventGetsTheRowInfoAndSelectsTheRow() {
        Recorder recorder = new Recorder();
        this.showClickableSections(recorder);
        // Child 6 is D, section 1 row 1.
        find(this.recycler().getChildAt(6), TextView.class).performClick();
        idle();
        // The second argument of the call is the row info table.
        LuaTable info = (LuaTable) recorder.calls.get(0)[1];
        assertEquals(1.0, info.getTable("sectionIndex"));
        assertEquals(1.0, info.getTable("itemIndex"));
        assertSame(this.widget, info.getTable("widgetInfo"));
        assertEquals(Arrays.asList(1.0, 1.0), this.selected());
    }

    @Test
    public void headerWidgetEventHasNoItemIndexAndLeavesTheSelection() {
        Recorder recorder = new Recorder();
        this.showClickableSections(recorder);
        // Child 2 is B, whose click selects section 0 row 1. Child 4 is header H1, whose click is
        // the second call and must leave that selection alone.
        find(this.recycler().getChildAt(2), TextView.class).performClick();
        find(this.recycler().getChildAt(4), TextView.class).performClick();
        idle();
        LuaTable info = (LuaTable) recorder.calls.get(1)[1];
        assertEquals(1.0, info.getTable("sectionIndex"));
        assertFalse(info.map.containsKey("itemIndex"));
        assertEquals(Arrays.asList(0.0, 1.0), this.selected());
    }
}
