/* Stand-in for the host runtime's blocking task wrapper: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.api.ui;

import java.util.concurrent.CountDownLatch;

/** Wraps a task so that another thread can wait until it has run. */
public class BlockingRunnable implements Runnable {
    private final Runnable task;
    private final CountDownLatch done = new CountDownLatch(1);

    public BlockingRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            done.countDown();
        }
    }

    /** Waits until run() has finished. */
    public void waitForCompletion() {
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
