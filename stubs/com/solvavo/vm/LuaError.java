/* Stand-in for the host runtime's script error: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.vm;

/** A script-visible error; the message starts with the numeric code, e.g. "11001: bad argument". */
public class LuaError extends RuntimeException {
    public LuaError(String message, int code) {
        super(code + ": " + message);
    }
}
