/*
 * Assembles calculation bundles that pair a generated script with its market data sources. The
 * QD-based factories chain a live history data source, a record listener factory, a data processor
 * and a data sink, so each batch of trade history records becomes bundle data pushed into the
 * outermost bundle through the sink's consumer. Bundles are layered: an InterruptibleBundle wraps
 * the core ScriptAndDataBundle, FastDataUpdateBundle wraps that and, for chart queries,
 * ChartQueryBeginDateBundle wraps it again. ThinkScriptExternalSubscriber turns trade history
 * subscriptions requested by a bundle into data source subscriptions, guarded by a lock and a
 * closed flag.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.DataProviders;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.qd.ExternalSubscriber;
import com.fenvetro.tos.thinkscript.qd.IMarketDataProcessor;
import com.fenvetro.tos.thinkscript.qd.QDDataProcessor;
import com.fenvetro.tos.thinkscript.qd.QDDataSource;
import com.fenvetro.tos.thinkscript.qd.QDLiveHistoryDataSource;
import com.fenvetro.tos.thinkscript.qd.RecordListenerFactory;
import com.fenvetro.tos.thinkscript.qd.TradeHistoryRecordVisitor;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionVisitor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.HistorySubscriptionProcessor;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ScriptCalculatorThinkScriptGui;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptPool;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.toschart.stockfundamentals.agent.QdStockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.model.StockFundamentalsCurrentMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScriptAndDataBundleBuilder {
    private ScriptAndDataBundleBuilder() {
    }

    /**
     * Public entry for bundles fed by an external subscriber; it creates a fresh sink and sets no
     * consumer on it here.
     */
    public static CalculationBundle createExternalDataBasedBundle(
            EntityTag key,
            GenerationResult script,
            StockFundamentalsAgent stockFundamentalsAgent,
            TickerDataClientProvider tickerProvider,
            ExternalSubscriber externalSubscriber,
            DataProviders providers
    ) {
        CalculationBundleDataSink dataSink = new CalculationBundleDataSink();

        return createExternalDataBasedBundle(
                key,
                script,
                stockFundamentalsAgent,
                tickerProvider,
                externalSubscriber,
                dataSink,
                providers
        );
    }

    private static CalculationBundle createExternalDataBasedBundle(
            EntityTag key,
            GenerationResult script,
            StockFundamentalsAgent stockFundamentalsAgent,
            TickerDataClientProvider tickerProvider,
            ExternalSubscriber externalSubscriber,
            CalculationBundleDataSink dataSink,
            DataProviders providers
    ) {
        // Each bundle gets its own core API instance, so strategy state is not shared between
        // bundles built here.
        ScriptCoreApi core = new CoreApiImpl(new StrategyConfiguration(1, 1, 1));
        ScriptAndDataBundle bundle = new ScriptAndDataBundle(
                key,
                script,
                core,
                new ScriptCalculatorThinkScriptGui(),
                stockFundamentalsAgent,
                tickerProvider,
                externalSubscriber,
                dataSink,
                providers
        );

        // The core bundle is returned wrapped in InterruptibleBundle.
        return new InterruptibleBundle(bundle);
    }

    /**
     * Wraps any bundle in FastDataUpdateBundle; the QD factories use this layer's addData as the
     * target for sink data.
     */
    public static CalculationBundle createDelayedDataUpdateProvider(CalculationBundle original) {
        return new FastDataUpdateBundle(original);
    }

    public static CalculationBundle createQDBasedBundle(
            EntityTag key,
            GenerationResult script,
            TickerDataClientProvider tickerProvider,
            QDTicker ticker,
            QDHistory history,
            DataProviders providers
    ) {
        // A new history data source per bundle, so subscriptions and agents are not shared between
        // bundles built here.
        QDDataSource central = createHistoryDataSource(history);
        CalculationBundleDataSink dataSink = new CalculationBundleDataSink();
        IMarketDataProcessor dataProcessor = new CalculationBundleDataProcessor(dataSink);
        RecordListenerFactory factory = new ThinkScriptRecordListenerFactory(dataProcessor);
        // A lock private to this bundle's subscriber, serialising its subscribe and unsubscribe
        // calls against each other.
        Object qdLock = new Object();
        ExternalSubscriber externalSubscriber = new ThinkScriptExternalSubscriber(
                central,
                factory,
                qdLock
        );
        // The dataSink passed to the data processor is the same one handed to the bundle, so the
        // bundle and the QD listener chain share one sink.
        CalculationBundle simpleBundle = createExternalDataBasedBundle(
                key,
                script,
                createStockFundamentalsAgent(history),
                tickerProvider,
                externalSubscriber,
                dataSink,
                providers
        );
        CalculationBundle fastDataUpdateBundle = createDelayedDataUpdateProvider(simpleBundle);
        // The consumer is set after wrapping so incoming data enters through the outer
        // FastDataUpdateBundle rather than the inner bundle.
        dataSink.setDataConsumer(fastDataUpdateBundle::addData);
        return fastDataUpdateBundle;
    }

    public static CalculationBundle createQDBaseWithChartQueryBundle(
            EntityTag key,
            GenerationResult script,
            TickerDataClientProvider tickerProvider,
            QDTicker ticker,
            QDHistory history,
            DataProviders providers,
            ChartQueryRequestManager chartQueryManager
    ) {
        QDDataSource central = createHistoryDataSource(history);
        CalculationBundleDataSink dataSink = new CalculationBundleDataSink();
        IMarketDataProcessor dataProcessor = new CalculationBundleDataProcessor(dataSink);
        RecordListenerFactory factory = new ThinkScriptRecordListenerFactory(dataProcessor);
        Object qdLock = new Object();
        ExternalSubscriber externalSubscriber = new ThinkScriptExternalSubscriber(
                central,
                factory,
                qdLock
        );
        // One ChartQueryExternalProvider serves both as the bundle's external subscriber and as
        // input to ChartQueryBeginDateBundle, so both work with the same subscriptions.
        ChartQueryExternalProvider chartQueryExternalSubscriber = new ChartQueryExternalProvider(externalSubscriber);
        CalculationBundle simpleBundle = createExternalDataBasedBundle(
                key,
                script,
                createStockFundamentalsAgent(history),
                tickerProvider,
                chartQueryExternalSubscriber,
                dataSink,
                providers
        );
        CalculationBundle fastDataUpdateBundle = createDelayedDataUpdateProvider(simpleBundle);
        ChartQueryBeginDateBundle chartQueryBundle = new ChartQueryBeginDateBundle(
                fastDataUpdateBundle,
                chartQueryExternalSubscriber,
                chartQueryManager
        );
        // Here the sink feeds the outermost chart query layer, which in turn wraps the fast update
        // layer.
        dataSink.setDataConsumer(chartQueryBundle::addData);
        return chartQueryBundle;
    }

    /**
     * The agent factory lambda builds a new history agent each time it is called, and the agent
     * works on the calculating pool instance.
     */
    private static StockFundamentalsAgent createStockFundamentalsAgent(QDHistory history) {
        return new QdStockFundamentalsAgent(
                ThinkScriptPool.getCalculatingInstance(),
                () -> history.agentBuilder().build(),
                new StockFundamentalsCurrentMap()
        );
    }

    private static QDDataSource createHistoryDataSource(QDHistory history) {
        // Anonymous subclass so each agent's records are read by a QDDataProcessor on the
        // calculating pool, which hands them to the given listener.
        return new QDLiveHistoryDataSource(history, new HistorySubscriptionProcessor()) {
            @Override
            protected void assignListener(RecordListener listener, QDAgent agent) {
                new QDDataProcessor(
                        ThinkScriptPool.getCalculatingInstance(),
                        listener
                ).startProcessing(agent);
            }
        };
    }

    /**
     * Builds one listener per trade history subscription, capturing the subscription so every
     * batch is tagged with it.
     */
    private static class ThinkScriptRecordListenerFactory implements RecordListenerFactory {
        private final IMarketDataProcessor dataProcessor;

        private ThinkScriptRecordListenerFactory(IMarketDataProcessor dataProcessor) {
            this.dataProcessor = dataProcessor;
        }

        @Override
        public RecordListener createRecordListener(TradeHistorySubscription subscription) {
            return provider -> {
                // A fresh holder per batch, so records from different batches are never mixed.
                MarketDataHolder processor = new MarketDataHolder(subscription);
                TradeHistoryRecordVisitor.readDataIntoDataHolder(provider, processor);
                // Records are sorted before the data processor sees them.
                processor.sortMiRecords();
                dataProcessor.processData(processor);
            };
        }
    }

    private static class CalculationBundleDataProcessor implements IMarketDataProcessor {
        private final CalculationBundleDataSink dataSink;

        public CalculationBundleDataProcessor(CalculationBundleDataSink dataSink) {
            this.dataSink = dataSink;
        }

        @Override
        public void processData(MarketDataHolder processor) {
            List<MIRecord> records = processor.getMiRecords();
            // A batch with no MI records and an empty holder yields nothing, so no empty bundle
            // data reaches the sink.
            if (records.isEmpty() && processor.isEmpty()) {
                return;
            }
            TimeMachineSubscription subscription = processor.getSubscription().getUnderlyingSubscription();
            CorpActionsHolder corpActions = new CorpActionsHolder();
            // Corporate actions are copied only from a non-empty holder; otherwise an empty holder
            // is passed along with the records.
            if (!processor.isEmpty()) {
                corpActions.addAll(processor);
            }
            dataSink.addData(
                    CalculationBundleDataBuilder.asBundleData(subscription, records, corpActions)
            );
            // Cleared only after the data has been handed to the sink.
            processor.clear();
        }
    }

    /**
     * Adapts bundle subscription requests to a QDDataSource; isClosed stops new subscriptions once
     * close has run.
     */
    public static class ThinkScriptExternalSubscriber implements ExternalSubscriber {

        private final QDDataSource central;
        private final RecordListenerFactory recordListenerFactory;
        private final Object qdDataProcessingLock;
        private final AtomicBoolean isClosed = new AtomicBoolean(false);

        public ThinkScriptExternalSubscriber(
                QDDataSource central,
                RecordListenerFactory recordListenerFactory,
                Object qdDataProcessingLock
        ) {
            this.central = central;
            this.recordListenerFactory = recordListenerFactory;
            this.qdDataProcessingLock = qdDataProcessingLock;
        }

        @Override
        public void addToExternalSubscription(ISubscription subscription) {
            // Only trade history subscriptions are handled in this visitor; holding the lock makes
            // the closed check and the subscribe one step relative to other calls on the same
            // lock.
            subscription.accept(new SubscriptionVisitor() {
                @Override
                public void visit(TradeHistorySubscription tradeHistorySubscription) {
                    synchronized (qdDataProcessingLock) {
                        if (isClosed.get()) {
                            return;
                        }
                        doVisit(tradeHistorySubscription);
                    }
                }

                private void doVisit(TradeHistorySubscription tradeHistorySubscription) {
                    if (!central.isHistoryConfigured()) {
                        // There is no history yet. Do nothing.
                        return;
                    }
                    // Reached only once history is configured; a symbol rejected by the data
                    // source fails the call with IllegalArgumentException.
                    if (!QDLiveHistoryDataSource.isSubscriptionSymbolValid(tradeHistorySubscription)) {
                        throw new IllegalArgumentException("Can't subscribe for empty symbol");
                    }
                    // Each subscription gets its own record listener from the factory.
                    central.subscribe(
                            tradeHistorySubscription,
                            recordListenerFactory.createRecordListener(tradeHistorySubscription)
                    );
                }
            });
        }

        @Override
        public void removeFromExternalSubscription(ISubscription subscription) {
            synchronized (qdDataProcessingLock) {
                // The cast means only a TradeHistorySubscription may be passed; any other
                // ISubscription throws ClassCastException.
                central.unsubscribe((TradeHistorySubscription) subscription);
            }
        }

        @Override
        public void close() {
            // The flag is set before agents are closed, so a visit that takes the lock afterwards
            // sees it and returns without subscribing.
            isClosed.set(true);
            central.closeAgents();
        }
    }
}
