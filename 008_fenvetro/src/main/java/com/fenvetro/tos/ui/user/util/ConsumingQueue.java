package com.fenvetro.tos.ui.user.util;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Holds tasks until they are consumed; consuming runs each held task once, in the order added.
 */
public class ConsumingQueue {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void add(Runnable task) {
        tasks.add(task);
    }

    /**
     * Runs and removes the held tasks, also those that the tasks add while they run.
     */
    public void consume() {
        Runnable task;
        while ((task = tasks.poll()) != null)
            task.run();
    }
}
