package com.fenvetro.tos.threads;

import java.util.concurrent.Executor;

/**
 * Runs each task later on the client's event dispatch thread, through
 * {@link Threads#invokeLater(Runnable)}, never on the caller's thread.
 */
public class ThreadsExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        Threads.invokeLater(command);
    }
}
