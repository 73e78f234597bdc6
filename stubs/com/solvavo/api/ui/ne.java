/* Stand-in for the host runtime's blocking task wrapper (obfuscated name of BlockingRunnable): a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

/** Wraps a task so that another thread can wait until it has run. */
public class ne extends BlockingRunnable {
    public ne(Runnable task) {
        super(task);
    }

    /** Waits until run() has finished. */
    public void sN() {
        waitForCompletion();
    }
}
