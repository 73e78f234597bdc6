/* Stand-in for the host runtime's script-object-backed Lua table: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/** A Lua table backed by a script object (handle aOO) that may also have a script-side clone. */
public class KonyJSObject extends LuaTable {
    public long aOO;

    /**
     * The object whose script-side clone the runtime made (this object, once made), null when
     * there is none. The runtime's utilities (com.solvavo.api.util.ak) set it. A Java clone of
     * this object copies the field but is a different object, so it reports no script-side clone.
     */
    private Object jsCloneOf;

    public KonyJSObject() {
        super();
    }

    public KonyJSObject(int arraySize, int hashSize, float loadFactor, boolean flag) {
        super(arraySize, 0);
        map = new Hashtable(Math.max(hashSize, 1), loadFactor > 0 ? loadFactor : 0.75f);
    }

    public boolean isJsObjectCloneCreated() {
        return jsCloneOf == this;
    }
}
