package com.fenvetro.tos.utilities;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the long-running tasks a server starts, each on a thread of its own; a task that fails is
 * logged.
 */
public class StartupTaskManager {
    private static final Logging log = Logging.getLogging(StartupTaskManager.class);

    private final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("StartupTask"));

    public void runTask(Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                log.error("Startup task " + task + " failed", e);
            }
        });
    }
}
