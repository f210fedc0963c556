package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.util.Invoker;

import java.util.LinkedList;

/**
 * Queued runnables run together in one pass scheduled through Threads.invokeLater. Only the most
 * recently scheduled pass does the work.
 */
public class PrioritizedAwtInvoker implements Invoker {
    private final LinkedList<Runnable> runnables = new LinkedList<Runnable>();
    private Runnable latestInvoker;

    public void invoke(Runnable runnable) {
        runnables.addLast(runnable);
        invokeAllLater();
    }

    /**
     ** Adds task in the beginning of the runnables collection
     ** @param runnable - runnable to be added
     * */
    void addHighProprityTask(Runnable runnable) {
        // Added to the front, so it runs before tasks already queued.
        runnables.addFirst(runnable);
        invokeAllLater();
    }

    private void invokeAllLater() {
        latestInvoker = new Runnable() {
            public void run() {
                invokeAllIfLatest(this);
            }
        };
        Threads.invokeLater(latestInvoker);
    }

    /**
     * Compared by identity: every new task replaces latestInvoker, so earlier scheduled passes do
     * nothing.
     */
    private void invokeAllIfLatest(Runnable runnable) {
        if(runnable == latestInvoker)
            invokeAll();
    }

    /**
     * The queue is cleared before the queued runnables run; tasks added meanwhile wait for the next pass.
     */
    private void invokeAll() {
        Runnable[] toRun = runnables.toArray(new Runnable[runnables.size()]);
        runnables.clear();
        for (Runnable runnable : toRun)
            runnable.run();
    }
}
