/*
 * Checks how a shown collection view applies its look and size: skins on the view, rows, headers
 * and footers, margins, padding, container height, autogrow and visibility. It also checks the
 * cleanup that sends changes only to the widget's table until a new view is built. Each test
 * builds the widget through create or a constructor and puts its view on screen with show or
 * showInContainer. It then feeds data through execute or setTable and reads back the recycler, its
 * children and their drawables. Colours are compared as opaque ARGB ints, so a "#rrggbb" skin is
 * expected to read back as 0xff followed by the same six digits.
 */
package app.ui.collectionview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Skins, size, visibility, the one-table constructor and cleanup of a shown collection view. */
public class LookLifecycleTest extends CollectionViewTestBase {
    /**
     * Opaque ARGB values matching the skin strings the tests pass, e.g. "#ff0000" is expected to
     * read back as RED.
     */
    private static final int RED = 0xffff0000;
    private static final int GREEN = 0xff00ff00;
    private static final int BLUE = 0xff0000ff;
    private static final int YELLOW = 0xffffff00;
    private static final int NAVY = 0xff112233;

    /** Shown inside a container, as a form holds it, so its own layout params are kept. */
    private void showInContainer() {
        FrameLayout form = new FrameLayout(this.activity);
        form.addView(this.widget.getWidget());
        this.activity.setContentView(form);
        // The assertions that follow read laid-out sizes and margins, so the pending layout is run
        // first.
        idle();
    }

    private View child(int index) {
        return this.recycler().getChildAt(index);
    }

    private static int colour(Drawable drawable) {
        // getCurrent returns the entry a state list shows for the view's present state, so a
        // StateListDrawable background yields its active ColorDrawable; any other kind of drawable
        // fails the cast with ClassCastException.
        return ((ColorDrawable) drawable.getCurrent()).getColor();
    }

    /**
     * Pressing switches the state list to its pressed entry, and the state is cleared again so
     * later checks on the same row see its normal skin.
     */
    private static int pressedColour(View row) {
        row.setPressed(true);
        int colour = colour(row.getBackground());
        row.setPressed(false);
        return colour;
    }

    /**
     * Rounds to the nearest pixel rather than truncating, e.g. size 1001 at 5 percent gives 50.05
     * and so 50, while 1010 at 5 gives 50.5 and so 51.
     */
    private int percentOf(int size, double percent) {
        return (int) Math.round(size * percent / 100.0);
    }

    /**
     * The cast holds only when the recycler's parent gives margin params, as the FrameLayout of
     * showInContainer does.
     */
    private ViewGroup.MarginLayoutParams params() {
        return (ViewGroup.MarginLayoutParams) this.recycler().getLayoutParams();
    }

    /**
     * One section with header "H", three rows and footer "F". A uses only the view-wide skins, B
     * carries its own skin in metainfo, and C is unselectable, so the shown children are H, A, B,
     * C, F at indexes 0 to 4.
     */
    private LuaTable skinnedSection() {
        return list(section("H", list(table("title", "A"), table("title", "B", "metainfo", table("skin", "#abcdef")),
                table("title", "C", "metainfo", table("selectable", false))), "F"));
    }

    @Test
    public void skinsGiveTheViewRowsHeadersAndFootersTheirBackgrounds() {
        // Every skin is given before the view is shown, so this checks the first binding; the next
        // test sets skins on a view already shown.
        this.create("skin", "#112233", "itemSkin", "#ff0000", "itemSelectedSkin", "#00ff00",
                "sectionHeaderSkin", "#0000ff", "sectionFooterSkin", "#ffff00");
        this.show();
        this.execute("setData", this.widget, this.skinnedSection());

        assertEquals(Arrays.asList("H", "A", "B", "C", "F"), this.shownTexts());
        assertEquals(NAVY, colour(this.recycler().getBackground()));
        // Child 0 is the header and takes sectionHeaderSkin; children 1 to 3 are rows A to C, and
        // child 4 is the footer.
        assertEquals(BLUE, colour(this.child(0).getBackground()));
        assertEquals(RED, colour(this.child(1).getBackground()));
        assertEquals(GREEN, pressedColour(this.child(1)));
        // the metainfo skin replaces the normal skin; pressed stays itemSelectedSkin
        assertEquals(0xffabcdef, colour(this.child(2).getBackground()));
        assertEquals(GREEN, pressedColour(this.child(2)));
        // selectable false: disabled, drawn with the state list's transparent disabled entry
        assertFalse(this.child(3).isEnabled());
        assertEquals(0, colour(this.child(3).getBackground()));
        assertEquals(YELLOW, colour(this.child(4).getBackground()));
    }

    /** Skins set on the shown view; metainfo beats the row template's skin, which beats itemSkin. */
    @Test
    public void skinsSetLaterRepaintAndTheMostSpecificSkinWins() {
        // B and C use the grey template, whose skin should beat itemSkin; C also has a metainfo
        // skin, which should beat the template's.
        TemplateContainer grey = template("greyRow", "title", "height", 40.0, "skin", "#333333");
        this.create("sectionHeaderTemplate", template("header", "headerTitle", "height", 30.0, "skin", "#444444"));
        this.show();
        // The second section is a raw list: a header table with its own metainfo skin, one row D,
        // and an empty table as footer, which shows nothing, so the shown texts end at D.
        this.execute("setData", this.widget, list(
                section("H", list(table("title", "A"), table("title", "B", "template", grey),
                        table("title", "C", "template", grey, "metainfo", table("skin", "#abcdef"))), "F"),
                list(table("title", "H2", "metainfo", table("skin", "#555555")), rows("D"), table())));
        // These skins arrive after setData, so rows that are already bound must be repainted.
        this.widget.setTable("skin", "#112233");
        this.widget.setTable("itemSkin", "#ff0000");
        // without a sectionHeaderSkin: the footer must not wait for one
        this.widget.setTable("sectionFooterSkin", "#ffff00");
        idle();

        assertEquals(Arrays.asList("H", "A", "B", "C", "F", "H2", "D"), this.shownTexts());
        assertEquals(NAVY, colour(this.recycler().getBackground()));
        assertEquals(RED, colour(this.child(1).getBackground()));
        assertEquals(0xff333333, colour(this.child(2).getBackground()));
        assertEquals(0xffabcdef, colour(this.child(3).getBackground()));
        assertEquals(YELLOW, colour(this.child(4).getBackground()));
        // Headers are checked only once sectionHeaderSkin exists: H keeps its template's #444444
        // and H2 its metainfo #555555, both over the view-wide header skin.
        this.widget.setTable("sectionHeaderSkin", "#0000ff");
        idle();
        assertEquals(0xff444444, colour(this.child(0).getBackground()));
        assertEquals(0xff555555, colour(this.child(5).getBackground()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skinsAreDrawnOnScreen() throws Exception {
        this.create("skin", "#112233", "itemSkin", "#ff0000", "sectionHeaderSkin", "#0000ff", "sectionFooterSkin", "#ffff00");
        this.show();
        this.execute("setData", this.widget, this.skinnedSection());
        CollectionRecyclerView view = this.recycler();
        // NATIVE graphics mode makes drawing into this bitmap produce real pixels.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // The PNG under target records the drawn picture; the assertions read pixels from the
        // bitmap itself.
        File file = new File("target/look-lifecycle-skins.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Samples four pixels in from the right edge at each row's vertical middle, e.g. a row
        // from 30 to 70 is read at y 50.
        int x = view.getWidth() - 4;
        int[] expected = {BLUE, RED, 0xffabcdef, 0, YELLOW};
        for (int i = 0; i < expected.length; i++) {
            View row = this.child(i);
            int colour = picture.getPixel(x, (row.getTop() + row.getBottom()) / 2);
            // the disabled row is transparent, so the view's own skin shows through
            assertEquals("row " + i, Integer.toHexString(i == 3 ? NAVY : expected[i]), Integer.toHexString(colour));
        }
        // Expecting NAVY two pixels above the bottom means no row reaches that point, so only the
        // view's own skin can show there.
        assertEquals(Integer.toHexString(NAVY), Integer.toHexString(picture.getPixel(x, view.getHeight() - 2)));
    }

    @Test
    public void marginPaddingHeightAndVisibilityAreAppliedAndRotationAppliesThemAgain() {
        // Margin and padding are percentages in left, top, right, bottom order. The expected
        // values take horizontal ones from al() and vertical ones from am(), e.g. with al() 1000
        // the left margin of 10 is 100 pixels. containerHeight 50 with reference 1 asks for half
        // of am().
        this.widget = new CollectionViewWidget(table("id", "sized", "widgetDataMap", table("title", "title"),
                "itemTemplate", template("row", "title", "height", 40.0)),
                table("margin", list(10.0, 5.0, 10.0, 5.0), "padding", list(2.0, 4.0, 2.0, 4.0),
                        "containerHeight", 50.0, "containerHeightReference", 1.0), new LuaTable(), 7L);
        this.showInContainer();
        // Two turns: the first checks the starting orientation, and the second repeats every check
        // after the landscape qualifier and handleOrientationChange. The final al() over am()
        // check confirms the second turn ran in landscape.
        for (int turn = 0; turn < 2; turn++) {
            int width = this.activity.al();
            int height = this.activity.am();
            ViewGroup.MarginLayoutParams params = this.params();
            assertEquals(Arrays.asList(percentOf(width, 10), percentOf(height, 5), percentOf(width, 10), percentOf(height, 5)),
                    Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
            assertEquals(Arrays.asList(percentOf(width, 2), percentOf(height, 4)),
                    Arrays.asList(this.recycler().getPaddingLeft(), this.recycler().getPaddingTop()));
            // The height is expected by integer division while margins are rounded, e.g. am() 801
            // expects 400.
            assertEquals(height / 2, this.recycler().getHeight());
            RuntimeEnvironment.setQualifiers("+land");
            this.widget.handleOrientationChange(2);
            idle();
        }
        assertTrue(this.activity.al() > this.activity.am());

        // isVisible false must give GONE, not INVISIBLE, so the view gives up its space as well.
        this.widget.setTable("isVisible", false);
        idle();
        assertEquals(View.GONE, this.recycler().getVisibility());
        this.widget.setTable("isVisible", true);
        idle();
        assertEquals(View.VISIBLE, this.recycler().getVisibility());
    }

    @Test
    public void autogrowMakesTheViewAsTallAsItsRows() {
        this.create("autogrowMode", 1.0);
        this.showInContainer();
        this.execute("setData", this.widget, rows("A", "B", "C"));
        // The view must end exactly at the bottom of its third row, with no space left below.
        assertEquals(this.child(2).getBottom(), this.recycler().getHeight());
        int threeRows = this.recycler().getHeight();
        this.execute("addAll", this.widget, rows("D"));
        assertEquals(Arrays.asList("A", "B", "C", "D"), this.shownTexts());
        // All rows share one height, so a fourth adds a third, e.g. 120 becomes 160; with no rows
        // the height must drop to 0.
        assertEquals(threeRows * 4 / 3, this.recycler().getHeight());
        this.execute("removeAll", this.widget);
        assertEquals(0, this.recycler().getHeight());
    }

    /** Reference 1 takes the percentage of the screen height, reference 2 of the screen width. */
    @Test
    public void containerHeightFollowsItsReference() {
        this.create();
        // containerHeight is set before the view exists, so the first layout must already apply
        // it.
        this.widget.setTable("containerHeight", 50.0);
        this.showInContainer();
        assertEquals(this.activity.am() / 2, this.recycler().getHeight());
        this.widget.setTable("containerHeightReference", 2.0);
        idle();
        // Changing only the reference recomputes from the other size, e.g. al() 1000 gives 500,
        // and a later 25 gives 250.
        assertEquals(this.activity.al() / 2, this.recycler().getHeight());
        this.widget.setTable("containerHeight", 25.0);
        idle();
        assertEquals(this.activity.al() / 4, this.recycler().getHeight());
        this.widget.setTable("containerHeightReference", 1.0);
        idle();
        assertEquals(this.activity.am() / 4, this.recycler().getHeight());
    }

    /**
     * Gathers texts, data titles, background, left margin, layout height, top padding and measured
     * height, then each child's background colour in shown order, so two widgets can be compared
     * with one equals.
     */
    private List<Object> look() {
        CollectionRecyclerView view = this.recycler();
        ViewGroup.MarginLayoutParams params = this.params();
        List<Object> look = new ArrayList<>(Arrays.asList(this.shownTexts(), this.dataTitles(), colour(view.getBackground()),
                params.leftMargin, params.height, view.getPaddingTop(), view.getHeight()));
        for (int i = 0; i < view.getChildCount(); i++) {
            look.add(colour(this.child(i).getBackground()));
        }
        return look;
    }

    /**
     * The section's footer is null, so only H, A and B are shown. The id prefixes the template
     * ids, so two widgets built in one test get distinct templates.
     */
    private static LuaTable baseProps(String id) {
        return table("id", id, "widgetDataMap", table("title", "title", "headerTitle", "title"),
                "itemTemplate", template(id + "Row", "title", "height", 40.0),
                "sectionHeaderTemplate", template(id + "Header", "headerTitle", "height", 30.0),
                "skin", "#112233", "itemSkin", "#ff0000", "sectionHeaderSkin", "#0000ff",
                "data", list(section("H", rows("A", "B"), null)));
    }

    /**
     * Reference 2 makes containerHeight 40 a share of al(), and the left margin of 4 is also
     * measured against al().
     */
    private static LuaTable layoutProps() {
        return table("margin", list(4.0, 0.0, 0.0, 0.0), "padding", list(0.0, 2.0, 0.0, 0.0),
                "containerHeight", 40.0, "containerHeightReference", 2.0);
    }

    @Test
    public void oneTableGivesTheSameWidgetAsSplitTables() {
        // Built from two tables, the base properties and the layout properties.
        this.widget = new CollectionViewWidget(baseProps("split"), layoutProps(), new LuaTable(), 7L);
        this.showInContainer();
        List<Object> split = this.look();

        LuaTable all = baseProps("single");
        all.map.putAll(layoutProps().map);
        // The same properties merged into one table through its map and passed to the one-table
        // constructor; the look list must come out identical.
        this.widget = new CollectionViewWidget(all, 8L);
        this.showInContainer();

        assertEquals(split, this.look());
        // Only the first five entries are spelled out. Data titles show the header as "[H]" with
        // no footer, and the layout height is 40 percent of al(), e.g. al() 1000 gives 400.
        assertEquals(Arrays.asList(Arrays.asList("H", "A", "B"), Arrays.asList("[H]", "A", "B"), NAVY,
                percentOf(this.activity.al(), 4), this.activity.al() * 2 / 5), split.subList(0, 5));
    }

    @Test
    public void cleanupReleasesTheViewAndALaterGetWidgetBuildsANewOne() {
        // The pull template is kept so its widget can be compared before and after cleanup.
        TemplateContainer pull = template("pull", "pullTitle", "height", 20.0);
        this.create("pullToRefreshView", pull, "releaseToPullRefreshView", template("release", "releaseTitle", "height", 20.0),
                "minLineSpace", "6dp");
        this.show();
        this.execute("setData", this.widget, rows("A", "B"));
        CollectionRecyclerView old = this.recycler();
        View pullView = pull.getWidget();
        // Each row view's tag holds its RowHolder. They are collected before cleanup because the
        // old recycler is detached afterwards.
        List<BaseRecyclerAdapter.RowHolder> holders = new ArrayList<>();
        for (int i = 0; i < old.getChildCount(); i++) {
            holders.add((BaseRecyclerAdapter.RowHolder) old.getChildAt(i).getTag());
        }

        // After cleanup, the old recycler must be out of its parent and without an adapter. The
        // pull view and every row's widget must hand out a new view from getWidget instead of the
        // released one.
        this.widget.cleanup();
        idle();
        assertNull(old.getParent());
        assertNull(old.getAdapter());
        assertNotSame(pullView, pull.getWidget());
        for (BaseRecyclerAdapter.RowHolder holder : holders) {
            assertNotSame(holder.itemView, ((LuaWidget) holder.luaWidget).getWidget());
        }

        // back in the backup state: changes only go to the table until a view is built
        this.execute("setData", this.widget, rows("C", "D"));
        this.widget.setTable("skin", "#112233");
        // A null background proves the skin set after cleanup did not reach the released view.
        assertNull(old.getBackground());
        // show builds a new recycler, which must pick up rows C and D and the skin from the table.
        this.show();
        assertNotSame(old, this.recycler());
        assertEquals(Arrays.asList("C", "D"), this.shownTexts());
        assertEquals(NAVY, colour(this.recycler().getBackground()));
        this.execute("addAll", this.widget, rows("E"));
        assertEquals(Arrays.asList("C", "D", "E"), this.shownTexts());
        // the rebuilt grid has one divider decoration, so its rows keep the 6dp line gap
        assertEquals(1, this.recycler().getItemDecorationCount());
        // Tops step by 46, the 40-pixel row plus the 6 gap; a second decoration would add its gap
        // again and move row 1 further down.
        assertEquals(Arrays.asList(0, 46, 92), Arrays.asList(child(0).getTop(), child(1).getTop(), child(2).getTop()));
    }
}
