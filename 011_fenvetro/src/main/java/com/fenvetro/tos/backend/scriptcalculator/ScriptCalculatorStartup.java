/*
 * Static helpers used at script-calculator startup to wire management and monitoring: registering
 * an MBean under a name derived from its class, building a CoreStatus view that delegates to a
 * calculation core fetched on demand, publishing scheduler and bundle statistics as observable
 * metrics, and filtering subscriptions so a node accepts only the keys the distributed service
 * assigns to it. The methods share no state besides the class loggers and have no required call
 * order. Each metric is registered as a method reference, so its value comes from the core when
 * the registry calls it, not at registration.
 */
package com.fenvetro.tos.backend.scriptcalculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.management.Management;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationCore;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationEntity;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoreStatus;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoresStatusMBean;
import com.fenvetro.tos.backend.subscriptions.SubscriptionFilter;
import com.fenvetro.tos.distributed.service.DistributedService;
import com.fenvetro.tos.thinkscript.calculator.FastDataUpdateBundle;

import java.util.Collection;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class ScriptCalculatorStartup {

    private static final Logging log = Logging.getLogging(ScriptCalculatorStartup.class);

    /**
     * Private constructor: the class holds only static members and is not meant to be
     * instantiated.
     */
    private ScriptCalculatorStartup() {
        // do nothing
    }

    @SuppressWarnings("AccessStaticViaInstance")
    static void registerMBean(final Object mbean, final Class<?> mbeanInterface, final String name) {
        // The object name is the caller's domain plus the runtime class's simple name, so name
        // "scriptcalc" with a CoresStatus instance yields "scriptcalc:type=CoresStatus"; two beans
        // of the same class registered under the same name get the same object name.
        final String simpleName = mbean.getClass().getSimpleName();
        log.info("Registering " + simpleName);
        Management.registerMBean(mbean, mbeanInterface, name + ":type=" + simpleName).hasExisted();
    }

    /**
     * Each getter goes back to the supplier instead of caching a core, so the status always
     * reflects whichever core the supplier yields at that moment; the supplier must not return
     * null while the status is being queried.
     */
    static CoreStatus createProxyCoreStatus(final Supplier<CalculationCore> coreSupplier) {
        return new CoreStatus() {
            @Override
            public Collection<CalculationEntity> getAliveEntities() {
                return coreSupplier.get().getAliveEntities();
            }

            @Override
            public Collection<CalculationEntity> getRejectedEntities() {
                return coreSupplier.get().getRejectedEntities();
            }

            @Override
            public Collection<CalculationEntity> getProcessingEntities() {
                return coreSupplier.get().getProcessingEntities();
            }

            @Override
            public int getTotalRejectedAmount() {
                return coreSupplier.get().getTotalRejectedAmount();
            }
        };
    }

    /**
     * Registers a single gauge backed by the static skip ratio of FastDataUpdateBundle; it is not
     * tied to any node, so the metric name carries no node part.
     */
    public static void initializeMonitoringForFastDataUpdateBundle(MetricRegistry metricRegistry) {
        metricRegistry.registerObservable("expression.ratio.bundle", "",
                                          FastDataUpdateBundle::getSkipRatio);
    }

    /**
     * Publishes the core's scheduler statistics under names of the form
     * scheduler.<node>.<stat>.<metric>, e.g. node "n1" gives
     * "scheduler.n1.min.incremental_time_in_queue". Incremental and initial recalculations each
     * get min, max and avg for time in queue, calculation time and response time; three more
     * gauges carry the overall average queue time, the alive script count and the queue size.
     * Every description is empty.
     */
    public static void initializeMonitoringForCore(CoresStatusMBean core, String node, MetricRegistry metricRegistry) {
        // incremental recalculation statistics

        metricRegistry.registerObservable("scheduler." + node + ".min.incremental_time_in_queue",
                                          "",
                                          core::getMinimumIncrementalTimeInQueue);

        metricRegistry.registerObservable("scheduler." + node + ".max.incremental_time_in_queue",
                                          "",
                                          core::getMaximumIncrementalTimeInQueue);

        metricRegistry.registerObservable("scheduler." + node + ".avg.incremental_time_in_queue",
                                          "",
                                          core::getAverageIncrementalTimeInQueue);

        metricRegistry.registerObservable("scheduler." + node + ".min.incremental_calculation_time",
                                          "",
                                          core::getMinimumIncrementalCalculationTime);

        metricRegistry.registerObservable("scheduler." + node + ".max.incremental_calculation_time",
                                          "",
                                          core::getMaximumIncrementalCalculationTime);

        metricRegistry.registerObservable("scheduler." + node + ".avg.incremental_calculation_time",
                                          "",
                                          core::getAverageIncrementalCalculationTime);

        metricRegistry.registerObservable("scheduler." + node + ".min.incremental_response_time",
                                          "",
                                          core::getMinimumIncrementalResponseTime);

        metricRegistry.registerObservable("scheduler." + node + ".max.incremental_response_time",
                                          "",
                                          core::getMaximumIncrementalResponseTime);

        metricRegistry.registerObservable("scheduler." + node + ".avg.incremental_response_time",
                                          "",
                                          core::getAverageIncrementalResponseTime);

        // initial recalculation statistics

        metricRegistry.registerObservable("scheduler." + node + ".min.initial_time_in_queue",
                                          "",
                                          core::getMinimumInitialTimeInQueue);

        metricRegistry.registerObservable("scheduler." + node + ".max.initial_time_in_queue",
                                          "",
                                          core::getMaximumInitialTimeInQueue);

        metricRegistry.registerObservable("scheduler." + node + ".avg.initial_time_in_queue",
                                          "",
                                          core::getAverageInitialTimeInQueue);

        metricRegistry.registerObservable("scheduler." + node + ".min.initial_calculation_time",
                                          "",
                                          core::getMinimumInitialCalculationTime);

        metricRegistry.registerObservable("scheduler." + node + ".max.initial_calculation_time",
                                          "",
                                          core::getMaximumInitialCalculationTime);

        metricRegistry.registerObservable("scheduler." + node + ".avg.initial_calculation_time",
                                          "",
                                          core::getAverageInitialCalculationTime);

        metricRegistry.registerObservable("scheduler." + node + ".min.initial_response_time",
                                          "",
                                          core::getMinimumInitialResponseTime);

        metricRegistry.registerObservable("scheduler." + node + ".max.initial_response_time",
                                          "",
                                          core::getMaximumInitialResponseTime);

        metricRegistry.registerObservable("scheduler." + node + ".avg.initial_response_time",
                                          "",
                                          core::getAverageInitialResponseTime);

        // Unlike the names above, this one has no min/max/avg part, yet it reads the average time
        // in queue.
        metricRegistry.registerObservable("scheduler." + node + ".time_in_queue",
                                          "",
                                          core::getAverageTimeInQueue);

        metricRegistry.registerObservable("scheduler." + node + ".alive_scripts",
                                          "",
                                          core::getAliveScriptsAmount);

        metricRegistry.registerObservable("scheduler." + node + ".calculation_queue_size",
                                          "",
                                          core::getCalculationQueueSize);
    }

    /**
     * Accepts a subscription key only when the distributed service reports ownership of the key's
     * String hash, so each node takes the share of keys assigned to it.
     */
    public static class ScriptCalculatorSubscriptionFilter implements SubscriptionFilter<String> {
        private static final Logging filterLog = Logging.getLogging(ScriptCalculatorSubscriptionFilter.class);

        static {
            // Debug output for this filter is switched off when the class loads, so denials are
            // normally not logged.
            filterLog.configureDebugEnabled(false);
        }

        @NotNull
        private final DistributedService subscriptionsDistributor;

        public ScriptCalculatorSubscriptionFilter(@NotNull final DistributedService subscriptionsDistributor) {
            this.subscriptionsDistributor = subscriptionsDistributor;
        }

        @Override
        public boolean accept(final String subscription) {
            // String.hashCode is fixed by the Java specification for equal text, so every node
            // computes the same hash for a given key; a null subscription throws here.
            final boolean myResponsibility = subscriptionsDistributor.isOwned(subscription.hashCode());
            if (myResponsibility) {
                filterLog.info("Going to accept subscription for key [" + subscription + "]");
            } else if (filterLog.debugEnabled()) {
                filterLog.debug("Going to deny subscription for key [" + subscription + "]");
            }

            return myResponsibility;
        }
    }
}
