/* Stand-in for the host runtime's callable script function: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.vm;

/** A script callback; the runtime calls it with positional arguments. */
public abstract class Function {
    protected Function() {
    }

    public abstract Object[] execute(Object[] args) throws Exception;
}
