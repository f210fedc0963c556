package com.fenvetro.util;

import java.io.Serializable;
import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Thread dumps: printing them, and sampling them for a profile. A sampler counts how often each
 * stack (of each thread state) was seen over the samples it processed; it is sent to the server
 * serialized.
 */
public class ThreadDumpCommon implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stack (state and frames, one a line) to the number of times it was seen.
     */
    private final Map<String, Integer> stackCounts = new LinkedHashMap<>();
    private int sampleCount;
    private long firstSampleTime;
    private long lastSampleTime;

    /**
     * Adds one sample of the threads.
     */
    public void process(ThreadInfo[] threads) {
        long now = System.currentTimeMillis();
        if (sampleCount++ == 0)
            firstSampleTime = now;
        lastSampleTime = now;
        for (ThreadInfo info : threads) {
            if (info == null)
                continue;
            StringBuilder sb = new StringBuilder(info.getThreadState().name());
            for (StackTraceElement element : info.getStackTrace())
                sb.append('\n').append(element);
            stackCounts.merge(sb.toString(), 1, Integer::sum);
        }
    }

    /**
     * @return the time as local date and time, for example "2024-03-01 14:05:09.123 +0100"
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(new Date(time));
    }

    /**
     * Prints the threads as a thread dump, one line at a time: name, id and state, the lock a
     * thread waits for, its frames (with the monitors taken in them) and the synchronizers it holds.
     */
    public static void printThreadDumps(Consumer<String> out, ThreadInfo[] threads) {
        for (ThreadInfo info : threads) {
            if (info == null)
                continue;
            out.accept("\"" + info.getThreadName() + "\" id=" + info.getThreadId() + " " + info.getThreadState() +
                (info.isSuspended() ? " (suspended)" : "") + (info.isInNative() ? " (in native)" : ""));
            if (info.getLockName() != null)
                out.accept("    waiting for " + info.getLockName() +
                    (info.getLockOwnerName() != null ? " held by \"" + info.getLockOwnerName() + "\" id=" + info.getLockOwnerId() : ""));
            StackTraceElement[] stack = info.getStackTrace();
            MonitorInfo[] monitors = info.getLockedMonitors();
            for (int i = 0; i < stack.length; i++) {
                out.accept("    at " + stack[i]);
                for (MonitorInfo monitor : monitors) {
                    if (monitor.getLockedStackDepth() == i)
                        out.accept("      - locked " + monitor);
                }
            }
            for (LockInfo lock : info.getLockedSynchronizers())
                out.accept("    - holds " + lock);
            out.accept("");
        }
    }
}
