package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/**
 * Logs a dump of all threads when the process exits, so that what a server was doing when it was
 * stopped can be read from its log.
 */
public class ThreadDumpLogger {
    private static final Logging log = Logging.getLogging(ThreadDumpLogger.class);

    private ThreadDumpLogger() {
    }

    /**
     * Makes the exit of the process named log its threads.
     */
    public static void initialize(String instanceName) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            StringBuilder sb = new StringBuilder("Threads of ").append(instanceName).append(" at exit:\n");
            for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false))
                sb.append(info);
            log.info(sb.toString());
        }, "ThreadDumpLogger"));
    }
}
