package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;

import java.util.concurrent.Executor;

/**
 * Pool for thinkscript calculations. By default the number of threads in pool is equal to one.
 */
public class ThinkScriptPool implements Executor {
    private static final Logging log = Logging.getLogging(ThinkScriptPool.class);
    /**
     * The thread count comes from a system property and defaults to 1.
     */
    private static final int CALC_POOL_SIZE = Integer.getInteger("ThinkScriptCalculatingPool", 1);

    private static final ThinkScriptPool calculatingInstance = new ThinkScriptPool("ThinkScriptCalculatingPool", CALC_POOL_SIZE);
    /**
     * Volatile so that the unlocked fast-path read in getPool sees a fully constructed pool.
     */
    private volatile MonitoredThreadPool pool;

    private final String name;
    private final int threads;

    private ThinkScriptPool(String name, int threads) {
        this.name = name;
        this.threads = threads;
    }

    public static ThinkScriptPool getCalculatingInstance() {
        return calculatingInstance;
    }

    /**
     * Creates the pool lazily on the first execute, so no threads exist until a task is submitted.
     * The second check under the lock keeps two racing callers from each creating a pool.
     */
    private MonitoredThreadPool getPool() {
        //check should be as fast as possible
        if (pool != null)
            return pool;
        synchronized (this) {
            //pool should be created only once
            if (pool != null)
                return pool;
            log.info(name + " threads=" + threads);
            pool = new MonitoredThreadPool(threads, name);
        }
        return pool;
    }

    @Override
    public void execute(Runnable runnable) {
        getPool().execute(runnable);
    }
}
