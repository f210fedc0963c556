/*
 * Part of the trading server stand-in (stubs/server): the server-side script calculator it hosts.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.backend.scriptcalculator.CommonScriptCalculator;
import com.fenvetro.tos.backend.scriptcalculator.ScriptCalculatorProperties;
import com.fenvetro.tos.backend.subscriptions.ScriptBody;
import com.fenvetro.tos.backend.subscriptions.ScriptCalculatorRequest;
import com.fenvetro.tos.backend.subscriptions.ScriptResolveException;
import com.fenvetro.tos.backend.subscriptions.ScriptType;
import com.fenvetro.tos.backend.subscriptions.SubscriptionResolver;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.distributed.service.DistributedService;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.ChartQueryRecord;
import com.fenvetro.tos.qdext.records.ScriptCalculatorRecord;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.DataProviders;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.utilities.StartupTaskManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Hosts the project's server-side script calculator ({@link CommonScriptCalculator}) on the
 * server's quote-data collectors: it reads the market's bars and quotes from them and publishes each
 * result as the {@code ScriptCalculator} record of the request, so the client's subscriptions to that
 * record (custom watch list columns, study alerts, conditional orders) are answered as they come.
 * <p>
 * A request is the record's symbol, {@code SYMBOL;SCRIPT;PERIOD} as {@link ThinkScriptRequest}
 * writes it. A script that is a tag names a script kept elsewhere ({@code A:} an alert's,
 * {@code C:} a custom column's, {@code P:} a predefined study's): the service that keeps them
 * gives them through {@link #setScripts}, and a predefined study's script is by default what
 * follows its tag, without the {@code reference} keyword: a call of the study (as
 * {@code ADXCrossover()}), which the compiler runs from the project's predefined studies; anything
 * else is the script itself. The data file's public scripts, the scanner criteria and custom
 * columns published to all users, are given by {@link #getPublicScripts}; a script that calls one
 * by its name runs its body.
 * <p>
 * {@link #evaluate} is the entry point for the server's own use, as the scanner's study filters:
 * it subscribes requests like a client and waits for their results.
 * <p>
 * The calculator asks how far back to subscribe a symbol's bars to have the bars a script looks
 * back over ({@code ChartQuery}, {@code SYMBOL;PERIOD;RANGE;BARS}): the host answers from the
 * market's bars, the time of that many bars before the last one.
 */
public class ScriptCalculatorHost {
    private static final Logging log = Logging.getLogging(ScriptCalculatorHost.class);
    private static final ScriptCalculatorRecord RECORD = ScriptCalculatorRecord.getInstance();
    private static final ChartQueryRecord QUERY = ChartQueryRecord.getInstance();
    /** The beginning of the names of the scripts' classes. */
    private static final String CLASS_PREFIX = "StandInScript";

    private final StandInData data;
    private final QDTicker ticker;
    private final QDHistory history;
    private final Market market;
    private final QDDistributor queries;
    private final Map<Character, Function<ThinkScriptRequest, ThinkScriptRequest>> scripts = new ConcurrentHashMap<>();
    private final StartupTaskManager taskManager = new StartupTaskManager();
    private CommonScriptCalculator calculator;

    public ScriptCalculatorHost(StandInData data, Market market, QDTicker ticker, QDHistory history,
        MarketDataPublisher marketData)
    {
        this.data = data;
        this.market = market;
        setScripts(ThinkScriptRequest.FORMULA_PREDEFINED_SCRIPT_TAG,
            request -> request.getFormula().substring(2).replaceFirst("^reference\\s+", ""));
        this.ticker = ticker;
        this.history = history;
        marketData.leave((record, symbol) -> record == RECORD || record == QUERY);
        queries = ticker.distributorBuilder().build();
        queries.getAddedSubscriptionProvider().setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                if (record == QUERY)
                    answer(ThinkorswimDataScheme.CODEC.decode(cipher, symbol));
            }
        }));
    }

    /**
     * Answers a chart query: from when to subscribe the bars of the symbol and period to have the
     * bars it asks for, how many there are, and when the last one begins.
     */
    private void answer(String query) {
        String[] parts = query.split(";");
        ChartAggregationPeriod period = parts.length == 4 ? ChartAggregationPeriod.getPeriodByShortName(parts[1]) : null;
        String symbol = parts.length == 4 ? market.resolve(CompositeCandleSymbol.parseComposite(parts[0]).getBaseSymbol()) : null;
        if (period == null || symbol == null)
            return;
        int wanted = Integer.parseInt(parts[3]);
        long length = period.getPeriod().getPeriodIntervalMillis();
        List<Market.Bar> bars = market.getBars(symbol, period.getPeriod().getPeriodIntervalMillis(),
            System.currentTimeMillis() - (wanted + 1) * Math.max(length, Market.MINUTE) * 2);
        if (bars.isEmpty())
            return;
        Market.Bar from = bars.get(Math.max(0, bars.size() - wanted));
        RecordBuffer buffer = new RecordBuffer();
        RecordCursor c = QUERY.add(buffer, query);
        QUERY.setSubscriptionBeginDate(c, from.time);
        QUERY.setAvailableBarsQuantity(c, Math.min(wanted, bars.size()));
        QUERY.setLastBarDate(c, bars.get(bars.size() - 1).time);
        QUERY.setTotalAvailableBarsQuantity(c, bars.size());
        queries.process(buffer);
    }

    /**
     * Wires the calculator to the collectors: from now on the requests subscribed are calculated.
     */
    public synchronized void start() {
        if (calculator != null)
            return;
        calculator = new CommonScriptCalculator(new MetricRegistry(), SINGLE_NODE, SETTINGS);
        try {
            calculator.initialize("stand-in", taskManager, ticker, this::resolve, ticker, history, DataProviders.STUB);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the script calculator", e);
        }
    }

    /**
     * Gives the scripts that requests of a tag ({@code A}, {@code C} or {@code P}) name: the
     * function answers a request's script, or null for none.
     */
    public void setScripts(char tag, Function<ThinkScriptRequest, String> scriptOfRequest) {
        scripts.put(tag, request -> {
            String script = scriptOfRequest.apply(request);
            return script == null ? null : request.setFormula(script);
        });
    }

    /**
     * Gives the requests that requests of a tag name, for scripts kept with their own aggregation
     * period and price type (an alert's, a custom column's): the function answers the request
     * whose script, period and request attributes are calculated for the tagged request's symbol,
     * or null for none.
     */
    public void setRequests(char tag, Function<ThinkScriptRequest, ThinkScriptRequest> requestOfRequest) {
        scripts.put(tag, requestOfRequest);
    }

    /**
     * The public scripts of the type (all of them for {@code ANY}).
     */
    public Collection<PublicScript> getPublicScripts(PublicScript.ScriptType type) {
        List<PublicScript> result = new ArrayList<>();
        for (int i = 0; i < data.publicScripts.size(); i++) {
            StandInData.PublicScript s = data.publicScripts.get(i);
            PublicScript.ScriptType scriptType = PublicScript.ScriptType.valueOf(s.type);
            if (type == PublicScript.ScriptType.ANY || type == scriptType)
                result.add(new PublicScript(i + 1, s.folder, s.name, s.body,
                    ChartAggregationPeriod.getPeriodByShortName(s.period), scriptType, true, false));
        }
        return result;
    }

    /**
     * The request of a script for a symbol at an aggregation period, as the record's symbol.
     */
    public static String request(String symbol, String script, ChartAggregationPeriod period) {
        return ThinkScriptRequest.toString(symbol, script, period);
    }

    /**
     * Calculates the requests as subscribed ones and gives the value of each that is answered
     * within the time: a number, or the text of a text result or an error (as a String).
     */
    public Map<String, Object> evaluate(Collection<String> requests, long timeoutMillis) throws InterruptedException {
        Set<String> waiting = new LinkedHashSet<>(requests);
        Map<String, Object> results = new HashMap<>();
        QDAgent agent = ticker.agentBuilder().build();
        try {
            agent.setRecordListener(provider -> {
                RecordBuffer buffer = new RecordBuffer();
                provider.retrieve(buffer);
                synchronized (results) {
                    for (RecordCursor c; (c = buffer.next()) != null; ) {
                        if (c.getRecord() != RECORD)
                            continue;
                        String text = RECORD.getText(c);
                        results.put(c.getDecodedSymbol(), text != null ? text : (Object) RECORD.getScriptCalculator(c));
                        waiting.remove(c.getDecodedSymbol());
                    }
                    results.notifyAll();
                }
            });
            RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
            for (String request : requests)
                RECORD.subscribe(subscription, request);
            agent.setSubscription(subscription);
            long end = System.currentTimeMillis() + timeoutMillis;
            synchronized (results) {
                for (long left; !waiting.isEmpty() && (left = end - System.currentTimeMillis()) > 0; )
                    results.wait(left);
                return new HashMap<>(results);
            }
        } finally {
            agent.close();
        }
    }

    /**
     * The script and the symbol and period of a request: its own script, or the one its tag names.
     *
     * @throws ScriptResolveException when no one keeps the script a tag names
     */
    private ScriptCalculatorRequest resolve(String subscription) throws ScriptResolveException {
        ThinkScriptRequest request = ThinkScriptRequest.parse(subscription);
        if (request == null || request.isInvalid())
            return null;
        String formula = request.getFormula();
        ScriptType type = ScriptType.SCRIPT;
        if (ThinkScriptRequest.isAlert(formula) || ThinkScriptRequest.isCustomColumn(formula) ||
            ThinkScriptRequest.isPredefinedScript(formula))
        {
            type = ThinkScriptRequest.isAlert(formula) ? ScriptType.ALERT :
                ThinkScriptRequest.isCustomColumn(formula) ? ScriptType.CUSTOM_COLUMN : ScriptType.PREDEFINED_SCRIPT;
            Function<ThinkScriptRequest, ThinkScriptRequest> requestOf = scripts.get(formula.charAt(0));
            ThinkScriptRequest named = requestOf == null ? null : requestOf.apply(request);
            if (named == null || named.getFormula().isEmpty())
                throw new ScriptResolveException("No script " + formula);
            request = named.getRequestAttributes().isEmpty() ? named.setSymbol(request.getSymbolWithRequestAttributes()) :
                named.setSymbol(request.getSymbol());
        }
        String script = publicScript(request.getFormula());
        log.info("Calculating [" + script + "] for " + request.getSymbolWithRequestAttributes() + " at " +
            request.getAggregationPeriod().getShortName());
        return new ScriptCalculatorRequest(new ScriptBody(type, script, CLASS_PREFIX + Math.abs(script.hashCode())),
            new TimeMachineSubscription(CompositeCandleSymbol.parseComposite(request.getSymbolWithRequestAttributes()),
                request.getAggregationPeriod()));
    }

    /**
     * The body of the public script that the script calls by its name alone, else the script.
     */
    private String publicScript(String script) {
        for (StandInData.PublicScript s : data.publicScripts)
            if (script.trim().equals(s.name + "()"))
                return s.body;
        return script;
    }

    /** This server is the only node: it owns every request. */
    private static final DistributedService SINGLE_NODE = new DistributedService() {
        @Override
        public boolean isOwned(int keyHash) {
            return true;
        }

        @Override
        public void addTopologyChangeListener(Runnable listener) {
            // the topology never changes
        }
    };

    /** The settings of a small calculator: a few threads, a generous time per calculation. */
    private static final ScriptCalculatorProperties SETTINGS = new ScriptCalculatorProperties() {
        @Override public String getAgentAddress() { return ""; }
        @Override public String getDistributorAddress() { return ""; }
        @Override public int getCompileThreadCount() { return 1; }
        @Override public int getClassCacheMaxSize() { return 1000; }
        @Override public int getCodePortProperty() { return 1000; }
        @Override public int getMaximumAmountRequest() { return 10_000; }
        @Override public int getCalculationTimeoutMillis() { return 10_000; }
        @Override public int getSLASchedulerCoreThreads() { return 2; }
        @Override public int getSLASchedulerSlowCoreThreads() { return 1; }
        @Override public int getSLASchedulerSLACoreRejectionTimeOutMS() { return 2_000; }
        @Override public int getSLASchedulerSLATurnover() { return 100; }
        @Override public boolean logDistributionMessage() { return false; }
    };
}
