package com.fenvetro.tos.util;

/**
 * A functional interface for an executor which can have some kind of functional semantic, like
 * synchronization or scheduling and so can exceed the usual semantics of {@code Executor.execute();}
 */
public interface Invoker {
    /**
     * Unlike Executor.execute, implementations may wrap the run in synchronization or scheduling.
     */
    void invoke(Runnable runnable);
}
