package app.ui.collectionview;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nl;
import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a collection view the way the runtime does: templates of a container with a label, the
 * widget made from its property tables, shown in an Activity and driven through the library.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CollectionViewTestBase {
    protected KonyMain activity;
    protected CollectionViewWidget widget;

    @Before
    public void startActivity() {
        // Each test gets a fresh activity that has gone through its lifecycle.
        this.activity = Robolectric.buildActivity(KonyMain.class).setup().get();
    }

    protected static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        // Keys and values alternate, and an odd count throws when the last key has no value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    protected static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            // Values go in in order, so the table reads as a list.
            table.add(value);
        }
        return table;
    }

    /** Rows whose "title" is each text. */
    protected static LuaTable rows(String... titles) {
        LuaTable rows = new LuaTable();
        for (String title : titles) {
            rows.add(table("title", title));
        }
        return rows;
    }

    /** A section {header, rows, footer}; a null header or footer is left out. */
    protected static LuaTable section(String header, LuaTable rows, String footer) {
        // A missing header or footer becomes an empty table, so the section always has three
        // entries.
        return list(header != null ? table("title", header) : table(), rows, footer != null ? table("title", footer) : table());
    }

    /** A template container with a label child; extra properties go on the container. */
    protected static TemplateContainer template(String id, String labelId, Object... props) {
        LuaTable containerProps = table(props);
        // The id is set after the props, so an id given in props is overwritten.
        containerProps.setTable("id", id);
        TemplateContainer template = new TemplateContainer(containerProps, nl.tl());
        // The label's id is what widgetDataMap maps to a data key; for example, headerTitle maps
        // to title.
        template.aaB.add(new LuaWidget(table("id", labelId), nl.tl()));
        return template;
    }

    /**
     * A widget from base, layout and platform tables with an item, header and footer template and
     * a data map for their labels; the given properties are added to the base table.
     */
    protected CollectionViewWidget create(Object... props) {
        // A row is 40 high, so the second row's top is 40.
        LuaTable base = table("id", "collection",
                "widgetDataMap", table("title", "title", "headerTitle", "title", "footerTitle", "title"),
                "itemTemplate", template("row", "title", "height", 40.0),
                "sectionHeaderTemplate", template("header", "headerTitle", "height", 30.0),
                "sectionFooterTemplate", template("footer", "footerTitle", "height", 20.0));
        for (int i = 0; i < props.length; i += 2) {
            // Given properties are set last, so they override these defaults.
            base.setTable(props[i], props[i + 1]);
        }
        this.widget = new CollectionViewWidget(base, new LuaTable(), new LuaTable(), 7L);
        return this.widget;
    }

    protected void show() {
        // The looper is idled after showing, so the first layout pass runs before any assertion.
        this.activity.setContentView(this.widget.getWidget());
        idle();
    }

    protected Object[] execute(String method, Object... args) {
        // The main looper is idled after each call, so posted work such as layout runs before the
        // result is checked.
        Object[] result = new CollectionViewLibrary().execute(method, args);
        idle();
        return result;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected CollectionRecyclerView recycler() {
        // The widget's view is the recycler view itself, and the cast fails if it is not.
        return (CollectionRecyclerView) this.widget.getWidget();
    }

    /** The texts of the laid-out children, in child order. */
    protected List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        CollectionRecyclerView recycler = this.recycler();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(textOf(recycler.getChildAt(i)));
        }
        return texts;
    }

    protected static String textOf(View view) {
        // Depth first: the first TextView found gives the text, and null comes back when there is
        // none.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = textOf(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The "title" of each row in getTable("data"); sections give their header's then their rows'. */
    protected List<String> dataTitles() {
        List<String> titles = new ArrayList<>();
        Object data = this.widget.getTable("data");
        if (!(data instanceof LuaTable)) {
            return titles;
        }
        for (Object entry : ((LuaTable) data).list) {
            LuaTable item = (LuaTable) entry;
            // An item of two entries whose second is a table is read as {header, rows}; any other
            // item counts as a row.
            if (item.list.size() == 2 && item.list.get(1) instanceof LuaTable) {
                Object header = item.list.get(0);
                // Headers appear in brackets, for example "[H]", and a header that is not a table
                // appears as "[]".
                titles.add(header instanceof LuaTable ? "[" + ((LuaTable) header).getTable("title") + "]" : "[]");
                for (Object row : ((LuaTable) item.list.get(1)).list) {
                    titles.add(String.valueOf(((LuaTable) row).getTable("title")));
                }
            } else {
                titles.add(String.valueOf(item.getTable("title")));
            }
        }
        return titles;
    }

    /** A script callback that records the arguments of each call. */
    protected static final class Recorder extends Function {
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public Object[] execute(Object[] args) {
            // Cloned, so a later change to the caller's array does not change what was recorded.
            this.calls.add(args.clone());
            // Returns no results to the script.
            return null;
        }
    }
}
