/*
 * Runs under Robolectric in NATIVE graphics mode, so views are measured, laid out and drawn with
 * real pixels on the test's main looper. The flow is fixed: make the activity, build the widget
 * from LuaTables, set it as content, pass rows through CollectionViewLibrary.execute, and idle the
 * looper. Only after that does it read children and visible indices. The screen is then drawn into
 * a PNG for inspection.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nl;
import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.ui.collectionview.CollectionViewWidget;
import app.ui.collectionview.TemplateContainer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the script runtime's part: builds an item template, creates the collection view from its
 * property tables, shows it, sets rows through the library, and prints what is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionViewExample {
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window that
        // setContentView can fill.
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();

        // The item template: a container "row" holding a label "title", 50dp high.
        LuaTable rowProps = new LuaTable();
        rowProps.setTable("id", "row");
        rowProps.setTable("height", 50.0);
        TemplateContainer row = new TemplateContainer(rowProps, nl.tl());
        LuaTable labelProps = new LuaTable();
        labelProps.setTable("id", "title");
        row.aaB.add(new LuaWidget(labelProps, nl.tl()));

        // The widget, as the runtime creates it: base, layout and platform tables and a handle.
        LuaTable dataMap = new LuaTable();
        // Pairs a template widget id with a row data key; both are "title" here, so each row's
        // "title" value feeds the label with that id.
        dataMap.setTable("title", "title");
        LuaTable base = new LuaTable();
        base.setTable("id", "collection");
        base.setTable("widgetDataMap", dataMap);
        base.setTable("itemTemplate", row);
        // Set to 1, the same value CollectionLayoutData starts its layout field with.
        base.setTable("layout", 1.0);
        base.setTable("itemSkin", "#dcebfa");
        // The layout and platform tables are left empty, so the widget works from the base table
        // alone; 1L is the handle.
        CollectionViewWidget widget = new CollectionViewWidget(base, new LuaTable(), new LuaTable(), 1L);
        activity.setContentView(widget.getWidget());

        LuaTable rows = new LuaTable();
        for (String text : new String[]{"Apples", "Bread", "Cheese", "Dates"}) {
            LuaTable data = new LuaTable();
            data.setTable("title", text);
            rows.add(data);
        }
        // execute takes the method name and an argument array whose first entry is the widget.
        new CollectionViewLibrary().execute("setData", new Object[]{widget, rows});
        // Runs the work posted to the main looper, so the RecyclerView has laid out its rows
        // before getChildCount is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView view = (RecyclerView) widget.getWidget();
        // execute returns an Object array; its first entry is the table of visible index tables.
        LuaTable indices = (LuaTable) new CollectionViewLibrary().execute("getIndicesForVisibleItems", new Object[]{widget})[0];
        for (int i = 0; i < view.getChildCount(); i++) {
            // The i-th index is paired with the i-th child, so both must list the visible rows in
            // the same order.
            LuaTable index = (LuaTable) indices.list.get(i);
            System.out.println("section " + index.getTable("sectionIndex") + ", item " + index.getTable("itemIndex")
                    + ": " + textOf(view.getChildAt(i)));
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view holds the whole window, including the collection, so the picture shows
        // what the activity displays.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws before anything is
        // written.
        try (FileOutputStream out = new FileOutputStream("target/collectionview-example.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search that returns the text of the first TextView it reaches, or null if there
     * is none; for a row container holding the label, that gives "Apples" and so on.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // The instanceof check sits in the loop condition, so a view that is neither a TextView
        // nor a ViewGroup skips the loop and gets null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = textOf(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
