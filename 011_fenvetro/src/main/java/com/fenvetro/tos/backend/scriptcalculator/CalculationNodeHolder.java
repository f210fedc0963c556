/*
 * Builds and owns the two calculation cores behind the script calculator: an SLA core and a slow
 * core, both using one shared RealEntityCalculator. initializeSLAScheduler reads thread counts and
 * timeouts from the properties. For each core it builds a configuration, a status MBean and a
 * reporter, then joins both cores into a MultiCoresNode stored in the public calculationNode
 * field. Until that method runs, calculationNode is null and getTotalAmountOfRequests returns 0
 * because the core list is empty. A second call would append two more cores to the list and
 * replace the node.
 */
package com.fenvetro.tos.backend.scriptcalculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.AllEntitiesCalculationCore;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationCore;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationCoreStatusMBean;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationNode;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoreConfiguration;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoreStatus;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoreStatusReporter;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoreStatusReporterCollector;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoresStatusMBean;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.LogStatusReporter;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.MultiCoresNode;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.RealEntityCalculator;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.SLACalculationCore;
import com.fenvetro.util.JmxUtil;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class CalculationNodeHolder {
    private static final Logging log = Logging.getLogging(CalculationNodeHolder.class);
    private final ScriptCalculatorProperties cfgProvider;

    /**
     * Filled only by initializeSLAScheduler and read by getTotalAmountOfRequests, so the total
     * stays zero before initialization.
     */
    private final List<CalculationCore> calculationCores = new ArrayList<>();
    /**
     * Public and mutable; null until initializeSLAScheduler assigns the combined node, and callers
     * check for null before building anything on it.
     */
    public CalculationNode calculationNode;

    public CalculationNodeHolder(ScriptCalculatorProperties cfgProvider) {
        this.cfgProvider = cfgProvider;
    }

    /**
     * Adds alive and rejected entities across every core. For example, an SLA core with 3 alive
     * and 1 rejected plus a slow core with 2 alive and 0 rejected gives 6. The result is a
     * snapshot of each core's collections at the moment it is read.
     */
    public int getTotalAmountOfRequests() {
        int value = 0;
        for (int i = 0; i < calculationCores.size(); i++) {
            CalculationCore core = calculationCores.get(i);
            value += core.getAliveEntities().size() + core.getRejectedEntities().size();
        }
        return value;
    }

    void initializeSLAScheduler(MetricRegistry metricRegistry, ScriptCalcRequestPublisher publisher) {
        int slaTimeout = cfgProvider.getSLASchedulerSLACoreRejectionTimeOutMS();
        int slaTurnover = cfgProvider.getSLASchedulerSLATurnover();
        int slaThreads = cfgProvider.getSLASchedulerCoreThreads();

        log.info("Going to initialize SLA core with threads: " + slaThreads + ", " +
                "timeout: " + slaTimeout + ", turnover time: " + slaTurnover + "ms");
        CoreConfiguration slaCoreConfiguration = new CoreConfiguration("SLA Core", slaTimeout,
                slaThreads, slaTurnover, false);
        // The configuration is registered as an MBean on its own, apart from the status bean
        // registered at the end.
        JmxUtil.registerMBean(slaCoreConfiguration);

        // The status proxy must exist before the core, because the core needs the reporter built
        // from the status bean. The supplier breaks this cycle: it is handed out empty and filled
        // once the core is built.
        CalculationCoreSupplier slaCoreSupplier = new CalculationCoreSupplier();
        CoreStatus slaCoreStatus = ScriptCalculatorStartup.createProxyCoreStatus(slaCoreSupplier);
        String slaCoreName = "SLA calculation core";
        CalculationCoreStatusMBean slaBean = new CalculationCoreStatusMBean(slaCoreConfiguration,
                slaCoreStatus, 10000, slaCoreName);

        CoreStatusReporter slaReporter = CoreStatusReporterCollector.create(slaBean,
                new LogStatusReporter(slaCoreConfiguration));
        // A single calculator instance, holding the publisher and metrics, is passed to both
        // cores.
        RealEntityCalculator calculator = new RealEntityCalculator(publisher, metricRegistry);
        CalculationCore slaCore = new SLACalculationCore(slaCoreConfiguration, calculator, slaReporter);
        slaCoreSupplier.setCalculationCore(slaCore);

        // The slow core's timeout comes from the general calculation timeout, not from an
        // SLA-specific setting.
        int slowTimeout = cfgProvider.getCalculationTimeoutMillis();
        int slowThreads = cfgProvider.getSLASchedulerSlowCoreThreads();
        log.info("Going to initialize \"slow\" core with threads: " + slowThreads + ", timeout: " + slowTimeout);
        CalculationCoreSupplier slowCoreSupplier = new CalculationCoreSupplier();
        CoreStatus slowCoreStatus = ScriptCalculatorStartup.createProxyCoreStatus(slowCoreSupplier);
        CoreConfiguration slowCoreConfiguration = new CoreConfiguration("Slow Core", slowTimeout,
                slowThreads, -1, true);
        String slowCoreName = "Slow calculation core";
        CalculationCoreStatusMBean slowBean = new CalculationCoreStatusMBean(slowCoreConfiguration,
                slowCoreStatus, 80000, slowCoreName);
        CoreStatusReporter slowReporter = CoreStatusReporterCollector.create(slowBean,
                new LogStatusReporter(slowCoreConfiguration));
        CalculationCore slowCore = new AllEntitiesCalculationCore(slowCoreConfiguration, calculator, slowReporter);
        slowCoreSupplier.setCalculationCore(slowCore);

        // Each pair keeps a core next to its configuration, listed SLA first and slow second.
        calculationNode = new MultiCoresNode(Arrays.asList(
                new Pair<>(slaCoreConfiguration, slaCore),
                new Pair<>(slowCoreConfiguration, slowCore)));
        // Registration and monitoring happen only after both suppliers hold their cores, so no
        // status bean is exposed while its proxy still points at null.
        ScriptCalculatorStartup.registerMBean(slaBean, CoresStatusMBean.class, slaCoreName);
        ScriptCalculatorStartup.registerMBean(slowBean, CoresStatusMBean.class, slowCoreName);
        calculationCores.addAll(Arrays.asList(slaCore, slowCore));
        ScriptCalculatorStartup.initializeMonitoringForCore(slaBean, "sla", metricRegistry);
        ScriptCalculatorStartup.initializeMonitoringForCore(slowBean, "slow", metricRegistry);
    }

    /**
     * Mutable holder that lets a status proxy be created before the core it reports on. get
     * returns null until setCalculationCore is called.
     */
    private static class CalculationCoreSupplier implements Supplier<CalculationCore> {
        private CalculationCore calculationCore;

        public void setCalculationCore(CalculationCore calculationCore) {
            this.calculationCore = calculationCore;
        }

        @Override
        public CalculationCore get() {
            return calculationCore;
        }
    }
}
