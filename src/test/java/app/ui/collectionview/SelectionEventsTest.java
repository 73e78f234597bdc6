/*
 * Checks row taps, selection properties, and scroll and refresh callbacks on a shown collection
 * view. Callbacks are Recorder objects or inline Function instances whose arguments are asserted.
 * Taps use performClick on the child found by its text. Scrolling uses synthetic MotionEvents on a
 * shared clock, along y or, when horizontal is set, along x. Numbers read from the widget are
 * doubles, so helpers turn them into ints before comparing with args lists. Refresh views are
 * recognised by the colours the recycler draws, red before a drag passes the view's size and green
 * after.
 */
package app.ui.collectionview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Taps, selection properties and scroll callbacks, driven on a shown widget as the runtime does. */
public class SelectionEventsTest extends CollectionViewTestBase {
    /**
     * Color.RED and Color.GREEN are 0xffff0000 and 0xff00ff00, the values the skins "#ff0000" and
     * "#00ff00" are expected to give.
     */
    private static final int RED = Color.RED;
    private static final int GREEN = Color.GREEN;
    /**
     * Event clock in milliseconds, advanced 20 per event and never wound back, so event times keep
     * rising across gestures.
     */
    private long time;
    /**
     * When true, touch puts the position on x and holds y at 100; otherwise the reverse.
     */
    private boolean horizontal;

    // ---- helpers ----

    private static LuaTable manyRows(int count) {
        // e.g. count 3 gives rows R0, R1, R2.
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            titles[i] = "R" + i;
        }
        return rows(titles);
    }

    /** The shown child with the given text. */
    private View child(String text) {
        for (int i = 0; i < this.recycler().getChildCount(); i++) {
            if (text.equals(textOf(this.recycler().getChildAt(i)))) {
                return this.recycler().getChildAt(i);
            }
        }
        // Throws with the shown texts in the message when no laid-out child carries the text, e.g.
        // a row scrolled off screen.
        throw new AssertionError("no child " + text + " in " + this.shownTexts());
    }

    private void tap(String text) {
        this.child(text).performClick();
        idle();
    }

    private boolean drawnSelected(String text) {
        View view = this.child(text);
        // A row counts as drawn selected only when its background is a ColorDrawable in RED, which
        // these tests pass as itemSelectedSkin; any other drawable or colour counts as not
        // selected.
        return view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == RED;
    }

    /** A touch at the given place along the scroll axis. */
    private void touch(int action, float at) {
        this.time += 20;
        // Every event uses down time 0, so the recycler sees one stream, and the cross-axis
        // coordinate stays at 100.
        MotionEvent event = MotionEvent.obtain(0, this.time, action, this.horizontal ? at : 100, this.horizontal ? 100 : at, 0);
        this.recycler().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private void press(float y) {
        this.touch(MotionEvent.ACTION_DOWN, y);
    }

    private void moveTo(float fromY, float toY) {
        for (int i = 1; i <= 5; i++) {
            // Five equal steps ending on toY, e.g. 100 to 200 gives 120, 140, 160, 180, 200.
            this.touch(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 5);
        }
    }

    /** Lifts the finger after holding still, so that no fling follows. */
    private void release(float y) {
        // Jumps the clock by a second and repeats the position as a move, so the speed measured at
        // the lift is zero.
        this.time += 1000;
        this.touch(MotionEvent.ACTION_MOVE, y);
        this.touch(MotionEvent.ACTION_UP, y);
    }

    private void drag(float fromY, float toY) {
        this.press(fromY);
        this.moveTo(fromY, toY);
        this.release(toY);
    }

    private int scrollY() {
        // contentOffsetMeasured is read from the widget table and its y entry taken as an int,
        // e.g. 0 at the top.
        return ((Number) ((LuaTable) this.widget.getTable("contentOffsetMeasured")).getTable("y")).intValue();
    }

    /** The colours the recycler draws as filled rectangles: the refresh views' skins. */
    private Set<Integer> drawnColors() {
        Set<Integer> colors = new HashSet<>();
        // A Canvas with no bitmap that records the paint colour of each drawRect(Rect, Paint) call
        // and draws nothing for it, while other calls go to the base Canvas. An empty set means no
        // such rectangle was drawn.
        this.recycler().draw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    private static List<Object> args(Object... values) {
        return Arrays.asList(values);
    }

    /** A call's arguments with numbers as ints, for comparison. */
    private static List<Object> call(Recorder recorder, int index) {
        List<Object> values = new ArrayList<>();
        for (Object value : recorder.calls.get(index)) {
            // Numbers become ints, e.g. 2.0 becomes 2, so the list equals one built by args from
            // int literals.
            values.add(value instanceof Number ? (Object) ((Number) value).intValue() : value);
        }
        return values;
    }

    private static List<List<Object>> indices(Object value) {
        // selectedItemIndices is a list of pairs of a section index and a list of item indexes,
        // each flattened into one list, e.g. {{0, {0, 3}}} becomes [[0, 0, 3]]. A value that is
        // not a table, such as nil, yields an empty list.
        List<List<Object>> result = new ArrayList<>();
        if (value instanceof LuaTable) {
            for (Object entry : ((LuaTable) value).list) {
                List<Object> section = new ArrayList<>();
                section.add(((Number) ((LuaTable) entry).list.get(0)).intValue());
                for (Object row : ((LuaTable) ((LuaTable) entry).list.get(1)).list) {
                    section.add(((Number) row).intValue());
                }
                result.add(section);
            }
        }
        return result;
    }

    /**
     * Reads selectedItemIndex as [section, item] ints, or an empty list when it is not a table.
     */
    private List<Object> selectedIndex() {
        Object value = this.widget.getTable("selectedItemIndex");
        List<Object> result = new ArrayList<>();
        for (Object index : value instanceof LuaTable ? ((LuaTable) value).list : Collections.emptyList()) {
            result.add(((Number) index).intValue());
        }
        return result;
    }

    private CollectionViewWidget withRows(Object... props) {
        this.create(props);
        this.show();
        // Five rows, A to E, in one section, so item indexes run 0 to 4.
        this.execute("setData", this.widget, rows("A", "B", "C", "D", "E"));
        return this.widget;
    }

    // ---- job 1: taps ----

    @Test
    public void tapCallsOnItemSelectAfterStoringTheSelection() {
        List<Object> seen = new ArrayList<>();
        // The callback reads selectedItemIndex while it runs, so the recorded list shows whether
        // the selection was stored before the call.
        this.create("onItemSelect", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                seen.addAll(Arrays.asList(args[0], ((Number) args[1]).intValue(), ((Number) args[2]).intValue(), args[3]));
                seen.add(selectedIndex());
                return null;
            }
        }, "selectionBehavior", 1.0);
        this.show();
        this.execute("setData", this.widget, list(section("H0", rows("A", "B"), "F0"), section("H1", rows("C", "D"), null)));
        // D is section 1 row 1, so the expected call is widget, 1, 1, true, with the selection
        // already at [1, 1].
        this.tap("D");
        assertEquals(args(this.widget, 1, 1, true, args(1, 1)), seen);
    }

    @Test
    public void headerFooterAndUnselectableRowCallNothing() {
        Recorder select = new Recorder();
        this.create("onItemSelect", select, "selectionBehavior", 1.0);
        this.show();
        LuaTable rows = rows("A");
        // B is made unselectable through its metainfo.
        rows.add(table("title", "B", "metainfo", table("selectable", false)));
        this.execute("setData", this.widget, list(section("H0", rows, "F0")));
        this.tap("H0");
        this.tap("F0");
        this.tap("B");
        // No tap on the header, the footer or B reaches onItemSelect, so A's call is the first one
        // recorded.
        assertEquals(0, select.calls.size());
        this.tap("A");
        assertEquals(args(this.widget, 0, 0, true), call(select, 0));
    }

    // ---- job 2: selection behaviours ----

    @Test
    public void singleSelectionKeepsOneRowDrawnWithSelectedSkin() {
        Recorder select = new Recorder();
        this.withRows("onItemSelect", select, "selectionBehavior", 1.0, "retainSelection", true, "itemSelectedSkin", "#ff0000");
        this.tap("A");
        assertTrue(this.drawnSelected("A"));
        this.tap("C");
        // Call 1 is the tap on C, section 0 row 2, and A's earlier selection must be dropped both
        // from the drawing and from the index properties.
        assertEquals(args(this.widget, 0, 2, true), call(select, 1));
        assertTrue(this.drawnSelected("C"));
        assertFalse(this.drawnSelected("A"));
        assertEquals(args(0, 2), this.selectedIndex());
        assertEquals(Arrays.asList(args(0, 2)), indices(this.widget.getTable("selectedItemIndices")));
    }

    @Test
    public void multipleSelectionTogglesEachTappedRow() {
        Recorder select = new Recorder();
        this.withRows("onItemSelect", select, "selectionBehavior", 2.0, "retainSelection", true, "itemSelectedSkin", "#ff0000");
        this.tap("A");
        this.tap("C");
        this.tap("A");
        // Index 3 of each call is the selected flag: A on, C on, then A off on its second tap,
        // which leaves only C.
        assertEquals(args(true, true, false), args(select.calls.get(0)[3], select.calls.get(1)[3], select.calls.get(2)[3]));
        assertEquals(Arrays.asList(args(0, 2)), indices(this.widget.getTable("selectedItemIndices")));
        assertTrue(this.drawnSelected("C"));
        assertFalse(this.drawnSelected("A"));
    }

    @Test
    public void otherBehaviourSelectsNothing() {
        Recorder select = new Recorder();
        this.withRows("onItemSelect", select, "selectionBehavior", 0.0, "retainSelection", true, "itemSelectedSkin", "#ff0000");
        this.tap("B");
        this.tap("B");
        // With behaviour 0 every tap reports false, including the second tap on the same row, and
        // no row is drawn selected.
        assertEquals(args(this.widget, 0, 1, false), call(select, 1));
        assertFalse(this.drawnSelected("B"));
    }

    @Test
    public void changingSelectionBehaviorClearsTheOldSelection() {
        this.withRows("selectionBehavior", 2.0, "retainSelection", true, "itemSelectedSkin", "#ff0000");
        this.tap("A");
        this.tap("C");
        // Switching to behaviour 0 clears and repaints the selection, and switching back to 2 must
        // not bring it back.
        this.widget.setTable("selectionBehavior", 0.0);
        idle();
        assertFalse(this.drawnSelected("A") || this.drawnSelected("C"));
        this.widget.setTable("selectionBehavior", 2.0);
        assertEquals(Collections.emptyList(), indices(this.widget.getTable("selectedItemIndices")));
    }

    // ---- job 3: selectedItemIndex / selectedItemIndices ----

    @Test
    public void selectedIndicesReadBackAsSetAndNilClears() {
        this.withRows("selectionBehavior", 2.0);
        this.widget.setTable("selectedItemIndices", list(list(0.0, list(0.0, 3.0))));
        idle();
        assertEquals(Arrays.asList(args(0, 0, 3)), indices(this.widget.getTable("selectedItemIndices")));
        // Setting nil clears at once, so this read needs no idle.
        this.widget.setTable("selectedItemIndices", LuaNil.nil);
        assertEquals(Collections.emptyList(), indices(this.widget.getTable("selectedItemIndices")));

        // The same with single selection through the one-pair property selectedItemIndex.
        this.widget.setTable("selectionBehavior", 1.0);
        this.widget.setTable("selectedItemIndex", list(0.0, 4.0));
        idle();
        assertEquals(args(0, 4), this.selectedIndex());
        this.widget.setTable("selectedItemIndex", LuaNil.nil);
        assertEquals(Collections.emptyList(), this.selectedIndex());
    }

    @Test
    public void selectionGivenBeforeDataSelectsTheRows() {
        Recorder select = new Recorder();
        // Data and selection are both given at create, before any view exists, so show must apply
        // the selection to the rows it builds.
        this.create("onItemSelect", select, "data", rows("A", "B", "C"), "selectionBehavior", 2.0,
                "selectedItemIndices", list(list(0.0, list(0.0, 2.0))));
        this.show();
        assertEquals(Arrays.asList(args(0, 0, 2)), indices(this.widget.getTable("selectedItemIndices")));
        this.tap("A");
        // A was already selected, so in multiple mode this tap deselects it and reports false.
        assertEquals(false, select.calls.get(0)[3]);

        this.create("data", rows("A", "B", "C"), "selectionBehavior", 1.0, "selectedItemIndex", list(0.0, 1.0),
                "retainSelection", true, "itemSelectedSkin", "#ff0000");
        this.show();
        assertEquals(args(0, 1), this.selectedIndex());
        assertTrue(this.drawnSelected("B"));
    }

    @Test
    public void singleSelectionTakesTheFirstGivenIndexOnly() {
        this.withRows("selectionBehavior", 1.0);
        // In single mode only the first given row, 3, is kept, and both properties read back that
        // one row.
        this.widget.setTable("selectedItemIndices", list(list(0.0, list(3.0, 1.0))));
        assertEquals(args(0, 3), this.selectedIndex());
        assertEquals(Arrays.asList(args(0, 3)), indices(this.widget.getTable("selectedItemIndices")));
    }

    @Test
    public void selectionFollowsRowsAddedOrRemovedBeforeIt() {
        this.withRows("selectionBehavior", 1.0);
        this.tap("D");
        // D starts at row 3. N inserted at 3 pushes it to 4, and P and Q at 0 push it to 6.
        // Removing three rows from 0 (P, Q, A) brings it back to 3. Removing row 3 removes D
        // itself, which clears the selection.
        this.execute("addDataAt", this.widget, rows("N"), 3.0, 0.0);
        assertEquals(args(0, 4), this.selectedIndex());
        this.execute("addDataAt", this.widget, rows("P", "Q"), 0.0, 0.0);
        assertEquals(args(0, 6), this.selectedIndex());
        this.execute("removeDataAt", this.widget, 0.0, 0.0, 3.0);
        assertEquals(args(0, 3), this.selectedIndex());
        assertEquals("D", this.dataTitles().get(3));
        this.execute("removeDataAt", this.widget, 3.0, 0.0);
        assertEquals(Collections.emptyList(), this.selectedIndex());
        // removeRowsInRange takes rows 0 to 1 (B, C): the selected N right after them becomes row 0
        this.tap("N");
        this.widget.removeRowsInRange(new Object[]{this.widget, 0.0, 1.0, 0.0});
        idle();
        assertEquals(args(0, 0), this.selectedIndex());
        assertEquals("N", this.dataTitles().get(0));
    }

    // ---- job 4: onItemDisplay ----

    @Test
    public void onItemDisplayReportsEachRowLaidOut() {
        Recorder display = new Recorder();
        this.create("onItemDisplay", display);
        this.show();
        this.execute("setData", this.widget, rows("A", "B", "C"));
        // One call per laid-out row; call 2 is the third row, section 0 row 2.
        assertEquals(3, display.calls.size());
        assertEquals(args(this.widget, 0, 2), call(display, 2));
    }

    @Test
    public void onItemDisplayInTheListLayout() {
        Recorder display = new Recorder();
        // The last call in the list layout must still carry section 0 row 1 for B.
        this.create("onItemDisplay", display, "layout", 3.0);
        this.show();
        this.execute("setData", this.widget, rows("A", "B"));
        assertEquals(args(this.widget, 0, 1), call(display, display.calls.size() - 1));
    }

    @Test
    public void listenersSurviveDataSetAsProperty() {
        Recorder display = new Recorder();
        Recorder end = new Recorder();
        this.create("onItemDisplay", display, "scrollingEvents", table("onReachingEnd", end), "reachingEndOffset", table("y", 100.0));
        this.show();
        // The data is set through setTable rather than setData. Both the display calls and the
        // later end callback need their listeners still attached afterwards.
        this.widget.setTable("data", manyRows(30));
        idle();
        assertTrue(display.calls.size() > 0);
        this.drag(400, 250);
        assertEquals(1, end.calls.size());
    }

    // ---- job 5: reaching the beginning and end ----

    @Test
    public void reachingOffsetsCallBackWhenCrossed() {
        Recorder beginning = new Recorder();
        Recorder end = new Recorder();
        // The first drag stays short of the end offset and the second crosses it, firing
        // onReachingEnd once with the widget.
        this.create("scrollingEvents", table("onReachingBeginning", beginning, "onReachingEnd", end),
                "reachingBeginningOffset", table("y", 100.0), "reachingEndOffset", table("y", 300.0));
        this.show();
        this.execute("setData", this.widget, manyRows(30));
        this.drag(400, 150);
        assertEquals(0, end.calls.size());
        this.drag(400, 250);
        assertEquals(1, end.calls.size());
        assertSame(this.widget, end.calls.get(0)[0]);
        // Moving the finger down scrolls back. The first such drag does not cross the beginning
        // offset, and the second does while scrollY is still above 0, so the call comes before the
        // very top.
        this.drag(100, 300);
        assertEquals(0, beginning.calls.size());
        this.drag(100, 200);
        assertTrue(this.scrollY() > 0);
        assertEquals(1, beginning.calls.size());
        assertSame(this.widget, beginning.calls.get(0)[0]);
    }

    @Test
    public void withoutOffsetsTheEdgesThemselvesCallBack() {
        Recorder beginning = new Recorder();
        Recorder end = new Recorder();
        this.create("scrollingEvents", table("onReachingBeginning", beginning, "onReachingEnd", end));
        this.show();
        this.execute("setData", this.widget, manyRows(30));
        // Without offsets, a drag into the middle and back fires neither callback.
        this.drag(400, 100);
        this.drag(100, 200);
        assertEquals(0, beginning.calls.size() + end.calls.size());
        // Four long drags reach the end and fire onReachingEnd once, however many of them hit the
        // end; four drags back return to 0 and fire onReachingBeginning once.
        for (int i = 0; i < 4; i++) {
            this.drag(400, 100);
        }
        assertEquals(1, end.calls.size());
        for (int i = 0; i < 4; i++) {
            this.drag(100, 400);
        }
        assertEquals(0, this.scrollY());
        assertEquals(1, beginning.calls.size());
    }

    // ---- job 6: scroll callbacks ----

    @Test
    public void dragCallsTheScrollCallbacksInOrder() {
        List<String> log = new ArrayList<>();
        // Key and callback alternate in props, four pairs, in the form create takes.
        Object[] props = new Object[8];
        String[] keys = {"onScrollStart", "onScrolling", "onScrollTouchReleased", "onScrollEnd"};
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            props[2 * i] = key;
            props[2 * i + 1] = new Function() {
                @Override
                public Object[] execute(Object[] args) {
                    // widget is the test's field, read when the callback runs, so it is the one
                    // create built.
                    assertSame(widget, args[0]);
                    // Repeated calls of one callback, such as onScrolling, are logged once, so the
                    // log must list the four keys once each, in order.
                    if (log.isEmpty() || !log.get(log.size() - 1).equals(key)) {
                        log.add(key);
                    }
                    return null;
                }
            };
        }
        this.create(props);
        this.show();
        this.execute("setData", this.widget, manyRows(30));
        // A drag that holds still before lifting is expected to go start, scrolling, touch
        // released, end.
        this.drag(400, 200);
        assertEquals(Arrays.asList(keys), log);
    }

    // ---- job 7: pull and push to refresh ----

    /** A 60 by 60 refresh view drawn in the given colour; its size is the drag threshold. */
    private static TemplateContainer refreshView(String id, String skin) {
        return template(id, id + "Label", "skin", skin, "width", 60.0, "height", 60.0);
    }

    private void createWithRefreshViews(Object... extra) {
        // Red views for pull and push and green release views, with any extra properties appended
        // after them.
        List<Object> props = new ArrayList<>(Arrays.asList(
                "pullToRefreshView", refreshView("pull", "#ff0000"),
                "releaseToPullRefreshView", refreshView("releasePull", "#00ff00"),
                "pushToRefreshView", refreshView("push", "#ff0000"),
                "releaseToPushRefreshView", refreshView("releasePush", "#00ff00")));
        props.addAll(Arrays.asList(extra));
        this.create(props.toArray());
        this.show();
        this.execute("setData", this.widget, rows("A", "B", "C"));
    }

    @Test
    public void pullAtTheTopShowsTheViewsAndCallsOnPull() {
        Recorder pull = new Recorder();
        this.createWithRefreshViews("scrollingEvents", table("onPull", pull));
        // A 50-pixel pull stays under the 60 threshold, so only the red view is drawn; at 100
        // pixels it is past and green.
        this.press(100);
        this.moveTo(100, 150);
        assertEquals(Collections.singleton(RED), this.drawnColors());
        this.moveTo(150, 200);
        assertEquals(Collections.singleton(GREEN), this.drawnColors());
        // A's top at 100 shows the rows follow the finger by the full pull.
        assertEquals(100, this.child("A").getTop());
        this.release(200);
        assertEquals(1, pull.calls.size());
        assertSame(this.widget, pull.calls.get(0)[0]);
        // After the lift onPull fires once, no refresh view is drawn and A is back at the top.
        assertEquals(Collections.emptySet(), this.drawnColors());
        assertEquals(0, this.child("A").getTop());
    }

    @Test
    public void pushAtTheEndShowsTheViewsAndCallsOnPush() {
        Recorder push = new Recorder();
        this.createWithRefreshViews("scrollingEvents", table("onPush", push));
        // A push starts at 300 and goes up: 50 pixels shows red, 100 shows green.
        this.press(300);
        this.moveTo(300, 250);
        assertEquals(Collections.singleton(RED), this.drawnColors());
        this.moveTo(250, 200);
        assertEquals(Collections.singleton(GREEN), this.drawnColors());
        this.release(200);
        assertEquals(1, push.calls.size());
        assertSame(this.widget, push.calls.get(0)[0]);
        assertEquals(Collections.emptySet(), this.drawnColors());
    }

    @Test
    public void dragBackFromTheEndScrollsTheRowsWithPushOn() {
        Recorder push = new Recorder();
        this.createWithRefreshViews("scrollingEvents", table("onPush", push));
        this.execute("setData", this.widget, manyRows(30));
        // Scrolling far past the content lands at the end, whose offset is kept as end.
        this.recycler().scrollBy(0, 10000);
        idle();
        int end = this.scrollY();
        this.drag(100, 300);
        // Dragging down from the end is a scroll back, not a push, even with push views set.
        assertEquals(0, push.calls.size());
        // as far as without refresh views: the first of the five moves only starts the drag
        assertEquals(end - 160, this.scrollY());
    }

    @Test
    public void rowsRemovedDuringAPullOrPushEndIt() {
        Recorder refresh = new Recorder();
        // Both events share one recorder, so the final zero covers both runs.
        for (String event : new String[]{"onPull", "onPush"}) {
            this.createWithRefreshViews("scrollingEvents", table(event, refresh));
            // a pull goes down from 100, a push up from 300, each past its view's 60
            float from = event.equals("onPull") ? 100 : 300;
            this.press(from);
            this.moveTo(from, 200);
            assertEquals(event, Collections.singleton(GREEN), this.drawnColors());
            // removeAll in the middle of the gesture ends the refresh: later moves draw no view
            // and the lift fires nothing.
            this.execute("removeAll", this.widget);
            this.moveTo(200, 220);
            assertEquals(event, Collections.emptySet(), this.drawnColors());
            this.release(220);
        }
        assertEquals(0, refresh.calls.size());
    }

    @Test
    public void releaseBeforeTheThresholdDoesNotRefresh() {
        Recorder pull = new Recorder();
        this.createWithRefreshViews("scrollingEvents", table("onPull", pull));
        this.press(100);
        this.moveTo(100, 200);
        // Going back to 130 leaves 30 pixels, under the threshold, so the red view returns, the
        // lift fires nothing and A goes back to 0.
        this.moveTo(200, 130);
        assertEquals(Collections.singleton(RED), this.drawnColors());
        this.release(130);
        assertEquals(0, pull.calls.size());
        assertEquals(0, this.child("A").getTop());
        // An upward drag from the top is not a pull.
        this.drag(200, 100);
        assertEquals(0, pull.calls.size());
    }

    @Test
    public void noPullInTheListLayoutOrWithoutBothViews() {
        Recorder pull = new Recorder();
        // layout 3.0 is the list layout, which takes no pull even with all four views.
        this.createWithRefreshViews("scrollingEvents", table("onPull", pull), "layout", 3.0);
        this.drag(100, 200);
        assertEquals(0, pull.calls.size());
        // With a pullToRefreshView but no release view, nothing is drawn and onPull never fires.
        this.create("scrollingEvents", table("onPull", pull), "pullToRefreshView", refreshView("pull", "#ff0000"));
        this.show();
        this.execute("setData", this.widget, rows("A", "B", "C"));
        this.press(100);
        this.moveTo(100, 200);
        assertEquals(Collections.emptySet(), this.drawnColors());
        this.release(200);
        assertEquals(0, pull.calls.size());
    }

    @Test
    public void pullAlongTheHorizontalLayout() {
        Recorder pull = new Recorder();
        // layout 2.0 scrolls sideways. With horizontal set, the same distances run along x, and
        // A's left takes the part of its top.
        this.createWithRefreshViews("scrollingEvents", table("onPull", pull), "layout", 2.0);
        this.horizontal = true;
        this.press(100);
        this.moveTo(100, 150);
        assertEquals(Collections.singleton(RED), this.drawnColors());
        this.moveTo(150, 200);
        assertEquals(Collections.singleton(GREEN), this.drawnColors());
        assertEquals(100, this.child("A").getLeft());
        this.release(200);
        assertEquals(1, pull.calls.size());
        assertEquals(0, this.child("A").getLeft());
    }
}
