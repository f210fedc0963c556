package com.fenvetro.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;

/**
 * The state of this JVM at one moment: memory, garbage collection and CPU time of its threads.
 * The parts are read on request, so a monitor reads what it needs. Times are in milliseconds.
 */
public class JvmStateSnapshot {

    private static final MemoryUsage NO_MEMORY = new MemoryUsage(0, 0, 0, 0);

    /**
     * When the snapshot was taken (milliseconds since the epoch).
     */
    public final long time;
    public MemoryUsage heap = NO_MEMORY;
    public MemoryUsage non_heap = NO_MEMORY;
    /**
     * Collections and time spent collecting since the JVM started, all collectors together.
     */
    public long gc_count;
    public long gc_time;
    /**
     * CPU time of the live threads, summed.
     */
    public long cpu_time;

    /**
     * @param enableCpuTime true to switch on the measuring of threads' CPU time where the JVM can
     * but does not yet
     */
    public JvmStateSnapshot(long time, boolean enableCpuTime) {
        this.time = time;
        if (enableCpuTime) {
            ThreadMXBean threads = ManagementFactory.getThreadMXBean();
            if (threads.isThreadCpuTimeSupported() && !threads.isThreadCpuTimeEnabled())
                threads.setThreadCpuTimeEnabled(true);
        }
    }

    /**
     * Reads the heap and non-heap memory.
     */
    public void getHeap() {
        MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        heap = memory.getHeapMemoryUsage();
        non_heap = memory.getNonHeapMemoryUsage();
    }

    /**
     * Reads the counts and times of the garbage collectors; a collector that does not tell them
     * adds nothing.
     */
    public void getGC() {
        long count = 0;
        long gcTime = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            count += Math.max(gc.getCollectionCount(), 0);
            gcTime += Math.max(gc.getCollectionTime(), 0);
        }
        gc_count = count;
        gc_time = gcTime;
    }

    /**
     * @return the CPU time of every live thread by its id; empty where the JVM does not measure it
     */
    public LongHashMap<Long> getCurrentCpuTimes() {
        LongHashMap<Long> times = new LongHashMap<>();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        if (!threads.isThreadCpuTimeSupported() || !threads.isThreadCpuTimeEnabled())
            return times;
        for (long id : threads.getAllThreadIds()) {
            long nanos = threads.getThreadCpuTime(id);
            if (nanos >= 0)
                times.put(id, (Long) (nanos / 1_000_000L));
        }
        return times;
    }

    /**
     * Takes the CPU times read by {@link #getCurrentCpuTimes()} into the snapshot.
     */
    public void applyNewTimes(LongHashMap<Long> times) {
        long sum = 0;
        for (Long t : times.values())
            sum += t;
        cpu_time = sum;
    }

    /**
     * @return the CPU time of the thread, or 0 when it has ended or the JVM does not measure it
     */
    public static long getCpuTime(long threadId) {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        if (!threads.isThreadCpuTimeSupported() || !threads.isThreadCpuTimeEnabled())
            return 0;
        long nanos = threads.getThreadCpuTime(threadId);
        return nanos < 0 ? 0 : nanos / 1_000_000L;
    }
}
