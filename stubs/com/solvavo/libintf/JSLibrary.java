/* Stand-in for the host runtime's script library base class: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.libintf;

/** A native library serving one script namespace. */
public abstract class JSLibrary {
    public abstract String getNameSpace();

    public abstract Object[] execute(String method, Object[] args);
}
