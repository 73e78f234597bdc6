/* Stand-in for the host runtime's template widget: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/** A template (row, header or footer container) widget. */
public class TemplateWidget extends gv implements ItemWidget {
    public TemplateWidget(LuaTable props, nl extra) {
        super(props, extra);
    }
}
