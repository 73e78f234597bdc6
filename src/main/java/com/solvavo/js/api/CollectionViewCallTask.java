package com.solvavo.js.api;

/**
 * Runs one library call on the main thread and stores its result on the library for the waiting
 * caller.
 */
final class CollectionViewCallTask implements Runnable {
    private final CollectionViewLibrary library;
    private final String method;
    private final Object[] args;

    CollectionViewCallTask(CollectionViewLibrary library, String method, Object[] args) {
        this.library = library;
        this.method = method;
        this.args = args;
    }

    @Override
    public void run() {
        // A Runnable cannot return a value, so the results are stored on the library for the
        // waiting caller to read.
        CollectionViewLibrary.storeResults(this.library, CollectionViewLibrary.runDispatch(this.library, this.method, this.args));
    }
}
