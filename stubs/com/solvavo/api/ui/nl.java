/* Stand-in for the host runtime's widget construction extra: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

/** The shared extra argument of the LuaWidget(LuaTable, nl) constructor. */
public class nl {
    private static final nl SHARED = new nl();

    private nl() {
    }

    public static nl tl() {
        return SHARED;
    }
}
