/* Stand-in for the host runtime's JavaScript null sentinel: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.vm;

import java.io.Serializable;

public final class JSNull implements Serializable {
    public static final JSNull jsNull = new JSNull();

    private JSNull() {
    }

    private Object readResolve() {
        return jsNull;
    }
}
