/* Stand-in for the host runtime's Lua nil sentinel: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.vm;

import java.io.Serializable;

public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    private Object readResolve() {
        return nil;
    }
}
