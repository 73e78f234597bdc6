/*
 * Checks where the collection view places its children in grid layouts 1 and 2 and in list layout
 * 3. It also covers how dragging, scrollBy, contentOffset and scrollToItemAtIndex move them, and
 * what the visible-item getters return. Helpers build the data: titled makes plain rows R0..;
 * placed makes list rows with a position table under "row"; sized makes a template of fixed size.
 * Positions are then read back as at() strings, the contentOffsetMeasured values, and inView,
 * which predicts the rows a column should show at the current offset from its pitch and height.
 * GraphicsMode NATIVE gives real pixels for the PNG snapshots.
 */
package app.ui.collectionview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Grid and list layouts: placing, scrolling, offsets and what is visible, on a shown widget. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTest extends CollectionViewTestBase {
    /** Rows "R0".."R(n-1)". */
    private static LuaTable titled(int count) {
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            titles[i] = "R" + i;
        }
        return rows(titles);
    }

    /** List rows whose template "row" is put at left (i % 2) * 100 or i * leftStep, top i * 50. */
    private static LuaTable placed(int count, int leftStep) {
        LuaTable rows = new LuaTable();
        for (int i = 0; i < count; i++) {
            // With leftStep 0, rows alternate between lefts 0 and 100. Otherwise they step right,
            // so placed(20, 80) puts R3 at left 240, top 150.
            double left = leftStep == 0 ? (i % 2) * 100 : i * leftStep;
            rows.add(table("title", "R" + i, "row", table("left", left, "top", i * 50.0)));
        }
        return rows;
    }

    private static TemplateContainer sized(double width, double height) {
        // The "row" template that placed's position tables refer to. Its width and height fix the
        // size of every item, which the list test checks as 100 by 40.
        return template("row", "title", "width", width, "height", height);
    }

    /** "title@left,top" of each laid-out child, in child order. */
    private List<String> at() {
        List<String> places = new ArrayList<>();
        for (int i = 0; i < this.recycler().getChildCount(); i++) {
            View child = this.recycler().getChildAt(i);
            places.add(textOf(child) + "@" + child.getLeft() + "," + child.getTop());
        }
        return places;
    }

    private int offset(String axis) {
        // Values come back as Doubles and are truncated to int pixels.
        return ((Double) ((LuaTable) this.widget.getTable("contentOffsetMeasured")).getTable(axis)).intValue();
    }

    private int height() {
        return this.recycler().getHeight();
    }

    /** Sorted titles of the rows of a column of rows pitch apart and size high that lie in view. */
    private List<String> inView(int count, int pitch, int size) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Row i's top in view coordinates. It is in view if any part of it lies between 0 and
            // the view height: with pitch 40 and offset 100, R2 spans -20 to 20 and counts.
            int top = i * pitch - this.offset("y");
            if (top < this.height() && top + size > 0) {
                titles.add("R" + i);
            }
        }
        // Sorted, so that the list can be compared with shownSorted regardless of child order.
        Collections.sort(titles);
        return titles;
    }

    private List<String> shownSorted() {
        List<String> texts = this.shownTexts();
        Collections.sort(texts);
        return texts;
    }

    /** A finger drag by dy, held still before it lifts, so there is no fling. */
    private void drag(int dy) {
        long t = SystemClock.uptimeMillis();
        this.recycler().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        // Ten moves spread the drag over 100 ms.
        for (int i = 1; i <= 10; i++) {
            this.recycler().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 160, 200 + dy * i / 10f, 0));
        }
        // Repeats the final position 500 ms later, so the finger is still when it lifts and no
        // fling adds to the offset.
        this.recycler().dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 160, 200 + dy, 0));
        this.recycler().dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 160, 200 + dy, 0));
        idle();
    }

    /** Writes the screen to target/layout-NAME.png, to look at. */
    private void snapshot(String name) throws IOException {
        View screen = this.activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/layout-" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void gridFillsLinesSpreadsThemKeepsTheGapsAndPacksTheLastLine() throws IOException {
        this.create("layout", 1.0, "itemTemplate", sized(90, 40), "itemSkin", "#9fc5e8", "data", titled(41));
        this.show();
        // Gaps are set after the widget is shown, so the idle below lays it out again with them.
        this.widget.setTable("minLineSpace", "10dp");
        this.widget.setTable("minItemSpace", "10dp");
        idle();
        this.snapshot("grid");
        // 90 + 10 wide: three to a line, the 20 left over spread between them; lines 40 + 10 apart.
        assertEquals(Arrays.asList("R0@0,0", "R1@110,0", "R2@220,0", "R3@0,50", "R4@110,50", "R5@220,50"), this.at().subList(0, 6));
        // Scrolls far past the end, so the offset stops at the last line.
        this.recycler().scrollBy(0, 10000);
        idle();
        // 41 rows make 13 full lines and a last line of two. That line is packed at the 10 gap, so
        // R40 sits at 100 rather than the spread 110, and its top is 50 above the bottom edge.
        int top = this.height() - 50;
        List<String> places = this.at();
        assertEquals(Arrays.asList("R39@0," + top, "R40@100," + top), places.subList(places.size() - 2, places.size()));
    }

    @Test
    public void listPutsEachItemWhereItsFlexParamsSayAtItsSize() throws IOException {
        this.create("layout", 3.0, "itemTemplate", sized(100, 40), "itemSkin", "#b6d7a8", "data", placed(20, 0));
        this.show();
        this.snapshot("list");
        List<String> expected = new ArrayList<>();
        // Expects every row whose top, i times 50, starts inside the view, at the place its
        // position table gives.
        for (int i = 0; i * 50 < this.height(); i++) {
            expected.add("R" + i + "@" + (i % 2) * 100 + "," + i * 50);
        }
        assertEquals(expected, this.at());
        // Every child takes the template's 100 by 40, whatever its place.
        for (int i = 0; i < this.recycler().getChildCount(); i++) {
            View child = this.recycler().getChildAt(i);
            assertEquals(100, child.getWidth());
            assertEquals(40, child.getHeight());
        }
    }

    @Test
    public void draggingLaysOutRowsComingInAndRecyclesRowsLeavingInBothLayouts() {
        for (double layout : new double[]{1, 3}) {
            // Grid rows are 40 apart; the placed list rows are 50 apart.
            int pitch = layout == 1 ? 40 : 50;
            if (layout == 1) {
                this.create("layout", layout, "data", titled(40));
            } else {
                this.create("layout", layout, "itemTemplate", sized(100, 40), "data", placed(40, 0));
            }
            this.show();
            this.drag(-250);
            int forward = this.offset("y");
            // Only more than 150 of the 250 dragged is required.
            assertTrue("layout " + layout + " scrolled " + forward, forward > 150);
            // The children must be exactly the rows in view: rows coming in were laid out and rows
            // leaving were recycled.
            assertEquals(this.inView(40, pitch, 40), this.shownSorted());
            this.drag(130);
            assertTrue(this.offset("y") < forward - 80);
            assertEquals(this.inView(40, pitch, 40), this.shownSorted());
        }
    }

    @Test
    public void scrollToItemAtIndexBringsTheItemToTheTopAndIgnoresMissingIndices() {
        this.create("layout", 1.0, "data", titled(40));
        this.show();
        this.execute("scrollToItemAtIndex", this.widget, table("sectionIndex", 0.0, "itemIndex", 12.0));
        // Item 12 at a pitch of 40 puts its top at an offset of 480.
        assertEquals(480, this.offset("y"));
        assertTrue(this.at().contains("R12@0,0"));
        List<String> before = this.at();
        // An item past the end, a section that does not exist, and a missing sectionIndex must all
        // leave the view where it is.
        this.execute("scrollToItemAtIndex", this.widget, table("sectionIndex", 0.0, "itemIndex", 99.0));
        this.execute("scrollToItemAtIndex", this.widget, table("sectionIndex", 3.0, "itemIndex", 1.0));
        this.execute("scrollToItemAtIndex", this.widget, table("itemIndex", 2.0));
        // the view's own scrollToPosition past the last item, or with no items, is ignored too
        this.recycler().scrollToPosition(40);
        idle();
        assertEquals(before, this.at());
        assertEquals(480, this.offset("y"));
        this.execute("setData", this.widget, new LuaTable());
        // With no items, scrolling to position 0 lays out nothing and raises nothing.
        this.recycler().scrollToPosition(0);
        idle();
        assertEquals(Collections.emptyList(), this.at());
    }

    @Test
    public void contentOffsetInDpPercentOrPxScrollsThereAndIsReadBack() {
        this.create("layout", 1.0, "data", titled(40));
        this.show();
        this.widget.setTable("contentOffset", table("x", 0.0, "y", "100px"));
        idle();
        assertEquals(100, this.offset("y"));
        // "100px" puts R2, whose top is at 80, at -20.
        assertEquals("R2@0,-20", this.at().get(0));
        this.widget.setTable("contentOffset", table("x", 0.0, "y", "50%"));
        idle();
        int half = Math.round(this.height() / 2f);
        assertEquals(half, this.offset("y"));
        // The first partly cut row is half / 40 + 1. With a height of 480, half is 240, so R7's
        // top is at 280 - 240 = 40, which equals 40 - 240 % 40.
        assertTrue(this.at().contains("R" + (half / 40 + 1) + "@0," + (40 - half % 40)));
        this.widget.setTable("contentOffset", table("x", 0.0, "y", 60.0));
        idle();
        assertEquals(60, this.offset("y"));
        // A bare number of 60 is read back as 60, so R1 (top 40) sits at -20.
        assertEquals("R1@0,-20", this.at().get(0));
        // in the list, an offset that moves no item out brings R4 (at 320) in by its left 10 pixels
        this.create("layout", 3.0, "itemTemplate", sized(100, 40), "data", placed(20, 80));
        this.show();
        this.widget.setTable("contentOffset", table("x", 10.0, "y", 0.0));
        idle();
        assertEquals(10, this.offset("x"));
        // Rows step 80 right and 50 down, so with x at 10 each left is 80i - 10. R4 at 310 just
        // enters a 320-wide view.
        assertEquals(Arrays.asList("R0@-10,0", "R1@70,50", "R2@150,100", "R3@230,150", "R4@310,200"), this.at());
    }

    @Test
    public void visibleItemsAndIndicesAreTheRowsInViewWithoutHeadersOrFooters() {
        this.create("layout", 1.0, "data", list(section("H0", titled(5), "F0"), section("H1", titled(12), "F1")));
        this.show();
        // Scrolls the content down by 100, counted from the top of H0.
        this.recycler().scrollBy(0, 100);
        idle();
        // Rows of section 0 start at 30, those of section 1 at 280 (after F0 and H1), 40 apart.
        List<String> expected = new ArrayList<>();
        // Row 0 of section 0 spans 30 to 70, which is above the offset of 100, so counting starts
        // at row 1.
        for (int row = 1; row < 5; row++) {
            expected.add("0/" + row);
        }
        // Section 1 rows are counted while their top, in content coordinates, is above the view's
        // bottom at 100 + height.
        for (int row = 0; 280 + row * 40 < 100 + this.height(); row++) {
            expected.add("1/" + row);
        }
        List<String> indices = new ArrayList<>();
        for (Object index : ((LuaTable) this.execute("getIndicesForVisibleItems", this.widget)[0]).list) {
            indices.add(((LuaTable) index).getTable("sectionIndex") + "/" + ((LuaTable) index).getTable("itemIndex"));
        }
        assertEquals(expected, indices);
        List<String> titles = new ArrayList<>();
        for (Object item : ((LuaTable) this.execute("getVisibleItems", this.widget)[0]).list) {
            titles.add(textOf(((LuaWidget) item).getWidget()));
        }
        List<String> expectedTitles = new ArrayList<>();
        for (String index : expected) {
            // Drops the "s/" prefix, since titles restart at R0 in each section. This holds only
            // while section numbers have one digit.
            expectedTitles.add("R" + index.substring(2));
        }
        assertEquals(expectedTitles, titles);
    }

    @Test
    public void otherGridLayoutsWrapDownTheHeightAndScrollOnlySideways() throws IOException {
        this.create("layout", 2.0, "itemTemplate", sized(60, 100), "itemSkin", "#f9cb9c", "data", titled(30));
        this.show();
        this.snapshot("grid-horizontal");
        // Four items of 100 fill each column down the height, and what is left is spread over
        // three gaps. R3 therefore ends at the bottom edge, and R4 starts the next column 60
        // across.
        int spacing = (this.height() - 400) / 3;
        assertEquals(Arrays.asList("R0@0,0", "R1@0," + (100 + spacing), "R2@0," + (200 + 2 * spacing), "R3@0," + (300 + 3 * spacing), "R4@60,0"),
                this.at().subList(0, 5));
        // Only x may move in this layout: y stays 0 although 100 was asked for.
        this.recycler().scrollBy(100, 100);
        idle();
        assertEquals(100, this.offset("x"));
        assertEquals(0, this.offset("y"));
        assertEquals("R4@-40,0", this.at().get(0));
    }

    @Test
    public void gapsInPercentFollowTheGridSizeHeadersSpanTheLineAndALoneItemIsCentred() {
        // No footers, so each section's rows follow its header directly.
        LuaTable data = list(section("H0", titled(4), null), section("H1", titled(2), null));
        this.create("layout", 1.0, "itemTemplate", sized(90, 40), "minLineSpace", "5%", "minItemSpace", "5%", "data", data);
        this.show();
        // New data makes a new grid manager; the gaps set again afterwards are still single.
        this.widget.setTable("data", data);
        this.widget.setTable("minLineSpace", "5%");
        idle();
        // The item gap is 5% of the width (16), the line gap 5% of the height.
        int line = 40 + Math.round(this.height() * 5 / 100f);
        assertEquals("H0@0,0", this.at().get(0));
        assertEquals(320, this.recycler().getChildAt(0).getWidth());
        // Three 90-wide items with 16 gaps use 302 of 320, and the 2 left over add one pixel to
        // each gap (R1 at 107, R2 at 214). R3, alone on its line, takes the middle slot at 107.
        assertEquals(Arrays.asList("R0@0,30", "R1@107,30", "R2@214,30", "R3@107," + (30 + line)), this.at().subList(1, 5));
        // H0 is 30 high and its rows take two lines.
        int second = 30 + 2 * line;
        // Section 1's two rows form a last line, which is packed at the plain 16 gap (R1 at 106).
        assertEquals(Arrays.asList("H1@0," + second, "R0@0," + (second + 30), "R1@106," + (second + 30)), this.at().subList(5, 8));
    }

    @Test
    public void rowsLeavingAreRecycledAtTheStartGoingForwardAndAtTheEndGoingBack() {
        this.create("layout", 1.0, "data", titled(30));
        this.show();
        this.recycler().scrollBy(0, 100);
        idle();
        assertEquals(this.inView(30, 40, 40), this.shownSorted());
        // Scrolling back 60 from 100 leaves the offset at 40, and the rows coming in at the top
        // must be laid out again.
        this.recycler().scrollBy(0, -60);
        idle();
        assertEquals(40, this.offset("y"));
        assertEquals(this.inView(30, 40, 40), this.shownSorted());
    }

    @Test
    public void listItemsInsertedWhileShownScrollInOnceEach() {
        this.create("layout", 3.0, "itemTemplate", sized(100, 40), "data", placed(20, 0));
        this.show();
        LuaTable added = new LuaTable();
        added.add(table("title", "N", "row", table("left", 200.0, "top", 20.0)));
        // N is inserted at item 0 with top 20, so the scroll of 100 moves it wholly out of view.
        // Only the R rows are expected, each once.
        this.execute("addDataAt", this.widget, added, 0.0);
        this.recycler().scrollBy(0, 100);
        idle();
        assertEquals(this.inView(20, 50, 40), this.shownSorted());
    }

    @Test
    public void scrollToItemAtIndexWorksFromAScrolledGridNearTheEndAndInTheList() {
        this.create("layout", 1.0, "data", titled(40));
        this.show();
        this.recycler().scrollBy(0, 100);
        idle();
        this.execute("scrollToItemAtIndex", this.widget, table("sectionIndex", 0.0, "itemIndex", 15.0));
        // From an offset of 100, item 15 still lands at 15 times 40.
        assertEquals(600, this.offset("y"));
        assertTrue(this.at().contains("R15@0,0"));
        this.execute("scrollToItemAtIndex", this.widget, table("sectionIndex", 0.0, "itemIndex", 38.0));
        // Item 38 cannot reach the top of 40 rows 40 high, so the offset stops at 1600 less the
        // height, with R39 ending at the bottom edge.
        assertEquals(1600 - this.height(), this.offset("y"));
        assertTrue(this.at().contains("R39@0," + (this.height() - 40)));

        this.create("layout", 3.0, "itemTemplate", sized(100, 40), "data", placed(40, 0));
        this.show();
        this.execute("scrollToItemAtIndex", this.widget, table("sectionIndex", 0.0, "itemIndex", 10.0));
        // In the list, item 10's top at 10 times 50 becomes the offset.
        assertEquals(500, this.offset("y"));
        assertTrue(this.at().contains("R10@0,0"));
    }

    @Test
    public void listScrollDirectionChoosesTheAxesThatScrollAndOutlivesNewDataOrTemplate() {
        // Offsets expected after scrollBy(100, 100) for directions 1 to 3: both axes, y only, or x
        // only.
        int[][] moved = {{100, 100}, {0, 100}, {100, 0}};
        for (int direction = 1; direction <= 3; direction++) {
            // built with the data, then given data or a template later: each makes a new list manager
            for (String later : new String[]{null, "data", "itemTemplate"}) {
                this.create("layout", 3.0, "scrollDirection", (double) direction, "itemTemplate", sized(100, 40), "data", placed(20, 80));
                this.show();
                if (later != null) {
                    this.widget.setTable(later, later.equals("data") ? placed(20, 80) : sized(100, 40));
                    idle();
                }
                this.recycler().scrollBy(100, 100);
                idle();
                int x = moved[direction - 1][0];
                int y = moved[direction - 1][1];
                String what = "direction " + direction + ", later " + later;
                assertEquals(what, x + "," + y, this.offset("x") + "," + this.offset("y"));
                // R3's place in the content is 240,150, so it shows there less whichever offsets
                // moved.
                assertTrue(what, this.at().contains("R3@" + (240 - x) + "," + (150 - y)));
            }
        }
    }

    @Test
    public void listContentSizeSetsTheExtentThatOffsetsAreClampedTo() {
        this.create("layout", 3.0, "itemTemplate", sized(100, 40), "data", placed(5, 0), "contentSize", table("width", 1000.0, "height", "500%"));
        this.show();
        this.widget.setTable("contentOffset", table("x", 5000.0, "y", 5000.0));
        idle();
        assertEquals(1000 - this.recycler().getWidth(), this.offset("x"));
        // The extent is 1000 wide and five view heights tall, so the largest offsets are 1000 less
        // the width and four heights.
        assertEquals(4 * this.height(), this.offset("y"));
    }

    @Test
    public void gridContentOffsetLeavesDataSetLaterOrInTheSameTurnShown() {
        this.create("layout", 1.0, "data", titled(30));
        this.show();
        this.widget.setTable("contentOffset", table("x", 0.0, "y", 10.0));
        idle();
        this.execute("setData", this.widget, titled(20));
        // New data puts the first row back at the top, leaving the earlier offset of 10 behind.
        assertEquals("R0@0,0", this.at().get(0));
        // Data and offset are set in the same turn with no idle between them, yet the offset still
        // applies: R2 (top 80) ends at -20.
        new CollectionViewLibrary().execute("setData", new Object[]{this.widget, titled(25)});
        this.widget.setTable("contentOffset", table("x", 0.0, "y", 100.0));
        idle();
        assertEquals(100, this.offset("y"));
        assertTrue(this.at().contains("R2@0,-20"));
    }

    @Test
    public void offsetsGivenBeforeLayoutApplyAtLayoutAndOffsetsPastTheEndAreClamped() {
        this.create("layout", 1.0, "data", titled(40), "contentOffset", table("x", 0.0, "y", 100.0));
        this.show();
        // An offset given at create takes effect at the first layout.
        assertEquals(100, this.offset("y"));
        assertTrue(this.at().contains("R2@0,-20"));
        this.widget.setTable("contentOffset", table("x", 0.0, "y", 5000.0));
        idle();
        // 5000 is clamped to the end of 40 rows of 40, the same as the scrollToItemAtIndex case.
        assertEquals(1600 - this.height(), this.offset("y"));
        List<String> places = this.at();
        assertEquals("R39@0," + (this.height() - 40), places.get(places.size() - 1));

        this.create("layout", 3.0, "itemTemplate", sized(100, 40), "data", placed(20, 0), "contentOffset", table("x", 0.0, "y", 120.0));
        this.show();
        assertEquals(120, this.offset("y"));
        assertEquals("R2@0,-20", this.at().get(0));
    }

    @Test
    public void anInsertAboveTheViewAfterNewDataKeepsTheOffsetReadingTrue() {
        this.create("layout", 1.0, "data", titled(30));
        this.show();
        this.execute("setData", this.widget, titled(30));
        this.drag(-200);
        this.execute("addDataAt", this.widget, rows("N"), 0.0);
        // Rows are 40 high, so each row sits at 40 * its position less the offset read back.
        for (int i = 0; i < this.recycler().getChildCount(); i++) {
            View child = this.recycler().getChildAt(i);
            // Holds only if the offset read back includes the row inserted above the view after
            // the drag.
            assertEquals(40 * this.recycler().getChildAdapterPosition(child) - this.offset("y"), child.getTop());
        }
    }
}
