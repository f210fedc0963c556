/*
 * Makes ForkJoinPool workers named by a given prefix plus their pool index, by creating them with
 * the default factory and then renaming them.
 */
package com.fenvetro.tos.util;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

public class NamedForkJoinPoolThreadFactory implements ForkJoinPool.ForkJoinWorkerThreadFactory {

    public static ForkJoinPool createForkJoinPool(String name, int parallelism) {
        // No uncaught-exception handler and asyncMode false, so local tasks run in LIFO order.
        return new ForkJoinPool(parallelism, new NamedForkJoinPoolThreadFactory(name), null, false);
    }

    private final ForkJoinPool.ForkJoinWorkerThreadFactory defaultThreadFactory = ForkJoinPool.defaultForkJoinWorkerThreadFactory;
    private final String name;

    public NamedForkJoinPoolThreadFactory(String name) {
        this.name = name;
    }
    @Override
    public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
        ForkJoinWorkerThread worker = defaultThreadFactory.newThread(pool);
        // Example: name "calc" and pool index 3 give "calc-3".
        worker.setName(name + '-' + worker.getPoolIndex());
        return worker;
    }
}
