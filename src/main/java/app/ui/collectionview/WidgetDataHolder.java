package app.ui.collectionview;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Ties a widget inside a row to that row's view and to the key of its value in the row data, so an
 * edit can be written back to the right row.
 */
public final class WidgetDataHolder {
    public final View itemView;
    public final Object dataKey;
    /**
     * Not final, unlike itemView and dataKey, because it is set after construction.
     */
    public Object template;
    public Object data;

    public WidgetDataHolder(View itemView, Object dataKey) {
        this.itemView = itemView;
        this.dataKey = dataKey;
    }

    /**
     * Takes the merged row value to write back; an input widget's current value is put under its
     * default property, so the row keeps what the user typed.
     */
    public void applyData(LuaWidget widget, Object data) {
        // Only a table gets the input value written into it; any other value is kept as given.
        if (data instanceof LuaTable && widget.isInputWidget()) {
            // The current value goes under the default property and overwrites whatever the table
            // held there.
            String property = widget.getWidgetDefaultProperty();
            ((LuaTable) data).setTable(property, widget.getWidgetDefaultPropertyValue(property));
        }
        this.data = data;
    }
}
