/*
 * Holds the settings of one calculation core: its name, CPU core count, whether termination
 * results are published, and the recalculation interval, all fixed at construction. Timeout and
 * target turnover can also be changed at runtime through the management interface it implements.
 * Those two are kept in AtomicLong fields, so a write on one thread is seen by readers on other
 * threads.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import java.util.concurrent.atomic.AtomicLong;

public class CoreConfiguration implements CoreConfigurationMBean {
    private final String name;
    private final int cpuCores;
    private final boolean publishTerminationResults;
    private final long recalcInterval;
    /**
     * Both constructors overwrite the initial 100; the field is atomic because setTimeout may run
     * while other threads read getTimeout.
     */
    private final AtomicLong timeout = new AtomicLong(100);
    private final AtomicLong targetTurnover = new AtomicLong(1000);

    public CoreConfiguration(String name, long timeout, int cpuCores, long targetTurnover, boolean publishTerminationResults) {
        // Defaults the recalculation interval to 10; MultiCoresNode uses it as the scheduling
        // period in milliseconds.
        this(name, timeout, cpuCores, targetTurnover, publishTerminationResults, 10);
    }

    public CoreConfiguration(String name, long timeout, int cpuCores,
                             long targetTurnover, boolean publishTerminationResults, long recalcInterval) {
        this.name = name;
        this.timeout.set(timeout);
        this.cpuCores = cpuCores;
        this.targetTurnover.set(targetTurnover);
        this.publishTerminationResults = publishTerminationResults;
        this.recalcInterval = recalcInterval;
    }

    public String getName() {
        return name;
    }

    public long getTimeout() {
        return timeout.get();
    }

    public int getCpuCores() {
        return cpuCores;
    }

    public long getTargetTurnover() {
        return targetTurnover.get();
    }

    public long getRecalcInterval() {
        return recalcInterval;
    }

    public boolean isPublishTerminationResults() {
        return publishTerminationResults;
    }

    public void setTimeout(long timeout) {
        this.timeout.set(timeout);
    }

    public void setTargetTurnover(long targetTurnover) {
        this.targetTurnover.set(targetTurnover);
    }
}
