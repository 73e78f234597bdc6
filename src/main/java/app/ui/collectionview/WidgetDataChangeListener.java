package app.ui.collectionview;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Told by the runtime when a widget inside a shown row changes: a user edit (applyWidgetData) or a
 * property set by script (recordSkinType), so the row data and the reset bookkeeping follow.
 */
public interface WidgetDataChangeListener {
    void applyWidgetData(LuaWidget widget, WidgetDataHolder holder, LuaTable properties);

    void recordSkinType(LuaWidget.c widgetType, String key);
}
