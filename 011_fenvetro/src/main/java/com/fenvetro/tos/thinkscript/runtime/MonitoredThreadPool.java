/*
 * Runs tasks on a fixed-size thread pool and watches its backlog: the constructor builds the
 * executor around the given queue and starts one background thread that samples that queue every
 * minute. The sampled size is logged when non-zero and published to a MARS node named after the
 * pool.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.mars.common.MARSNode;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitoredThreadPool {
    private static final Logging log = Logging.getLogging(MonitoredThreadPool.class);

    private final BlockingQueue<Runnable> queue;
    private final Executor executor;
    private final String name;
    private final MARSNode marsNode;

    public MonitoredThreadPool(int poolSize, String name) {
        this(poolSize, name, new LinkedBlockingQueue<Runnable>());
    }

    public MonitoredThreadPool(int poolSize, String name, BlockingQueue<Runnable> queue) {
        this.name = name;
        this.queue = queue;
        // Core and maximum sizes are equal, so the pool never grows beyond poolSize and extra
        // tasks wait in the queue.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, queue, new NamedThreadFactory(name));
        marsNode = MARSNode.getRoot().subNode("MonitoredThreadPool." + name);
        startMonitoringThread();
    }

    private void startMonitoringThread() {
        new Thread(new MonitoringTask(), MonitoringTask.class.getSimpleName()).start();
    }

    // Returns actual queue size
    public int execute(Runnable runnable) {
        // The returned count is taken right after submission and covers only tasks still waiting,
        // not those running.
        executor.execute(runnable);
        return queue.size();
    }

    private class MonitoringTask implements Runnable {
        @Override
        public void run() {
            // Loops for the life of the process; an interrupt ends the thread by rethrowing as
            // IllegalStateException.
            while (true) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                int size = queue.size();
                if (size > 0) {
                    // Backlogs above 10000 are logged as warnings, smaller ones at debug level,
                    // and an empty queue is not logged.
                    if (size > 10000) {
                        log.warn(name + ": queue.size=" + size);
                    } else {
                        log.debug(name + ": queue.size=" + size);
                    }
                }
                marsNode.setIntValue(size);
            }
        }
    }
}
