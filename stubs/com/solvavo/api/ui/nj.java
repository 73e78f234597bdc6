/* Stand-in for the host runtime's row-info provider: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/** Tells a widget inside a row which row it is in. */
public interface nj {
    LuaTable a(gv template, boolean isSelectable);
}
