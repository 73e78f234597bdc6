/* Stand-in for the host runtime's skin utility (obfuscated name): a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.util;

import android.graphics.Color;

import com.solvavo.api.ui.eb;
import com.solvavo.vm.LuaTable;

public class an {
    private an() {
    }

    /**
     * The skin for a colour ("#ff0000", "red") or a table whose backgroundColor is one; null for
     * anything else.
     */
    public static eb bm(Object skin) {
        Object colour = skin instanceof LuaTable ? ((LuaTable) skin).getTable("backgroundColor") : skin;
        if (!(colour instanceof String)) {
            return null;
        }
        try {
            return new eb(Color.parseColor(((String) colour).trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
