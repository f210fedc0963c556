/*
 * Wires up a script calculator process. It creates a QD distributor restricted to the script
 * calculator record, a publisher that writes calculation results to that distributor, and an
 * entity builder that compiles and resolves scripts. It then builds the calculation cores in
 * CalculationNodeHolder, a subscription gateway fed by alive QD subscriptions, and JMX beans.
 * initialize runs these steps in a fixed order, because each later step reads fields set by
 * earlier ones, and several steps throw IllegalStateException when a prerequisite is still null.
 * start runs common startup before initialize, run parks the calling thread, and two static
 * factories build QD adapters with complementary record filters.
 */
package com.fenvetro.tos.backend.scriptcalculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.kit.CompositeFilters;
import com.fenvetro.qd.qtp.AgentAdapter;
import com.fenvetro.qd.qtp.DistributorAdapter;
import com.fenvetro.qd.qtp.MessageAdapter;
import com.fenvetro.tos.backend.scriptcalculator.ScriptCalculatorStartup.ScriptCalculatorSubscriptionFilter;
import com.fenvetro.tos.backend.scriptcalculator.init.ScriptCalcGateway;
import com.fenvetro.tos.backend.scriptcalculator.init.SimpleCalculatorEntityBuilder;
import com.fenvetro.tos.backend.scriptcalculator.jmx.QDHistoryReflection;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ExpirationManager;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ScriptCalculatorPerformanceMonitor;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.NodeInformation;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.NodeInformationMBean;
import com.fenvetro.tos.backend.scriptengine.DummyScriptCalcCompiler;
import com.fenvetro.tos.backend.scriptengine.ThinkScriptCompiler;
import com.fenvetro.tos.backend.subscriptions.QDAliveSubscriptions;
import com.fenvetro.tos.backend.subscriptions.SubscriptionResolver;
import com.fenvetro.tos.distributed.service.DistributedService;
import com.fenvetro.tos.thinkscript.SlowestScriptStatistics;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.calculator.ChartQueryRequestManager;
import com.fenvetro.tos.thinkscript.data.DataProviders;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.QDUtil;
import com.fenvetro.tos.utilities.StartupCommon;
import com.fenvetro.tos.utilities.StartupTaskManager;
import com.fenvetro.util.JmxUtil;
import com.fenvetro.util.SimplePerformanceMonitor;
import com.fenvetro.util.ThreadDumpLogger;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CommonScriptCalculator {
    private final static Logging log = Logging.getLogging(CommonScriptCalculator.class);
    protected final ScriptCalculatorProperties cfgProvider;
    protected final CalculationNodeHolder holder;
    /**
     * This field and the three below are set during initialize and stay null before it; later
     * steps check them before use.
     */
    protected QDDistributor qdDistributor;
    protected ScriptCalcRequestPublisher publisher;
    protected SimpleCalculatorEntityBuilder calculatorEntityBuilder;
    protected ScriptCalcGateway gateway;
    private final MetricRegistry metricRegistry;
    private final DistributedService subscriptionsDistributor;

    public CommonScriptCalculator(
        MetricRegistry metricRegistry,
        DistributedService subscriptionsDistributor,
        ScriptCalculatorProperties cfgProvider
    ) {
        this.subscriptionsDistributor = subscriptionsDistributor;
        this.metricRegistry = metricRegistry;
        this.cfgProvider = cfgProvider;
        this.holder = new CalculationNodeHolder(cfgProvider);
    }

    /**
     * Builds the same record filter as getAgentFactory but negated, so the distributor adapter and
     * the agent adapter split records between them on the script calculator record.
     */
    public static MessageAdapter.Factory createDistributorFactory(QDTicker ticker,
                                                                  QDStream stream, QDHistory history) {
        SubscriptionFilter distributorFilter = QDUtil.createRecordFilter(CalculationResult.SCRIPT_CALCULATOR_RECORD,
                new DataRecord[0]);
        return new DistributorAdapter.Factory(ticker, stream, history,
                CompositeFilters.makeNot(QDFilter.fromFilter(distributorFilter, null)));
    }

    /**
     * Uses the filter without negation, the opposite of createDistributorFactory.
     */
    public static MessageAdapter.Factory getAgentFactory(QDTicker ticker, QDStream stream, QDHistory history) {
        SubscriptionFilter distributorFilter = QDUtil.createRecordFilter(CalculationResult.SCRIPT_CALCULATOR_RECORD,
                new DataRecord[0]);
        return new AgentAdapter.Factory(ticker, stream, history, distributorFilter);
    }

    /**
     * Blocks the caller indefinitely; the loop sleeps again if a sleep ever returns, and only an
     * interrupt ends it, through InterruptedException.
     */
    public static void run() throws InterruptedException {
        log.info("ScriptCalculator reporting for duty");
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    /**
     * The step order matters. The distributor must exist before the publisher, and the publisher
     * before the scheduler. The scheduler sets holder.calculationNode, which the gateway needs,
     * and JMX goes last because it takes both the publisher and the gateway.
     */
    public void initialize(
        String instanceName,
        StartupTaskManager taskManager,
        QDTicker ticker,
        SubscriptionResolver resolver,
        QDTicker dataTicker,
        QDHistory dataHistory,
        DataProviders dataProviders
    ) throws IOException {
        log.info("Script calculator is going to startup");
        initializeQDDistributor(ticker);
        TSLanguageStrategy.registerSounds();
        SimplePerformanceMonitor.start();

        log.info("Going to configure max cache size: " + cfgProvider.getClassCacheMaxSize());
        // Both cache limits are applied to static compiler state, so they affect the whole
        // process, not just this instance.
        ThinkScriptCompilingHelper.setMaxCacheSize(cfgProvider.getClassCacheMaxSize());

        log.info("Going to configure max code port size: " + cfgProvider.getCodePortProperty());
        ThinkScriptCompilingHelper.getCodePortCache().setMaxSize(cfgProvider.getCodePortProperty());

        ScriptCalculatorStartup.initializeMonitoringForFastDataUpdateBundle(metricRegistry);

        ThreadDumpLogger.initialize(instanceName);

        log.info("Monitoring has been started");

        initializePublisher();
        log.info("Publisher has been initialized");

        initializeEntityBuilder(resolver, dataTicker, dataHistory, dataProviders);
        log.info("Compiler/Resolver has been initialized");

        initializeCalculationSchedulerAndPool(dataHistory);
        log.info("Scheduler has been initialized");

        initializeSubscriptionGateway(instanceName, taskManager);
        log.info("Subscription gateway has been initialized.");

        // Runs last because NodeInformation is built from publisher and gateway, which are only
        // non-null once the earlier steps have finished.
        initializeJMX(dataHistory);
    }

    public void start(
        String instanceName,
        StartupTaskManager taskManager,
        QDTicker ticker,
        SubscriptionResolver resolver,
        QDTicker dataTicker,
        QDHistory dataHistory,
        DataProviders dataProviders
    ) throws IOException {
        // Common process startup runs before any of this class's own initialization.
        StartupCommon.commonMain();
        initialize(instanceName, taskManager, ticker, resolver, dataTicker, dataHistory, dataProviders);
    }


    private void initializeQDDistributor(QDTicker distributorTicker) {
        // The distributor accepts only the script calculator record, with the filter bound to this
        // ticker's scheme.
        qdDistributor = distributorTicker.distributorBuilder()
                .withFilter(QDFilter.fromFilter(QDUtil.createRecordFilter(CalculationResult.SCRIPT_CALCULATOR_RECORD,
                        new DataRecord[0]), distributorTicker.getScheme()))
                .build();
    }

    private void initializeJMX(QDHistory history) {
        JmxUtil.registerMBean(SlowestScriptStatistics.getInstance());

        NodeInformation jmxNode = new NodeInformation(publisher, gateway,
                holder, history);
        ScriptCalculatorStartup.registerMBean(jmxNode, NodeInformationMBean.class, "Script calculator node");
    }

    /**
     * Fails fast if the publisher is missing, because the publishing-rate gauge and both cores
     * take the publisher.
     */
    private void initializeCalculationSchedulerAndPool(QDHistory history) {
        if (publisher == null) {
            throw new IllegalStateException("Publisher should be initialized first");
        }

        // The gauge calls publisher.publishingInMin each time it is read.
        metricRegistry.registerObservable("publishing-rate",
                "Current publishing rate (publishing to clients per minute)",
                publisher::publishingInMin);

        metricRegistry.registerObservable("qd.agents_array_size", "",
                () -> QDHistoryReflection.getAgentsArraySize(history));

        // Registered before the holder is initialized; until the cores exist it reports 0.
        metricRegistry.registerObservable("scheduler.total", "", holder::getTotalAmountOfRequests);
        // Fills holder.calculationNode, which initializeSubscriptionGateway later requires.
        holder.initializeSLAScheduler(metricRegistry, publisher);
    }

    private void initializePublisher() {
        if (qdDistributor == null){
            throw new IllegalStateException("QD publisher should be initialized first");
        }
        publisher = new ScriptCalcRequestPublisher(metricRegistry, cfgProvider);
        publisher.initializePublisher(qdDistributor);
    }

    private void initializeEntityBuilder(SubscriptionResolver resolver,
                                         QDTicker dataTicker, QDHistory dataHistory,
                                         DataProviders dataProviders) {
        // The expiration manager uses the same calculation timeout that the holder gives the slow
        // core.
        ExpirationManager expirationManager = new ExpirationManager(cfgProvider.getCalculationTimeoutMillis());
        ChartQueryRequestManager chartQueryManager = new ChartQueryRequestManager(dataTicker);
        ScriptCalculatorPerformanceMonitor performanceMonitor = new ScriptCalculatorPerformanceMonitor();
        ThinkScriptCompiler compiler = new DummyScriptCalcCompiler();
        JmxUtil.registerMBean(expirationManager);
        JmxUtil.registerMBean(chartQueryManager);

        // Holds the data ticker, history, resolver and compiler that the gateway later uses to
        // build calculator entities.
        calculatorEntityBuilder = new SimpleCalculatorEntityBuilder(dataTicker, dataHistory, resolver, compiler,
                expirationManager, chartQueryManager, performanceMonitor, dataProviders);
    }

    private void initializeSubscriptionGateway(String instanceName,
                                               StartupTaskManager taskManager) throws IOException {
        if (holder.calculationNode == null) {
            throw new IllegalStateException("Calculation node should be initialized");
        }
        if (calculatorEntityBuilder == null) {
            throw new IllegalStateException("Calculator entity build should be initialized");
        }
        // The fixed pool size and the gateway's thread-count argument both come from
        // getCompileThreadCount, so they stay equal.
        Executor compilationPool = Executors.newFixedThreadPool(cfgProvider.getCompileThreadCount(),
                new NamedThreadFactory("SubscriptionCompilationPool"));
        gateway =
                new ScriptCalcGateway(holder.calculationNode,
                        calculatorEntityBuilder, compilationPool,
                        cfgProvider.getCompileThreadCount(),
                        cfgProvider.getMaximumAmountRequest(),
                        metricRegistry);
        // Alive subscriptions on the distributor are passed through the subscription filter and
        // delivered to the gateway.
        QDAliveSubscriptions subscriptions = new QDAliveSubscriptions(qdDistributor,
                taskManager, new ScriptCalculatorSubscriptionFilter(subscriptionsDistributor),
                "Script calc processor", gateway);
        // The listener is attached before startup, so any topology change from then on makes the
        // subscriptions revisit all entries.
        subscriptionsDistributor.addTopologyChangeListener(subscriptions::revisitAllSubscriptions);
        subscriptions.startup();
    }
}
