package app.ui.collectionview;

import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Row animation tables given with the data calls, played by CollectionItemAnimator. */
public class AnimationTest extends CollectionViewTestBase {
    /**
     * One recorder serves every fade, so animatedRows sees each row whose fade has ended since its
     * last call.
     */
    private final Recorder ended = new Recorder();

    @After
    public void resumeFrames() {
        // Frames are resumed after each test, so a test that paused them leaves none paused for
        // the next.
        ShadowChoreographer.setPaused(false);
    }

    /** A fade from transparent to fully shown over 0.4 s that reports its end to the recorder. */
    private LuaTable fade() {
        // Keyframes at 0 and 100 percent of the duration.
        return table("definition", table("0", table("opacity", 0.0), "100", table("opacity", 1.0)),
                "config", table("duration", 0.4), "callbacks", table("animationEnd", this.ended));
    }

    /** The sorted texts of the rows whose animation ended since the last call. */
    private List<String> animatedRows() {
        List<String> texts = new ArrayList<>();
        for (Object[] call : this.ended.calls) {
            // call[0] is the animated row widget, and its text names the row.
            texts.add(textOf(((LuaWidget) call[0]).getWidget()));
        }
        this.ended.calls.clear();
        // Sorted, because the rows animated by one call can end in any order.
        Collections.sort(texts);
        return texts;
    }

    /** The rows, in this order, one under the other, not moved and fully shown. */
    private void assertRowsInPlace(String... texts) {
        assertEquals(Arrays.asList(texts), this.shownTexts());
        int top = 0;
        for (int i = 0; i < this.recycler().getChildCount(); i++) {
            View row = this.recycler().getChildAt(i);
            // Rows must touch: each top equals the previous bottom, starting at 0.
            assertEquals(top, row.getTop());
            assertEquals(0f, row.getTranslationY(), 0f);
            assertEquals(1f, row.getAlpha(), 0f);
            top = row.getBottom();
        }
    }

    private static void frames(int millis) {
        // Steps of 16 ms, about one frame; for example, 1000 ms runs 63 steps.
        for (int time = 0; time < millis; time += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void animationTablesAnimateTheRowsEachCallChanges() {
        this.create();
        this.show();
        this.execute("setData", this.widget, rows("A", "B", "C"), this.fade());
        // The first animation table given installs the animator.
        assertTrue(this.recycler().getItemAnimator() instanceof CollectionItemAnimator);
        assertEquals(Arrays.asList("A", "B", "C"), this.animatedRows());
        this.assertRowsInPlace("A", "B", "C");

        this.execute("addAll", this.widget, rows("D"), this.fade());
        assertEquals(Arrays.asList("D"), this.animatedRows());
        // At 0, 0 the row E goes in first, so it becomes the first row shown.
        this.execute("addDataAt", this.widget, rows("E"), 0.0, 0.0, this.fade());
        assertEquals(Arrays.asList("E"), this.animatedRows());
        this.assertRowsInPlace("E", "A", "B", "C", "D");

        // Replaces the third row, B, with F.
        this.execute("setDataAt", this.widget, rows("F"), 2.0, 0.0, this.fade());
        assertEquals(Arrays.asList("F"), this.animatedRows());
        // The removed row E still plays its fade and reports its end.
        this.execute("removeDataAt", this.widget, 0.0, 0.0, 1.0, this.fade());
        assertEquals(Arrays.asList("E"), this.animatedRows());
        this.assertRowsInPlace("A", "F", "C", "D");
        assertEquals(Arrays.asList("A", "F", "C", "D"), this.dataTitles());
    }

    /** No table, no animation: before any animation, and for later calls and redraws too. */
    @Test
    public void rowsChangeWithoutAnimationWhenNoTableIsGiven() {
        this.create("selectionBehavior", 1.0);
        this.show();
        this.execute("setData", this.widget, rows("A", "B"));
        // Without any table no animator is set, so rows change at once.
        assertNull(this.recycler().getItemAnimator());
        this.assertRowsInPlace("A", "B");

        this.execute("setData", this.widget, rows("A", "B"), this.fade());
        assertEquals(Arrays.asList("A", "B"), this.animatedRows());
        // Calls without a table after an animated one play no animation.
        this.execute("addAll", this.widget, rows("C"));
        this.execute("setDataAt", this.widget, rows("X"), 1.0, 0.0);
        // a tap and a skin change redraw rows that were animated before
        this.recycler().getChildAt(0).performClick();
        idle();
        this.widget.setTable("itemSkin", "#ff0000");
        idle();
        // Nothing has ended since the animated setData, so neither the calls without a table nor
        // the redraws animated.
        assertEquals(Collections.emptyList(), this.animatedRows());
        this.assertRowsInPlace("A", "X", "C");
        // the rows after a removed one move up, after the tap's redraw as well
        this.execute("removeDataAt", this.widget, 0.0, 0.0);
        // The rows close the gap with no translation left over.
        this.assertRowsInPlace("X", "C");
    }

    /** Taken off the screen mid-fade, the row's animation stops and the row is fully shown. */
    @Test
    public void animationsEndedEarlyStopAndLeaveTheRowShown() {
        this.create();
        this.show();
        this.execute("setData", this.widget, rows("A", "B"), this.fade());
        this.animatedRows();
        // Frames are paused so the fade can be stepped by hand and caught midway.
        ShadowChoreographer.setPaused(true);
        this.execute("addAll", this.widget, rows("C"), this.fade());
        View row = null;
        // Up to 40 steps, until the new third row exists and has started to show.
        for (int frame = 0; frame < 40 && (row == null || row.getAlpha() == 0f); frame++) {
            frames(16);
            row = this.recycler().getChildCount() > 2 ? this.recycler().getChildAt(2) : null;
        }
        assertNotNull(row);
        // Strictly between 0 and 1, which means the fade is under way.
        assertTrue(row.getAlpha() > 0f && row.getAlpha() < 1f);

        CollectionRecyclerView view = this.recycler();
        // Replacing the content detaches the collection view while the fade is still running.
        this.activity.setContentView(new FrameLayout(this.activity));
        assertFalse(view.getItemAnimator().isRunning());
        assertEquals(1f, row.getAlpha(), 0f);
        // After the view is gone, no later frames change the row or report an end.
        frames(1000);
        assertEquals(1f, row.getAlpha(), 0f);
        assertEquals(Collections.emptyList(), this.animatedRows());
    }
}
